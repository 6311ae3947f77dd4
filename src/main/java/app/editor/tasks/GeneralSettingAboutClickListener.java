/*
 * Click handler on the general settings screen that opens AboutActivity with an explicit intent
 * built from the settings activity. Nothing is checked first and no result is expected back.
 */
package app.editor.tasks;

import android.content.Intent;
import android.view.View;

import com.cody.supads.activity.AboutActivity;

import music.f2bcutter.mp3editor.activity.GeneralSettingActivity;

public final class GeneralSettingAboutClickListener implements View.OnClickListener {
    public final GeneralSettingActivity activity;

    public GeneralSettingAboutClickListener(GeneralSettingActivity generalSettingActivity) {
        this.activity = generalSettingActivity;
    }

    public final void onClick(View view) {
        GeneralSettingActivity generalSettingActivity = this.activity;
        generalSettingActivity.startActivity(new Intent(generalSettingActivity, AboutActivity.class));
    }
}
