package app.notification.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.notify.JsonMap;
import app.push.DismissListener;

import com.seldanix.sdk.Constants;

/**
 * A click action with its parameters. It travels in the notification's intents as
 * {@link #toParams()} and runs with {@link #dispatch(Context)}.
 */
public class NotificationAction {
    public final ActionType type;
    public final JsonMap params;

    public NotificationAction(ActionType type, JsonMap params) {
        this.type = type;
        this.params = params == null ? new JsonMap() : params;
    }

    public JsonMap toParams() {
        JsonMap map = new JsonMap();
        map.putAll(params);
        map.put(Constants.a(""), type.value);
        return map;
    }

    public void dispatch(final Context context) {
        if (type == ActionType.DIALOG) {
            // a dialog is shown on the main thread, above other apps as the click comes from a service
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(params.getString(Constants.a(""), null))
                            .setMessage(params.getString(Constants.a(""), null))
                            .setPositiveButton(android.R.string.ok, new DismissListener())
                            .create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    dialog.show();
                }
            });
        } else {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
