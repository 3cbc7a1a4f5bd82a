/*
 * Tests ExitScreen's buttons: news toasts the cry that WarServer was started with, end returns to
 * SplashScreen, and tweet, rate and send start two VIEW intents and an email chooser, all carrying
 * the app's store link.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ExitScreenTest extends BackendTest {

	@Test
	public void newsShowsTheServersCry() throws Exception {
		Robolectric.setupActivity(ExitScreen.class).findViewById(R.id.news).performClick();
		// CRY is what BackendTest passed to WarServer.start, so seeing it as a toast shows the
		// screen got it from the server.
		waitForToast(CRY);
	}

	@Test
	public void endReturnsToTheSplash() {
		// ScreensTest.click opens a fresh screen, clicks the button and returns the class name of
		// the screen it started.
		assertEquals(SplashScreen.class.getName(), ScreensTest.click(ExitScreen.class, R.id.end));
	}

	@Test
	public void tweetRateAndSendOfferTheirIntents() {
		ExitScreen exit = Robolectric.setupActivity(ExitScreen.class);
		exit.findViewById(R.id.tweet).performClick();
		Intent tweet = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("https://twitter.com/intent/tweet?source=webclient&text=Starting W.A.R. with https://play.google.com/store/apps/details?id=org.valmelor2",
				tweet.getData().toString());

		exit.findViewById(R.id.rate).performClick();
		Intent rate = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=org.valmelor2", rate.getData().toString());

		exit.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// message/rfc822 is the MIME type of an email message.
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Join my W.A.R. party", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The invitation holds the fixed "____" where a handle would go; this screen does not fill
		// it in.
		assertEquals("Download from Google Play: https://play.google.com/store/apps/details?id=org.valmelor2. My Handle is: ____.",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
