/*
 * Lists the geotags stored on a remote server for the current handle and deletes the one the user
 * picks. onCreate starts getHTTP. getHTTP posts the numeric handle to the listing endpoint and
 * parses up to MAX_JSON_OBJECTS id/title pairs from the JSON reply. Back on the UI thread, it
 * shows those pairs as a two-line list. Tapping a row opens a MyDiagFrag dialog for that id, and
 * yesClick runs deleteTag, which posts the id to the delete endpoint and reloads the screen when
 * the server answers with Flag 1. Both tasks share the check field as a status code, and getHTTP
 * owns the progress dialog.
 */
package org.valmelor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public class DeleteScreen extends FragmentActivity {

	/**
	 * Upper bound on the number of JSON objects taken from the response
	 */
	private static final int MAX_JSON_OBJECTS = 100;
	private String deltable[][];
    private EditText handleTxt;
    private TextView tvid;
    /**
     * Listing endpoint, used both for the redirect probe and for the POST in getHTTP.
     */
    private String remotedel1 = "http://geotags.example/deltags.php";
    /**
     * Delete endpoint, used the same two ways by deleteTag.
     */
    private String remotedel2 = "http://geotags.example/deltag.php";
    private String alpha_handle, member_handle;
    private String user_handle;
    /**
     * Read once when the activity object is built, so a later change to WarLogon.handleId is not
     * seen until the screen is recreated; its string form is posted as numhandle.
     */
    private Integer int_handle = WarLogon.handleId;
    /**
     * Row count from the last listing: the smaller of MAX_JSON_OBJECTS and the reply's array
     * length.
     */
    private Integer limit;
    /**
     * Status shared by both tasks: getHTTP resets it to 0, a redirect, network, read or JSON
     * failure sets 5, and deleteTag stores the server's Flag in it and returns it, so 1 means
     * deleted.
     */
    private Integer check = 0;
    private String tag_list[][];
    private ArrayList<Map<String,String>> dellist = new ArrayList<Map<String,String>>();
    private ProgressDialog progDiag = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.deltags);
	    
	    Integer done;
	    // The text handle only decides whether to download; the request itself sends user_handle,
	    // taken from WarLogon.
	    alpha_handle = getIntent().getStringExtra("handle");
	    user_handle = int_handle.toString();
	    // A missing or empty handle skips the download, leaving the empty layout on screen with a
	    // prompt.
	    if (alpha_handle != null && !alpha_handle.equals("")) {
	    	done = listTags();
	    	if (done == 0) {
            	Toast.makeText(getBaseContext(), "No geotags found. Use geotag button to create them",
        	    		Toast.LENGTH_SHORT).show();
            	finish();
            	System.gc(); 
	       	}		    	    	
	    } else {
	    	Toast.makeText(getBaseContext(), "No handle specified. Please handle in first.",
	    		    Toast.LENGTH_SHORT).show();
	    }
	}

    private Integer listTags() {
		// execute returns at once; the list is filled later in getHTTP.onPostExecute, after this
		// method has returned.
		new getHTTP().execute();
		if (dellist != null)
       	 return 1;
       else
      	 return 0;

    }
    
    public void yesClick(String id) {
    	Toast.makeText(getBaseContext(), "Deleting geotag # " + id,
	    		Toast.LENGTH_SHORT).show();
    	// Runs the POST off the UI thread; the outcome arrives in deleteTag.onPostExecute.
    	new deleteTag().execute(id);
    }

    
    /**
     * Downloads the tag list. The result is null after a redirect or after any network, read or
     * parse failure, and an empty array when the server's deltags array is empty.
     */
    private class getHTTP extends AsyncTask<Void, Void, String [][]> {
    	protected void onPreExecute() {
       	 	 // Created here on the UI thread and dismissed in onPostExecute, which also runs
       	 	 // there.
       	 	 progDiag = new ProgressDialog(DeleteScreen.this);
       	 	 progDiag.setMessage("Downloading geotags to delete...");
       	 	 progDiag.show();
       	 	 check = 0;
        } 		             

    
    	@Override
        protected String [][] doInBackground(Void... voids) {
        	HttpURLConnection urlConnection = null;
    		String[][] tag_list = null;

        			//  go get the list of gps tags
              	try {
            	   URL tg_url = new URL(remotedel1);
            	   urlConnection = (HttpURLConnection) tg_url.openConnection();
                   // Opening the input stream makes the connection follow redirects, so getURL
                   // afterwards reports the final address; the stream itself is discarded.
                   new BufferedInputStream(urlConnection.getInputStream());
            	   // If the final host differs from the listing host, nothing is posted and
            	   // tag_list stays null.
            	   if (!tg_url.getHost().equals(urlConnection.getURL().getHost())) {
            		   // Redirected
          			   check = 5;
          		   } else {
            	   

       	// POST command - NOT GET
		    String delresult = "";
        	InputStream dl_is = null;

		    // The server identifies the user by the numeric handle, sent as form field numhandle.
		    ArrayList<NameValuePair> tagPram = new ArrayList<NameValuePair>();
		    tagPram.add(new BasicNameValuePair("numhandle", user_handle));
		    														
		    // Http post
		    try{
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(remotedel1);
		        httppost.setEntity(new UrlEncodedFormEntity(tagPram));
		        HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        dl_is = entity.getContent();
		        } catch(Exception e){
		        check = 5;
		        // After a failure dl_is stays null, so building the reader below throws, delresult
		        // stays empty, JSON parsing fails and the result is null.
		        Log.e("network request " + dl_is, e.toString());
		    }
		    
		     // convert response to string
		    try{
		          // Reads the whole reply line by line and adds the newlines back.
		          BufferedReader reader = new BufferedReader(new InputStreamReader(dl_is,"UTF-8"),8);
		          StringBuilder dl_sb = new StringBuilder();
		          String ly = null;
		          while ((ly = reader.readLine()) != null) {
		            dl_sb.append(ly + "\n");
		        }
		        delresult = dl_sb.toString();
		        } catch(Exception e){
			    	check = 5;
		        	Log.e("converting string " + delresult, e.toString());
		    } finally {
		    	// close may throw IOException; the outer catch handles it and tag_list stays null.
		    	if (dl_is != null)
		    		dl_is.close();
		    }

            	 // try parse the string to a JSON object
                   try{
                        // Expects an object whose deltags array holds objects with string fields
                        // idtags and title; a missing key throws JSONException.
                        JSONObject jArray = new JSONObject(delresult);
                        JSONArray delArray = jArray.getJSONArray("deltags");
                       if (delArray != null) {
                    	   // Caps the rows: for a 250-entry array, limit is 100 and entries from
                    	   // index 100 on are ignored; for 3 entries, limit is 3.
                    	   limit = Math.min(MAX_JSON_OBJECTS,delArray.length());
                    	   tag_list = new String[limit][2];
                    	   for (int i=0; i<limit; i++) {
	                           JSONObject row = delArray.getJSONObject(i);
	                           // Column 0 holds the id that is later sent as tagid; column 1 holds
	                           // the title shown in the list.
	                           tag_list[i][0] = row.getString("idtags");
	                           tag_list[i][1] = row.getString("title");
	                       }
                       } else
                    	   Log.e("tag Array is null: " , delArray.toString());
                   } catch(JSONException e){
       		    	check = 5;
               	Log.e("  JSON conversion "  + delresult, e.toString());
       		    }
            }        
       	} catch (IOException e) {
       		Log.e("in network signon " + e.toString(), e.toString());
       	} finally {
            if (urlConnection != null)
            	urlConnection.disconnect();
            }
            return tag_list;
      }
      
        protected void onPostExecute(String[][] result) {


        	// Dismissed before the result is examined, so the dialog closes on every outcome.
        	if (progDiag.isShowing()) {
        	   progDiag.dismiss();
           	}
        	
        	 
            if (result != null && result.length > 0) {
                
        // tags to display
        final ArrayList<Map<String, String>> alist = new ArrayList<Map<String, String>>();
        // Each row becomes a map keyed id and title, the keys listed in from, so SimpleAdapter
        // puts the id in text1 and the title in text2.
        for (int i = 0; i < result.length; i++){
         HashMap<String,String> cols = new HashMap<String,String>();
         cols.put("id", result[i][0]);
         cols.put("title", result[i][1]);
         alist.add(cols);
        }

        
        String deltable[][] = null;
	    String[] from = { "id", "title"};
        
        // list3 comes from the deltags layout set in onCreate.
        final ListView delview = (ListView)findViewById(R.id.list3);
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), alist, android.R.layout.simple_list_item_2, from,
                  new int[] {android.R.id.text1, android.R.id.text2});
        delview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        delview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // alist is the same list that backs the adapter, so position maps directly to the
            // tapped row's id.
            String sid = alist.get(position).get("id");
            DialogFragment nF = MyDiagFrag.newInstance(sid);
            nF.show(getSupportFragmentManager(), "dialog");

            }
        });
        
            } else if (result != null) {
            	// An empty array means the server holds no tags for this handle, so the screen
            	// closes.
            	Toast.makeText(getBaseContext(), "No geotags found. Use geotag button to create them",
        	    		Toast.LENGTH_SHORT).show();
            	finish();
            } else {
                // A null result, from a redirect or failure, leaves the screen open with no list
                // and only a log entry.
                Log.d(" An empty tag list","bad");
            }
        }
    }
    
    
  /**
   * Posts one tag id for deletion and returns the status kept in check.
   */
  public class deleteTag extends AsyncTask<String, Void, Integer> {
   	protected void onPreExecute() {

   	} 		             

  	@Override
       protected Integer doInBackground(String... sid) {
	 	HttpURLConnection urlConnection = null;
		// Only the first argument is used; execute must be given at least one id.
		String asid = sid[0];

				//  go delete a gps tag
          	try {
        	   URL tg_url = new URL(remotedel2);
        	   urlConnection = (HttpURLConnection) tg_url.openConnection();
          	   // Same host comparison as in getHTTP; on a mismatch nothing is posted and 5 is
          	   // returned.
          	   if (!tg_url.getHost().equals(urlConnection.getURL().getHost())) {
        		   // Redirected
      			   check = 5;
      		   } else {
        	   
		// POST command - NOT GET
		    String delresult = "";
    	InputStream dl_is = null;

	    ArrayList<NameValuePair> delPram = new ArrayList<NameValuePair>();

	    // The server takes the tag id as form field tagid.
	    delPram.add(new BasicNameValuePair("tagid", asid));
		    														
	    // Http post
	    try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(remotedel2);
	        httppost.setEntity(new UrlEncodedFormEntity(delPram));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        dl_is = entity.getContent();
	        } catch(Exception e){
    		   check = 5;
               Log.e("network request "  + dl_is, e.toString());
	    }
	    
	     // convert response to string
	    try{
	          // The reply is decoded as ISO-8859-1 here, not as UTF-8 as in the listing.
	          BufferedReader reader = new BufferedReader(new InputStreamReader(dl_is,"iso-8859-1"),8);
	          StringBuilder dl_sb = new StringBuilder();
	          String ly = null;
	          while ((ly = reader.readLine()) != null) {
	            dl_sb.append(ly + "\n");
	        }
	        delresult = dl_sb.toString();
	        } catch(Exception e){
	        	check = 5;
	        	Log.e("onverting string " + delresult, e.toString());
	    } finally {
	    	if (dl_is != null)
	    		dl_is.close();
	    }

	    // Any reply that is not a JSON object with an integer Flag sets check to 5.
	    try{
	    	JSONObject jObject = new JSONObject(delresult);
	    	// return value is 1 if success delete
	    	check = jObject.getInt("Flag");
       	   } catch(JSONException e){
       		    check = 5;
               	Log.e("jSON parse "  + delresult, e.toString());
       		    }
               }        
           } catch (IOException e) {
               Log.e("network signon " + e.toString(), e.toString());
           } finally {
               if (urlConnection != null)
               	urlConnection.disconnect();
           }
       return check;
     }
     
       protected void onPostExecute(Integer result) {
    	   
       	
           // On success the screen closes and restarts with the same intent, so onCreate downloads
           // the list again without the deleted tag.
           if (result ==1) {
       		// delete successful
        	Toast.makeText(getBaseContext(), "Deleted forever.",
    	    		Toast.LENGTH_SHORT).show();
        	finish();
            startActivity(getIntent());

              } else // delete failed
           {
          	// Any other value leaves the screen and its list unchanged.
          	Toast.makeText(getBaseContext(), "Error. Please try again.",
        	    		Toast.LENGTH_SHORT).show();

        		}	           	            
       	}
       }
}
