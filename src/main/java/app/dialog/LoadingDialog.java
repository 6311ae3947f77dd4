/*
 * Shows a modal spinner. showLoading builds the dialog with the given title, cancel flag and
 * cancel listener, adds a progress bar tinted with the accent color, shows it and returns it so
 * the caller can dismiss it later.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import music.f2bcutter.mp3editor.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.MStudioDialog);
    }

    public static LoadingDialog showLoading(Context context, CharSequence title,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        ProgressBar bar = new ProgressBar(context);
        // SRC_IN keeps the spinner's shape but paints it entirely in the accent color.
        bar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        RelativeLayout.LayoutParams params;
        // These sizes are raw pixels, so the spinner is 160 by 160 pixels on any screen density.
        params = new RelativeLayout.LayoutParams(160, 160);

        dialog.addContentView(bar, params);
        dialog.show();
        return dialog;
    }

}
