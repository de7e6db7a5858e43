/*
 * Tracks push registration through a token state kept in PushConfig. onTokenReceived stores a new
 * or not-yet-registered token, sets state 1 and schedules ServerRegisterTask. The server's
 * REGISTER reply then reaches handle: status 0 sets state 2 and schedules FlushDbTask and
 * ReconnectTask, while status 1 keeps state 1 and schedules registration again.
 */
package app.push.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.event.ResultCallback;
import app.log.LogManager;
import app.push.PushConfig;
import app.push.message.DownstreamMessage;
import app.push.message2.PushMessage;
import lib.messaging.client.task.TaskScheduler;
import push.topic.FcmTopicManager;
import push.upstream.ServerRegisterTask;
import app.storage.KeyValueStore;

public class RegistrationHandler implements ResultCallback
{
    public Context context;

    public RegistrationHandler(Context c)
    {
        this.context = c;
    }

    @Override
    public void handle(DownstreamMessage message)
    {
        if (!PushMessage.MessageType.REGISTER.equals(message.upstreamType))
        {
            return;
        }


        int tState = PushConfig.getInstance(context).getTokenState();

        // Once state 2 is set, later REGISTER replies are ignored until onTokenReceived sees a
        // changed token and sets state 1.
        if (tState == 2)
        {

            return;
        }


        // Any status other than 0 or 1 leaves both the state and the schedule untouched.
        if (message.status == 0)
        {
            PushConfig.getInstance(context).setTokenState(context, 2);
            Log.i("SeldaNix", "Successfully registered to seldanix");


            TaskScheduler.getInstance(context).schedule(new FlushDbTask(this));
            TaskScheduler.getInstance(context).schedule(new ReconnectTask(this));
        }
        else if(message.status == 1)
        {
            PushConfig.getInstance(context).setTokenState(context, 1);
            TaskScheduler.getInstance(context).schedule(ServerRegisterTask.class, null, null);

        }
    }

    public void onTokenReceived(String token)
    {
        String oldToken = PushConfig.getInstance(context).getToken();
        // A token that differs from the stored one, including the first token when none is stored,
        // resubscribes to the "broadcast" topic.
        if (!token.equals(oldToken))
        {
            new FcmTopicManager(context).resubscribe("broadcast");
        }

        int tState = PushConfig.getInstance(context).getTokenState();
        // store and register the token if it was not registered yet or has changed
        if (tState != 2 || !token.equals(oldToken))
        {
            // The token is saved under "$token", and state 1 marks it as pending until handle
            // receives the server's reply.
            KeyValueStore.getInstance(PushConfig.getInstance(context).context).preferences.edit().putString("$token", token).apply();
            PushConfig config = PushConfig.getInstance(context);
            config.setTokenState(config.context, 1);
            TaskScheduler.getInstance(context).schedule(ServerRegisterTask.class, null, null);

        }

        PackageInfo info = null;
        try
        {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogManager.getInstance().error("Retrieving application package info failed");
        }
        if (info != null)
        {
            // The version code is saved whenever the package info loads, even when no registration
            // was scheduled.
            KeyValueStore.getInstance(context).preferences.edit().putInt("$latest_registered_version", info.versionCode).apply();
        }

    }
}
