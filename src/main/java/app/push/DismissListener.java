package app.push;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
