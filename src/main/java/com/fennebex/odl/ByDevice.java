/*
 * An Android screen that lets the user pick a device brand from a spinner, fetch the labs offering
 * that brand from a remote API, and list the matches. It also hosts the app's navigation drawer.
 * Tapping search runs checkOnlineState, which starts a DownloadFilesTask. Its background step
 * calls getJSONFromUrl and then parseJson, which rebuild odlList and increment result. Its
 * UI-thread step then calls updateList to show them. The drawer toggle must be synced in
 * onPostCreate and on configuration changes so its indicator matches the drawer.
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
import android.net.Uri;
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

public class ByDevice extends ActionBarActivity {
	protected Activity	activity;
	String				baseurl;

	Button				bsearch;
	private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private EasyTracker easyTracker = null;
	/**
	 * Rebuilt by each parseJson call; it is null only until the first download finishes.
	 */
	private ArrayList<FeedItem>	odlList		= null;
	private ProgressBar			progressbar	= null;
	private ListView deviceListView = null;
	private Spinner devicesp;
	/**
	 * Count of parsed labs whose "id" reads as an integer. It is reset per search and shown in
	 * updateList.
	 */
	int result = 0;
	TextView res;
	/**
	 * Scratch slot for the current lab's brand list while parseJson walks the array. It is
	 * overwritten for every lab.
	 */
	String[] brandsAvailable;
	String url;
	ImageView spinnerinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bydevice);
		easyTracker = EasyTracker.getInstance(this);
		
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Drawer rows come from the menu string array, and their positions drive the switch in
        // DrawerItemClickListener.
        String[] menu = getResources().getStringArray( R.array.menu );
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, menu ));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setTitle(R.string.activity_bydevice);
	    
		res = (TextView) findViewById(R.id.tvresult);
		deviceListView = (ListView) findViewById(R.id.devicelist);
		progressbar = (ProgressBar) findViewById(R.id.progressBar2);
		spinnerinfo = (ImageView) findViewById(R.id.placeholder2);
		
		bsearch = (Button) findViewById(R.id.btn_search);
		bsearch.setOnClickListener(searchlistener);
		
		// The spinner's entries come from a string resource, and the selected entry's text later
		// becomes the query value.
		String[] devicesArray = getResources().getStringArray(R.array.devices);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, devicesArray);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		devicesp = (Spinner) findViewById(R.id.spinnerdevice);
		devicesp.setAdapter(dataAdapter);
		
		// The toggle links the action bar home icon to the drawer; opening or closing the drawer
		// invalidates the options menu so it is rebuilt.
		mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawerLayout,
                    R.drawable.ic_navigation_drawer, 
                    R.string.drawer_open, 
                    R.string.drawer_close 
                    ) {
                
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }
                
                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Row 2 is this screen's own entry in the drawer, matching the switch case that only
            // closes the drawer.
            mDrawerList.setItemChecked(2, true);
	}

	View.OnClickListener searchlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressbar.setVisibility(View.VISIBLE);
			// parseJson only ever increments result, so without this reset a second search would
			// add to the previous count.
			result = 0;
			deviceListView.setVisibility(View.GONE);
			spinnerinfo.setVisibility(View.GONE);
			checkOnlineState();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // Every item reports as handled, whether or not the drawer toggle consumed it.
	    if(mDrawerToggle.onOptionsItemSelected(item)) {
	    }
	    return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-marks this screen's drawer row each time the activity returns to the foreground.
		mDrawerList.setItemChecked(2, true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity tracking is paired here with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
	        // Positions follow the order of the menu array. Each case except 2 sends an analytics
	        // event labelled "device -> ..." and starts another screen, then closes the drawer.
	        switch(position)
	        {
	            case 0:
	            	Intent all = new Intent(ByDevice.this, AllODL.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> all",       
	      			                   null)            
	      			      .build());
	        		startActivity(all);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break;
	            case 1:
	            	Intent country = new Intent(ByDevice.this, ByCountry.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> country",       
	      			                   null)            
	      			      .build());
	        		startActivity(country);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break;
	            case 2:
	            	mDrawerLayout.closeDrawer(mDrawerList);
	            	break;
	            case 3:
	            	Intent types = new Intent(ByDevice.this, ByTypes.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> types",       
	      			                   null)            
	      			      .build());
	        		startActivity(types);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break;
	            case 4:
	            	Intent fav = new Intent(ByDevice.this, Fav.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> fav",       
	      			                   null)            
	      			      .build());
	        		startActivity(fav);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break;
	            case 5:
	            	Intent about = new Intent(ByDevice.this, AboutODL.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> about ODL",       
	      			                   null)            
	      			      .build());
	        		startActivity(about);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break; 
	            case 6:
	            	Intent settings = new Intent(ByDevice.this, Settings.class);
	        		easyTracker.send(MapBuilder
	      			      .createEvent("menu_action",     
	      			                   "menu_press",   
	      			                   "device -> settings",       
	      			                   null)            
	      			      .build());
	        		startActivity(settings);
	        		mDrawerLayout.closeDrawer(mDrawerList);
	            	break; 
	        }
	    }
	}
	
	@Override
   protected void onPostCreate(Bundle savedInstanceState) {
       super.onPostCreate(savedInstanceState);
           // Runs after state restoration so the drawer indicator reflects whether the drawer was
           // restored open or closed.
           mDrawerToggle.syncState();
   }

	@Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Passes configuration changes on so the toggle can update itself.
      mDrawerToggle.onConfigurationChanged(newConfig);
  }
	
	/**
	 * Show download result on listview
	 */
	public void updateList() {
		// Called on the UI thread from onPostExecute once odlList and result are filled.
		deviceListView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		res.setVisibility(View.VISIBLE);
		// The integer count is joined directly to the resource text, so a count of 3 shows as "3"
		// followed by the tv_result string.
		res.setText(result + getString(R.string.tv_result));
		deviceListView.setAdapter(new AllListAdapter(this, odlList));
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped FeedItem is handed to the details screen as the "odl" extra.
				FeedItem odlItem = (FeedItem) deviceListView.getItemAtPosition(position);
				Intent intent = new Intent(ByDevice.this, ODLDetails.class);
				intent.putExtra("odl", odlItem);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * If a network connection is available, start the download for the
	 * selected device brand, otherwise show a dialog
	 */
	public boolean checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		// With no active network, or one not connected or connecting, the dialog branch runs
		// instead of a download.
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {
			
			// The selected spinner text is percent-encoded with Uri.encode, so a space becomes
			// %20, before it is appended as the brands query value.
			String url = Uri.encode(devicesp.getSelectedItem().toString());
			String baseurl = "http://api.opendevicelab.com?brands=" + url;
			// A fresh task is created for each tap because an AsyncTask instance can execute only
			// once.
			new DownloadFilesTask().execute(baseurl);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));

			// The dialog cannot be dismissed by back or an outside tap. The positive button closes
			// this activity, and the other button opens the system wireless settings.
			alertDialogBuilder
					.setMessage(getString(R.string.dialog_internet_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_positiv),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int id) {
							finish();
						}
					})
					.setNegativeButton(getString(R.string.dialog_internet_settings),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int id) {
							// open wireless settings
							ByDevice.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}
		// Both branches return false, and the search listener ignores the value.
		return false;
	}

	/**
	 * request api response
	 * 
	 * @param url
	 * @return the parsed JSON array, or null on error
	 */
	public JSONArray getJSONFromUrl(String url) {

		// The method runs on the background thread. Every failure path leaves jArray or json null,
		// so callers get null rather than an exception.
		JSONArray jArray = null;
		String json = null;
		// Making HTTP request
		try {
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The request is a POST with the query carried in the URL and no request body.
			HttpPost httpPost = new HttpPost(url);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();

			// The body is decoded as UTF-8 and rejoined with "\n" after every line, so the
			// string always ends with a newline.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			// json is set only after the whole body has been read, so an IOException midway leaves
			// it null.
			json = sb.toString();
		} catch (UnsupportedEncodingException e) {
			// Network and encoding failures are logged and swallowed, so they reach the null check
			// below.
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

		// try parse the string to a JSON array
		try {
			// Only a top-level JSON array parses. A body that is a JSON object, or malformed text,
			// logs an error and returns null.
			jArray = new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		// return JSON array
		return jArray;

	}

	/**
	 * Parse Json data to FeedItem
	 * @param jArray
	 */
	public void parseJson(JSONArray jArray) {

		try {

			// A new list is made before the null check, so a failed download yields an empty list
			// rather than null, and the screen then shows an empty result.
			odlList = new ArrayList<FeedItem>();
			// no data: leave the list empty
			if (jArray == null) {
				return;
			}
			for (int i = 0; i < jArray.length(); i++) {
				// An element that is not an object throws to the outer catch, which ends the loop
				// but keeps the labs added so far.
				JSONObject odls = jArray.getJSONObject(i);

				FeedItem item = new FeedItem();
				// Each field has its own try, so a missing or mistyped key leaves only that field
				// unset while the lab is still added.
				try {
					item.setName(odls.getString("name"));
				} catch (JSONException e) {

				}
				try {
					item.setId(odls.getString("id"));
					// The count rises only if "id" is present and converts to an int. "12" counts,
					// while "abc" still sets the id but is not counted.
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

				// loc
				JSONObject locs = null;
				// If "loc" is missing, every location field, including latitude and longitude,
				// stays unset.
				try {
					locs = odls.getJSONObject("loc");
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

					// latlng
					JSONObject latlngs = null;
					try {
						// Coordinates are read as doubles from the nested "latlng" object. A
						// missing nested object skips both.
						latlngs = locs.getJSONObject("latlng");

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
					item.setNumber_Of_Devices(odls
							.getString("number_of_devices"));
				} catch (JSONException e) {

				}
				// urls
				JSONArray aurls = null;
				try {
					aurls = odls.getJSONArray("urls");
					// Each entry overwrites purl and purl_type, so the lab keeps the last entry's
					// url. If that entry lacks "type", an earlier entry's type remains.
					for (int y = 0; y < aurls.length(); y++) {
						JSONObject burls = aurls.getJSONObject(y);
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
				JSONArray brands = null;
				// each lab starts without brands, so none are carried over from the previous one
				brandsAvailable = null;
				try {
					brands = odls.getJSONArray("brands_available");
					int length = brands.length();
					
					String[] brandsa = null;
					// An empty array leaves brandsAvailable null rather than a zero-length array.
					if (length > 0) {
						brandsa = new String[length];
						for (int y = 0; y < length; y++) {
							brandsa[y] = brands.getString(y);
							// The array is assigned on the first element. If a later getString
							// fails, the lab keeps a partly filled array whose remaining slots are
							// null.
							brandsAvailable = brandsa;
						}
					}
					
				} catch (JSONException e) {
					
				}
				// The lab receives null when "brands_available" is missing, empty, or not an
				// array.
				item.setBrands_available(brandsAvailable);
				
				

				odlList.add(item);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Both network and parsing run off the UI thread. odlList and result are written there and
	 * read on the UI thread in onPostExecute, after the background step has finished.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {

		/**
		 * Download the data and parse it with parseJson().
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Only the first URL argument is used.
			String url = params[0];
			JSONArray jArray = getJSONFromUrl(url);
			parseJson(jArray);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Void result) {
			
			// parseJson assigns a new list before doing anything else, so this check holds after
			// every download, including failed ones.
			if (odlList != null) {
				updateList();
			}
		}

	}
}
