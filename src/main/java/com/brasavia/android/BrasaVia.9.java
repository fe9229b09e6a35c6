package com.brasavia.android;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.telsavio.gridview.app.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang.math.NumberUtils;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener,
        OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public static WebView wbvJavascriptCore; // WebView whose size is used as the size of the midres.
    public RelativeLayout midResView;

    public TwoDScrollView myScrollView;

    public boolean containsSpecialSections;

    public Map<String, String> map;

    public boolean articleCurrentlyOpen;
    public boolean firstIndexOpened;
    public boolean fitMode;

    boolean trackNetMetrix = true;
    boolean trackAnalyticsScroll = true;

    static ImageButton scrollBackSectionButton; // Blue arrows that shows up
    // to
    // move from page to
    // page while in
    // midres.
    ImageButton scrollForwardPageButton, scrollForwardSectionButton, scrollBackPageButton;
    public FontTextView pageNumberTextViewLeft, pageNumberTextViewRight; // Page labels that
    // shows up in midres,
    // one on each side.

    ArrayList<String> pageIds;
    ArrayList<String> pageNumbersString;

    public int pageShowed = 0;

    public String[] pages = new String[0];
    public boolean[] doubleTrucks = new boolean[0];


    public float actualScale = 1.0f; // Float used to save the actual scale of the
    // image.
    float minimumScale = (float) 0.6; // minimum scale and maximum scale, default but
    // will
    // change depending on the size of the
    // screen.
    float maximumScale = 15;
    float border; // Border that we will need to give the mid res in
    // case
    // the scale is less than the default. We will
    // need
    // to
    // center the page in the screen.
    public int pageWidth = 40; // width and height of the pages that we are going to show in
    // the
    // canvas.
    public int slotWidth = pageWidth;
    public int pageHeight = 60;
    public int numberPagesToShow = 1;
    public float zoomForHR = (float) 1.4;
    public int pageDisplayed; // Page currently displayed
    public boolean isScaling = false; // Flag used to know if the scale event is
    // happening.
    public boolean pagingEnabled = true; // Flag that determines if paging is enabled.
    // We
    // disable paging when scrolling a page while
    // zoomed.
    public boolean fitPage = false; // Flag that determines if the pages are fitted to the width.

    public HashMap<String, Integer> translateId = new HashMap<>(); // Array of numbers to
    // translate the
    // pages ids to page numbers for the animation.
    public String pageToScrollTo; // String that holds the page number or Id of the page
    // to scroll to once the pages are initialised.
    boolean zoomedFromUser;
    Boolean disableScrollButtons; // Flag to disable the scroll buttons.
    public boolean haltJSConfirm;

    public int getNumberPageToShow() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // Portrait shows two pages only on a tablet with an article or index open. Landscape
            // shows two unless an article, index or fitMode is active.
            return (!MainApplication.isTablet || (!articleCurrentlyOpen && !firstIndexOpened)) ? 1 : 2;
        } else {
            return (articleCurrentlyOpen || firstIndexOpened || fitMode) ? 1 : 2;
        }
    }

    /**
     * Function that is called when the window is resized. This function receives
     * the coordinates where we need to place the view and recalculates all the
     * variables.
     *
     * @param locationString
     */
    public void handleWindowResize(String locationString) {

        log("handleWindowResize " + locationString);

        HashMap<String, String> params = BrasaViaUtil.fetchParams(locationString);
        float previousScale = actualScale;
        fitPage = false;
        if (params.get("fitPage") != null) {
            // Only the exact value "1" enables fit-to-width.
            fitPage = params.get("fitPage").matches("1");
        }
        String coordinates = params.get("coordinates");
        // coordinates must be "x,y" integers, or parsing throws.
        int x = Integer.parseInt(coordinates.split(",")[0]);
        int y = Integer.parseInt(coordinates.split(",")[1]);

        numberPagesToShow = getNumberPageToShow();
        if (params.get("zoomForHR") != null) {
            // zoomForHR only ever grows from JS input.
            if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
                zoomForHR = Float.parseFloat(params.get("zoomForHR"));
            }
        }

        this.slotWidth = this.pageWidth;

        this.border = 0;
        // A fit scale is accepted only when positive and below maximumScale; otherwise the
        // previous scale is kept. It is 0 while the midres has no width. The minimum then becomes
        // the fit, so the user cannot zoom out past it.
        float fitScale = getScaleToFit();
        if (fitScale > 0 && fitScale < this.maximumScale) {
            this.actualScale = fitScale;
        }
        this.minimumScale = this.actualScale;
        setScale(this.actualScale);

        try {
            RelativeLayout sceneLayout = (RelativeLayout) findViewById(R.id.scene_layout);
            if (sceneLayout != null) {
                sceneLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams sceneLayoutParams = (RelativeLayout.LayoutParams) sceneLayout.getLayoutParams();
                sceneLayoutParams.leftMargin = x;
                sceneLayoutParams.setMarginStart(x);
                sceneLayoutParams.topMargin = y;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here we tell JS the message was processed

        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
        // The scroll offset is rescaled so the same content stays at the left edge. Example:
        // scroll 1000 at scale 0.5 becomes 2000 at scale 1.0.
        int pageToScroll = (int) (myScrollView.getAbsScrollX() * (this.actualScale / previousScale));
        int newScrollY = (int) (myScrollView.getScrollY() * (this.actualScale / previousScale));
        myScrollView.scroll(pageToScroll, newScrollY);
        // This is the index of the slot at the left edge. Three pages from there are drawn;
        // drawPage skips indexes past the end.
        int index = (int) (pageToScroll / (this.slotWidth * this.actualScale));
        if (this.pages != null && this.pages.length > 0) {
            // draw 3 pages starting from the current one
            for (int i = 0; i < 3; i++) {
                drawPage(i + index);
            }
        }
        checkFullPage();

        executeJavascript("xc_zoomed(" + this.actualScale + "," + this.minimumScale + ",true," + false + ")");
    }

    private int getMidResWidth() {
        return wbvJavascriptCore.getWidth();
    }

    private int getMidResHeight() {
        return wbvJavascriptCore.getHeight();
    }

    /**
     * Function that adjust the margins of the midres. We rearrange the padding.
     */
    public synchronized void setMidResBorder() {
        log("setMidResBorder");

        // border is the horizontal space left when the pages are narrower than the midres. It is
        // split evenly to center them. Example: width 1600 and two 600 px pages at scale 1.0 give
        // border 400 and pad 200.
        this.border = getMidResWidth() - (this.pageWidth * this.actualScale * numberPagesToShow);
        if (this.border < 0 || fitPage) {
            this.border = 0;
        }

        RelativeLayout.LayoutParams tvParam = (RelativeLayout.LayoutParams) myScrollView
                .getLayoutParams();

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);

        RelativeLayout.LayoutParams prevImageButtonPageParam = (RelativeLayout.LayoutParams) scrollForwardPageButton
                .getLayoutParams();
        RelativeLayout.LayoutParams prevImageButtonSectionParam = (RelativeLayout.LayoutParams) scrollForwardSectionButton
                .getLayoutParams();
        RelativeLayout.LayoutParams nextImageButtonParam = (RelativeLayout.LayoutParams) scrollBackPageButton
                .getLayoutParams();

        // The midres counts as unzoomed within 0.3 of the minimum scale. Only then do the arrows
        // show and the border apply.
        if ((getMidResWidth() > 0 && getMidResHeight() > 0)
                && this.actualScale <= this.minimumScale + 0.3) {
            int pad = (int) (this.border / 2);
            tvParam.width = getMidResWidth() - (int) this.border;
            tvParam.height = getMidResHeight();
            tvParam.leftMargin = pad;
            tvParam.setMarginStart(pad);
            tvParam.setMarginEnd(0);
            // disableScrollButtons is a Boolean object and must be assigned before this runs,
            // since comparing it unboxes it.
            if (this.disableScrollButtons == false) {
                // The int overload of setAlpha uses the 0–255 range.
                scrollForwardPageButton.setAlpha(180);
                scrollForwardPageButton.setClickable(true);
                scrollBackPageButton.setAlpha(180);
                scrollBackPageButton.setClickable(true);
                scrollForwardSectionButton.setAlpha(180);
                scrollForwardSectionButton.setClickable(true);
                scrollBackSectionButton.setAlpha(180);
                scrollBackSectionButton.setClickable(true);
                drawFlippingArrows(prevImageButtonPageParam,
                        prevImageButtonSectionParam, nextImageButtonParam);
            }
        } else {
            if (this.disableScrollButtons == false) {
                drawFlippingArrows(prevImageButtonPageParam,
                        prevImageButtonSectionParam, nextImageButtonParam);
            }
            tvParam.width = getMidResWidth();
            tvParam.height = getMidResHeight();

            this.border = getMidResWidth() - (this.pageWidth * this.actualScale * numberPagesToShow);
            myScrollView.scrollTo(myScrollView.getAbsScrollX(),
                    myScrollView.getScrollY());

            tvParam.leftMargin = 0;
            tvParam.setMarginStart(0);
            tvParam.setMarginEnd(0);
            // this means you are locked while zoomed. pages can't be browsed with
            // toggles
            setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
            if (this.disableScrollButtons == false) {
                scrollForwardPageButton.setAlpha(0);
                scrollForwardPageButton.setClickable(false);
                scrollBackPageButton.setAlpha(0);
                scrollBackPageButton.setClickable(false);
                scrollForwardSectionButton.setAlpha(0);
                scrollForwardSectionButton.setClickable(false);
                scrollBackSectionButton.setAlpha(0);
                scrollBackSectionButton.setClickable(false);
            }
        }
        myScrollView.invalidate();
        midResView.invalidate();
    }

    private void drawFlippingArrows(RelativeLayout.LayoutParams prevImageButtonPageParam,
            RelativeLayout.LayoutParams prevImageButtonSectionParam,
            RelativeLayout.LayoutParams nextImageButtonParam) {
        if (this.disableScrollButtons) {
            return;
        }

        // The forward buttons are pinned to the right edge, and the page buttons are centered
        // vertically.
        prevImageButtonPageParam.topMargin = (getMidResHeight() - prevImageButtonPageParam.height) / 2;
        prevImageButtonPageParam.leftMargin = getMidResWidth() - prevImageButtonPageParam.width;
        prevImageButtonPageParam.setMarginStart(prevImageButtonPageParam.leftMargin);
        prevImageButtonSectionParam.leftMargin = getMidResWidth() - prevImageButtonSectionParam.width;
        prevImageButtonSectionParam.setMarginStart(prevImageButtonSectionParam.leftMargin);
        nextImageButtonParam.topMargin = (getMidResHeight() - prevImageButtonPageParam.height) / 2;
    }

    /**
     * Function that recreates each view based on the pageIndex.
     *
     * @param pageToDraw page number to draw.
     */
    public void drawPage(int pageToDraw) {

        try {
            if (pageToDraw < this.pages.length) {
                // Only three PageViews exist, and each is reused by page index modulo 3, so page 4
                // is drawn in the view with id 1. Indexes at or past pages.length are ignored.
                PageView view = (PageView) midResView.findViewById(pageToDraw % 3);
                if (view == null) {
                    view = new PageView(this);
                    view.setPageId(pageToDraw);
                    view.setId(pageToDraw % 3);
                    midResView.addView(view);
                } else {
                    // When a view is reused for another page, its highlight is removed before the
                    // new page id is set.
                    if (view.pageId != pageToDraw) {
                        view.deleteHighlight();
                        // otherwise it would draw the highlighted area in another place
                        view.setPageId(pageToDraw);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function that passes the image to draw to the page view it belongs to.
     *
     * @param input string with the info to show
     */
    public void handleImageDraw(String input) {

        log("handleImageDraw " + input);
        HashMap<String, String> params = StringUtils.getParams(input.substring(input.indexOf("?") + 1));
        int pageId = 0;
        try {
            if (this.translateId != null && params.get("pageId") != null) {
                // A pageId that is not in translateId fails on unboxing. The exception returns
                // without drawing and without confirming to JS. A missing pageId draws into page
                // 0.
                pageId = translateId.get(params.get("pageId"));
            }
        } catch (Exception e) {
            return;
        }

        // The view in this modulo-3 slot may already hold another page. The pageId check drops
        // images meant for a page that is no longer shown.
        PageView pageView = (PageView) midResView.findViewById(pageId % 3);
        // Safety check
        if (pageView != null && pageView.pageId == pageId) {
            pageView.drawImage(params);
        }
    }

    /**
     * Function used to initiate the pageIds array and confirm to the javascript
     * file that we start the division of the newspaper.
     *
     * @param data
     */
    public void handlePageInit(String data) {
        log("handlePageInit " + data);
        HashMap<String, String> params = StringUtils.getParams(data.substring(data.indexOf("?") + 1));
        // m_array receives the "-1" placeholders below. pageIds keeps the original ids, so its
        // indexes stay aligned with pageNumbersString.
        ArrayList<String> m_array = new ArrayList<>(Arrays.asList(params.get("pageIds").split(",")));
        pageNumbersString = new ArrayList<>(Arrays.asList(params.get("pageNumbers").split(",")));
        pageIds = new ArrayList<>(Arrays.asList(params.get("pageIds").split(",")));

        try {
            // If a page to scroll to is pending, we pass it to JS and clear it.
            if (!pageToScrollTo.equals("")) {
                if (!NumberUtils.isNumber(pageToScrollTo)) {
                    int index = -1;
                    for (int i = 0; i < pageNumbersString.size(); i++) {
                        if (pageNumbersString.get(i).equals(pageToScrollTo)) {
                            index = i;
                            executeJavascript("pageToScrollToFromSetNewspaper = "
                                    + Integer.parseInt(pageIds.get(index)) + ";");
                            pageToScrollTo = "";
                            break;
                        }
                    }
                } else {
                    executeJavascript("pageToScrollToFromSetNewspaper = "
                            + Integer.parseInt(pageToScrollTo) + ";");
                    pageToScrollTo = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pages are laid out at 80% of the frame size, truncated. Example: frameWidth 1000 gives
        // pageWidth 800.
        this.pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * 0.8f);
        this.slotWidth = this.pageWidth;
        this.pageHeight = (int) (Integer.parseInt((String) params.get("frameHeight")) * 0.8f);

        // Flags of the double trucks: "1" starts a double truck.
        // Each double truck takes two slots, so after it we add a "0" flag
        // and a "-1" placeholder page.
        ArrayList<String> pageNumbers = new ArrayList<>(Arrays.asList(params.get("doubleTruck").split(",")));
        // The doubleTruck flags must line up one for one with pageIds. After each "1" flag, a "0"
        // flag and a "-1" page are inserted at the same index, and i++ skips the inserted flag.
        // Example: flags "0,1,0" and ids "a,b,c" become flags "0,1,0,0" and pages "a,b,-1,c".
        for (int i = 0; i < pageNumbers.size(); i++) {
            if (pageNumbers.get(i).compareTo("1") == 0) {
                pageNumbers.add(i + 1, "0");
                m_array.add(i + 1, "-1");
                i++;
            }
        }

        this.doubleTrucks = new boolean[pageNumbers.size()];
        for (int i = 0; i < pageNumbers.size(); i++) {
            this.doubleTrucks[i] = pageNumbers.get(i).compareTo("1") == 0;
        }

        this.pages = new String[m_array.size()];
        for (int i = 0; i < this.pages.length; i++) {
            this.pages[i] = m_array.get(i);
        }

        // Every "-1" placeholder shares one key, so that key maps to the last placeholder's index.
        this.translateId = new HashMap<>();
        for (int i = 0; i < this.pages.length; i++) {
            this.translateId.put(this.pages[i], i);
        }

        if (this.pages != null && this.pages.length > 0) {
            // The strip is wide enough for every slot at the current scale. Example: 10 pages,
            // slotWidth 800 and scale 0.5 give 4000 px.
            midResView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            (int) (this.pages.length * this.slotWidth * this.actualScale),
                            (int) (this.pageHeight * this.actualScale)));
        }
        fitPages();
        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
        // The old views are removed, and pages 0 and 1 are recreated for the new newspaper. Scroll
        // positions here are kept at 1 rather than 0, as in scrollToPageId.
        midResView.removeAllViews();
        myScrollView.scrollTo(1, 1);
        drawPage(0);
        drawPage(1);
        setLayoutByOrientation(getResources().getConfiguration());
    }

    private void fitPages() {
        float fitScale = getScaleToFit();
        if (fitScale > 0 && fitScale < this.maximumScale) {
            this.actualScale = fitScale;
        }
        this.minimumScale = this.actualScale;
        setScale(this.actualScale);
        setMidResBorder();
    }

    public void handleFullPage(String input) {
        log("handleFullPage " + input);
        HashMap<String, String> params = BrasaViaUtil.fetchParams(input);
        // pageId must be a key of translateId, or unboxing throws.
        int pageId = this.translateId.get(params.get("pageId"));

        // The machine override is added before decoding, so it is decoded too.
        if (PSetup.getInstance().has("machineForHR")) {
            params.put("machine", PSetup.getInstance().get("machineForHR"));
        }

        for (String key : params.keySet()) {
            params.put(key, StringUtils.decode(params.get(key)));
        }

        PageView pageView = (PageView) midResView.findViewById(pageId % 3);
        if (pageView != null && pageView.pageId == pageId) {
            pageView.handleFullPage(params);
        }

        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
    }

    public void confirmJavascriptChannel(String lun) {
        confirmJavascriptChannel(lun, false);
    }

    public void confirmJavascriptChannel(String lun, boolean error) {
        if (!haltJSConfirm) {
            // lun is inserted into the script as-is, so it must already be a valid JS literal.
            // haltJSConfirm suppresses every confirmation.
            executeJavascript(String.format(Locale.US,
                    "xc_msg_process_finished(%s,%b);",
                    lun, error));
        }
    }

    public void confirmAjaxChannel(String ajaxid, boolean error) {
        if (!haltJSConfirm) {
            executeJavascript(String.format(Locale.US,
                    "xc_ajax_process_finished(%s,%b);",
                    ajaxid, error));
        }
    }

    public void scrollToPage(String input) {
        // Every scroll request first refits the pages, which resets zoom to the fit scale.
        fitPages();
        HashMap<String, String> params = StringUtils.getParams(input.substring(input.indexOf("?") + 1));
        String pageId = params.get("pageId");
        if (this.translateId != null && pageId != null && this.translateId.containsKey(pageId)) {
            int page = this.translateId.get(pageId);
            // if scrollToPage is coming from article mode
            try {
                if (params.get("afterArticleMode") != null) {
                    // Only "1" turns both tracking flags off. This method turns them back on only
                    // in the catch.
                    if (params.get("afterArticleMode").equals("1")) {
                        trackNetMetrix = false;
                        trackAnalyticsScroll = false;
                    }
                }
            } catch (Exception e) {
                trackNetMetrix = true;
                trackAnalyticsScroll = true;
            }

            scrollToPageId(page);
        }
        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
    }

    public void scrollToPageId(int pageToScroll) {
        log("scrollToPageId " + pageToScroll);
        if (this.pages.length > 0) {
            // In two-page mode spreads start at odd indexes: page 0 stands alone, then 1–2, 3–4.
            // Example: a request for 4 scrolls to 3.
            if (pageToScroll > 0 && numberPagesToShow == 2 && (pageToScroll % 2) == 0) {
                pageToScroll--;
            }

            int destinationPixel = (int) (slotWidth * pageToScroll * this.actualScale);
            myScrollView.scrollTo(destinationPixel <= 0 ? 1 : destinationPixel, 0);

            int paddingSlots;
            if (numberPagesToShow == 2) {
                // Adding a quarter slot, or half a slot in single mode, before dividing makes the
                // page counted as displayed the one that is mostly visible.
                paddingSlots = slotWidth / 4;
            } else {
                paddingSlots = slotWidth / 2;
            }

            int left = (int) (((myScrollView.getAbsScrollX() + paddingSlots) / this.actualScale) / slotWidth);
            pageDisplayed = getActualPageId((int) (left * slotWidth * this.actualScale));

            showSlotsAt(pageToScroll);
            checkFullPage();
            // pageShowed receives the pixel at the center of the viewport.
            pageShowed(destinationPixel + (myScrollView.getWidth() / 2));
        }

        if (this.disableScrollButtons == false) {
            if (pageToScroll == 0) {
                scrollBackPageButton.setVisibility(View.INVISIBLE);
                scrollBackSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
                scrollBackPageButton.setVisibility(View.VISIBLE);
                scrollBackSectionButton.setVisibility(View.VISIBLE);
            }

            if (this.disableScrollButtons == false) {
                // The forward arrows hide on the last page unless special sections follow it.
                if (pageToScroll == this.pages.length - 1 && !containsSpecialSections) {
                    scrollForwardPageButton.setVisibility(View.INVISIBLE);
                    scrollForwardSectionButton.setVisibility(View.INVISIBLE);
                } else if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {
                    scrollForwardPageButton.setVisibility(View.VISIBLE);
                    scrollForwardSectionButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public float getScaleToFit() {
        log("getScaleToFit");
        if (fitPage) {
            // In fit-to-width mode only width counts. Otherwise the smaller of the width and
            // height fits is used. Example: midres 1600x1000, pageWidth 800 with two pages gives
            // 1.0; pageHeight 1200 gives 0.833, so 0.833 wins.
            return getMidResWidth() / ((float) pageWidth * numberPagesToShow);
        } else {
            float scale = Math.min((getMidResWidth() / ((float) pageWidth * numberPagesToShow)),
                    (float) getMidResHeight() / pageHeight);
            // The high-res threshold is raised so it never falls below the fit scale.
            if (scale > zoomForHR) {
                zoomForHR = scale;
            }
            return scale;
        }
    }

    /**
     * Function that sets the actual scale of the image. If this function is
     * called, it will always be scale change event. That means that we also
     * scroll to the x and y that was pass to function.
     */
    public void setZoom(String data) {
        log("setZoom " + data);
        isScaling = true;
        HashMap<String, String> params = StringUtils.getParams(data.substring(data.indexOf("?") + 1));
        float oldScale = this.actualScale;
        int pageId;
        float x, y, width, height, scale;
        float nx;

        // With more than the lun parameter this zooms to an area. Otherwise the scale returns to
        // the minimum.
        if (params.size() > 1) {
            pagingEnabled = false;
            // pageId must be a key of translateId, or unboxing throws.
            pageId = this.translateId.get(params.get("pageId"));
            x = Float.parseFloat(params.get("x"));
            y = Float.parseFloat(params.get("y"));
            if (params.get("w") != null) {
                width = Float.parseFloat(params.get("w"));
                height = Float.parseFloat(params.get("h"));

                // The scale fits the requested rectangle into the midres. Example: 400x300 in
                // 1600x1000 gives min(4, 3.33) = 3.33. Scales below the minimum leave actualScale
                // unchanged.
                scale = Math.min(getMidResWidth() / width, getMidResHeight() / height);

                if (scale >= this.minimumScale && scale < this.maximumScale) {
                    this.actualScale = scale;
                    // Scales between 2.5 and 3 are raised by 0.3.
                    if (scale > 2.5f && scale < 3) {
                        this.actualScale = scale + (float) 0.3;
                    }
                } else if (scale >= this.maximumScale) {
                    this.actualScale = this.maximumScale;
                }
            } else {
                width = 0;
                height = 0;
                scale = Float.parseFloat(params.get("scale"));
                // An explicit scale is clamped into [minimumScale, maximumScale].
                if (scale > this.minimumScale && scale < this.maximumScale) {
                    this.actualScale = scale;
                } else if (scale >= this.maximumScale) {
                    this.actualScale = this.maximumScale;
                } else {
                    this.actualScale = this.minimumScale;
                }

            }

            // Paging turns back on only within 0.1 of the minimum scale.
            if (this.minimumScale > (this.actualScale - 0.1)) {
                pagingEnabled = true;
            }
            // Past the high-res threshold, the requested area is stored on the page view in page
            // coordinates.
            if (this.actualScale > zoomForHR) {
                PageView pageView = getPageView(pageId);
                if (pageView != null) {
                    pageView.clickedArea = new Rect((int) x, (int) y, (int) (width + x),
                            (int) (height + y));
                }
            }
            // x is page-local; adding the width of the preceding slots gives its position on the
            // strip.
            nx = x + (this.slotWidth * pageId);
            if (pagingEnabled) {
                // Paging zooms that JS did not trigger snap to the left page of the spread,
                // matching scrollToPageId.
                if (pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
                    if ((pageId % 2) == 0) {
                        pageId -= 1;
                    }
                    nx = pageId * this.slotWidth;
                }
            }
            int border = 0;
            if (this.border > 0) {
                // The screen-pixel border is converted into unscaled units: half of it divided by
                // the scale.
                border = (int) (this.border / 2 / this.actualScale);
            }
            zoomToScale(oldScale, this.actualScale, nx + border, y);
        } else {
            this.actualScale = this.minimumScale;
        }

        // Programmatic zooms send neither a confirmation nor xc_zoomed. zoomedFromUser is reported
        // once and then cleared.
        if (!(params.get("programmatically") != null)) {
            String lun = params.get("lun");
            confirmJavascriptChannel(lun);

            String str = "xc_zoomed(" + this.actualScale + "," + this.minimumScale + "," + zoomedFromUser + "," + false + ")";
            zoomedFromUser = false;
            executeJavascript(str);
        }

        isScaling = false;

        if (this.minimumScale > (this.actualScale - 0.1)) {
            pagingEnabled = true;
        } else {
            pagingEnabled = false;
        }

        setMidResBorder();
    }

    public PageView getPageView(int page) {
        log("getPageView " + page);
        // This searches all children by pageId instead of using the modulo-3 id.
        for (int n = BrasaVia.this.midResView.getChildCount(); n >= 0; n--) {
            if (BrasaVia.this.midResView.getChildAt(n) instanceof PageView) {
                PageView pageView = (PageView) BrasaVia.this.midResView.getChildAt(n);
                if (pageView != null && pageView.pageId == page) {
                    return pageView;
                }
            }
        }

        return null;
    }
}
