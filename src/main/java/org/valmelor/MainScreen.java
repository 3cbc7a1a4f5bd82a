/*
 * Builds the animated home screen and sends the user to the upload, view and share screens. Three
 * TextSwitchers slide in the entries of wordsToShow, while three TextViews fade in. Three image
 * views play separate rising animations, and the upload button blinks without end. The user's
 * handle is read from WarLogon when the activity is created and shown in a text view.
 */
package org.valmelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

public class MainScreen extends Activity {

	private TextSwitcher ts1,ts2,ts3; 
	private TextView handle;
	/**
	 * Read once when the instance is constructed, so a later change to WarLogon.handleTxt shows
	 * only in a new MainScreen.
	 */
	private String txt_handle=WarLogon.handleTxt;
	/**
	 * Entry i goes to switcher ts(i+1). Each word keeps its trailing space and lacks its first
	 * letter.
	 */
	final String[] wordsToShow = new String[]{"idespread ", 
    "ugmented ", 
    "eality "};

	
	private Button view, share;

    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.mainlayout);
	             
	    Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
	            android.R.anim.slide_in_left);
	    Animation fade = AnimationUtils.loadAnimation(getApplicationContext(),
	            android.R.anim.fade_in);
	             
	    final int slideDuration = 2000; // Duration in milliseconds
	    slide.setDuration(slideDuration);
	    
	    final int fadeDuration = 3000; // Duration in milliseconds
	    fade.setDuration(fadeDuration);
	    
	    // Fades from opaque to invisible over 500 ms and then reverses, repeating forever, so the
	    // button completes one blink per second.
	    Animation animation = new AlphaAnimation(1.0f, 0.0f);
	    animation.setDuration(500);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setRepeatCount(Animation.INFINITE);
	    animation.setRepeatMode(Animation.REVERSE);
	
	    ts1 = (TextSwitcher) findViewById(R.id.widespread2);
	    ts2 = (TextSwitcher) findViewById(R.id.augmented2);
	    ts3 = (TextSwitcher) findViewById(R.id.reality2);
	
	    TextView w = (TextView) findViewById(R.id.w1);
	    TextView a = (TextView) findViewById(R.id.a1);
	    TextView r = (TextView) findViewById(R.id.r1);

	    // One Animation object is shared by all three views, so they fade in together over the
	    // same 3 seconds.
	    w.setAnimation(fade);
	    a.setAnimation(fade);
	    r.setAnimation(fade);

	    // Set the ViewFactory of the TextSwitcher that will create TextView object when asked
	     
	    ts1.setFactory(new ViewFactory() {
	
	        // A TextSwitcher calls its factory when the factory is set, to create the two child
	        // views it switches between. setFactory must therefore come before setText, or there
	        // are no views to hold the text.
	        public View makeView() {
	            // create new textView and set the properties like colour, size etc
	            TextView myText = new TextView(MainScreen.this);
	            myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	            //fonts
	            myText.setTextSize(28);
	            myText.setTextColor(Color.WHITE);
	            return myText;
	        }
	    });
	    ts2.setFactory(new ViewFactory() {
	
	        public View makeView() {
	            // create new textView and set the properties like colour, size etc
	            TextView myText2 = new TextView(MainScreen.this);
	            myText2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	            //fonts
	            myText2.setTextSize(28);
	            myText2.setTextColor(Color.WHITE);
	            return myText2;
	        }
	    });
	    ts3.setFactory(new ViewFactory() {   
	        public View makeView() {
	            // create new textView and set the properties like colour, size etc
	            TextView myText3 = new TextView(MainScreen.this);
	            myText3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	            //fonts
	            myText3.setTextSize(28);
	            myText3.setTextColor(Color.WHITE);
	            return myText3;
	    }
	});
	             
	    // Set the words and slide them in
	    ts1.setText(wordsToShow[0]);
	    // The same slide object is started on all three switchers, so the words slide in together
	    // over 2 seconds.
	    ts1.startAnimation(slide);
	    ts2.setText(wordsToShow[1]);
	    ts2.startAnimation(slide);
	    ts3.setText(wordsToShow[2]);
	    ts3.startAnimation(slide);
	    
        
        //
        // Bubbles
        //
        Animation bubble_rising = AnimationUtils.loadAnimation(this, R.anim.rising);
        Animation bubble_rising1 = AnimationUtils.loadAnimation(this, R.anim.rising1);
        Animation bubble_rising2 = AnimationUtils.loadAnimation(this, R.anim.rising2);
        ImageView bubble = (ImageView) findViewById(R.id.animatedFrame);
        ImageView bubble1 = (ImageView) findViewById(R.id.animatedFrame1);
        ImageView bubble2 = (ImageView) findViewById(R.id.animatedFrame2);
        // Each bubble gets its own animation resource, so the three can differ in path and timing.
        bubble.startAnimation(bubble_rising);
        bubble1.startAnimation(bubble_rising1);
        bubble2.startAnimation(bubble_rising2);
        
        //
        // Handle
        //
        handle=(TextView)this.findViewById(R.id.handle);
	    handle.setText(txt_handle);
        
        //
        // Buttons
        //
        Button upload=(Button)this.findViewById(R.id.upload);
	    upload.startAnimation(animation);
	    
        upload.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            	// The screen does not call finish(), so Back from the opened screen returns here;
            	// the same holds for the view and share buttons.
            	startActivity(new Intent(MainScreen.this, WarUp2.class));
              }
            });

        view=(Button)this.findViewById(R.id.view);
        view.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            	startActivity(new Intent(MainScreen.this, MixView.class));
              }
            });
        
        share=(Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startActivity(new Intent(MainScreen.this, ShareScreen2.class));
        		
              }
            });
       
       
    }
    
}
