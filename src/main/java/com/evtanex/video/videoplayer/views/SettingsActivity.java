/*
 * Binds each settings control to its stored preference. onCreate first sets every control from the
 * stored value, then attaches a listener that writes each change back at once. Because the value
 * is set before the listener exists, opening the screen writes nothing.
 */
package com.evtanex.video.videoplayer.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;

/**
 * Shows and stores the player's settings: the orientation mode (0 follow the video, 1 leave
 * rotation alone, 2 landscape, 3 portrait) and whether each swipe gesture is on.
 */
public class SettingsActivity extends AppCompatActivity {
    // Indexed by the stored INT_ORIENTATION value.
    private static final int[] ORIENTATION_IDS = {
            R.id.radio_orientation_video,
            R.id.radio_orientation_system,
            R.id.radio_orientation_landscape,
            R.id.radio_orientation_portrait};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RadioGroup radioOrientation = findViewById(R.id.radio_orientation);
        // The stored value must be 0 to 3, since it indexes ORIENTATION_IDS directly; with nothing
        // stored, 0 selects the follow-the-video button.
        radioOrientation.check(ORIENTATION_IDS[PreferencesUtils.getIntPreference(Constants.INT_ORIENTATION, this, 0)]);
        radioOrientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index, so radio_orientation_landscape saves
                // 2; an id not in the array saves nothing.
                for (int i = 0; i < ORIENTATION_IDS.length; i++) {
                    if (ORIENTATION_IDS[i] == checkedId) {
                        PreferencesUtils.saveIntPreferences(Constants.INT_ORIENTATION, i, SettingsActivity.this);
                    }
                }
            }
        });

        // Each call wires one checkbox to one key, so adding a gesture needs only another call
        // with its own checkbox id and key.
        bindSwipeSetting(R.id.check_swipe_seek, Constants.BOOLEAN_SWIPE_SEEK);
        bindSwipeSetting(R.id.check_swipe_brightness, Constants.BOOLEAN_SWIPE_BRIGHTNESS);
        bindSwipeSetting(R.id.check_swipe_sound, Constants.BOOLEAN_SWIPE_SOUND);
    }

    // The player reads these with true as the default, so an unsaved setting shows as on.
    private void bindSwipeSetting(int checkBoxId, final String key) {
        CheckBox checkBox = findViewById(checkBoxId);
        checkBox.setChecked(PreferencesUtils.getBooleanPreference(key, this, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.saveBooleanPreferences(key, isChecked, SettingsActivity.this);
            }
        });
    }
}
