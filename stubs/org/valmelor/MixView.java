// Stand-in for the augmented-reality camera view, a renderer over the camera and the sensors
// that can't be had here: it only opens and says what it stands in for.
package org.valmelor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MixView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Stand-in for the augmented-reality view.");
		setContentView(text);
	}
}
