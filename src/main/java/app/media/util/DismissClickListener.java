/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package app.media.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
