/*
 * Robolectric checks of the two plain screens: the about screen must show its text, and the
 * preference screen must offer the keys the app reads, with their defaults and dependencies.
 */
package com.fennebex.odl;

import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    @Test
    public void aboutShowsATextAboutTheApp() {
        AboutODL about = Robolectric.buildActivity(AboutODL.class).setup().get();
        assertNotNull(Robo.findText(about, about.getString(R.string.about_text)));
    }

    @Test
    public void settingsHoldTheKeysTheAppReads() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CheckBoxPreference) settings.findPreference("notifications_new_message")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("notifications_new_message_vibrate")).isChecked());
        assertNotNull(settings.findPreference("notifications_new_message_ringtone"));
        ListPreference map = (ListPreference) settings.findPreference("map_list");
        // Four map types are offered for the map tab.
        assertEquals(4, map.getEntryValues().length);

        // The value set on the preference must reach the default shared preferences, where the map
        // tab reads it.
        map.setValue("Terrain");
        assertEquals("Terrain", PreferenceManager.getDefaultSharedPreferences(settings).getString("map_list", null));
        ((CheckBoxPreference) settings.findPreference("notifications_new_message")).setChecked(false);
        // Unchecking notifications disables the vibrate option, so that preference depends on the
        // notifications one.
        assertFalse(settings.findPreference("notifications_new_message_vibrate").isEnabled());
    }
}
