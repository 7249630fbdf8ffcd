/*
 * Shows a form for posting a comment on the feed item passed in the activity's intent under "odl".
 * On a send click the fields are validated, and the values are copied into string fields before a
 * SendTask is started. The task shows a progress dialog, then calls postData on a background
 * thread; postData sends a form-encoded POST and stores the body in responseBody. Back on the UI
 * thread, statusReader inspects that body and shows an alert or a confirmation. The url fields and
 * responseBody are the only channel between the click handler, the worker thread and statusReader,
 * so they must be set before the task runs.
 */
package com.fennebex.odl.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.fennebex.odl.R;
import com.fennebex.odl.model.FeedItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommentNewFragment extends Fragment {

    /**
     * Read from the intent in onCreateView; postData sends its id as post_id, so a send needs
     * onCreateView to have run first.
     */
    private FeedItem odl;
    EditText etName, etEmail, etComment;
    RatingBar etRating;
    Button etS;
    Context context;
    RadioGroup ocGroup;
    RadioButton ocButton;
    /**
     * Snapshot of the form taken on the UI thread just before the task starts, then read by
     * postData on the worker thread.
     */
    String urlName, urlMail, urlContent, urlRating, urlOC;
    /**
     * Written by postData and read by statusReader once the task finishes.
     */
    String responseBody = null;
    /**
     * Holds the server's "error" message; a failed parse leaves it unchanged.
     */
    String error;
    ProgressDialog pd2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_com, null);

        odl = (FeedItem) getActivity().getIntent().getSerializableExtra("odl");

        etName = (EditText) root.findViewById(R.id.etName);
        etEmail = (EditText) root.findViewById(R.id.etMail);
        etComment = (EditText) root.findViewById(R.id.etComment);
        etRating = (RatingBar) root.findViewById(R.id.etRating);
        ocGroup = (RadioGroup) root.findViewById(R.id.etOpenClose);
        // Step size 1 limits the rating to whole stars, so the value sent is, for example, "4.0".
        etRating.setStepSize(1);

        etS = (Button) root.findViewById(R.id.etSendIt);
        etS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first failing check marks its field and nothing is sent. The name needs at
                // least 4 characters ("Ann" fails, "Anna" passes), the email must contain "@", and
                // the comment needs at least 5 characters.
                if (etName.getText().length() <= 3) {
                    etName.setError(getString(R.string.etNameErr));
                } else if (!etEmail.getText().toString().contains("@")) {
                    etEmail.setError("eMail address is not valid");
                } else if (etComment.getText().length() <= 4) {
                    etComment.setError("Content too short");
                } else {
                    urlName = etName.getText().toString();
                    urlMail = etEmail.getText().toString();
                    urlContent = etComment.getText().toString();
                    urlRating = Float.toString(etRating.getRating());

                    // A checked choice whose string lacks "etOpen" is sent as "closed".
                    if (getString(ocGroup.getCheckedRadioButtonId()).contains("etOpen")) {
                        urlOC = "open";
                    } else {
                        urlOC = "closed";
                    }
                    etS.setEnabled(true);
                    // The task takes no real parameters; the empty array only fills the varargs,
                    // and the data travels in the fields set above.
                    new SendTask().execute(new ArrayList[0]);

                }
            }
        });
        return root;
    }


    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground posts, and onPostExecute runs
     * statusReader before dismissing the dialog.
     */
    private class SendTask extends AsyncTask<ArrayList<NameValuePair>, Void, Void> {
        @Override
        protected Void doInBackground(ArrayList<NameValuePair>... params) {
            postData();

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPreExecute() {
            pd2 = ProgressDialog.show(getActivity(), "", getString(R.string.loading_text));
        }

        protected void onPostExecute(Void result) {
            statusReader();
            pd2.dismiss();
        }
    }

    /**
     * Runs on the worker thread. Protocol and I/O errors are swallowed, so a failed request ends
     * with responseBody still null.
     */
    public void postData() {
        // A failed request leaves no response, not the one of an earlier send.
        responseBody = null;
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://labsite.example/wp/");

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
            // Eight form fields go in one request; "json" names the server action and the others
            // carry the form values and the item id.
            nameValuePairs.add(new BasicNameValuePair("json", "respond.submit_comment"));
            nameValuePairs.add(new BasicNameValuePair("name", urlName));
            nameValuePairs.add(new BasicNameValuePair("email", urlMail));
            nameValuePairs.add(new BasicNameValuePair("openclosed", urlOC));
            nameValuePairs.add(new BasicNameValuePair("rating", urlRating));
            nameValuePairs.add(new BasicNameValuePair("content", urlContent));
            nameValuePairs.add(new BasicNameValuePair("post_id", odl.getId()));
            nameValuePairs.add(new BasicNameValuePair("comment_parent", "0"));

            // The pairs are encoded as an application/x-www-form-urlencoded body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            //Extract data from the response
            responseBody = EntityUtils.toString(response.getEntity());

            Log.v("ComRes", responseBody);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

    }


    /**
     * Runs on the UI thread after the post. It first tries to read "error" from the JSON body, and
     * any parse failure is ignored. The message shown is then chosen by substring: a body
     * containing "error" shows an alert, else one containing "pending" shows the sent
     * confirmation, and anything else shows nothing. For example, {"status":"pending"} gives the
     * confirmation.
     */
    private void statusReader() {
        // No response when the request failed
        if (responseBody == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            error = jsonObject.getString("error");
        } catch (Exception e) {
        }

        if (responseBody.contains("error")) {
            Log.v("ComRes", responseBody);
            Crouton.makeText(getActivity(), error, Style.ALERT).show();

        } else if (responseBody.contains("pending")) {

            Crouton.makeText(getActivity(), getString(R.string.etSended), Style.CONFIRM).show();
        }
    }


}
