package com.fennebex.odl.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennebex.odl.R;
import com.fennebex.odl.adapter.CommentListadapter;
import com.fennebex.odl.model.ComItem;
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
 * Comments tab for one lab. It fetches the comments of the lab's post from the comment site that
 * CommentNewFragment posts to and lists them through CommentListadapter. Without comments the
 * list holds one null item, which the adapter shows as its "no comment" line.
 */
public class CommentListFragment extends Fragment {
	View v;
	private FeedItem odl;

	//the comments of one post of the comment site
	String baseurl = "http://labsite.example/wp/?json=get_post&post_id=";
	ListView comListView;
	private ProgressDialog pd2;
	ArrayList<ComItem> comList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_comments, container, false);
		odl = (FeedItem) getActivity().getIntent().getSerializableExtra("odl");
		comListView = (ListView) v.findViewById(R.id.comment_list);
		comList = new ArrayList<ComItem>();

		new DownloadFilesTask().execute(baseurl + odl.getId());
		return v;
	}

	/**
	 * Posts to the url and returns the body parsed as a JSON object, or null when the request or
	 * the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url) {
		JSONObject o = null;
		String json = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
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
		try {
			o = new JSONObject(json);
		} catch (Exception e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		return o;
	}

	/**
	 * Adds one ComItem to comList for each entry of the post's "comments" array. A missing field
	 * leaves only that field unset.
	 */
	public void parseJson(JSONObject json) {
		try {
			JSONArray comments = json.getJSONObject("post").getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				ComItem item = new ComItem();
				try {
					item.setAuthor(c.getString("name"));
				} catch (JSONException e) {
				}
				try {
					item.setDate(c.getLong("date"));
				} catch (JSONException e) {
				}
				try {
					item.setContent(c.getString("content"));
				} catch (JSONException e) {
				}
				try {
					item.setRating(c.getString("rating"));
				} catch (JSONException e) {
				}
				comList.add(item);
			}
		} catch (JSONException e) {
		}
	}

	private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			pd2 = ProgressDialog.show(getActivity(), "", getString(R.string.loading_text));
		}

		@Override
		protected Void doInBackground(String... params) {
			JSONObject json = getJSONFromUrl(params[0]);
			if (json != null) {
				parseJson(json);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd2.dismiss();
			// one null item shows the adapter's "no comment" line
			if (comList.isEmpty()) {
				comList.add(null);
			}
			comListView.setAdapter(new CommentListadapter(getActivity(), comList));
		}
	}
}
