/*
 * Lets the user pick an open device lab type from a spinner, fetch the matching labs from the Open
 * Device Lab web API and list them, opening a detail screen when one is tapped. A tap on the
 * search button checks connectivity and either starts a background download or shows a dialog that
 * offers to close the screen or open wireless settings. The background task downloads the body,
 * parses it into a JSON array and rebuilds the shared lab list and result count off the UI thread.
 * Once it finishes, the list and count are shown on the UI thread. A navigation drawer switches to
 * the app's other screens and logs each switch as an analytics event.
 */
package com.fennebex.odl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fennebex.odl.adapter.AllListAdapter;
import com.fennebex.odl.model.FeedItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spinner selection, search click, background parse and list display communicate only through the
 * fields below, so their order matters: url is set before a search, and odlList and result are
 * written before updateList reads them.
 */
public class ByTypes extends ActionBarActivity {

	// GA tracker
	private EasyTracker easyTracker = null;

	/**
	 * Replaced with a new list on every parse, so after a download task runs it is never null,
	 * only possibly empty.
	 */
	private ArrayList<FeedItem> odlList = null;
	private ProgressBar progressbar = null;
	private ListView typesListView = null;
	/**
	 * Count of parsed labs whose id reads both as a string and as an int; reset to 0 on each
	 * search click and incremented on the background thread.
	 */
	int result = 0;
	
	// Navigation Item
	private DrawerLayout mDrawerLayout;
	protected Activity activity;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	// Spinner
	private Spinner typessp;
	/**
	 * Reused scratch slot for the current lab's brands while parsing; it is reset per lab before
	 * being handed to the item.
	 */
	String[] brandsAvailable;
	Button bsearch;
	TextView res;
	ImageView spinnerinfo;

	// URL
	String url;
	String baseurl;
	Object value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bytypes);

		// Kept for sending the drawer navigation events; the lifecycle calls in onStart and onStop
		// fetch the instance again.
		easyTracker = EasyTracker.getInstance(this);

		// Navigation Items
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		String[] menu = getResources().getStringArray(R.array.menu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, menu));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_bytype);

		res = (TextView) findViewById(R.id.tvresult);
		typesListView = (ListView) findViewById(R.id.typeslist);
		progressbar = (ProgressBar)findViewById(R.id.progressBar4);
		spinnerinfo = (ImageView) findViewById(R.id.placeholder);
		bsearch = (Button) findViewById(R.id.btn_search);
		
		bsearch.setOnClickListener(searchlistener);
					
		// Spinner positions 0 to 2 line up with the query values chosen in onItemSelected, so
		// reordering this resource changes which type is searched.
		String[] typesArray = getResources().getStringArray(R.array.types);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, typesArray);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		// attaching data adapter to spinner
		typessp = (Spinner) findViewById(R.id.spinnertypes);
		typessp.setAdapter(dataAdapter);
		typessp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				value = parent.getItemAtPosition(position);

				// Positions past 2 leave url at its previous value, so the last valid type stays
				// selected for the next search.
				switch (position) {
				case 0:
					url = "mobile";
					break;

				case 1:
					url = "virtual";
					break;

				case 2:
					url = "resident";
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {

			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu(); // call onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu(); // call onPrepareOptionsMenu()
			}
		};
		

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Entry 3 is this screen in the drawer menu, and tapping it only closes the drawer;
		// onResume checks it again after returning from another screen.
		mDrawerList.setItemChecked(3, true);
		

	}
	// !!!! --- End of OnCreate --- !!!
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Activate the navigation drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Every menu item is reported as handled, whether or not the drawer toggle consumed it.
		return true;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees this screen's visible span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
 
	@Override
	public void onResume() {
		super.onResume();
		mDrawerList.setItemChecked(3, true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	// Downloads and parses the search result in the background
	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {


		/**
		 * Runs off the UI thread; params[0] is the full request URL built in checkOnlineState, and
		 * the parsed result reaches the UI only through odlList and result.
		 */
		protected Void doInBackground(String... params) {

			String url = params[0];
			JSONArray jArray = getJSONFromUrl(url);
			parseJson(jArray);

			return null;

		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread after parsing, which is why the views are touched here and not
			// in doInBackground.
			if (odlList != null) {
				updateList();
			}

		}

	}

	/**
	 * Always returns false; the result of the online check is acted on inside rather than
	 * returned. With a network, the query parameter "types" gets the spinner's value, e.g.
	 * position 1 gives "types=virtual"; without one, a non-cancelable dialog appears.
	 */
	public boolean checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {

			String baseurl = "http://api.opendevicelab.com?types=" + url;

			DownloadFilesTask task = new DownloadFilesTask();
			task.execute(new String[] { baseurl });

		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set title
			alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));

			// set dialog message
			alertDialogBuilder
					.setMessage(getString(R.string.dialog_internet_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_positiv),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The positive button closes this screen rather than merely
									// dismissing the dialog.
									finish();
								}
							})
					.setNegativeButton(
							getString(R.string.dialog_internet_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

		}

		return false;

	}

	/**
	 * Issues a POST to the URL and buffers the whole body into a string. Returns null when the
	 * request or read throws an I/O related exception, and also when the body is not a valid JSON
	 * array, since jArray then stays null.
	 */
	public JSONArray getJSONFromUrl(String url) {
		InputStream is = null;
		JSONArray jArray = null;
		String json = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

			// The body is decoded as UTF-8 with an 8-character buffer, and every line gets a
			// trailing newline before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			// Reached only when every line was read; an exception skips straight to the catch
			// blocks, leaving json null.
			is.close();
			json = sb.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// nothing was downloaded
		if (json == null) {
			// Returning null here sends parseJson down its empty-list path, so the screen later
			// shows 0 results.
			return null;
		}

		// try parse the string to a JSON array
		try {
			jArray = new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		// return JSON array
		return jArray;

	}

	/**
	 * Rebuilds odlList from the array, one FeedItem per element. Each field is read in its own try
	 * so a missing or mistyped key only leaves that field unset instead of dropping the lab.
	 */
	public void parseJson(JSONArray jArray) {

		try {

			// Assigned before the null check so that a failed download still yields an empty,
			// non-null list for onPostExecute.
			odlList = new ArrayList<FeedItem>();

			// no data: leave the list empty
			if (jArray == null) {
				return;
			}

			for (int i = 0; i < jArray.length(); i++) {

				JSONObject odls = jArray.getJSONObject(i);

				// Creating a new FeedItem object
				// and adding the information of every odl
				FeedItem item = new FeedItem();
				
				try {
					item.setName(odls.getString("name"));
				} catch (JSONException e) {
				}
				
				try {
					item.setId(odls.getString("id"));
					// Only reached if "id" exists as a string; it then must also parse as an int
					// for result to be incremented, e.g. an id of "abc" is stored but not counted.
					jArray.getJSONObject(i).getInt("id");
					result++;
					} catch (JSONException e) {
				}
				
				try {
					item.setDate(odls.getString("date"));
				} catch (JSONException e) {
				}
				
				try {
					item.setOpen(odls.getString("open"));
				} catch (JSONException e) {
				}
				
				try {
					item.setClosed(odls.getString("closed"));
				} catch (JSONException e) {
				}
				
				try {
					item.setRating(odls.getString("rating"));
				} catch (JSONException e) {
				}
				
				try {
					item.setDescription(odls.getString("description"));
				} catch (JSONException e) {
				}
				
				try {
					item.setType(odls.getString("type"));
				} catch (JSONException e) {
				}
				
				try {
					item.setStatus(odls.getString("status"));
				} catch (JSONException e) {
				}
				
				/**
				 * opening inner json object
				 */
				try {
					// If "loc" is missing, the catch below skips every location field and the
					// latlng lookup for this lab.
					JSONObject locs = odls.getJSONObject("loc");
					
				
				
				try {
					item.setLoc_city(locs.getString("city"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_organization(locs.getString("organization"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_street(locs.getString("street_adress"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_state(locs.getString("state"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_zip(locs.getString("zip"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_country(locs.getString("country"));
				} catch (JSONException e) {
				}
				
				
				// A missing "latlng" throws to the outer loc catch, so city, organization and the
				// other location fields already set are kept but lat and lng are not.
				JSONObject latlngs = locs.getJSONObject("latlng");
				try {
					item.setLoc_latlng_lat(latlngs.getDouble("lat"));
				} catch (JSONException e) {
				}
				
				try {
					item.setLoc_latlng_lng(latlngs.getDouble("lng"));
				} catch (JSONException e) {
				}
				
				}catch (JSONException e) {				
				}
				
				
				try {
					item.setNumber_Of_Devices(odls.getString("number_of_devices"));
				} catch (JSONException e) {
				}
								
				//Array
				try {
					// A missing "urls" key skips the whole loop; within it, each entry calls the
					// setters in array order.
					JSONArray aurls = odls.getJSONArray("urls");

			        // Loop through all urls
			        for (int i2 = 0; i2 < aurls.length(); i2++) {
			            JSONObject burls = aurls.getJSONObject(i2);
			            
			            try {
			            	item.setPurl(burls.getString("url"));
			            } catch (JSONException e) {
			            }
			            
			            try {
			            	item.setPurl_type(burls.getString("type"));
			            } catch (JSONException e) {
			            }

			        }
				} catch (JSONException e) {
				}
				
		        // Array: each lab starts without brands, so none are carried over from the previous one
		        brandsAvailable = null;
		        try {
					// Any JSON error while reading brands leaves brandsAvailable null for this
					// lab.
					JSONArray brands = odls.getJSONArray("brands_available");
					 int length = brands.length();
		                // An empty or missing brands array leaves the item without brands.
		                if (length > 0) {
		                    String[] brandsa = new String[length];
		                    for (int i2 = 0; i2 < length; i2++) {
		                        brandsa[i2] = brands.getString(i2);
		                        brandsAvailable = brandsa;
		                    }
		                    
		            } 
				} catch (JSONException e) {
				}
		        // Receives null when the brands array is absent or empty.
		        item.setBrands_available(brandsAvailable);
		        
		        odlList.add(item);
				
			}
			
		} catch (JSONException e) {
			// Thrown only by getJSONObject(i) on an element that is not an object, which stops the
			// loop and keeps the labs added so far.
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Reverses the loading state set by the search click, showing the list and count and hiding
	 * the progress bar. It rebuilds the adapter from odlList; with 5 counted labs the text reads
	 * "5" followed by the tv_result string.
	 */
	public void updateList() {
		typesListView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		res.setVisibility(View.VISIBLE);
		res.setText(result + getString(R.string.tv_result));
		typesListView.setAdapter(new AllListAdapter(this, odlList));
		
		typesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The item comes from the adapter built on odlList, so it is the FeedItem shown at
				// that row, passed on under the key "odl".
				FeedItem odlItem = (FeedItem) typesListView.getItemAtPosition(position);
				
				Intent intent = new Intent(ByTypes.this, ODLDetails.class);
				intent.putExtra("odl", odlItem);
				startActivity(intent);
				
			}
		});
		
	}

	View.OnClickListener searchlistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Shows the loading state and clears the count before the request so an earlier
        	// search's number is not added to.
        	progressbar.setVisibility(View.VISIBLE);
    		typesListView.setVisibility(View.GONE);
    		spinnerinfo.setVisibility(View.GONE);
    		result = 0;
        	// Its return value is ignored; the visible outcome is either the dialog or the later
        	// list update.
        	checkOnlineState();
        }
    };
	
	// All Navigation Items
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {

			// Each other entry logs a "menu_action" event naming the target, starts that screen
			// and closes the drawer.
			case 0:
				Intent all = new Intent(ByTypes.this, AllODL.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> all", null).build());
				startActivity(all);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 1:
				Intent country = new Intent(ByTypes.this, ByCountry.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> country", null).build());
				startActivity(country);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 2:
				Intent device = new Intent(ByTypes.this, ByDevice.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> device", null).build());
				startActivity(device);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 3:
				// Entry 3 is this screen, so no event is sent and nothing is started.
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 4:
				Intent fav = new Intent(ByTypes.this, Fav.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> fav", null).build());
				startActivity(fav);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 5:
				Intent about = new Intent(ByTypes.this, AboutODL.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> about ODL", null).build());
				startActivity(about);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 6:
				Intent settings = new Intent(ByTypes.this, Settings.class);
				easyTracker.send(MapBuilder.createEvent("menu_action",
						"menu_press", "types -> settings", null).build());
				startActivity(settings);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			default:
				break;
			}

		}
	}

}
