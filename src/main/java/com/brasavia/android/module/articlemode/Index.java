package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.preferences.SPEnter2;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SwipeLib.SwipeRefreshLayoutBottom;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Must be attached to an activity that implements OnIndexCallback. Its views exist only after
 * onCreateView, because initVars assigns them there.
 */
public class Index extends Fragment {

    private static final String TAG = "INDEX";

    /**
     * Argument keys read in onCreateView. All the values are strings, so openSecondIndexInstead is
     * compared with the text "1", not with a boolean.
     */
    public static final String BUNDLE_ISSUE = "issue";
    public static final String BUNDLE_OPEN_SECOND_INDEX_INSTEAD = "openSecondIndexInstead";
    public static final String BUNDLE_SECTION_TO_OPEN = "sectionToOpen";
    public static final String BUNDLE_SPECIAL_SECTION_URL = "specialSectionUrl";

    // Interface
    private OnIndexCallback listener;

    // Variables
    ListView mIndexListView;
    WebView mIndexWebView;
    SwipeRefreshLayoutBottom mRefreshLayout;
    /**
     * Created only in list mode and only when arguments are present. loadFirstIndex and
     * filterResults write their item lists into it and set its level to "first" or "second".
     */
    private IndexAdapter adapter;
    /**
     * Read from the arguments in onCreateView, which overwrites any value stored earlier by
     * updateSpecialSectionUrl, and then handed to the adapter.
     */
    private String specialSectionUrl;
    /**
     * 0 before opening and after closeIndex, 1 once loadFirstIndex shows the sections, 2 once a
     * section is expanded. The list click handler and the refresh handler both branch on it.
     */
    int currentIndexLevel = 0;
    AQuery mAquery;
    Context mContext;

    // declaration of variables
    FontTextView issueText;
    ImageView closeButton;
    View hrTop;
    View hrBottom;
    View hrTopContainer;
    View hrBottomContainer;
    RelativeLayout headerContainer;
    ImageView headerImage;

    /**
     * Formatted issue date, recomputed by onCreateView and loadFirstIndex and shown in issueText
     * in list mode.
     */
    private String date;
    /**
     * Raw text of articleModeTablet.json, read once in onCreateView and parsed again on every
     * parseJson call.
     */
    private String json;

    /**
     * Casts the host activity to OnIndexCallback so that closeIndex can report closing. A host
     * without the interface fails at attach time with a ClassCastException that names the
     * activity.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        try {
            listener = (OnIndexCallback) act;
        } catch (ClassCastException e) {
            throw new ClassCastException(act.toString() + " must implement OnIndexCallback");
        }
    }

    /**
     * Formats the date and returns it as String
     *
     * @return String with the date
     */
    private String getDateText(String issue) {

        // The language, the DATE_FORMAT pattern and the SHOW_WEEK flag all come from settings;
        // only the exact value "1" adds the weekday.
        Locale language = UtilsLang.getLanguage(mContext);
        String dateFormat = PSetup.getInstance().get("DATE_FORMAT");
        boolean showWeekDay = "1".equals(PSetup.getInstance().get("SHOW_WEEK"));

        return DateUtils.formatDateAndDisplay(issue, language, dateFormat, showWeekDay);
    }

    /**
     * Applies the header image, then the top rule, then the bottom rule. One try covers all three,
     * so an exception in an earlier step, such as a missing JSON key, skips the later steps and
     * leaves their layout defaults in place.
     */
    private void parseJson() {
        try {
            parseHeaderImage(json);
            parseHRTop(json);
            parseHRBottom(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * initVars must run first, because it creates the views and assigns mContext and mAquery,
     * which the JSON styling and the date formatting use. Without arguments the view is returned
     * with no adapter and no index loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = initVars(container, inflater);

        // Kept in the json field because loadFirstIndex parses the same text again later.
        json = FileUtils.readFile(SharedFunctions.getFilesDirPath(getContext()) + "/exec/layout/articleModeTablet.json");

        parseJson();

        // The bundle tells if a section should be opened directly (openSecondIndexInstead = 1) and which one (sectionToOpen)
        if (this.getArguments() != null) {

            final String issue = this.getArguments().getString(BUNDLE_ISSUE);
            String openSecondIndexInstead = this.getArguments().getString(BUNDLE_OPEN_SECOND_INDEX_INSTEAD);
            String sectionToOpen = this.getArguments().getString(BUNDLE_SECTION_TO_OPEN);
            this.specialSectionUrl = this.getArguments().getString(BUNDLE_SPECIAL_SECTION_URL);

            // Computed before the branches, so the date is also ready when a section is opened
            // directly; in that case loadFirstIndex never runs to set it.
            this.date = getDateText(issue);

            // issueText is null in WebView mode, where initVars does not look it up.
            if (issueText != null) {
                issueText.setText(this.date);
            }

            // The click and refresh handlers are installed only in list mode. In WebView mode,
            // navigation goes through the WebViewClient set up in initVars.
            if (isNotCustomIndex()) {
                adapter = new IndexAdapter(getActivity(), new ArrayList<IndexItem>());
                adapter.setSpecialSectionUrl(specialSectionUrl);
                mIndexListView.setAdapter(adapter);

                mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // Pulling the list only returns from a section to the section list; at
                        // level 1 it does nothing. The spinner is stopped in either case.
                        if (currentIndexLevel == 2) {
                            loadFirstIndex(issue);
                        }

                        mRefreshLayout.setRefreshing(false);
                    }
                });

                mIndexListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // getItemAtPosition goes through the list's own adapter, which includes
                        // the header view added in initVars, so position maps to the right
                        // IndexItem.
                        IndexItem data = (IndexItem) mIndexListView.getItemAtPosition(position);

                        switch (currentIndexLevel) {
                            case 1:
                                if (position >= 0) {
                                    try {
                                        // Level 1: the tapped section moves the reader to its page
                                        // through a JavaScript call, firstIndexOpened is cleared,
                                        // and the list is replaced with that section's detail. An
                                        // exception in any of these steps skips the rest, so the
                                        // level stays 1 if filterResults fails.
                                        String script = "pl_scrollToPage(" + data.getPageId() + ")";
                                        BrasaVia.getInstance().firstIndexOpened = false;
                                        BrasaVia.executeJavascript(script);
                                        filterResults(data.getSection());
                                        currentIndexLevel = 2;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 2:

                                if (data.isHeader()) {

                                    BrasaVia.getInstance().scrollToPageId(data.getPageId() - 1);

                                    if (!MainApplication.isTablet) {
                                        BrasaVia.getInstance().resizeFragments = true;
                                        BrasaVia.getInstance().resizeFragments("close", false);
                                        BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle();
                                    }
                                } else {
                                    String url = "local://openArticle?pageId=" + data.getPageId() + "&articleId=" + data.getXmlId();
                                    BrasaVia.getInstance().handleLocal(url);
                                }
                                break;
                        }
                    }
                });
            }

            // The shared index list is loaded from the current issue's pages database only when it
            // is empty, so the direct section view and loadFirstIndex below both read the same
            // items.
            if (MainApplication.allIndexItems.size() <= 0) {
                BrasaVia.getInstance().mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
                BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
            }

            // A direct jump to a section needs openSecondIndexInstead "1", a non-empty
            // sectionToOpen and list mode. Every other combination shows the section list. Null
            // values are checked before equals is called.
            if (openSecondIndexInstead != null && openSecondIndexInstead.equals("1")) {

                if (sectionToOpen != null && !sectionToOpen.equals("") && isNotCustomIndex()) {
                    filterResults(sectionToOpen);
                    currentIndexLevel = 2;
                } else {
                    loadFirstIndex(issue);
                }
            } else {
                loadFirstIndex(issue);
            }
        }

        return view;
    }

    /**
     * Returns true only when MainApplication.customIndexHTML is exactly the empty string; a null
     * value counts as a custom index, because "".equals(null) is false. initVars, onCreateView and
     * loadFirstIndex all branch on this method, so if the value changed after initVars, the other
     * branch would use views that were never inflated.
     */
    public boolean isNotCustomIndex() {
        String customIndexHTML = MainApplication.customIndexHTML;
        boolean isCustom = !"".equals(customIndexHTML);
        Log.log(TAG, "isCustomIndex -> " + isCustom);
        return !isCustom;
    }

    /**
     * Reads headerButtonTablet.headerTop, taking url, padding and alignment as strings. A missing
     * object or key throws, and parseJson catches it.
     */
    public void parseHeaderImage(String json) {
        JsonObject object1 = new JsonParser().parse(json).getAsJsonObject();
        JsonObject object2 = object1.getAsJsonObject("headerButtonTablet");
        JsonObject headerTop = object2.getAsJsonObject("headerTop");

        String url = headerTop.get("url").getAsString();
        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();

        parseImage(url);
        parsePaddingImage(headerImage, padding);
        parseAlignmentImage(headerImage, alignment);
    }

    /**
     * Matches left, right or center, ignoring case, and adds ALIGN_PARENT_START, ALIGN_PARENT_END
     * or CENTER_IN_PARENT to the image's existing params; any other value adds no rule. Rules
     * accumulate on the same params object, so a later call with a different value keeps the
     * earlier rules. The cast requires the image to sit in a RelativeLayout.
     */
    public void parseAlignmentImage(ImageView image, String alignment) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

        if (alignment.equalsIgnoreCase("left")) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if (alignment.equalsIgnoreCase("right")) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else if (alignment.equalsIgnoreCase("center")) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        image.setLayoutParams(layoutParams);
    }

    /**
     * Accepts either one integer for all four sides or a comma list whose first four values are
     * passed to setPaddingRelative in the order they appear. For example, "8" pads every side by 8
     * pixels. A non-number, fewer than four list values, or a value with spaces such as "8, 4"
     * throws; the exception is swallowed and the padding is left unchanged.
     */
    public void parsePaddingImage(ImageView image, String paddingString) {
        try {
            int paddingStart;
            int paddingEnd;
            int paddingBottom;
            int paddingTop;
            if (paddingString.contains(",")) {
                String[] paddingArray = paddingString.split(",");
                paddingStart = Integer.parseInt(paddingArray[0]);
                paddingEnd = Integer.parseInt(paddingArray[1]);
                paddingBottom = Integer.parseInt(paddingArray[2]);
                paddingTop = Integer.parseInt(paddingArray[3]);
            } else {
                int padding = Integer.parseInt(paddingString);
                paddingStart = padding;
                paddingEnd = padding;
                paddingBottom = padding;
                paddingTop = padding;
            }

            image.setPaddingRelative(paddingStart, paddingEnd, paddingBottom, paddingTop);
        } catch (Exception e) {
            // Nothing to do here
        }
    }

    /**
     * With the storeIsEnable preference on, the header is hidden. Otherwise a URL containing http
     * is loaded asynchronously through AQuery with memory and file caching. Any other value is not
     * used at all: local files are tried instead.
     */
    public void parseImage(String imageURL) {

        if (!SPEnter2.getBoolean(getContext(), "storeIsEnable")) {
            if (imageURL.contains("http")) {
                ((AQuery) mAquery.id(headerImage)).image(imageURL, true, true, 0, 0, new BitmapAjaxCallback() {

                    @Override
                    public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                        iv.setImageBitmap(bitmap);
                    }
                });
            } else {
                // Turns the last edition name into a file key by removing spaces, lowercasing,
                // decomposing to NFD and deleting combining marks. For example, "Édition Nord"
                // becomes "editionnord", which looks for logo_editionnord.gif.
                String lastPaperName = SharedFunctions.getLastEdition(mContext).replace(" ", "").toLowerCase();

                lastPaperName = Normalizer.normalize(lastPaperName, Normalizer.Form.NFD);
                Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                lastPaperName = pattern.matcher(lastPaperName).replaceAll("");

                boolean getIssueLogo = false;

                if (!lastPaperName.equals("")) {
                    String logoPath = SharedFunctions.getFilesDirPath(getContext()) + "/exec/hybrid/header/logo_" + lastPaperName + ".gif";
                    if (new File(logoPath).exists()) {
                        getIssueLogo = true;

                        Drawable drawable = Drawable.createFromPath(logoPath);
                        headerImage.setImageDrawable(drawable);
                    }
                }

                // Without an edition logo, the generic article banner is used. If that file is
                // missing too, the whole header container is hidden.
                if (!getIssueLogo) {
                    String imagePathFormat = SharedFunctions.getFilesDirPath(getContext()) + File.separator + "/exec/code/images/article-banner.png";

                    if (new File(imagePathFormat).exists()) {
                        Drawable drawable = Drawable.createFromPath(imagePathFormat);
                        headerImage.setImageDrawable(drawable);
                    } else {
                        headerContainer.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            headerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the url of the special section
     */
    public void updateSpecialSectionUrl(String url) {
        this.specialSectionUrl = url;
        // The adapter is null until onCreateView creates it in list mode; until then the URL is
        // only stored in the field.
        if (adapter != null) adapter.setSpecialSectionUrl(url);
    }

    /**
     * Shows level 1. It clears the remembered last article and page, sets firstIndexOpened on the
     * BrasaVia singleton, restyles the header from the JSON and rebuilds the date. In list mode it
     * relies on the adapter created in onCreateView.
     */
    public void loadFirstIndex(String issue) {
        SharedFunctions.removeLastArticleId(mContext);

        SharedFunctions.removeLastPageId(mContext);

        BrasaVia.getInstance().firstIndexOpened = true;

        parseJson();

        this.date = this.getDateText(issue);

        if (isNotCustomIndex()) {
            issueText.setText(this.date);
            // Level 1 uses dividers of height 2; filterResults sets the height to 0 for level 2.
            mIndexListView.setDividerHeight(2);
        }

        ArrayList<IndexItem> filteredList = new ArrayList<>();
        String lastSection = "";

        // loads the index items if they are not loaded yet
        if (MainApplication.allIndexItems.size() <= 0) {
            BrasaVia.getInstance().mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
            BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
        }

        // Keeps only the first item of each run of equal sections. This gives one row per section
        // only when the shared list is grouped by section; sections A, A, B, A give the rows A, B,
        // A.
        for (IndexItem indexItem : MainApplication.allIndexItems) {
            if (!lastSection.equals(indexItem.getSection())) {
                filteredList.add(indexItem);
                lastSection = indexItem.getSection();
            }
        }

        // A new item whose type is "SPECIAL SECTION", with no other field set here, is added when
        // the reader reports special sections. A specialBeforeIndex setting of "1" puts it first;
        // any other value puts it last.
        if (BrasaVia.getInstance().containsSpecialSections) {
            IndexItem specialSectionItem = new IndexItem();

            specialSectionItem.setType("SPECIAL SECTION");

            // if specialBeforeIndex setting is enabled, adds the button at the top of the index, if not it adds it to the bottom
            if (PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                filteredList.add(0, specialSectionItem);
            } else {
                filteredList.add(specialSectionItem);
            }
        }

        if (isNotCustomIndex()) {
            adapter.setmLevel("first");
            adapter.setmIndexItems(filteredList);
        } else {
            // In WebView mode the custom HTML is reloaded from the files directory instead; if the
            // file is absent, nothing is loaded.
            String customIndexHTMLPath = SharedFunctions.getFilesDirPath(getContext()).concat("/").concat("customIndex.html");
            if (new File(customIndexHTMLPath).exists()) {
                mIndexWebView.loadUrl("file://".concat(customIndexHTMLPath));
            }
        }

        // Set after loading in both modes, so the refresh handler then treats the view as the
        // section list.
        currentIndexLevel = 1;
    }

    /**
     * Inflates either the list layout or the WebView layout. The views of the other mode stay
     * null. mAquery and mContext are assigned first, for the code below and in onCreateView.
     */
    public View initVars(ViewGroup container, LayoutInflater inflater) {
        mAquery = new AQuery(getActivity());
        mContext = getActivity();
        View view;
        if (isNotCustomIndex()) {
            view = inflater.inflate(R.layout.module_activity_index_mode, container, false);

            // Added as a non-selectable list header, so it scrolls with the items and taps on it
            // are not delivered to the item click handler.
            View headerIndex = inflater.inflate(R.layout.module_index_custom_header, null);

            mIndexListView = (ListView) view.findViewById(R.id.indexModeListView);
            mRefreshLayout = (SwipeRefreshLayoutBottom) view.findViewById(R.id.indexSwipeContainer);
            mRefreshLayout.setTopOrBottom("top");

            mIndexListView.addHeaderView(headerIndex, null, false);

            issueText = (FontTextView) view.findViewById(R.id.indexIssueText);

            closeButton = (ImageView) view.findViewById(R.id.indexCloseButton);

            hrBottom = view.findViewById(R.id.indexHrBottom);
            hrTop = view.findViewById(R.id.indexHrTop);
            hrTopContainer = view.findViewById(R.id.indexHrTopContainer);
            hrBottomContainer = view.findViewById(R.id.indexHrBottomContainer);
            headerContainer = (RelativeLayout) view.findViewById(R.id.headerContainerIndex);
            headerImage = (ImageView) view.findViewById(R.id.articleHeaderImageIndex);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeIndex();
                }
            });


            BrasaVia.getInstance().checkForAdvertisement(new String[]{"above_index"}, (LinearLayout) view.findViewById(R.id.top_index_advertisement_container));
        } else {

            view = inflater.inflate(R.layout.module_activity_index_custom, container, false);

            mIndexWebView = (WebView) view.findViewById(R.id.indexModeWebView);

            setupWebview(mIndexWebView);

            mIndexWebView.setWebChromeClient(new BrasaViaWebChromeClient());
            // Every handled URL returns true, so the WebView does not navigate itself. Other
            // schemes, and any exception from the outer handling, return false, and the WebView
            // then loads the URL.
            mIndexWebView.setWebViewClient(new CustomWebViewClient(mContext) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading for index Webview with url = " + url);
                    try {
                        // The pageId of xc_scrollToPage is matched against each page's page
                        // string, and the last matching page wins. A match is scrolled by the
                        // xcj_scrollToPage JavaScript call. With no match, only the digits of the
                        // value are used, so "A12" scrolls natively to page id 12.
                        if (url.startsWith("local://xc_scrollToPage")) {
                            String page = (String) BrasaViaUtil.fetchParams(url).get("pageId");

                            int pageId;

                            try {
                                // Search into DB
                                if (MainApplication.allPages == null) {
                                    // Page objects are fetched from the database only while
                                    // MainApplication.allPages is still null.
                                    BrasaVia.getInstance().mDatabaseHandler.getPageObjects();
                                }

                                pageId = -1;
                                for (Page p : MainApplication.allPages) {
                                    if (page.equals(p.getPageString())) {
                                        pageId = p.getPageId();
                                    }
                                }

                                if (pageId == -1) {
                                    page = page.replaceAll("[^0-9]", "");
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 3 for index Webview with page = " + page);
                                    pageId = Integer.parseInt(page);

                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 2 for index Webview with pageId = " + pageId);

                                    BrasaVia.getInstance().scrollToPageId(pageId);
                                } else {
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with pageId = " + pageId);

                                    String script = "xcj_scrollToPage(" + pageId + ");";

                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with script = " + script);

                                    BrasaVia.executeJavascript(script);
                                }

                                // On phones, the index panel is closed and the browse function
                                // runs after either scroll path succeeds.
                                if (!MainApplication.isTablet) {
                                    BrasaVia.getInstance().resizeFragments = true;
                                    BrasaVia.getInstance().resizeFragments("close", false);
                                    BrasaVia.getInstance().browseButtonFunction();
                                }

                            } catch (Exception e) {

                                // Any failure in the lookup ends here, including a missing pageId
                                // that leaves page null. The digit fallback runs again, and if it
                                // also throws, the outer catch returns false.
                                page = page.replaceAll("[^0-9]", "");
                                Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 4 for index Webview with page = " + page);
                                pageId = Integer.parseInt(page);

                                Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 5 for index Webview with pageId = " + pageId);

                                BrasaVia.getInstance().scrollToPageId(pageId);
                            }
                            return true;

                        } else if (url.startsWith("local://art_closeTextArticle")) {
                            // art_closeTextArticle closes the index the same way the close button
                            // does in list mode.
                            currentIndexLevel = 0;
                            closeIndex();
                            return true;
                        } else if (url.startsWith("local:")) {

                            // Other local URLs are passed unchanged to the reader's local URL
                            // handler.
                            BrasaVia.getInstance().handleLocal(url);

                            return true;
                        } else if (url.startsWith("http")) {
                            try {
                                url = StringUtils.decode(url);
                                url = StringUtils.encode(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            url = "local://xc_openBrowser?url=" + url;
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return false;
                }
            });

            // The custom index page is loaded only if customIndex.html exists; otherwise the
            // WebView stays blank.
            String customIndexHTMLPath = SharedFunctions.getFilesDirPath(getContext()).concat("/").concat("customIndex.html");
            if (new File(customIndexHTMLPath).exists()) {
                mIndexWebView.loadUrl("file://".concat(customIndexHTMLPath));
            }
        }

        return view;
    }

    /**
     * Resets the level to 0 and asks the host to close the index. The listener is set in onAttach
     * and is never cleared.
     */
    private void closeIndex() {
        currentIndexLevel = 0;

        if (listener != null) {
            listener.onIndexClose();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Builds level 2 for one section. Only Editorial items of that section count. Each change of
     * page among them inserts a header row that carries the page string as its title, an empty
     * page and the page id, and the articles follow. For pages 2, 2, 3 the rows are header 2,
     * article, article, header 3, article.
     */
    public void filterResults(String section) {
        ArrayList<IndexItem> originalArray = new ArrayList<>();
        ArrayList<IndexItem> filteredArray = new ArrayList<>();
        boolean anyResults = false;

        for (IndexItem data : MainApplication.allIndexItems) {

            // Section and type are compared exactly, including case.
            if (section.equals(data.getSection())) {
                if (data.getType().equals("Editorial")) {
                    originalArray.add(data);
                    anyResults = true;
                }
            }
        }

        Log.log(TAG, "indexResultsDebug with anyResults = " + anyResults);

        if (anyResults) {
            String lastPage = "";

            for (IndexItem data : originalArray) {

                // A header is inserted on each change of page, not once per page, so a page that
                // appears again later in the list gets a second header.
                if (!lastPage.equals(data.getPage())) {
                    // Pages

                    // Setting lastPage
                    lastPage = data.getPage();

                    // Build the new Object and add it to the filter array
                    IndexItem newData = new IndexItem();

                    newData.setIsHeader(true);
                    newData.setTitle(lastPage);
                    newData.setPage("");
                    newData.setPageId(data.getPageId());

                    filteredArray.add(newData);
                }

                // Articles
                if (section.equals(data.getSection())) {
                    filteredArray.add(data);
                }
            }

            // Set String mLevel to the adapter for the logic behind
            adapter.setmLevel("second");

            adapter.setmIndexItems(filteredArray);

            mIndexListView.setDividerHeight(0);
        } else {
            // When the section has no Editorial items, tablets and calls flagged by
            // comingFromUpIndexButton get header rows only, one per change of page among all of
            // the section's items, and the flag is cleared. On phones without the flag, the index
            // panel is closed and the list is left unchanged.
            if (MainApplication.isTablet || BrasaVia.getInstance().comingFromUpIndexButton) {

                BrasaVia.getInstance().comingFromUpIndexButton = false;

                String lastPage = "";

                for (IndexItem data : MainApplication.allIndexItems) {

                    if (!lastPage.equals(data.getPage()) && data.getSection().equals(section)) {
                        // Pages

                        // Setting lastPage
                        lastPage = data.getPage();

                        // Build the new Object and add it to the filter array
                        IndexItem newData = new IndexItem();

                        newData.setIsHeader(true);
                        newData.setTitle(lastPage);
                        newData.setPage("");
                        newData.setPageId(data.getPageId());

                        filteredArray.add(newData);
                    }
                }

                // Set String mLevel to the adapter for the logic behind
                adapter.setmLevel("second");

                adapter.setmIndexItems(filteredArray);

                mIndexListView.setDividerHeight(0);
            } else {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
                BrasaVia.getInstance().browseButtonFunction();
            }
        }
    }

    /**
     * Reads headerButtonTablet.hrTop, taking color, height and percentWidth as strings, and
     * applies them to the top rule. The JSON is parsed anew on every call.
     */
    public void parseHRTop(String json) {
        JsonObject object1 = new JsonParser().parse(json).getAsJsonObject();

        JsonObject object2 = object1.getAsJsonObject("headerButtonTablet");
        JsonObject hrTop = object2.getAsJsonObject("hrTop");

        String color = hrTop.get("color").getAsString();
        String paddingHeight = hrTop.get("height").getAsString();
        String paddingWidth = hrTop.get("percentWidth").getAsString();

        parseColorHR(color, "top");
        parseHeightHR(paddingHeight, "top");
        parsePaddingHR(paddingWidth, "top");
    }

    /**
     * Reads the hrBottom object the same way and applies it to the bottom rule.
     */
    public void parseHRBottom(String json) {
        JsonObject object1 = new JsonParser().parse(json).getAsJsonObject();

        JsonObject object2 = object1.getAsJsonObject("headerButtonTablet");
        JsonObject hrBottom = object2.getAsJsonObject("hrBottom");

        String color = hrBottom.get("color").getAsString();
        String padding = hrBottom.get("height").getAsString();
        String paddingPercent = hrBottom.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(padding, "bottom");
        parsePaddingHR(paddingPercent, "bottom");
    }

    /**
     * Any position other than "top" means the bottom rule. A color that Color.parseColor rejects,
     * such as "#12345", resets both rules to black, not only the rule being set.
     */
    public void parseColorHR(String color, String position) {
        try {
            if (position.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor(color));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            hrTop.setBackgroundColor(Color.parseColor("#000000"));
            hrBottom.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Sets the rule container's height to the integer as raw pixels. A value that is not an
     * integer, such as "2.5", sets that same container to 3 pixels.
     */
    public void parseHeightHR(String padding, String position) {
        try {
            int paddingFinal = Integer.parseInt(padding);

            if (position.equals("top")) {
                RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();

                layoutParamsTop.height = paddingFinal;
                hrTopContainer.setLayoutParams(layoutParamsTop);

            } else {
                RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();

                layoutParamsBottom.height = paddingFinal;
                hrBottomContainer.setLayoutParams(layoutParamsBottom);
            }
        } catch (Exception e) {
            if (position.equals("top")) {
                RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();

                layoutParamsTop.height = 3;
                hrTopContainer.setLayoutParams(layoutParamsTop);
            } else {
                RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();

                layoutParamsBottom.height = 3;
                hrBottomContainer.setLayoutParams(layoutParamsBottom);
            }
        }
    }

    /**
     * Treats percentWidth as a percentage and stores it as the rule's LinearLayout weight, so "80"
     * becomes a weight of 0.8. A value that cannot be parsed leaves the weight unchanged.
     */
    public void parsePaddingHR(String padding, String position) {
        try {
            float paddingPercent = Float.parseFloat(padding);
            float paddingPercentFinal = paddingPercent / 100;

            if (position.equals("top")) {
                LinearLayout.LayoutParams layoutParamsTopHR = (LinearLayout.LayoutParams) hrTop.getLayoutParams();

                layoutParamsTopHR.weight = paddingPercentFinal;
                hrTop.setLayoutParams(layoutParamsTopHR);
            } else {
                LinearLayout.LayoutParams layoutParamsBottomHR = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();

                layoutParamsBottomHR.weight = paddingPercentFinal;
                hrBottom.setLayoutParams(layoutParamsBottomHR);
            }
        } catch (Exception e) {
            // Nothing to do here
            e.getMessage();
        }
    }
}
