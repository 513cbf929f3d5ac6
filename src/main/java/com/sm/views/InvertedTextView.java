package com.sm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class is used to create inverted text
 *
 */
public class InvertedTextView extends TextView{

    public InvertedTextView(Context context) {
        super(context);
    }

    public InvertedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //The onDraw method that inverts the text (rotated by 1 pi-rad around the view's center)
    @Override
    public void onDraw(Canvas c) {
        // Saving first lets restore undo the rotation, so it does not carry over to later drawing
        // on the same canvas.
        c.save();
        
        float hf=getHeight()/2f;
        float wf=getWidth()/2f;
        // Pivoting at the centre keeps the turned text inside the view's bounds; a 200x50 view
        // turns about (100, 25).
        c.rotate(180, wf, hf);
        super.onDraw(c);

        c.restore();
    }
}
