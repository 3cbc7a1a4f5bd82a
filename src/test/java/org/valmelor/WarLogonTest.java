/*
 * Drives the WarLogon sign-on screen under Robolectric against the server field inherited from
 * BackendTest. Each test fills in the two text fields and clicks sign-on, then checks four things:
 * the latest toast, WarLogon's static handleTxt and handleId, which activity was started next, and
 * which requests the server recorded.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.widget.EditText;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WarLogonTest extends BackendTest {

	/**
	 * Sets up a fresh WarLogon, types the handle and password, clicks the sign-on button and
	 * returns the activity. Callers can then read its toast, its fields and its next started
	 * activity. It is static and package-private, so other tests in the package can reuse it.
	 */
	static WarLogon signOn(String handle, String password) {
		WarLogon logon = Robolectric.setupActivity(WarLogon.class);
		((EditText) logon.findViewById(R.id.scrn_user)).setText(handle);
		((EditText) logon.findViewById(R.id.scrn_password)).setText(password);
		logon.findViewById(R.id.scrn_logon).performClick();
		return logon;
	}

	@Test
	public void theBackdoorHandleGoesStraightToTheMainScreenOnlyInADebugBuild() {
		// The handle is read from WarLogon's private static field, so the test follows whatever
		// value it holds. Without the debuggable flag, the backdoor handle with an empty password
		// gets the same empty-input toast as any handle, and no activity starts.
		String backdoor = ReflectionHelpers.getStaticField(WarLogon.class, "backdoor");
		WarLogon logon = signOn(backdoor, "");
		assertEquals("3. Oh, oh... nothing entered, please enter a unique handle and password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(logon).getNextStartedActivity());

		// Setting FLAG_DEBUGGABLE on the Robolectric application's info makes the same sign-on
		// open MainScreen and finish the logon screen.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		logon = signOn(backdoor, "");
		assertEquals(MainScreen.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logon.isFinishing());
	}

	@Test
	public void anEmptyHandleOrPasswordSendsNothing() {
		// Each pair leaves exactly one field empty. Both must be refused on the device: handleTxt
		// stays null, nothing starts, and the final check shows the server received no request at
		// all.
		for (String[] entry : new String[][] { { "", "secret" }, { "rover", "" } }) {
			WarLogon logon = signOn(entry[0], entry[1]);
			assertEquals("3. Oh, oh... nothing entered, please enter a unique handle and password.", ShadowToast.getTextOfLatestToast());
			assertNull(WarLogon.handleTxt);
			assertNull(shadowOf(logon).getNextStartedActivity());
		}
		assertEquals(List.of(), server.requests);
	}

	@Test
	public void aNewHandleSignsOnAndATakenOneStays() throws Exception {
		MainScreen main = signOnToMain("rover", "secret");
		// The id comes from the server's own record rather than a fixed number, so the welcome
		// toast and handleId are checked against whatever id the server assigned.
		int id = server.handles.get("rover").id;
		assertEquals("Welcome to W.A.R. You created the new handle rover at # " + id, ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(id), WarLogon.handleId);
		assertEquals("rover", WarLogon.handleTxt);
		assertEquals("rover", ((TextView) main.findViewById(R.id.handle)).getText().toString());
		assertTrue(server.overTls.contains("POST /gethandle.php"));

		// Signing on again with the taken handle but a different password must be refused.
		// handleId drops to 0, no activity starts, and both fields keep what was typed so the user
		// can correct them.
		WarLogon logon = signOn("rover", "guess");
		waitForToast("Shucks, the handle rover is already taken or your password is incorrect. Please try another.");
		assertEquals(Integer.valueOf(0), WarLogon.handleId);
		assertNull(shadowOf(logon).getNextStartedActivity());
		assertEquals("rover", ((EditText) logon.findViewById(R.id.scrn_user)).getText().toString());
		assertEquals("guess", ((EditText) logon.findViewById(R.id.scrn_password)).getText().toString());
	}

	@Test
	public void anUnreachableServerSignsNoOneOn() throws Exception {
		// Forces WarLogon's static check field to 0 and stops the server, so the sign-on can reach
		// nothing and must end in the WiFi toast without starting an activity.
		ReflectionHelpers.setStaticField(WarLogon.class, "check", 0);
		server.stop();
		WarLogon logon = signOn("rover", "secret");
		waitForToast("4. Oopsies, you may need to first sign on to WiFi through your browser.");
		assertNull(shadowOf(logon).getNextStartedActivity());
	}

	@Test
	public void whatReturnsToTheSplash() {
		// Compares the class name that ScreensTest.click returns for WarLogon's what button with
		// SplashScreen's.
		assertEquals(SplashScreen.class.getName(), ScreensTest.click(WarLogon.class, R.id.what));
	}
}
