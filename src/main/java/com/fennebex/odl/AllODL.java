/*
 * Shows a list of open device labs fetched as a JSON array from a remote API, with a navigation
 * drawer that leads to other screens. onCreate wires the drawer and shows the first-run and
 * changelog dialogs, then checkOnlineState starts DownloadFilesTask. That task's background step
 * calls getJSONFromUrl and parseJson to fill odlList and the counters, and its UI-thread finish
 * calls updateList to build the header and adapter. When the notification preference allows,
 * CheckUpdate fetches a remote version through updatecheck, and showNotification posts a notice if
 * that version differs from the local text. odlList, the counters, version and appversion are
 * written on background threads and read afterwards on the UI thread.
 */
package com.fennebex.odl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the full list screen. Drawer position 0 stands for this screen, which is why that
 * entry only closes the drawer.
 */
public class AllODL extends ActionBarActivity {

    protected Activity activity;
    /**
     * Raw update response body from updatecheck. It keeps its previous value (null at first) when
     * the fetch or read fails.
     */
    private String version;
    /**
     * Loading dialog shown in DownloadFilesTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pd;
    /**
     * Remote app_version text. CheckUpdate notifies only when it is non-null and differs from the
     * local version text.
     */
    private String appversion;
    Context context;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private EasyTracker easyTracker = null;
    /**
     * parseJson replaces it with a new list. It stays null when nothing was downloaded, so
     * onPostExecute then skips updateList.
     */
    private ArrayList<FeedItem> odlList = null;
    private ListView odlListView = null;
    /**
     * Number of items whose id value reads as an int. parseJson increments it and the list header
     * shows it.
     */
    int count_id = 0;
    /**
     * Sum of the number_of_devices values that read as ints, plus one for each item whose
     * loc.country reads as an int. The list header shows it.
     */
    int count_dev = 0;
    /**
     * Set in updateList from the length of the country string-array resource, not from the
     * downloaded feed.
     */
    int count_coun = 0;
    /**
     * Holds one item's brands during parseJson and is reset to null before each item.
     */
    String[] brandsAvailable;

    /**
     * Feed endpoint handed to DownloadFilesTask, which requests it with a POST.
     */
    String url = "http://api.opendevicelab.com";

    /**
     * Order matters here. The drawer views are looked up before doFirstRun, which opens the
     * drawer. odlListView is assigned only after checkOnlineState starts the download, which still
     * works because the task's onPostExecute runs on the UI thread after onCreate has returned.
     */
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get easyTracker instance
        easyTracker = EasyTracker.getInstance(this);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.odl_list);

        // Navigation drawer settings
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Drawer labels come from the menu string array, and their order must match the switch
        // positions in DrawerItemClickListener.
        String[] menu = getResources().getStringArray(R.array.menu);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, menu));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // First run dialog
        doFirstRun();

        // Check for update version
        doCheckUpdateDone();

        // Lets the home icon act as the drawer toggle; mDrawerToggle handles those taps in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Run networkCheck
        checkOnlineState();

        odlListView = (ListView)findViewById(R.id.odl_list);
        // Ties the action-bar home icon to the drawer. Both callbacks invalidate the options menu,
        // so onPrepareOptionsMenu runs again after each open or close.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state */
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();    }

            /** Called when a drawer has settled in a completely open state */
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();    }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Marks the first drawer entry, which is this list screen, as the current one.
        mDrawerList.setItemChecked(0, true);
    }

    public void onResume(){
        super.onResume();
        // Checks entry 0 again when the user returns from a screen opened through the drawer.
        mDrawerList.setItemChecked(0, true);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands the item to the toggle so that a home tap opens or closes the drawer. The method
        // returns true for every item, whatever the toggle reports.
        if (mDrawerToggle.onOptionsItemSelected(item));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Leaves the menu content unchanged whether the drawer is open or closed.
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Keeps the toggle's indicator in step with the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the UI thread from DownloadFilesTask.onPostExecute, and only when odlList is
     * non-null.
     */
    public void updateList() {

        // count_coun comes from the resource array length: an array of 40 entries gives 40,
        // whatever labs were downloaded.
        final String[] count = getResources().getStringArray(R.array.country);
        count_coun = count.length;
        odlListView.setVisibility(View.VISIBLE);
        // The header shows the three counters as they stand after parseJson has finished.
        View header = getLayoutInflater().inflate(R.layout.all_header, null);
        ((TextView) header.findViewById(R.id.h_id)).setText(String.valueOf(count_id));
        ((TextView) header.findViewById(R.id.h_dev)).setText(String.valueOf(count_dev));
        ((TextView) header.findViewById(R.id.h_coun)).setText(String.valueOf(count_coun));
        // The header is added before setAdapter, which older platform versions require. Each call
        // to updateList adds another header.
        odlListView.addHeaderView(header);

        odlListView.setAdapter(new AllListAdapter(AllODL.this, odlList));

        odlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // With a header present, the ListView wraps the adapter, so getItemAtPosition
                // accounts for the header: position 1 yields odlList.get(0).
                FeedItem odlItem = (FeedItem) odlListView.getItemAtPosition(position);

                //Send single item click data to ODLDetails Class
                Intent i = new Intent(AllODL.this, ODLDetails.class);
                // Passes the whole FeedItem under the key "odl" for ODLDetails to read back.
                i.putExtra("odl", odlItem);
                startActivity(i);
            }
        });
    }

    // Check for update version
    private void doCheckUpdateDone(){
        // The same "PREFERENCE_APP" file also holds the isFirstRun flag used by doFirstRun.
        SharedPreferences mSharedPreferences = this.getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
        // Reads -1 when the key is absent, so the changelog dialog appears on the first launch.
        int lastVersion = mSharedPreferences.getInt("LastVersion", -1);
        // Compares the int constant R.string.app_version_num with the stored int. The dialog
        // appears whenever the constant is greater than the last stored value.
        if (R.string.app_version_num > lastVersion) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.pref_title_changelog));

            final WebView wv = new WebView(this);
            // The changelog HTML is loaded from the app's assets.
            wv.loadUrl("file:///android_asset/newchangelog.html");
            // Loading the URL in the same view and returning true keeps followed links inside the
            // dialog rather than handing them to another app.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            alert.setView(wv);
            // Only this button stores the value. Leaving the dialog with back skips the write, so
            // the changelog shows again on the next launch.
            alert.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences mSharedPreferences = getSharedPreferences("PREFERENCE_APP", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    // Stores the same constant that the check above compares, so the dialog stays
                    // hidden until that constant grows.
                    mEditor.putInt("LastVersion", R.string.app_version_num);
                    // commit writes the preference synchronously on the UI thread.
                    mEditor.commit();

                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    // First run dialog
    private void doFirstRun(){
        SharedPreferences prefs = this.getSharedPreferences(
                "PREFERENCE_APP", Context.MODE_PRIVATE);
        // The default of true makes a missing key count as a first run. The flag is cleared right
        // after, so the drawer opens this way on one launch only.
        if (prefs.getBoolean("isFirstRun", true)) {
            // Needs mDrawerLayout and mDrawerList, which onCreate assigns before calling this
            // method.
            mDrawerLayout.openDrawer(mDrawerList);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstRun", false);

            editor.commit();
        }}

    // Run networkCheck
    public boolean checkOnlineState() {
        // Returns false on both paths; the result shows up through the started tasks or the
        // offline dialog. getActiveNetworkInfo gives null when no network is active, which the
        // test below handles.
        ConnectivityManager CManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NInfo = CManager.getActiveNetworkInfo();
        // A network that is still connecting counts as online. If the download then fails,
        // getJSONFromUrl returns null and no list is shown.
        if (NInfo != null && NInfo.isConnectedOrConnecting()) {

            // Run source loading
            new DownloadFilesTask().execute(url);

            // Run updateCheck
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // The update check runs only when notifications_new_message is on; a missing key
            // counts as on.
            if (prefs.getBoolean("notifications_new_message", true)) {
                // The argument is not used by doInBackground.
                new CheckUpdate().execute("");
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Add the buttons
            alertDialogBuilder.setTitle(getString(R.string.dialog_internet_title));
            // setCancelable(false) forces a choice. The positive button closes the activity; the
            // settings button opens the wireless settings and leaves this activity open with no
            // list.
            alertDialogBuilder.setMessage(getString(R.string.dialog_internet_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_positiv), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AllODL.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_internet_settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });

            // Create the AlertDialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Pairs with activityStop in onStop so that analytics sees this screen start and stop.
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }

    /**
     * The POST body is decoded as UTF-8 with an 8-char buffer, and each line gets "\n"
     * appended. On any I/O failure json stays null. If nothing was downloaded or parsing fails
     * this returns null, and the caller then skips parseJson.
     */
    public JSONArray getJSONFromUrl(String url) {

        JSONArray jArray = null;

        //convert response to string
        String json = null;
        try {
            // Each call creates a new client and sends the request as a POST with no body.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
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
        //try parse the string to a JSON object
        try {
            // The body must be a top-level JSON array. An object or malformed text is logged here,
            // and the method returns null.
            jArray = new JSONArray(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        //return JSON String
        return jArray;
    }

    /**
     * Runs on the DownloadFilesTask background thread. Each field read sits in its own try, so a
     * missing or mistyped key only leaves that setter uncalled. The outer try catches failures of
     * jArray.getJSONObject(i), which stop the loop but keep the items already added.
     */
    public void parseJson(JSONArray jArray) {
        try {
            // A new list replaces any earlier one before filling starts.
            odlList = new ArrayList<FeedItem>();

            JSONObject odls = null;
            for (int i = 0; i < jArray.length(); i++) {
                odls = jArray.getJSONObject(i);
                FeedItem item = new FeedItem();

                // General

                try {
                    item.setName(odls.getString("name"));
                } catch (JSONException e) {}

                try {
                    item.setId(odls.getString("id"));
                    try {
                        // Counts the item only when the id value reads as an int, for example 12
                        // or "12"; a non-numeric id is still stored but not counted.
                        jArray.getJSONObject(i).getInt("id");
                        count_id++;
                    } catch (JSONException e) {}
                } catch (JSONException e) {}

                try {
                    item.setDate(odls.getString("date"));
                } catch (JSONException e) {}

                try {
                    item.setOpen(odls.getString("open"));
                } catch (JSONException e) {}

                try {
                    item.setClosed(odls.getString("closed"));
                } catch (JSONException e) {}

            try {
                item.setRating(odls.getString("rating"));
            } catch (JSONException e) {}

                try {
                    item.setDescription(odls.getString("description"));
                } catch (JSONException e) {}
                // optString does not throw, so every item's description is logged at error level,
                // even when the key is missing.
                Log.e("desriptionTAG", odls.optString("description"));

                try {
                    item.setType(odls.getString("type"));
                } catch (JSONException e) {}

                try {
                    item.setStatus(odls.getString("status"));
                } catch (JSONException e) {}

                // Location

                try {
                    // Location fields sit in the nested loc object. A missing loc skips all of
                    // them, while a missing latlng skips only the coordinates.
                    JSONObject locs = odls.getJSONObject("loc");

                    try {
                        item.setLoc_city(locs.getString("city"));
                    } catch (JSONException e) {}

                    try {
                        item.setLoc_organization(locs.getString("organization"));
                    } catch (JSONException e) {}

                    try {
                        item.setLoc_street(locs.getString("street_adress"));
                    } catch (JSONException e) {}

                    try {
                        item.setLoc_state(locs.getString("state"));
                    } catch (JSONException e) {}

                    try {
                        item.setLoc_zip(locs.getString("zip"));
                    } catch (JSONException e) {}

                    try {
                        item.setLoc_country(locs.getString("country"));
                        try {
                            // count_dev rises by one when loc.country reads as an int; a country
                            // given as plain text leaves it unchanged.
                            odls.getJSONObject("loc").getInt("country");
                            count_dev++;
                        } catch (JSONException e) {}
                    } catch (JSONException e) {}

                    try {
                        JSONObject latlngs = locs.getJSONObject("latlng");

                        try {
                            // Coordinates are read as doubles, so a missing or non-numeric lat or
                            // lng leaves that setter uncalled.
                            item.setLoc_latlng_lat(latlngs.getDouble("lat"));
                        } catch (JSONException e) {}

                        try {
                            item.setLoc_latlng_lng(latlngs.getDouble("lng"));
                        } catch (JSONException e) {}

                    } catch (JSONException e) {}



                } catch (JSONException e) {
                }
                // Devices

                try {
                    // number_of_devices is kept as text on the item, and when it reads as an int
                    // it is added to count_dev. For two labs with 5 and 8 devices, count_dev gains
                    // 13 from this step.
                    item.setNumber_Of_Devices(odls.getString("number_of_devices"));
                    try {
                        count_dev = count_dev + jArray.getJSONObject(i).getInt("number_of_devices");
                    } catch (JSONException e) {}
                } catch (JSONException e) {}

                // Links

                try {
                    // Each entry overwrites purl and purl_type, so the item keeps only the last
                    // entry: with two url entries, only the second survives.
                    JSONArray aurls = odls.getJSONArray("urls");
                    for (int i4 = 0; i4 < aurls.length(); i4++) {
                        JSONObject burls = aurls.getJSONObject(i4);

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
                    // For ["A","B"] the item gets {"A","B"}. If reading an element fails,
                    // brandsAvailable keeps the array filled so far, or stays null when the first
                    // element fails.
                    JSONArray brands = odls.getJSONArray("brands_available");
                    int length = brands.length();
                    // An empty or absent brands_available array leaves the item without brands.
                    if (length>0) {
                        String[] brandsa = new String[length];
                        for(int j=0;j<length;j++){
                            brandsa[j]= brands.getString(j);
                            brandsAvailable = brandsa;
                        }
                    }
                } catch (JSONException e) {}
                // Null reaches the item when brands_available is absent, empty or not an array.
                item.setBrands_available(brandsAvailable);

                // The item is added even when every field read failed.
                odlList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on CheckUpdate's background thread and fills version and appversion for onPostExecute
     * to read.
     */
    public void updatecheck()
    {
        InputStream is = null;
        try{
            // The update endpoint, also requested with a POST.
            String postQuery = "http://updates.example/odl/update-odl.json";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postQuery);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(Exception e){
            // On failure, is stays null. Building the reader below then throws, the next catch
            // handles it, and version keeps its previous value.
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
            // The update body is decoded as ISO-8859-1, unlike the UTF-8 used for the feed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            // The raw body is kept in version; its app_version field is parsed into appversion below.
            version = sb.toString();

        }catch(Exception e){
            Log.e("log_tag", "Error converting App Version "+e.toString());
        }
        try{
            // Expects a JSON object with a string app_version: {"app_version":"1.4"} sets
            // appversion to "1.4". Any failure, including a null version, leaves appversion
            // unchanged.
            JSONObject json_data = new JSONObject(version);
            appversion = json_data.getString("app_version");

        }catch(Exception e)
        {}
    }

    /**
     * Called from CheckUpdate.onPostExecute on the UI thread.
     */
    public void showNotification()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String title = getString(R.string.noti_title);
        String content = getString(R.string.noti_text);

        // Vibration defaults to on. It selects between the two builder branches below, which
        // differ only in whether DEFAULT_VIBRATE is among the defaults.
        boolean vibrate= prefs.getBoolean("notifications_new_message_vibrate", true);
        // The ringtone is stored as URI text; when no preference is saved, the text "none" is
        // parsed as the sound URI.
        Uri soundUri = Uri.parse(prefs.getString("notifications_new_message_ringtone", "none"));

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // A tap on the notification opens the app's store page through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fennebex.odl"));
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        if (!vibrate) {
            Notification mNotification = new NotificationCompat.Builder(AllODL.this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setSound(soundUri)
                    .setTicker(title + "\n" + content)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Auto-cancel removes the notification once the user taps it.
            mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;

            // The fixed id 0 makes a newer update notification replace an earlier one.
            notificationManager.notify(0, mNotification);
        }
        else{
            Notification mNotification = new NotificationCompat.Builder(AllODL.this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setSound(soundUri)
                    .setTicker(title + "\n" + content)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;

            // Uses the same id 0 as the other branch, so only one update notification is shown at
            // a time.
            notificationManager.notify(0, mNotification);
        }
    }

    /**
     * Background update check. AsyncTask makes the appversion field written in doInBackground
     * visible to onPostExecute.
     */
    private class CheckUpdate extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {

            // The parsed app_version field is compared with the local version text. For example,
            // {"app_version":"1.4"} with local text "1.3" shows the notification, and a local "1.4"
            // does not. A null appversion (fetch, read or parse failed) never notifies.
            if (appversion != null && !appversion.equals(getString(R.string.app_version_num)))
            {
                showNotification();
            }

        }

        @Override
        protected Void doInBackground(String... url) {

            // The result comes back through the appversion field, which onPostExecute reads.
            updatecheck();
            return null;
        }
    }

    //async calling url and downaload source
    private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts; onPostExecute dismisses it.
            pd = ProgressDialog.show(AllODL.this, "", getString(R.string.loading_text));
        };

        protected void onPostExecute(Void result) {
            // Dismissed first, so the dialog closes even when nothing was loaded.
            pd.dismiss();
            // A null odlList means no array was downloaded or parsed.
            if(odlList!=null){
                updateList();
            }
        }

        @Override
        protected Void doInBackground(String... url) {
            String path = url[0];
            // Only the first vararg is used as the URL.
            JSONArray jArray = getJSONFromUrl(path);
            // A null array, from a failed download or parse, leaves odlList untouched.
            if (jArray != null) {
                parseJson(jArray);
            }

            return null;

        }
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Positions follow the menu array order: 0 is this list, then 1 ByCountry, 2 ByDevice,
            // 3 ByTypes, 4 Fav, 5 AboutODL and 6 Settings. Each non-zero entry sends an analytics
            // event labelled "all -> ..." before starting its screen.
            switch (position) {
                case 0:
                    // This screen is already showing, so only the drawer closes.
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 1:
                    Intent country = new Intent(AllODL.this, ByCountry.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> country",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(country);
                    // Closing after startActivity means the drawer is shut when the user comes
                    // back.
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 2:
                    Intent device = new Intent(AllODL.this, ByDevice.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> device",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(device);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 3:
                    Intent types = new Intent(AllODL.this, ByTypes.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> types",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(types);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 4:
                    Intent fav = new Intent(AllODL.this, Fav.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> fav",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(fav);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 5:
                    Intent about = new Intent(AllODL.this, AboutODL.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> about",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(about);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                case 6:
                    Intent settings = new Intent(AllODL.this, Settings.class);
                    // Get tracker.
                    easyTracker.send(MapBuilder
                                    .createEvent("menu_action",     // Event category (required)
                                            "menu_press",  // Event action (required)
                                            "all -> settings",   // Event label
                                            null)            // Event value
                                    .build()
                    );
                    startActivity(settings);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                // Any other position is ignored.
                default:
                    break;
            }
        }
    }

}
