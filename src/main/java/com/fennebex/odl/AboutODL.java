package com.fennebex.odl;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/* a short text about the app */

public class AboutODL extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
