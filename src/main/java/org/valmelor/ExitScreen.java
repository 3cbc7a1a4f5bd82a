/*
 * Shows the closing screen, with two clickable links and five buttons that fetch news, email an
 * invite, tweet, open the store listing, or return to SplashScreen. The news button runs getNews,
 * which reads the news endpoint off the UI thread and shows the result in a toast. The task and
 * the activity share state through the fields check (failure flag) and warnews (last news text).
 * onPreExecute resets check, doInBackground sets it to 5 on any failure, and onPostExecute reads
 * it to choose between the news text and an error message.
 */
package org.valmelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit screen with links to the desktop site and the public geotags, and buttons to fetch the
 * latest news, share by email, tweet, rate, or go back to SplashScreen.
 */
public class ExitScreen extends Activity {

	private Button endwar, send, rate, tweet, news;	
	private ProgressDialog progDiag;	
	/**
	 * Shared failure flag for getNews: 0 means no failure so far, 5 means some step failed. It is
	 * static, so every instance of the screen shares it.
	 */
	private static Integer check=0;	

	private String remotenews="http://warparty.example/warcry.php";		
	/**
	 * Not cleared between fetches, so it keeps the last parsed news until a later fetch parses a
	 * new value.
	 */
	private String warnews="";

	/**
	 * Kept so the anonymous listeners can build Intents; inside them, this refers to the listener
	 * and not the activity.
	 */
	private Context ctx;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.exitlayout);
		
		TextView tv07 = (TextView) findViewById(R.id.TextView07);
		tv07.setText(Html.fromHtml("Desktop interface at "
				+ " <a href=\"http://warparty.example\"> | www.WarParty.example | </a>  "
				));
		// Without a LinkMovementMethod, the anchor from Html.fromHtml is drawn but does not
		// respond to taps.
		tv07.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView tv08 = (TextView) findViewById(R.id.TextView08);
		tv08.setText(Html.fromHtml("WAR parties at "
				+ " <a href=\"http://warparty.example/worldtags6.php\"> | Public Geotags | </a>  "
				));
		tv08.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		ctx=this;
		
		news=(Button) findViewById(R.id.news);
		news.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tap creates a new task, because one AsyncTask instance can be executed only
				// once.
				new getNews().execute();
            }
        });

		
		endwar=(Button) findViewById(R.id.end);
		endwar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ctx, SplashScreen.class));
				// finish() drops this screen from the back stack, so Back from SplashScreen does
				// not come back here.
				finish();
            }
        });
        
		tweet=(Button) findViewById(R.id.tweet);
		tweet.setOnClickListener(new OnClickListener() {
	          public void onClick(View arg0) {
	              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
	                 .parse("https://twitter.com/intent/tweet?source=webclient&text=Starting W.A.R. with https://play.google.com/store/apps/details?id=org.valmelor2"));
	                  startActivity(browserIntent);
	             }
	        });
		
		send=(Button) findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
	          public void onClick(View arg0) {
	            Intent i = new Intent(Intent.ACTION_SEND);
	            i.putExtra(Intent.EXTRA_SUBJECT, "Join my W.A.R. party");
	            i.putExtra(Intent.EXTRA_TEXT, "Download from Google Play: https://play.google.com/store/apps/details?id=org.valmelor2. My Handle is: ____.");
	            // Setting the type to message/rfc822 steers the chooser toward mail apps, and
	            // createChooser shows the picker even when a default app is set.
	            i.setType("message/rfc822");
	            startActivity(Intent.createChooser(i, "Send with :"));
	          }
	        });
        
		rate=(Button) findViewById(R.id.rate);
		rate.setOnClickListener(new OnClickListener() {
	          public void onClick(View arg0) {
	              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
	                 .parse("https://play.google.com/store/apps/details?id=org.valmelor2"));
	                  startActivity(browserIntent);
	             }
	        });
        
    }
    /**
     * Runs the news fetch in three phases: onPreExecute on the UI thread, doInBackground on a
     * worker thread, then onPostExecute back on the UI thread.
     */
    public class getNews extends AsyncTask<Void, Void, String> {
		@Override
	    protected void onPreExecute() {
			// Resets the flag before every fetch, so a failure from an earlier tap does not hide a
			// later success.
			check = 0;
			progDiag = new ProgressDialog(ExitScreen.this);
			progDiag.setMessage("Latest WAR-Cry...");
			progDiag.show();
	    }
        
	    protected String doInBackground(Void... v) {
	    	
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(remotenews);
				urlConnection = (HttpURLConnection) url.openConnection();
				// getInputStream sends the request and follows redirects. The stream itself is
				// never read: the call is made so that getURL below reports the final address.
				new BufferedInputStream(urlConnection.getInputStream());

			    // a redirect to another host counts as a failure
			    if (!url.getHost().equals(urlConnection.getURL().getHost())) {
			        check=5;
			    } else {

					InputStream ist = null;
					String news="";
				    try {
				        // The news text comes from this second request, a POST to the same
				        // address, and not from the connection opened above.
				        HttpClient client = new DefaultHttpClient();
				        HttpPost post = new HttpPost(remotenews);
				        HttpResponse response = client.execute(post);
				        HttpEntity entity = response.getEntity();
				        ist = entity.getContent();
				    } catch(Exception e) {
				        check=5;
				        Log.e("network request "+ist,  e.toString());
				    }
				    try {
				        // Decodes as ISO-8859-1 with an 8-character buffer. If the POST failed,
				        // ist is null, so building the reader throws, this catch sets the flag,
				        // and news stays empty.
				        BufferedReader reader = new BufferedReader(new InputStreamReader(ist, "iso-8859-1"), 8);
				        StringBuilder sb = new StringBuilder();
				        String line2 = null;
				        // readLine strips line endings, so each one is added back as a newline.
				        while ((line2 = reader.readLine()) != null) {
				            sb.append(line2 + "\n");
				        }
				        news = sb.toString();
				    } catch(Exception e) {
				        check=5;
				        Log.e("converting string "+news, e.toString());
				    } finally {
				        // An IOException from close goes to the outer catch, which also sets the
				        // flag.
				        if (ist != null) ist.close();
				    }   
				    
					try {
				        // The body must be a JSON object with a string field cryout. An empty
				        // body, such as one left after a failed read, throws JSONException here.
				        JSONObject job = new JSONObject(news); 
				        warnews = job.getString("cryout");
				    } 
				    catch(JSONException e) {
				        check=5;
				        Log.e("JSON conversion "+news, e.toString());
				    }
			    }				
		    
			} catch (IOException e) {
				check=5;
				Log.e("network signon " +e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
					}
			}	
			// Returns warnews even after a failure. The result is then the previous news or an
			// empty string, but onPostExecute shows the error message instead because check is 5.
			return warnews;
	    }
	    protected void onPostExecute(String s) {
	    	// The isShowing check means a dialog that was already dismissed, for example by the
	    	// user backing out, is not dismissed a second time.
	    	if (progDiag.isShowing())progDiag.dismiss();
	        Toast.makeText(getApplicationContext(), check == 5 ? "No news, the network may be down." : s, Toast.LENGTH_LONG).show();
	    }
	}
	
}
