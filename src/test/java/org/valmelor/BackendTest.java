package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;
import server.WarServer;

/** Runs the app's jobs against the backend's stand-in, started afresh for each test. */
@RunWith(BackendTest.Runner.class)
public abstract class BackendTest {
	/**
	 * android-all keeps a few org.apache.http classes that no longer match httpclient's; a device
	 * gives the app its own whole Apache HTTP client, and so does this runner, from the class path.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	static final String CRY = "Rally at the old mill";
	WarServer server;

	@Before
	public void startServer() throws Exception {
		server = WarServer.start(CRY);
		WarLogon.handleTxt = null;
		WarLogon.handleId = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the background work and the main looper run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			fail("timed out; the last toast was " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The items that the list on the screen shows. */
	static List<Object> items(Activity screen, int list) {
		ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
		List<Object> items = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** Opens the screen that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Gives the handle a geotag that it made before, with a small JPEG for its image. */
	WarServer.Geotag addGeotag(int id, String handle, String title) {
		WarServer.Geotag tag = new WarServer.Geotag();
		tag.id = id;
		tag.user = server.handles.get(handle).id;
		tag.title = title;
		tag.web = "http://mill.example";
		tag.lat = "45.5";
		tag.lng = "-73.6";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		tag.image = jpeg.toByteArray();
		server.geotags.put(id, tag);
		return tag;
	}

	/** Plays the part of another app that answers intents matching the filter. */
	static void installAppFor(IntentFilter filter) {
		ComponentName app = new ComponentName("org.example.other", "org.example.other.App" + filter.getAction(0).hashCode());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** Signs on through WarLogon, as a person would, and opens MainScreen. */
	static MainScreen signOnToMain(String handle, String password) throws InterruptedException {
		WarLogon logon = WarLogonTest.signOn(handle, password);
		waitFor(() -> shadowOf(logon).peekNextStartedActivity() != null);
		return next(logon, MainScreen.class);
	}
}
