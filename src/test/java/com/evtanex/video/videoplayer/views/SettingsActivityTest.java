/*
 * Checks under Robolectric that the settings screen shows the stored orientation and swipe-seek
 * preferences when it opens, and stores new values as soon as they are tapped.
 */
package com.evtanex.video.videoplayer.views;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsAndStoresOrientationModeAndSwipeSettings() {
        // Saved before the activity is built, because the screen reads it during setup.
        PreferencesUtils.saveIntPreferences(Constants.INT_ORIENTATION, 2, RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.id.radio_orientation_landscape,
                ((RadioGroup) activity.findViewById(R.id.radio_orientation)).getCheckedRadioButtonId());
        CheckBox seek = activity.findViewById(R.id.check_swipe_seek);
        // Nothing saved this flag, so checked must be the screen's default.
        assertTrue(seek.isChecked());

        activity.findViewById(R.id.radio_orientation_portrait).performClick();
        seek.performClick();
        // The fallbacks 0 and true differ from the expected values, so a tap that saves nothing
        // fails.
        assertEquals(3, PreferencesUtils.getIntPreference(Constants.INT_ORIENTATION, activity, 0));
        assertFalse(PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SWIPE_SEEK, activity, true));
    }
}
