/*
 * A TextView that, while Options.bOptionsSubtitles is set, hides itself whenever it is narrower
 * than 18 pixels and shows itself again once it is wide enough. onDraw checks the width on each
 * draw, and onSizeChanged covers the widening case.
 */
package com.valnora.bestpianokeyboard.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valnora.bestpianokeyboard.options.Options;

public class TextViewEx extends TextView
{
	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public TextViewEx(Context context) {
	    super(context);
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A view hidden by onDraw as too narrow is no longer drawn, so it is shown here once wide
        // enough.
        if(Options.bOptionsSubtitles && oldw < 18 && w >= 18 && getVisibility() == View.INVISIBLE)
            setVisibility(View.VISIBLE);
    }

    
    @Override
    public void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	
    	int width = getWidth();

    	// With subtitles off, the width rule is not applied and the view keeps whatever visibility
    	// it already has.
    	if(Options.bOptionsSubtitles == false) return;
    	
    	// getWidth is in pixels, so a width of 17 hides the view and 18 shows it, whatever the
    	// screen density.
    	if(width < 18)
    		setVisibility(View.INVISIBLE);
    	else
    		setVisibility(View.VISIBLE);
    		
    }
    
    

}
