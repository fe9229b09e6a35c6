/*
 * Shows a swipeable pager of article items passed in as a serialized list, opening on the item
 * whose feed id matches the intent. onCreate first clears the WebView cache when a newer cache
 * version number is configured, then restores the items; setup picks a pager adapter from layout
 * flags, loads a bottom banner, and runs analytics and paywall checks for the first page, which
 * every page change repeats. Results from other activities are routed by request code: share
 * results are labelled by target package and forwarded, and picked or camera images are
 * recompressed to JPEG and handed to the adapter's file callback. Static fields on MainApplication
 * point at the live instance and are reset in onDestroy. On devices flagged is2_0, a swipe from
 * the left edge closes the screen, and back returns the last viewed item.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorsavan.LocationMgr;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.telsavio.gridview.app.adapters.BaseReadingActivityAdapter;
import com.telsavio.gridview.app.adapters.ReadingActivityAdapter;
import com.telsavio.gridview.app.adapters.ReadingActivityAdapter2_2;
import com.telsavio.gridview.app.adapters.ReadingActivityAdapterFair;
import com.telsavio.gridview.app.adapters.TwoReadingActivityAdapter;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerDispatcher;
import com.telsavio.gridview.app.module.database.Favorites;
import com.quadevia.paywall.TaMeteredPaywallValidateTask;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReadingActivity extends BaseActivity implements ScrollToPositionListener {

    private static final int SHARE_INTENT_RESULT = 1;
    public static final int INPUT_FILE_REQUEST_CODE = 2;
    /**
     * Replaced wholesale by populateItemsFromSerializedObj; if the extra cannot be read as a List,
     * it stays this empty list and onCreate finishes the activity.
     */
    private List<TileItem> items = new ArrayList<>(); //items on which readingActivity will be setup

    /**
     * Built once by setupViewPagerAdapter; it is also the target of stopText calls and of the file
     * chooser results.
     */
    public BaseReadingActivityAdapter adapter;
    public ViewPager viewPager;

    //<!--gesture related -->
    private GestureDetector myGesture;
    /**
     * Armed by onDown when a touch starts within LEFT_EDGE_DETECTION_THRESHOLD pixels of the left
     * edge, and checked by onFling and onTouchEvent to decide whether to finish.
     */
    boolean edgeSwipeDetector = false;
    final int LEFT_EDGE_DETECTION_THRESHOLD = 30;

    /**
     * Current page index: set from the intent's feed id in setup, then overwritten on every
     * onPageScrolled callback, and read by onBackPressed to choose the item returned.
     */
    int psnToPass = 0;

    boolean lookupValueOnce = false;
    private static final String TAG = "READING_ACTIVITY";
    /**
     * Starts at -1, so the first onPageScrolled callback always sends the advertisement message;
     * after that it is sent only when the reported position changes.
     */
    private int positionForInterstitial = -1;

    /**
     * Stays null until createImageFile succeeds, and is set back to null if a later creation
     * attempt fails.
     */
    public File imageFile;

    /**
     * Taken straight from the intent extra, so it is null when the caller did not supply
     * "categoryName".
     */
    private String categoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that a stale cache directory is deleted before any WebView
        // in this screen can use it.
        manageWebViewCache();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_main_no_drawer); //Contiene Viewpager principal y banner ads

        populateItemsFromSerializedObj(getIntent().getStringExtra("itemsList"));
        categoryName = getIntent().getStringExtra("categoryName");

        // finish() only schedules the close, so setup() below still runs. With an empty list,
        // setup's own size check shows the error toast.
        if(items == null || items.size() == 0){
            finish();
        }

        setup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The image file is created only when the first grant result is PERMISSION_GRANTED; a
        // denial leaves imageFile unchanged.
        switch (requestCode) {
            case MainApplication.EXTERNAL_STORAGE_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createImageFile();
                }
                break;
            default:
                break;
        }
    }

    public void setupImageFile() {
        // Only the first entry of the permission array is checked, but the request asks for the
        // whole array, and onRequestPermissionsResult completes the work.
        if (hasPermission(MainApplication.EXTERNAL_STORAGE_PERMISSIONS[0])) {
            createImageFile();
        } else {
            requestPermissionsSafely(MainApplication.EXTERNAL_STORAGE_PERMISSIONS, MainApplication.EXTERNAL_STORAGE_REQUEST);
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    private void createImageFile() {
        // Create an image file name
        File image = null;
        try {
            // Locale.US keeps the timestamp digits ASCII whatever the device locale is, so the
            // name has the form JPEG_yyyyMMdd_HHmmss_ before the random part.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // createTempFile inserts a generated unique string between prefix and suffix, so two
            // calls within the same second still give distinct files in the public Pictures
            // directory.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException ex) {
            // Error occurred while creating the File
        }

        // Stays null if the File could not be created
        imageFile = image;
    }

    private void setup() {
        // These statics are reset in onDestroy, so other code sees this instance as the live
        // reading screen only between setup and destruction.
        MainApplication.triggerCheck = false;
        MainApplication.readingActivity = this;
        MainApplication.readingActivityInstantiateCount = 0;
        myGesture = new GestureDetector(this, mOnGesture);
        // A feed id that matches no item, including a null extra, since equals(null) is false,
        // yields -1 and falls back to the first page.
        psnToPass = getPositionInListByFeedId(items, getIntent().getStringExtra("feedId"));

        if (psnToPass == -1) {
            psnToPass = 0;
        }

        setupBottomBanner();
        setupViewPager();

        if (items.size() == 0) {
            displayToast(R.string.error_generic_message);
            finish();
        } else {
            setupGoogleAnalytics(psnToPass);

            // Only the first page skips validation for favorited items or when the paywall is
            // disabled; onPageSelected validates each later page without these checks.
            if (!Favorites.favorited(items.get(psnToPass)) && MainApplication.isPaywallEnabled) {
                setupPaywallValidation(psnToPass);
            }

            // The flag passed is true only on phones that are neither 1_0 nor 2_0.
            setupBaseActionBar(!getResources().getBoolean(R.bool.isTablet)
                    && !SharedFunctions.is1_0(this)
                    && !SharedFunctions.is2_0(this));
        }
    }

    private void setupBottomBanner() {
        BannerDispatcher.get()
                .configure(this, getAdUnitJson())
                .tag("readingActivity")
                .color(SharedFunctions.getAdsBackgroundColor(this))
                .screen("article")
                .position("bottom")
                .fallbackPosition(SharedFunctions.isDefaultBottomAdEnabled(this))
                .fallbackAdUnitId(SharedFunctions.getAdsDefaultAdUnitId(this))
                .into((ViewGroup) findViewById(R.id.adArticleBottom))
                .load();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        setupViewPagerAdapter(items, psnToPass);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(psnToPass);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during one drag, so this guard limits the
                // message to one per change of the reported leftmost page.
                if (position != positionForInterstitial) {
                    positionForInterstitial = position;
                    SharedFunctions.sendAdvertisementMessage(16);
                }
                // During a drag this is the page at the left of the viewport, so psnToPass can
                // briefly differ from the page that is finally selected.
                psnToPass = position;
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Any text still being read out for the previous page is stopped before the
                    // new page's paywall and analytics run; a failure here is logged and does not
                    // block them.
                    adapter.stopText();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setupPaywallValidation(position);
                setupGoogleAnalytics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LocationMgr.getInstance() != null) {
            LocationMgr.getInstance().startListening();
        }

        // The refresh flag is consumed once, and the current page plus both neighbours are
        // reloaded. Positions with no page, such as -1 on the first item, have no tagged WebView
        // and are skipped.
        if (MainApplication.refreshWebview && viewPager != null) {
            MainApplication.refreshWebview = false;
            reloadWebViewAtPosition(viewPager.getCurrentItem());
            reloadWebViewAtPosition(viewPager.getCurrentItem() - 1);
            reloadWebViewAtPosition(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.readingActivityInstantiateCount = 0;
        MainApplication.triggerCheck = true;
        // Cleared only if the static still points here, so a newer reading screen that has already
        // registered itself is not unset.
        if (MainApplication.readingActivity == this) {
            MainApplication.readingActivity = null;
        }

        if (LocationMgr.getInstance() != null) {
            LocationMgr.getInstance().stopListening();
        }
        try {
            if (adapter != null) {
                adapter.stopText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onActivityResultShare(Intent data) {
        // Routing uses only the package of the returned component; a result with no component is
        // ignored and nothing is shared.
        if (data != null && data.getComponent() != null && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
            switch (data.getComponent().getPackageName().toLowerCase()) {
                case "com.facebook.katana":
                    setupFacebookShare(this, data);
                    break;
                case "com.twitter.android":
                    setupTwitterShare(this, data);
                    break;
                default:
                    String packageName = data.getComponent().getPackageName().toLowerCase();
                    // Substring checks run in order, so a package containing both "sms" and
                    // "email" is treated as Messenger, not Email.
                    if (packageName.contains("mms") || packageName.contains("sms") || packageName.contains("messaging")) {
                        setupMessengerShare(this, data);
                    } else if (packageName.contains("email") || packageName.contains(".android.gm")) {
                        setupEmailingShare(this, data);
                    } else {
                        setupDefaultShare(this, data);
                    }
                    break;
            }
        }
    }

    private void onActivityResultInputFileRequest(Intent data, int resultCode) {
        // Without a pending file path callback in the adapter, the result is dropped and nothing
        // is compressed.
        if (adapter != null && adapter.existFilePathCallback()) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // No data string on RESULT_OK means the camera path was used, so the adapter's
                // stored camera photo path becomes the single result.
                if (data == null || data.getDataString() == null) {
                    if (adapter.getmCameraPhotoPath() != null) {
                        results = new Uri[]{Uri.parse(adapter.getmCameraPhotoPath())};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            String filesDirectoryPath = SharedFunctions.getFilesDirPath(getApplicationContext());
            if (results != null) {
                String dirPath = filesDirectoryPath + File.separator + "rss" + File.separator + "compress_image";
                FileUtils.mkDir(dirPath);
                for (int i = 0; i < results.length; i++) {
                    String filePath = "";
                    // Camera photos are marked for deletion after compression; a picked file path
                    // is kept, except for content URIs, which are copied first and then always
                    // marked for deletion.
                    boolean deleteSource = data == null || data.getDataString() == null;
                    if (results[i] != null && ContentResolver.SCHEME_CONTENT.equals(results[i].getScheme())) {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            // Content URIs cannot be opened as plain files, so the image is
                            // decoded and rewritten at JPEG quality 100 to results_<i>.jpg in the
                            // files directory. For i = 0, the compressed copy then lands at
                            // rss/compress_image/results_0.jpg.
                            filePath = filesDirectoryPath + File.separator + "results_" + i + ".jpg";
                            deleteSource = true;
                            input = getContentResolver().openInputStream(results[i]);
                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                            output = new FileOutputStream(filePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (output != null) {
                                try {
                                    output.flush();
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        filePath = results[i] == null ? "" : results[i].getPath();
                    }

                    File fileToCompress = new File(filePath);
                    // Compressor writes into dirPath under the source file's name, so an older
                    // file with that name is deleted first to leave only the new output there.
                    File fileCompressed = new File(dirPath + File.separator + fileToCompress.getName());
                    if (fileCompressed.exists()) {
                        FileUtils.deleteFile(fileCompressed.getPath());
                    }

                    try {
                        // Recompresses to JPEG at quality 70. The source is deleted only if
                        // compression returned without throwing, and only when it is the content
                        // copy or a camera photo at its original path.
                        new Compressor(this).setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(dirPath)
                                .compressToFile(fileToCompress);
                        if (deleteSource) {
                            FileUtils.deleteFile(fileToCompress.getPath());
                        }
                        // The result points at the compressed path. When compression threw, it
                        // keeps the picked URI.
                        results[i] = Uri.fromFile(fileCompressed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // On a cancelled or failed pick, results stays null and the callback still receives
            // it, which clears the adapter's pending chooser request.
            adapter.loadFilePathCallback(results);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_INTENT_RESULT) {
            onActivityResultShare(data);
        } else if (requestCode == SHARE_INTENT_RESULT + 12) {
            LocationMgr.askToUser(this);
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            onActivityResultInputFileRequest(data, resultCode);
        }
    }

    @Override
    public int getActionBarLayout() {
        // The action bar layout depends only on the is1_0 flag.
        return SharedFunctions.is1_0(getApplicationContext()) ?
                R.layout.actionbar_custom_view_other :
                R.layout.actionbar_custom_view_other_new;
    }

    @Override
    public void configureBackButton(View actionBarView, ColorFilter backButtonColorization) {
        super.configureBackButton(actionBarView, backButtonColorization);

        ImageButton mBackBtn = (ImageButton) findViewById(R.id.back_button);
        RelativeLayout mBackBtnContainer = (RelativeLayout) findViewById(R.id.back_button_container);

        // Either view may be absent from the inflated action bar layout, so each is wired only
        // when found. Both route to onBackPressed, so the last read item is returned either way.
        if (mBackBtn != null) {
            setAndColorActionBarButton(mBackBtn, backButtonColorization, R.drawable.backsmall_transp);
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (mBackBtnContainer != null) {
            mBackBtnContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void scrollToPosition(int newPosition) {
        if (viewPager != null) {
            // setCurrentItem with smooth scrolling fires onPageSelected, which repeats the paywall
            // and analytics work for the new page.
            viewPager.setCurrentItem(newPosition, true);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The bounds check skips the extra when psnToPass falls outside the list, and the result
        // is still RESULT_OK.
        if (psnToPass >= 0 && psnToPass < items.size())
            intent.putExtra("lastReadItem", (Serializable) items.get(psnToPass));
        setResultCode(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The edge-swipe detector is consulted only on is2_0 devices. When it reports the event
        // handled, normal dispatch to the window and views is skipped for that event.
        boolean myGestureVal = SharedFunctions.is2_0(getApplicationContext()) ? myGesture.onTouchEvent(event) : false;
        return !myGestureVal ? super.dispatchTouchEvent(event) : myGestureVal;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // Touch coordinates are in pixels, so a touch starting at x = 12 arms the detector,
            // while one at x = 45 does not and returns false to leave the event to normal
            // dispatch.
            if (event.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
                if (!lookupValueOnce)
                    lookupValueOnce = true;

                edgeSwipeDetector = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An armed swipe that ends beyond x = 90 closes the screen, for example a touch down
            // at x = 12 and a fling released at x = 140.
            if (edgeSwipeDetector && e2.getX() > 90 && SharedFunctions.is2_0(getApplicationContext())) {
                edgeSwipeDetector = false;
                lookupValueOnce = false;
                finish();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            log("123654789 ON SINGLE TAP UP");
            return false;
        }

    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // This is the non-fling path of the same edge swipe: a release at x >= 90 after an
            // armed touch finishes the activity. Here exactly 90 qualifies, unlike in onFling.
            if (edgeSwipeDetector && ev.getX() >= 90 && SharedFunctions.is2_0(getApplicationContext())) {
                finish();
                edgeSwipeDetector = false;
                lookupValueOnce = false;
            }
        }
        return false;
    }

    private void populateItemsFromSerializedObj(String key) {
        try {
            // The "itemsList" extra string is passed to FileUtils.deSerializeObject. Elements that
            // are not TileItem are skipped silently, so the list can come out shorter than the
            // source.
            Object deserializedObject = FileUtils.deSerializeObject(key);
            if (deserializedObject instanceof List) {
                List<?> list = (List<?>) deserializedObject;
                items = new ArrayList<>(list.size());
                for (Object obj : list) {
                    if (obj instanceof TileItem) {
                        items.add((TileItem) obj);
                    }
                }
            }

        } catch (Exception e) {
            log("deserialized obj error");
        }
    }

    private int getPositionInListByFeedId(List<TileItem> items, String feedId) {
        for (int i = 0; i < items.size(); i++) {
            // The first item with an equal feed id wins, so duplicates resolve to the earliest
            // position.
            if (items.get(i).getFeed_id().equals(feedId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void setupViewPagerAdapter(List<TileItem> items, int psnToPass) {
        boolean is2_0 = SharedFunctions.is2_0(getApplicationContext());
        boolean is2_1 = SharedFunctions.is2_1(getApplicationContext());
        boolean is1_1 = SharedFunctions.is1_1(getApplicationContext());
        boolean is1_1_lvrj = SharedFunctions.is1_1_lvrj(getApplicationContext());
        boolean is2_2 = SharedFunctions.is2_2(getApplicationContext());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        String adUnitJson = getAdUnitJson();
        // The order of checks matters: a tablet flagged 2_0 or 2_1 gets the two-pane adapter even
        // if 2_2 is also set, 2_2 wins on phones and on other tablets, and a phone flagged 2_1
        // gets the Fair adapter. A tablet flagged only 1_1 falls through to the default adapter
        // with isTablet true.
        if (isTablet && (is2_0 || is2_1)) {
            adapter = new TwoReadingActivityAdapter(items, this, psnToPass, adUnitJson, true, this);
        } else if (is2_2) {
            adapter = new ReadingActivityAdapter2_2(items, this, psnToPass, adUnitJson, isTablet, this);
        } else if (!isTablet && (is2_1 || is1_1 || is1_1_lvrj)) {
            adapter = new ReadingActivityAdapterFair(items, this, psnToPass, adUnitJson, false, this);
        } else {
            adapter = new ReadingActivityAdapter(items, this, psnToPass, adUnitJson, isTablet, this);
        }
    }

    private void reloadWebViewAtPosition(int position) {
        if (viewPager != null) {
            // Pages are found by the tag "reading_webview_<position>", which must match the tag
            // the adapters set on each page's WebView.
            WebView webView = (WebView) viewPager.findViewWithTag("reading_webview_" + position);
            if (webView != null) {
                webView.reload();
            }
        }
    }

    private void setupShare(Activity activity, Intent data, String network) {
        // Only the non-short-URL path passes the intent's "source" extra on to the share service.
        if (SharedFunctions.areShortUrlsEnabled(activity.getApplicationContext())) {
            SharedFunctions.setupShareServiceShortUrl(activity, data, network);
        } else {
            SharedFunctions.setupShareService(activity, data, network, data.getStringExtra("source"));
        }
    }

    private void setupTwitterShare(Activity activity, Intent data) {
        setupShare(activity, data, "Twitter");
    }

    private void setupFacebookShare(Activity activity, Intent data) {
        setupShare(activity, data, "Facebook");
    }

    private void setupMessengerShare(Activity activity, Intent data) {
        setupShare(activity, data, "Messenger");
    }

    private void setupEmailingShare(Activity activity, Intent data) {
        setupEmailShareSubjectWithCustomText(data);
        setupShare(activity, data, "Email");
    }

    private void setupEmailShareSubjectWithCustomText(Intent data) {
        String s = SharedFunctions.getEmailSubjectCustomText(getApplicationContext());
        // An empty custom text leaves the subject as the "title" extra. Otherwise the placeholders
        // are filled, so "##title## | ##paper##" with title "Storm" and paper name "Daily" becomes
        // "Storm | Daily".
        data.putExtra(Intent.EXTRA_SUBJECT, s.equals("") ? data.getStringExtra("title") :
                s.replace("##paper##", SharedFunctions.getPaperName())
                        .replace("##title##", data.getStringExtra("title")));
    }
    private void setupDefaultShare(Activity activity, Intent data) {
        setupShare(activity, data, "Default");
    }

    private void manageWebViewCache() {
        int webViewCahceVersion = 0;

        try {
            // A missing or non-numeric value leaves the version at 0, which can never exceed the
            // stored value, so the cache is kept.
            String webViewCacheVersion = PSetup.getInstance().get("webViewReadingCacheVersion");
            webViewCahceVersion = Integer.parseInt(webViewCacheVersion);
        } catch (Exception ignored) {
        }


        // The cache is wiped once per increase: with a configured "3" and a stored 2, 3 is stored
        // and the cache is deleted; on the next launch 3 > 3 is false and nothing happens.
        if (webViewCahceVersion > SPEnter2.getInteger(this, "webViewReadingCacheVersion", 0)) {
            SPEnter2.setInteger(this, "webViewReadingCacheVersion", webViewCahceVersion);
            FileUtils.forceDelete(getCacheDir().getPath());
        }

    }

    private String getAdUnitJson() {
        // Never returns null: a missing intent or extra gives an empty string to the banner and
        // the adapters.
        return getIntent() != null && getIntent().getStringExtra("adUnitId") != null
                ? getIntent().getStringExtra("adUnitId") : "";
    }

    private String getDateForItem(int position) {
        // last_update is a string of seconds since the epoch, so it is multiplied by 1000 to get
        // the milliseconds Date expects; a non-numeric value throws NumberFormatException.
        long lastUpdate = Long.valueOf(items.get(position).getLast_update());
        Date updateDate = new Date(lastUpdate * 1000L);
        String formattedDate = DateUtils.formatDateByPattern(updateDate, "yyyyMMdd");
        return formattedDate;
    }

    private void setupPaywallValidation(int position) {
        String aci = SharedFunctions.getACI(items.get(position), getDateForItem(position));
        String appId = SPEnter2.getString(getApplicationContext(), "paywallAppId", "");
        // The app id comes from preferences and defaults to an empty string; the check runs
        // asynchronously, and its outcome is handled inside the task.
        new TaMeteredPaywallValidateTask().execute(appId, aci, "true", "true");
    }

    private String getGoogleAnalyticsPath(int position) {
        String articleUrl = items.get(position).getSource();
        // Non-letters are stripped and whitespace runs become hyphens, so "Hello, World 2!" turns
        // into "Hello-World-".
        String articleTitle = items.get(position).getTitle()
                .replaceAll("[^a-zA-Z\\s]", "")
                .replaceAll("\\s+", "-");
        String paperName = SharedFunctions.getPaperName();

        if (!StringUtils.isStringNullOrEmpty(articleUrl)) {
            // The text after ".com" and before ".html" is used as the path, so a source ending in
            // ".com/news/a.html" contributes "/news/a". A source with no ".com" throws here, and
            // setupGoogleAnalytics catches and logs it.
            String articleUrlContent = articleUrl.split("\\.com")[1].split(".html")[0];
            return "/rssapp/" + MainApplication.gaBreakout + "/" + paperName + articleUrlContent + "/" + articleTitle;
        } else {
            // Without a source URL, the path is built from the paper name, the item's category,
            // the yyyyMMdd update date and the hyphenated title.
            return "/rssapp/" + MainApplication.gaBreakout + "/" + paperName + "/" + items.get(position).getCategoryName() + "/" + getDateForItem(position) + "/" + articleTitle;
        }
    }

    private void setupGoogleAnalytics(int position) {
        try {
            String rempAccount = SPEnter2.getString(getApplicationContext(), "rempAccount", "");
            // The REMP message is sent only when a rempAccount preference is set, with the encoded
            // title appended after "?r=".
            if (!rempAccount.equals("")) {
                SharedFunctions.sendRempAccountAddressMessage(
                        rempAccount.concat("?r=")
                                .concat(StringUtils.encode(items.get(position).getTitle())),
                        getApplicationContext()
                );
            }

            // The path is decoded before it is sent. Any exception from building the path or the
            // model is logged, so a tracking failure never interrupts paging.
            SharedFunctions.sendAnalyticsScreen(StringUtils.decode(getGoogleAnalyticsPath(position)),
                    new GoogleAnalyticsModel().setValue("type", "read")
                            .setValue("apptype", "rss")
                            .setValue("date", items.get(position).getLast_update())
                            .setValue("category", items.get(position).getCategoryName())
                            .setValue("articletitle", items.get(position).getTitle())
                            .setValue("devicetype", MainApplication.gaBreakout));
        } catch (Exception e) {
            log("GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY Swipe " + e);
        }
    }
}
