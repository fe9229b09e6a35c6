/*
 * Handles pinch-zoom gestures on the page strip. onScaleBegin records the starting finger span and
 * clears any highlight. Each onScale step then multiplies the shared BrasaVia.actualScale, resizes
 * midResView and every PageView child, and shifts the scroll so the pinch focus stays put.
 * onScaleEnd settles the scroll and layout, decides whether paging is enabled, and reports the
 * final scale to the page's JavaScript. All state except the start span lives on the BrasaVia
 * singleton.
 */
package com.brasavia.android;

import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.lorsavan.Log;
import com.brasavia.android.views.PageView;

public class BrasaViaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	/**
	 * Finger span in pixels when the gesture began; it is compared against 200 density-scaled
	 * units to tell a wide pinch from a two-finger tap.
	 */
	private float firstSpan;

	@Override
	public boolean onScaleBegin (ScaleGestureDetector detector) {

		firstSpan = detector.getCurrentSpan();

		BrasaVia.getInstance().clearHighlight();
		return true;
	}
	
	@Override
    public boolean onScale(ScaleGestureDetector detector) {
		
		BrasaVia.getInstance().isScaling = true;
		
		float focusX = detector.getFocusX();
	    float focusY = detector.getFocusY();

        float factor = detector.getScaleFactor();
        detector.getCurrentSpan();

	    // A step that would leave the range between minimumScale and maximumScale is dropped whole
	    // rather than clamped, so actualScale does not change for that event.
	    if (BrasaVia.getInstance().actualScale * factor < BrasaVia.getInstance().minimumScale) {
	    	
	    } else if (BrasaVia.getInstance().actualScale * factor > BrasaVia.getInstance().maximumScale) {
	    	
	    } else {

	        BrasaVia.getInstance().actualScale *= factor;

			// A step that changes scale by more than 4% in either direction means this is a real
			// pinch, so it is no longer treated as a two-finger tap.
			if (factor < 0.96 || factor > 1.04) {
				BrasaVia.getInstance().twoFingerTap = false;
			}

			if (firstSpan >  200 * BrasaVia.screenDensity) {
				BrasaVia.getInstance().twoFingerTap = false;
			}

	        BrasaVia.getInstance().midResView.setLayoutParams((new FrameLayout.LayoutParams((int)(BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale), (int)(BrasaVia.getInstance().pageHeight * BrasaVia.getInstance().actualScale))));
	        
	        for (int i = BrasaVia.getInstance().midResView.getChildCount(); i >= 0; --i) {
	        	PageView fittable = (PageView)BrasaVia.getInstance().midResView.getChildAt(i);
	        	if (fittable != null) {
	        		((PageView)fittable).setScale(BrasaVia.getInstance().actualScale);
	        	}
	        }
	        
	        // Keeps the content point under the focus fixed: with factor 1.1, scroll 500 and focus
	        // 200, the point at 700 moves to 770, so the new scroll is 550 + 20 = 570.
	        float newDiffX = factor * BrasaVia.getInstance().myScrollView.getAbsScrollX() + ( focusX * (factor - 1) );
	        float newDiffY = factor * BrasaVia.getInstance().myScrollView.getScrollY() + ( focusY * (factor - 1) );
	        
	        BrasaVia.getInstance().myScrollView.scroll((int)newDiffX, (int)newDiffY);

	    }
	    return true;
    }
	
	
	@Override
	public void onScaleEnd (ScaleGestureDetector detector) {

		BrasaVia.getInstance().zoomedFromUser = true;

		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		
		double factor = detector.getScaleFactor();
		if (factor < 0.96 || factor > 1.04) {
			BrasaVia.getInstance().twoFingerTap = false;
		}

		if (firstSpan >  200 * BrasaVia.screenDensity) {
			BrasaVia.getInstance().twoFingerTap = false;
		}

		// Paging is on only when the scale is within 0.1 of the minimum; with minimum 1.0, a scale
		// of 1.05 gives 1.0 > 0.95, so it is true.
		BrasaVia.getInstance().pagingEnabled = ((BrasaVia.getInstance().minimumScale > (BrasaVia.getInstance().actualScale - 0.1)) ? true : false);



		int newDiffX = (int)(BrasaVia.getInstance().myScrollView.getAbsScrollX());
		int newDiffY = (int)(BrasaVia.getInstance().myScrollView.getScrollY());
		
		BrasaVia.getInstance().myScrollView.scrollTo(newDiffX, newDiffY);
		
		BrasaVia.getInstance().midResView.setLayoutParams((new FrameLayout.LayoutParams((int)(BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale), (int)(BrasaVia.getInstance().pageHeight * BrasaVia.getInstance().actualScale))));

		BrasaVia.getInstance().isScaling = false;
		BrasaVia.didJustFinishPinching = true;
		// The page receives the final scale and the minimum scale through xc_zoomed.
		BrasaVia.executeJavascript("xc_zoomed(" + BrasaVia.getInstance().actualScale + "," + BrasaVia.getInstance().minimumScale + ",true,true)");
		BrasaVia.executeJavascript("overrideZoomForHR=false");

		BrasaVia.getInstance().checkFullPage();

		Log.log("D", "setMidResBorder debug calling here 5");
		BrasaVia.getInstance().setMidResBorder();
	}
}
