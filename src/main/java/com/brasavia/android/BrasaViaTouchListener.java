/*
 * Turns single taps, double taps and flings into page actions. Two stored preferences decide which
 * tap zooms: with singleTapToZoom set to "1", a single tap zooms. Otherwise a double tap zooms and
 * a single tap goes to BrasaVia.twoFingerTap, unless twoFingersTapToArticle is "1". zoom maps the
 * screen point to a page index and to unscaled coordinates inside that page, then calls the page's
 * xc_clickedXY. Flings are sorted by their dominant axis into four swipe hooks, which have empty
 * bodies here.
 */
package com.brasavia.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.library.preferences.SPEnter2;

public class BrasaViaTouchListener extends GestureDetector.SimpleOnGestureListener {  
      
  
    /**
     * Minimum fling distance in pixels along the dominant axis; SWIPE_VELOCITY_THRESHOLD is the
     * minimum speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 150;  
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;  
  
    @Override  
    public boolean onSingleTapConfirmed(MotionEvent event) {  
        
    	int tapX = (int)event.getX(0);
    	int tapY = (int)event.getY(0);

    	if ( SPEnter2.getString(BrasaVia.mContext2, "singleTapToZoom").equals("1") ) {
			this.zoom(tapX, tapY);
		} else if (! SPEnter2.getString(BrasaVia.mContext2, "twoFingersTapToArticle").equals("1")) {
			BrasaVia.getInstance().twoFingerTap(tapX, tapY);
		}

        return true;  
    } 
    
    private int convertX (int x) {
    	
    	// In right-to-left layout, x is mirrored across the visible width. With slotWidth 500,
    	// scale 1 and 2 pages shown, the width is 1000, so x 300 becomes 700.
    	if (BrasaVia.getInstance().isRTL()) {
    		x = (int) (((BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale * BrasaVia.getInstance().numberPagesToShow) - x));
    	}
    	
    	return x;
    }
  
    
    private void zoom (int x, int y) {
    
    	x = convertX(x);
    	
    	// Page index is the absolute scrolled x divided by one scaled slot. With slotWidth 768,
    	// scale 2, scroll 3000 and x 200, 3200 / 1536 gives page 2.
    	int absPage = (int) ((BrasaVia.getInstance().myScrollView.getAbsScrollX() + x) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)); 
    	// relX is the tap x modulo one scaled slot, divided back by the scale into unscaled page
    	// units. relY adds the vertical scroll before dividing by the scale.
    	int relX = (int) ((x % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
    	int relY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + y) / BrasaVia.getInstance().actualScale);
    	
    	if ( BrasaVia.getInstance().pages.length > absPage && absPage >= 0) {

    		BrasaVia.getInstance().justDoubleTapped = true;
    		String js = "";
    		// A slot holding "-1" is reported as the previous page, with relX pushed one slotWidth
    		// to the right.
    		if (BrasaVia.getInstance().pages[absPage].equals("-1")) {
				js = "xc_clickedXY("+BrasaVia.getInstance().pages[absPage - 1]+","+(relX + BrasaVia.getInstance().slotWidth)+","+relY+","+ BrasaVia.getInstance().slotWidth + "," + BrasaVia.getInstance().pageHeight + ",100)";
			} else {
				js = "xc_clickedXY("+BrasaVia.getInstance().pages[absPage]+","+relX+","+relY+","+BrasaVia.getInstance().slotWidth+","+BrasaVia.getInstance().pageHeight+",100)";
    		}
    		// Open fragments are closed through browseButtonFunction before the click script runs.
    		if (BrasaVia.getInstance().fragmentsOpen) {
    			BrasaVia.getInstance().browseButtonFunction();
    		}
    		BrasaVia.executeJavascript(js);

    	}
    }
  
    @Override  
    public boolean onDoubleTap(MotionEvent event) {
        
    	if ( ! SPEnter2.getString(BrasaVia.mContext2, "singleTapToZoom").equals("1") ) {
            this.zoom((int) event.getX(0), (int) event.getY(0));
        }
        return true;  
    } 
  
    @Override  
    public boolean onFling(MotionEvent startEvent, MotionEvent finishEvent, float velocityX,  
            float velocityY) {
    	
        // The default result is appStarted. It is kept when the fling is too short or too slow, or
        // when an exception is caught below.
        BrasaVia.getInstance().checkFullPage();
        boolean retValue = BrasaVia.getInstance().appStarted;
        
        try {  

        	float diffY = finishEvent.getY() - startEvent.getY();  
        	float diffX = finishEvent.getX() - startEvent.getX();
        	
            if ( Math.abs(diffX) > Math.abs(diffY) ) {    // moving horizontally
            	
            	// Both the distance and the velocity thresholds must be exceeded; otherwise no
            	// swipe hook fires.
            	if ( Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD ) { 
            		
            		if (diffX > 0) { 
		                onSwipeRight();
            		} else { 
		                onSwipeLeft();
            		}
            		
		            retValue = true;  
                }  
            } else {    // moving vertically
            	
            	if ( Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD ) { 
            		
            		if (diffY > 0) { 
		                onSwipeBottom();
            		} else { 
		                onSwipeTop();
            		}
            		
		            retValue = true;  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        
        return retValue;  
    }  
      
    @Override  
    public void onLongPress(MotionEvent event) {  
    }  
  
    public void onSwipeRight() {  
    }  
      
    public void onSwipeLeft() {  
    }  
      
    public void onSwipeTop() {  
    }  
      
    public void onSwipeBottom() {  
    }  
}
