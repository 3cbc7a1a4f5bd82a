/*
 * Tests the geotag upload screens WarUp2 and WarUp, which need a GPS location, a title and a
 * picture before uploadMark sends them to WarServer. One helper feeds a location through
 * Robolectric's LocationManager shadow and types the title; pickPicture answers the gallery
 * request with a media URI; the geotag the server then stores is compared with what was entered.
 * WarUp2 posts to tagupmobn2.php with the picture at half width, WarUp to tagupmobn.php at full
 * width, both over TLS. Other tests cover a failed upload, a missing picture, a drawn note, the
 * camera and GPS listeners removed on destroy.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import server.WarServer.Geotag;

public class GeotagTest extends BackendTest {

	/** Gives the screen a GPS fix at 45.5, -73.6 and the title Mill. */
	static void titleAtAGpsFix(Activity screen) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(-73.6);
		fix.setTime(System.currentTimeMillis());
		shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Location listeners are called on the main looper, so it is idled before the title is
		// typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.nameMark)).setText("Mill");
	}

	/** Picks a picture from the gallery, whose part the test plays, and returns its width. */
	static int pickPicture(Activity screen) {
		screen.findViewById(R.id.pickImage).performClick();
		// The gallery request is wrapped in a chooser, so the GET_CONTENT intent is read from its
		// EXTRA_INTENT.
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// receiveResult hands the screen RESULT_OK with a media content URI, as a gallery would;
		// the width is read from the image the screen then shows.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return chosenImage(screen).getWidth();
	}

	/** Plays the device's media store, which hands back the file that the camera is to fill. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the other operations do nothing,
			// queries returning null and deletes and updates reporting 0 rows.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private WarUp2 openWarUp2() throws Exception {
		// Going through sign-on and MainScreen's upload button gives WarUp2 the signed-on handle.
		MainScreen main = signOnToMain("rover", "secret");
		main.findViewById(R.id.upload).performClick();
		return next(main, WarUp2.class);
	}

	private static Bitmap chosenImage(Activity screen) {
		// The chosen picture is read back as the bitmap of the ImageView's BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.chosenImage)).getDrawable()).getBitmap();
	}

	@Test
	public void aPictureAtAGpsFixIsUploadedAsAGeotag() throws Exception {
		WarUp2 up = openWarUp2();
		titleAtAGpsFix(up);
		int picked = pickPicture(up);
		up.findViewById(R.id.uploadMark).performClick();
		waitForToast("Shazam! Tag completed.");

		// The server holds just this one geotag, so the first value is the upload.
		Geotag tag = server.geotags.values().iterator().next();
		// The stored title is the handle, a dash and the typed title: "rover" + "-" + "Mill".
		assertEquals("rover-Mill", tag.title);
		assertEquals(server.handles.get("rover").id, tag.user);
		assertEquals("45.5", tag.lat);
		assertEquals("-73.6", tag.lng);
		// WarUp2 sends the picture at half the picked width, by integer division: a picked width
		// of 101 arrives as 50.
		assertEquals(picked / 2, BitmapFactory.decodeByteArray(tag.image, 0, tag.image.length).getWidth());
		assertTrue(server.overTls.contains("POST /tagupmobn2.php"));
	}

	@Test
	public void aFailedUploadKeepsWhatWasEntered() throws Exception {
		WarUp2 up = openWarUp2();
		titleAtAGpsFix(up);
		pickPicture(up);
		// The server stops only after every field is filled, so the test can see that a failed
		// upload keeps the typed title "Mill".
		server.stop();
		up.findViewById(R.id.uploadMark).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("HTTP Status code : 0"));
		assertEquals("Mill", ((EditText) up.findViewById(R.id.nameMark)).getText().toString());
	}

	@Test
	public void withoutAPictureNothingIsSent() throws Exception {
		WarUp2 up = openWarUp2();
		titleAtAGpsFix(up);
		// No picture was picked, so the screen refuses before any request and says why in a toast.
		up.findViewById(R.id.uploadMark).performClick();
		waitForToast("Error on image, handle or GPS. Sign back in and wait for GPS coords, or go outdoors to upload.");
		assertFalse(server.requests.contains("POST /tagupmobn2.php"));
	}

	@Test
	public void aDrawnNoteBecomesTheChosenImage() {
		WarUp2 up = Robolectric.setupActivity(WarUp2.class);
		up.findViewById(R.id.noteBtn).performClick();
		IntentForResult note = shadowOf(up).getNextStartedActivityForResult();
		// The test builds DrawActivity itself from the intent the note button started for a
		// result, and saves a blank note.
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, note.intent).setup().get();
		draw.findViewById(R.id.notesave).performClick();
		// The result comes back as RESULT_CANCELED with no data, yet the screen still shows the
		// saved note file at half its width.
		shadowOf(up).receiveResult(note.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Upload note or attach image from gallery.", ShadowToast.getTextOfLatestToast());
		assertEquals(BitmapFactory.decodeFile(DrawActivity.getMsgFile().getPath()).getWidth() / 2, chosenImage(up).getWidth());
	}

	@Test
	public void theCameraGivesItsPlaceholder() {
		// The camera handler and the media store provider must be registered before the screen
		// opens and starts the capture.
		installAppFor(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		WarUp2 up = Robolectric.setupActivity(WarUp2.class);
		up.findViewById(R.id.photoBtn).performClick();
		IntentForResult shot = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// With RESULT_OK and no data, the chosen image must match the clip4 drawable pixel for
		// pixel, as sameAs compares.
		shadowOf(up).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(chosenImage(up).sameAs(BitmapFactory.decodeResource(up.getResources(), R.drawable.clip4)));
	}

	@Test
	public void warUpSendsTheGeotagAsMultipart() throws Exception {
		signOnToMain("rover", "secret");
		// WarUp opens directly, but signing on first still gives it the handle it uploads for.
		WarUp up = Robolectric.setupActivity(WarUp.class);
		titleAtAGpsFix(up);
		int picked = pickPicture(up);
		up.findViewById(R.id.uploadMark).performClick();
		waitForToast("Move away from this spot to view your last geotag.");

		Geotag tag = server.geotags.values().iterator().next();
		assertEquals("rover-Mill", tag.title);
		assertEquals("45.5", tag.lat);
		// WarUp keeps the picked width, unlike WarUp2.
		assertEquals(picked, BitmapFactory.decodeByteArray(tag.image, 0, tag.image.length).getWidth());
		assertTrue(server.overTls.contains("POST /tagupmobn.php"));
	}

	@Test
	public void closingAGeotagScreenStopsItsGps() {
		for (Class<? extends Activity> screen : List.of(WarUp2.class, WarUp.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			ShadowLocationManager gps = shadowOf(controller.get().getSystemService(LocationManager.class));
			// Setup must leave exactly one location listener registered, and destroy must remove
			// it; the failure message names the screen.
			assertEquals(1, gps.getRequestLocationUpdateListeners().size());
			controller.destroy();
			assertEquals(screen.getSimpleName(), List.of(), gps.getRequestLocationUpdateListeners());
		}
	}
}
