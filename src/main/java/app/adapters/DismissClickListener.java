/*
 * Click handler that closes the dialog it was built with, whatever view was clicked.
 */
package app.adapters;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
	public final Dialog dialog;

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}

	public DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}
}
