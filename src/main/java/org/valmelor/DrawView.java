/*
 * Records touch strokes into a single Path and paints it as a thin, white, anti-aliased line. A
 * down event starts a new subpath at the finger, and each move event appends a straight segment
 * and triggers a redraw. onDraw strokes the whole accumulated path, so earlier strokes stay
 * visible until a new view is created.
 */
package org.valmelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class DrawView extends View implements View.OnTouchListener {
    private Paint       paint = new Paint();
    private Path        path  = new Path();
    public Button noteerase, notesave;

    
    public DrawView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);

        this.setOnTouchListener(this);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        noteerase = (Button)findViewById(R.id.noteerase);
	    notesave = (Button)findViewById(R.id.notesave);
 
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch (View view, MotionEvent event) 
    {
        // Returning false leaves the event unconsumed, so it still reaches onTouchEvent below.
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        boolean handled = false;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                // Claiming the down event is what lets the view receive the move events that
                // follow.
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                invalidate();
                handled = true;
                break;

            // Up, cancel and other actions are left unhandled and return false.
            default: 
            	
        }

        return handled;
    }

}
