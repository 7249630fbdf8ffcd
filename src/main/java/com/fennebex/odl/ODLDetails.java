/*
 * Shows one lab's details: the FeedItem passed in the "odl" intent extra feeds the action-bar
 * title and a set of pages in a ViewPager. Action-bar tabs and pager pages are kept in step in
 * both directions, and changing tab requires a network connection. The options menu adds the lab
 * to the "Favs" preference string, or removes it, and Fav reads that same string to build its
 * request. Other menu actions share a link to the lab and open a map at its coordinates.
 */
package com.fennebex.odl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fennebex.odl.adapter.TabsPagerAdapter;
import com.fennebex.odl.model.FeedItem;

public class ODLDetails extends ActionBarActivity implements ActionBar.TabListener {
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private FeedItem odl;
	String sendurl;
	private EasyTracker easyTracker = null;
	/**
	 * Set from the stored string in onCreateOptionsMenu and flipped by the two favourite actions.
	 * onPrepareOptionsMenu uses it to decide which of the two actions is visible.
	 */
	boolean isItemFav = false;
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odl_details);

		easyTracker = EasyTracker.getInstance(this);
		// The extra must be present: the title, menu checks, sharing and navigation all read from
		// this object.
		odl = (FeedItem) getIntent().getSerializableExtra("odl");
		viewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);

		// Adds one tab per entry of R.array.frags, so a tab's position equals its pager page
		// index. onTabSelected relies on that when it passes tab.getPosition() to setCurrentItem.
		for (String tab_name : getResources().getStringArray(R.array.frags)) {
			getSupportActionBar().addTab(getSupportActionBar().newTab().setText(tab_name).setTabListener(this));
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe selects the matching tab, which in turn calls onTabSelected and sets the
				// same page again.
				getSupportActionBar().setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml(odl.getName()));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// On the first visit, sets the "isFirstDetailsRun" flag to false; later visits find it
		// false and write nothing.
		doFirstRun();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.odl, menu);

		SharedPreferences pref = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
		// Trace: with "12,7," stored and id 7, the test string ",12,7," contains ",7,", so the lab
		// counts as a favourite. With the key missing, the default "-1" gives ",-1", which matches
		// no id ending in a comma.
		String fav = pref.getString("Favs", "-1");
		
			// Only the action for the opposite state stays visible: a favourite hides
			// menu_not_fav, anything else hides menu_fav. Whole "id," tokens are matched, so 2 is
			// no favourite when only 12 is stored.
			if (("," + fav).contains("," + odl.getId() + ",")) {
				isItemFav = true;
				MenuItem favi = menu.findItem(R.id.menu_not_fav);
				favi.setVisible(false);
			} else {
				isItemFav = false;
				MenuItem favi = menu.findItem(R.id.menu_fav);
				favi.setVisible(false);
			}
	
		return true;
	}

	private void doFirstRun() {
		SharedPreferences pref = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);

		if (pref.getBoolean("isFirstDetailsRun", true)) {

			SharedPreferences.Editor editor = pref.edit();

			editor.putBoolean("isFirstDetailsRun", false);
			// commit writes to disk before returning, so the flag is saved before the screen
			// continues.
			editor.commit();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// This method will trigger on tab selected
		// Show the selected tab

		ConnectivityManager CManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		// Tabs switch only while a network is up. Otherwise a dialog appears whose positive button
		// ends the activity through stopAct.
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {

			easyTracker.send(MapBuilder.createEvent("details_tab", "tab_press", String.valueOf(tab.getPosition()), null)
					.build());
			viewPager.setCurrentItem(tab.getPosition());

		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));
			alertDialogBuilder.setMessage(getString(R.string.dialog_internet_message)).setCancelable(false)
					.setPositiveButton(getString(R.string.btn_positiv), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							stopAct();
						}
					}).setNegativeButton(getString(R.string.dialog_internet_settings), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	private void stopAct() {
		super.finish();
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_share:
			easyTracker.send(MapBuilder.createEvent("details_action", "action_item", odl.getId() + "was shared", null)
					.build());
			shareContent();
			break;
		// menu_not_fav is the "add" action shown for a lab that is not a favourite. isItemFav
		// becomes true before the invalidate, so onPrepareOptionsMenu then shows menu_fav in its
		// place.
		case R.id.menu_not_fav:
			easyTracker.send(MapBuilder.createEvent("details_action", "action_item", odl.getId() + "is unfav", null).build());
			isItemFav = true;
			addFav();
			supportInvalidateOptionsMenu();

			break;
		// The reverse of the add case: isItemFav is cleared so the next menu preparation shows
		// menu_not_fav again.
		case R.id.menu_fav:
			easyTracker.send(MapBuilder.createEvent("details_action", "action_item", odl.getId() + "is fav", null).build());
			isItemFav = false;
			removeFav();			
			supportInvalidateOptionsMenu();

			break;
		case R.id.menu_navigate:
			easyTracker.send(MapBuilder.createEvent("details_action", "action_item", "navigate to" + odl.getId(), null)
					.build());
			navigate();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after each supportInvalidateOptionsMenu call and resets both items' visibility from
		// isItemFav.
		super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.menu_fav).setVisible(isItemFav);
		menu.findItem(R.id.menu_not_fav).setVisible(!isItemFav);

		return true;
	}

	/**
	 * Appends "id," so the stored string always ends with a comma. Trace: nothing stored and id 7
	 * gives "7,"; "12," stored and id 7 gives "12,7,".
	 */
	private void addFav() {
		SharedPreferences pref = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
		String fav = pref.getString("Favs", null);

		if (fav != null) {
			String newfav = fav + odl.getId() + ",";

			SharedPreferences.Editor editor = pref.edit();
			editor.putString("Favs", newfav);
			editor.commit();
		} else {
			String newfav = odl.getId() + ",";

			SharedPreferences.Editor editor = pref.edit();
			editor.putString("Favs", newfav);
			editor.commit();
		}
		Toast.makeText(this, getString(R.string.msg_added), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Removes every occurrence of the id token. The leading comma added before replace lets the
	 * first id match, and substring(1) strips that comma again. Trace: removing 7 from "7," gives
	 * ",7," then "," then "".
	 */
	private void removeFav(){
		SharedPreferences pref = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
		String fav = pref.getString("Favs", null);

		String actfav = "," + odl.getId() + ",";
		// Drops the whole "id," token, e.g. removing 2 from "12,2," leaves "12,".
		String editfav = ("," + fav).replace(actfav, ",").substring(1);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Favs", editfav);
		editor.commit();
		Toast.makeText(this, getString(R.string.msg_removed), Toast.LENGTH_SHORT).show();
		
	}

	private void shareContent() {

		// The shared text is the lab name and this link on separate lines; the link is built from
		// the lab's id.
		sendurl = "http://opendevicelab.com/#!odl=" + odl.getId();

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, odl.getName() + "\n" + sendurl);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share_title)));
	}

	private void navigate() {

		// getPackageInfo throws NameNotFoundException when this package is not installed, which
		// sets installed to false.
		String packageName = "com.google.android.apps.maps";

		PackageManager packageManager = this.getPackageManager();
		boolean installed = true;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		if (!installed) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.dialog_maps_title));
			alertDialogBuilder.setMessage(getString(R.string.dialog_maps_msg)).setCancelable(false)
					.setNeutralButton(getString(R.string.btn_positiv), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							alertDialog.dismiss();
						}
					});

			// Stored in the field before it is shown, so the button's listener can dismiss this
			// same dialog.
			alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {

			// Builds a geo URI with the coordinates as the map centre and a query label. Example:
			// lat 52.5, lng 13.4, name Lab gives "geo:52.5,13.4?q=52.5,13.4(Lab)".
			Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + odl.getLoc_latlng_lat() + ","
					+ odl.getLoc_latlng_lng() + "?q=" + odl.getLoc_latlng_lat() + "," + odl.getLoc_latlng_lng() + "("
					+ odl.getName() + ")"));
			startActivity(navIntent);
		}
	}

}
