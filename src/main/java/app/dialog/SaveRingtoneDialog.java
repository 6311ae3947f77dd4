/*
 * Asks for a file name and a sound type before saving. The constructor inflates the layout, hides
 * the bitrate and format-rate views, fills the type spinner and pre-fills the name from the given
 * or default base name. Pressing save with a non-empty name puts the text in the result message's
 * obj and the chosen type index in arg1, sends the message to its target and dismisses. An empty
 * name shows a required-field error instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import music.f2bcutter.mp3editor.R;

public class SaveRingtoneDialog extends Dialog {
    /**
     * Type labels in spinner order, so the index sent as arg1 means 0 music, 1 alarm, 2
     * notification, 3 ringtone.
     */
    public final ArrayList<String> types;
    public final String baseName;
    public final TextView errorView;
    public final TextView rateLabel;
    public final View divider;
    public final View topView;
    /**
     * Supplied by the caller; its target receives the chosen name and type when save succeeds.
     */
    public final Message resultMessage;

    public final EditText filenameField;
    public final Spinner typeSpinner;
    public final TextView titleView;

    public final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filenameField.getText().length() != 0) {
                // obj carries the EditText's Editable itself, not a String.
                resultMessage.obj = filenameField.getText();
                resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
                resultMessage.sendToTarget();
                dismiss();
            } else {
                // The dialog stays open so the user can still enter a name.
                errorView.setText("* " + v.getContext().getResources().getString(R.string.required_field));
            }
        }
    };

    public final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public SaveRingtoneDialog(Context context, Resources resources, String initialFileName, Message resultMessage) {
        super(context, R.style.MStudioDialog);

        this.setContentView(R.layout.mp3_merger_dialog);

        types = new ArrayList<String>();
        types.add(resources.getString(R.string.type_music));
        types.add(resources.getString(R.string.type_alarm));
        types.add(resources.getString(R.string.type_notification));
        types.add(resources.getString(R.string.type_ringtone));

        LinearLayout bit_sample_Layout = (LinearLayout)findViewById(R.id.BitSamplerateLayout);
        bit_sample_Layout.setVisibility(View.GONE);

        filenameField = (EditText) this.findViewById(R.id.filename);
        titleView = (TextView)this.findViewById(R.id.FilenameDialog);
        errorView = (TextView) this.findViewById(R.id.mp3CutnameError);
        rateLabel = (TextView) this.findViewById(R.id.FormateRateLabel);
        divider = (View) this.findViewById(R.id.LineView);
        topView = (View) this.findViewById(R.id.Topview);

        rateLabel.setVisibility(View.GONE);

        // A null name falls back to "Recorded" as the base for the suggested file name.
        if (initialFileName != null) {
            this.baseName = initialFileName;
        } else {
            this.baseName = "Recorded";
        }

        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
                context,
                R.layout.spinner_default_view,
                types);
        typeAdapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner = (Spinner) this.findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(typeAdapter);
        // Preselects index 3, the ringtone entry.
        typeSpinner.setSelection(3);

        filenameField.setText(MediaUtils.buildFileName(this.baseName, "cutter"));

        final Button saveButton = (Button) this.findViewById(R.id.save);
        saveButton.setOnClickListener(saveListener);

        final Button cancelButton = (Button) this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        // Assigned last, but saveListener reads it only on a click, after construction has
        // finished.
        this.resultMessage = resultMessage;
    }
}
