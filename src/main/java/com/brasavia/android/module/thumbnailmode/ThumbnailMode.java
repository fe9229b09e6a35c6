/*
 * Builds a thumbnail browser for the pages of the last issue and reports taps back to the hosting
 * activity. onCreateView reads the page, special-section URL and double-truck count from the
 * arguments. initVars then loads the page thumbnails from the pages database and groups them into
 * sections by the leading letters of each page string. Depending on the section count and device
 * type, it either fills a sticky-header grid with rows built by getMultiPageViewsSections or
 * builds one horizontal scroller per section, then scrolls to the current page after layout. Any
 * special-section WebView in the layout loads a URL, and links followed from it go to a local
 * handler or to the listener.
 */
package com.brasavia.android.module.thumbnailmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapterWrapper;
import com.brasavia.android.views.stickygrid.StickyGridHeadersGridView;
import com.brasavia.android.views.stickygrid.StickyGridHeadersNumColumnsListener;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that needs a non-null arguments Bundle; missing keys read as 0 for the ints and null
 * for the URL.
 */
public class ThumbnailMode extends Fragment {
    SharedPreferences mPrefs;
    public static final String BUNDLE_CURRENT_PAGE = "currentPage";
    public static final String BUNDLE_SPECIAL_SECTION_URL = "specialSectionUrl";
    public static final String BUNDLE_NUMBER_OF_DOUBLE_TRACK_BEFORE_PAGE = "numberOfDoubleTruckBeforePage";
    private final static String TAG = "THUMBNAIL_MODE";
    /**
     * Page id used to find and scroll to the current thumbnail; also passed to the thumbnail
     * query.
     */
    private int mCurrentPage;
    private String specialSectionUrl;
    /**
     * Subtracted from the current page before it is located in the grid; defaults to 0.
     */
    private int numberOfDoubleTruckBeforePage;
    private Context mContext;
    /**
     * All thumbnails in database order, loaded by initVars on each onCreateView.
     */
    private ArrayList<PageThumbnail> mThumbnails;
    /**
     * Sections derived from mThumbnails; only its size is read, to pick the layout.
     */
    private ArrayList<ThumbnailSections> mThumbSections;
    private AQuery mAQuery;
    /**
     * Grid rows, each holding one or two pages or a single double truck; set only in the grid
     * branch and searched by getPositionInGridView.
     */
    private ArrayList<MultiPageViews> mMultiPageViews;
    /**
     * Issue base URL passed to the thumbnail query; left unchanged if building it throws.
     */
    private String mExternalBaseUrl;
    /**
     * The host activity, assigned in onAttach.
     */
    private OnThumbnailListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails at attach time when the host does not implement OnThumbnailListener,
        // instead of on the first tap.
        try {
            listener = (OnThumbnailListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeadlineListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Absent int keys read as 0, and an absent URL stays null, which is later passed to
        // loadUrl if the layout has the special-section WebView.
        Bundle args = getArguments();
        mCurrentPage = args.getInt(BUNDLE_CURRENT_PAGE);
        specialSectionUrl = args.getString(BUNDLE_SPECIAL_SECTION_URL);
        numberOfDoubleTruckBeforePage = args.getInt(BUNDLE_NUMBER_OF_DOUBLE_TRACK_BEFORE_PAGE,0);
        // initVars must run before the layout choice, since it fills mThumbSections.
        initVars();

        String layoutTag = "";
        View v;

        //
        //if at least 3 sections on a tablet, 2 sections on a phone
        //
        if (mThumbSections.size() >= 2) {
            // For example, a tablet with two sections gets the sticky grid, while a phone with two
            // gets scrollers; one section or none always uses the grid.
            if (mThumbSections.size() >= 3 || !MainApplication.isTablet) {
                //one horizontal scroller per section
                layoutTag = "sectionScrollers";
                v = inflater.inflate(R.layout.activity_thumbnails_scrollers, container, false);
            } else {
                layoutTag = "multiSections";
                v = inflater.inflate(R.layout.activity_thumbnails_multisections, container, false);
            }
        } else {
            //grid with sticky section headers
            layoutTag = "multiSections";
            v = inflater.inflate(R.layout.activity_thumbnails_multisections, container, false);
        }

        switch (layoutTag) {
            case "multiSections": {
                final StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) v.findViewById(R.id.thumbnailGridView);

                // The column count is only known once the grid measures itself, so the row value
                // handed to the grid is computed from the adapter for that count inside this
                // callback.
                gridview.setOnNumColumnsListener(new StickyGridHeadersNumColumnsListener() {
                    @Override
                    public void onNumberOfColumnsSetted(int numColumns, StickyGridHeadersGridView par, StickyGridHeadersBaseAdapterWrapper parAdapter) {
                        par.setRow(((ThumbnailAdapterSections) parAdapter.getmDelegate()).getRowForSections(numColumns));
                    }
                });

                // Each grid cell is 220dp tall, converted to pixels for the screen density, e.g.
                // 440px at density 2.0.
                int mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, this.getContext().getResources().getDisplayMetrics());
                gridview.setItemHeight(mItemHeight);
                // getMultiPageViewsSections writes each section's row count into this list, which
                // the adapter then receives.
                ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);
                mMultiPageViews = getMultiPageViewsSections(mThumbnails, thumbSections);
                Log.log(TAG, "thumbnailSpecialUrlDebug mMultiPageViews.size() before = " + mMultiPageViews.size());
                gridview.setAdapter(new ThumbnailAdapterSections(mContext, thumbSections, mMultiPageViews, listener));

                // Posted to run on a later pass of the UI thread, once the grid is attached and
                // laid out.
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, current page 5 with 2 double trucks before it looks up page
                        // id 4; if no row holds that id, row 0 is used.
                        int fixRemoteThumbOffset = (mCurrentPage + 1) - numberOfDoubleTruckBeforePage;
                        Log.log(TAG, "scrollToPositionDebug with tempPage = " + fixRemoteThumbOffset);
                        gridview.smoothScrollToPosition(getPositionInGridView(fixRemoteThumbOffset));
                        // setSelection places the row directly, in addition to the animated
                        // scroll.
                        gridview.setSelection(getPositionInGridView(fixRemoteThumbOffset));
                    }
                });
                break;
            }
            case "sectionScrollers": {
                ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);
                final LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.thumbnailSectionContainer);

                for (int i = 0; i < thumbSections.size(); i++) {
                    // A section whose name is exactly three spaces gets the empty placeholder row
                    // instead of a labelled scroller.
                    if(thumbSections.get(i).getSectionName().equals("   ")) {
                        //Empty Section
                        linearLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.thumbnail_scroller_empty, linearLayout, false));
                    } else {
                        View sectionRow = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_scroller, linearLayout, false);
                        FontTextView sectionLabel = (FontTextView) sectionRow.findViewById(R.id.thumbnailSectionLabel);
                        sectionLabel.setText(thumbSections.get(i).getSectionName());
                        // Pages are gathered by sharing the leading letters of the section's first
                        // page string, not by section name.
                        ArrayList<PageThumbnail> TestThumbnails = getThumbnailsForSectionNew(thumbSections.get(i).getmPageId(), mThumbnails);
                        LinearLayout scroller = (LinearLayout) sectionRow.findViewById(R.id.thumnailScrollerLinearLayout);
                        for (int j = 0; j < TestThumbnails.size(); j++) {
                            final PageThumbnail currentThumbnail = TestThumbnails.get(j);
                            View item;
                            // Double trucks inflate a separate layout that has a second page
                            // label.
                            if (currentThumbnail.getDoubleTruck()) {
                                item = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_item_doubletruck, scroller, false);
                            } else {
                                item = LayoutInflater.from(mContext).inflate(R.layout.thumnail_item, scroller, false);
                            }

                            final LinearLayout itemContainer = (LinearLayout) item.findViewById(R.id.thumbnailItemBase);

                            int width;
                            int height;
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            LinearLayout.LayoutParams params = null;
                            // Sizes are in dp: 200 by 200 for a double truck and 100 by 200 for a
                            // single page, so a double truck is twice as wide; at density 1.5 a
                            // single page becomes 150 by 300 pixels.
                            if (currentThumbnail.getDoubleTruck()) {
                                Log.log(TAG, "Eric Thumbnails DOUBLE TRUCK");
                                width = 200;
                                height = 200;
                                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
                                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
                                params = new LinearLayout.LayoutParams(width, height);
                            } else {
                                width = 100;
                                height = 200;
                                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
                                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
                                params = new LinearLayout.LayoutParams(width, height);
                            }
                            itemContainer.setLayoutParams(params);

                            //the selected thumbnail will be RED.
                            if (currentThumbnail.getSelected()) {
                                Log.log(TAG, "Eric Thumbnails item selected");
                                itemContainer.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));
                            }
                            // The page id as tag lets findViewWithTag locate this container after
                            // the loop; a tap reports the same id to the host.
                            itemContainer.setTag(currentThumbnail.getPageId());
                            itemContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onThumbnailPageClick(currentThumbnail.getPageId());
                                    }
                                }
                            });

                            ImageView img = (ImageView) item.findViewById(R.id.thumbnailItemImage);
                            // The local file is preferred; the remote URL is used only when no
                            // file exists at the local path.
                            if (FileUtils.exists(currentThumbnail.getlocalURL())) {
                                mAQuery.id(img).image(currentThumbnail.getlocalURL());
                            } else {
                                mAQuery.id(img).image(currentThumbnail.getRemoteURL());
                            }

                            FontTextView text = (FontTextView) item.findViewById(R.id.thumbnailItemText);
                            text.setGravity(Gravity.CENTER);

                            // The display label wins when non-empty; otherwise the raw page string
                            // is shown.
                            if(currentThumbnail.getShownPage() != null && !currentThumbnail.getShownPage().equals("")) {
                                text.setText(currentThumbnail.getShownPage());
                            } else {
                                text.setText(currentThumbnail.getPageString());
                            }

                            if (currentThumbnail.getDoubleTruck()) {
                                // The second label shows the page that follows the double truck's
                                // first page and stays untouched when the helper returns an empty
                                // string.
                                String pageNumberString = SharedFunctions.getNextShownPage(currentThumbnail.getShownPage());
                                if (!pageNumberString.equals("")) {
                                    FontTextView text2 = (FontTextView) item.findViewById(R.id.thumbnailItemText2);
                                    text2.setGravity(Gravity.CENTER);
                                    text2.setText(pageNumberString);
                                }
                            }
                            scroller.addView(item);
                        }

                        linearLayout.addView(sectionRow);
                    }
                }

                // The tag is the boxed page id, so this finds the container whose page id equals
                // mCurrentPage; when no page matches, nothing is scrolled.
                LinearLayout thumbAtPosition = (LinearLayout) v.findViewWithTag(mCurrentPage);
                if (thumbAtPosition != null && thumbAtPosition.getParent() != null) {
                    // The code expects the item container's grandparent to be the row's horizontal
                    // scroller and that scroller's parent to be the section row; the casts throw
                    // if the layouts nest differently.
                    HorizontalScrollView scrollView = (HorizontalScrollView) thumbAtPosition.getParent().getParent();
                    if (scrollView != null) {
                        LinearLayout scrollerContainer = (LinearLayout) scrollView.getParent();
                        final NestedScrollView thumbnailScrollView = (NestedScrollView) v.findViewById(R.id.thumbnailScrollView);
                        final HorizontalScrollView finalScrollView = scrollView;
                        final View finalThumbAtPosition = thumbAtPosition;
                        final LinearLayout finalScrollerContainer = scrollerContainer;
                        // Deferred until after layout, because getRight, getWidth and getTop are
                        // still zero before the views are laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // getRight minus getWidth is the container's left edge in its
                                // parent, so the row scrolls to that offset, and the outer scroll
                                // then brings the section row to the top.
                                finalScrollView.smoothScrollTo(finalThumbAtPosition.getRight() - finalThumbAtPosition.getWidth(), 0);
                                if (finalScrollerContainer != null)
                                    thumbnailScrollView.smoothScrollTo(0, finalScrollerContainer.getTop());
                            }
                        });
                    }
                }
                break;
            }
        }

        // Only layouts that include this WebView show a special section; otherwise findViewById
        // returns null and loading is skipped.
        WebView wbvSpecialSection = (WebView) v.findViewById(R.id.wbvSpecialSection);

        if (wbvSpecialSection != null) {
            loadSpecialSection(wbvSpecialSection);
        }

        return v;
    }

    /**
     * Returns the index of the first grid row that holds the page id in any of its three slots.
     * Empty slots are null: double-truck rows have no first or second page, and paired rows have
     * no double truck. Each comparison therefore sits in its own try, so a null slot only logs and
     * moves on to the next slot. Falls back to row 0 when nothing matches, and needs
     * mMultiPageViews, which only the grid branch fills.
     */
    private int getPositionInGridView(int remotePage) {
        for (int i = 0; i < mMultiPageViews.size(); i++) {
            PageThumbnail thumb1 = mMultiPageViews.get(i).getThumbnail1();
            PageThumbnail thumb2 = mMultiPageViews.get(i).getThumbnail2();
            PageThumbnail thumb3 = mMultiPageViews.get(i).getThumbnailDoubleTruck();
            try {
                if (thumb1.getPageId() == remotePage) {
                    Log.log(TAG, "Eric Thumbnail scroll to position 1 i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }
            try {
                if (thumb2.getPageId() == remotePage) {
                    Log.log(TAG, "Eric Thumbnail scroll to position 2 i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }
            try {
                if (thumb3.getPageId() == remotePage) {
                    Log.log(TAG, "Eric Thumbnail scroll to position 3 i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }
        }
        return 0;
    }

    /**
     * Finds the pages database for the last issue and edition, falling back to the application's
     * current-issue path when the lookup returns an empty string. It then queries the thumbnails
     * with the issue's external base URL and the current page. As a side effect it also sets the
     * application-wide baseFileDir. It must run after attach, since it uses getActivity.
     */
    private void initVars() {
        mContext = getActivity();
        mPrefs = mContext.getSharedPreferences("enter2", mContext.MODE_PRIVATE);
        mAQuery = new AQuery(mContext);

        DatabaseHandler db;
        String currentPagesDbLocation;
        db = new DatabaseHandler("");

        currentPagesDbLocation = db.getCurrentPagesDb(mContext, SharedFunctions.getLastIssue(mContext), SharedFunctions.getLastEdition(mContext), false);

        if (currentPagesDbLocation.equals("")) {
            currentPagesDbLocation = MainApplication.mCurrentIssuePagesDbPath;
        }
        Log.log(TAG, "Eric Thumbnails 2 = currentPagesDbLocation =" +currentPagesDbLocation);

        db.setPath(currentPagesDbLocation);

        MainApplication.baseFileDir = SharedFunctions.getFilesDirPath(mContext) + File.separator;

        try {
            String baseDomain = SharedFunctions.getSiteDomainWithDefaultProtocol(mContext);
            String mBaseUrl = PSetup.getInstance().get("baseUrl");
            String mXpaper = PSetup.getInstance().get("xpaper");
            // The parts join as domain + baseUrl + "/" + xpaper + "/" + lastIssue; if any step
            // throws, the exception is printed and the query gets whatever mExternalBaseUrl
            // already held.
            mExternalBaseUrl = baseDomain.concat(mBaseUrl).concat("/").concat(mXpaper).concat("/").concat(SharedFunctions.getLastIssue(mContext));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mThumbnails = db.getThumbnails(currentPagesDbLocation, mExternalBaseUrl,mCurrentPage);

        mThumbSections = getThumbnailSections(mThumbnails);
    }

    /**
     * Splits the thumbnails into runs by leading letters. Each time a page string stops sharing
     * letters with the previous one, a section is opened, named after that page's section name and
     * keyed by its page string. Its count comes from scanning the whole list for pages with the
     * same letters. The empty starting key never matches, so the first page always opens a
     * section. For example, A1, A2, B1, B2, B3 give A1 with count 2 and B1 with count 3.
     */
    private ArrayList<ThumbnailSections> getThumbnailSections(ArrayList<PageThumbnail> allThumbnails) {
        Log.log(TAG, "THUMBNAIL SECTION DEBUG");
        ArrayList<ThumbnailSections> thumbSections = new ArrayList<>();

        String currentSectionLetter = "";
        for (int i = 0; i < allThumbnails.size(); i++) {
            PageThumbnail tempThumb = allThumbnails.get(i);
            String tempSectionName = tempThumb.getSectionName();
            String tempPageString = tempThumb.getPageString();

            //if the current page is in a different section than the previous page
            if (!shareSameSectionLetter(currentSectionLetter, tempPageString)) {
                //find number of thumbnail in this section first
                int numberOfThumbInThisSection = 0;

                for (int j = 0; j < allThumbnails.size(); j++) {
                    String tPageString = allThumbnails.get(j).getPageString();
                    if (shareSameSectionLetter(tempPageString, tPageString)) {
                        numberOfThumbInThisSection += 1;
                    }
                }
                ThumbnailSections tempThumbSection = new ThumbnailSections(tempSectionName, numberOfThumbInThisSection);
                tempThumbSection.setmPageId(tempPageString);
                thumbSections.add(tempThumbSection);
            }
            currentSectionLetter = tempPageString;
        }
        return thumbSections;
    }

    //return true if the 2 page strings share the same section letter e.g. A1 and A3. or B5 and B20
    private boolean shareSameSectionLetter(String s1, String s2) {
        // An empty s1 is always false, while an empty s2 with a non-empty s1 is true, since no
        // characters get compared. Two strings that both start with a non-letter are true at once.
        // Otherwise letters are compared position by position over the shorter length and digits
        // are skipped, so A10 and A1 match but A1 and AB2 do not. Any exception, such as from a
        // null argument, yields true.
        try {
            if (s1.equals("")) return false;

            if (s1.length() > 0 && s2.length() > 0) {
                char firstChar = s1.charAt(0);
                char secondChar = s2.charAt(0);
                if (!Character.isLetter(firstChar) && !Character.isLetter(secondChar)) {
                    return true; //ignore non-letters
                } else if (Character.isLetter(firstChar) && !Character.isLetter(secondChar)) {
                    return false;
                } else if (!Character.isLetter(firstChar) && Character.isLetter(secondChar)) {
                    return false;
                }
            }
            int length = s1.length();
            int length2 = s2.length();

            if (length > length2) {
                length = length2;
            }

            for (int i = 0; i < length; i++) {
                char ss1 = s1.charAt(i);
                char ss2 = s2.charAt(i);
                if (Character.isLetter(ss1) && Character.isLetter(ss2)) {
                    if (ss1 != ss2) {
                        return false;
                    }
                } else if (Character.isLetter(ss1) && !Character.isLetter(ss2)) {
                    return false;
                } else if (!Character.isLetter(ss1) && Character.isLetter(ss2)) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Keeps, in list order, every thumbnail in the whole list whose page string shares leading
     * letters with the given key.
     */
    private ArrayList<PageThumbnail> getThumbnailsForSectionNew(String pageString, ArrayList<PageThumbnail> allThumbnails) {
        ArrayList<PageThumbnail> thumbs = new ArrayList<>();
        for (int i = 0; i < allThumbnails.size(); i++) {
            String targetPageString = allThumbnails.get(i).getPageString();
            if (shareSameSectionLetter(pageString, targetPageString)) {
                thumbs.add(allThumbnails.get(i));
            }
        }
        return thumbs;
    }

    /**
     * Turns each section into grid rows and records each section's row count on its entry. A blank
     * thumbnail is first inserted at the front of the section's pages. A double truck then takes a
     * row alone, two single pages in a row share one, and a single page followed by a double
     * truck, or at the end, gets a blank partner. For example, with a blank X that is not a double
     * truck ahead of A1, A2, A3 (double truck), A4, the rows are X+A1, A2+blank, A3, A4+blank,
     * giving the section 4.
     */
    private ArrayList<MultiPageViews> getMultiPageViewsSections(ArrayList<PageThumbnail> allThumbnails, ArrayList<ThumbnailSections> allSections) {
        ArrayList<MultiPageViews> multipages = new ArrayList<MultiPageViews>();

        for (int i = 0; i < allSections.size(); i++) {
            String sectionName = allSections.get(i).getSectionName();
            ArrayList<PageThumbnail> thumbs = getThumbnailsForSectionNew(allSections.get(i).getmPageId(), allThumbnails);
            thumbs.add(0, new PageThumbnail("", "", "", "", 0, false, false));

            int numberOfMultiPagesInThisSection = 0;

            for (int j = 0; j < thumbs.size(); j++) {
                PageThumbnail t1 = thumbs.get(j);
                if (t1.getDoubleTruck()) {
                    if (t1.getDoubleTruck()) {
                        multipages.add(new MultiPageViews(null, null, t1, true, sectionName));
                        numberOfMultiPagesInThisSection += 1;
                    }
                } else {
                    if (j + 1 < thumbs.size()) {
                        PageThumbnail t2 = thumbs.get(j + 1);
                        if (t2.getDoubleTruck()) {
                            final MultiPageViews temp = new MultiPageViews(t1, new PageThumbnail("", "", "", "", 0, false, false), null, false, sectionName);
                            multipages.add(temp);
                            numberOfMultiPagesInThisSection += 1;
                        } else {
                            multipages.add(new MultiPageViews(t1, t2, null, false, sectionName));
                            // Skips the partner that was just placed in this row.
                            j++;
                            numberOfMultiPagesInThisSection += 1;
                        }
                    } else {
                        multipages.add(new MultiPageViews(t1, new PageThumbnail("", "", "", "", 0, false, false), null, false, sectionName));
                        numberOfMultiPagesInThisSection += 1;
                    }
                }
            }

            allSections.get(i).setNumberMulitPageViewsPerSection(numberOfMultiPagesInThisSection);
        }
        return multipages;
    }

    /**
     * Enables JavaScript, automatic window opening, database and DOM storage, file access and the
     * app cache, while LOAD_NO_CACHE makes loads skip the cache and go to the network.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView wbView) {
        WebSettings webSettings = wbView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wbView.setVerticalScrollBarEnabled(false);
        wbView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Configures and shows the WebView, then loads specialSectionUrl, with navigation from the
     * page routed by URL prefix.
     */
    private void loadSpecialSection(WebView wbvSpecialSection) {
        setupWebview(wbvSpecialSection);
        wbvSpecialSection.setWebChromeClient(new BrasaViaWebChromeClient());
        wbvSpecialSection.setVisibility(View.VISIBLE);

        wbvSpecialSection.setWebViewClient(new CustomWebViewClient(mContext) {
            // URLs starting with "local" go to the shared local-URL dispatcher, and those starting
            // with "http", https included, go to the host as an open-browser request. Returning
            // true keeps the WebView from navigating itself; any other URL, or an exception,
            // returns false, so the WebView loads it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("local")) {
                        OptionPage.HandleLocalUrl.dispatch(view, url);
                        return true;
                    } else if (url.startsWith("http")) {
                        //decode twice, in case the url was double encoded
                        String tempUrl = url;
                        // Decodes twice for double-encoded links; if a pass throws, tempUrl keeps
                        // the last value that decoded, or the original URL.
                        try {
                            tempUrl = StringUtils.decode(url);
                            try {
                                tempUrl = StringUtils.decode(tempUrl);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onThumbnailHandleLocal("local://xc_openBrowser?url=" + tempUrl);
                        }
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the whole WebView is hidden.
                view.setVisibility(View.GONE);
            }
        });

        wbvSpecialSection.loadUrl(specialSectionUrl);
    }

}
