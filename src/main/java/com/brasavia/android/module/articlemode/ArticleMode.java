/*
 * Shows articles one per page in a ViewPager, drawing them from one of six MainApplication lists
 * chosen by whether the request came from search and by the article's type. It also builds the
 * header bar's buttons, page-info text, header image and rules from a JSON layout read from the
 * app's files directory. onCreateView and goToArticle both run determineWhichArrayToUse and
 * parseJsonArticle, then a linear search for the requested page and xml ids that fixes
 * mCurrentPosition. That index, together with whichArrayToUse, drives every later lookup of the
 * article and of its WebViews, which are found by tags such as the position plus "text". Static
 * fields, MainApplication and BrasaVia share this state.
 */
package com.brasavia.android.module.articlemode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baoyz.widget.PullRefreshLayout;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.BottomSheetItem;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that pages through one of the MainApplication article lists and builds its header bar
 * from a JSON button layout. Current position, adapter and chosen list live in fields, and several
 * values are mirrored into static fields and BrasaVia for other screens.
 */
public class ArticleMode
        extends Fragment {
    /**
     * Argument keys read in onCreateView. The page and xml values are ints that identify the
     * article, and the two booleans are copied into the static fromSearch and showResult fields.
     */
    public static final String BUNDLE_FROM_SEARCH = "fromSearch";
    public static final String BUNDLE_PAGE = "page";
    public static final String BUNDLE_SHOW_SEARCH_RESULT = "showSearchResult";
    public static final String BUNDLE_XML = "xml";
    private static final String TAG = "ARTICLE_MODE";
    /**
     * Rebuilt by getCopyrightHTML each time initVars runs. Because it is static, every instance
     * shares it and the latest instance to initialise overwrites it.
     */
    static String copyrightHTML;
    /**
     * Font size that updateWebViewFontAtPosition applies, truncated to an int. Within this class
     * it is written only by the static block, which sets it to 20.
     */
    static float fontSizeAfterPinch;
    /**
     * Static and therefore shared by all instances. The assignment this.fromSearch in goToArticle
     * writes this same field, so the flag from the last call wins for every fragment.
     */
    public static boolean fromSearch;
    /**
     * Index the requested article had in its list when onCreateView found it. Paging and
     * goToArticle do not change it.
     */
    public static int initialPosition;
    /**
     * When true, the next page selection clears it and pushes fontSizeAfterPinch to the newly
     * selected page's text WebView. This class only ever assigns false to it.
     */
    static boolean isDirty;
    public static boolean showResult;
    /**
     * Positions whose article has been opened here. Creation, paging and goToArticle each add the
     * current position at most once, and this class never removes entries.
     */
    ArrayList<Integer> setupTextModeLinks;
    /**
     * Serves both as the label of the first translation choice and as a marker. translateArticle
     * compares its argument with this exact text and restores the original article instead of
     * requesting a translation.
     */
    public final String DEFAULT_LANGUAGE_TEXT = "Return to original language";
    /**
     * Set to true when a leftSectionPageInfo block has a non-empty bottomLine or topLine. Neither
     * flag is reset to false afterwards, and while a flag is true displayCurrentPageInfo leaves
     * that line's text as parsed from the JSON.
     */
    boolean customBottomLine;
    boolean customTopLine;
    AudioManager audio;
    AQuery mAQuery;
    Context mContext;
    /**
     * Index of the shown article within the list selected by whichArrayToUse, kept equal to the
     * pager item. It is also the prefix of the view tags used to find the page's WebViews and
     * layouts.
     */
    public int mCurrentPosition;
    /**
     * Article for the current page, or null when onCreateView found no match. The print button
     * reads it; goToArticle changes it only when its search finds a match.
     */
    public Editorial mCurrentEditorial;
    public ProgressDialog mProgressDialog;
    /**
     * Cached button-layout JSON text. parseJsonArticle reads a file only while the cache is empty,
     * so every later call reuses the first text it read.
     */
    String mButtonsTablet;
    String mButtonsPhone;
    public ViewPager mViewPager;
    ArticleModeViewPagerAdapter mViewPagerAdapter;
    /**
     * List selector: 0 searchItems, 1 editorials, 2 editorialsAndAds, 3 editorialsAndGraphic, 4
     * allEditorialsWithoutPageLayouts, 5 allEditorials. It is -1 until determineWhichArrayToUse
     * assigns a value, and that method assigns only 0, 1, 4 or 5.
     */
    public int whichArrayToUse;
    private OnArticleModeCallback listener;
    ImageView articleHeaderImage;
    RelativeLayout headerContainer;
    /**
     * Holds the ImageView that parseFunction wired to toggleTextToSpeech. It stays null when the
     * JSON layout has no such button, which is why callers check it before calling setOffState.
     */
    ImageView textToSpeechButton;
    boolean currentlySpeaking;
    LinearLayout leftSectionButton;
    LinearLayout rightSectionButton;
    LinearLayout pageInfoContainer;
    /**
     * Holds the ImageView that parseFunction wired to toggleGraphic. It may be null; setOnState
     * and setOffState return early in that case.
     */
    ImageView graphicToggleButton;
    /**
     * Either "text" or "graphic". toggleGraphic reads it to decide which view to show next, and
     * the translate button refuses to act unless it is "text".
     */
    String currentArticleViewMode;
    RelativeLayout leftSectionPaperInfo;
    FontTextView pageInfoSection;
    FontTextView pageInfoTitle;
    View hrTop;
    View hrBottom;
    LinearLayout hrTopContainer;
    LinearLayout hrBottomContainer;
    /**
     * Spinner bound by parseValuesSpinner for the translate function. translateArticle resets it
     * to its first entry when a translation fails.
     */
    Spinner translationSpinner;

    static {
        copyrightHTML = "";
        fontSizeAfterPinch = 20f;
        isDirty = false;
    }

    /**
     * Fragments are recreated through this no-argument constructor, so the article to show arrives
     * only through the arguments Bundle that onCreateView reads.
     */
    public ArticleMode() {
        setupTextModeLinks = new ArrayList<Integer>();
        customTopLine = false;
        customBottomLine = false;
        mCurrentPosition = 0;
        currentlySpeaking = false;
        currentArticleViewMode = "text";
        mButtonsPhone = "";
        mButtonsTablet = "";
        whichArrayToUse = -1;
    }

    /**
     * Fails at once if the host activity does not implement OnArticleModeCallback. closeArticle
     * needs that listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnArticleModeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeadlineListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // The phone and tablet layouts must both provide every view id that initVars looks up, or
        // the later calls on those fields throw.
        if (!MainApplication.isTablet) {
            view = inflater.inflate(R.layout.module_activity_article_mode_phone, container, false);
        } else {
            view = inflater.inflate(R.layout.module_activity_article_mode_tablet, container, false);
        }

        // Must run first: it sets mContext and the view fields that parseJsonArticle,
        // determineWhichArrayToUse and displayCurrentPageInfo use.
        initVars(view);

        // Builds the header bar before the article is known. Button icons and click handlers do
        // not depend on which article is shown.
        parseJsonArticle();

        /** Getting the arguments passed to this fragment */
        int requestedPage = getArguments().getInt(BUNDLE_PAGE);
        // getInt returns 0 for a missing key, so a Bundle without these keys looks up page 0 and
        // xml 0.
        int requestedXml = getArguments().getInt(BUNDLE_XML);

        // These values go into static fields, so they replace the values set by any other
        // ArticleMode instance.
        fromSearch = getArguments().getBoolean(BUNDLE_FROM_SEARCH, false);
        showResult = getArguments().getBoolean(BUNDLE_SHOW_SEARCH_RESULT, false);

        // On a fresh instance whichArrayToUse is -1, so any list this call picks counts as a
        // change, and the adapter is created and attached to the pager.
        determineWhichArrayToUse(requestedPage, requestedXml);

        Editorial thisEditorial = null;

        // Each branch below runs the same linear search. The first entry whose page id and xml id
        // both match sets mCurrentPosition, initialPosition and BrasaVia's position, then fills
        // the page info. For example, a match at the third entry gives i = 2, and the pager opens
        // on item 2. With no match the position stays 0 and thisEditorial stays null.
        if (whichArrayToUse == 0) {

            for (int i = 0; i < MainApplication.searchItems.size(); i++) {

                Editorial tempEditorial = MainApplication.searchItems.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.searchItems.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }
        } else if (whichArrayToUse == 1) {

            for (int i = 0; i < MainApplication.editorials.size(); i++) {

                Editorial tempEditorial = MainApplication.editorials.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.editorials.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }
        } else if (whichArrayToUse == 2) {

            for (int i = 0; i < MainApplication.editorialsAndAds.size(); i++) {

                Editorial tempEditorial = MainApplication.editorialsAndAds.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }

            // Branches 2 to 5 store a fresh adapter for the same list in the field. displayGraphic
            // and displayText later go through this field, while the pager keeps the adapter last
            // passed to setAdapter.
            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndAds);
        } else if (whichArrayToUse == 3) {

            for (int i = 0; i < MainApplication.editorialsAndGraphic.size(); i++) {

                Editorial tempEditorial = MainApplication.editorialsAndGraphic.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndGraphic);
        } else if (whichArrayToUse == 4) {

            for (int i = 0; i < MainApplication.allEditorialsWithoutPageLayouts.size(); i++) {

                Editorial tempEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
        } else if (whichArrayToUse == 5) {

            for (int i = 0; i < MainApplication.allEditorials.size(); i++) {

                Editorial tempEditorial = MainApplication.allEditorials.get(i);
                if (tempEditorial.getPageId() == requestedPage && tempEditorial.getXmlId() == requestedXml) {

                    mCurrentPosition = i;
                    ArticleMode.initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);

                    displayCurrentPageInfo(thisEditorial);

                    break;
                }
            }

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
        }

        // Null when the search found nothing or whichArrayToUse was still -1.
        mCurrentEditorial = thisEditorial;

        // Records the starting position in the same way paging does.
        if(!setupTextModeLinks.contains(mCurrentPosition)) {
            setupTextModeLinks.add(mCurrentPosition);
        }

        // The first argument asks ViewPager to draw pages in reverse order, which this
        // transformer's overlapping zoom effect is paired with.
        mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs on each page change. It re-resolves the article at the new index, resets speech
            // and the view mode, redraws the header and page info, stores the last page and
            // article ids, reports the page to BrasaVia, and re-applies any chosen translation.
            @Override
            public void onPageSelected(int newLeftItemPosition) {
                mCurrentPosition = newLeftItemPosition;

                BrasaVia.getInstance().mCurrentPositionInArticleArray = newLeftItemPosition;

                // Speech belongs to the page being left, so it is stopped and the icon is reset
                // before the new article is set up.
                if(textToSpeechButton != null) {
                    setOffState("toggleTextToSpeech", textToSpeechButton);
                }

                stopTextSpeaking();

                Editorial thisEditorial = null;

                // Each branch checks the index against its list's size. The final branch has no
                // list check, so it handles list 5 and also any case where the active list's guard
                // failed, taking allEditorials' entry whenever that index exists there.
                if (whichArrayToUse == 0 && MainApplication.searchItems.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.searchItems.get(newLeftItemPosition);
                } else if (whichArrayToUse == 1 && MainApplication.editorials.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.editorials.get(newLeftItemPosition);
                } else if (whichArrayToUse == 2 && MainApplication.editorialsAndAds.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.editorialsAndAds.get(newLeftItemPosition);
                } else if (whichArrayToUse == 3 && MainApplication.editorialsAndGraphic.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.editorialsAndGraphic.get(newLeftItemPosition);
                } else if (whichArrayToUse == 4 && MainApplication.allEditorialsWithoutPageLayouts.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(newLeftItemPosition);
                } else if (MainApplication.allEditorials.size() > newLeftItemPosition) {
                    thisEditorial = MainApplication.allEditorials.get(newLeftItemPosition);
                }

                mCurrentEditorial = thisEditorial;

                if (!setupTextModeLinks.contains(mCurrentPosition)) {
                    setupTextModeLinks.add(mCurrentPosition);
                }

                // Reset to text before updateHeaderBar, which then derives the mode from whichever
                // WebView at this position has been laid out.
                currentArticleViewMode = "text";

                updateHeaderBar(thisEditorial);

                displayCurrentPageInfo(thisEditorial);

                // A pending size change is applied once, to the page that becomes current, and the
                // flag is cleared.
                if (isDirty) {
                    isDirty = false;
                    updateWebViewFontAtPosition(newLeftItemPosition);
                }

                // Skipped when no article was resolved, so no ids are stored and nothing is
                // reported.
                if (thisEditorial != null) {

                    checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());

                    // Stored under the lastPageId and lastArtId keys, which are the keys used for
                    // resuming.
                    SPEnter2.setInteger(getContext(), "lastPageId", thisEditorial.getPageId());
                    SPEnter2.setInteger(getContext(), "lastArtId", thisEditorial.getXmlId());

                    String sendPathToGoogleAnalyticsLocal = "local://xc_sendPathToGoogleAnalytics?";

                    // The edition keeps only ASCII letters and digits, case-insensitively; for
                    // example "North-East 2" becomes "NorthEast2". The title goes through
                    // StringUtils.decode, and the mode is always "text" at this point.
                    String pathToSend = sendPathToGoogleAnalyticsLocal
                            + "label=" + thisEditorial.getPage()
                            + "&section=" + thisEditorial.getSection()
                            + "&date=" + thisEditorial.getIssue()
                            + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "")
                            + "&article=" + thisEditorial.getXmlId()
                            + "&title=" + StringUtils.decode(thisEditorial.getTitle())
                            + "&mode=" + currentArticleViewMode;

                    BrasaVia.getInstance().sendPathToGoogleAnalytics(pathToSend);
                }

                // A stored language other than "" or "default" is applied to every newly selected
                // page, so the choice carries over between swipes.
                String languageSelected = SharedFunctions.getLanguageCurrentlySelected(mContext);

                if (!languageSelected.equals("") && !languageSelected.equals("default")) {
                    translateArticle(languageSelected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // ViewPager does not call onPageSelected when it is already on this item, for instance
        // item 0 right after a new adapter is set. The block below therefore repeats the per-page
        // setup for the first article itself.
        mViewPager.setCurrentItem(mCurrentPosition, true);

        // Mirrors the page-selection steps except displayCurrentPageInfo, which the search loop
        // above has already done.
        if (thisEditorial != null) {

            currentArticleViewMode = "text";

            updateHeaderBar(thisEditorial);

            checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());

            SPEnter2.setInteger(getContext(), "lastPageId", thisEditorial.getPageId());
            SPEnter2.setInteger(getContext(), "lastArtId", thisEditorial.getXmlId());

            String sendPathToGoogleAnalyticsLocal = "local://xc_sendPathToGoogleAnalytics?";

            String pathToSend = sendPathToGoogleAnalyticsLocal
                    + "label=" + thisEditorial.getPage()
                    + "&section=" + thisEditorial.getSection()
                    + "&date=" + thisEditorial.getIssue()
                    + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "")
                    + "&article=" + thisEditorial.getXmlId()
                    + "&title=" + StringUtils.decode(thisEditorial.getTitle())
                    + "&mode=" + currentArticleViewMode;

            Log.log(ArticleMode.TAG, "googleAnalyticsDebug 1 editorial is not null with path = " + pathToSend);

            BrasaVia.getInstance().sendPathToGoogleAnalytics(pathToSend);
        }

        return view;
    }

    /**
     * Asks the page view, through BrasaVia.executeJavascript, to align to this article unless it
     * is the article last stored through SharedFunctions. The condition holds when both stored ids
     * are -1 or when either id differs; for example, stored 12/340 and a call with 12/341 runs the
     * script. The script also sets boxesNeedToBeLoaded before aligning.
     */
    public void checkHighlight(int pageId, int xmlId) {
        if ((SharedFunctions.getLastPageId(mContext) == -1 && SharedFunctions.getLastArticleId(mContext) == -1) || pageId != SharedFunctions.getLastPageId(mContext) || xmlId != SharedFunctions.getLastArticleId(mContext)) {

            String javascriptToExecute = "boxesNeedToBeLoaded = true; ";
            javascriptToExecute += "xc_alignPageToArticle(" + pageId + ", " + xmlId + ", false);";

            BrasaVia.executeJavascript(javascriptToExecute);
        }
    }

    /**
     * Text WebViews are tagged with the position followed by "text". A page that is not attached
     * returns null and is skipped.
     */
    public void updateWebViewFontAtPosition(int position) {
        WebView wv = (WebView) mViewPager.findViewWithTag(position + "text");
        if (wv != null) {
            wv.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
        }
    }

    /**
     * Stops speech, then decides the view mode from which WebView at the current position has a
     * measured height above zero. Hidden views get 0x0 layout params, so a positive height means
     * that view is the one showing. Text mode shows the toggle in its on state and graphic mode in
     * its off state.
     */
    public void updateHeaderBar(Editorial thisEditorial) {

        if(textToSpeechButton != null) {
            setOffState("toggleTextToSpeech", textToSpeechButton);
        }

        stopTextSpeaking();

        // Either lookup is null when the page is not attached. A null view falls to the else
        // branch.
        WebView mCurrentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView mCurrentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        // Non-editorial types default to graphic unless the text view is laid out; editorial types
        // default to text unless the graphic view is laid out. An exception falls back to the same
        // default.
        if (!thisEditorial.getType().equalsIgnoreCase("editorial")) {
            try {
                if (mCurrentWebViewText != null && mCurrentWebViewText.getMeasuredHeight() > 0) {

                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                } else {

                    currentArticleViewMode = "graphic";
                    setOffState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception exception) {
                exception.printStackTrace();

                currentArticleViewMode = "graphic";
                setOffState("toggleGraphic", graphicToggleButton);
            }
        } else {
            try {
                if (mCurrentWebViewGraphic != null && mCurrentWebViewGraphic.getMeasuredHeight() > 0) {

                    currentArticleViewMode = "graphic";
                    setOffState("toggleGraphic", graphicToggleButton);
                } else {

                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception exception) {
                exception.printStackTrace();

                currentArticleViewMode = "text";
                setOnState("toggleGraphic", graphicToggleButton);
            }
        }
    }

    public void initVars(View view) {

        // mContext is used by getCopyrightHTML, AQuery and the progress dialog, so it must be
        // assigned before them.
        mContext = getActivity();

        audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        leftSectionPaperInfo = (RelativeLayout) view.findViewById(R.id.leftSectionPaperInfo);
        leftSectionButton = (LinearLayout) view.findViewById(R.id.leftSectionButton);
        rightSectionButton = (LinearLayout) view.findViewById(R.id.rightSectionButton);
        pageInfoContainer = (LinearLayout) view.findViewById(R.id.pageInfoContainer);

        mViewPager = (ViewPager) view.findViewById(R.id.mArticleModeViewPager);
        pageInfoSection = (FontTextView) view.findViewById(R.id.pageInfoSection);
        pageInfoTitle = (FontTextView) view.findViewById(R.id.pageInfoTitle);

        articleHeaderImage = (ImageView) view.findViewById(R.id.articleHeaderImage);
        headerContainer = (RelativeLayout) view.findViewById(R.id.headerContainer);

        hrBottom = (View) view.findViewById(R.id.hrBottom);
        hrTop = (View) view.findViewById(R.id.hrTop);

        hrTopContainer = (LinearLayout) view.findViewById(R.id.hrTopContainer);
        hrBottomContainer = (LinearLayout) view.findViewById(R.id.hrBottomContainer);

        mProgressDialog = new ProgressDialog(mContext);

        copyrightHTML = getCopyrightHTML();

        mAQuery = new AQuery(mContext);
    }

    private String getCopyrightHTML() {
        String copyrightValue = PSetup.getInstance().get("copyright");
        String url = PSetup.getInstance().get("copyrighturl");

        if (copyrightValue.contains("$$year")) {
            String lastIssue = SharedFunctions.getLastIssue(mContext).substring(0, 4);
            copyrightValue = copyrightValue.replace("$$year", lastIssue);
        }

        if (copyrightValue.contains("$$edition")) {
            String edition = SharedFunctions.getLastEdition(mContext);
            copyrightValue = copyrightValue.replace("$$edition", edition);
        }

        if (StringUtils.isStringNullOrEmpty(url)) {
            url = "http://www.publisher.example";
        }

        // These two values are inserted as they come; no default is applied to them.
        String popweredByurl = PSetup.getInstance().get("poweredByurl");
        String poweredByText = PSetup.getInstance().get("poweredBy");

        StringBuilder sb = new StringBuilder();

        sb.append("<hr/>");
        sb.append("<br/>");
        sb.append("<div>");

        sb.append("<div id=\"poweredby\">");
        sb.append("<a href=\"openurl:" + popweredByurl + "\">");
        sb.append(poweredByText);
        sb.append("</a>");
        sb.append("</div>");
        sb.append("<div id=\"copyright\">");
        sb.append("<a href=\"openurl:" + url + "\">");
        sb.append(copyrightValue);
        sb.append("</a>");
        sb.append("</div>");

        sb.append("</div>");
        sb.append("<br/>");

        return sb.toString();
    }

    /**
     * Sets currentlySpeaking before looking up the article, so only stopTextSpeaking clears it.
     * The speech rate is the string "0.2" unless PSetup has textToSpeechRate. A whichArrayToUse
     * outside 0 to 5 leaves the editorial null, and then nothing is spoken even though the flag is
     * set.
     */
    public void startTextSpeaking() {

        currentlySpeaking = true;

        Editorial thisEditorial = null;

        switch (whichArrayToUse) {
            case 0:
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                break;
        }

        String textToSpeechRate = "0.2";

        if (PSetup.getInstance().has("textToSpeechRate")) {
            textToSpeechRate = PSetup.getInstance().get("textToSpeechRate");
        }

        Log.log(TAG, "TTSDEBUG startTextSpeaking ");

        // The article's raw HTML is what BrasaVia.speakTextBody receives.
        if (thisEditorial != null) {
            BrasaVia.getInstance().speakTextBody(textToSpeechRate, thisEditorial.getHtml());
        }
    }

    /**
     * Resets the icon, tells BrasaVia to stop, and clears the flag. It is safe to call when
     * nothing is speaking, which is what paging and updateHeaderBar rely on.
     */
    public void stopTextSpeaking() {

        if(textToSpeechButton!= null) {
            setOffState("toggleTextToSpeech", textToSpeechButton);
        }

        BrasaVia.getInstance().stopText();

        currentlySpeaking = false;
    }

    /**
     * While BrasaVia.textToSpeech is null, a tap only asks BrasaVia to initialise it, and a later
     * tap does the work. When idle, the tap warns with a custom centred toast if the music volume
     * is 0, sets the on icon, starts speech, and then shows a not-supported toast if the language
     * check failed. Speech starts in both of those cases. When already speaking, the tap stops.
     */
    public void toggleTextToSpeechButton(ImageView button) {

        if(BrasaVia.textToSpeech != null) {
            if (!currentlySpeaking) {

                // Both checks run before speech starts, so their toasts describe the state at the
                // moment of the tap.
                boolean isLanguageAvailable = isLanguageAvailable();
                boolean muted = volumeDown();

                if (muted) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View noVolumeToastLayout = inflater.inflate(R.layout.no_volume_toast, null);
                    Toast toast = new Toast(getContext());
                    toast.setView(noVolumeToastLayout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                if (BrasaVia.textToSpeech != null) {
                    setOnState("toggleTextToSpeech", button);

                    startTextSpeaking();
                }

                // The message comes from replacing LANGUAGE_HERE in the language_not_supported
                // string with the language string resource.
                if (!isLanguageAvailable) {
                /** Tell the user the current language is not supported */
                    String toastMessage = getContext().getResources().getString(R.string.language_not_supported)
                            .replace("LANGUAGE_HERE", getContext().getResources().getString(R.string.language));
                    Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                setOffState("toggleTextToSpeech", button);

                stopTextSpeaking();
            }

        } else {
            BrasaVia.getInstance().initTTS();
        }
    }

    /**
     * Returns true only when the STREAM_MUSIC volume is exactly 0. A missing AudioManager or any
     * exception reports the stream as not muted.
     */
    private boolean volumeDown() {
        boolean muted = false;

        try {
            if(audio != null) {

                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                muted = currentVolume == 0;

                Log.log(TAG, "volumeDebug with currentVolume = " + currentVolume);
            }
        } catch (Exception e) {

        }

        return muted;
    }

    /**
     * Queries the shared TextToSpeech for the Locale that UtilsLang returns. BrasaVia.textToSpeech
     * must not be null here; toggleTextToSpeechButton checks this before calling.
     */
    private boolean isLanguageAvailable() {

        Locale language = UtilsLang.getLanguage(getContext());
        int languageResult = BrasaVia.textToSpeech.isLanguageAvailable(language);

        // TextToSpeech.isLanguageAvailable returns LANG_AVAILABLE (0), LANG_COUNTRY_AVAILABLE (1)
        // or LANG_COUNTRY_VAR_AVAILABLE (2), and negative codes when data is missing or the
        // language is unsupported. Zero and above count as available here, so a plain
        // LANG_AVAILABLE result is reported as available.
        boolean isLanguageAvailable = languageResult < 0 ? false : true;

        Log.log(TAG, "TTSDEBUG with language available = " + isLanguageAvailable);

        return isLanguageAvailable;
    }

    /**
     * Steps the stored articleFontSize by 5 and applies the result to the current text WebView and
     * its two neighbours. The stored value is the base, and the WebView's current size is used
     * only when nothing is stored. For example, stored 20 and increase gives 25 for all three
     * views and stores 25. No lower or upper limit is applied. The current page's text WebView
     * must be attached.
     */
    public void increaseOrDecreaseFont(boolean increase) {
        WebView wv = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");

        int oldFSize = wv.getSettings().getDefaultFontSize();
        int newFSizeTMP = SPEnter2.getInteger(mContext, "articleFontSize", oldFSize);
        int newFSize = increase ? newFSizeTMP + 5 : newFSizeTMP - 5;

        try {
            // A neighbour that is not attached (past the first or last article) is skipped; it
            // picks the size up from the stored preference only if its own setup reads it.
            WebView wvLeft = (WebView) mViewPager.findViewWithTag(mCurrentPosition + 1 + "text");
            // wvLeft above holds position + 1 and wvRight holds position - 1, whatever the names
            // suggest.
            WebView wvRight = (WebView) mViewPager.findViewWithTag(mCurrentPosition - 1 + "text");
            if (wvLeft != null) wvLeft.getSettings().setDefaultFontSize(newFSize);
            if (wvRight != null) wvRight.getSettings().setDefaultFontSize(newFSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wv.getSettings().setDefaultFontSize(newFSize);

        // Saved so the next step starts from this value rather than from whatever size a given
        // WebView has.
        SPEnter2.setInteger(mContext, "articleFontSize", newFSize);
    }

    /**
     * Flips the mode from currentArticleViewMode: from text it shows the graphic, and from graphic
     * it shows text. When no article resolves because whichArrayToUse is outside 0 to 5, the else
     * branch runs and displayTextInWebView receives null.
     */
    public void toggleGraphic() {

        Editorial thisEditorial = null;

        if (whichArrayToUse == 0) {
            thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
        } else if (whichArrayToUse == 1) {
            thisEditorial = MainApplication.editorials.get(mCurrentPosition);
        } else if (whichArrayToUse == 2) {
            thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
        } else if (whichArrayToUse == 3) {
            thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
        } else if (whichArrayToUse == 4) {
            thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
        } else if (whichArrayToUse == 5) {
            thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
        }

        if (thisEditorial != null && "text".equals(currentArticleViewMode)) {
            displayGraphiInWebView(thisEditorial);
        } else {
            displayTextInWebView(thisEditorial);
        }
    }

    /**
     * Swaps which of the two WebViews and their pull-refresh layouts at the current position gets
     * full size; the other is collapsed to 0x0. It then has the adapter load the graphic and sets
     * the toggle to its on state. The show and hide helpers need all four views to be attached.
     */
    public void displayGraphiInWebView(Editorial thisEditorial) {

        currentArticleViewMode = "graphic";

        WebView mCurrentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView mCurrentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        final Editorial finalThisEditorial = thisEditorial;

        // The progress view tagged with the position plus "progress" is handed to the adapter
        // together with the graphic WebView.
        final ProgressBar progressBar = (ProgressBar) mViewPager.findViewWithTag(mCurrentPosition + "progress");

        PullRefreshLayout mCurrentPullRefreshLayoutText = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout mCurrentPullRefreshLayoutGraphic = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

        // The graphic is sized before loading starts. When a dialog delays the load, the empty
        // graphic view is already showing.
        showWebView(mCurrentWebViewGraphic);
        showLayout(mCurrentPullRefreshLayoutGraphic);

        hideWebView(mCurrentWebViewText);
        hideLayout(mCurrentPullRefreshLayoutText);

        final WebView currentWebViewGraphic = mCurrentWebViewGraphic;

        // Offline, the notice is shown once per BrasaVia instance, and the graphic loads after
        // OK. Later offline switches load the graphic directly.
        if (!Utils.isNetworkAvailable(getContext())) {

            if(BrasaVia.getInstance() != null && !BrasaVia.getInstance().offlineArticleMessageShowed) {
                BrasaVia.getInstance().offlineArticleMessageShowed = true;

                DialogUtils.simpleAlertOneButton(mContext, getString(R.string.title_article_dialog_offline), getString(R.string.msg_article_dialog_offline_graphic), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
                    }
                }));
            } else {
                mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
            }
        } else {
            mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
        }

        setOnState("toggleGraphic", graphicToggleButton);
    }

    /**
     * Collapses the graphic views, enlarges the text views, has the adapter redraw the article
     * text into the text WebView, and sets the toggle to its on state. A translation shown earlier
     * is replaced by the original text.
     */
    public void displayTextInWebView(Editorial thisEditorial) {

        currentArticleViewMode = "text";

        WebView mCurrentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView mCurrentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        PullRefreshLayout mCurrentPullRefreshLayoutText = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout mCurrentPullRefreshLayoutGraphic = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

        hideWebView(mCurrentWebViewGraphic);
        hideLayout(mCurrentPullRefreshLayoutGraphic);

        showWebView(mCurrentWebViewText);
        showLayout(mCurrentPullRefreshLayoutText);

        /**
         * Displaying text
         */
        mViewPagerAdapter.displayText(mCurrentWebViewText, thisEditorial, -1);

        setOnState("toggleGraphic", graphicToggleButton);
    }

    /**
     * Replaces the layout params outright, so rules and margins set before are dropped, and it
     * assumes a RelativeLayout parent. The resulting 0x0 size is what measured-height checks
     * elsewhere read as hidden.
     */
    public void hideWebView(WebView wv) {
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(0, 0);
        wv.setLayoutParams(lpParams);
    }

    /**
     * Same replacement with MATCH_PARENT in both directions, which restores the full-size view.
     */
    public void showWebView(WebView wv) {
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(lpParams);
    }

    public void hideLayout(PullRefreshLayout pf) {
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(0, 0);
        pf.setLayoutParams(lpParams);
    }

    public void showLayout(PullRefreshLayout pf) {
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pf.setLayoutParams(lpParams);
    }

    /**
     * Static accessors for the shared fields above. They return the value left by the most recent
     * instance.
     */
    public static int getInitialPosition() {
        return initialPosition;
    }

    public static boolean getShowResult() {
        return showResult;
    }

    /**
     * Does nothing when the listener is null, which happens only before onAttach.
     */
    public void closeArticle() {
        if (listener != null) {
            listener.onArticleClose();
        }
    }

    /**
     * Sets whichArrayToUse, builds the matching adapter and attaches it only when the list or
     * search changed. BrasaVia is told which list is in use.
     */
    public void determineWhichArrayToUse(int page, int xml) {

        // Becomes true when the chosen list differs from the previous one, when the search term
        // changed, or when the article is not in editorialsHash. Only then is the adapter attached
        // to the pager.
        boolean reloadAdapter = false;

        // Search results always use list 0. A new adapter is built here, but the pager receives it
        // only through the reload step at the end.
        if (fromSearch) {
            if (whichArrayToUse != 0) {
                reloadAdapter = true;
            }
            /**
             * Search results
             */

            whichArrayToUse = 0;

            BrasaVia.getInstance().mCurrentAdapterInArticleMode = 0;

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.searchItems);

            // oldLastSearchTerm holds the term recorded by the previous call. When it differs from
            // lastSearch the results differ, so the adapter is reloaded; for example, an old term
            // "rain" and a new term "snow" reload.
            if (!SPEnter2.getString(mContext, "oldLastSearchTerm").equals("")) {
                /** Theres a different search, reload adapter */
                if (!SPEnter2.getString(mContext, "oldLastSearchTerm", "blank").equals(SPEnter2.getString(mContext, "lastSearch"))) {
                    reloadAdapter = true;
                }
            }
        } else {
            // The hash key is the xml id, a comma, then the page id; for example, xml 340 on page
            // 12 gives "340,12".
            Editorial thisArticleObjectFromHash = null;

            if(MainApplication.editorialsHash != null) {
                thisArticleObjectFromHash = MainApplication.editorialsHash.get(xml + "," + page);
            }

            if (thisArticleObjectFromHash != null) {
                String typeValue = thisArticleObjectFromHash.getType();


                typeValue = typeValue.toLowerCase();

                // Only the exact string "1" enables showing all types.
                boolean showAllTypes = PSetup.getInstance().get("showAllTypesArticle").equals("1") ? true : false;

                // Type matching is by substring on the lower-cased type. "editorial" goes to list
                // 1 unless all types are shown. Editorial with all types shown, or a type
                // containing graphic, advertisement, legenda or table, goes to list 4. Any other
                // type goes to list 5.
                if ((typeValue.contains("editorial") && !showAllTypes)) {
                    if (whichArrayToUse != 1) {
                        reloadAdapter = true;
                    }
                    /**
                     * Editorial results
                     */
                    whichArrayToUse = 1;

                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 1;

                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorials);
                } else if ((typeValue.contains("editorial") && showAllTypes) || typeValue.contains("graphic") || typeValue.contains("advertisement") || typeValue.contains("legenda") || typeValue.contains("table")) {
                    if (whichArrayToUse != 4) {
                        reloadAdapter = true;
                    }
                    /**
                     * All editorials results
                     */
                    whichArrayToUse = 4;

                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 4;

                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
                } else {
                    if (whichArrayToUse != 5) {
                        reloadAdapter = true;
                    }
                    /**
                     * All stuff results
                     */
                    whichArrayToUse = 5;

                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 5;

                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
                }
            } else {
                // An article missing from the hash keeps the previous whichArrayToUse but still
                // forces the reload.
                reloadAdapter = true;
            }

            // Mirrored for other code. Search requests do not update it.
            MainApplication.mWhichArrayToUse = whichArrayToUse;
        }

        // Recorded on every call, search or not, so the next search compares against the latest
        // term. An empty lastSearch keeps the previously recorded value.
        String newOldLastSearchTerm = SPEnter2.getString(mContext, "lastSearch");

        if (!newOldLastSearchTerm.equals("")) {
            SPEnter2.setString(mContext, "oldLastSearchTerm", newOldLastSearchTerm);
        }

        // Rebuilds the adapter for the chosen list and attaches it. If whichArrayToUse is still
        // -1, none of the branches match and the field's current adapter, possibly null, is
        // attached.
        if (reloadAdapter) {

            if (whichArrayToUse == 1) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorials);
            } else if (whichArrayToUse == 2) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndAds);
            } else if (whichArrayToUse == 3) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndGraphic);
            } else if (whichArrayToUse == 4) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
            } else if (whichArrayToUse == 5) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
            } else if (whichArrayToUse == 0) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.searchItems);
            }

            mViewPager.setAdapter(mViewPagerAdapter);
            // Keeps one page on each side attached, so findViewWithTag can reach the neighbours
            // that increaseOrDecreaseFont and updateWebViewFontAtPosition adjust.
            mViewPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Moves this existing fragment to another article. It re-selects the list, rebuilds the header
     * bar, finds the article with the same linear search, moves the pager, refreshes the highlight
     * and page info, and stores the ids through SharedFunctions. Without a match the pager goes to
     * item 0 and mCurrentEditorial keeps its previous value.
     */
    public void goToArticle(int page, int xml, boolean fromSearch) {

        // Phones hide the header image, and tablets show the header only when not in portrait.
        // parseJsonArticle below applies the same rule again.
        if (MainApplication.isTablet) {
            if (!BrasaViaUtil.isPortrait()) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        } else {
            articleHeaderImage.setVisibility(View.GONE);
        }

        this.fromSearch = fromSearch;

        // Runs before parseJsonArticle here, the opposite order to onCreateView; neither step
        // reads the other's results.
        determineWhichArrayToUse(page, xml);

        parseJsonArticle();

        // Stays 0 when no entry matches, so a missing article opens the first item.
        int pagerItemInt = 0;

        switch (whichArrayToUse) {
            case 0:
                for (int i = 0; i < MainApplication.searchItems.size(); i++) {
                    Editorial editorial = MainApplication.searchItems.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < MainApplication.editorials.size(); i++) {
                    Editorial editorial = MainApplication.editorials.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < MainApplication.editorialsAndAds.size(); i++) {
                    Editorial editorial = MainApplication.editorialsAndAds.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < MainApplication.editorialsAndGraphic.size(); i++) {
                    Editorial editorial = MainApplication.editorialsAndGraphic.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < MainApplication.allEditorialsWithoutPageLayouts.size(); i++) {
                    Editorial editorial = MainApplication.allEditorialsWithoutPageLayouts.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < MainApplication.allEditorials.size(); i++) {
                    Editorial editorial = MainApplication.allEditorials.get(i);
                    if (editorial.getPageId() == page && editorial.getXmlId() == xml) {
                        mCurrentEditorial = editorial;
                        pagerItemInt = i;
                        break;
                    }
                }
                break;
        }

        // Updates only the instance fields. initialPosition and BrasaVia's position are not
        // touched here; when the item changes, onPageSelected updates BrasaVia's position.
        mCurrentPosition = pagerItemInt;

        if(!setupTextModeLinks.contains(mCurrentPosition)) {
            setupTextModeLinks.add(mCurrentPosition);
        }

        // When the pager is already on this index, onPageSelected does not fire, so the highlight
        // and page info are refreshed explicitly below. When it does fire, those steps run a
        // second time.
        mViewPager.setCurrentItem(pagerItemInt, true);

        checkHighlight(page, xml);

        displayCurrentPageInfo(mCurrentEditorial);

        /**
         * Updating last page and article values
         */
        SharedFunctions.setLastPageId(mContext, page);
        // Stored through SharedFunctions, which is also where checkHighlight reads the last ids
        // from.
        SharedFunctions.setLastArticleId(mContext, xml);
    }

    /**
     * Clears both button rows and rebuilds the header bar from the cached JSON: the left section,
     * then the right buttons, the header image and the top and bottom rules. Tablets read
     * articleModeTablet.json and phones articleModePhone.json, with the hybrid folder tried before
     * the layout folder. When neither file exists the text is empty, and parsing it yields a
     * non-object whose getAsJsonObject call throws IllegalStateException.
     */
    public void parseJsonArticle() {
        String jsonToParse = "";

        // Clearing first lets the repeated calls from configuration changes and the full-screen
        // toggle rebuild the rows without duplicating buttons.
        leftSectionButton.removeAllViews();
        rightSectionButton.removeAllViews();

        /** Load the button JSON from the hybrid or the layout folder */
        if (MainApplication.isTablet) {
            // The existence test is combined with an empty cache, so once text is cached the
            // folders are no longer checked.
            if (new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
                mButtonsTablet = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModeTablet.json");
            } else if (new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
                mButtonsTablet = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModeTablet.json");
            }
            jsonToParse = mButtonsTablet;
        } else {
            if (new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModePhone.json").exists() && mButtonsPhone.equals("")) {
                mButtonsPhone = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModePhone.json");
            } else if (new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModePhone.json").exists() && mButtonsPhone.equals("")) {
                mButtonsPhone = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModePhone.json");
            }
            jsonToParse = mButtonsPhone;
        }

        Log.log(ArticleMode.TAG, "JSON TO USE = " + jsonToParse);

        // The left section decides between page info and buttons before the right buttons are
        // added. Both sides read the same headerButtonTablet object.
        decideWhatLeftSectionIsAndParseIt(jsonToParse);
        parseSide("right", "button", jsonToParse);

        // parseImage inside parseHeaderImage may hide the header when its local image is missing.
        // The visibility calls that follow parseHeaderImage set it visible again for a tablet not
        // in portrait, so that rule decides the final state.
        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
            headerContainer.setVisibility(View.VISIBLE);
            parseHeaderImage(jsonToParse);
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        parseHeaderImage(jsonToParse);

        if (MainApplication.isTablet) {
            if (!BrasaViaUtil.isPortrait()) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        /** Make sure the header stays hidden on phones */
        if (!MainApplication.isTablet) {
            headerContainer.setVisibility(View.GONE);
        }

        // Both rules read keys under headerButtonTablet as well, and each needs color, height and
        // percentWidth.
        parseHRTop(jsonToParse);
        parseHRBottom(jsonToParse);
    }

    /**
     * Reads headerButtonTablet.headerTop and needs url, function, padding and alignment as
     * strings; a missing key makes get return null and the call throw. The header image then gets
     * its picture, click handler, padding and alignment, and alignment assumes the image sits in a
     * RelativeLayout.
     */
    public void parseHeaderImage(String jsonToParse) {
        JsonObject rootObject = new JsonParser().parse(jsonToParse).getAsJsonObject();

        JsonObject buttonTablet = rootObject.getAsJsonObject("headerButtonTablet");

        JsonObject headerTop = buttonTablet.getAsJsonObject("headerTop");

        String iconURL = headerTop.get("url").getAsString();
        String function = headerTop.get("function").getAsString();
        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();

        parseImage(iconURL);
        parseFunction(articleHeaderImage, function);
        parsePaddingImage(articleHeaderImage, padding);
        parseAlignmentImage(articleHeaderImage, alignment);
    }

    /**
     * Filters header buttons by device and settings. Any function name not listed passes.
     */
    private boolean canParseFunction(String function) {
        boolean canParse = true;

        switch (function) {

            // Allowed on ten-inch tablets in any orientation, and on other tablets only in
            // portrait; a smaller tablet in landscape drops the button. Phones always drop it.
            case "toggleFullScreen":
                if (MainApplication.isTenInchesTablet
                        || (MainApplication.isTablet && !MainApplication.isTenInchesTablet
                        && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    canParse = true;
                } else {
                    canParse = false;
                }

                break;
            // Dropped only when PSetup explicitly sets enableTextToSpeech to "0"; a missing key
            // keeps the button.
            case "toggleTextToSpeech":
                if (PSetup.getInstance().has("enableTextToSpeech") && PSetup.getInstance().get("enableTextToSpeech").equals("0")) {
                    canParse = false;
                }
                break;

        }

        Log.log(TAG, "FUNCTION IN CAN PARSE - " + function + " = " + canParse);

        return canParse;
    }

    /**
     * Chooses the header picture. When PSetup isNNB is "1" the url is ignored and a per-edition
     * logo file is used instead. Otherwise a url containing "http" is fetched with AQuery and
     * anything else uses the local article-banner.png. A missing local file hides the header
     * container.
     */
    public void parseImage(String url) {
        String newsPaper = PSetup.getInstance().get("isNNB");
        if ("1".equals(newsPaper)) {
            // The edition has its spaces removed, ü replaced by u, and is lower-cased; for example
            // "Süd Ost" becomes "sudost" and loads header/logo_sudost.gif. An empty edition
            // changes nothing.
            String edition = SharedFunctions.getLastEdition(mContext).replace(" ", "").replace("\u00fc", "u").toLowerCase();
            if (!edition.equals("")) {
                String path = SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/" + "header/logo_" + edition + ".gif";

                File file = new File(path);
                if (file.exists()) {
                    Drawable drawable = Drawable.createFromPath(path);
                    articleHeaderImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        } else {
            if (url.contains("http")) {

                mAQuery.id(articleHeaderImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        // The bitmap is applied whatever the request status.
                        iv.setImageBitmap(bm);
                    }
                });
            } else {
                String path = SharedFunctions.getFilesDirPath(mContext) + "/exec/code/images/article-banner.png";

                File file = new File(path);
                if (file.exists()) {
                    Drawable drawable = Drawable.createFromPath(path);
                    articleHeaderImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies height, weight and colour to the top rule; the three setters touch separate
     * properties, so their order does not matter.
     */
    public void parseHRTop(String jsonToParse) {
        JsonObject rootObject = new JsonParser().parse(jsonToParse).getAsJsonObject();

        JsonObject buttonTablet = rootObject.getAsJsonObject("headerButtonTablet");

        JsonObject headerTop = buttonTablet.getAsJsonObject("hrTop");

        String color = headerTop.get("color").getAsString();
        String height = headerTop.get("height").getAsString();
        String percentWidth = headerTop.get("percentWidth").getAsString();

        parseHeightHR(height, "top");
        parsePaddingHR(percentWidth, "top");
        parseColorHR(color, "top");
    }

    /**
     * Same as parseHRTop for the bottom rule, read from the hrBottom object.
     */
    public void parseHRBottom(String jsonToParse) {
        JsonObject rootObject = new JsonParser().parse(jsonToParse).getAsJsonObject();

        JsonObject buttonTablet = rootObject.getAsJsonObject("headerButtonTablet");

        JsonObject headerTop = buttonTablet.getAsJsonObject("hrBottom");

        String color = headerTop.get("color").getAsString();
        String height = headerTop.get("height").getAsString();
        String percentWidth = headerTop.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(height, "bottom");
        parsePaddingHR(percentWidth, "bottom");
    }

    /**
     * Changing height of hr
     * @param height
     * @param topOrBottom
     */
    public void parseHeightHR(String height, String topOrBottom) {

        // The height is a raw pixel count, not converted from dp, and the containers must sit in a
        // RelativeLayout. A non-numeric height falls back to 3 px through the catch below.
        try {
            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                rl.height = Integer.parseInt(height);
                hrTopContainer.setLayoutParams(rl);
            } else {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                rl.height = Integer.parseInt(height);
                hrBottomContainer.setLayoutParams(rl);
            }

            Log.log(ArticleMode.TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);
        } catch (Exception e) {
            // The fallback repeats the cast. If that cast is what failed, this block throws as
            // well.
            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                rl.height = 3;
                hrTopContainer.setLayoutParams(rl);
            } else {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                rl.height = 3;
                hrBottomContainer.setLayoutParams(rl);
            }
        }
    }

    /**
     * Sets the rule's LinearLayout weight to percentWidth divided by 100; for example "80" gives
     * 0.8, presumably against a filler view sharing the row. A non-numeric value leaves the weight
     * unchanged.
     */
    public void parsePaddingHR(String percentWidth, String topOrBottom) {

        try {
            if (topOrBottom.equals("top")) {
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) hrTop.getLayoutParams();
                ll.weight = Float.parseFloat(percentWidth) / 100;
                hrTop.setLayoutParams(ll);

                Log.log(ArticleMode.TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + (Float.parseFloat(percentWidth) / 100));
            } else {
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();
                ll.weight = Float.parseFloat(percentWidth) / 100;
                hrBottom.setLayoutParams(ll);

                Log.log(ArticleMode.TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + (Float.parseFloat(percentWidth) / 100));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Seeing whether we have pageInfo in leftSection.
     * if we do, display the page info layout and hide the left button LinearLayout
     * if we dont, parse the left section from the JSON object called leftSectionButton
     * @param jsonToParse
     */
    public void decideWhatLeftSectionIsAndParseIt(String jsonToParse) {
        /** See if leftSectionPageInfo appears in the JSON */
        /** If it's there, show the page info, otherwise show left side buttons */
        if(jsonToParse.contains("leftSectionPageInfo")) {
            // The test is a substring search on the raw JSON text, so the key appearing anywhere
            // in the file, even inside a string value, selects page-info mode.
            leftSectionPaperInfo.setVisibility(View.VISIBLE);
            leftSectionButton.setVisibility(View.GONE);
            parseSide("left", "pageInfo", jsonToParse);
        } else {
            leftSectionButton.setVisibility(View.VISIBLE);
            leftSectionPaperInfo.setVisibility(View.GONE);
            parseSide("left", "button", jsonToParse);
        }
    }

    /**
     * Rebuilding is needed because orientation changes which buttons canParseFunction allows, how
     * addToParent sizes them, and which full-screen icon is drawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        parseJsonArticle();
    }

    /**
     * Adds one side of the header bar. Left buttons come from leftSectionButton.leftButtons and
     * right buttons from rightSectionButton.rightButtons; the left page-info block comes from
     * leftSectionPageInfo. Every button entry must have a function string, or the counting loop
     * throws outside any catch.
     */
    public void parseSide(String side, String type, String jsonToParse) {
        Log.log(ArticleMode.TAG, "ARTICLE parse side - " + jsonToParse);
        JsonObject rootObject = new JsonParser().parse(jsonToParse).getAsJsonObject();

        JsonObject buttonsRootObject = rootObject.getAsJsonObject("headerButtonTablet");

        if (side.equalsIgnoreCase("left")) {
            if (type.equalsIgnoreCase("button")) {
                JsonObject buttonsObject = buttonsRootObject.getAsJsonObject("leftSectionButton");

                JsonArray buttons = buttonsObject.getAsJsonArray("leftButtons");

                // Parsable buttons are counted before any are added, so addToParent gets the final
                // count it uses to decide equal-width sizing.
                int parsableButtons = 0;
                for (int i = 0; i < buttons.size(); i++) {
                    if (canParseFunction(buttons.get(i).getAsJsonObject().get("function").getAsString())) {
                        parsableButtons++;
                    }
                }

                // Each step runs in its own try, so a bad icon or padding loses only that step and
                // the button is still added. Buttons whose function is filtered out are not added
                // at all.
                for (int i = 0; i < buttons.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    JsonObject imageObject = buttons.get(i).getAsJsonObject();

                    String function = imageObject.get("function").getAsString();

                    Log.log(ArticleMode.TAG, "ARTICLE function = " + function);

                    if (canParseFunction(function)) {
                        String padding = imageObject.get("padding").getAsString();

                        try {
                            parsePaddingImage(imageView, padding);
                        } catch (Exception e) {
                            Log.log(ArticleMode.TAG, "EXCEPTION E WITH parsePaddingImage OF IMAGE WITH E = " + e.getMessage());
                        }

                        try {
                            // parseIcon also stores the button's JSON as its tag, which setOnState
                            // and setOffState read later to swap icons.
                            parseIcon(imageView, imageObject, true);
                        } catch (Exception e) {
                            Log.log(ArticleMode.TAG, "EXCEPTION E WITH parseIcon WITH E = " + e.getMessage());
                        }

                        try {
                            parseFunction(imageView, function);
                        } catch (Exception e) {
                            Log.log(ArticleMode.TAG, "EXCEPTION E WITH parseFunction WITH E = " + e.getMessage());
                        }

                        try {
                            addToParent("left", imageView, imageObject, parsableButtons);
                        } catch (Exception e) {
                            Log.log(ArticleMode.TAG, "EXCEPTION E WITH addToParent E = " + e.getMessage());
                        }
                    }
                }
            } else {
                // Every key read below must exist, or get returns null and the call throws out of
                // parseSide.
                JsonObject buttonsObject = buttonsRootObject.getAsJsonObject("leftSectionPageInfo");

                String direction = buttonsObject.get("direction").getAsString();
                String color = buttonsObject.get("color").getAsString();
                String size = buttonsObject.get("size").getAsString();
                String alignment = buttonsObject.get("alignment").getAsString();
                String padding = buttonsObject.get("padding").getAsString();
                String font = buttonsObject.get("font").getAsString();
                String topLine = buttonsObject.get("topLine").getAsString();
                String bottomLine = buttonsObject.get("bottomLine").getAsString();
                String enabled = buttonsObject.get("enabled").getAsString();
                String deviceEnabled = buttonsObject.get("deviceEnabled").getAsString();

                Log.log(ArticleMode.TAG, "JSON PARSE DEBUG ENABLED = " + enabled + " PLATFORM RESTRICTION = " + deviceEnabled);

                // Shown when enabled is "1" and deviceEnabled contains "all", or whenever
                // deviceEnabled contains "android" regardless of enabled; for example, enabled "0"
                // with deviceEnabled "android" is still shown.
                if ((enabled.equalsIgnoreCase("1") && deviceEnabled.contains("all")) || deviceEnabled.contains("android")) {

                    // An empty string means the line is filled from the article by
                    // displayCurrentPageInfo instead.
                    if(!topLine.equalsIgnoreCase("")) {
                        customTopLine = true;
                    }

                    if(!bottomLine.equalsIgnoreCase("")) {
                        customBottomLine = true;
                    }

                    // parseBottomAndTopLine sets both lines, but only a line with its custom flag
                    // set keeps the parsed text afterwards.
                    if(customTopLine || customBottomLine) {
                        parseBottomAndTopLine(topLine, bottomLine);
                    }

                    try {
                        parseDirection(direction, alignment);
                    } catch (Exception e) {
                        Log.log(ArticleMode.TAG, "EXCEPTION WITH parseDirection WITH E = " + e.getMessage());
                    }

                    try {
                        parseColor(color);
                    } catch (Exception e) {
                        Log.log(ArticleMode.TAG, "EXCEPTION WITH parseColor WITH E = " + e.getMessage());
                    }

                    try {
                        parseFontSize(size);
                    } catch (Exception e) {
                        Log.log(ArticleMode.TAG, "EXCEPTION WITH parseFontSize WITH E = " + e.getMessage());
                    }

                    try {
                        parsePaddingText(padding);
                    } catch (Exception e) {
                        Log.log(ArticleMode.TAG, "EXCEPTION WITH parsePaddingText WITH E = " + e.getMessage());
                    }

                    try {
                        parseFont(font);
                    } catch (Exception e) {
                        Log.log(ArticleMode.TAG, "EXCEPTION WITH parseFont WITH E = " + e.getMessage());
                    }
                }
            }
        } else {
            if (type.equalsIgnoreCase("button")) {
                JsonObject buttonsObject = buttonsRootObject.getAsJsonObject("rightSectionButton");
                JsonArray buttons = buttonsObject.getAsJsonArray("rightButtons");

                try {
                    // When translationAvailable is "1", the built-in translate button from
                    // getTranslateButton is placed first, ahead of the JSON buttons. Any exception
                    // keeps the JSON list alone.
                    String hasTranslate = PSetup.getInstance().get("translationAvailable");

                    Log.log(ArticleMode.TAG, " translationAvailable = " + hasTranslate);

                    if(hasTranslate != null) {
                        if(hasTranslate.equals("1")) {
                            JsonObject translateButton = getTranslateButton();
                            if (translateButton != null) {
                                JsonArray translateButtonArray = new JsonArray();
                                translateButtonArray.add(translateButton);
                                translateButtonArray.addAll(buttonsObject.getAsJsonArray("rightButtons"));

                                buttons = translateButtonArray;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The count includes the prepended translate button, since it is counted after the
                // lists are merged.
                int parsableButtons = 0;
                for (int i = 0; i < buttons.size(); i++) {
                    if (canParseFunction(buttons.get(i).getAsJsonObject().get("function").getAsString())) {
                        parsableButtons++;
                    }
                }

                for (int i = 0; i < buttons.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());

                    // A Spinner is created for every entry but is used only when the entry's type
                    // is "spinner".
                    Spinner spinner = new Spinner(getActivity());

                    JsonObject imageObject = buttons.get(i).getAsJsonObject();
                    String function = imageObject.get("function").getAsString();
                    String padding = imageObject.get("padding").getAsString();

                    String type2 = null;

                    // Entries without a type are treated as buttons, as is any unknown type
                    // through the default branches.
                    if (imageObject.has("type")) {
                        type2 = imageObject.get("type").getAsString();
                    } else {
                        type2 = "button";
                    }

                    if (canParseFunction(function)) {

                        try {
                            switch (type2) {
                                case "button":
                                    parsePaddingImage(imageView, padding);
                                    break;
                                case "spinner":
                                    parsePaddingImage(spinner, padding);
                                    break;
                                default:
                                    parsePaddingImage(imageView, padding);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            switch (type2) {
                                case "button":
                                    parseFunction(imageView, function);
                                    break;
                                case "spinner":
                                    // NOTHING TO PARSE
                                    break;
                                default:
                                    parseFunction(imageView, function);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On this side the view is added before its icon or spinner values are
                        // loaded, whereas the left side loads the icon first.
                        try {
                            switch (type2) {
                                case "button":
                                    addToParent("right", imageView, imageObject, parsableButtons);
                                    break;
                                case "spinner":
                                    addToParent("right", spinner, imageObject, parsableButtons);
                                    break;
                                default:
                                    addToParent("right", imageView, imageObject, parsableButtons);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            switch (type2) {
                                case "button":
                                    parseIcon(imageView, imageObject, true);
                                    break;
                                case "spinner":
                                    parseValuesSpinner(spinner, imageObject);
                                    break;
                                default:
                                    parseIcon(imageView, imageObject, true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            }
        }
    }

    /**
     * Picks iconUrlOn or iconUrlOff according to onState, tags the view with its JSON, and loads
     * the icon. A URL containing "http" is fetched, with the built-in drawable used on a non-200
     * status. A "local:" name is read from the hybrid buttons/ipad folder, with the built-in
     * drawable used when the file is missing or unreadable. Anything else, including an empty URL,
     * gets the built-in drawable directly.
     */
    public void parseIcon(ImageView imageView, JsonObject jsonObject, boolean onState) {
        JsonElement whichIcon = null;

        whichIcon = jsonObject.get(onState ? "iconUrlOn" : "iconUrlOff");

        final JsonElement functionElement = jsonObject.get("function");

        // The chosen icon key must exist, otherwise whichIcon is null and this line throws to the
        // caller.
        String iconUrl = whichIcon.getAsString();

        imageView.setTag(jsonObject);

        if (iconUrl.contains("http")) {

            mAQuery.id(imageView).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (status.getCode() != 200) {
                        setCorrectDrawableForLocalFunction(imageView, functionElement.getAsString());
                    } else {
                        iv.setImageBitmap(bm);
                    }
                }
            });

        } else if (iconUrl.contains("local:")) {
            // For example, "local:close.png" loads close.png from the exec/hybrid/buttons/ipad
            // folder under the files directory.
            iconUrl = iconUrl.replace("local:", "");

            File file = new File(SharedFunctions.getFilesDirPath(mContext) + File.separator + "/exec/hybrid/buttons/ipad/" + iconUrl);
            if (file.exists()) {
                try {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } catch (Exception e) {
                    setCorrectDrawableForLocalFunction(imageView, functionElement.getAsString());
                }
            } else {
                setCorrectDrawableForLocalFunction(imageView, functionElement.getAsString());
            }

        } else {
            setCorrectDrawableForLocalFunction(imageView, functionElement.getAsString());
        }
    }

    /**
     * Sets up a spinner only for the translate function and only when a language list is stored
     * for the udbDatabase setting. keys and values are filled in parallel, so a selected index
     * maps straight to its language code, with index 0 holding "Translate to" and key "default".
     * The stored choice is restored before the listener is attached. Any error in the stored JSON
     * leaves the spinner empty.
     */
    public void parseValuesSpinner(final Spinner spinner, JsonObject jsonObject) {
        String function = jsonObject.get("function").getAsString();

        Log.log(ArticleMode.TAG, "parseValuesSpinnerDebug with function = " + function);

        if (function.equals("translate")) {
            /** This spinner is used for language translation */
            translationSpinner = spinner;
            final String udbDatabase = PSetup.getInstance().get("udbDatabase");
            final ArrayList<String> keys = new ArrayList<String>();

            final ArrayList<String> values = new ArrayList<String>();

            values.add("Translate to");
            keys.add("default");

            if(SharedFunctions.containsUdbLanguages(mContext, udbDatabase) && !SharedFunctions.getUdbLanguages(mContext, udbDatabase).equals("")) {
                String languageJson = SharedFunctions.getUdbLanguages(mContext, udbDatabase);

                try {
                    JSONObject jsonObj = new JSONObject(languageJson);
                    JSONArray languagesArray = jsonObj.getJSONArray("languages");
                    for(int i = 0 ; i < languagesArray.length() ; i++) {
                        JSONObject thisLanguage = languagesArray.getJSONObject(i);

                        String languageName = thisLanguage.getString("name");
                        String languageLang = thisLanguage.getString("language");

                        values.add(languageName);
                        keys.add(languageLang);
                    }

                    ArrayAdapter<String> dataAdapter;
                    Context activity = getActivity();

                    dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, values);

                    spinner.setAdapter(dataAdapter);

                    if(SharedFunctions.getLanguageCurrentlySelected(mContext).equals("")) {
                        spinner.setSelection(0, false);
                    } else {
                        String value = SharedFunctions.getLanguageCurrentlySelected(mContext);
                        int position = keys.indexOf(value);

                        Log.log(ArticleMode.TAG, "languageDebug with value and position = " + value + " " + position);

                        // An unknown stored code gives indexOf = -1 and falls back to the first
                        // entry.
                        position = position < 0 ? 0 : position;

                        spinner.setSelection(position, false);
                    }

                    // The listener is set after setSelection with animation off, which keeps the
                    // restored selection from going through it.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            String lang = keys.get(i);
                            SharedFunctions.setLanguageCurrentlySelected(mContext, lang);

                            Log.log(ArticleMode.TAG, "langDebug with lang and psn = " + lang + " " +  i);

                            // Any real language code triggers a translation. Picking the first
                            // entry stores "default" and redraws the original article text for the
                            // current list and position.
                            if (!lang.equals("") && !lang.equals("default")) {
                                /** User has chosen a valid language, go ahead and translate */
                                translateArticle(lang);
                            } else if (i == 0 && lang.equals("default")) {
                                Editorial editorial = null;

                                switch (whichArrayToUse) {

                                    case 0:
                                        editorial = MainApplication.searchItems.get(mCurrentPosition);
                                        break;
                                    case 1:
                                        editorial = MainApplication.editorials.get(mCurrentPosition);
                                        break;
                                    case 2:
                                        editorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                                        break;
                                    case 3:
                                        editorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                                        break;
                                    case 4:
                                        editorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                                        break;
                                    case 5:
                                        editorial = MainApplication.allEditorials.get(mCurrentPosition);
                                        break;
                                }

                                displayTextInWebView(editorial);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wires a click handler by function name; unknown names leave the view without one. The speech
     * and graphic buttons are also kept in fields so other methods can change their icons. The
     * four named share buttons pass 1 to 4 with this fragment's current article and
     * determineShareType(), while "share" passes 0 with BrasaVia's current editorial and an empty
     * type.
     */
    public void parseFunction(ImageView imageView, String function) {
        Log.log(ArticleMode.TAG, "JSON PARSE DEBUG LEFT SIDE ARTICLE SET FUNCTION = " + function);

        switch (function) {

            case "translate":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            // Translation is offered only in text mode, because the result is
                            // loaded into the text WebView.
                            if (currentArticleViewMode.equals("text")) {
                                populateList();
                            } else {
                                Toast.makeText(mContext, "Please switch to text mode", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case "shareFacebook":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(1);
                    }
                });

                break;
            case "shareTwitter":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(2);
                    }
                });

                break;
            case "shareReddit":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(3);
                    }
                });

                break;
            case "shareEmail":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(4);
                    }
                });

                break;
            case "share":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), BrasaVia.getInstance().getCurrentEditorial(), "").share(0);
                    }
                });
                
                break;

            case "toggleTextToSpeech":
                textToSpeechButton = imageView;

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleTextToSpeechButton(imageView);
                    }
                });

                break;

            case "fontDecrease":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        increaseOrDecreaseFont(false);
                    }
                });

                break;

            case "fontIncrease":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        increaseOrDecreaseFont(true);
                    }
                });

                break;

            case "toggleGraphic":
                graphicToggleButton = imageView;

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleGraphic();
                    }
                });

                break;

            case "closeArticle":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeArticle();
                    }
                });

                break;

            case "print":

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentEditorial != null) {
                            // The article HTML and title are appended to the local URL without
                            // encoding and handled by BrasaVia.handleLocal.
                            String url = "local://xc_printContent?html=" + mCurrentEditorial.getHtml() + "&title=" + mCurrentEditorial.getTitle();
                            BrasaVia.getInstance().handleLocal(url);
                        } else {
                            Toast.makeText(getContext(), "Something went wrong with printing", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;

            case "toggleFullScreen":
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips BrasaVia.currentlyFullScreen, stores the choice through
                        // SharedFunctions, and resizes the fragments.
                        if(!BrasaVia.getInstance().currentlyFullScreen) {
                            /** Launch full screen */
                            SharedFunctions.setOpenInFullScreen(mContext, true);
                            BrasaVia.getInstance().resizeFragments("open", true);

                            BrasaVia.getInstance().currentlyFullScreen = true;
                        } else {
                            /** Close full screen */
                            SharedFunctions.setOpenInFullScreen(mContext, false);
                            BrasaVia.getInstance().resizeFragments("open", false);

                            BrasaVia.getInstance().currentlyFullScreen = false;
                        }

                        // Rebuilt because addToParent uses equal-width buttons only when not in
                        // full screen.
                        parseJsonArticle();
                    }
                });

                break;
        }
    }

    /**
     * Called when the user clicks the translate button. Shows the stored languages
     * in a bottom sheet, or loads them with getListOfLanguages() if none are stored yet.
     */
    private void populateList() {
        String udbDatabase = PSetup.getInstance().get("udbDatabase");
        final ArrayList<String> values = new ArrayList<String>();

        if(SharedFunctions.containsUdbLanguages(mContext, udbDatabase) && !SharedFunctions.getUdbLanguages(mContext, udbDatabase).equals("")) {
            String languageJson = SharedFunctions.getUdbLanguages(mContext, udbDatabase);

            try {
                JSONObject jsonObj = new JSONObject(languageJson);
                JSONArray languagesArray = jsonObj.getJSONArray("languages");

                List<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();

                // Stores "default" and passes the marker text, which makes translateArticle
                // restore the original article.
                bottomSheetItemArrayList.add(new BottomSheetItem(null, DEFAULT_LANGUAGE_TEXT, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedFunctions.setLanguageCurrentlySelected(mContext, "default");
                        translateArticle(DEFAULT_LANGUAGE_TEXT);
                    }
                }));

                // The marker occupies index 0, so the code of language i is at values.get(i + 1);
                // for example, the second language (i = 1) reads values.get(2).
                values.add(DEFAULT_LANGUAGE_TEXT);

                for(int i = 0 ; i < languagesArray.length() ; i++) {
                    JSONObject thisLanguage = languagesArray.getJSONObject(i);

                    final String languageName = thisLanguage.getString("name");
                    String languageLang = thisLanguage.getString("language");

                    values.add(languageLang);

                    final int finalI = i;
                    bottomSheetItemArrayList.add(new BottomSheetItem(null, languageName, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedFunctions.setLanguageCurrentlySelected(mContext, values.get(finalI + 1));
                            translateArticle(values.get(finalI + 1));
                        }
                    }));
                }

                BrasaVia.getInstance().displayBottomSheet(bottomSheetItemArrayList);
            } catch (Exception e) {
                Toast.makeText(mContext, "Bad format of languages", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no usable stored list, the list is fetched, stored, and then this method is
            // called again from the request callback.
            getListOfLanguages();
        }
    }

    /**
     * Used for translating and getting back information
     *
     * @param targetLanguage
     */
    public void translateArticle(String targetLanguage) {
       try{
           // Switching back to text first ensures the translated HTML lands in the visible text
           // WebView.
           if(currentArticleViewMode.equals("graphic")){
               toggleGraphic();
           }

           AQuery aQuery = new AQuery(getContext());

           String versionDir = PSetup.getInstance().get("versionDir");
           String serverName = SharedFunctions.getSiteDomainWithDefaultProtocol(mContext);
           String pSetup = PSetup.getInstance().get("pSetup");

           Editorial thisEditorial = null;

           if (whichArrayToUse == 0) {
               thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
           } else if (whichArrayToUse == 1) {
               thisEditorial = MainApplication.editorials.get(mCurrentPosition);
           } else if (whichArrayToUse == 2) {
               thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
           } else if (whichArrayToUse == 3) {
               thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
           } else if (whichArrayToUse == 4) {
               thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
           } else if (whichArrayToUse == 5) {
               thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
           }

           if(thisEditorial != null && !targetLanguage.equals(DEFAULT_LANGUAGE_TEXT)) {
               // Only the edition name is URL-encoded; the other values are inserted as they are.
               // The article is identified by issue, edition, filename and xml id, and the site
               // domain comes from SharedFunctions.
               String languageUrlToCall = serverName + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=translate&target=" + targetLanguage + "&issue=" + thisEditorial.getIssue() + "&edition=" + StringUtils.encode(thisEditorial.getEditionName()) + "&filename=" + thisEditorial.getFilename() + "&artid=" + thisEditorial.getXmlId();

               Log.log(ArticleMode.TAG, "languageDebug with url = " + languageUrlToCall);

               /** Show a loading message while the translation is fetched */
                final WebView currentWebViewText = (WebView)this.mViewPager.findViewWithTag(mCurrentPosition + "text");
                String mimeType = "text/html";
                String encoding = "UTF-8";
                String message = mContext.getString(R.string.msg_loading_message);
                // A loading message replaces the text while the request runs. The text WebView for
                // the current position must be attached, or this line throws and the outer catch
                // ends the method.
                currentWebViewText.loadDataWithBaseURL(null, message, mimeType, encoding, null);

                final Editorial finalEditorial = thisEditorial;
                aQuery.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject response, AjaxStatus status) {
                        Log.log(ArticleMode.TAG, "languageDebug callback with status.getCode = " + status.getCode());

                        // A null response or a status other than 200 shows the code in a toast,
                        // redraws the original text, and moves the spinner back to its first
                        // entry.
                        if (response == null || status.getCode() != 200) {
                            Log.log(ArticleMode.TAG, "languageDebug else " + status.getCode());
                            Toast.makeText(mContext, "Translation error " + status.getCode(), Toast.LENGTH_SHORT).show();

                            displayTextInWebView(finalEditorial);

                            if(translationSpinner != null) {
                                translationSpinner.setSelection(0);
                            }
                        } else {
                            try {
                                Log.log(ArticleMode.TAG, "languageDebug callback with response = " + response.toString());

                                // The response must have both "text" and "error" keys; a missing
                                // key throws and takes the restore path in the catch below. An
                                // empty text is also treated as a failure.
                                String text = response.getString("text");
                                String error = response.getString("error");

                                if (text.equals("") || error == null) {
                                    Toast.makeText(mContext, "Translation error 2", Toast.LENGTH_SHORT).show();

                                    displayTextInWebView(finalEditorial);

                                    if(translationSpinner != null) {
                                        translationSpinner.setSelection(0);
                                    }
                                } else{

                                    String mimeType = "text/html";
                                    String encoding = "UTF-8";
                                    // The translated HTML replaces the page in the same WebView
                                    // that showed the loading message.
                                    currentWebViewText.loadDataWithBaseURL("", text, mimeType, encoding, "");
                                }

                            } catch (Exception e) {
                                displayTextInWebView(finalEditorial);

                                if(translationSpinner != null) {
                                    translationSpinner.setSelection(0);
                                }
                            }
                        }
                    }
                });
          }else if(thisEditorial != null && targetLanguage.equals(DEFAULT_LANGUAGE_TEXT)){
               // The marker value restores the untranslated article text without a request.
               displayTextInWebView(thisEditorial);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Used for getting the list of languages available to the user.
     */
    public void getListOfLanguages() {
        // The dialog is created on every call but shown only when a request is actually sent, and
        // it is dismissed in both callback branches.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setTitle(R.string.msg_loading_message);

        AQuery aQuery = new AQuery(getContext());

        String versionDir = PSetup.getInstance().get("versionDir");
        // The languages request uses SharedFunctions' server name, whereas translateArticle uses
        // the site domain.
        String serverName = SharedFunctions.getServerNameWithDefaultProtocol(mContext);
        String pSetup = PSetup.getInstance().get("pSetup");

        String translationAvailable = PSetup.getInstance().get("translationAvailable");

        final String udbDatabase = PSetup.getInstance().get("udbDatabase");

        if(translationAvailable != null && translationAvailable.equals("1")) {
            // The request is made only when nothing, or an empty list, is cached for this
            // udbDatabase. The stored response is what populateList and parseValuesSpinner later read.
            if(!SharedFunctions.containsUdbLanguages(mContext, udbDatabase) || SharedFunctions.getUdbLanguages(mContext, udbDatabase).equals("")) {
                pd.show();

                String languageUrlToCall = serverName + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=languages&target=en";

                Log.log(ArticleMode.TAG, "translateDebug languageUrlToCall = " + languageUrlToCall);

                aQuery.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject response, AjaxStatus status) {
                        // On failure the dialog closes and nothing is stored, so the next
                        // translate tap sends the request again.
                        if (response == null || status.getCode() != 200) {
                            pd.dismiss();
                        } else {

                            Log.log(ArticleMode.TAG, "translateDebug response = " + response.toString());

                            // The raw response is stored as the language list that populateList
                            // and parseValuesSpinner parse.
                            SharedFunctions.setUdbLanguages(mContext, udbDatabase, response.toString());

                            try{
                                populateList();
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }

                            /**
                             * Everything's saved in the getUdbLanguages
                             */
                            pd.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Prefers the JSON icon stored as the tag by parseIcon. With no tag it draws a built-in icon
     * for the two named toggles and clears the image for any other name. The tag must be a
     * JsonObject or null for the cast to succeed.
     */
    public void setOnState(String name, ImageView iv) {
        if (iv == null) {
            return;
        }
        JsonObject jsonObject = (JsonObject) iv.getTag();

        if (jsonObject != null && !"".equals(jsonObject.toString())) {
            parseIcon(iv, jsonObject, true);
        } else {
            Drawable drawable = null;

            switch (name) {
                case "toggleTextToSpeech":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_off_nam);
                    break;
                case "toggleGraphic":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                    break;
                default:
                    break;
            }

            iv.setImageDrawable(drawable);
        }
    }

    /**
     * Counterpart of setOnState that uses each JSON button's iconUrlOff. The built-in fallbacks
     * are the reverse pair of drawables.
     */
    public void setOffState(String name, ImageView iv) {
        if (iv == null) {
            return;
        }

        JsonObject jsonObject = (JsonObject) iv.getTag();

        if (jsonObject != null && !"".equals(jsonObject.toString())) {
            parseIcon(iv, jsonObject, false);
        } else {
            Drawable drawable = null;

            switch (name) {
                case "toggleTextToSpeech":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                    break;
                case "toggleGraphic":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_text_nam);
                    break;
                default:
                    break;
            }

            iv.setImageDrawable(drawable);
        }
    }

    /**
     * Reports "graphic" when the graphic WebView at the current position has a positive measured
     * height, meaning it is the view showing. A missing view throws inside the try and leaves
     * "text".
     */
    public String determineShareType() {
        String shareType = "text";

        try {
            WebView mCurrentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
            if (mCurrentWebViewGraphic.getMeasuredHeight() > 0) {
                shareType = "graphic";
            }

        } catch (Exception e) {
            /** No graphic view for this position, share as text */
        }

        return shareType;
    }

    /**
     * Returns null for a whichArrayToUse outside 0 to 5. A position beyond the selected list's
     * size throws IndexOutOfBoundsException.
     */
    public Editorial getCurrentEditorial() {

        Editorial thisEditorial = null;

        switch (whichArrayToUse) {
            case 0:
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                break;
        }

        return thisEditorial;
    }

    /**
     * Converts the entry's width and height from dp to pixels; for example, 35 dp at density 2.0
     * becomes 70 px. With more than five parsable buttons on a landscape tablet outside full
     * screen, every button gets width 0 and weight 1 so they share the row equally. Otherwise the
     * fixed width is used. The margins are a fixed 5 raw pixels on each side.
     */
    public void addToParent(String parent, View view, JsonObject jsonObject, int sizeOfParent) {

        // Gson's getAsInt also parses numeric strings, so "35" from getTranslateButton is read as
        // 35.
        int height = jsonObject.get("height").getAsInt();
        int width = jsonObject.get("width").getAsInt();

        height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                height,
                getResources().getDisplayMetrics()
        );

        width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                width,
                getResources().getDisplayMetrics()
        );

        LinearLayout.LayoutParams ll = null;

        int orientation = mContext.getResources().getConfiguration().orientation;

        if (sizeOfParent > 5 && MainApplication.isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE && !BrasaVia.getInstance().currentlyFullScreen) {
            ll = new LinearLayout.LayoutParams(0, height);

            ll.weight = 1;
        } else {
            ll = new LinearLayout.LayoutParams(width, height);
        }

        ll.gravity = Gravity.CENTER;

        ll.leftMargin = 5;
        ll.rightMargin = 5;

        if (parent.equalsIgnoreCase("left")) {
            leftSectionButton.addView(view, ll);
        } else {
            rightSectionButton.addView(view, ll);
        }
    }

    /**
     * For editorial types, the top line shows "Search: term" in search mode and otherwise the
     * section HTML as text plus a space. The bottom line shows "N of M results" in search mode and
     * otherwise the page label with a position count. Other types show the section and clear the
     * bottom line. A line marked custom by the JSON is left alone, and thisEditorial must not be
     * null.
     */
    public void displayCurrentPageInfo(Editorial thisEditorial) {
        String type = thisEditorial.getType().toLowerCase();

        if (type.contains("editorial")) {

            if(!customTopLine) {
                // Search mode also forces the container vertical, which overrides any direction
                // parsed from the JSON.
                if (whichArrayToUse == 0) {
                    /**
                     * We are viewing search results
                     */

                    pageInfoContainer.setOrientation(LinearLayout.VERTICAL);
                    String pageSection = getString(R.string.btn_search) + ": " + SPEnter2.getString(mContext, "lastSearch");
                    pageInfoSection.setText(pageSection);
                } else {
                    if (!MainApplication.isTablet) {
                        String pageInfo = Html.fromHtml(thisEditorial.getSection()) + " ";
                        pageInfoSection.setText(pageInfo);
                    } else {
                        String pageInfo = Html.fromHtml(thisEditorial.getSection()) + " ";
                        pageInfoSection.setText(pageInfo);
                    }
                }
            }

            if(!customBottomLine) {
                if (whichArrayToUse == 0) {
                    // The position is shown 1-based; for example, index 4 of 20 results reads "5
                    // of 20 results".
                    int positionToShow = (mCurrentPosition + 1);
                    String pageInfo = positionToShow + " of " + MainApplication.searchItems.size() + " results";
                    pageInfoTitle.setText(pageInfo);
                } else {
                    String page = getString(R.string.page);

                    // The shown page is preferred over the internal page value when it is present
                    // and non-empty.
                    if(thisEditorial.getShownPage() != null && !thisEditorial.getShownPage().equals("")) {
                        page += " " + SharedFunctions.normalizePage(thisEditorial.getShownPage());
                    } else {
                        page += " " + SharedFunctions.normalizePage(thisEditorial.getPage());
                    }

                    // This count is 1-based as well; for example, index 4 in a list of 20 gives
                    // "(5/20)".
                    String itemsInArray = "(" + String.valueOf(mCurrentPosition + 1) + "/" + String.valueOf(getCurrentArraySize()) + ")";

                    SpannableString spanPage = new SpannableString(page + "        " + itemsInArray);

                    spanPage.setSpan(new RelativeSizeSpan(1f), 0, page.length(), 0);
                    // The second span starts after the eight separating spaces, so only the count,
                    // for example "(5/20)", is drawn at 85% size.
                    spanPage.setSpan(new RelativeSizeSpan(0.85f), page.length() + 8, spanPage.length(), 0);
                    pageInfoTitle.setText(spanPage);
                }
            }
        } else {

            // If Html.fromHtml throws, the raw section text is shown instead.
            if(!customTopLine) {
                try{
                    pageInfoSection.setText(Html.fromHtml(thisEditorial.getSection() + " "));
                } catch (Exception e) {
                    String sectionString = thisEditorial.getSection() + " ";
                    pageInfoSection.setText(sectionString);
                }
            }

            // Non-editorial items have no bottom line, so it is emptied.
            if(!customBottomLine) {
                try{
                    pageInfoTitle.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    pageInfoTitle.setText(thisEditorial.getPageId() + " ");
                }
            }
        }
    }

    /**
     * Any value other than 0 to 4, including -1, reports allEditorials' size.
     */
    public int getCurrentArraySize() {
        if (whichArrayToUse == 0) {
            return MainApplication.searchItems.size();
        } else if (whichArrayToUse == 1) {
            return MainApplication.editorials.size();
        } else if (whichArrayToUse == 2) {
            return MainApplication.editorialsAndAds.size();
        } else if (whichArrayToUse == 3) {
            return MainApplication.editorialsAndGraphic.size();
        } else if (whichArrayToUse == 4) {
            return MainApplication.allEditorialsWithoutPageLayouts.size();
        } else {
            return MainApplication.allEditorials.size();
        }
    }

    /**
     * Built-in icon for each known function, used when no icon URL is configured or loading fails.
     * An unknown function leaves drawable null and clears the image.
     */
    public void setCorrectDrawableForLocalFunction(ImageView imageView, String function) {
        Drawable drawable = null;

        switch (function) {
            case "translate":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_translate);

                break;
            case "shareFacebook":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.facebook_share_icon);

                break;
            case "shareTwitter":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.twitter_share_icon);

                break;
            case "shareReddit":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.reddit_share_icon);

                break;
            case "shareEmail":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ipad_email_icon_2);

                break;
            case "share":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_share_nam);

                break;
            case "toggleTextToSpeech":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                break;
            case "fontDecrease":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_decrease);
                break;
            case "fontIncrease":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_increase);
                break;
            case "toggleGraphic":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                break;
            case "closeArticle":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_close_nam);
                break;
            case "openLiveNews":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_rss_nam);
                break;
            case "print":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.print_nam);
                break;
            // The full-screen icon depends on the orientation at the moment of drawing, which is
            // one reason orientation changes rebuild the bar.
            case "toggleFullScreen":

                if (BrasaViaUtil.isPortrait()) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.new_toggle);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.new_toggle_left_to_right);
                }

                break;
        }

        try {
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 and 1 are LinearLayout's horizontal and vertical orientations. Any other direction changes
     * neither the orientation nor the alignment.
     */
    public void parseDirection(String direction, String alignment) {

        if (direction.equalsIgnoreCase("leftToRight")) {
            pageInfoContainer.setOrientation(0);
            parseAlignment(alignment, "leftToRight");
        } else if (direction.equalsIgnoreCase("topToBottom")) {
            pageInfoContainer.setOrientation(1);
            parseAlignment(alignment, "topToBottom");
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; anything unparsable turns
     * both lines black.
     */
    public void parseColor(String color) {
        try {
            pageInfoSection.setTextColor(Color.parseColor(color));
            pageInfoTitle.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            pageInfoSection.setTextColor(Color.parseColor("#000000"));
            pageInfoTitle.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * An invalid colour turns the rule black rather than leaving the layout's colour.
     */
    public void parseColorHR(String color, String topOrBottom) {
        try {
            Log.log(ArticleMode.TAG, "PARSE HR TOP DEBUG WITH COLOR AND TOPORBOTTOM = " + color + " " + topOrBottom);

            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor(color));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }

            Log.log(ArticleMode.TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + color);
        } catch (Exception e) {
            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Sets both lines even when one is empty. Only a line whose custom flag is set keeps this
     * text, while an empty one is filled later by displayCurrentPageInfo.
     */
    public void parseBottomAndTopLine(String topSection, String bottomSection) {
        pageInfoSection.setText(topSection);
        pageInfoTitle.setText(bottomSection);
    }

    /**
     * The bottom line is 6 sp smaller than the top; for example "20" gives 20 and 14. A
     * non-numeric value gives 18 and 14.
     */
    public void parseFontSize(String size) {
        try {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size));
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size) - 6);
        } catch (Exception e) {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * A comma list is read as start, top, end, bottom in raw pixels; for example "4,2,4,2". Fewer
     * than four parts throws and is caught, so the padding stays unchanged. A single number pads
     * all four sides.
     */
    public void parsePaddingText(String padding) {
        try {
            if (padding.contains(",")) {
                String[] paddingValues = padding.split(",");

                int start, end, top, bottom = 0;
                start = Integer.parseInt(paddingValues[0]);
                top = Integer.parseInt(paddingValues[1]);
                end = Integer.parseInt(paddingValues[2]);
                bottom = Integer.parseInt(paddingValues[3]);

                pageInfoSection.setPaddingRelative(start, top, end, bottom);
                pageInfoTitle.setPaddingRelative(start, top, end, bottom);
            } else {
                int paddingValue = Integer.parseInt(padding);
                pageInfoSection.setPaddingRelative(paddingValue, paddingValue, paddingValue, paddingValue);
                pageInfoTitle.setPaddingRelative(paddingValue, paddingValue, paddingValue, paddingValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same format and order as parsePaddingText, applied to any button view. A bad value leaves
     * the padding unchanged.
     */
    public void parsePaddingImage(View view, String padding) {
        try {
            if (padding.contains(",")) {
                String[] paddingValues = padding.split(",");
                view.setPaddingRelative(Integer.parseInt(paddingValues[0]), Integer.parseInt(paddingValues[1]), Integer.parseInt(paddingValues[2]), Integer.parseInt(paddingValues[3]));
            } else {
                int paddingValue = Integer.parseInt(padding);
                view.setPaddingRelative(paddingValue, paddingValue, paddingValue, paddingValue);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "name,style", for example "serif,bold". A value without a comma throws and is
     * caught, so the typeface stays unchanged. Names other than serif, sansSerif, default or
     * custom leave typeface null, and null is then set on both lines.
     */
    public void parseFont(String font) {

        Typeface typeface = null;
        try {
            String fontNameKey = font.split(",")[0].trim();
            String fontStyleKey = font.split(",")[1].trim();

            // Custom fonts need a style part containing "http", which is taken as the font's
            // address.
            if (fontNameKey.equalsIgnoreCase("custom") && fontStyleKey.contains("http")) {

                // The address string is used as a path relative to the files directory. An
                // existing file is reused, so a font is downloaded only once.
                final File file = new File(SharedFunctions.getFilesDirPath(getActivity()), fontStyleKey);

                if (file.exists()) {
                    final Typeface customFonts = Typeface.createFromFile(file);

                    pageInfoSection.setTypeface(customFonts);
                    pageInfoTitle.setTypeface(customFonts);
                } else {
                    // The typeface is applied only when the download callback reports status 200
                    // with a file; otherwise nothing changes.
                    mAQuery.download(fontStyleKey, file, new AjaxCallback<File>() {
                        @Override
                        public void callback(String url, File file, AjaxStatus status) {
                            if (file == null || status.getCode() != 200) {
                                return;
                            }
                            final Typeface customFonts = Typeface.createFromFile(file);

                            pageInfoSection.setTypeface(customFonts);
                            pageInfoTitle.setTypeface(customFonts);
                        }
                    });
                }
            } else {
                if (fontNameKey.equalsIgnoreCase("serif")) {
                    if (fontStyleKey.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                    } else if (fontStyleKey.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                    }
                } else if (fontNameKey.equalsIgnoreCase("sansSerif")) {
                    if (fontStyleKey.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                    } else if (fontStyleKey.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                    }
                } else if (fontNameKey.equalsIgnoreCase("default")) {
                    if (fontStyleKey.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    } else if (fontStyleKey.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                }

                // Reached for every non-custom name, so an unknown name still overwrites any
                // earlier typeface.
                pageInfoSection.setTypeface(typeface);
                pageInfoTitle.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In top-to-bottom mode each line gets new WRAP_CONTENT params with a layout gravity of start,
     * end or center. An unknown alignment still replaces the params, leaving no gravity. In
     * left-to-right mode the container's own gravity is set instead, and an unknown alignment
     * changes nothing.
     */
    public void parseAlignment(String alignment, String whichAlignment) {

        if (whichAlignment.equalsIgnoreCase("topToBottom")) {
            try {
                LinearLayout.LayoutParams lp = null;

                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                if (alignment.equalsIgnoreCase("left")) {
                    lp.gravity = Gravity.START;
                } else if (alignment.equalsIgnoreCase("right")) {
                    lp.gravity = Gravity.END;
                } else if (alignment.equalsIgnoreCase("center")) {
                    lp.gravity = Gravity.CENTER;
                }

                pageInfoSection.setLayoutParams(lp);
                pageInfoTitle.setLayoutParams(lp);
            } catch (Exception e) {
                // When the params cannot be applied, the lines' own text gravity is set to start
                // instead.
                LinearLayout.LayoutParams lp = null;

                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                lp.gravity = Gravity.START;

                pageInfoSection.setGravity(Gravity.START);
                pageInfoTitle.setGravity(Gravity.START);

            }
        } else {
            if (alignment.equalsIgnoreCase("left")) {
                pageInfoContainer.setGravity(Gravity.START);
            } else if (alignment.equalsIgnoreCase("right")) {
                pageInfoContainer.setGravity(Gravity.END);
            } else if (alignment.equalsIgnoreCase("center")) {
                pageInfoContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Adds a rule to the image's existing RelativeLayout params. addRule does not clear rules set
     * earlier, so repeated parses with different alignments keep both rules. An unknown alignment
     * adds nothing.
     */
    public void parseAlignmentImage(ImageView imageView, String alignment) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        switch (alignment.toLowerCase()) {
            case "left":
                rl.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case "right":
                rl.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case "center":
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }

        imageView.setLayoutParams(rl);
    }

    public static boolean getFromSearch() {
        return fromSearch;
    }

    /**
     * Built-in entry for the prepended translate button. Its empty icon URLs make parseIcon fall
     * back to the built-in translate drawable, it is 35 dp square with no padding, and because it
     * has no type key it is handled as a button.
     */
    public JsonObject getTranslateButton() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("text", "Translate");
            jsonObject.addProperty("iconUrlOn", "");
            jsonObject.addProperty("iconUrlOff", "");
            jsonObject.addProperty("iconUrlSpecial", "");
            jsonObject.addProperty("width", "35");
            jsonObject.addProperty("height", "35");
            jsonObject.addProperty("padding", "0,0,0,0");
            jsonObject.addProperty("function", "translate");

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
