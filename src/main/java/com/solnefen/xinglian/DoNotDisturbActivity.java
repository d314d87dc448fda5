/*
 * Loads the do-not-disturb switch states, stored as 1 or 0, and the scheduled start and end times
 * into the screen. It writes them back only when save is pressed, then closes.
 */
package com.solnefen.xinglian;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import app.bracelet.AppPrefs;

/**
 * Shows the do-not-disturb settings and saves them.
 */
public class DoNotDisturbActivity extends BaseActivity {

    public Switch oneNotDisturbSwitch, scheduledSwitch;
    public EditText startTimeEdit, endTimeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_not_disturb);
        oneNotDisturbSwitch = findViewById(R.id.one_not_disturb_switch);
        scheduledSwitch = findViewById(R.id.scheduled_switch);
        startTimeEdit = findViewById(R.id.scheduled_start_time);
        endTimeEdit = findViewById(R.id.scheduled_end_time);
        Button saveButton = findViewById(R.id.btn_save);

        // A switch is checked only when its stored flag is exactly 1.
        oneNotDisturbSwitch.setChecked(AppPrefs.getOneNotDisturbFlag(this) == 1);
        scheduledSwitch.setChecked(AppPrefs.getScheduledFlag(this) == 1);
        startTimeEdit.setText(AppPrefs.getScheduledTime(this, "scheduledStartTime"));
        endTimeEdit.setText(AppPrefs.getScheduledTime(this, "scheduledEndTime"));

        // Leaving without pressing save keeps the stored settings as they were.
        saveButton.setOnClickListener(v -> {
            AppPrefs.saveOneNotDisturbFlag(this, oneNotDisturbSwitch.isChecked() ? 1 : 0);
            AppPrefs.saveScheduledFlag(this, scheduledSwitch.isChecked() ? 1 : 0);
            // Times are saved as typed, with no format check here.
            AppPrefs.saveScheduledTimes(this, startTimeEdit.getText().toString(), endTimeEdit.getText().toString());
            finish();
        });
    }
}
