package app.push;

import app.log.LogExtras;
import app.log.LogManager;
import app.messaging2.SendManager;
import lib.messaging.client.task.ContextTask;

import android.content.Context;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.SeldaNix;

public class OpenAppTask extends ContextTask {


    public OpenAppTask(final SeldaNix seldaNix) {
    }

    @Override
    public void execute(final Context context) {
        SendManager.getInstance(context).enqueueString(Constants.a(""), String.valueOf(System.currentTimeMillis()));
        final LogExtras extras = new LogExtras("data", String.valueOf(System.currentTimeMillis()));
        LogManager.getInstance().debug("OpenApp data inserted in ScheduledData DB", extras);
    }
}
