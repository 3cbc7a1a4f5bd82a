/*
 * Android sign-in screen that animates a three-word title, reads a handle and password, and sends
 * them to a remote endpoint. In debuggable builds, a handle equal to the constant in backdoor goes
 * straight to MainScreen with no network call. Otherwise the click handler checks that a network
 * exists and that neither field is empty, then starts send_user. That task probes the host, posts
 * the form, and parses Flag and Handle from the JSON reply into the static fields check and
 * handleId. onPostExecute shows a toast for that status code and passes it to reset, which decides
 * whether to move on to MainScreen.
 */
package org.valmelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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
import org.json.JSONException;
import org.json.JSONObject;

public class WarLogon extends Activity {
	
	private Button browse;
	private EditText edit_user;
	private EditText edit_password;
	private TextSwitcher ts1, ts2, ts3;	
	private static String ws_user = "";
	private static String ws_password = "";
	public static String handleTxt;
	/**
	 * Used twice: first as a probe to detect a redirect, then as the target of the credential
	 * POST.
	 */
	private String remotehost = "https://handles.example/gethandle.php";
	/**
	 * Static status code shared between doInBackground and onPostExecute. The values used are 0,
	 * 2, 3, 5 and 9, and 5 marks any network or parse failure. Being static, it keeps the last
	 * stored value between attempts until doInBackground assigns it again.
	 */
	private static Integer check = 0;
	private Button endwar;
	/**
	 * Filled from the Handle field of the server reply. onPostExecute sets it to 0 on codes 2, 9
	 * and 5, and to 1 on an unknown code.
	 */
	public static Integer handleId = 0;
	/**
	 * Shown in order in ts1, ts2 and ts3, one word per switcher.
	 */
	final String[] wordsToShow = { "idespread ", "ugmented ", "eality " }; 
	/**
	 * Compared with the entered handle only when the app is built debuggable.
	 */
	private static String backdoor = "BACKDOOR_HANDLE";
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.logon2);
		
    	Animation animationSlideInLeft = AnimationUtils.loadAnimation(
    		     getApplicationContext(), 
    		     android.R.anim.slide_in_left);
    	Animation animationFadeIn = AnimationUtils.loadAnimation(
   		     getApplicationContext(), 
   		     android.R.anim.fade_in);
    	// The slide-in runs for 2000 ms and the fade-in for 3000 ms, so the fixed letters finish
    	// appearing after the sliding words.
    	animationSlideInLeft.setDuration(2000);
    	animationFadeIn.setDuration(3000);
    	
    	TextView w = (TextView)findViewById(R.id.w1);
    	TextView a = (TextView)findViewById(R.id.a1);
    	TextView r = (TextView)findViewById(R.id.r1);

    	// One Animation object is shared by all three letters, so they fade in together.
    	w.setAnimation(animationFadeIn); 
    	a.setAnimation(animationFadeIn);
    	r.setAnimation(animationFadeIn);
    	    	
		ts1 = (TextSwitcher)findViewById(R.id.widespread2);
		ts2 = (TextSwitcher)findViewById(R.id.augmented2);
		ts3 = (TextSwitcher)findViewById(R.id.reality2);       
	       
		// A TextSwitcher needs child views from a factory before setText can show anything. The
		// three factories below give identical white 28sp text.
		ts1.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView myText = new TextView(WarLogon.this);
				myText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				myText.setTextSize(28);
				myText.setTextColor(Color.WHITE);
				return myText;
			}
		});	       
		ts2.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView myText2 = new TextView(WarLogon.this);
				myText2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				myText2.setTextSize(28);
				myText2.setTextColor(Color.WHITE);
				return myText2;
			}
		});
		ts3.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView myText3 = new TextView(WarLogon.this);
				myText3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				myText3.setTextSize(28);
				myText3.setTextColor(Color.WHITE);
				return myText3;
			}
		});
	       
		ts1.setText(wordsToShow[0]);
		ts1.startAnimation(animationSlideInLeft);
	       
		ts2.setText(wordsToShow[1]);
		ts2.startAnimation(animationSlideInLeft);
		
		ts3.setText(wordsToShow[2]);
		ts3.startAnimation(animationSlideInLeft);
	       
		
		// This button leaves sign-in for SplashScreen and finishes this activity, so Back does not
		// return here.
		browse = (Button) findViewById(R.id.what);        
		browse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   Intent myIntent1 = new Intent(WarLogon.this, SplashScreen.class);
			   WarLogon.this.startActivity(myIntent1);
			   WarLogon.this.finish();       
			}		  
		});
		
       edit_user  = (EditText) findViewById(R.id.scrn_user);
       edit_password  = (EditText) findViewById(R.id.scrn_password);
		
	Button btn_logon = (Button) findViewById(R.id.scrn_logon);
	btn_logon.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        	// Copied into statics so the async task and reset can use them after the click
        	// returns.
        	ws_user = edit_user.getText().toString();
        	ws_password = edit_password.getText().toString();       			        	
        	// Tests the FLAG_DEBUGGABLE bit of the app's flags. contentEquals requires an exact,
        	// case-sensitive match.
        	if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && ws_user.contentEquals(backdoor)) {        		
        		Toast.makeText(WarLogon.this.getBaseContext(), "Inside back door with User handle: " + ws_user, Toast.LENGTH_LONG).show(); 
       			Intent myIntent = new Intent(WarLogon.this, MainScreen.class);  			
      			WarLogon.this.startActivity(myIntent);
      			WarLogon.this.finish();       			
      		}else if (!isNetworkAvailable()) {
      			Toast.makeText(WarLogon.this.getBaseContext(), "1. Ooopsies, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_LONG).show();       				       		   
        	}else {        		
        		ws_user = edit_user.getText().toString();
        		ws_password = edit_password.getText().toString();        		
        		// The empty-field check runs only after the network check, so with no network and
        		// empty fields the user sees the network message.
        		if (ws_user.length() < 1 || ws_password.length() < 1){ 
       				Toast.makeText(WarLogon.this.getBaseContext(), "3. Oh, oh... nothing entered, please enter a unique handle and password.", Toast.LENGTH_LONG).show();
        		} else {
       				Toast.makeText(WarLogon.this.getBaseContext(), "Verification in progress for handle: " + ws_user + "...", Toast.LENGTH_SHORT).show();
       				// handleTxt is static, so it keeps the handle after this activity instance is
       				// finished.
       				handleTxt = ws_user;        			
        			new send_user().execute(); 
        		}       		      			            			
		}       		
       }
	});
	} // end of Oncreate Bundle
	
	    // restore the entered values, clear the stored ones and move on unless the sign on failed
        /*******************************************************************************/
	private void reset(Integer donext) {
		edit_user.setText(ws_user);
		edit_password.setText(ws_password);
		ws_user = "";
		ws_password = "";
		// Codes 2 (taken or wrong password), 9 (nothing entered) and 5 (network failure) leave the
		// user on this screen to retry. Codes 0, 3 and any other value, such as the fallback
		// handle 1, open MainScreen.
		if (donext != 2 && donext != 9 && donext != 5) {
		   Intent myIntent = new Intent(this, MainScreen.class);
       	   this.startActivity(myIntent); 
 	       this.finish();     		        			 	    	
		}
	}
	
    // Is there a network connection?
	/*******************************************************************************/	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);                                         
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network exists, not that it reaches the server. The redirect
        // test in doInBackground handles sign-on pages.
        return activeNetworkInfo != null;
	}
	/*******************************************************************************/
	
	public class send_user extends AsyncTask<Void, Void, Integer> {         		                                   
		
		@Override
		protected void onPreExecute() {        						
			// Reads the fields on the UI thread, because doInBackground must not touch views and
			// uses these statics instead.
			ws_user = edit_user.getText().toString(); 
	    	ws_password = edit_password.getText().toString();     	         					    			
			}

		@Override
		protected Integer doInBackground(Void...params) {
		  HttpURLConnection urlConnection = null;
		  ArrayList<NameValuePair> nvp1 = null;
		  String result = "";
		  InputStream ist = null;
		  JSONObject job;		  
        try{
        		/* forming the java.net.URL object */        		
        		URL url = new URL(remotehost);
        		urlConnection = (HttpURLConnection) url.openConnection();        	
        		/* opening the stream follows any redirect, e.g. a WiFi sign on page */
        		new BufferedInputStream(urlConnection.getInputStream());
        		// If the request to handles.example is redirected to a WiFi sign-on host, the
        		// hosts differ, so the code is set to 5 and no credentials are posted.
        		if (!url.getHost().equals(urlConnection.getURL().getHost())) { check = 5;
        		}  else {   			
        			nvp1 = new ArrayList<NameValuePair>();        			
        			nvp1.add(new BasicNameValuePair("login",ws_user));
        			nvp1.add(new BasicNameValuePair("password",ws_password));       				
        			try { 
        				HttpClient client = new DefaultHttpClient();        				       				
        				HttpPost post = new HttpPost(remotehost);
        				// Sends login and password as a URL-encoded form body.
        				post.setEntity(new UrlEncodedFormEntity(nvp1));
        				HttpResponse response = client.execute(post);
        				HttpEntity ent = response.getEntity(); 
        				ist = ent.getContent();
        				}
        			catch(Exception e) { check = 5; Log.e("network request "+ist, e.toString()); }
        			BufferedReader reader = null;
        			try {
        				// Decodes the reply as ISO-8859-1 with an 8-character buffer. If the POST
        				// failed, ist is still null, this step fails and result stays empty.
        				reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);	                    
        				StringBuilder sb = new StringBuilder();            			
        				String line = null;
        				result = "";
        				while ((line = reader.readLine()) != null) { 
        					// Joins lines with "\n". The trailing newline does not disturb JSON
        					// parsing.
        					sb.append(line + "\n"); 
        					}
        				result = sb.toString();
        				} catch (Exception e) { check = 5; Log.e("converting string "+result, e.toString());
        				} finally { if (ist != null) { ist.close(); } }	                 				        			         			
        			try {	                    	
        				// An empty result throws JSONException here, so any failed fetch ends with
        				// code 5.
        				job = new JSONObject(result);
        				// For example, a reply of {"Flag":3,"Handle":42} gives check 3 and
        				// handleId 42. A reply missing either key also falls to 5.
        				check = job.getInt("Flag");
        				handleId = job.getInt("Handle");
        			} catch (JSONException e) { check = 5; Log.e("JSON parse "+result, e.toString());        			        				   
        			}
        		} 		 
        	}catch( IOException e ){check = 5; Log.e(" network signon " + e.toString(), e.toString());        		        		
        	}finally{ if (urlConnection != null){ urlConnection.disconnect();} }        	       			
		// Returns the static field, which holds either the server's Flag or 5 from one of the
		// failure paths.
		return check;
		} // end of doInBackground 	
					
		@Override
		protected void onPostExecute(Integer check) {
		// 0 means an existing handle signed in and 3 means a new handle was created. Both keep the
		// handleId from the server.
		if (check == 0) {		
		Toast.makeText(WarLogon.this.getBaseContext(), "Welcome Back. You are successfully signed in with the handle " + ws_user + " at # " + handleId, Toast.LENGTH_SHORT).show();		
		} else if (check == 2) {
		handleId = 0;
		Toast.makeText(WarLogon.this.getBaseContext(), "Shucks, the handle " + ws_user + " is already taken or your password is incorrect. Please try another.", Toast.LENGTH_LONG).show();			        	
		} else if (check == 9) {
		handleId = 0;
		Toast.makeText(WarLogon.this.getBaseContext(), "Oh, oh. Nothing entered. Please enter a unique handle and password. " + handleId, Toast.LENGTH_LONG).show();
		} else if (check == 5) {
		handleId = 0;
		Toast.makeText(WarLogon.this.getBaseContext(), "4. Oopsies, you may need to first sign on to WiFi through your browser.", Toast.LENGTH_LONG).show();			        	
		} else if (check == 3) {		
		Toast.makeText(WarLogon.this.getBaseContext(), "Welcome to W.A.R. You created the new handle " + ws_user + " at # " + handleId, Toast.LENGTH_LONG).show();
		} else {
		// For any unexpected Flag value, handle 1 is assigned so the user can still continue.
		// reset then moves on to MainScreen.
		handleId = 1; 
		Toast.makeText(WarLogon.this.getBaseContext(), "Problem with network signon so assigning default handle temporarily so you can experience uploading  and viewing tags with " + ws_user + " at # " + handleId, Toast.LENGTH_LONG).show();
		}	                	                    	    		
	    // Must run after the toast is built, because reset clears ws_user, which the messages
	    // above read.
	    reset(check);	     	    		
		} // end of onPostExecute
	   } // end of send_user
}
