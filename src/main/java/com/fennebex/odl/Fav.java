/*
 * Shows the user's favourite labs as a list, fetched from the web API by the ids stored on the
 * device. onCreate sets up the navigation drawer and then calls checkOnlineState. When a network
 * is up, it reads the comma-terminated id string saved under "Favs" and appends it to baseurl. It
 * then starts DownloadFilesTask, whose doInBackground fetches a JSON array with getJSONFromUrl and
 * fills favList through parseJson. onPostExecute runs back on the UI thread and calls updateList
 * to bind favList to the list view. When no network is up, a dialog offers to close the screen or
 * open the wireless settings.
 */
package com.fennebex.odl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ListView;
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
 * Drawer entry 4 is this screen, so the drawer listener only closes the drawer for that position.
 */
public class Fav extends ActionBarActivity {

	protected Activity activity;
	ProgressDialog progressDialog;
	private EasyTracker easyTracker = null;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	ListView favListView = null;
	/**
	 * parseJson sets this on the background thread, and onPostExecute reads it on the UI thread.
	 * It stays null until a download parses, which is how onPostExecute tells that nothing
	 * arrived.
	 */
	private ArrayList<FeedItem> favList = null;
	String baseurl = "http://api.opendevicelab.com?id=";
	/**
	 * Built as baseurl plus the stored favourites string, then passed to DownloadFilesTask as its
	 * only parameter.
	 */
	String url;
	/**
	 * Reused per lab inside parseJson: it is reset to null for each object, so one lab's brands
	 * never carry over to the next.
	 */
	String[] brandsAvailable;
	TextView tvfav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);

		easyTracker = EasyTracker.getInstance(this);

		// get android drawer-layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// drawer shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// drawer menu list
		String[] menu = getResources().getStringArray(R.array.menu);

		// changing drawer item list menu
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, menu));

		// adding onItemClick listener to drawer menu-list
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// init the online state check
		checkOnlineState();

		tvfav = (TextView) findViewById(R.id.nofav);
		favListView = (ListView) findViewById(R.id.fav_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_fav);

		// ActionBarDrawerToggle
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Marks position 4, this screen's own entry, as checked so the drawer highlights where the
		// user is. onResume repeats it after the user returns from another screen.
		mDrawerList.setItemChecked(4, true);
	}

	// when the activity get brought up again set the menu position to fav again
	@Override
	public void onResume() {
		super.onResume();
		mDrawerList.setItemChecked(4, true);
	}

	// Click listener for drawer items
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			Intent all, types, country, device, about, settings;

			// Positions follow the order of R.array.menu. Each case except 4 logs an analytics
			// event, starts the target activity and then closes the drawer. Case 6 is the last, so
			// it needs no break.
			switch (position) {
			case 0:
				all = new Intent(Fav.this, AllODL.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> all", null).build());
				startActivity(all);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 1:
				country = new Intent(Fav.this, ByCountry.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> country", null).build());
				startActivity(country);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 2:
				device = new Intent(Fav.this, ByDevice.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> device", null).build());
				startActivity(device);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 3:
				types = new Intent(Fav.this, ByTypes.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> types", null).build());
				startActivity(types);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 4:
				mDrawerLayout.closeDrawer(mDrawerList);
				break;

			case 5:
				about = new Intent(Fav.this, AboutODL.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> about ODL", null).build());
				startActivity(about);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			case 6:
				settings = new Intent(Fav.this, Settings.class);
				easyTracker.send(MapBuilder.createEvent("menu_action", "menu_press", "fav -> settings", null).build());
				startActivity(settings);
				mDrawerLayout.closeDrawer(mDrawerList);
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whether or not the toggle consumed the item, the method reports every item as handled.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library sees this screen's visible
		// span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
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

	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts. onPostExecute is its only
			// dismiss.
			progressDialog = ProgressDialog.show(Fav.this, "", getString(R.string.loading_text));
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// If the fetch or the JSON parse failed, parseJson was never called and favList is
			// still null, so the list is left untouched. If the loop inside parseJson failed
			// partway, favList holds the items added before the failure, and those are shown.
			if (favList != null) {
					updateList();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Void doInBackground(String... params) {
			// Expects exactly one parameter, the full request URL built in checkOnlineState.
			String url = params[0];

			JSONArray jArray = getJSONFromUrl(url);

			// nothing to parse when the download or parsing failed
			if (jArray != null) {
					parseJson(jArray);
			}
			return null;
		}

	}

	/**
	 * Makes the list visible, hides the "no favourites" text and binds a fresh AllListAdapter on
	 * each call. Tapping a row sends that FeedItem to ODLDetails as the "odl" extra, which
	 * ODLDetails reads back with getSerializableExtra.
	 */
	public void updateList() {
		favListView.setVisibility(View.VISIBLE);
		tvfav.setVisibility(View.GONE);
		favListView.setAdapter(new AllListAdapter(this, favList));
		favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				FeedItem odlItem = (FeedItem) favListView.getItemAtPosition(position);
				Intent intent = new Intent(Fav.this, ODLDetails.class);
				intent.putExtra("odl", odlItem);
				startActivity(intent);
			}
		});

	}

	/**
	 * Always returns false; the outcome shows only through the started task or the dialog.
	 */
	public boolean checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting()) {
			SharedPreferences pref = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
			// ODLDetails.addFav writes this value as ids each followed by a comma, for example
			// "12,7,". That string is appended to baseurl unchanged. If the key was never written,
			// the default "-1" is sent as the id list instead.
			String fav = pref.getString("Favs", "-1");
			if(fav == null){
				tvfav.setVisibility(View.VISIBLE);
			}else{
				url = baseurl + fav;
				new DownloadFilesTask().execute(url);				
			}
		

		} else {

			// The dialog cannot be dismissed by tapping outside it. The positive button finishes
			// this activity, and the negative one opens the wireless settings and leaves the
			// activity running.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));
			alertDialogBuilder.setMessage(getString(R.string.dialog_internet_message)).setCancelable(false)
					.setPositiveButton(getString(R.string.btn_positiv), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).setNegativeButton(getString(R.string.dialog_internet_settings), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		return false;
	}

	/**
	 * Sends a POST to the URL and reads the whole body into a string. Any encoding, protocol or IO
	 * failure is logged and leaves result empty. An empty string fails the JSONArray parse, so the
	 * method returns null in that case. It is called from doInBackground, off the UI thread.
	 */
	public JSONArray getJSONFromUrl(String url) {
		String result = "";
		JSONArray jArray = null;

		// download and convert
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			// The body is decoded as UTF-8. readLine strips line endings, so "\n" is
			// re-appended to each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			// The stream is closed only on the success path, after the last line has been read.
			is.close();
			result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// parse
		try {
			jArray = new JSONArray(result);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jArray;
	}

	/**
	 * Replaces favList with a new list and turns each array element into one FeedItem. Each field
	 * read has its own try, so a missing or mistyped key only skips that one setter. A failure to
	 * get an element as an object ends the loop in the outer catch, and the items added so far are
	 * kept.
	 */
	public void parseJson(JSONArray jArray) {
		try {
			favList = new ArrayList<FeedItem>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject odls = jArray.getJSONObject(i);
				FeedItem item = new FeedItem();

				// name
				try {
					item.setName(odls.getString("name"));
				} catch (JSONException e) {
				}

				// odl id
				try {
					item.setId(odls.getString("id"));
				} catch (JSONException e) {
				}

				// date
				try {
					item.setDate(odls.getString("date"));
				} catch (JSONException e) {
				}

				// open
				try {
					item.setOpen(odls.getString("open"));
				} catch (JSONException e) {
				}

				// closed
				try {
					item.setClosed(odls.getString("closed"));
				} catch (JSONException e) {
				}

				// rating
				try {
					item.setRating(odls.getString("rating"));
				} catch (JSONException e) {
				}

				// description
				try {
					item.setDescription(odls.getString("description"));
				} catch (JSONException e) {
				}

				// type
				try {
					item.setType(odls.getString("type"));
				} catch (JSONException e) {
				}

				// status
				try {
					item.setStatus(odls.getString("status"));
				} catch (JSONException e) {
				}

				// location
				JSONObject locs;
				try {
					// The whole nested "loc" object is optional. If it is missing, none of the
					// location setters run, including latitude and longitude.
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
						// The key is read exactly as "street_adress".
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

					JSONObject latlngs;
					// latlng
					try {
						// "lat" and "lng" are read as doubles inside "latlng", and each one is set
						// independently of the other.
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

				// number of devices
				try {
					item.setNumber_Of_Devices(odls.getString("number_of_devices"));
				} catch (JSONException e) {
				}

				// urls
				try {
					JSONArray aurls = odls.getJSONArray("urls");

					// The url and type setters run once per entry in array order, so an array of
					// three entries calls each setter three times.
					for (int u = 0; u < aurls.length(); u++) {
						JSONObject burls = aurls.getJSONObject(u);

						// get all urls
						try {
							item.setPurl(burls.getString("url"));
						} catch (JSONException e) {
						}
						
						//get all urls type
						try {
							item.setPurl_type(burls.getString("type"));
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
				}

				// brands available: each lab starts without brands, so none are carried over
				brandsAvailable = null;
				try {
					JSONArray brands = odls.getJSONArray("brands_available");
					int length = brands.length();
					// An empty "brands_available" array leaves brandsAvailable null rather than a
					// zero-length array.
					if (length > 0) {
						brandsAvailable = new String[length];
						for (int b = 0; b < length; b++) {
							brandsAvailable[b] = brands.getString(b);
						}
					}
				} catch (JSONException e) {
				}

				// The item is added even when every field read failed, so each array element
				// yields one entry.
				item.setBrands_available(brandsAvailable);
				favList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
