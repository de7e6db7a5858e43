/*
 * Base class for pushed messages that carry a minimum app version and a silenced flag. It checks
 * the version against the installed app and keeps a shown-once record in KeyValueStore.
 */
package app.push.message.request;

import android.content.Context;
import android.content.pm.PackageManager;

import app.notify.JsonMap;
import app.storage.KeyValueStore;
import com.seldanix.sdk.Constants;

public abstract class VersionedMessage extends Request {
    public int minVersion;
    public boolean silenced;

    /**
     * True only when minVersion is greater than the installed versionCode; for example, minVersion
     * 12 against versionCode 10 gives true. A failed package lookup gives false.
     */
    public boolean isUpdateRequired(Context context) {
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (minVersion > version) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public boolean hasMinVersion() {
        return minVersion > 0;
    }

    /**
     * When the flag stored under id is not yet true, it adds a flag to the stored map, saves the
     * map and returns true. Otherwise it returns false without writing. A missing stored map
     * counts as not shown, and a new map is created for the write.
     */
    public boolean markShownOnce(Context context) {
        String id = Constants.a("");

        boolean isShownOnce = false;
        JsonMap jsonMap = KeyValueStore.getInstance(context).getJsonObject(Constants.a(""),null);
        if (jsonMap != null) {
            isShownOnce = jsonMap.getBoolean(id, false);
        }
        if (!isShownOnce) {
            JsonMap shownMap = KeyValueStore.getInstance(context).getJsonObject(Constants.a(""),null);
            if (shownMap == null) {
                shownMap = new JsonMap();
            }
            shownMap.put(Constants.a(""),true);
            KeyValueStore.getInstance(context).putJsonObject(Constants.a(""),shownMap);
            return true;
        }
        return false;
    }
}
