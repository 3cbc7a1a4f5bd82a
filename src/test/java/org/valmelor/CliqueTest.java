/*
 * Drives ShareScreen2, the clique screen opened from MainScreen's share button, against WarServer.
 * list shows the signed-on handle's clique and list2 the handles that pinged it, each under a
 * header row, with members written as "id - handle". Adding and deleting end by starting
 * ShareScreen2 again, so press waits for that start and opens the new screen; the tests then read
 * server.handles to see what the server stored. In these tests ids follow sign-on order: the first
 * handle signed on gets 1, the second 2.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.WarServer.Handle;

public class CliqueTest extends BackendTest {

	/** Signs on and opens the clique screen from MainScreen's share button. */
	private ShareScreen2 openClique(String handle) throws Exception {
		// Each call signs on again through WarLogon, so calling it for a second handle switches
		// which handle the screen belongs to.
		MainScreen main = signOnToMain(handle, "secret");
		main.findViewById(R.id.share).performClick();
		return listed(next(main, ShareScreen2.class));
	}

	private static ShareScreen2 listed(ShareScreen2 clique) throws Exception {
		// The lists are filled in the background after the screen opens; each holds at least its
		// header row once loaded, so a size above zero means done.
		waitFor(() -> items(clique, R.id.list).size() > 0 && items(clique, R.id.list2).size() > 0);
		return clique;
	}

	/** Enters the handle, presses the button and waits for the screen to come back. */
	private static ShareScreen2 press(ShareScreen2 clique, int button, String handle) throws Exception {
		((EditText) clique.findViewById(R.id.handle)).setText(handle);
		// peekNextStartedActivity leaves the intent queued, so next() can still take it with
		// getNextStartedActivity and check its class.
		clique.findViewById(button).performClick();
		waitFor(() -> shadowOf(clique).peekNextStartedActivity() != null);
		return listed(next(clique, ShareScreen2.class));
	}

	/**
	 * The server's record for the handle, whose clique and pings hold member ids.
	 */
	private Handle handle(String name) {
		return server.handles.get(name);
	}

	@Test
	public void opensWithTheCliqueAndThePings() throws Exception {
		signOnToMain("scout", "secret");
		signOnToMain("rover", "secret");
		// Seeds rover's clique and pings with scout's id straight on the server, before the screen
		// loads them.
		handle("rover").clique.add(handle("scout").id);
		handle("rover").pings.add(handle("scout").id);
		ShareScreen2 clique = openClique("rover");
		// The header counts as an item, so one member gives a count of 2.
		assertEquals(List.of("HANDLES IN rover CLIQUE: ", "1 - scout"), items(clique, R.id.list));
		assertEquals(List.of("HANDLES THAT PINGED rover", "1 - scout"), items(clique, R.id.list2));
		assertEquals(2, ((ListView) clique.findViewById(R.id.list)).getCount());
		assertEquals(2, ((ListView) clique.findViewById(R.id.list2)).getCount());

		installAppFor(new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		ListView crew = clique.findViewById(R.id.list);
		// Row 1 is scout, below the header; the tap starts a chooser whose wrapped intent carries
		// a subject built from the row's text.
		crew.performItemClick(crew.getAdapter().getView(1, null, crew), 1, 1);
		Intent chooser = shadowOf(clique).getNextStartedActivity();
		assertEquals("Hi 1 - scout - Let's chat.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		// Null here shows the tap started exactly one activity.
		assertNull(shadowOf(clique).getNextStartedActivity());
	}

	@Test
	public void addsAHandleThatExistsOnce() throws Exception {
		signOnToMain("scout", "secret");
		// scout signed on first, so it exists on the server and the add succeeds.
		ShareScreen2 clique = press(openClique("rover"), R.id.add, "scout");
		assertTrue(ShadowToast.showedToast("Done"));
		assertEquals(List.of("HANDLES IN rover CLIQUE: ", "1 - scout"), items(clique, R.id.list));

		// Adding the same handle again is refused, and ghost never signed on; after three adds
		// rover's clique still holds only id 1.
		clique = press(clique, R.id.add, "scout");
		assertTrue(ShadowToast.showedToast("The handle is already in your clique."));
		press(clique, R.id.add, "ghost");
		assertTrue(ShadowToast.showedToast("Ooops.The handle does not exist. Try another."));
		assertEquals(List.of(1), handle("rover").clique);
	}

	@Test
	public void removesAHandleInTheClique() throws Exception {
		signOnToMain("scout", "secret");
		// The inner press adds scout, and the screen it returns is where scout is deleted, leaving
		// only the header.
		ShareScreen2 clique = press(press(openClique("rover"), R.id.add, "scout"), R.id.del, "scout");
		assertEquals(List.of("HANDLES IN rover CLIQUE: "), items(clique, R.id.list));

		// Deleting a handle no longer in the clique only toasts.
		press(clique, R.id.del, "scout");
		assertTrue(ShadowToast.showedToast("Oops. Handle is not in your clique."));
	}

	@Test
	public void aPingReachesTheHandleThatClearsIt() throws Exception {
		signOnToMain("scout", "secret");
		ShareScreen2 clique = openClique("rover");
		((EditText) clique.findViewById(R.id.handle)).setText("scout");
		// A ping does not restart the screen, so the test waits for the toast instead of using
		// press.
		clique.findViewById(R.id.hit).performClick();
		waitForToast("Ping successful.");

		// Opening the screen as scout shows rover, id 2, as the pinger.
		clique = openClique("scout");
		assertEquals(List.of("HANDLES THAT PINGED scout", "2 - rover"), items(clique, R.id.list2));
		// The negative answer must keep rover's id in scout's pings on the server.
		answerPing(clique, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Nothing done.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(2), handle("scout").pings);

		answerPing(clique, DialogInterface.BUTTON_POSITIVE);
		waitForToast("Done");
		assertEquals(List.of(), handle("scout").pings);
		// A confirmed clear restarts ShareScreen2; next() checks that start, and null afterwards
		// shows nothing else was started.
		next(clique, ShareScreen2.class);
		assertNull(shadowOf(clique).getNextStartedActivity());
	}

	@Test
	public void aServerThatIsDownIsReportedSo() throws Exception {
		ShareScreen2 clique = openClique("rover");
		// Stopping the server after the lists loaded makes the following requests fail; ping and
		// add each report their own toast, and add reuses "scout" still in the field.
		server.stop();
		((EditText) clique.findViewById(R.id.handle)).setText("scout");
		clique.findViewById(R.id.hit).performClick();
		waitForToast("System error. Try again.");
		clique.findViewById(R.id.add).performClick();
		waitForToast("Incomplete transaction. Please try again.");
	}

	/**
	 * Taps row 1 of list2, the first pinger below the header, answers the AlertDialog, then idles
	 * the main looper so anything the button posted there has run before the test checks.
	 */
	private static void answerPing(ShareScreen2 clique, int button) {
		ListView pings = clique.findViewById(R.id.list2);
		pings.performItemClick(pings.getAdapter().getView(1, null, pings), 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void invitesOpensImagesAndRefreshes() throws Exception {
		ShareScreen2 clique = openClique("rover");
		// send starts a chooser over a mail intent whose subject and text name the signed-on
		// handle.
		clique.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(clique).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Join my W.A.R. party at rover", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Download Android app from Google Play: https://play.google.com/store/apps/details?id=org.valmelor2. "
				+ "My clique handle is: rover. Add me to your clique.", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Each button leaves the screen, so a fresh one is opened for the next button.
		clique = openClique("rover");
		clique.findViewById(R.id.getimages).performClick();
		next(clique, ListImages4.class);

		clique = openClique("rover");
		clique.findViewById(R.id.refresh).performClick();
		// refresh starts ShareScreen2 again, and listed waits for both lists to reload.
		listed(next(clique, ShareScreen2.class));
	}

	@Test
	public void notSignedOnItAsksToSignOnFirst() {
		// BackendTest clears WarLogon.handleTxt, so the screen opens signed off; it toasts at once
		// and server.requests stays empty.
		Robolectric.setupActivity(ShareScreen2.class);
		assertEquals("Error with user handle. Go back, sign on and wait for confirmation", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), server.requests);
	}
}
