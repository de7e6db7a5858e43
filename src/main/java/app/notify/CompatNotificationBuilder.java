package app.notify;

import app.push.message.request.NotificationRequest;

import app.push.DeviceInfo;
import app.notification.action.NotificationAction;
import app.error.SeldanixException;
import app.messaging2.BitmapDownloader;
import push.upstream.NotificationActionTask;
import lib.messaging.client.task.TaskScheduler;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.R;

import java.util.List;

/**
 * Creates a NotificationCompat notification.
 */
public class CompatNotificationBuilder extends NotificationBuilder {

    /**
     * Androids context.
     */
    public Context context;

    /**
     * Message object.
     */
    public NotificationRequest message;

    /**
     * Local notification id.
     */
    public int notificationId;

    /**
     * Constructor.
     *
     * @param context        The application context.
     * @param message        The message object.
     * @param notificationId The local notification id.
     */
    public CompatNotificationBuilder(Context context, NotificationRequest message, int notificationId) {
        this.context = context;
        this.message = message;
        this.notificationId = notificationId;
    }

    @Override
    public Notification buildNotification() throws SeldanixException {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent contentIntent;
        PendingIntent deleteIntent;

        if (DeviceInfo.isAndroid12Plus()) {
            contentIntent = PendingIntent.getService(
                    context,
                    IdGenerator.random.nextInt(),
                    createActionIntent(message.action, null),
                    PendingIntent.FLAG_IMMUTABLE);

            deleteIntent = PendingIntent.getService(
                    context,
                    IdGenerator.random.nextInt(),
                    createDeleteIntent(),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getService(
                    context,
                    IdGenerator.random.nextInt(),
                    createActionIntent(message.action, null),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            deleteIntent = PendingIntent.getService(
                    context,
                    IdGenerator.random.nextInt(),
                    createDeleteIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent);

        // Title and content
        boolean seldanix_custom_notification = TextUtils.isEmpty(message.channel) ? false : true;
        if (seldanix_custom_notification) {
            RemoteViews seldanix_custom_notificationLayout = new RemoteViews(context.getPackageName(), R.layout.seldanix_custom_notification);

            // Download the background image of the custom layout
            String imageUrl = message.channel;
            Bitmap myImageBitmap = new BitmapDownloader().downloadBitmap(imageUrl);

            if (myImageBitmap != null) {
                seldanix_custom_notificationLayout.setImageViewBitmap(R.id.seldanix_notif_bkgrnd_image, myImageBitmap);
            } else {
                throw new SeldanixException("Downloading seldanix_custom_notification big icon failed");
            }

            builder.setContent(seldanix_custom_notificationLayout);
        } else {
            // Title
            builder.setContentTitle(message.tag);
            // Content
            builder.setContentText(message.title);
        }

        // Ticker
        if (message.deepLink != null && message.deepLink.isEmpty() == false) {
            builder.setTicker(message.deepLink);
        }

        // Style
        NotificationCompat.Style style = null;
        if (
            message.category != null &&
                message.category.isEmpty() == false) {
            style = new NotificationCompat.BigPictureStyle();

            NotificationCompat.BigPictureStyle inboxStyle =
                    (NotificationCompat.BigPictureStyle) style;

            if (message.body != null && message.body.isEmpty() == false) {
                inboxStyle.setBigContentTitle(message.body);
            }
            if (message.summary != null && message.summary.isEmpty() == false) {
                inboxStyle.setSummaryText(message.summary);
            }

            BitmapDownloader downloader = new BitmapDownloader();

            // Large icon of the expanded big picture
            if (message.group != null && message.group.isEmpty() == false) {
                Bitmap bMap = downloader.downloadBitmap(message.group);
                if (bMap != null) {
                    inboxStyle.bigLargeIcon(bMap);
                } else {
                    throw new SeldanixException("Downloading seldanix_custom_notification big icon failed");
                }
            }

            // The big picture itself
            if (message.category != null && message.category.isEmpty() == false) {
                Bitmap bMap = downloader.downloadBitmap(message.category);
                if (bMap != null) {
                    inboxStyle.bigPicture(bMap);
                } else {
                    throw new SeldanixException("Downloading seldanix_custom_notification image failed");
                }
            }
        } else if (
                (message.body != null && message.body.isEmpty() == false) ||
                        (message.subtitle != null && message.subtitle.isEmpty() == false)) {

            style = new NotificationCompat.BigTextStyle();

            NotificationCompat.BigTextStyle inboxStyle =
                    (NotificationCompat.BigTextStyle) style;

            String bigTitle =
                    (message.body != null &&
                            message.body.isEmpty() == false) ? message.body : message.tag;

            inboxStyle
                    .setBigContentTitle(bigTitle);

            String textTitle =
                    (message.subtitle != null &&
                            message.subtitle.isEmpty() == false) ? message.subtitle : message.title;

            inboxStyle.bigText(textTitle);

            if (message.summary != null && message.summary.isEmpty() == false) {
                inboxStyle.setSummaryText(message.summary);
            }
        }
        if (style != null) {
            builder.setStyle(style);
        }

        // Whether a large icon has to be downloaded
        boolean hasImage = message.sound != null && message.sound.isEmpty() == false;

        // Icon
        if (message.vibrate) {
            builder.setSmallIcon(R.drawable.ic_seldanix);
        } else {
            // Use the given drawable name as the icon, if provided
            if (message.style != null && !message.style.isEmpty()) {
                String identifier =
                        new StringBuilder("")
                                .append(message.style.replaceAll("[- ]", "_"))
                                .toString();
                int icon = context.getResources().getIdentifier(identifier, "drawable", context.getPackageName());
                if (icon > 0) {
                    builder.setSmallIcon(icon);
                } else {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                }
            } else {
                // For android >= 5.0, use the silhouetted icon if present
                boolean isLollipopOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                int icon = 0;
                if (isLollipopOrHigher) {
                    icon = context.getResources().getIdentifier("ic_silhouette", "drawable", context.getPackageName());
                }

                if (icon <= 0 || !isLollipopOrHigher) {
                    icon = context.getApplicationInfo().icon;
                }

                builder.setSmallIcon(icon);
            }
        }

        // Large Icon
        if (hasImage) {
            // A failed download is treated as an error
            String imageUrl = message.sound;

            Bitmap myImageBitmap = new BitmapDownloader().downloadBitmap(imageUrl);

            if (myImageBitmap != null) {
                builder.setLargeIcon(myImageBitmap);
            } else {
                throw new SeldanixException("Downloading seldanix_custom_notification large image icon failed");
            }
        }

        // LED
        if (message.delay != 0) {
            builder.setLights(message.delay, message.interval, message.timeout);
        }

        // Action buttons
        if (message.actions != null) {
            for (NotificationRequest.Action action : message.actions) {
                int iconId = DeviceInfo.getDrawableId(context, action.identifier);
                if (iconId == 0) {
                    // Icon id lookup failed
                    iconId = context.getResources().getIdentifier("ic_empty", "drawable", context.getPackageName());
                }

                PendingIntent actionIntent = null;
                actionIntent = PendingIntent.getService(
                        context,
                        IdGenerator.random.nextInt(),
                        createActionIntent(action.type, action.toJson()),
                        DeviceInfo.isAndroid12Plus() ? PendingIntent.FLAG_IMMUTABLE : 0);

                builder.addAction(iconId, action.label, actionIntent);
            }
        }

        // set default sound if one is not specified in the notification
        if (!DeviceInfo.isValidUrl(message.url)) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        /*Checks for Android version O or greater and sets the channelID to id of channel */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(!TextUtils.isEmpty(message.imageUrl) ? message.imageUrl
                    : Constants.get(""));
        }

        builder.setOngoing(message.autoCancel);
        builder.setPriority(message.priority);

        return builder.getNotification();
    }

    public Intent createDeleteIntent() {
        JsonMap data = new JsonMap();
        data.put(Constants.get(""), String.valueOf(notificationId));
        data.put(Constants.get(""), message.messageId);
        data.put(Constants.get(""),
                Constants.get(""));
        data.put("data", createExtras());

        return TaskScheduler
                .getInstance(context)
                .createIntent(NotificationActionTask.class, data);
    }

    public final JsonMap createExtras() {

        JsonMap data = new JsonMap();
        data.put("title", message.tag);
        data.put("content", message.title);
        if (message.body != null) {
            data.put("bigTitle", message.body);
        }
        if (message.subtitle != null) {
            data.put("bigContent", message.subtitle);
        }
        if (message.summary != null) {
            data.put("summary", message.summary);
        }
        if (message.extras != null) {
            data.put("json", message.extras.toJsonObject().toString());
        }
        if (message.sound != null) {
            data.put("iconUrl", message.sound);
        }
        if (message.category != null) {
            data.put("imageUrl", message.category);
        }
        if (message.actions != null) {
            List<Object> actions = new JsonList();
            for (NotificationRequest.Action actionOption : message.actions) {
                actions.add(actionOption.toJson());
            }
            data.put("buttons", actions);
        }

        return data;
    }

    public Intent createActionIntent(NotificationAction action, JsonMap actionOption) {
        JsonMap data = new JsonMap();
        if (action != null) {
            data.put(Constants.get(""), action.toParams());
        }
        data.put(Constants.get(""), String.valueOf(notificationId));
        data.put(Constants.get(""), message.messageId);
        data.put(Constants.get(""),
                Constants.get(""));
        data.put(Constants.get(""), actionOption);
        data.put("data", createExtras());

        return TaskScheduler
                .getInstance(context)
                .createIntent(NotificationActionTask.class, data);
    }

}
