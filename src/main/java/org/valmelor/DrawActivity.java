/*
 * Shows a full-screen finger-drawing canvas with erase and save buttons laid over it. Erase
 * restarts the activity with its own intent, which gives a fresh, blank DrawView. Save writes the
 * view's drawing cache as a full-quality JPEG named WARNote.jpg in the external storage root. It
 * then publishes the file through the static msgFile, which getMsgFile exposes and which becomes
 * null if the write fails.
 */
package org.valmelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawActivity extends Activity {


    private DrawView drawView;
    private Bitmap bm;
    /**
     * Static so the saved file outlives this activity instance; null until a save succeeds, and
     * null again after a failed save.
     */
    public static File msgFile;
    
    
    LayoutInflater controlInflater = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // add the draw view
	    drawView = new DrawView(this);
	    drawView.requestLayout();
	    setContentView(drawView);

	    drawView.requestFocus();
	    
	    drawView.setDrawingCacheEnabled(true);
	    bm = drawView.getDrawingCache();


	 //control buttons
        controlInflater = LayoutInflater.from(getBaseContext());	
		View viewControl = controlInflater.inflate(R.layout.control2, null);
		ViewGroup.LayoutParams layoutParamsControl =	new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// addContentView stacks the control layout over the drawing view instead of replacing it,
		// so both fill the screen.
		this.addContentView(viewControl, layoutParamsControl);

		// The buttons come from the control2 layout just added, not from DrawView.
		Button noteerase = (Button)findViewById(R.id.noteerase);
	    Button notesave = (Button)findViewById(R.id.notesave);
	    
		noteerase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg1){
				Intent intent = getIntent();
			    finish();
			    startActivity(intent);
			    makeToast ("Reset");
			     	
			}
		});
		
		notesave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg1){
				
				String sdFile = "WARNote.jpg";

			    msgFile = new File(Environment.getExternalStorageDirectory(), sdFile);
			    
			    try {
			    	// getDrawingCache needs the cache enabled to return a bitmap of the view's
			    	// current content.
			    	drawView.setDrawingCacheEnabled(true);
			        Bitmap bm = drawView.getDrawingCache();
			        // Compress and save bitmap for future use
			        FileOutputStream out = new FileOutputStream(msgFile);
			        // Quality 100 is the highest JPEG setting; each save overwrites the same file.
			        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			        out.close();
			    } catch (IOException e) {
			        e.printStackTrace();
			        msgFile = null;
			        makeToast ("Note could not be saved.");
			        return;
			    }
			    makeToast ("Saved in Pictures directory. Go Back to upload.");
				
			}
		});
	}
    
	
public void makeToast (String text) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
 	
 	return;
}
    
	
public static File getMsgFile() {
	return msgFile;
}


public void setMsgFile(File msgFile) {
	DrawActivity.msgFile = msgFile;
}

	
}
