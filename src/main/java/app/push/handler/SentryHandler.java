/*
 * Applies a ConfigUserSentry push request. It saves the DSN under "user_sentry_report_dsn" and the
 * sample rate under a Constants key in KeyValueStore, then points SentryClient at the new DSN and
 * installs CrashHandler.
 */
package app.push.handler;

import android.content.Context;

import com.seldanix.sdk.Constants;

import app.event.EventHandler;
import app.log.CrashHandler;
import app.log.LogManager;
import app.log.SentryClient;
import app.push.message.request.ConfigUserSentry;
import app.push.message.request.Request;
import app.storage.KeyValueStore;

public class SentryHandler implements EventHandler
{

    public Context context;

    public SentryHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void handle(Request request)
    {
        ConfigUserSentry message = (ConfigUserSentry) request;

        LogManager.getInstance().debug("Handling SeldaNix message using sentry. DSN:"+message.dsn);
        KeyValueStore.getInstance(context).preferences.edit().putString("user_sentry_report_dsn", message.dsn).apply();
        KeyValueStore.getInstance(context).putInt(Constants.a(""), message.sampleRate);
        LogManager.getInstance().debug("Changing sentry error percent to "+message.sampleRate);

        // setDsn runs before CrashHandler.install, so the handler is installed after the new DSN
        // is in place.
        SentryClient.setDsn(context, message.dsn);
        CrashHandler.install(context);
    }

}
