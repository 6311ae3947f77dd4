// Stand-in for the ad module's about screen com.cody.supads.activity.AboutActivity: a title and a
// close button, built in code.
package com.cody.supads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity {
    public TextView titleView;
    public Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setText("About " + getApplicationInfo().loadLabel(getPackageManager()));
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> finish());
        layout.addView(closeButton);

        setContentView(layout);
    }
}
