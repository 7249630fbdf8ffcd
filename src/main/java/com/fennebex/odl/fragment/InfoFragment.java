/*
 * Shows the details of one lab, taken from a FeedItem serialized into the host activity's intent
 * under the extra "odl", and fetches the lab's list of links from a web API. When its flag allows,
 * onCreateView starts DownloadFilesTask, which posts to the API on a background thread through
 * getJSONFromUrl and turns the reply into "type : url" lines with parseJson. The task then shows
 * those lines in the link view and saves them. The private preferences file "PREFERENCE_APP" is
 * shared state: "isInfoRun" decides whether to download, "InfoUrls" holds the saved text that
 * onResume restores, and onDetach resets both.
 */
package com.fennebex.odl.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennebex.odl.R;
import com.fennebex.odl.model.FeedItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView; onResume looks up the link view through it, so it must
	 * be set before onResume runs.
	 */
	View v;
	private FeedItem odl;
	
	   //the base url of the web api
    String baseurl = "http://api.opendevicelab.com/?id=";
    /**
     * Request address made of the base address followed by the lab's id, built in onCreateView.
     */
    String url = null;
    /**
     * View that shows the downloaded links; it is looked up again in onCreateView and onResume and
     * written by the task's onPostExecute.
     */
    TextView link;
    /**
     * Dialog shown by the task's onPreExecute and dismissed by its onPostExecute.
     */
    private ProgressDialog pd2;
    /**
     * Holds one "type : url" line per link, added by parseJson; it starts empty and the shown code
     * only ever appends to it.
     */
    String urls = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_info, container, false);
		// The extra must be present, because the next line dereferences odl.
		odl = (FeedItem) getActivity().getIntent().getSerializableExtra("odl");
		
        url = baseurl + odl.getId();
        
        SharedPreferences prefs = getActivity().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE);
        
        // The flag defaults to true, so a first run or a reset by onDetach triggers the download;
        // it is then stored as false so a view recreated while still attached reuses the saved
        // text instead of downloading again.
        if (prefs.getBoolean("isInfoRun", true) == true)
        {
			 DownloadFilesTask download = new DownloadFilesTask();
			 // execute returns at once; the links appear only when onPostExecute runs on the UI
			 // thread, after this method has returned.
			 download.execute(url);
			 
			 SharedPreferences.Editor editor = prefs.edit();
		     editor.putBoolean("isInfoRun", false);
		     editor.commit();
        }
        else if (prefs.getBoolean("isInfoRun", false) == true)
        {
        	 String burls = prefs.getString("InfoUrls", null);
        	 link = (TextView)  v.findViewById(R.id.details_link);
        	 link.setText(burls);
        }
		
		// A missing rating or one that cannot be parsed as a number leaves the bar at 0.
		String rating = odl.getRating();
		float ratingValue = 0.0f;
		try {
			ratingValue = Float.parseFloat(rating);
		} catch (NumberFormatException | NullPointerException n) {
		}
		RatingBar rat = (RatingBar) v.findViewById(R.id.details_rating);
		rat.setRating(ratingValue);
		
		TextView description = (TextView) v.findViewById(R.id.details_description);
		description.setText(odl.getDescription());
		
		TextView type = (TextView) v.findViewById(R.id.details_type);
		try {
			// contains matches substrings and the first hit wins. A type matching none of the
			// three leaves the layout's own text in place, and a null type throws and is caught
			// with the same result.
			if (odl.getType().contains("resident")) { type.setText(R.string.type_resident); }
			else if (odl.getType().contains("mobile")) { type.setText(R.string.type_mobile); }
			else if (odl.getType().contains("virtual")) { type.setText(R.string.type_virtual); }
		} catch (NullPointerException n) {
		}

		TextView status = (TextView) v.findViewById(R.id.details_status);
		try {
			// Same substring rule as for the type; none of the three keys contains another, so the
			// order of the checks does not change the outcome.
			if (odl.getStatus().contains("well_established")) { status.setText(R.string.status_well_established); }
			else if (odl.getStatus().contains("just_established")) { status.setText(R.string.status_just_etablished); }
			else if (odl.getStatus().contains("not_established")) { status.setText(R.string.status_not_etablished); }
		} catch (NullPointerException n) {
		}

		TextView open = (TextView) v.findViewById(R.id.details_open);
		open.setText(odl.getOpen());
		
		TextView closed = (TextView) v.findViewById(R.id.details_closed);
		closed.setText(odl.getClosed());
		
		TextView number = (TextView) v.findViewById(R.id.details_num_devices);
		number.setText(odl.getNumber_Of_Devices());
		
		TextView city = (TextView) v.findViewById(R.id.details_city);
		city.setText(odl.getLoc_city());
		
		// Assigned here so that onPostExecute, which runs after this method returns, has a view to
		// write to.
		link = (TextView) v.findViewById(R.id.details_link);
		
		TextView org = (TextView) v.findViewById(R.id.details_organization);
		org.setText(odl.getLoc_organization());
		
		TextView state = (TextView) v.findViewById(R.id.details_state);
		state.setText(odl.getLoc_state());
		
		TextView street = (TextView) v.findViewById(R.id.details_street);
		street.setText(odl.getLoc_street());
	 	
		TextView zip = (TextView) v.findViewById(R.id.details_zip);
		zip.setText(odl.getLoc_zip());

		TextView country = (TextView) v.findViewById(R.id.details_country);
		try {
			// The first listed name found as a substring of the country wins. A country not in the
			// list leaves the view's text unchanged, and a null country is caught like the cases
			// above.
			if (odl.getLoc_country().contains("Australia")) { country.setText(R.string.country_australia); }
			else if (odl.getLoc_country().contains("Austria")) { country.setText(R.string.country_austria); }
			else if (odl.getLoc_country().contains("Belgium")) { country.setText(R.string.country_belgium); }
			else if (odl.getLoc_country().contains("Brazil")) { country.setText(R.string.country_brazil); }
			else if (odl.getLoc_country().contains("Canada")) { country.setText(R.string.country_canada); }
			else if (odl.getLoc_country().contains("Chile")) { country.setText(R.string.country_chile); }
			else if (odl.getLoc_country().contains("Denmark")) { country.setText(R.string.country_denmark); }
			else if (odl.getLoc_country().contains("Finland")) { country.setText(R.string.country_finland); }
			else if (odl.getLoc_country().contains("France")) { country.setText(R.string.country_france); }
			else if (odl.getLoc_country().contains("Germany")) { country.setText(R.string.country_germany); }
			else if (odl.getLoc_country().contains("HongKong")) { country.setText(R.string.country_hong_kong); }
			else if (odl.getLoc_country().contains("India")) { country.setText(R.string.country_india); }
			else if (odl.getLoc_country().contains("Italy")) { country.setText(R.string.country_italy); }
			else if (odl.getLoc_country().contains("Israel")) { country.setText(R.string.country_israel); }
			else if (odl.getLoc_country().contains("Netherlands")) { country.setText(R.string.country_netherlands); }
			else if (odl.getLoc_country().contains("Norway")) { country.setText(R.string.country_norway); }
			else if (odl.getLoc_country().contains("South Africa")) { country.setText(R.string.country_south_africa); }
			else if (odl.getLoc_country().contains("Spain")) { country.setText(R.string.country_spain); }
			else if (odl.getLoc_country().contains("Sweden")) { country.setText(R.string.country_sweden); }
			else if (odl.getLoc_country().contains("Switzerland")) { country.setText(R.string.country_switzerland); }
			else if (odl.getLoc_country().contains("Thailand")) { country.setText(R.string.country_thailand); }
			else if (odl.getLoc_country().contains("United States")) { country.setText(R.string.country_united_states); }
			else if (odl.getLoc_country().contains("United Kingdom")) { country.setText(R.string.country_united_kingdom); }
		} catch (NullPointerException n) {
		}
		
		// Without a brands array the spinner gets no adapter and shows nothing.
		String[] brandsArray = odl.getBrands_available();
		if(brandsArray != null)
		{
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, brandsArray);
		        
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        
		// attaching data adapter to spinner
		Spinner spinner = (Spinner)v.findViewById(R.id.brands_spinner);
		spinner.setAdapter(dataAdapter);
		}
		
		return v;
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    
	    // Runs after onCreateView each time the fragment resumes. Before the first download
	    // finishes the stored text may be null, and onPostExecute later overwrites the view.
	    SharedPreferences prefs = getActivity().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE);
		String burls = prefs.getString("InfoUrls", null);
		
		link = (TextView) v.findViewById(R.id.details_link);
		link.setText(burls);
		
	}
	@Override
    public void onDetach()
    {
		super.onDetach();
		// The keys are not tied to a lab id, so resetting the flag and clearing the saved links
		// makes the next attachment of any InfoFragment download afresh.
		SharedPreferences prefs = getActivity().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isInfoRun", true); 
		editor.putString("InfoUrls", null);
		editor.commit();
    }
	
	/**
	 * Sends a POST to url, reads the whole reply as UTF-8 text with a newline after each line, and
	 * parses it as a JSON array. Returns null when the request or read fails, and also when the
	 * text is not a JSON array, because jArray then stays null after the logged error. Because it
	 * does network work it must run off the main thread, as it does when doInBackground calls it.
	 */
	public JSONArray getJSONFromUrl(String url) {
        InputStream is = null;
        JSONArray jArray = null;
        String json = null;
        
        // Making HTTP request
        try {
            // defaultHttpClient
            DefaultHttpClient  httpClient = new DefaultHttpClient();  
    		HttpPost httpPost = new HttpPost(url);     
    		HttpResponse httpResponse = httpClient.execute(httpPost);  
    		HttpEntity httpEntity = httpResponse.getEntity();  
    		is = httpEntity.getContent();
    		BufferedReader reader = new BufferedReader(new InputStreamReader(	
    				is, "UTF-8"), 8);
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
	 * Appends one line per link to urls. For each object in the array it reads the "urls" array;
	 * an entry {"type":"web","url":"x"} adds "web : x" and a newline. A missing "type" or "url"
	 * drops just that part of the line. An object without a "urls" array throws to the outer
	 * catch, which ends the loop and skips the remaining objects.
	 */
	public void parseJson(JSONArray json)
	{
		JSONObject jObject;
		int n = 0;
		
		try {
		while (n < json.length()) {
			jObject = json.getJSONObject(n);
			JSONArray aurl = jObject.getJSONArray("urls");
			for (int i = 0; i < aurl.length(); i++)
			{ 
				JSONObject burl;
				 try {
					 burl = aurl.getJSONObject(i);
				 try {
					 urls = urls + burl.getString("type") + " : ";
					 } catch(JSONException e) {
					 }
				 try {
					 urls = urls + burl.getString("url") + "\n";
					 } catch(JSONException e) {
					 }
				 
			 } catch (JSONException e) {
				 }
		}
			n++;
		}
		} catch (JSONException e) {
        }
		 
	}
	
	/**
	 * Runs the download and parse off the UI thread, while onPreExecute and onPostExecute run on
	 * the UI thread around doInBackground, so the dialog and the link view are only touched there.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {
		@Override
        protected void onPreExecute() {
		        // create the progress dialog
		        pd2 = ProgressDialog.show(getActivity(), "", getString(R.string.loading_text));
		}
		@Override
        protected Void doInBackground(String... params) {
			// Only the first argument is used; onCreateView passes exactly one.
			String url = params[0];
			
			//json method call to the url
	        final JSONArray json = getJSONFromUrl(url);

	        // nothing to parse when the download or parsing failed
	        if (json != null) {
	        	// Writes into the outer urls field; the UI reads it only in onPostExecute, which
	        	// AsyncTask runs after this method returns.
	        	parseJson(json);
	        }

		return null;
		}	
		@Override
        protected void onPostExecute(Void result) {
			pd2.dismiss();
			// Shows the collected text, then saves it under "InfoUrls" so onResume can restore it
			// without downloading again.
			link.setText(urls);
			
			SharedPreferences prefs = getActivity().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("InfoUrls", urls);
			editor.commit();
		}
		@Override
        protected void onProgressUpdate(Integer... values) {
		// do nothing
		}
        }
}
