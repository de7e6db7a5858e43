/*
 * Turns a notification push request into a system notification and tells the app about it. handle
 * filters by type, drops silenced repeats and requests needing no update, and rewrites the icon
 * URL for screen density. It then calls showNotification unless a stored flag suppresses it; if
 * that throws, the message is stored and a SyncJob scheduled. Past the early checks, it starts the
 * app's service with the content and calls receivedListener if set. showNotification drops
 * duplicates via MessageDb and posts either directly or through SoundTask, which shares the
 * mediaPlayer field.
 */
package app.push.handler;

import androidx.core.app.NotificationManagerCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.NotificationButtonData;
import com.seldanix.sdk.NotificationData;
import com.seldanix.sdk.SeldaNix;

import app.error.SeldanixException;
import app.event.EventHandler;
import app.log.LogExtras;
import app.log.LogManager;
import app.notify.CompatNotificationBuilder;
import app.notify.IdGenerator;
import app.notify.JsonMap;
import app.notify.NativeNotificationBuilder;
import app.push.DeviceInfo;
import app.push.message.PushMessageStore;
import app.push.message.request.NotificationRequest;
import app.push.message.request.Request;
import app.push.task.SyncJob;
import lib.messaging.client.task.TaskScheduler;
import app.storage.KeyValueStore;
import app.storage.MessageDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler implements EventHandler
{
    /**
     * Shared by every SoundTask of this handler: a new task releases the previous player, and the
     * delayed stop in onPrepared clears the field.
     */
    public MediaPlayer mediaPlayer;

    public Context context;

    public NotificationHandler(Context context)
    {
        this.context = context;
    }
    @Override
    public void handle(Request request)
    {
        // Only the NOTIFICATION type or the second type from Constants pass; any other request
        // returns before the cast to NotificationRequest.
        if (!Request.RequestType.NOTIFICATION.equals(request.getType()) && !Constants.a("").equals(request.getType()))
        {
            return;
        }

        NotificationRequest notification = (NotificationRequest) request;

        // A silenced request continues only when markShownOnce returns true; otherwise the whole
        // request is dropped, including the service intent and the listener call.
        if (notification.silenced)
        {
            boolean didShow = notification.markShownOnce(context);
            if (!didShow)
            {
                return;
            }
        }

        // With a minimum version set, the request is handled only when isUpdateRequired reports
        // that the installed app needs an update.
        if (notification.hasMinVersion())
        {
            boolean update = notification.isUpdateRequired(context);

            if (!update)
            {
                return;
            }
        }

        final String iconUrl = notification.iconUrl;
        if (iconUrl != null)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String suffix;
            // Buckets are checked from lowest to highest, so a device gets the suffix of the first
            // bucket at or above its densityDpi; anything above XXHIGH takes the last branch.
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
            {
                suffix = "";
            }
            else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)
            {
                suffix = "";
            }
            else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
            {
                suffix = "";
            }
            else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH)
            {
                suffix = "";
            }
            else
            {
                suffix = "";
            }
            // The suffix goes before the last dot: with suffix S, ".../icon.png" becomes
            // ".../iconS.png". A URL with no dot makes lastIndexOf return -1, and substring then
            // throws out of handle.
            String extensionName = iconUrl.substring(iconUrl.lastIndexOf("."));
            String thisDeviceIconUrl = iconUrl.substring(0, iconUrl.lastIndexOf(".")).concat(suffix).concat(extensionName);

            LogExtras logItem = new LogExtras("density", String.valueOf(metrics.densityDpi), "Icon url", thisDeviceIconUrl);
            LogManager.getInstance().debug("Notification Icon url for this device ", logItem);
            // The request is changed in place, so the builders, the service intent and the
            // listener data all see the density-specific URL.
            notification.iconUrl = thisDeviceIconUrl;
        }

        final KeyValueStore store = KeyValueStore.getInstance(context);
        // This stored flag, false when absent, turns off direct display unless the request sets
        // ignoreMessageCheck.
        boolean messageCheck = store.preferences.getBoolean(Constants.a(""), false);

        if (notification.showNotification && notification.title != null && (!messageCheck || notification.ignoreMessageCheck))
        {
            try
            {
                showNotification(notification);
            }
            catch (SeldanixException e)
            {
                {
                    //show notification failed, so let's store the message
                    PushMessageStore.getInstance().storeMessage(context, notification);

                    //schedule a task
                    JsonMap params = new JsonMap();
                    // The task parameters hold the message id and the string "true" under keys
                    // from Constants, while the message itself was kept in PushMessageStore just
                    // above.
                    params.put(Constants.a(""), notification.messageId);
                    params.put(Constants.a(""), "true");
                    LogManager.getInstance().warn("First attempt at loading notification failed, scheduling task");
                    TaskScheduler.getInstance(context).schedule(SyncJob.class, params, null);
                }
            }
        }
        else if (messageCheck && notification.showNotification && notification.title != null)
        {
            // With the flag set and ignoreMessageCheck off, nothing is shown; status 3 is reported
            // through SyncJob.updateStatus instead.
            SyncJob.updateStatus(context, notification.messageId, 3);
        }

        // The intent is restricted to this app's package, so startService reaches the app's own
        // service; this runs whether or not a notification was shown.
        Intent i = new Intent(Constants.a(""));
        i.setPackage(context.getPackageName());
        JsonMap extras = notification.extras;
        if (extras != null)
        {
            LogExtras logItem = new LogExtras("Custom Message", extras.toJson().toString());
            LogManager.getInstance().info("Invoking custom message handler", logItem);
            // Custom extras are added as a Bundle under "json" only when present, while the
            // content map under "messageContent" is added every time.
            i.putExtra("json", DeviceInfo.toBundle(extras));
        }
        JsonMap messageContentExtrasMap = new JsonMap();
        messageContentExtrasMap.put("title", notification.title);
        messageContentExtrasMap.put("content", notification.content);
        messageContentExtrasMap.put("bigTitle", notification.bigTitle);
        messageContentExtrasMap.put("bigContent", notification.bigContent);
        messageContentExtrasMap.put("summary", notification.summary);
        messageContentExtrasMap.put("imageUrl", notification.imageUrl);
        messageContentExtrasMap.put("iconUrl", notification.iconUrl);
        messageContentExtrasMap.put("ticker", notification.ticker);
        i.putExtra("messageContent", DeviceInfo.toBundle(messageContentExtrasMap));
        context.startService(i);

        // The listener gets the same content as the service, with each action mapped to a button
        // of label and request code, and the custom extras as a JSON string or null.
        if (SeldaNix.receivedListener != null)
        {
            String customContentString = null;
            List<NotificationButtonData> buttons = new ArrayList<>();
            if (notification.actions != null)
            {
                for (NotificationRequest.Action action : notification.actions)
                {
                    NotificationButtonData button = new NotificationButtonData(action.label, action.requestCode);
                    buttons.add(button);
                }
            }
            if(extras != null)
            {
                customContentString = extras.toJson().toString();
            }
            NotificationData data = new NotificationData(notification.title, notification.content, notification.bigTitle, notification.bigContent, notification.summary, notification.imageUrl, notification.iconUrl, customContentString, buttons);
            SeldaNix.receivedListener.onNotificationReceived(data);
            // customContentString is non-null here because it came from the same extras. A parse
            // failure is only logged and does not undo onNotificationReceived, which has already
            // run.
            if(notification.extras != null)
            {
                try
                {
                    JSONObject customContentObject = new JSONObject(customContentString);
                    SeldaNix.receivedListener.onCustomContentReceived(customContentObject);
                }
                catch (JSONException e)
                {
                    Log.e("SeldaNix", "Failed to convert custom content to JSONObject.\n"+customContentString, e);
                    LogExtras logItem = new LogExtras("Cause", e.getMessage());
                    LogManager.getInstance().error("Custom content exists, but failed to get it's Json object.", logItem);
                }
            }
        }
    }

    /**
     * Records the message id, builds the notification, posts it and reports a status. An id
     * already in MessageDb is shown again only when the request has a minimum version or is
     * sticky; otherwise the method logs and returns without posting or reporting.
     */
    public void showNotification(NotificationRequest request) throws SeldanixException
    {
        //add messageId to android sqlite
        MessageDb db = MessageDb.getInstance(context);
        //check if request is in db; if not, make a row for it
        db.openDatabase();
        boolean exists = db.hasMessage(request.messageId);
        if (!exists)
        {
            Request.RequestType messageType = Request.RequestType.NOTIFICATION;
            String date = db.getDateString();
            long time = new Date().getTime();
            if (!db.hasMessage(request.messageId))
            {
                ContentValues row = new ContentValues();
                row.put("gcm_msg_id", request.messageId);
                row.put("msg_type", messageType.code);
                row.put("msg_create_date", date);
                row.put("msg_create_time", time);

                try
                {
                    // Insert failures are only logged; the notification is still built and posted.
                    long newID = db.database.insertOrThrow("_upstream_n_notif_table", null, row);
                    if (newID == -1)
                    {
                        LogManager.getInstance().debug("Inserting notification messageId to android sqlite DB failed.");
                    }
                }
                catch (SQLException e)
                {
                    LogManager.getInstance().warn("Error when inserting notification messageId to android sqlite DB: " + e.getMessage(), e);
                }
            }

        }

        else if (request.hasMinVersion() || request.sticky)
        {
            //notification is sticky, show again
        }
        else
        {
            LogManager.getInstance().debug("Ignoring duplicate notification with MessageID = " + request.messageId);
            return;
        }

        // The random id is not derived from the message id, so each showing, sticky repeats
        // included, gets its own notification slot; SoundTask later posts under this same id.
        int notificationId = IdGenerator.random.nextInt();

        Notification notification;

        // From JELLY_BEAN (API 16) onward the native builder is used; older devices use the compat
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            NativeNotificationBuilder builder = new NativeNotificationBuilder(context, request, notificationId);
            notification = builder.buildNotification();
        }
        else
        {
            CompatNotificationBuilder builder = new CompatNotificationBuilder(context, request, notificationId);
            notification = builder.buildNotification();
        }

        // With a valid sound URL, posting is handed to SoundTask, which notifies once the sound is
        // prepared or fails; otherwise the notification is posted immediately.
        if (DeviceInfo.isValidUrl(request.soundUrl))
        {
            new SoundTask().execute(request.soundUrl, notificationId, notification);
        }
        else
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.notify(notificationId, notification);
        }
        if (request.wakeScreen)
        {
            PowerManager powMan = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit for a
            // while after the immediate release, so no lock stays held.
            PowerManager.WakeLock wakeLock = powMan.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.seldanix.sdk.WAKE_LOCK");
            wakeLock.acquire();
            wakeLock.release();
        }


        // Status 1 is reported when notifications are enabled for the app and 4 when they are not,
        // even while posting is still pending in SoundTask.
        boolean areEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (areEnabled)
        {
            SyncJob.updateStatus(context, request.messageId, 1);
        }
        else
        {
            SyncJob.updateStatus(context, request.messageId, 4);
        }

    }

    /**
     * AsyncTask that loads the sound URL into a new MediaPlayer and posts the notification from
     * its callbacks. execute takes three arguments in order: the URL String, the notification id
     * as an Integer, and the Notification.
     */
    public class SoundTask extends AsyncTask implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
    {
        public String soundUrl;
        public int notificationId;
        public Notification notification ;
        @Override
        public Object doInBackground(Object[] args)
        {
            soundUrl = (String) args[0];
            notificationId = (int)args[1];
            notification = (Notification)args[2];

            String url = soundUrl;

            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try
            {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(SoundTask.this);
                mediaPlayer.setOnErrorListener(SoundTask.this);

            }
            catch (Exception e)
            {
                LogManager.getInstance().warn("Error in setting notification's sound url", e);
                // A failure during setup is routed through onError, so the notification is still
                // posted, without sound.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return null;
        }

        // The sound can't be played: the notification is shown without it
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp)
        {

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The ringer mode decides how the notification goes out: vibrate mode adds
            // DEFAULT_VIBRATE and still plays the sound, silent mode posts without starting the
            // player, and normal mode plays and posts.
            int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

            if (mode != AudioManager.RINGER_MODE_NORMAL && mode == AudioManager.RINGER_MODE_VIBRATE)
            {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            else if (mode != AudioManager.RINGER_MODE_NORMAL && mode != AudioManager.RINGER_MODE_VIBRATE && mode == AudioManager.RINGER_MODE_SILENT)
            {
                manager.notify(notificationId, notification);
                return;
            }

            mp.start();
            manager.notify(notificationId, notification);
            // Playback is cut after 4 seconds on the main looper: the player is stopped if still
            // playing, then released, and the field is cleared.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (mediaPlayer != null)
                        {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                    catch (Exception e)
                    {
                        LogManager.getInstance().error("Error in stopping media player of notification's sound", e);
                    }
                }
            }, 4 * 1000);
        }
    }
}
