/*
 * Dialog for the sleep timer. The user picks a number of minutes on a CircularSeekBar; Set
 * schedules an elapsed-realtime wakeup alarm whose PendingIntent starts MstudioAudioService with a
 * stop action and stores the target time and the chosen minutes in preferences, while Cancel
 * cancels that alarm. The PendingIntent from createAlarmIntent also serves as the record of
 * whether a timer is pending. While the dialog shows and a timer exists, SleepCountdown prints the
 * time left on the cancel button once per second; it is created in onViewCreated, started in
 * onResume and cancelled in onDismiss.
 */
package app.ui.library;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.media.util.AppPreferences;
import app.media.util.MediaUtils;

import java.util.Locale;

import music.f2bcutter.mp3editor.MstudioAudioService;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.view.CircularSeekBar;

public class SleepTimerDialog extends DialogFragment {
    public TextView cancelText;
    public int minutes;
    public CircularSeekBar minuteSeekBar;
    public SleepCountdown countdown;
    public TextView setTimerText;
    public TextView sleepMinuteText;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Requested here, before the dialog receives this view as its content, since window
        // features must be set before content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View inflate = layoutInflater.inflate(R.layout.sleep_timer_dialog, viewGroup, false);
        this.sleepMinuteText = (TextView) inflate.findViewById(R.id.SleepTimeMinuteTextView);
        this.minuteSeekBar = (CircularSeekBar) inflate.findViewById(R.id.SleepTimerSeekbar);
        this.cancelText = (TextView) inflate.findViewById(R.id.CancelTextview);
        this.setTimerText = (TextView) inflate.findViewById(R.id.SetTimerTextView);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // only look up an already scheduled timer
        if (createAlarmIntent(PendingIntent.FLAG_NO_CREATE) != null) {
            // countdown is created in onViewCreated, which must have run before this.
            this.countdown.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        AppPreferences.getInstance(getActivity());
        // The last chosen value, 30 minutes when none has been saved, seeds both the seek bar and
        // the number shown.
        this.minutes = AppPreferences.preferences.getInt("last_sleep_timer_value_mstudio", 30);
        this.minuteSeekBar.setProgress(this.minutes);
        this.countdown = new SleepCountdown();
        updateMinuteText();
        this.minuteSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Only drags by the user change minutes; the programmatic setProgress above does
                // not pass this check.
                if (fromUser) {
                    SleepTimerDialog.this.minutes = progress;
                    SleepTimerDialog.this.updateMinuteText();
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
            }
        });
        this.cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SleepTimerDialog.this.getActivity() != null) {
                    // FLAG_NO_CREATE returns null when no timer is pending, so Cancel then just
                    // closes the dialog without a toast. Otherwise both the alarm and the
                    // PendingIntent are cancelled, which makes later lookups, including the one in
                    // onResume, return null.
                    PendingIntent createAlarmIntent = SleepTimerDialog.this.createAlarmIntent(PendingIntent.FLAG_NO_CREATE);
                    if (createAlarmIntent != null) {
                        AlarmManager alarmManager = (AlarmManager) SleepTimerDialog.this.getActivity().getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            alarmManager.cancel(createAlarmIntent);
                        }
                        createAlarmIntent.cancel();
                        Toast.makeText(SleepTimerDialog.this.getActivity(), SleepTimerDialog.this.getActivity().getResources().getString(R.string.sleep_timer_canceled), Toast.LENGTH_SHORT).show();
                    }
                    SleepTimerDialog.this.dismiss();
                }
            }
        });
        this.setTimerText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"StringFormatInvalid"})
            public void onClick(View view) {
                if (SleepTimerDialog.this.getActivity() != null) {
                    int selectedMinutes = SleepTimerDialog.this.minutes;
                    // FLAG_CANCEL_CURRENT drops any earlier matching intent and makes a new one,
                    // so setting a timer again replaces the previous one.
                    PendingIntent createAlarmIntent = SleepTimerDialog.this.createAlarmIntent(PendingIntent.FLAG_CANCEL_CURRENT);
                    // Target on the elapsed-realtime clock, which keeps counting in deep sleep:
                    // for 30 minutes, 30 * 60 * 1000 = 1,800,000 ms after now.
                    long elapsedRealtime = SystemClock.elapsedRealtime() + selectedMinutes * 60 * 1000;
                    AppPreferences.getInstance(SleepTimerDialog.this.getActivity());
                    SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                    // This stored target is what SleepCountdown reads to compute the time left;
                    // the minutes become the next default.
                    editor.putLong("next_sleep_timer_elapsed_real_time_mstudio", elapsedRealtime);
                    editor.putInt("last_sleep_timer_value_mstudio", selectedMinutes);
                    editor.apply();
                    AlarmManager alarmManager = (AlarmManager) SleepTimerDialog.this.getActivity().getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // The alarm uses the same request code and action that the lookups in
                        // createAlarmIntent use, so cancel and onResume find it.
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, createAlarmIntent);
                    }
                    SleepTimerDialog.this.dismiss();
                    Toast.makeText(SleepTimerDialog.this.getActivity(), SleepTimerDialog.this.getActivity().getResources().getString(R.string.sleep_timer_set, selectedMinutes), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Stops the ticks so they no longer write to the dialog's views; relies on onViewCreated
        // having assigned countdown.
        this.countdown.cancel();
    }

    public final PendingIntent createAlarmIntent(int flags) {
        // Request code 0, the service class and the stop action identify the PendingIntent, so
        // every call here, whatever the flags, refers to the same timer.
        return PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), MstudioAudioService.class).setAction("music.f2bcutter.mp3editor.stop"), flags);
    }

    public final void updateMinuteText() {
        // Formats with the device locale, so the digits follow that locale.
        this.sleepMinuteText.setText(String.format(Locale.getDefault(), "%d", new Object[]{Integer.valueOf(this.minutes)}));
    }

    // Stored elapsed-realtime at which the sleep timer fires, or -1 if none
    private static long nextSleepTimerTime(Context context) {
        AppPreferences.getInstance(context);
        return AppPreferences.preferences.getLong("next_sleep_timer_elapsed_real_time_mstudio", -1L);
    }

    public class SleepCountdown extends CountDownTimer {
        public SleepCountdown() {
            // The duration is fixed when the view is created: stored target minus now, e.g. a
            // target of 2,000,000 and now 1,940,000 gives 60,000 ms with a tick every second. With
            // no stored timer (-1) or a target already passed it is negative, and CountDownTimer
            // then calls onFinish right at start.
            super(nextSleepTimerTime(SleepTimerDialog.this.getActivity()) - SystemClock.elapsedRealtime(), 1000L);
        }

        @Override
        public void onFinish() {
            // When time runs out the cancel button is cleared and hidden, leaving only Set.
            SleepTimerDialog.this.cancelText.setText(null);
            SleepTimerDialog.this.cancelText.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick rewrites the cancel button as its label followed by the remaining time in
            // parentheses, formatted by MediaUtils.formatDurationShort.
            SleepTimerDialog.this.cancelText.setText(String.format("%s (%s)", new Object[]{SleepTimerDialog.this.getResources().getString(R.string.cancel_text), MediaUtils.formatDurationShort(millisUntilFinished)}));
        }
    }
}
