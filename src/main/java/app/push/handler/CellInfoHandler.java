package app.push.handler;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;

/**
 * The cells the device sees, numbered, for upstream messages; empty when location may not be read.
 */
public class CellInfoHandler {
    public final Context context;

    public CellInfoHandler(Context context) {
        this.context = context;
    }

    /**
     * Keys are positions 0..n-1 in the order TelephonyManager reports the cells; values are each
     * CellInfo's string form.
     */
    public HashMap<Integer, String> getCellLocationInfo() {
        HashMap<Integer, String> cells = new HashMap<>();
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null cell list leaves the map empty.
            List<CellInfo> infos = manager == null ? null : manager.getAllCellInfo();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    cells.put(i, infos.get(i).toString());
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        // Without location permission the map comes back empty instead of throwing.
        return cells;
    }
}
