package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WarLogonTest {

	@Before
	public void signedOff() {
		WarLogon.handleTxt = null;
		WarLogon.handleId = 0;
	}

	static WarLogon signOn(String handle, String password) {
		WarLogon logon = Robolectric.setupActivity(WarLogon.class);
		((EditText) logon.findViewById(R.id.scrn_user)).setText(handle);
		((EditText) logon.findViewById(R.id.scrn_password)).setText(password);
		logon.findViewById(R.id.scrn_logon).performClick();
		return logon;
	}

	@Test
	public void theBackdoorHandleGoesStraightToTheMainScreen() {
		String backdoor = ReflectionHelpers.getStaticField(WarLogon.class, "backdoor");
		WarLogon logon = signOn(backdoor, "");
		assertEquals(MainScreen.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logon.isFinishing());
	}

	@Test
	public void anEmptyHandleOrPasswordSendsNothing() {
		for (String[] entry : new String[][] { { "", "secret" }, { "rover", "" } }) {
			WarLogon logon = signOn(entry[0], entry[1]);
			assertEquals("3. Oh, oh... nothing entered, please enter a unique handle and password.", ShadowToast.getTextOfLatestToast());
			assertNull(WarLogon.handleTxt);
			assertNull(shadowOf(logon).getNextStartedActivity());
		}
	}

	@Test
	public void whatReturnsToTheSplash() {
		assertEquals(SplashScreen.class.getName(), ScreensTest.click(WarLogon.class, R.id.what));
	}
}
