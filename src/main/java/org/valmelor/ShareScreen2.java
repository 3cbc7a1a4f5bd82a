/*
 * Shows the signed-on user's clique members and the handles that pinged them, and lets the user
 * add, remove or ping a handle typed into a text field, clear all pings, send an email invite, or
 * open the image screen. onCreate wires the views and, when the handle is not "0", starts listCrew
 * and listPings, whose results go into list and list2, the stores behind the two ListViews. Every
 * AsyncTask follows the same path: open an HttpURLConnection only to compare hosts, post form
 * fields with Apache HttpClient, read the body as ISO-8859-1 text, then parse it as JSON. The
 * static field check carries status codes from doInBackground to onPostExecute and between tasks.
 * Add and delete flows end in reset, which restarts the activity so both lists reload from the
 * server.
 */
package org.valmelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareScreen2 extends Activity {
    /**
     * Each endpoint belongs to one task: remoteadd to addHandle, remotedel to delHandle,
     * remotedel2 to deletePings, remotehit to hitHandle, remotelist to listCrew and remotelist2 to
     * listPings. Each task uses its URL twice, first for the host comparison and then as the POST
     * target.
     */
    private String remoteadd = "http://clique.example/addmember3.php";
    private String remotedel = "http://clique.example/delmember3.php";
    private String remotedel2 = "http://clique.example/delpings.php";
    private String remotehit = "http://clique.example/pingmember.php";
    private String remotelist = "http://clique.example/listcrew.php";
    private String remotelist2 = "http://clique.example/listpings.php";


    /**
     * member_handle is copied from this field in each task's onPreExecute on the UI thread, so
     * doInBackground reads a plain String and never touches the view.
     */
    private EditText handleTxt;
    private String member_handle;

    /**
     * Upper bound on the rows taken from any JSON array; limit holds the row count last computed
     * by either list task.
     */
    private static final int MAX_JSON_OBJECTS = 100;
    private Integer limit;
    /**
     * Status shared by every task and, being static, by every instance of this activity, so a
     * value survives the restarts done by reset and refresh. The toasts read the codes this way: 0
     * done, 1 already in clique, 2 handle does not exist, 3 not in clique, 5 request or parse
     * failure. The server's "Flag" value overwrites it directly.
     */
    private static Integer check = 0;
    /**
     * Read from WarLogon.handleId when the instance is created; onCreate treats its string form
     * "0" as not signed on.
     */
    private Integer int_handle = WarLogon.handleId;
    public String user_handle;

    /**
     * Backing lists for the two ListView adapters. They are filled in onPostExecute and then shown
     * through notifyDataSetChanged, so they must only change on the UI thread.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ArrayList<String> list2 = new ArrayList<String>();
    /**
     * Created in listCrew.onPreExecute and dismissed by whichever list task finishes first.
     */
    private ProgressDialog progDiag = null;
    /**
     * Kept so the image and refresh buttons can cancel loading, and assigned only in the signed-on
     * branch of onCreate.
     */
    private AsyncTask listPingsTask, listCrewTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share3);

        // String form of the numeric handle, sent as the "owner" or "User" form field by every
        // task.
        user_handle = int_handle.toString();

        handleTxt = (EditText) findViewById(R.id.handle);
        ImageButton add = (ImageButton) findViewById(R.id.add);
        ImageButton del = (ImageButton) findViewById(R.id.del);
        ImageButton hit = (ImageButton) findViewById(R.id.hit);
        ImageButton send = (ImageButton) findViewById(R.id.send);
        ImageButton imgs = (ImageButton) findViewById(R.id.getimages);
        ImageButton refresh = (ImageButton) findViewById(R.id.refresh);
        ListView listview = (ListView) findViewById(R.id.list);
        ListView listview2 = (ListView) findViewById(R.id.list2);

        // Loading happens only for a real handle. The order matters: execute() runs onPreExecute
        // at once on the UI thread, so listCrew creates progDiag before listPings exists, and
        // listPings.onPostExecute can then call progDiag.isShowing() without finding it null.
        if (!user_handle.equals("0")) {
            listCrewTask = new listCrew().execute();
            listPingsTask = new listPings().execute();

            // The adapter wraps list itself rather than a copy, so rows added later by listCrew
            // show up once notifyDataSetChanged is called. Here the list is still empty.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.
                    R.layout.simple_list_item_1, list);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listview.refreshDrawableState();
            // A tapped clique row opens a plain-text share chooser addressed to that row's text.
            // Position 0 is the header line added by listCrew, so tapping it puts the header into
            // the subject.
            listview.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi " + list.get(position) + " - Let's chat.");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, " - " + WarLogon.handleTxt);
                    sendIntent.setType("text/plain");
                    // resolveActivity returns null when no installed app accepts ACTION_SEND, and
                    // the chooser is then skipped rather than started with nothing to show.
                    if (sendIntent.resolveActivity(getPackageManager()) != null)
                        startActivity(Intent.createChooser(sendIntent, "Contact with :"));
                }
            });
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.
                    R.layout.simple_list_item_1, list2);
            listview2.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();
            listview2.refreshDrawableState();
            // Any row asks to clear the whole ping list. The tapped position is ignored, and
            // deletePings sends only the user's own handle.
            listview2.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(ShareScreen2.this);
                    ad2.setTitle("Clearing Your Ping List");
                    ad2.setIcon(R.drawable.icon_map);
                    ad2.setMessage("Continue?");
                    ad2.setCancelable(true);
                    ad2.setPositiveButton("Yes", new removePingListener());
                    ad2.setNegativeButton("No", new doNothingListener());
                    ad2.show();
                }
            });

        } else {
            // No task is started on this path, so both lists stay empty and listPingsTask and
            // listCrewTask stay null.
            Toast.makeText(getApplicationContext(),
                    "Error with user handle. Go back, sign on and wait for confirmation", Toast.LENGTH_SHORT).show();
        }

        // The message/rfc822 type narrows the chooser to apps that handle email. The activity is
        // finished first, and its context still starts the chooser.
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_SUBJECT, "Join my W.A.R. party at " + WarLogon.handleTxt);
                email.putExtra(Intent.EXTRA_TEXT, "Download Android app from Google Play: https://play.google.com/store/apps/details?id=org.valmelor2. " +
                        "My clique handle is: " + WarLogon.handleTxt + ". Add me to your clique.");
                email.setType("message/rfc822");
                finish();
                startActivity(Intent.createChooser(email, "Send with :"));
            }
        });

        // The add, delete and ping buttons all check isNetworkAvailable before starting their
        // task, so an offline tap only shows a toast.
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(),
                            "1. Darn, no internet connection, please use your settings or browser to connect first.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    new addHandle().execute();
                }
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(),
                            "1. Darn, no internet connection, please use your settings or browser to connect first.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    new delHandle().execute();
                }
            }
        });

        hit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getBaseContext(),
                            "1. Darn, no internet connection, please use your settings or browser to connect first.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    new hitHandle().execute();
                }
            }
        });

        // Both loaders are cancelled before leaving. A cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so neither task touches the lists or views of the finished
        // activity.
        imgs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listPingsTask.cancel(true);
                listCrewTask.cancel(true);
                finish();
                startActivity(new Intent(ShareScreen2.this, ListImages4.class));
            }
        });

        // Reloads by starting a new instance with the same intent, whose onCreate fetches both
        // lists again. Cancelling first keeps the old tasks' onPostExecute from running.
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                listPingsTask.cancel(true);
                listCrewTask.cancel(true);
                finish();
                startActivity(intent);
            }
        });
    }


    /**
     * Only checks that the system reports an active network. It does not call isConnected(), so a
     * network that is still connecting also counts.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * flag 0 shows "Done" and any other value shows the retry message, then the activity restarts
     * so the clique list reloads. Example: addHandle gets Flag 1 and first shows "already in your
     * clique", then reset(1) adds "Incomplete transaction".
     */
    private void reset(int flag) {
        handleTxt.setText("");
        String scrnMsg = ((flag == 0) ? "Done" : "Incomplete transaction. Please try again.");
        Toast.makeText(getApplicationContext(), scrnMsg,
                Toast.LENGTH_SHORT).show();
        finish();
        startActivity(getIntent());
    }

    /**
     * Unlike reset, this neither restarts the activity nor reports failure. Only flag 0 shows a
     * toast, and the list on screen is left as it was.
     */
    private void reset2(int flag) {
        handleTxt.setText("");
        if (flag == 0) {
            String scrnMsg = "Ping successful.";
            Toast.makeText(getApplicationContext(), scrnMsg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "No" button of the clear-pings dialog: shows a toast and cancels the dialog.
     */
    private final class doNothingListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            Toast.makeText(getBaseContext(),
                    "Nothing done.", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
    }

    /**
     * "Yes" button of the clear-pings dialog. It starts deletePings on the enclosing activity, and
     * that task's reset then restarts the screen.
     */
    private final class removePingListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            Toast.makeText(getBaseContext(),
                    "Deleting...", Toast.LENGTH_SHORT).show();
            new ShareScreen2.deletePings().execute();
        }
    }


    /**
     * Fetches the user's clique members and returns an array of rows {id, handle}, or null on any
     * failure.
     */
    public class listCrew extends AsyncTask<Void, Void, String[][]> {

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the shared field so listPings can dismiss it too.
            progDiag = new ProgressDialog(ShareScreen2.this);
            progDiag.setMessage("Getting clique...");
            progDiag.show();
        }

        @Override
        protected String[][] doInBackground(Void... none) {
            // Stays null unless JSON parsing succeeds, and onPostExecute treats null as lost
            // connectivity.
            String[][] crew_list = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remotelist);
                urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream sends the request and follows redirects, so getURL() afterwards
                // reports the URL the response really came from, and the host comparison can tell
                // whether a redirect left the server.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // A redirect to another host counts as a failure
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    // crew_list stays null on this path, so the UI shows the connectivity message.
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();

                    // The server selects the member list by the "owner" form field.
                    nameValuePairs1.add(new BasicNameValuePair("owner", user_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remotelist);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        // ist stays null if execute throws. The reader below then fails on it and
                        // result stays "". new JSONObject("") throws JSONException, so check ends
                        // at 5 and crew_list stays null.
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        // Lines are joined with "\n", so the parsed text keeps its line breaks,
                        // and a final "\n" is added even if the body lacked one.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, e.toString());
                    } finally {
                        // close() can throw IOException, which skips parsing and is caught by the
                        // outer handler, leaving crew_list null.
                        if (ist != null) ist.close();
                    }


                    try {
                        JSONObject job = new JSONObject(result);
                        // getJSONArray throws JSONException instead of returning null when
                        // "members" is missing or is not an array, and the catch below handles
                        // that case.
                        JSONArray dataArray = job.getJSONArray("members");
                        if (dataArray != null) {
                            // Example: 130 members give limit 100 and rows 0 to 99, 3 members give
                            // 3 rows, and an empty array gives a zero-length array, which is not
                            // null and so still shows the header.
                            limit = Math.min(MAX_JSON_OBJECTS, dataArray.length());
                            crew_list = new String[limit][2];
                            for (int i = 0; i < limit; i++) {
                                JSONObject jo = dataArray.getJSONObject(i);
                                // getInt also accepts a numeric string, so "idmembers" may arrive
                                // as "42" or 42. Column 0 holds the id as text and column 1 the
                                // handle.
                                Integer handleNum = jo.getInt("idmembers");
                                crew_list[i][0] = handleNum.toString();
                                crew_list[i][1] = jo.getString("handle");
                            }
                        } else {
                            Log.e("Crew Array is null: ", dataArray.toString());
                        }
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("JSON conversion " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                // openConnection or getInputStream failed. check is left unchanged here and null
                // is returned.
                Log.e("network signon " + e.toString(), e.toString());

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return crew_list;
        }

        @Override
        protected void onPostExecute(String[][] crew_list) {
            // Either list task may arrive first. The dialog closes on the first and isShowing()
            // makes the second dismiss a no-op.
            if (progDiag.isShowing()) {
                progDiag.dismiss();
            }
            if (null != crew_list) {
                int size = crew_list.length;
                // A header row comes first, then one "id - handle" row per member, so list
                // positions are shifted by one against crew_list.
                list.add("HANDLES IN " + WarLogon.handleTxt + " CLIQUE: ");

                for (int i = 0; i < size; i++) {
                    list.add(crew_list[i][0] + " - " + crew_list[i][1]);
                }
                ((ArrayAdapter) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
                // A successful load clears any failure code left by an earlier task.
                check = 0;
            } else {
                Toast.makeText(getApplicationContext(), "Connectivity lost. Please sign on again.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Same flow as listCrew against remotelist2, reading the "pings" array and its "sender" ids
     * into list2. It shows no dialog of its own and relies on the one listCrew opened.
     */
    public class listPings extends AsyncTask<Void, Void, String[][]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[][] doInBackground(Void... none) {

            // Remains null on any failure, and onPostExecute then shows the connectivity toast.
            String[][] ping_list = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remotelist2);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();

                    nameValuePairs1.add(new BasicNameValuePair("owner", user_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remotelist2);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, e.toString());
                    } finally {
                        if (ist != null) ist.close();
                    }


                    try {
                        JSONObject job = new JSONObject(result);
                        // A missing "pings" key throws JSONException here, which sets check to 5
                        // and leaves ping_list null.
                        JSONArray dataArray = job.getJSONArray("pings");
                        if (dataArray != null) {
                            limit = Math.min(MAX_JSON_OBJECTS, dataArray.length());
                            ping_list = new String[limit][2];
                            for (int i = 0; i < limit; i++) {
                                JSONObject jo = dataArray.getJSONObject(i);
                                // Column 0 holds the id of the handle that sent the ping, column 1
                                // its handle.
                                Integer handleNum = jo.getInt("sender");
                                ping_list[i][0] = handleNum.toString();
                                ping_list[i][1] = jo.getString("handle");
                            }
                        } else {
                            Log.e("Ping Array is null: ", dataArray.toString());
                        }
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("JSON conversion " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return ping_list;
        }

        @Override
        protected void onPostExecute(String[][] ping_list) {
            // progDiag must already exist here, and it does because listCrew executes first in
            // onCreate.
            if (progDiag.isShowing()) {
                progDiag.dismiss();
            }
            if (null != ping_list) {
                int size = ping_list.length;
                // Header first, so list2 positions are one ahead of ping_list indexes.
                list2.add("HANDLES THAT PINGED " + WarLogon.handleTxt);
                for (int i = 0; i < size; i++) {
                    list2.add(ping_list[i][0] + " - " + ping_list[i][1]);
                }
                ((ArrayAdapter) ((ListView) findViewById(R.id.list2)).getAdapter()).notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "Connectivity lost. Please sign on again.",
                        Toast.LENGTH_SHORT).show();
            }
            // Unlike listCrew, check is cleared on success and on failure alike.
            check = 0;
        }
    }


    /**
     * Asks the server to add the typed handle to the user's clique. The server's "Flag" value
     * becomes the result.
     */
    public class addHandle extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before doInBackground starts, so the background thread uses a
            // stable copy.
            member_handle = handleTxt.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... none) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remoteadd);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The input stream is not requested before this comparison, so getURL() still
                // returns the URL passed to openConnection.
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                    // "User" names the clique owner and "Member" the handle to add.
                    nameValuePairs1.add(new BasicNameValuePair("User", user_handle));
                    nameValuePairs1.add(new BasicNameValuePair("Member", member_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remoteadd);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, e.toString());
                    } finally {
                        if (ist != null) ist.close();
                    }
                    try {
                        JSONObject job = new JSONObject(result);
                        // Example: a body of {"Flag":1} sets check to 1, a body with no "Flag" key
                        // throws, and check becomes 5.
                        check = job.getInt("Flag");
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("JSON parse " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Returns the shared static field. If an IOException occurred before any assignment,
            // the value is whatever an earlier task left, such as 0 after a successful list load.
            return check;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Codes 2 and 1 get their own toast, and 0 needs none. Any other code, such as 5,
            // skips the switch with check as doInBackground left it. Every path then goes to
            // reset, so the activity always restarts.
            switch (result) {
                case 2:
                    check = 2;
                    Toast.makeText(getApplicationContext(), "Ooops.The handle does not exist. Try another.", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    check = 1;
                    Toast.makeText(getApplicationContext(), "The handle is already in your clique.", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    check = 0;
            }
            reset(check);
        }
    }

    /**
     * Asks the server to remove the typed handle from the user's clique. The result comes from the
     * "Flag" value as in addHandle.
     */
    public class delHandle extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Captured on the UI thread for the background request.
            member_handle = handleTxt.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... none) {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remotedel);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                    // Same field names as addHandle, sent to the delete endpoint.
                    nameValuePairs1.add(new BasicNameValuePair("User", user_handle));
                    nameValuePairs1.add(new BasicNameValuePair("Member", member_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remotedel);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("string " + result, e.toString());
                    } finally {
                        if (ist != null) ist.close();
                    }
                    try {
                        JSONObject job = new JSONObject(result);
                        // The server's code is used directly, and a body that is not JSON gives 5.
                        check = job.getInt("Flag");
                    } catch (JSONException e) {
                        check = 5;
                        Log.e(" JSON parse " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return check;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 5 covers network, read and parse failures as well as server replies. 3 means the
            // handle was not in the clique. reset then reports "Done" only for 0 and restarts the
            // screen.
            switch (result) {
                case 5:
                    check = 5;
                    Toast.makeText(getApplicationContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    check = 3;
                    Toast.makeText(getApplicationContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    check = 0;
            }
            reset(check);
        }
    }

    /**
     * Clears every ping for the user. Only "User" is posted, so no single ping is chosen.
     */
    public class deletePings extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... none) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remotedel2);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                    // Only the user's own handle is sent, with no member field.
                    nameValuePairs1.add(new BasicNameValuePair("User", user_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remotedel2);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, e.toString());
                    } finally {
                        if (ist != null) ist.close();
                    }
                    try {
                        JSONObject job = new JSONObject(result);
                        // The "Flag" value is returned as the task result.
                        check = job.getInt("Flag");
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("JSON parse " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return check;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Same codes and messages as delHandle. reset then restarts the activity, and
            // listPings reloads the ping list.
            switch (result) {
                case 5:
                    check = 5;
                    Toast.makeText(getBaseContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    check = 3;
                    Toast.makeText(getBaseContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    check = 0;
            }
            reset(check);
        }
    }

    /**
     * Pings the typed handle. It finishes through reset2, so the screen and its lists stay in
     * place instead of restarting.
     */
    public class hitHandle extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            member_handle = handleTxt.getText().toString();
            // Shown at once on the UI thread, before the request starts.
            Toast.makeText(getApplicationContext(),
                    "Pinging handle: " + member_handle,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Void... none) {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(remotehit);
                urlConnection = (HttpURLConnection) url.openConnection();
                // As in listCrew, the stream is requested first so the host check sees the URL
                // after any redirect.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                    check = 5;
                } else {
                    InputStream ist = null;
                    String result = "";
                    ArrayList<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                    // Same User and Member fields as addHandle, posted to the ping endpoint.
                    nameValuePairs1.add(new BasicNameValuePair("User", user_handle));
                    nameValuePairs1.add(new BasicNameValuePair("Member", member_handle));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(remotehit);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        ist = entity.getContent();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request " + ist, e.toString());
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, e.toString());
                    } finally {
                        if (ist != null) ist.close();
                    }
                    try {
                        JSONObject job = new JSONObject(result);
                        check = job.getInt("Flag");
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("jSON parse " + result, e.toString());
                    }
                }
            } catch (IOException e) {
                // Unlike the other tasks, a connection failure here sets 5 explicitly, so the
                // result never comes from an earlier task's leftover value.
                check = 5;
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return check;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 2 and 5 get error toasts. 0 gets its success toast from reset2, and other codes show
            // nothing.
            switch (result) {
                case 2:
                    Toast.makeText(getApplicationContext(), "Ooops.The handle does not exist. Try another.", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "System error. Try again.", Toast.LENGTH_SHORT).show();
                    break;
            }
            // The result is unboxed into reset2, and check is not updated from it on this path.
            reset2(result);
        }
    }
}
