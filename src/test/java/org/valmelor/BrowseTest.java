/*
 * Drives ListImages4 against WarServer: a handle typed into searchTxt is searched with btnsearch,
 * and its geotags come back split over two lists, with id 7 landing in listodd and id 8 in
 * listeven for rover. searchedRover signs on and seeds those two geotags before the screen opens,
 * so the tests that use it start from two filled lists. The tests check the popup that a tapped
 * title opens and the intents its buttons start, the toasts for an empty and an unknown handle,
 * and that a second search is refused until btnrefresh empties both lists.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends BackendTest {

	/**
	 * The text is set before the click because the screen reads the handle when btnsearch is
	 * pressed.
	 */
	private static void search(ListImages4 browse, String handle) {
		((EditText) browse.findViewById(R.id.searchTxt)).setText(handle);
		browse.findViewById(R.id.btnsearch).performClick();
	}

	/** Searches a handle with one odd and one even geotag, and waits for both lists. */
	private ListImages4 searchedRover() throws Exception {
		// Signing on comes before addGeotag, which reads rover's id from server.handles and would
		// fail on a handle the server lacks.
		signOnToMain("rover", "secret");
		addGeotag(7, "rover", "rover-Mill");
		addGeotag(8, "rover", "rover-Bridge");
		ListImages4 browse = Robolectric.setupActivity(ListImages4.class);
		search(browse, "rover");
		// Both lists sit in one condition, so the helper returns only once each is filled;
		// List.equals also rejects extra or missing rows.
		waitFor(() -> items(browse, R.id.listodd).equals(List.of("rover-Mill"))
				&& items(browse, R.id.listeven).equals(List.of("rover-Bridge")));
		return browse;
	}

	/**
	 * Reads a TextView inside the popup's content view by its id.
	 */
	private static String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void aTappedTitleShowsItsGeotagInAPopup() throws Exception {
		ListImages4 browse = searchedRover();
		ListView odd = browse.findViewById(R.id.listodd);
		// Row 0 of listodd is rover-Mill; the popup appears only after background work, so the
		// test polls Robolectric's latest popup window instead of reading it at once.
		odd.performItemClick(odd.getAdapter().getView(0, null, odd), 0, 0);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		assertEquals("rover-Mill", text(view, R.id.poptitle));
		assertEquals("http://mill.example at 45.5,-73.6", text(view, R.id.popdesc));
		// addGeotag made a 40 by 30 JPEG, so a bitmap width of 40 shows the image was decoded at
		// full size.
		assertEquals(40, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.popimage)).getDrawable()).getBitmap().getWidth());

		// Registers another app for VIEW intents with the streetview and geo schemes that the
		// where and map buttons use, and one for plain-text SEND for share, so each intent below
		// has an activity that resolves it.
		IntentFilter street = new IntentFilter(Intent.ACTION_VIEW);
		street.addDataScheme("google.streetview");
		street.addDataScheme("geo");
		installAppFor(street);
		installAppFor(new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		view.findViewById(R.id.share).performClick();
		// The share text puts a space after the comma between the coordinates, unlike popdesc.
		assertEquals("http://mill.example titled 'rover-Mill' at 45.5, -73.6",
				shadowOf(browse).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		view.findViewById(R.id.where).performClick();
		assertEquals("google.streetview:cbll=45.5,-73.6&cbp=1,99.56,,1,-5.27&mz=21",
				shadowOf(browse).getNextStartedActivity().getData().toString());
		view.findViewById(R.id.map).performClick();
		assertEquals("geo:45.5,-73.6?q=45.5,-73.6(rover-Mill)&iwloc=A&hl=es",
				shadowOf(browse).getNextStartedActivity().getData().toString());
		// The close button must dismiss the popup itself, not merely hide its content.
		view.findViewById(R.id.close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void emptyAndUnknownSearchesFindNothing() throws Exception {
		ListImages4 browse = Robolectric.setupActivity(ListImages4.class);
		// An empty handle is rejected at once with a toast, so no waiting is needed before
		// checking it.
		search(browse, "");
		assertEquals("First enter a clique or handle...", ShadowToast.getTextOfLatestToast());
		search(browse, "ghost");
		waitForToast("Shucks, That handle may not exist or the network is down.");
		// server.requests records each request as method and path; getmyodd.php must be absent, so
		// a handle that fails the lookup sends no list request.
		assertFalse(server.requests.contains("POST /getmyodd.php"));
	}

	@Test
	public void refreshEmptiesTheListsForTheNextSearch() throws Exception {
		ListImages4 browse = searchedRover();
		// A search over filled lists only toasts; listodd keeps its row.
		search(browse, "rover");
		assertEquals("Reset before searching again...", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("rover-Mill"), items(browse, R.id.listodd));
		browse.findViewById(R.id.btnrefresh).performClick();
		assertEquals(List.of(), items(browse, R.id.listodd));
		assertEquals(List.of(), items(browse, R.id.listeven));
		// items() returns an empty list even when the adapter is null, so the ListView's own count
		// is checked as well.
		assertEquals(0, ((ListView) browse.findViewById(R.id.listodd)).getCount());

		// After the refresh, a failed search must leave listeven empty rather than bringing back
		// rover-Bridge.
		search(browse, "ghost");
		waitForToast("Shucks, That handle may not exist or the network is down.");
		assertEquals(List.of(), items(browse, R.id.listeven));
		assertEquals(0, ((ListView) browse.findViewById(R.id.listeven)).getCount());
	}
}
