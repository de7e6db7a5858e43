/*
 * Turns a push NotificationRequest into an Android notification with the platform
 * Notification.Builder. On Android O and newer it first picks a channel: the message's channelId
 * is used as given, and otherwise one of four fallback channels is chosen and created by
 * createChannel. The remaining build mirrors the compatibility builder: it sets intents, then
 * content or a custom layout, style, icons, lights, buttons, sound, the ongoing flag and a
 * priority mapped through a switch. One difference is that a SecurityException during the big
 * icon, picture or large icon download is logged and that image is dropped. The three helper
 * methods produce the payloads for NotificationActionTask.
 */
package app.notify;

import app.push.message.request.NotificationRequest;

import app.push.DeviceInfo;
import app.notification.action.NotificationAction;
import app.error.SeldanixException;
import app.messaging2.BitmapDownloader;
import push.upstream.NotificationActionTask;
import lib.messaging.client.task.TaskScheduler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.R;

import java.util.List;

/**
 * Creates a native notification.
 */
public class NativeNotificationBuilder extends NotificationBuilder {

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
    public NativeNotificationBuilder(Context context, NotificationRequest message, int notificationId) {
        // The context serves channel creation, PendingIntents and resource lookups, and
        // notificationId is written into every intent payload.
        this.context = context;
        this.message = message;
        this.notificationId = notificationId;
    }

    @Override
    public Notification buildNotification() throws SeldanixException {
        Notification.Builder builder = new Notification.Builder(context);
        // An explicit channelId is used without creating a channel. Otherwise, without a
        // channelId, the fallback id depends on message.hasValidUrl and whether a LED colour is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(message.channelId)) {
                builder.setChannelId(message.channelId);
            } else {
                // With a valid URL the channel is created silent. When a colour is set, its
                // decimal int is appended to the id so that each colour has its own channel,
                // because a channel's light colour is fixed once created; for example red
                // 0xFFFF0000 appends "-65536".
                if (message.hasValidUrl() && message.ledColor != 0) {
                    builder.setChannelId("__seldanix_notif_silent_channel_id" + message.ledColor);
                    createChannel("__seldanix_notif_silent_channel_id" + message.ledColor, "Alternative Channel", true, message.ledColor);
                } else if (message.hasValidUrl() && message.ledColor == 0) {
                    builder.setChannelId("__seldanix_notif_silent_channel_id");
                    createChannel("__seldanix_notif_silent_channel_id", "Alternative Channel", true, 0);
                } else if (!message.hasValidUrl() && message.ledColor != 0) {
                    // Without a valid URL the channel id and name come from Constants, and the
                    // channel keeps the default sound. The colour suffix rule is the same as for
                    // the silent channel.
                    builder.setChannelId(Constants.get("") + message.ledColor);
                    createChannel(Constants.get("") + message.ledColor, Constants.get(""), false, message.ledColor);
                } else if (!message.hasValidUrl() && message.ledColor == 0) {
                    builder.setChannelId(Constants.get(""));
                    createChannel(Constants.get(""), Constants.get(""), false, 0);
                }
            }
        }

        PendingIntent contentIntent;
        PendingIntent deleteIntent;

        // On Android 12 and newer the tap intent is immutable with FLAG_UPDATE_CURRENT and the
        // dismiss intent is only immutable, while older releases use FLAG_UPDATE_CURRENT for both.
        // Random request codes keep separate PendingIntents apart.
        if (DeviceInfo.isAndroid12Plus()) {
            Intent actionIntent = createActionIntent(message.action, null);

            contentIntent =
                    PendingIntent.getService(context,
                            IdGenerator.random.nextInt(), actionIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
            Intent deleteActionIntent = createDeleteIntent();
            deleteIntent =
                    PendingIntent.getService(context, IdGenerator.random.nextInt(), deleteActionIntent,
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
        boolean hasCustomLayout = TextUtils.isEmpty(message.backgroundUrl) ? false : true;
        // A non-empty backgroundUrl replaces title and content with a RemoteViews layout. This
        // download is outside any SecurityException catch, so every failure here ends the build.
        if (hasCustomLayout) {
            RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.seldanix_custom_notification);

            // Download the background image of the custom layout
            Bitmap myImageBitmap = new BitmapDownloader().downloadBitmap(message.backgroundUrl);

            if (myImageBitmap != null) {
                customLayout.setImageViewBitmap(R.id.seldanix_notif_bkgrnd_image, myImageBitmap);
            } else {
                throw new SeldanixException("Downloading seldanix_custom_notification big icon failed");
            }

            builder.setContent(customLayout);
        } else {
            // Title
            builder.setContentTitle(message.title);
            // Content
            builder.setContentText(message.content);
        }

        // Ticker
        if (message.ticker != null && message.ticker.isEmpty() == false) {
            builder.setTicker(message.ticker);
        }

        // Style
        Notification.Style style = null;
        // A non-empty imageUrl always selects the big-picture style, so bigContent is then
        // ignored.
        boolean isBigMedia =
                message.imageUrl != null &&
                        message.imageUrl.isEmpty() == false;
        if (isBigMedia) {
            style = new Notification.BigPictureStyle();

            Notification.BigPictureStyle pictureStyle =
                    (Notification.BigPictureStyle) style;

            if (message.bigTitle != null && message.bigTitle.isEmpty() == false) {
                pictureStyle.setBigContentTitle(message.bigTitle);
            }
            if (message.summary != null && message.summary.isEmpty() == false) {
                pictureStyle.setSummaryText(message.summary);
            }

            // One downloader is shared by the big icon and the picture.
            BitmapDownloader downloader = new BitmapDownloader();

            // Large icon of the expanded big picture
            if (message.bigIconUrl != null && message.bigIconUrl.isEmpty() == false) {
                // Only SecurityException is caught: it is logged and the big icon is left out. The
                // SeldanixException thrown for a null bitmap is not caught and ends the build.
                try {
                    Bitmap bMap = downloader.downloadBitmap(message.bigIconUrl);
                    if (bMap != null) {
                        pictureStyle.bigLargeIcon(bMap);
                    } else {
                        throw new SeldanixException("Downloading seldanix_custom_notification big icon failed");
                    }
                } catch (SecurityException e) {
                    // Missing INTERNET permission
                    // Just don't show the icon
                    Log.w("SeldaNix", "Could not download icon, probably due to missing INTERNET permission", e);
                }
            }

            if (message.imageUrl != null && message.imageUrl.isEmpty() == false) {
                // Same handling as the big icon: a SecurityException drops the picture, and a null
                // bitmap throws.
                try {
                    Bitmap bMap = downloader.downloadBitmap(message.imageUrl);
                    if (bMap != null) {
                        pictureStyle.bigPicture(bMap);
                    } else {
                        throw new SeldanixException("Downloading seldanix_custom_notification image failed");
                    }
                } catch (SecurityException e) {
                    // Missing INTERNET permission
                    // Just don't show the picture
                    Log.w("SeldaNix", "Could not download image, probably due to missing INTERNET permission", e);
                }
            }
        } else if (
                (message.bigTitle != null && message.bigTitle.isEmpty() == false) ||
                        (message.bigContent != null && message.bigContent.isEmpty() == false)) {

            // Only bigTitle or bigContent triggers this style, and each missing part falls back to
            // the normal title or content; for example empty bigTitle with bigContent "Long text"
            // and title "News" gives title "News" and text "Long text".
            style = new Notification.BigTextStyle();

            Notification.BigTextStyle textStyle =
                    (Notification.BigTextStyle) style;

            String bigTitle =
                    (message.bigTitle != null &&
                            message.bigTitle.isEmpty() == false) ? message.bigTitle : message.title;

            textStyle
                    .setBigContentTitle(bigTitle);

            String bigText =
                    (message.bigContent != null &&
                            message.bigContent.isEmpty() == false) ? message.bigContent : message.content;

            textStyle.bigText(bigText);

            if (message.summary != null && message.summary.isEmpty() == false) {
                textStyle.setSummaryText(message.summary);
            }
        }
        if (style != null) {
            builder.setStyle(style);
        }

        // Whether a large icon has to be downloaded
        boolean hasImage = message.iconUrl != null && message.iconUrl.isEmpty() == false;

        // Icon
        if (message.useSdkIcon) {
            // useSdkIcon takes precedence over iconName and the silhouette lookup.
            builder.setSmallIcon(R.drawable.ic_seldanix);
        } else {
            // Use the given drawable name as the icon, if provided
            if (message.iconName != null && !message.iconName.isEmpty()) {
                // Hyphens and spaces become underscores, e.g. "app-logo 2" becomes "app_logo_2". A
                // lookup result of 0 means no such drawable and falls back to the app icon.
                String identifier =
                        new StringBuilder("")
                                .append(message.iconName.replaceAll("[- ]", "_"))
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
                // Below Lollipop no silhouette lookup happens, and the app icon is used.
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
            try {
                Bitmap myImageBitmap = new BitmapDownloader().downloadBitmap(message.iconUrl);

                if (myImageBitmap != null) {
                    builder.setLargeIcon(myImageBitmap);
                } else {
                    throw new SeldanixException("Downloading seldanix_custom_notification large image icon failed");
                }
            } catch (SecurityException e) {
                // Missing INTERNET permission
                // Just don't show the icon
                Log.w("SeldaNix", "Could not retrieve icon, probably due to missing INTERNET permission", e);
            }
        }

        // LED
        if (message.ledColor != 0) {
            // The colour is also set on the builder. On Android O and newer the fallback channel's
            // own light colour comes from createChannel.
            builder.setLights(message.ledColor, message.ledOnMs, message.ledOffMs);
        }

        // Action buttons
        if (message.actions != null) {
            for (NotificationRequest.Action action : message.actions) {
                // If no drawable matches the button identifier, "ic_empty" is looked up, and that
                // lookup can itself return 0.
                int iconId = DeviceInfo.getDrawableId(context, action.identifier);
                if (iconId == 0) {
                    // Icon id lookup failed
                    iconId = context.getResources().getIdentifier("ic_empty", "drawable", context.getPackageName());
                }

                PendingIntent actionIntent = null;
                // Each button gets its own PendingIntent. On Android 12 and newer it is immutable
                // with FLAG_UPDATE_CURRENT, and older releases pass no flags.
                if (DeviceInfo.isAndroid12Plus()) {
                    Intent intent = createActionIntent(action.type, action.toJson());
                    actionIntent =
                            PendingIntent.getService(context,
                                    IdGenerator.random.nextInt(), intent,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            );
                } else {
                    actionIntent = PendingIntent.getService(
                            context,
                            IdGenerator.random.nextInt(),
                            createActionIntent(action.type, action.toJson()),
                            0);
                }

                builder.addAction(iconId, action.label, actionIntent);
            }
        }

        // set default sound if one is not specified in the notification
        if (!DeviceInfo.isValidUrl(message.soundUrl)) {
            // The default sound is set whenever DeviceInfo.isValidUrl rejects soundUrl.
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        builder.setOngoing(message.ongoing);
        // Maps 1 to HIGH, 0 to DEFAULT, -1 to LOW and -2 to MIN, and any other value goes to MAX;
        // for example 2, 5 or -3 all yield PRIORITY_MAX.
        switch (message.priority) {
            case 1:
                builder.setPriority(Notification.PRIORITY_HIGH);
                break;
            case 0:
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                break;
            case -1:
                builder.setPriority(Notification.PRIORITY_LOW);
                break;
            case -2:
                builder.setPriority(Notification.PRIORITY_MIN);
                break;
            default:
                builder.setPriority(Notification.PRIORITY_MAX);
                break;
        }

        return builder.build();
    }

    /**
     * Builds the dismiss payload with the notification id as a string, the message id, a fixed
     * Constants entry and createExtras under "data". TaskScheduler turns it into an Intent for
     * NotificationActionTask.
     */
    public final Intent createDeleteIntent() {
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

    /**
     * Returns a new map on each call. Title and content are always put, even when null, while the
     * optional fields are added only when non-null, so empty strings still appear. The extras are
     * turned into a JSON string, and the buttons into a list of each action's JSON.
     */
    public final JsonMap createExtras() {
        JsonMap data = new JsonMap();
        data.put("title", message.title);
        data.put("content", message.content);
        if (message.bigTitle != null) {
            data.put("bigTitle", message.bigTitle);
        }
        if (message.bigContent != null) {
            data.put("bigContent", message.bigContent);
        }
        if (message.summary != null) {
            data.put("summary", message.summary);
        }
        if (message.extras != null) {
            data.put("json", message.extras.toJsonObject().toString());
        }
        if (message.iconUrl != null) {
            data.put("iconUrl", message.iconUrl);
        }
        if (message.imageUrl != null) {
            data.put("imageUrl", message.imageUrl);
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

    /**
     * The body tap passes message.action with a null actionOption, and a button passes its type
     * and JSON. Params are added only for a non-null action, while actionOption is stored even
     * when null.
     */
    public final Intent createActionIntent(NotificationAction action, JsonMap actionOption) {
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

    /**
     * Only called from the Android O and newer branch of buildNotification, since
     * NotificationChannel requires API 26. Every channel it creates has high importance.
     */
    public final void createChannel(String channelId, String channelName, boolean silent, int ledColor) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left untouched, so the first settings created for an id stay in
        // effect for every later build using that id.
        if (nm.getNotificationChannel(channelId) != null) {
            return;
        }
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
        if (silent) {
            // Clearing the sound makes the channel silent, independent of the sound set on the
            // builder.
            mChannel.setSound(null, null);
        }
        // Lights are enabled only for a non-zero colour, matching the id suffix used by the
        // caller.
        if (ledColor != 0) {
            mChannel.enableLights(true);
            mChannel.setLightColor(ledColor);
        }
        nm.createNotificationChannel(mChannel);
    }

}
