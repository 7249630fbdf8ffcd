/*
 * Shows the preference screen inflated from R.xml.preferences; values changed on it are stored in
 * the app's default shared preferences.
 */
package com.fennebex.odl;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/* the preferences that AllODL and MapFragment read */

public class Settings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
