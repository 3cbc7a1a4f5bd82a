/*
 * Tests DrawActivity, whose first content child is the drawing view. A touch stroke followed by
 * notesave must write WARNote.jpg to external storage, the same file getMsgFile returns, as a JPEG
 * holding the stroke; noteerase must finish the screen, start it again and toast "Reset".
 */
package org.valmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {

	@Test
	public void aDrawnStrokeIsSavedAsAJpegNote() throws Exception {
		DrawActivity draw = Robolectric.setupActivity(DrawActivity.class);
		View drawView = ((ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0);
		// DOWN at (10,10) then MOVE to (200,200) draws a diagonal stroke through (100,100).
		drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 200, 0));
		draw.findViewById(R.id.notesave).performClick();

		File note = new File(Environment.getExternalStorageDirectory(), "WARNote.jpg");
		assertEquals(note, DrawActivity.getMsgFile());
		byte[] jpeg = Files.readAllBytes(note.toPath());
		// A JPEG begins with the bytes FF D8, so the first two bytes read as one big-endian number
		// must equal 0xFFD8.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		Bitmap saved = BitmapFactory.decodeFile(note.getPath());
		// The low byte of a pixel is its blue channel: on the stroke at (100,100) it must exceed
		// 128, while (5,100) lies off the diagonal and has no blue.
		assertTrue("the stroke is in the note", (saved.getPixel(100, 100) & 0xFF) > 128);
		assertEquals(0, saved.getPixel(5, 100) & 0xFF);
	}

	@Test
	public void eraseRestartsTheScreenBlank() {
		DrawActivity draw = Robolectric.setupActivity(DrawActivity.class);
		draw.findViewById(R.id.noteerase).performClick();
		assertTrue(draw.isFinishing());
		assertEquals(DrawActivity.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Reset", ShadowToast.getTextOfLatestToast());
	}
}
