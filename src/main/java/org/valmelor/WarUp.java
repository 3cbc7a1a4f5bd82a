/*
 * Lets a signed-in user build a geotag marker from an image, a title, a web page, a height, a
 * message and the current GPS fix, then posts it as a multipart request to a fixed server. The
 * image comes from a gallery pick, the camera, or a drawn note. onCreate wires the buttons, which
 * launch activities whose results land in onActivityResult and fill yourSelectedImage. A GPS
 * listener keeps the on-screen latitude and longitude text current. The uploadMark task reads the
 * form and those screen texts on the UI thread, uploads in the background, then resets the form.
 * The handle values are read from WarLogon's static fields when the activity is constructed, so
 * they must already be set by then.
 */
package org.valmelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class WarUp extends Activity 
{
	/**
	 * Selects the file prefix and extension in getOutputMediaFile; only the image type is
	 * requested in this class.
	 */
	public final static int MEDIA_TYPE_IMAGE = 1;

	public final static int MEDIA_TYPE_VIDEO = 2;
	
	public Integer sky;
	
	/**
	 * uploadMark.onPreExecute reads this again, so its checked state at upload time decides the
	 * Sky value, whatever the click handler last set.
	 */
	ToggleButton skyBtn;
	protected double curr_lat;
	protected double curr_lng;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int MAKE_NOTE = 3;
	private ImageView chosenImage;
	private EditText nameMark, webPage, message, howHigh;
	/**
	 * Shared by all three image sources; uploadMark sends it only when non-null, and
	 * resetFormOnUpload sets it back to null.
	 */
	private Bitmap yourSelectedImage = null;
	public String LiveID;
	public String LiveName;
	private String num_handle;
	/**
	 * Sent as the Lat and Lng parts; a value of "0" means no GPS fix and blocks the upload.
	 */
	private String str_lat = "0";
	private String str_lng = "0";
	private TextView handleNum;
	private TextView scrn_lat;
	private TextView scrn_lng;
	private String scrnMsg;
	private String scrnMsg2;
	private String remotehost = "https://geotag.example/tagupmobn.php";
	private String str_title = "";
	private String str_web = "";
	/**
	 * Default height, also restored in onPreExecute when the height field is left empty.
	 */
	private String str_alt = "15";
	private String str_msg = " ";
	/**
	 * Copied from WarLogon's static fields once, when this activity instance is constructed, and
	 * not re-read later.
	 */
	private final Integer int_handle = WarLogon.handleId;
    private final String str_handle = WarLogon.handleTxt;
	/**
	 * "1" restricts viewing to the handle's clique and "0" makes the marker public, matching the
	 * toggle's checked state.
	 */
	private String str_sky = "1";
	private final String text_handle  = WarLogon.handleTxt;
	private ProgressDialog progDiag = null;
	private LocationListener mlocListener;
	private Uri fileUri;
	private File pictureFile;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main3);

        // Fades from opaque to transparent over 500 ms and back, forever, so a button blinks; the
        // click listeners move this blink to the button the user should press next.
        Animation anm = new AlphaAnimation(1.0f, 0.0f);

        anm.setDuration(500);
        anm.setInterpolator(new LinearInterpolator());
        anm.setRepeatCount(Animation.INFINITE);
        anm.setRepeatMode(Animation.REVERSE);
        
		final TextView handleNum = (TextView) findViewById(R.id.handle);
		handleNum.setText(text_handle);
		
		final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
		final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
		takePhoto.startAnimation(anm);
		final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
		makeNote.startAnimation(anm);
		final ImageButton deltags = (ImageButton) findViewById(R.id.deltags);
	
		
		//privacy toggle button
		skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
		skyBtn.setSelected(true);
		skyBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if (((ToggleButton) v).isChecked()){
					skyBtn.setSelected(true);
					str_sky = "1"; //restricted, for handle clique only
					
					Toast.makeText(getApplicationContext(),"Restricted viewing for private clique.",Toast.LENGTH_SHORT).show();	
				}else{
					str_sky = "0"; //unrestricted, for all users
					Toast.makeText(getApplicationContext(),"For general public viewing.", Toast.LENGTH_SHORT).show();
				}
			} 
		}); 
		
		setChosenImage((ImageView) findViewById(R.id.chosenImage));
	
		nameMark = (EditText) findViewById(R.id.nameMark);
		webPage = (EditText) findViewById(R.id.webPage);
		howHigh = (EditText) findViewById(R.id.howHigh);

		message = (EditText) findViewById(R.id.msg);
		scrn_lat = (TextView) findViewById(R.id.scrn_lat);
		scrn_lng = (TextView) findViewById(R.id.scrn_lng);
		
	
		// Starting at "0" keeps uploads blocked until onLocationChanged writes a real fix.
		scrn_lat.setText("0");
		scrn_lng.setText("0");
		
		final ImageButton uploadMarker = (ImageButton) findViewById(R.id.uploadMark);

		// Location updates start here and are removed in onDestroy.
		getCurrGPS();//get gps coord
		
		pickImage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Picking an image stops the capture and note cues and makes the upload button
				// blink instead.
				v.clearAnimation();
				uploadMarker.startAnimation(anm);
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);

				try 
				{
					// The chooser lists the apps that handle image content; when none exist, the
					// toast suggests installing a file manager.
					startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
				}
				catch(android.content.ActivityNotFoundException ex) 
				{
					Toast.makeText(getApplicationContext(), "Perhaps install a File manager or File explorer", Toast.LENGTH_SHORT).show(); 
				}	
			}
		});
		
		takePhoto.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				v.clearAnimation();
				pickImage.startAnimation(anm);
				makeNote.clearAnimation();
				TakePhoto();
			}
		});
		
		makeNote.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				v.clearAnimation();
				pickImage.clearAnimation();
				takePhoto.clearAnimation();
				uploadMarker.startAnimation(anm);
				MakeNote();
				
			}
		});
		
		uploadMarker.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				v.clearAnimation();
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				pickImage.clearAnimation();
			
				// Without an active network no task is started, so the form values stay in place
				// for a retry.
				if(!(isNetworkAvailable())) {
					Toast.makeText(getApplicationContext(), "Ooopsies, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show(); 
				}else{
					new uploadMark().execute();
				}
			}
		});
		
		deltags.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Passes the handle text to DeleteScreen as the "handle" extra.
				Intent intent = new Intent(WarUp.this, DeleteScreen.class);
				
				intent.putExtra("handle",str_handle);
				
				startActivity(intent);
			}
		});
    }
    
    /**
     * Returns true when the system reports any active network; reachability of the server is not
     * tested.
     */
    private boolean isNetworkAvailable() {
    	
        ConnectivityManager connectivityManager 
          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A sample size of 2 decodes every second pixel in each direction, so a 1000x800 note file
        // becomes 500x400; these options are used only in the MAKE_NOTE case.
        BitmapFactory.Options ops = new BitmapFactory.Options();
    	ops.inSampleSize = 2;        
        ops.inPurgeable = true;
        
        switch (requestCode) {
        
        case SELECT_PICTURE:
            if (resultCode == Activity.RESULT_OK) {
            	// A result without a content URI leaves the previously chosen image in place.
            	if (data.getData() != null) {

                    Uri uri = data.getData();
                    
            		try { 
                    	// Loads the full-size bitmap through the content resolver; a read failure
                    	// shows a toast and leaves the image unchanged.
                    	yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            	    	chosenImage.setImageBitmap(yourSelectedImage);
            		
            		} catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"Image could not be read.", Toast.LENGTH_SHORT).show();
                    } 
                }
            }
            break;
            
        case TAKE_PICTURE:
        	  
        		try {  
        			// Runs for any result code, including a cancelled capture; the file at fileUri
        			// is not decoded here. A bundled drawable is shown, and the toast asks the
        			// user to attach the photo from the file manager, which goes through
        			// SELECT_PICTURE.
        			yourSelectedImage = BitmapFactory.decodeResource(getResources(), R.drawable.clip4);
        			
        			Toast.makeText(getApplicationContext(),"Created /Pictures/War directory", Toast.LENGTH_SHORT).show();
                
              		getChosenImage().setImageBitmap(yourSelectedImage);
              		
              		Toast.makeText(getApplicationContext(),"Now attach your image or photo from the file manager ", Toast.LENGTH_SHORT).show();
              		
              	}catch(Exception e){
              		
              		Toast.makeText(getApplicationContext(),"Not saved. Try a different camera app.", Toast.LENGTH_SHORT).show();
              	    
              	}   
          break;
        	
        case MAKE_NOTE:
           		
           		try {   
           			   // Decodes the same file path that MakeNote passed to DrawActivity; an
           			   // exception while decoding shows the failure toast.
           			   yourSelectedImage = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(), ops);
           	 
           			   chosenImage.setImageBitmap(yourSelectedImage);
           	              		
           			   Toast.makeText(getApplicationContext(),"Upload note or attach from gallery.", Toast.LENGTH_SHORT).show();

           		}catch(Exception e){
           			   Toast.makeText(getApplicationContext(),"Note could not be saved.", Toast.LENGTH_SHORT).show();	
           		}

           	break;
        	 	
        }
    }
    
    /**
     * Requests GPS updates with a minimum time and distance of zero, so every fix reaches
     * MyLocationListener.
     */
    protected void getCurrGPS() {
		
		LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		mlocListener = new MyLocationListener();
		mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
										   	0, 
											0, 
											mlocListener);
	}

	/**
	 * Unregisters the listener added in getCurrGPS so it stops writing to this activity's views
	 * once it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}
	
	/**
	 * Writes each fix into curr_lat and curr_lng and into the two screen TextViews; uploadMark
	 * reads the TextViews, not the doubles.
	 */
	public class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location loc)
		{						
			curr_lat = loc.getLatitude();
			curr_lng = loc.getLongitude();
			// A fix of exactly 0,0 is shown as "0" rather than "0.0", so it matches the no-fix
			// check in doInBackground and the upload is refused.
			if (curr_lat == 0 && curr_lng == 0) {
				scrn_lat.setText("0");
        		scrn_lng.setText("0");
			} else {
				scrn_lat.setText(Double.toString(curr_lat));
        		scrn_lng.setText(Double.toString(curr_lng));
			}
			
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			
		}
	}
	
	
	@SuppressLint("NewApi")
	private void TakePhoto() {
		
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The output location is chosen before checking that a camera app exists, in the WAR
		// folder under the shared Pictures directory.
		fileUri = 	getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
		
		// resolveActivity returns null when no app handles image capture, and the toast points to
		// the note button instead.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, TAKE_PICTURE);
		}else{
		Toast.makeText(getApplicationContext(),"Sorry no camera app, write a note instead.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@SuppressLint("NewApi")
	private void MakeNote() {
		
    	Intent intent = new Intent(WarUp.this,  DrawActivity.class);
        // The note file location goes in as the output extra, and onActivityResult later decodes
        // that same path.
        intent.putExtra( MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
    
        startActivityForResult(intent, MAKE_NOTE);
	}
	
	/**
	 * onPreExecute snapshots the form on the UI thread. doInBackground posts it and returns the
	 * response body, "error" when validation fails, or null after an exception. onPostExecute
	 * handles these three outcomes.
	 */
	public class uploadMark extends AsyncTask<Void, Void, String> 
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
		if (skyBtn.isChecked()){
			str_sky = "1";
		}else {
			str_sky = "0";
		}
			num_handle = int_handle.toString();
			str_title = nameMark.getText().toString();
			// The title is prefixed with the handle text and a hyphen, so handle h with title
			// Bridge is sent as h-Bridge.
			str_title = text_handle+"-"+str_title;
			str_web = webPage.getText().toString();
			str_alt = howHigh.getText().toString();
			if (str_alt.isEmpty()) str_alt = "15";
		
        	str_msg = message.getText().toString();
        	// Coordinates come from the displayed text, so "0" here means the listener has not
        	// reported a non-zero fix.
        	str_lat = scrn_lat.getText().toString();
        	str_lng = scrn_lng.getText().toString();
        	       	
        	//show a progress dialog before uploading
        	progDiag = new ProgressDialog(WarUp.this);
    		progDiag.setMessage("Uploading...");
    		progDiag.show();
        }

		@Override
		protected String doInBackground(Void... params) 
		{				
		String serverResponse = null;
			
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(remotehost);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
		// check / validate bmp
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

	    // Uploads only with an image, a handle text, a handle id other than 0 and a GPS fix;
	    // otherwise it returns "error" without contacting the server.
	    if (yourSelectedImage != null && text_handle != null && !"0".equals(num_handle) && !"0".equals(str_lat) && !"0".equals(str_lng)) 
	    {
	    	// Compresses to JPEG at quality 100 in memory; the bytes are sent as the fileUpload
	    	// part named upload.jpg.
	    	yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    	byte[] data = bos.toByteArray();
	               
	        ByteArrayBody bab = new ByteArrayBody(data, "upload.jpg");
	            
	        reqEntity.addPart("fileUpload", bab);
	        
	        try { 
	            reqEntity.addPart("User", new StringBody(num_handle));
	            reqEntity.addPart("Title", new StringBody(str_title));
	            reqEntity.addPart("webPage", new StringBody(str_web));
	            reqEntity.addPart("howHigh", new StringBody(str_alt));
	            reqEntity.addPart("Lat", new StringBody(str_lat));
	            reqEntity.addPart("Lng", new StringBody(str_lng));
	            reqEntity.addPart("Sky", new StringBody(str_sky));
	            reqEntity.addPart("message", new StringBody(str_msg));
	           
	            postRequest.setEntity(reqEntity);
	                        
	            HttpResponse  response = httpClient.execute(postRequest);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	            
	            String sResponse;
	            StringBuilder s = new StringBuilder();

	            // readLine strips line breaks, so a reply of several lines is joined into one
	            // string.
	            while ((sResponse = reader.readLine()) != null) {
	                s.append(sResponse);
	            }
	            reader.close();
	            return s.toString();
	        } 
	        catch (Exception e) 
	        {
	        	// toasts must be shown on the UI thread
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			Toast.makeText(getApplicationContext(),"reqEntity error", Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        	// Logs with the exception class name as tag; serverResponse stays null, so
	        	// onPostExecute only dismisses the dialog.
	        	Log.e(e.getClass().getName(), e.getMessage(), e);
	         }
	        finally
	        {
	        	// Runs on success and on failure, after the reply has been fully read, releasing
	        	// the client's connections.
	        	httpClient.getConnectionManager().shutdown();
	        }
	    }
	    else
	    {
	    	serverResponse = "error";
	    }
	    
		return serverResponse;
		}
		
		@Override
		protected void onProgressUpdate(Void... unused) 
		{
			
		}
		
		@Override
		protected void onPostExecute(String sResponse) 
		{
			if (progDiag.isShowing()) progDiag.dismiss();
			
			// "error" is the value returned by the validation branch of doInBackground, and the
			// form is reset in that case too. A null result, from an exception, leaves the form
			// intact for a retry.
			if(sResponse == "error") 
		    {
		    	Toast.makeText(getApplicationContext(),"Error on image, handle or GPS. Sign back in and wait for GPS coords, or go outdoors to upload.", Toast.LENGTH_LONG).show();
		    	resetFormOnUpload();
		    }
		    else if (sResponse != null)
		    {
		    	resetFormOnUpload();
		    }      
		}
	}
	
	
	/**
	 * Clears the text fields and the image after a completed attempt; the GPS texts and the
	 * privacy setting are kept.
	 */
	private void resetFormOnUpload()
	{
    	scrnMsg2 = "Move away from this spot to view your last geotag.";
    	Toast.makeText(getApplicationContext(),scrnMsg2, Toast.LENGTH_SHORT).show();
    	
		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		getChosenImage().setImageBitmap(null);
		yourSelectedImage = null;
		
	}

	public ImageView getChosenImage() {
		return chosenImage;
	}

	public void setChosenImage(ImageView chosenImage) {
		this.chosenImage = chosenImage;
	}
	
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}
	
	@SuppressLint("NewApi")
	private static File getOutputMediaFile(int type) {
	
		File mediaFile = null;
		
		// Creates the WAR folder under the shared Pictures directory, with any missing parents,
		// and leaves an existing folder as it is.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "WAR");
		// Create the storage directory if it does not exist
		mediaStorageDir.mkdirs();
	//Create a media file name

	 	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	 	
	 		// The timestamp has one-second resolution, so names follow IMGyyyyMMdd_HHmmss.jpg and
	 		// two captures in the same second get the same name; any type other than the two
	 		// constants leaves mediaFile null.
	 		if (type == MEDIA_TYPE_IMAGE){
	 			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG"+ timeStamp + ".jpg");
	 		}else if (type == MEDIA_TYPE_VIDEO){
	 			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID"+ timeStamp + ".mp4");
	 		}
		
	return mediaFile;
	}
	
	}
