package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenInTheManifestOpens() {
		Class<?>[] screens = { SplashScreen.class, WarLogon.class, MainScreen.class, WarUp2.class, WarUp.class,
				DrawActivity.class, DeleteScreen.class, ShareScreen2.class, ListImages4.class, ExitScreen.class, MixView.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
		}
	}

	@Test
	public void splashButtonsOpenTheirScreens() {
		assertEquals(WarLogon.class.getName(), clickOnSplash(R.id.start));
		assertEquals(ExitScreen.class.getName(), clickOnSplash(R.id.end));
		assertEquals(MixView.class.getName(), clickOnSplash(R.id.what));
	}

	private String clickOnSplash(int button) {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		splash.findViewById(button).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}
}
