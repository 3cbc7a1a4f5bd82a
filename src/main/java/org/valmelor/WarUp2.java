/*
 * Lets a signed-in user tag their current GPS position with an image and text fields and post the
 * tag to a remote server. onCreate wires the buttons: an image comes from the gallery, a camera
 * request or a drawn note, and each path returns through onActivityResult into the shared
 * yourSelectedImage bitmap, while a GPS listener writes the position into two on-screen text
 * views. Pressing upload runs formatMark, which copies the form fields on the UI thread, then in
 * the background checks the image, handle and coordinates, JPEG-encodes the bitmap to Base64 and
 * fills the shared rparams. Its post-execute step calls makeHTTPCall, which posts rparams
 * asynchronously and clears the form on success.
 */
package org.valmelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class WarUp2 extends Activity {
	private ImageView chosenImage;
	private EditText nameMark, webPage, howHigh, message;
	private TextView scrn_lat, scrn_lng, handleNum;
	ToggleButton skyBtn;

	/**
	 * The str_* fields below hold values copied from the form by formatMark.onPreExecute; their
	 * initial values are replaced on each upload attempt.
	 */
	public String LiveName, LiveID;
	private double curr_lat;
	private double curr_lng;

	private Bitmap yourSelectedImage = null;
	private String str_lat = "0";
	private String str_lng = "0";
	/**
	 * Endpoint that makeHTTPCall posts the tag parameters to.
	 */
	private String remotehost = "https://tagging.example/tagupmobn2.php";
	private String str_title = "", str_web = "", str_alt = "15",
			str_msg = " ";
	private String scrnMsg, scrnMsg2;

	/**
	 * Copied from WarLogon's static handle fields when this activity instance is constructed, so a
	 * later sign-in only shows up in a new instance.
	 */
	private final Integer int_handle = WarLogon.handleId;
	private String num_handle;
	private final String str_handle = WarLogon.handleTxt;
	/**
	 * "1" marks a tag as restricted to the private clique and "0" as public; the toggle listener
	 * sets it and onPreExecute sets it again from the toggle state.
	 */
	private String str_sky = "1";

	private final String text_handle = WarLogon.handleTxt;
	private ProgressDialog progDiag = null;
	private String encodedStr = null;
	private LocationListener mlocListener;

	/**
	 * Reused across uploads: doInBackground puts each key again, replacing the previous value
	 * before makeHTTPCall sends it.
	 */
	private RequestParams rparams = new RequestParams();
	private MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);
	private ByteArrayBody bab = null;

	public Integer sky;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to load the returned image.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int MAKE_NOTE = 3;
	private Uri fileUri;
	private File pictureFile;
	
	/**
	 * Type selectors for getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main3);


		// Fades from fully visible to invisible in 500 ms and reverses forever, so a button blinks
		// to show it is the suggested next step.
		Animation animation = new AlphaAnimation(1,0); //to change visibility from visible to invisible
		animation.setDuration(500); //half-second duration for each animation cycle
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
		animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.

		AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoomout);
		// Played once on the upload button when it is pressed.
		Animation rotateAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotatebtn);

		TextView txt_handle = (TextView) findViewById(R.id.handle);
		txt_handle.setText(text_handle);

		final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
		final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
		takePhoto.startAnimation(animation);
		final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
		makeNote.startAnimation(animation);
		ImageButton deltags = (ImageButton) findViewById(R.id.deltags);

		skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
		// Starts selected, so a tag is private ("1") unless the user switches it off.
		skyBtn.setSelected(true);// protected by default
		skyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked state decides visibility: checked gives "1" (private clique),
				// unchecked gives "0" (public).
				if (((ToggleButton) v).isChecked()) {
				// set private
					skyBtn.setSelected(true);
					str_sky = "1";
					Toast.makeText(
									WarUp2.this.getApplicationContext(),
									"Restricted viewing for private clique.",
									Toast.LENGTH_SHORT).show();

				} else {
				// set public
					str_sky = "0";
					Toast.makeText(
									WarUp2.this.getApplicationContext(),
									"For general public viewing.",
									Toast.LENGTH_SHORT).show();

				}
			}
		});

		// Must be set before any onActivityResult branch calls setImageBitmap on chosenImage.
		setChosenImage((ImageView) findViewById(R.id.chosenImage));

		nameMark = (EditText) findViewById(R.id.nameMark);
		webPage = (EditText) findViewById(R.id.webPage);
		howHigh = (EditText) findViewById(R.id.howHigh);
		message = (EditText) findViewById(R.id.msg);

		scrn_lat = (TextView) findViewById(R.id.scrn_lat);
		scrn_lng = (TextView) findViewById(R.id.scrn_lng);
		// "0" is the sentinel that doInBackground rejects, so uploading is refused until a GPS fix
		// arrives.
		scrn_lat.setText("0");
		scrn_lng.setText("0");

		final ImageButton uploadMark = (ImageButton) findViewById(R.id.uploadMark);

		// Starts GPS updates; the listener registered here is removed in onDestroy.
		getCurrGPS();

		pickImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After a picture is chosen, the blinking moves to the upload button to suggest
				// the next step.
				view.clearAnimation();
				uploadMark.startAnimation(animation);
				takePhoto.clearAnimation();
				makeNote.clearAnimation();

				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				// Without any app that handles ACTION_GET_CONTENT for images, the chooser cannot
				// start and a toast is shown instead.
				try {
					startActivityForResult(
							Intent.createChooser(i, "Select Picture"),
							SELECT_PICTURE);
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(WarUp2.this.getApplicationContext(),
							"Perhaps install a File manager or File explorer",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				pickImage.startAnimation(animation);
				makeNote.clearAnimation();
				TakePhoto();
			}
		});

		makeNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				pickImage.clearAnimation();
				takePhoto.clearAnimation();
				uploadMark.startAnimation(animation);
				MakeNote();
			}
		});

		uploadMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(rotateAnim);
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				pickImage.clearAnimation();

				// Only checks that some active network exists; the actual request can still fail
				// and is reported in makeHTTPCall's onFailure.
				if (!isNetworkAvailable()) {
					Toast.makeText(
									WarUp2.this.getApplicationContext(),
									"Ooopsies, no internet connection, please use your settings or browser to connect first.",
									Toast.LENGTH_SHORT).show();
				} else {
					// A new AsyncTask is created on each press because an AsyncTask instance may
					// be executed only once.
					new formatMark().execute();
					
				}
			}
		});

		deltags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WarUp2.this, DeleteScreen.class);
				intent.putExtra("handle", str_handle);
				startActivity(intent);
			}
		});
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A null NetworkInfo means no active network; a non-null value is treated as available.
	    return activeNetworkInfo != null;
	}

	public void triggerAsyncUpload(){
		
		makeHTTPCall();
	}

	public void makeHTTPCall(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The client runs the POST off the UI thread and calls the handler methods back on the UI
		// thread, which is why they can show toasts and change views.
		httpClient.post(remotehost, rparams , new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				Toast.makeText(WarUp2.this.getApplicationContext(),
						"Shazam! Tag completed.", Toast.LENGTH_SHORT).show();
				// Clears the text fields and the bitmap, so the next doInBackground fails its
				// image check until a new image is chosen.
				resetFormOnUpload();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// called when the request fails or the HTTP status is not a success
				progDiag.hide();
				// 404 and 500 get specific messages; any other status, including 0 when no
				// response arrived, falls through to the generic message that shows the code.
				if (statusCode == 404) {
					Toast.makeText(WarUp2.this.getApplicationContext(),
							"Requested resource not found", Toast.LENGTH_LONG)
					.show();
				} else if (statusCode == 500) {
					Toast.makeText(WarUp2.this.getApplicationContext(),
							"Something went wrong at server end",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							WarUp2.this.getApplicationContext(),
							"Error Occured n Most Common Error: n1. Device not connected to Internetn2. Web App is not deployed in App servern3. App server is not runningn HTTP Status code : "
									+ statusCode, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override @SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		BitmapFactory.Options ops = new BitmapFactory.Options();
		// inSampleSize 2 halves each dimension while decoding, e.g. a 1200x800 note decodes to
		// 600x400; these options are used only by the MAKE_NOTE branch.
		ops.inSampleSize = 2;
		ops.inPurgeable = true;
		
		switch (requestCode) {

		case SELECT_PICTURE:
			if (resultCode == RESULT_OK) {
				// A cancelled pick or an empty result leaves the previously chosen image in place.
				if (data.getData() != null) {
					Uri uri = data.getData();

					try {
						yourSelectedImage = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), uri);
						chosenImage.setImageBitmap(yourSelectedImage);

					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this.getApplicationContext(),
								"Image could not be read.", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			
		case TAKE_PICTURE:

			try {
				// This branch does not read the file at fileUri; it loads the bundled drawable
				// into yourSelectedImage and tells the user to attach the photo through the file
				// manager.
				yourSelectedImage = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.clip4);
				Toast.makeText(this.getApplicationContext(),
						"Created /Pictures/War directory", Toast.LENGTH_SHORT)
						.show();
				
				this.getChosenImage().setImageBitmap(yourSelectedImage);
				
				Toast.makeText(this.getApplicationContext(),
						"Attach your image or photo from the file manager ",
						Toast.LENGTH_SHORT).show();
			}

			catch (Exception e) {
				Toast.makeText(this.getApplicationContext(),
						"Not saved. Try a different camera app.",
						Toast.LENGTH_SHORT).show();
			}

			break;
			
		case MAKE_NOTE:
			try {
				// Reads the note image from the file DrawActivity.getMsgFile returns, the same
				// path MakeNote passed as EXTRA_OUTPUT.
				yourSelectedImage = BitmapFactory.decodeFile(
						DrawActivity.getMsgFile().toString(), ops);
				
				chosenImage.setImageBitmap(yourSelectedImage);
				Toast.makeText(getApplicationContext(),
						"Upload note or attach image from gallery.",
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				Toast.makeText(this.getApplicationContext(),
						"Note could not be saved.", Toast.LENGTH_SHORT).show();
			}

			break; 
		}
	}

	protected void getCurrGPS() {

		// ---use the LocationManager class to obtain GPS locations---
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mlocListener = new MyLocationListener();
		// Minimum time 0 ms and distance 0 m request every update the GPS provider delivers.
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				mlocListener);

	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void TakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target file is created in Pictures/WAR before the camera starts, with a timestamped
		// name such as IMG<yyyyMMdd_HHmmss>.jpg.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

		// resolveActivity returns null when no installed app can handle the capture intent, so the
		// user is sent to the note option instead.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, TAKE_PICTURE);
		} else {

			Toast.makeText(getApplicationContext(),
					"Sorry no camera app, write a note instead.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void MakeNote() {

		Intent intent = new Intent(this, DrawActivity.class);
		// The drawing screen is given the same file that the MAKE_NOTE branch of onActivityResult
		// decodes afterwards.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
		startActivityForResult(intent, MAKE_NOTE);
	}

	private void resetFormOnUpload() {
		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		getChosenImage().setImageBitmap(null);
		yourSelectedImage = null;
	}

	/**
	 * Writes each fix into curr_lat/curr_lng and into the two screen fields that formatMark later
	 * reads as strings.
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			curr_lat = loc.getLatitude();
			curr_lng = loc.getLongitude();

			// A fix of exactly (0, 0) is shown as "0" so doInBackground treats it as no fix; any
			// other value is written with Double.toString, e.g. 0.0 for one zero coordinate, which
			// passes the "0" check.
			if (curr_lat == 0 && curr_lng == 0) 
			{
				scrn_lat.setText("0");
				scrn_lng.setText("0");
			} else {
				scrn_lat.setText(Double.toString(curr_lat));
				scrn_lng.setText(Double.toString(curr_lng));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * Runs in three phases: onPreExecute on the UI thread reads the views, doInBackground prepares
	 * rparams, and onPostExecute on the UI thread either reports an error or starts the HTTP post.
	 */
	public class formatMark extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Read from the toggle state again so the value matches the button even if its click
			// listener did not run.
			if (skyBtn.isChecked()) {
				str_sky = "1";
			} else {
				str_sky = "0";
			}
			
			num_handle = int_handle.toString();

			str_title = nameMark.getText().toString();
			// The title is prefixed with the handle text, e.g. handle "rover" and name "Bridge"
			// give "rover-Bridge".
			str_title = text_handle + "-" + str_title;
			str_web = webPage.getText().toString();
			str_alt = howHigh.getText().toString();
			// An empty altitude field falls back to "15".
			if (str_alt.isEmpty()) {
				str_alt = "15";
			}
			str_msg = message.getText().toString();
			// Coordinates are taken from the on-screen text, so the "0" placeholders reach the
			// check in doInBackground unchanged.
			str_lat = scrn_lat.getText().toString();
			str_lng = scrn_lng.getText().toString();

			progDiag = new ProgressDialog(WarUp2.this);
			progDiag.setMessage("Tagging this spot..");
			progDiag.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected String doInBackground(Void... params) {

			String sResponse = "";

			// Any missing image, missing handle text, handle id 0, or latitude or longitude still
			// at "0" returns "error", and rparams is left untouched.
			if ((yourSelectedImage == null) || (text_handle == null)
					|| ("0".equals(num_handle)) || ("0".equals(str_lat))
					|| ("0".equals(str_lng))) {
				sResponse = "error";

			} else {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
				int newx = yourSelectedImage.getWidth();
				int newy = yourSelectedImage.getHeight();
				// Both dimensions are halved before compression, e.g. 3000x2000 becomes 1500x1000,
				// then encoded as JPEG at quality 80.
				newx = newx / 2;
				newy = newy / 2;

				Bitmap tempBmp = Bitmap.createScaledBitmap(yourSelectedImage,
						newx, newy, true);
				tempBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				
				byte[] data = bos.toByteArray();

				try {
					encodedStr = Base64.encodeToString(data, Base64.DEFAULT);

				} catch (OutOfMemoryError e) {
					bos = new ByteArrayOutputStream();
					tempBmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					encodedStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
					Log.e("war", "Out of memory caught");
				}
				try {
					bos.close();
				} catch (IOException e) {
					Log.e("War", "error closing byte stream");
				}

				// Keys sent to the server; the image travels as a Base64 text field, not as a file
				// part.
				rparams.put("fileUpload", encodedStr);
				rparams.put("User", num_handle);
				rparams.put("Title", str_title);
				rparams.put("webPage", str_web);
				rparams.put("howHigh", str_alt);
				rparams.put("Lat", str_lat);
				rparams.put("Lng", str_lng);
				rparams.put("Sky", str_sky);
				rparams.put("message", str_msg);

			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String sResponse) {

			if (progDiag.isShowing())
				progDiag.dismiss();
			
			// "error" is the only value doInBackground produces besides the empty string, and the
			// empty string leads to the upload.
			if (sResponse == "error") {
				Toast.makeText(
								WarUp2.this.getApplicationContext(),
								"Error on image, handle or GPS. Sign back in and wait for GPS coords, or go outdoors to upload.",
								Toast.LENGTH_LONG).show();

			} else {
				triggerAsyncUpload();

			}
		}
	}

	public ImageView getChosenImage() {
		return chosenImage;
	}

	public void setChosenImage(ImageView chosenImage) {
		this.chosenImage = chosenImage;
	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "WAR");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		mediaStorageDir.mkdirs();

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is built from a prefix and the second-resolution timestamp, so two calls within
		// the same second give the same path.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}
}
