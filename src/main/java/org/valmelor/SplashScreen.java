/*
 * Splash activity that animates a title and offers three ways forward. Three text switchers slide
 * in words from wordsToShow while three text views fade in, three image views play their own
 * rising animations, and the start button blinks without end. Each button starts another activity
 * and then calls finish(), so back navigation from that activity does not return to the splash.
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
import android.widget.ViewSwitcher;

public class SplashScreen extends Activity  {
	private Button browse;
	private Button endwar;
	private TextSwitcher ts1,ts2,ts3;
	/**
	 * Matched by index to ts1, ts2 and ts3 in onCreate, so its three entries must stay in that
	 * order.
	 */
	final String wordsToShow[]={"idespread ","ugmented ","eality "};
    int wordCount=wordsToShow.length;
    int currIndex=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashlayout);
        //Get the animations defined in XML
        Animation slide= AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
        Animation fade= AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        
        // These override the platform defaults: the slide-in takes 2000 ms and the fade-in 3000
        // ms.
        slide.setDuration(2000);
        fade.setDuration(3000);

        // Fully opaque to fully transparent in 500 ms; REVERSE with INFINITE repeats fades back in
        // each time, so one blink lasts 1000 ms and never stops. It is applied to the start
        // button.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		TextView w =(TextView)findViewById(R.id.w1);
        TextView a =(TextView)findViewById(R.id.a1);
        TextView r =(TextView)findViewById(R.id.r1);

        // All three views share one fade instance, so they fade in together over the same 3000 ms.
        w.setAnimation(fade);
        a.setAnimation(fade);
        r.setAnimation(fade);

        ts1 = (TextSwitcher)findViewById(R.id.widespread2);
        ts2 = (TextSwitcher)findViewById(R.id.augmented2);
        ts3 = (TextSwitcher)findViewById(R.id.reality2);
        
        // The factory must be set before setText, because the switcher builds the TextViews it
        // shows through it; each switcher gets white, 28-size, top-centred text.
        ts1.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(SplashScreen.this);
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(28);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });

        ts2.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText2 = new TextView(SplashScreen.this);
                myText2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText2.setTextSize(28);
                myText2.setTextColor(Color.WHITE);
                return myText2;
            }
        });

        ts3.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText3 = new TextView(SplashScreen.this);
                myText3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText3.setTextSize(28);
                myText3.setTextColor(Color.WHITE);
                return myText3;
            }
        });  

        // Each switcher gets one word and the same shared slide animation, so all three words
        // slide in together.
        ts1.setText(wordsToShow[0]);
        ts1.startAnimation(slide);
        ts2.setText(wordsToShow[1]);
        ts2.startAnimation(slide); 
        ts3.setText(wordsToShow[2]);
        ts3.startAnimation(slide);     

 
        // One resource animation per image view, so each can move on its own path and timing.
        Animation rising = AnimationUtils.loadAnimation(this, R.anim.rising);
        Animation rising1 = AnimationUtils.loadAnimation(this, R.anim.rising1);
        Animation rising2 = AnimationUtils.loadAnimation(this, R.anim.rising2);
        ImageView bubble =(ImageView)findViewById(R.id.animatedFrame);
        ImageView bubble1 =(ImageView)findViewById(R.id.animatedFrame1);
        ImageView bubble2 =(ImageView)findViewById(R.id.animatedFrame2);

        bubble.startAnimation(rising);
        bubble1.startAnimation(rising1);
        bubble2.startAnimation(rising2);

       endwar=(Button)findViewById(R.id.end);
       endwar.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// finish() removes the splash once the exit screen has been started.
			startActivity(new Intent(SplashScreen.this, ExitScreen.class));
			finish();
		}
       });

        Button login =(Button)findViewById(R.id.start);
        login.startAnimation(animation);
        
        login.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(SplashScreen.this, WarLogon.class));
			finish();			
		}
	});
        
        browse=(Button)findViewById(R.id.what);

        browse.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks the runtime to collect garbage before the MixView activity starts.
			System.gc();
			startActivity(new Intent(SplashScreen.this, MixView.class));
			finish();
		}
	});
      }
    }
