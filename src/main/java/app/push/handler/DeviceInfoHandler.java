/*
 * Answers a device-info request by enqueuing one pack through SendManager. The pack holds the
 * names of this app's own broadcast receivers that resolve the
 * com.google.android.c2dm.intent.RECEIVE action, plus the app's versionName and versionCode. If
 * the package info cannot be read, the pack is still sent without the version fields.
 */
package app.push.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.seldanix.sdk.Constants;

import java.util.List;

import app.event.EventHandler;
import app.log.LogManager;
import app.messaging2.SendManager;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.request.Request;

public class DeviceInfoHandler implements EventHandler
{
    public Context context;
    public DeviceInfoHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void handle(Request message)
    {
        SendManager sendManager = SendManager.getInstance(context);

        String name = Constants.a("");
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");

        // Flags of 0 add no match filters, so results can include receivers from other packages;
        // the loop drops those by comparing packageName with this app's package.
        List<ResolveInfo> info = pm.queryBroadcastReceivers(intent, 0);
        JsonList receivers = new JsonList();

        for (ResolveInfo eachIntent : info)
        {
            ActivityInfo ai = eachIntent.activityInfo;
            // A ResolveInfo without activityInfo has no receiver class name to record, so it is
            // skipped.
            if (ai == null)
            {
                continue;
            }
            if (ai.packageName.equals(context.getPackageName()))
            {
                receivers.add(ai.name);

            }
        }
        //collect Device Infos
        JsonMap metadata = new JsonMap();
        metadata.put(Constants.a(""), receivers);

        try
        {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            metadata.put(Constants.a(""), pinfo.versionName);
            metadata.put(Constants.a(""), pinfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogManager.getInstance().warn("retrieving app version failed.");
        }

        sendManager.enqueuePack(name, metadata);
    }
}
