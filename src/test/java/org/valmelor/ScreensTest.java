/*
 * Checks screens that need no sign-on: each listed activity must build through setup, and each
 * Button and ImageButton under it, and under the popup3 layout shown over ListImages4, must be
 * wider than zero with its image not shrunk. The click helper, which ExitScreenTest also uses,
 * opens a fresh screen, clicks one button and returns the class name of the screen started, which
 * the other tests compare for SplashScreen and MainScreen.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens that need no backend; BackendTest gives each test a signed-off start. */
public class ScreensTest extends BackendTest {

	@Test
	public void everyScreenInTheManifestOpens() {
		Class<?>[] screens = { SplashScreen.class, WarLogon.class, MainScreen.class, WarUp2.class, WarUp.class,
				DrawActivity.class, DeleteScreen.class, ShareScreen2.class, ListImages4.class, ExitScreen.class, MixView.class };
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
			// popup3 is not in the screen's view tree, so it is inflated and shown in a
			// PopupWindow anchored at listeven; idling lays it out, so its buttons have widths.
			if (screen == ListImages4.class) {
				View popup = activity.getLayoutInflater().inflate(R.layout.popup3, null);
				new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
						.showAtLocation((View) activity.findViewById(R.id.listeven), Gravity.CENTER, 0, 0);
				shadowOf(Looper.getMainLooper()).idle();
				assertButtonsShow("popup", popup);
			}
			assertButtonsShow(screen.getSimpleName(), activity.getWindow().getDecorView());
		}
	}

	/** Each button under the view is laid out wider than nothing, and draws its image unshrunk. */
	private static void assertButtonsShow(String screen, View view) {
		// Groups are walked depth first; only leaf Buttons and ImageButtons are checked.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertButtonsShow(screen, ((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof Button || view instanceof ImageButton) {
			// The content description names the failing button in the message.
			assertTrue(screen + " " + view.getContentDescription(), view.getWidth() > 0);
			if (view instanceof ImageButton) {
				float[] matrix = new float[9];
				((ImageButton) view).getImageMatrix().getValues(matrix);
				// MSCALE_X below 1 means the image matrix shrinks the drawable across; 0.5 would
				// draw it at half width.
				assertTrue(screen + " " + view.getContentDescription(), matrix[Matrix.MSCALE_X] >= 1);
			}
		}
	}

	@Test
	public void splashButtonsOpenTheirScreens() {
		assertEquals(WarLogon.class.getName(), click(SplashScreen.class, R.id.start));
		assertEquals(ExitScreen.class.getName(), click(SplashScreen.class, R.id.end));
		assertEquals(MixView.class.getName(), click(SplashScreen.class, R.id.what));
	}

	@Test
	public void mainScreenShowsTheHandleAndOpensItsScreens() {
		// MainScreen reads WarLogon.handleTxt, which BackendTest resets to null before each test,
		// so it is set here without signing on.
		WarLogon.handleTxt = "rover";
		MainScreen main = Robolectric.setupActivity(MainScreen.class);
		assertEquals("rover", ((TextView) main.findViewById(R.id.handle)).getText().toString());
		// Each click builds a fresh MainScreen, which still sees "rover" in handleTxt.
		assertEquals(WarUp2.class.getName(), click(MainScreen.class, R.id.upload));
		assertEquals(MixView.class.getName(), click(MainScreen.class, R.id.view));
		assertEquals(ShareScreen2.class.getName(), click(MainScreen.class, R.id.share));
	}

	/** Clicks a button on a fresh screen and returns the class of the screen that it opens. */
	static String click(Class<? extends Activity> screen, int button) {
		Activity activity = Robolectric.setupActivity(screen);
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
