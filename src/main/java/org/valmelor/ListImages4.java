/*
 * Lets a user type a handle, asks a server to turn it into a numeric id, then fetches two lists of
 * geotagged images for that id and shows their titles in two list views. The search button starts
 * getHandle, and its onPostExecute starts listOdd and listEven. Each list task POSTs the id,
 * parses the "imagelist" JSON into rows of six strings, and fills a title list plus url, web and
 * coordinate arrays that share its indexes. A click on a row runs getBitmapFromURL for that row's
 * image and then buildPopup, which reads the same arrays by position. The searchDone flag controls
 * which of the search and reset buttons is accepted.
 */
package org.valmelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Here is where we manage the two list views
public class ListImages4 extends Activity {
/**Viewer for W.A.R. geotag images.
	 * A handle is converted to its id on the server, then the "odd" and the "even"
	 * geotag lists for that id are fetched and shown in two list views.
	 * Clicking an entry shows the image with its title, web link and coordinates in a popup.
	 */ 
	
	 private static final int MAX_JSON_OBJECTS = 100;
	 private static final int HARD_CACHE_CAPACITY = 20;
	 private ImageView iview;
	 private Bitmap popup;
	 private ImageButton loadbtn, searchbtn, refreshbtn;
	 private Bitmap bmnull;
	 private ArrayAdapter oddadapter, evenadapter;
	 /**
	  * Set by each list task to Math.min(MAX_JSON_OBJECTS, entries) just before it sizes its rows,
	  * so 250 entries give 100 and 3 entries give 3; it holds whichever task parsed last.
	  */
	 private Integer limit;
	 private EditText handleTxt, getHandleTxt;
	 private TextView statusTxt;
	 ListView oddlist, evenlist;
	 private String remoteodd = "http://geotags.example/getmyodd.php";
	 private String remoteeven = "http://geotags.example/getmyeven.php";
	 private String remoteconvert = "http://geotags.example/converthandle.php";
	 private String member_handle, user_handle, handleStr, search_handle;
	 /**
	  * Starts false and is set to true by a list task's onPostExecute. While false, search is
	  * accepted and reset is refused; while true, the reverse.
	  */
	 private Boolean searchDone = false;
	 /**
	  * Numeric id stored by getHandle's onPostExecute; it stays 0 until a search succeeds.
	  * listEven posts it as form field "hide".
	  */
	 private Integer handleIdNum = 0;
	 /**
	  * Static status shared by all the tasks. getHandle returns it, so 0 means the handle was not
	  * found or a step failed, and any other value is the id. The list tasks set it to 5 on a
	  * failure, and listEven sets it to 0 after filling its list.
	  */
	 private static Integer check = 0;
	 /**
	  * evenadapter is built over this very list, so clearing or adding here and then calling
	  * notifyLists changes what the even list view shows.
	  */
	 private ArrayList<String> eventitles = new ArrayList<String>();
	 private ArrayList<String> oddtitles = new ArrayList<String>();
	 /**
	  * evenweburls, urllisteven and evenlatlng are indexed like eventitles: entry i of each
	  * belongs to row i, which is how a click position finds its image url, web text and
	  * coordinates.
	  */
	 private String[] evenweburls = null;
	 /**
	  * The odd arrays follow the same rule, indexed like oddtitles.
	  */
	 private String[] oddweburls = null;	 
	 /**
	  * Raw image urls per row. A click encodes one and appends it to resizeURL. Reset sets both
	  * url arrays back to null.
	  */
	 private String[] urllisteven = null;
	 private String[] urllistodd = null;
	 /**
	  * Strings of the form "lat,lng" built by joining two JSON fields with a comma; buildPopup
	  * splits them back into two coordinates.
	  */
	 private String[] evenlatlng = null;
	 private String[] oddlatlng = null;
	 private String resizeURL = "http://geotags.example/androidimage3.php?imgurl=";	
	/**
	 * One dialog field shared by getHandle and getBitmapFromURL. Each onPreExecute replaces it
	 * with a new dialog, and each onPostExecute dismisses whatever dialog the field holds at that
	 * moment.
	 */
	private ProgressDialog progDiag = null; 
	 

	/**
	 * Binds the views and wires the two buttons; no network work starts until the search button is
	 * pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		
		oddlist = (ListView) findViewById(R.id.listodd);
		evenlist = (ListView) findViewById(R.id.listeven);
		getHandleTxt = (EditText) findViewById(R.id.searchTxt);
		statusTxt = (TextView) findViewById(R.id.status);
		searchbtn = (ImageButton) findViewById(R.id.btnsearch);
		refreshbtn = (ImageButton) findViewById(R.id.btnrefresh);

		getHandleTxt.setText("");
		bmnull = BitmapFactory.decodeResource(getResources(),R.drawable.icon_bolt); //just a bolt 
		
		//read the input text for search
		searchbtn.setOnClickListener(new View.OnClickListener() { //search entry
		    public void onClick(View arg1) {
		    	// Without an active network the search is refused with a toast and nothing else
		    	// changes.
		    	if(!isNetworkAvailable()){
					Toast.makeText(getApplicationContext(), "1. Darn, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show(); 
				}
				else {
					// An empty search box gives a toast instead of a request.
					if(getHandleTxt.getText().toString() != null && !getHandleTxt.getText().toString().isEmpty()){
						if(!searchDone) {
							// These placeholder titles are cleared again by the list tasks, or by
							// getHandle for an unknown handle, before the real titles are added.
							eventitles.add("Search for geotags...");
							oddtitles.add("Search for geotags...");
							// Before the first list result no adapter exists, so notifyLists does
							// nothing and the placeholders only appear once adapters have been
							// created by an earlier search.
							notifyLists();
							new getHandle().execute();
						}						
						else {
							Toast.makeText(getApplicationContext(), "Reset before searching again...", Toast.LENGTH_SHORT).show(); 
						}
					}
					else {
						Toast.makeText(getApplicationContext(), "First enter a clique or handle...", Toast.LENGTH_SHORT).show();
					}		    		
				}
				
		    }
		});
		
		//reset click function - must be before getting and after get done
		refreshbtn.setOnClickListener(new View.OnClickListener() { //reset allowed
		    public void onClick(View arg1) {
		    	
		    // Reset only works after a list task has set searchDone. It clears both title lists,
		    // drops the image url arrays and empties the search box, so the next search starts
		    // from empty views.
		    if(searchDone) { 
		    searchDone = false;
		    eventitles.clear();
		    oddtitles.clear();
		    notifyLists();
		    urllisteven = null;
			urllistodd = null;
			Toast.makeText(getApplicationContext(), "Reset for next search", Toast.LENGTH_SHORT).show();
			getHandleTxt.setText("");
		    }
		    else { Toast.makeText(getApplicationContext(), "Reset after search completed.", Toast.LENGTH_SHORT).show();
		    
		    	
		    }
		    	}
		    });
	}

	// Tells the list views that their titles changed, once their adapters exist.
	private void notifyLists() {
		if (oddadapter != null) {oddadapter.notifyDataSetChanged();}
		if (evenadapter != null) {evenadapter.notifyDataSetChanged();}
	}

	/**
	 * The result depends only on getActiveNetworkInfo returning a non-null value; no request is
	 * made to test the connection.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
	}
	
	
	
	
/**
 * Shows row pos of one list in a popup: evenodd 2 reads the even arrays and any other value reads
 * the odd ones, and b is the fetched image. pos must be a valid index into that list's arrays; the
 * list task's click handler guarantees this because it builds the arrays and titles together.
 */
public void buildPopup(int evenodd, int pos, Bitmap b) {
		
	LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
    View popupView = layoutInflater.inflate(R.layout.popup3, null);  
    ImageView popimg = (ImageView) popupView.findViewById(R.id.popimage);
    TextView poptit = (TextView) popupView.findViewById(R.id.poptitle);
    TextView popdesc = (TextView) popupView.findViewById(R.id.popdesc);
    String stit, sdesc, latlng;
    
    if(evenodd == 2) {
    	stit = eventitles.get(pos);
    	sdesc = evenweburls[pos];
    	latlng = evenlatlng[pos];
    }
    else {
    	stit = oddtitles.get(pos);
    	sdesc = oddweburls[pos];
    	latlng = oddlatlng[pos];
    }
    
    // For lat "40.1" and lng "-3.7" the stored string is "40.1,-3.7", giving coords[0] "40.1" and
    // coords[1] "-3.7", which the share, street view and map buttons all use.
    final String[] coords = latlng.split(",");
    // Final copies let the anonymous click listeners below read these values after buildPopup has
    // returned.
    final String s = sdesc;
    final String maptit = stit;
    popimg.setImageBitmap(b);
    poptit.setText(stit);
    popdesc.setText(sdesc + " at " + latlng);
       
   // The popup window sizes itself to the content of the inflated layout.
   final PopupWindow popupWindow = new PopupWindow(
     popupView, 
     LayoutParams.WRAP_CONTENT,  
     LayoutParams.WRAP_CONTENT);   
    
  
   ImageButton btnDismiss = (ImageButton)popupView.findViewById(R.id.close);
   btnDismiss.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    popupWindow.dismiss();
   }});
   
   
   ImageButton sendThis = (ImageButton)popupView.findViewById(R.id.share);
   sendThis.setOnClickListener(new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   // Create the text message with a string
			    Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this W.A.R. geotag.");
			    // The message joins web text, title and both coordinates; for a title Bridge at
			    // 40.1 and -3.7 it ends with "titled 'Bridge' at 40.1, -3.7".
			    sendIntent.putExtra(Intent.EXTRA_TEXT, s + " titled '" + maptit + "' at " + 
			    coords[0] + ", " + coords[1]);
			    sendIntent.setType("text/plain");

			    // Verify that the intent will resolve to an activity
			    if (sendIntent.resolveActivity(getPackageManager()) != null) {
			        // Reached only when resolveActivity found an app for the send intent, so a
			        // device with no share target ignores the tap.
			        startActivity(sendIntent);
			      }
	   }});
   
   ImageButton viewThis = (ImageButton)popupView.findViewById(R.id.where);
   viewThis.setOnClickListener(new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
	   // Builds a street view URI at the row's coordinates. As with the other buttons, the intent
	   // is started only when some app resolves it.
	   Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, 
			Uri.parse("google.streetview:cbll=" + coords[0] + "," + coords[1] +
					"&cbp=1,99.56,,1,-5.27&mz=21"));
			// Parse the URI and create the intent. 
			// Verify it can be handled by Google Maps before calling.
			streetView.setAction(Intent.ACTION_VIEW);

			if (streetView.resolveActivity(getPackageManager()) != null) {
				startActivity(streetView);
			      }
    }});
   
   ImageButton mapThis = (ImageButton)popupView.findViewById(R.id.map);
   mapThis.setOnClickListener(new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   // The coordinates appear both as the location and as a query labelled with the row
		   // title in parentheses, for example geo:40.1,-3.7?q=40.1,-3.7(Bridge)&iwloc=A&hl=es.
		   String uri = "geo:" + coords[0] + "," + coords[1] + "?q=" + coords[0] + 
				   "," + coords[1] + "(" + maptit + ")&iwloc=A&hl=es"; 
		   Intent mapIt = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(uri));
		// Parse the URI and create the intent. 
		// Verify it can be handled by Google Maps before calling.
		mapIt.setAction(Intent.ACTION_VIEW);

		if (mapIt.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIt);
		      }
}});
   
   // The popup is centred on the window that holds evenlist, whichever list was clicked.
   popupWindow.showAtLocation(evenlist, Gravity.CENTER, 0, 0); 

}
/**
 * Carries a click to getBitmapFromURL and back: burl is the full image request url, position is
 * the row index, type is 1 for odd or 2 for even, and bm is the decoded image filled in by the
 * task.
 */
public static class PopupParms {
	private String burl;
	private int position, type;
	private Bitmap bm;
	}
	

/**
 * Downloads one image in the background while the shared progress dialog is shown, then passes it
 * with the row's position and type to buildPopup.
 */
public class getBitmapFromURL extends AsyncTask <PopupParms, Integer, PopupParms> {

		//fetch the image of a clicked entry and show it in a popup
		protected void onPreExecute() {			
				progDiag = new ProgressDialog(ListImages4.this);
				progDiag.setMessage("Fetching...");
				progDiag.show();
			}		
            @Override
            protected PopupParms doInBackground(PopupParms...parms) {
                // A new PopupParms is returned rather than the input, copying url, position and
                // type so onPostExecute has everything buildPopup needs.
                PopupParms fetched = null;
                try {
                	fetched = new PopupParms();
                	DefaultHttpClient httpClient = new DefaultHttpClient();  
                	HttpGet httpRequest = new HttpGet(parms[0].burl);  
                	HttpResponse response = httpClient.execute(httpRequest);  
                	HttpEntity src_entity = response.getEntity();  
                	InputStream ist = src_entity.getContent();  
                	// BitmapFactory.decodeStream returns null when the bytes are not a decodable
                	// image; that null is passed on, and the popup then shows no picture.
                	Bitmap bm= android.graphics.BitmapFactory.decodeStream(ist, null, null);
                	ist.close();                    
                	
                	fetched.burl = parms[0].burl;
                	fetched.bm = bm;
                	fetched.position = parms[0].position;
                	fetched.type = parms[0].type;
                } catch(IOException e) {
                    e.printStackTrace();
                    // On an IOException the task returns null instead of a half-filled result.
                    fetched = null;
                }
                return fetched;
            }

          //show the popup once the image is fetched
            @Override
            protected void onPostExecute(PopupParms p) {
            	// The dialog is dismissed before the null check so a failed fetch does not leave
            	// it on screen; a null result ends the click with no popup.
            	if(progDiag.isShowing()) {progDiag.dismiss();}
            	if (p == null) {
            		return;
            	}
            	buildPopup(p.type, p.position, p.bm);
        }
	}
  
    //Async task starting to fetch payloads including 
	//W.A.R images...
    public class listOdd extends AsyncTask <Void, Void, String[][]> {

	
    /**
     * Runs on the main thread before the request, clearing the odd titles, including the search
     * placeholder.
     */
    @Override
    protected void onPreExecute() {
    	
    	oddtitles.clear();//clear upon list request
    	notifyLists();
    }                
                
            /**
             * Returns up to 100 rows for the odd list. It returns null when the connection throws,
             * when the host check fails, or when the body cannot be parsed into an object with an
             * "imagelist" array.
             */
            @Override
            protected String[][] doInBackground(Void...voids) {
        		String[][] odd_list = null;
        		HttpURLConnection urlConnection = null;
                try {
        			URL url = new URL(remoteodd);
        			urlConnection = (HttpURLConnection) url.openConnection();
        			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        			
        				// getting JSON string from URL
		        	if(!url.getHost().equals(urlConnection.getURL().getHost())) {
		        		//make sure it's the same host...
		        		check = 5;
		        		
		        	} 
	        		else {	
	        			
	        			// Reached only when the connection's URL still has the requested host;
	        			// otherwise check becomes 5 and odd_list stays null.
	        			InputStream is = null;
	        			 String result = "";
	        			 ArrayList<NameValuePair> nvp1 = new ArrayList<NameValuePair>();
	        			 // The id to list is sent as form field "hide". It comes from the field
	        			 // handleStr, which getHandle's onPostExecute sets before it starts this
	        			 // task.
	        			 nvp1.add(new BasicNameValuePair("hide", handleStr));
	        		       		
	        			 //http post
	        			
	        		         try{

	        		                 HttpClient httpclient = new DefaultHttpClient();
	        		                 HttpPost httppost = new HttpPost(remoteodd);
	        		                 httppost.setEntity(new UrlEncodedFormEntity(nvp1));
	        		                 HttpResponse response = httpclient.execute(httppost);
	        		                 HttpEntity entity = response.getEntity();
	        		                 is = entity.getContent();
	        		             }catch(Exception e){
	        		            	 check = 5;
	        		                 Log.e("network request " + is, e.toString());
	        		             }
	        			 //translate to string an import json 
             			        try{
             			                // If the POST failed, is is still null and this reader
             			                // throws. That is caught below, result stays empty, and
             			                // the JSON parse then fails.
             			                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
             			                StringBuilder sb = new StringBuilder();
             			                String line = null;
             			                while ((line = reader.readLine()) != null) {
             			                    sb.append(line + "\n");
             			                }
             			                result = sb.toString();
             			            }catch(Exception e){
             			            	check = 5;
             			                Log.e("converting string " + result, e.toString());
             			            }finally {
             						if (is != null) {is.close();}
             					}
             			        
             			        //parsing data
             			        try{
             			               // An empty body from a failed request makes this
             			               // constructor throw, so the JSONException handler runs and
             			               // odd_list stays null.
             			               JSONObject job = new JSONObject(result);
             			               JSONArray oddArray = job.getJSONArray("imagelist");
                    		      
             			               if(oddArray != null) {
	                 			               	// Only the first limit entries become rows. An empty
	                 			               	// array gives a zero-row result, which is not null,
	                 			               	// so an empty list view is still built.
	                 			               	limit = Math.min(MAX_JSON_OBJECTS, oddArray.length()); //new limit    
	                 			               	odd_list = new String[limit][6];
	                 			               	for (int i = 0; i < limit; i++) {
	                 			                    JSONObject jo = oddArray.getJSONObject(i);
	                 			                    Integer handleNum = jo.getInt("handleid");
	                 			                    String oddurl = jo.getString("url");
	                 			                    String oddtitle = jo.getString("title");
	                 			                    String oddweb = jo.getString("web");
	                 			                    String oddlat = jo.getString("lat");
	                 			                    String oddlng = jo.getString("lng");
	                 			                    // Both list tasks use this column order: 0 handleid,
	                 			                    // 1 image url, 2 title, 3 web, 4 lat, 5 lng.
	                 			                    // onPostExecute reads the columns by these indexes.
	                 			                    odd_list[i][0] = handleNum.toString();
	                 			                    odd_list[i][1] = oddurl;
	                 			                    odd_list[i][2] = oddtitle;
	                 			                    odd_list[i][3] = oddweb;
	                 			                    odd_list[i][4] = oddlat;
	                 			                    odd_list[i][5] = oddlng;
                 			            
	                         		           	}
             			               }
             			               else {
             			            	  Log.e("odd Array is null: ", oddArray.toString());
             			               }
             			                             		               
             			           } 
             			           
             			           catch(JSONException e){
             			        	 check = 5;
             			               Log.e("JSON conversion " + result, e.toString());
             			           }
							
		        		           
             			  }  
	        		            
                } catch (IOException e) {
        			Log.e("network signon " +e.toString(), e.toString());
                }
                 finally {
                // The connection is disconnected in finally whether or not the POST ran.
                if (urlConnection != null) {
                	urlConnection.disconnect();
                	} 
                }
    return odd_list;
          
            }

          //acknowledge when all list items get fetched
            @Override
            protected void onPostExecute(String[][] olist) {
            	// With a null result the view keeps the empty titles left by onPreExecute and only
            	// a log line is written.
            	if (olist != null) {
		            	int nsigns = olist.length;
		            	//Now, based on count, make arrays and construct listing on view 
				        	    	
		    			urllistodd = new String[nsigns];
		    			// The arrays are rebuilt at the row count, so index i in each matches
		    			// title i and the click position.
		    			oddweburls = new String[nsigns];
		    			oddlatlng  = new String[nsigns];

		            	// Cleared again right before adding, so only this result's titles remain,
		            	// whatever was added since onPreExecute.
		            	oddtitles.clear();
		                for (int i = 0; i < nsigns; i++) {
		                	
							oddtitles.add(olist[i][2]);							
							urllistodd[i] = olist[i][1];
							oddweburls[i] = olist[i][3];
							oddlatlng[i] = olist[i][4] + "," + olist[i][5];
							
						}
										
	            		// A new adapter over oddtitles replaces the previous one each time, so
	            		// notifyLists afterwards updates this adapter.
	            		oddadapter = new ArrayAdapter<String>( getApplicationContext(), 
	            		android.R.layout.simple_list_item_1, oddtitles);   
	                    // DataBind ListView with items from ArrayAdapter 
	                    oddlist.setAdapter(oddadapter);
	                    oddlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	            		    {
	            			    // The stored image url is encoded as the imgurl query value, for
	            			    // example resizeURL + "a.jpg".
	            			    String imgurl = resizeURL.concat(Uri.encode(urllistodd[position]));
	            			    PopupParms pp = new PopupParms();
            				    pp.burl = imgurl;
            				    pp.position = position;
            				    pp.type = 1;
	            			    // Each click starts its own image task with type 1, so buildPopup
	            			    // reads the odd arrays.
	            			    new ListImages4.getBitmapFromURL().execute(pp);

	            		    }
	                 	});
	                    oddadapter.notifyDataSetChanged();
	                    
	                    }
       			else {
       				Log.d("empty odd list", "bad");
       			}
          // Set even when the result was null, so a failed list still allows a reset. Either list
          // task may be the one that sets it, and both set it to true.
          searchDone = true;
            }
    }
    
    //Async task starting to fetch payloads including 
	//W.A.R images...
    public class listEven extends AsyncTask <Void, Void, String[][]> {
    	
        //connect to server
    	@Override
        protected void onPreExecute() {
        	
        	// Clears the even titles on the main thread, including the search placeholder, before
        	// the request.
        	eventitles.clear();//clear upon list request
        	notifyLists();
        }                
                    
                /**
                 * Follows the same steps as listOdd.doInBackground against the even endpoint,
                 * returning rows in the same six-column order, or null on the same failures.
                 */
                @Override
                protected String[][] doInBackground(Void...voids) {
            		String[][] even_list = null;
            		HttpURLConnection urlConnection = null;
                    try {
            			URL url = new URL(remoteeven);
            			urlConnection = (HttpURLConnection) url.openConnection();
            			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            			
            				// getting JSON string from URL
			        	if(!url.getHost().equals(urlConnection.getURL().getHost())) {
			        		//make sure it's the same host...
			        		check = 5;
			        		
			        	} 
		        		else {	
		        			
		        			InputStream is = null;
		        			 String result = "";
		        			 // This local hides the field of the same name. It is built from
		        			 // handleIdNum, which holds the same id that getHandle stored in the
		        			 // field.
		        			 String handleStr = handleIdNum.toString();
		        			 ArrayList<NameValuePair> nvp1 = new ArrayList<NameValuePair>();
		        			 nvp1.add(new BasicNameValuePair("hide", handleStr));
		        		       		
		        			 //http post
		        			
		        		         try{

		        		                 HttpClient httpclient = new DefaultHttpClient();
		        		                 HttpPost httppost = new HttpPost(remoteeven);
		        		                 httppost.setEntity(new UrlEncodedFormEntity(nvp1));
		        		                 HttpResponse response = httpclient.execute(httppost);
		        		                 HttpEntity entity = response.getEntity();
		        		                 is = entity.getContent();
		        		             }catch(Exception e){
		        		            	 check = 5;
		            					 Log.e("network request " + is, e.toString());
		        		             }
		        			 //translate to string an import json 
	             			        try{
	             			                // Same reading as listOdd: a null stream ends in an
	             			                // empty result.
	             			                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	             			                StringBuilder sb = new StringBuilder();
	             			                String line = null;
	             			                while ((line = reader.readLine()) != null) {
	             			                    sb.append(line + "\n");
	             			                }
	             			                result = sb.toString();
	             			            }catch(Exception e){
	             			            	check = 5;
	             			                Log.e("converting string " + result, e.toString());
	             			            }finally {
	             						if (is != null) {is.close();}
	             					}
	             			        
	             			        //parsing data
	             			        try{
	             			        	   		 
	             			               // The even reply must have the same shape as the odd
	             			               // one: an object whose "imagelist" array holds
	             			               // handleid, title, url, web, lat and lng.
	             			               JSONObject job = new JSONObject(result);
	             			               JSONArray evenArray = job.getJSONArray("imagelist");
	                        		      
	             			               if(evenArray != null) {
			                 			    limit = Math.min(MAX_JSON_OBJECTS, evenArray.length()); //new limit    
		                 			    	even_list = new String[limit][6];

			                 			    for (int i = 0; i < limit; i++) {
			                 			    	JSONObject jo = evenArray.getJSONObject(i);
			                 			    	Integer handleNum = jo.getInt("handleid");
			                 			    	String eventitle = jo.getString("title");
			                 			    	String evenurls = jo.getString("url");
			                 			    	String evenweb = jo.getString("web");
			                 			    	String evenlat = jo.getString("lat");
			                 			    	String evenlng = jo.getString("lng");
			                 			    	even_list[i][0] = handleNum.toString();
			                 			    	even_list[i][1] = evenurls;
			                 			    	even_list[i][2] = eventitle;
			                 			    	even_list[i][3] = evenweb;
			                 			    	even_list[i][4] = evenlat;
			                 			    	even_list[i][5] = evenlng;

		                         		           	}                 			    	
	             			               }
	             			               else {
	             			            	  Log.e("even Array is null: ", evenArray.toString());
	             			               }
	             			                             		               
	             			           } 
	             			           
	             			           catch(JSONException e){
	             			        	 check = 5;
	             			               Log.e("JSON conversion " + result, e.toString());
			            			}
               			        
	             			        
		        		} 
	        		            
	                } 
	                catch (IOException e) {
	        			Log.e("network signon " +e.toString(), e.toString());
	                }

           
	                 finally {
	                if (urlConnection != null) {
	                	urlConnection.disconnect();
	                } 
	                }
                return even_list;          
            }

          //acknowledge when all list items get fetched
            @Override
            protected void onPostExecute(String[][] elist) {
            	// A null result leaves the even view empty, without a log line, and searchDone is
            	// still set below.
            	if (elist != null) {
		            	int nsigns = elist.length;
		            	//Now, based on count, make arrays and construct listing on view 
				        	    	
		    			urllisteven = new String[nsigns];
		    			evenweburls = new String[nsigns];
		    			evenlatlng  = new String[nsigns];		            	
		            	eventitles.clear();
		            	
						for (int i = 0; i < nsigns; i++) {
							eventitles.add(elist[i][2]);							
							urllisteven[i] = elist[i][1];
							evenweburls[i] = elist[i][3];
							evenlatlng[i] = elist[i][4] + "," + elist[i][5];
						}

	            		// Sets the shared status back to 0 once the even rows are in place.
	            		check = 0;
	            		// Replaces the even adapter, which wraps eventitles, just as the odd task
	            		// does for oddtitles.
	            		evenadapter = new ArrayAdapter<String> (getApplicationContext(), android.R.layout.simple_list_item_1, eventitles);   
	                   	// DataBind ListView with items from ArrayAdapter 
	                   	evenlist.setAdapter(evenadapter);
	                   	evenlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	           		    {
	           			   String imgurl = resizeURL.concat(Uri.encode(urllisteven[position]));
            			   PopupParms pp = new PopupParms();
            			   pp.burl = imgurl;
            			   pp.position = position;
           				   pp.type = 2;
            			   // Type 2 makes buildPopup read the even arrays for this position.
            			   new ListImages4.getBitmapFromURL().execute(pp);
	           		    }
	                	});
	            		evenadapter.notifyDataSetChanged();	
            	     }
         // As in listOdd, the flag is set whether or not rows arrived, so reset becomes possible
         // once either list task has finished.
         searchDone = true;	 
}
    }
	    
   //Async task to convert the searched handle into its id
   public class getHandle extends AsyncTask <Void, Void, Integer> {

	    /**
	     * Reads the search text on the main thread, where the EditText may be accessed, before the
	     * background step. The progress dialog stays up until onPostExecute.
	     */
	    @Override
   	    protected void onPreExecute() {
   		    search_handle = getHandleTxt.getText().toString();
            progDiag = new ProgressDialog(ListImages4.this);
            progDiag.setMessage("Downloading...");
            progDiag.show();

}
           /**
            * Posts the handle as form field "Member" and returns the shared check: the JSON "Flag"
            * value on success. It returns 0 when the host differs, when the POST yields no stream,
            * or when the reply is not JSON with an integer Flag.
            */
           @Override
   	       protected Integer doInBackground(Void...voids) {
           	
            String result = null;
           	HttpURLConnection urlConnection = null;
            try {
            	URL url = new URL(remoteconvert);
                urlConnection = (HttpURLConnection) url.openConnection();
       			
                	 	// When the connection's URL has a different host, no POST is made and 0 is
                	 	// returned.
                	 	if(!url.getHost().equals(urlConnection.getURL().getHost())) {
           		       	check = 0;
           		        } else {
           		                 InputStream is = null;
           		                 result = "";

           		    			 ArrayList<NameValuePair> nvp1 = new ArrayList<NameValuePair>();
           		                 // The typed text is sent as entered, and the server's reply
           		                 // decides whether it maps to an id.
           		                 nvp1.add(new BasicNameValuePair("Member", search_handle));


           		                 //http post
           		                
           		                 try{

           		                         HttpClient httpclient = new DefaultHttpClient();
           		                         HttpPost httppost = new HttpPost(remoteconvert);
           		                         httppost.setEntity(new UrlEncodedFormEntity(nvp1));
           		                         HttpResponse response = httpclient.execute(httppost);
           		                         HttpEntity entity = response.getEntity();
           		                         is = entity.getContent();
           		                         
           		                     }catch(Exception e){
           		                    	 check = 0; //flag is 0 for processing errors
           		                         Log.e("network request ", e.toString());
           		                     }
           		                 
           		              

           		     		// A null stream means the POST threw, so nothing is read and check
           		     		// becomes 0.
           		     		if(is != null){
           		                   
           		                     //translate to string an import json 
           		                     try{
           		                             // The reply is read as ISO-8859-1, unlike the UTF-8
           		                             // used by the list tasks.
           		                             BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
           		                             StringBuilder sb = new StringBuilder();
           		                             String line = null;
           		                             while ((line = reader.readLine()) != null) {
           		                                 sb.append(line + "\n");
           		                             }
           		                             result = sb.toString();
           		                         }catch(Exception e){
           		                        	 handleIdNum = 0;
           		                             Log.e("converting string " + result, e.toString());
           		                         }finally {
           						    		is.close();
           						    	}
           		                     
           		                    
           		                     //parsing data
           		                     try{		                            
           		                        JSONObject job = new JSONObject(result);
           		                        // Flag becomes the id: a reply of {"Flag":42} makes this
           		                        // task return 42, and both list tasks then post "42".
           		                        check = job.getInt("Flag");
           		                          
           		                        }
           		                     catch(JSONException e) {
           		                    	check = 0;
           		                        Log.e("JSON parse " + result, e.toString());
           		                     }
           		         	}
           		     		
           		     		else {
           		     			Log.e("No input stream", "Stop");
           		     		check = 0;
           		     		
           		     		}
           		     		
           		             }
                       } catch (IOException e) {
           				Log.e("for network signon ", e.toString());
                       }
                        finally {
                       if (urlConnection != null) { 
                      urlConnection.disconnect();
                              } 
                }
                // The value returned is the static check, which onPostExecute reads again when it
                // stores the id.
                return check;
           	        }
           		  	

           	    
           	   @Override
           	    protected void onPostExecute(Integer result) {
           		// The dialog is dismissed before either outcome is reported.
           		if(progDiag.isShowing()) {progDiag.dismiss();}
           	    // A result of 0 shows a toast and clears both title lists, removing the
           	    // placeholders. searchDone stays false, so the user can search again without a
           	    // reset.
           	    if(result == 0) {
           	    	
           	    	Toast.makeText(getApplicationContext(), "Shucks, That handle may not exist or the network is down.", Toast.LENGTH_SHORT).show();
           	    	eventitles.clear();
           	    	oddtitles.clear();
           	    	notifyLists();
           	       }
           	       
           	    else{ //set exists flag
           	    	   // handleIdNum comes from check, the same value doInBackground returned.
           	    	   // handleStr must be set here, before listOdd starts, because listOdd reads
           	    	   // that field.
           	    	   handleIdNum = check;
           	    	   handleStr = handleIdNum.toString();
           	    	   //proceed to list both lists
           	    	   new listOdd().execute();
           	    	   // Both list tasks start here. Each clears its own titles in onPreExecute
           	    	   // and sets searchDone when it finishes.
           	    	   new listEven().execute();
           	   	    }
           	    
           	    }
   }

}
