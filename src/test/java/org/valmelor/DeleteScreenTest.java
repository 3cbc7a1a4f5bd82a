/*
 * Tests DeleteScreen, reached through MainScreen and WarUp2's deltags button, which lists the
 * signed-on handle's geotags in list3 as maps with a "title" key. Tapping a row asks a question in
 * a dialog: the positive answer removes that geotag on the server and starts DeleteScreen again,
 * while the negative one sends no deltag.php request.
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeleteScreenTest extends BackendTest {

	/** Signs on, gives the handle two geotags, and opens DeleteScreen from WarUp2's deltags button. */
	private DeleteScreen openWithTwoGeotags() throws Exception {
		MainScreen main = signOnToMain("rover", "secret");
		addGeotag(7, "rover", "rover-Mill");
		addGeotag(8, "rover", "rover-Bridge");
		main.findViewById(R.id.upload).performClick();
		WarUp2 up = next(main, WarUp2.class);
		up.findViewById(R.id.deltags).performClick();
		DeleteScreen delete = next(up, DeleteScreen.class);
		ListView list = delete.findViewById(R.id.list3);
		// The adapter is set only after the geotags arrive, so its presence means the titles are
		// loaded.
		waitFor(() -> list.getAdapter() != null);
		// The rows keep the order 7 then 8, so position 0 is rover-Mill.
		assertEquals("rover-Mill", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		assertEquals("rover-Bridge", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
		return delete;
	}

	/** Taps the geotag at the position and answers MyDiagFrag's question with the button. */
	private static void tapAndAnswer(DeleteScreen delete, int position, int button) {
		ListView list = delete.findViewById(R.id.list3);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The dialog is shown through the main looper, so it is idled before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void yesDeletesTheTappedGeotagForever() throws Exception {
		DeleteScreen delete = openWithTwoGeotags();
		tapAndAnswer(delete, 0, DialogInterface.BUTTON_POSITIVE);
		waitForToast("Deleted forever.");
		// Only geotag 8 remains once 7 is deleted.
		assertEquals(Set.of(8), server.geotags.keySet());
		assertEquals(DeleteScreen.class.getName(), shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelLeavesIt() throws Exception {
		DeleteScreen delete = openWithTwoGeotags();
		tapAndAnswer(delete, 0, DialogInterface.BUTTON_NEGATIVE);
		// Idling after the negative answer lets anything it posted run before the request log is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Set.of(7, 8), server.geotags.keySet());
		assertFalse(server.requests.contains("POST /deltag.php"));
	}
}
