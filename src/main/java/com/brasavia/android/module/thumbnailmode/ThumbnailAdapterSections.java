/*
 * Supplies a sticky-header grid with page thumbnails, where each grid item is one MultiPageViews
 * entry and each header is one ThumbnailSections entry. An entry is drawn either as two separate
 * page thumbnails side by side or as one double-truck thumbnail spanning both halves. Entries
 * whose section name is three spaces get an empty layout. Each image loads from its local file
 * when that file exists, otherwise from its remote URL. The load callback then calls a draw method
 * that sets the bitmap, places the page label and re-applies the selection highlight. Taps on a
 * thumbnail reach the listener through closeThumbnailToPage with that page's id.
 */
package com.brasavia.android.module.thumbnailmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapter;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The item methods index into mMultiPageViews and the header methods index into
 * mthumbnailsSections, so the per-section counts must match how the entries are laid out.
 */
public class ThumbnailAdapterSections extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Header source: one element per sticky header, read by getNumHeaders, getCountForHeader and
	 * getHeaderView.
	 */
	private ArrayList<ThumbnailSections> mthumbnailsSections ;
	/**
	 * Item source: one element per grid cell, read by getItem, getView and getRowForSections.
	 */
	private ArrayList<MultiPageViews> mMultiPageViews ;
	/**
	 * Shared AQuery instance used for every local and remote thumbnail load.
	 */
	private AQuery aq;
	/**
	 * May be null, in which case thumbnail taps do nothing.
	 */
	private OnThumbnailListener listener;

	
	/**
	 * Keeps the caller's lists themselves rather than copies, so later changes to them show up on
	 * the next adapter call.
	 */
	ThumbnailAdapterSections(Context context,ArrayList<ThumbnailSections> thumbnailsSections, ArrayList<MultiPageViews> multiPageViews, OnThumbnailListener listener){
		this.mContext = context;
		this.mthumbnailsSections = thumbnailsSections;
		this.mMultiPageViews = multiPageViews;
		aq = new AQuery(context);

		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// If any section is named three spaces, one placeholder item is dropped from the count;
		// with 10 entries and such a section this returns 9. It subtracts only one, however many
		// such sections exist.
		for (ThumbnailSections sec : mthumbnailsSections ) {
			if ("   ".equals(sec.getmSectionName())) {
				return mMultiPageViews.size()-1;
			}
		}
		return mMultiPageViews.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes mMultiPageViews directly, so an out-of-range position throws from ArrayList.get.
		return mMultiPageViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		View view;
		final MultiPageViews currentMultipageView = mMultiPageViews.get(position);
		
		// A null entry or a null or three-space section name yields a blank layout with no holder
		// and no click handling.
		if (currentMultipageView == null || currentMultipageView.getSectionName() == null  || currentMultipageView.getSectionName().equals("   ")) {
			view = mInflater.inflate(R.layout.empty_linear_layout, parent,false);
		}
		else{
			// convertView is ignored and a fresh layout is inflated each time, so no red
			// background or "selected" tag from an earlier row can carry over.
			view = mInflater.inflate(R.layout.thumbnail_dual_item, parent,false);
		
			holder = new ViewHolder();
			holder.thumbnailItemImage1 = (ImageView) view.findViewById(R.id.thumbnailItemImage1);
			holder.thumbnailItemText1 = (FontTextView) view.findViewById(R.id.thumbnailItemText1);
			holder.thumbnailItemBase1 = (RelativeLayout) view.findViewById(R.id.thumbnailItemBase1);
			holder.thumbnailItemImage2 = (ImageView) view.findViewById(R.id.thumbnailItemImage2);
			holder.thumbnailItemText2 = (FontTextView) view.findViewById(R.id.thumbnailItemText2);
			holder.thumbnailItemBase2 = (RelativeLayout) view.findViewById(R.id.thumbnailItemBase2);
		
			holder.thumbnailItemImageDoubleTruck = (ImageView) view.findViewById(R.id.thumbnailItemImageDoubleTruck);
			holder.thumbnailItemTextDoubleTruck1 = (FontTextView) view.findViewById(R.id.thumbnailItemTextDoubleTruck1);
			holder.thumbnailItemTextDoubleTruck2 = (FontTextView) view.findViewById(R.id.thumbnailItemTextDoubleTruck2);
			holder.thumbnailItemBaseDoubleTruckContainer = (RelativeLayout) view.findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);
			view.setTag(holder);
		
			
			// Two-page path: the double-truck container is hidden and each half is filled on its
			// own.
			if ( !currentMultipageView.getDoubleTruck() ){
				holder.thumbnailItemBaseDoubleTruckContainer.setVisibility(View.GONE);
				
				final PageThumbnail currentThumbnail1 = currentMultipageView.getThumbnail1();
				final PageThumbnail currentThumbnail2 = currentMultipageView.getThumbnail2();
				
				// Only one half is highlighted here, left taking priority; the draw callbacks
				// later mark their own half again once its image has loaded.
				if (currentThumbnail1.getSelected()) {
					holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
					holder.thumbnailItemBase1.setTag("selected");
				}
				else if(currentThumbnail2.getSelected()){
					holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
					holder.thumbnailItemBase2.setTag("selected");
				}
				
				// The local file is preferred; AQuery loads it without memory caching and
				// downsamples it to a target width of 300.
				if (FileUtils.exists(currentThumbnail1.getlocalURL())) {
					File file = new File(currentThumbnail1.getlocalURL());
					// The callback replaces AQuery's default handling, so drawLeftThumbnail must
					// set the bitmap on the view itself.
					aq.id(holder.thumbnailItemImage1).image(file, false, 300,  new BitmapAjaxCallback(){
				  	      @Override
					        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) 
					        {
				  	    	  drawLeftThumbnail(bitmap, holder, currentThumbnail1);
					        }
					 });
				}
				else { //file does not exist load remote
					// With no local file and no remote URL, nothing is loaded and the left label
					// is never set, because only the draw method writes it.
					if (!StringUtils.isStringNullOrEmpty(currentThumbnail1.getRemoteURL())) {
						// A failed fetch still calls back, with a null bitmap, which
						// drawLeftThumbnail treats as width 0.
						aq.ajax(currentThumbnail1.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {
		    			    
							@Override
		    			    public void callback(String url, Bitmap bitmap, AjaxStatus status) {
								drawLeftThumbnail(bitmap, holder, currentThumbnail1);
		    			    }
						});
					}
				}
				holder.thumbnailItemBase1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeThumbnailToPage(currentThumbnail1.getPageId());
						
					}
				});
				
				// Right half follows the same local-then-remote order as the left one.
				if (FileUtils.exists(currentThumbnail2.getlocalURL())) {
					File file = new File(currentThumbnail2.getlocalURL());
					aq.id(holder.thumbnailItemImage2).image(file, false, 300,  new BitmapAjaxCallback(){
    	    	      @Override
    		        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) 
    		        {
    	    	    	  drawRightThumbnail(bitmap, holder, currentThumbnail2);
    		        }
					 });
				}
				else {
					if (!StringUtils.isStringNullOrEmpty(currentThumbnail2.getRemoteURL())) {
						aq.ajax(currentThumbnail2.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {
		    			    
							@Override
		    			    public void callback(String url, Bitmap bitmap, AjaxStatus status) {
								drawRightThumbnail(bitmap, holder, currentThumbnail2);
		    			   }
						});
					}
				}
				holder.thumbnailItemBase2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeThumbnailToPage(currentThumbnail2.getPageId());
					}
				});	
			}
			else {
				// Double-truck path: both single halves are hidden and one image covers the
				// spread.
				holder.thumbnailItemBase1.setVisibility(View.GONE);
				holder.thumbnailItemBase2.setVisibility(View.GONE);
				final PageThumbnail currentThumnailDoubleTruck = currentMultipageView.getThumbnailDoubleTruck();
				
				// The left label is set at once and centred, while the right label waits for the
				// image callback.
				holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.CENTER);
				holder.thumbnailItemTextDoubleTruck1.setText(currentThumnailDoubleTruck.getPageString());
				
				if (FileUtils.exists(currentThumnailDoubleTruck.getlocalURL())) {
					File file = new File(currentThumnailDoubleTruck.getlocalURL());
					aq.id(holder.thumbnailItemImageDoubleTruck).image(file, false, 300,  new BitmapAjaxCallback(){
    	    	      @Override
    		        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) 
    		        {
    	    	    	  drawDoubleTrack(bitmap, holder, currentThumnailDoubleTruck);
    		        }
					 });
				}
				else {
					if (!StringUtils.isStringNullOrEmpty(currentThumnailDoubleTruck.getRemoteURL())) {
						aq.ajax(currentThumnailDoubleTruck.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {
		    			    
							@Override
		    			    public void callback(String url, Bitmap bitmap, AjaxStatus status) {
								drawDoubleTrack(bitmap, holder, currentThumnailDoubleTruck);
		    			   }
						});
					}
				}
				// Unlike the two-page path, the double-truck highlight is decided here without
				// waiting for the image.
				if (currentMultipageView.getThumbnailDoubleTruck().getSelected()) {
					holder.thumbnailItemBaseDoubleTruckContainer.setBackgroundColor(mContext.getResources().getColor(R.color.red));
					holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
				}
				
				holder.thumbnailItemBaseDoubleTruckContainer.setOnClickListener(new View.OnClickListener() {
					@Override
		    		public void onClick(View v) {
						closeThumbnailToPage(currentThumnailDoubleTruck.getPageId());
					}
				});
				
			}
		}
		return view;
	}

	@Override
	public int getCountForHeader(int header) {
		// Bounds-checked: a missing list, an index past the end or a null section gives 0 items
		// for that header.
		if (mthumbnailsSections != null && mthumbnailsSections.size() > header && mthumbnailsSections.get(header) != null) {
			return mthumbnailsSections.get(header).getNumberMulitPageViewsPerSection();
		}
		return 0;
	}

	@Override
	public int getNumHeaders() {
		// A null section list means no headers at all.
		if (mthumbnailsSections != null) {
			return mthumbnailsSections.size();
		}
		return 0;
	}


	/**
	 * Centres the label under the image: the drawable's width is multiplied by screen density and
	 * half the leftover view width becomes start padding. With density 2, drawable 100 and view
	 * 300, scaled is 200 and padding 50; if scaled is wider than the base, as 400 against 300,
	 * padding falls back to 3 × 2 = 6 pixels.
	 */
	private void drawLeftThumbnail(Bitmap bitmap, ViewHolder holder, PageThumbnail currentThumbnail){
		
		float scale = this.mContext.getResources().getDisplayMetrics().density;
		holder.thumbnailItemImage1.setImageBitmap(bitmap);
    	// A failed load gives a null bitmap and no drawable, which counts as width 0.
    	int imageWidth = bitmap == null ? 0 : holder.thumbnailItemImage1.getDrawable().getBounds().width();
    	int imageViewWidth = holder.thumbnailItemImage1.getMeasuredWidth();
    	int scaledImageWidth = (int) (imageWidth * scale);
    	int pixelPaddingToMove = (imageViewWidth - scaledImageWidth) / 2;
    	if ( scaledImageWidth > holder.thumbnailItemBase1.getMeasuredWidth() ) {
    		pixelPaddingToMove = (int) (3 * scale);
    	}
        holder.thumbnailItemText1.setGravity(Gravity.START);
        holder.thumbnailItemText1.setPaddingRelative(pixelPaddingToMove, 0, 0, 0);
    	
        // A non-empty shown page label wins over the page string.
        if( currentThumbnail.getShownPage() != null && !currentThumbnail.getShownPage().equals("")){
        	holder.thumbnailItemText1.setText(currentThumbnail.getShownPage());
        }
        else{
        	holder.thumbnailItemText1.setText(currentThumbnail.getPageString());
        }
        // Re-applies the highlight because this runs asynchronously after getView returned.
        if(currentThumbnail.getSelected()){
			holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.thumbnailItemBase1.setTag("selected");
		}
	}
	
	/**
	 * Mirror of drawLeftThumbnail for the right half: end gravity and end padding, with the same
	 * width arithmetic.
	 */
	private void drawRightThumbnail(Bitmap bitmap, ViewHolder holder, PageThumbnail currentThumbnail){
		
		float scale = this.mContext.getResources().getDisplayMetrics().density;
		holder.thumbnailItemImage2.setImageBitmap(bitmap);
    	int imageWidth = bitmap == null ? 0 : holder.thumbnailItemImage2.getDrawable().getBounds().width();
    	int imageViewWidth = holder.thumbnailItemImage2.getMeasuredWidth();
    	int scaledImageWidth = (int) (imageWidth * scale);
    	
    	int pixelPaddingToMove = (imageViewWidth - scaledImageWidth) / 2;
    	
    	if ( scaledImageWidth > holder.thumbnailItemBase1.getMeasuredWidth() ) {
    		pixelPaddingToMove = (int) (3 * scale);
    	}
        holder.thumbnailItemText2.setGravity(Gravity.END);
        holder.thumbnailItemText2.setPaddingRelative(0, 0, pixelPaddingToMove, 0);
    	
        if( currentThumbnail.getShownPage() != null && !currentThumbnail.getShownPage().equals("")){
        	holder.thumbnailItemText2.setText(currentThumbnail.getShownPage());
        }
        else{
        	holder.thumbnailItemText2.setText(currentThumbnail.getPageString());
        }
        if(currentThumbnail.getSelected()){
			holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.thumbnailItemBase2.setTag("selected");
		}
	}
	
	/**
	 * Same arithmetic as the single halves, but only the right-hand label is written here, using
	 * the page that follows this thumbnail's label as given by SharedFunctions.getNextShownPage.
	 */
	private void drawDoubleTrack(Bitmap bitmap, ViewHolder holder, PageThumbnail currentThumbnailDoubleTruck){
		
		float scale = this.mContext.getResources().getDisplayMetrics().density;
		holder.thumbnailItemImageDoubleTruck.setImageBitmap(bitmap);
    	int imageWidth = bitmap == null ? 0 : holder.thumbnailItemImageDoubleTruck.getDrawable().getBounds().width();
    	int imageViewWidth = holder.thumbnailItemImageDoubleTruck.getMeasuredWidth();
    	int scaledImageWidth = (int) (imageWidth * scale);
    	
    	int pixelPaddingToMove = (imageViewWidth - scaledImageWidth) / 2;
    	if ( scaledImageWidth > holder.thumbnailItemBaseDoubleTruckContainer.getMeasuredWidth() ) {
    		pixelPaddingToMove = (int) (3 * scale);
    	}
        holder.thumbnailItemTextDoubleTruck2.setGravity(Gravity.END);
        holder.thumbnailItemTextDoubleTruck2.setPaddingRelative(0, 0, pixelPaddingToMove, 0);
    	
        // Chooses the base label the same way as the single halves before stepping it to the next
        // page.
        if (currentThumbnailDoubleTruck.getShownPage() != null && !currentThumbnailDoubleTruck.getShownPage().equals("")){
        	holder.thumbnailItemTextDoubleTruck2.setText(SharedFunctions.getNextShownPage(currentThumbnailDoubleTruck.getShownPage()));
        }
        else{
        	holder.thumbnailItemTextDoubleTruck2.setText(SharedFunctions.getNextShownPage(currentThumbnailDoubleTruck.getPageString()));
        }
        if(currentThumbnailDoubleTruck.getSelected()){
			holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.thumbnailItemBase2.setTag("selected");
		}
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Unlike getView, header views are recycled, so every field set here must be reset on each
		// call.
		if (convertView == null) {
	        convertView = mInflater.inflate(R.layout.thumbnail_header, parent, false);
	    }
		FontTextView headerTextView = (FontTextView) convertView.findViewById(R.id.thumbnailSectionHeader);
		// Not bounds-checked, so position must be below getNumHeaders.
		headerTextView.setText(mthumbnailsSections.get(position).getSectionName());
		return convertView;
	}
	

	
	/**
	 * Every thumbnail click handler in getView funnels through here, so a null listener silences
	 * all of them.
	 */
	private void closeThumbnailToPage(int pageId) {
		if(listener != null) {
			listener.onThumbnailPageClick(pageId);
		}
	}
	
	/**
	 * Counts grid rows: a new row starts when the section name changes or when the current row
	 * already holds columnWidth items, and three-space entries never start a row. With columnWidth
	 * 2 and sections A, A, A, B, the rows are A A, then A, then B, giving 3.
	 */
	int getRowForSections(int columnWidth) {
		String tempSection = "";
		int sectionTotal = 0;
		int numberForRow = 0;
		for (int x = 0; x < mMultiPageViews.size(); x++) {
			// tempSection starts empty, so the first entry with a real section name always opens
			// row one.
			if (!tempSection.equals(mMultiPageViews.get(x).getSectionName()) || numberForRow == columnWidth) {
				if (!"   ".equals(mMultiPageViews.get(x).getSectionName())) {
					numberForRow = 0;
					sectionTotal++;
					tempSection = mMultiPageViews.get(x).getSectionName();
				}
			}
			// Placeholder entries still add to numberForRow, so they take space in the current
			// row.
			numberForRow++;
		}
		return sectionTotal;
	}
	
	/**
	 * Cached view lookups attached as the item view's tag; getView builds a new one per call and
	 * never reads it back, while the async draw callbacks use it to reach their views.
	 */
	private class ViewHolder {

		ImageView thumbnailItemImage1;
		FontTextView thumbnailItemText1;
		RelativeLayout thumbnailItemBase1;
		ImageView thumbnailItemImage2;
		FontTextView thumbnailItemText2;
		RelativeLayout thumbnailItemBase2;
		ImageView thumbnailItemImageDoubleTruck;
		FontTextView thumbnailItemTextDoubleTruck1;
		FontTextView thumbnailItemTextDoubleTruck2;
		RelativeLayout thumbnailItemBaseDoubleTruckContainer;		
    }
}
