/*
 * Lets the user pick a country and lists the open device labs that the opendevicelab.com API
 * returns for it, with a navigation drawer to the app's other screens. The search button shows a
 * progress bar and calls checkOnlineState, which either shows an offline dialog or starts
 * DownloadFilesTask. The task fetches the JSON with getJSONFromUrl and turns it into FeedItem
 * objects with parseJson, off the UI thread, and then calls updateList on the UI thread. The
 * fields odlList and result carry the parsed labs and their count from the background thread to
 * updateList. Tapping a lab opens ODLDetails with that item, and each drawer choice sends an
 * analytics event first.
 */
package com.fennebex.odl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

/* sources the country data by a http request of  http://api.opendevicelab.com*/

public class ByCountry extends ActionBarActivity {
	protected Activity activity;
	Button bsearch;
	Context context;
	TextView res;
	ImageView spinnerinfo;
	/**
	 * Scratch array for one lab's brands while parseJson runs; it is cleared before each lab is
	 * read.
	 */
	String[] brandsAvailable;
	/**
	 * url holds the country value taken from R.array.cvalues for the last search.
	 */
	String url,baseurl;
	Object value;
	private Spinner countrysp;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private EasyTracker easyTracker = null;
	/**
	 * Replaced by parseJson on the background thread and read by updateList on the UI thread once
	 * the task has finished.
	 */
	private ArrayList<FeedItem> odlList = null;
	private ProgressBar progressbar = null;
	private ListView countryListView = null;
	/**
	 * Count of parsed labs whose name and integer id could both be read; reset by each search.
	 */
	int result =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bycountry);
		easyTracker = EasyTracker.getInstance(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		String[] menu = getResources().getStringArray(R.array.menu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, menu));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_bycountry);
		res = (TextView) findViewById(R.id.tvresult);
		countryListView = (ListView) findViewById(R.id.countrylist);
		progressbar = (ProgressBar) findViewById(R.id.progressBar3);
		spinnerinfo = (ImageView) findViewById(R.id.placeholder);
		bsearch = (Button) findViewById(R.id.btn_search);
		bsearch.setOnClickListener(searchlistener);
		countrysp = (Spinner) findViewById(R.id.spinnercountry);
		// The toggle links the action bar home icon to the drawer, so it must be built before
		// syncState and onConfigurationChanged forward to it.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_navigation_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				// Rebuilds the action bar menu so it matches whether the drawer is open.
				supportInvalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Row 1 of the drawer menu is this screen, so it is marked as the current one.
		mDrawerList.setItemChecked(1, true);
	}
	@Override
	public void onResume() {
        super.onResume();
        // Marks row 1 again when the user comes back, since a row chosen in the drawer may have
        // been checked before this screen was left.
        mDrawerList.setItemChecked(1, true);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; onStop ends it, so the two calls stay paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done after state has been restored, so the drawer icon matches whether the drawer was
		// left open or closed.
		mDrawerToggle.syncState();
	}
    
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/* Item list of the Navigation Drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the order of R.array.menu; 1 is this screen, so it only closes the
			// drawer, and any position above 6 does nothing.
			switch (position) {
			case 0:
				Intent all = new Intent(ByCountry.this, AllODL.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action",     // Event category (required)
					        "menu_press",  // Event action (required)
					        "country -> all",   // Event label
					        null)            // Event value
					    .build());
				startActivity(all);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 1:
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 2:
				Intent device = new Intent(ByCountry.this, ByDevice.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action",     
					        "menu_press",  
					        "country -> device",   
					        null)          
					    .build());
				startActivity(device);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 3:
				Intent ntypes = new Intent(ByCountry.this, ByTypes.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action",     
					        "menu_press",  
					        "country -> types",   
					        null)            
					    .build());
				startActivity(ntypes);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 4:
				Intent nfav = new Intent(ByCountry.this, Fav.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action",     
					        "menu_press",  
					        "country -> fav",   
					        null)            
					    .build());
				startActivity(nfav);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 5:
				Intent about = new Intent(ByCountry.this, AboutODL.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action","menu_press",  
					        "country -> about ODL",   
					        null)            
					    .build());
				startActivity(about);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 6:
				Intent settings = new Intent(ByCountry.this, Settings.class);
				easyTracker.send(MapBuilder
					    .createEvent("menu_action",     
					        "menu_press",  
					        "country -> settings",   
					        null)            
					    .build());
				startActivity(settings);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is offered to the toggle first, so the home icon opens or closes the drawer;
		// true is returned whatever the toggle did.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
		}
		return true;
	}
	
	/* on search listener */
	
	View.OnClickListener searchlistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cleared so the count of a new search does not add to the previous one.
			result=0;
			// Shows the progress bar and hides the old list and the placeholder until the download
			// ends.
			progressbar.setVisibility(View.VISIBLE);
			countryListView.setVisibility(View.GONE);
			spinnerinfo.setVisibility(View.GONE);
			checkOnlineState();
		}
	};
	
	/*updates the list views */
	
	public void updateList() {
		countryListView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		res.setVisibility(View.VISIBLE);
		// The count is placed before the resource text, so 12 found labs give "12" followed by
		// R.string.tv_result.
		res.setText(result + getString(R.string.tv_result));
		// A new adapter is set on each search, replacing the previous result list.
		countryListView.setAdapter(new AllListAdapter(this, odlList));
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The row's object is cast to FeedItem and passed whole to ODLDetails under the
				// key "odl".
				FeedItem odlItem = (FeedItem) countryListView.getItemAtPosition(position);
				Intent intent = new Intent(ByCountry.this, ODLDetails.class);
				intent.putExtra("odl", odlItem);
				startActivity(intent);
			}
		});
	}
	
	/* Checks network connectivity and starts the download, otherwise shows a dialog */
	
	public boolean checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network exists, and a network that is still
		// connecting counts as online.
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {
			// Spinner position n picks entry n of R.array.cvalues, so the spinner's items and that
			// array must be in the same order, with cvalues at least as long.
			String[] values = getResources().getStringArray(R.array.cvalues);
			int pos = countrysp.getSelectedItemPosition();
			url = values[pos];
		    String baseurl = "http://api.opendevicelab.com?countries=" + url;
		    new DownloadFilesTask().execute(baseurl);
		} else {
			// The dialog cannot be dismissed with the back button: the positive button closes this
			// screen and the other one opens the wireless settings.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));
			alertDialogBuilder.setMessage(getString(R.string.dialog_internet_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_positiv),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							ByCountry.this.finish();
						}
					}).setNegativeButton(getString(R.string.dialog_internet_settings), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		// false is returned on both paths, and the search listener ignores it.
		return false;
	}
	
	/* starts a asyncTask to download and parse the url*/

	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// parseJson sets a new list before anything else, so after a finished task the list
			// exists; when the download failed it is empty and the screen shows 0 results.
			if (odlList != null) {
				updateList();
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			// The network request and parsing run here, off the UI thread, and onPostExecute then
			// runs on the UI thread.
			String url = params[0];
			JSONArray jArray = getJSONFromUrl(url);
			parseJson(jArray);
			return null;
		}

	}
	
	/* Parse the json data into json Array*/

	public JSONArray getJSONFromUrl(String url) {
		JSONArray jArray = null;
		String json = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The country is sent in the URL's query string; the POST carries no body.
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			// The body is decoded as UTF-8, as JSON is sent. The buffer size 8 counts characters.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so "\n" puts them back between lines; JSON parsing
				// is not affected.
				sb.append(line + "\n");
			}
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
			return null;
		}
		try {
			// The body must be a top-level JSON array; a JSON object or an error page throws here
			// and the method returns null.
			jArray = new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		// Null when nothing was downloaded or the body could not be parsed as a JSON array.
		return jArray;
	}
	
	
	/* Populates the String data from the Json-Array and sends it to odlList*/

	public void parseJson(JSONArray jArray) {
		try {
			// A new list replaces the last search's labs even when jArray is null.
			odlList = new ArrayList<FeedItem>();
			// no data: leave the list empty
			if (jArray == null) {
				return;
			}
			for (int i = 0; i < jArray.length(); i++) {
				// An entry that is not an object throws to the outer catch, which ends the loop
				// but keeps the labs added before it.
				JSONObject odls = jArray.getJSONObject(i);
				FeedItem item = new FeedItem();
				// result grows only when both the name and an integer id can be read; if the name
				// is read but the id is not, the name stays set without being counted.
				try {
					item.setName(odls.getString("name"));
					jArray.getJSONObject(i).getInt("id");
					result++;
				} catch (JSONException e) {
				}
				try {
					// Read as a string, so the id is taken whether it is sent as a number or as
					// text.
					item.setId(odls.getString("id"));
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
				try {
					// If "loc" is missing, every location field stays unset, while a missing field
					// inside it skips only that field.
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
					try {
						JSONObject latlngs = locs.getJSONObject("latlng");
						try {
							item.setLoc_latlng_lat(latlngs.getDouble("lat"));
						} catch (JSONException e) {
						}
						try {
							item.setLoc_latlng_lng(latlngs.getDouble("lng"));
						} catch (JSONException e) {
						}
					} catch (JSONException e) {
					}
				} catch (JSONException e) {
				}
				try {
					item.setNumber_Of_Devices(odls.getString("number_of_devices"));
				} catch (JSONException e) {
				}
				try {
					JSONArray aurls = odls.getJSONArray("urls");
					// setPurl and setPurl_type are called once for each entry, in array order, and
					// a missing key skips only that setter.
					for (int urlIndex = 0; urlIndex < aurls.length(); urlIndex++) {
						JSONObject burls = aurls.getJSONObject(urlIndex);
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
				// each lab starts without brands, so none are carried over from the previous one
				brandsAvailable = null;
				try {
					JSONArray brands = odls.getJSONArray("brands_available");
					int length = brands.length();
					if (length > 0) {
						// brandsAvailable points at this array from the first read on, so a read
						// that fails at index 2 of 3 leaves the item with a third slot of null,
						// and a failure at index 0 leaves it null.
						String[] brandsa = new String[length];
						for (int brandIndex = 0; brandIndex < length; brandIndex++) {
							brandsa[brandIndex] = brands.getString(brandIndex);
							brandsAvailable = brandsa;
						}
					}
				} catch (JSONException e) {
				}
				// Null when the key is missing or the array is empty, because brandsAvailable was
				// cleared above.
				item.setBrands_available(brandsAvailable);
				// Each entry is added even when most of its keys were missing.
				odlList.add(item);
			}
		} catch (JSONException e) {
			// Only an error from the loop's own calls reaches here; it is printed and odlList
			// keeps what was parsed so far.
			e.printStackTrace();
		}
	}
}
