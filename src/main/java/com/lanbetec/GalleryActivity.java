/*
 * Shows the gallery items passed in the launching intent in a swipeable pager, with an optional
 * strip of thumbnails that tracks the pager and lets the user jump to an item. onCreate reads the
 * items and finishes when there are none. It then wires the close, download and thumbnail-toggle
 * buttons and lays out the strip for the current orientation. The pager's scroll callback keeps
 * the counter, the download button, the current item and analytics in step. PSetup flags can hide
 * the download button or the thumbnails, and the strip's open state and analytics path survive
 * recreation through the saved-state bundle.
 */
package com.lanbetec;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.lanbetec.adapter.GalleryViewPagerAdapter;
import com.lanbetec.adapter.ThumbnailsAdapter;
import com.lanbetec.callback.OnThumbnailClickListener;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.NativeItem;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.List;

public class GalleryActivity extends BaseActivity implements OnThumbnailClickListener {

    private static final String TAG = "GALLERY_ACTIVITY";

    /**
     * Intent extra holding the items as a serializable List of GalleryItem.
     */
    public static final String EXTRA_ITEMS = "gallery_item";
    /**
     * Used only as a saved-state key, for whether the thumbnail strip is open.
     */
    public static final String GALLERY_IS_OPEN = "galleryIsOpen";
    /**
     * Used both as an intent extra and as a saved-state key.
     */
    public static final String ANALYTICS_SCREEN_BASE_PATH = "analyticsScreenBasePath";
    /**
     * The three placeholders below are substituted into the analytics path by
     * replaceAnalyticsPathPlaceHolder.
     */
    public static final String PLACEHOLDER_INDEX = "{index}";
    public static final String PLACEHOLDER_TYPE = "{type}";
    public static final String PLACEHOLDER_LAST_URL_SEGMENT = "{lastSegment}";

    private List<GalleryItem> items;
    private ImageView btnDownload;
    private ImageView btnAccordion;
    private RecyclerView rcvThumbnails;
    private ViewPager vpGallery;
    private TextView txvCounter;

    private ThumbnailsAdapter thumbnailsAdapter;

    /**
     * -1 means no page has been reported yet, so the first onPageScrolled call always differs from
     * it and runs its update, and setGalleryLayoutByConfiguration skips its thumbnail scroll.
     */
    private int currentPosition = -1;
    /**
     * Kept equal to the strip's visibility by setVisibleThumbnailsLayout.
     */
    private boolean galleryIsOpen = false;
    /**
     * Stays null until the first page is reported, and until then a download click does nothing.
     */
    private GalleryItem currentItem;
    private String analyticsBaseScreenPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        items = (List<GalleryItem>) getIntent().getSerializableExtra(EXTRA_ITEMS);

        analyticsBaseScreenPath = getIntent().getStringExtra(ANALYTICS_SCREEN_BASE_PATH);

        // Finishing here skips all setup, so the views and adapters stay null.
        if (items == null || items.size() == 0) {
            finish();

        } else {

            if (savedInstanceState != null) {
                // When the key is absent, the strip starts open only on tablets with more than one
                // item: a tablet with 3 items opens it, a tablet with 1 item or any phone does
                // not.
                galleryIsOpen = savedInstanceState.getBoolean(GALLERY_IS_OPEN, getResources().getBoolean(R.bool.isTablet) && items.size() > 1);
                // The saved path replaces the intent value, even if the saved value is null.
                analyticsBaseScreenPath = savedInstanceState.getString(ANALYTICS_SCREEN_BASE_PATH);
            } else {
                galleryIsOpen = getResources().getBoolean(R.bool.isTablet) && items.size() > 1;
            }

            findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnDownload = findViewById(R.id.imv_download);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem != null) {
                        // Only the first entry of the permission array is checked, though the
                        // whole array is requested.
                        if (hasPermission(MainApplication.EXTERNAL_STORAGE_PERMISSIONS[0])) {
                            download(((NativeItem) currentItem));
                        } else {
                            // The download is resumed from onRequestPermissionsResult once the
                            // user answers.
                            requestPermissionsSafely(MainApplication.EXTERNAL_STORAGE_PERMISSIONS, MainApplication.EXTERNAL_STORAGE_REQUEST);
                        }
                    }
                }
            });

            btnAccordion = findViewById(R.id.imv_accordion);
            btnAccordion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibleThumbnailsLayout(rcvThumbnails.getVisibility() != View.VISIBLE);
                }
            });
            // Must run before the adapters are attached, because this call is what looks up
            // rcvThumbnails and vpGallery; if either is missing it finishes the activity.
            setGalleryLayoutByConfiguration(isPortrait(getResources().getConfiguration()));

            thumbnailsAdapter = new ThumbnailsAdapter(items, this, this);
            rcvThumbnails.setAdapter(thumbnailsAdapter);

            txvCounter = findViewById(R.id.txv_counter);

            GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(this, items);
            vpGallery.setAdapter(adapter);

            vpGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // onPageScrolled fires many times per swipe, so comparing with currentPosition
                    // limits the work to once per new position; during a drag the position is the
                    // leftmost visible page, so the counter can change mid-swipe.
                    if (position != currentPosition) {

                        if (txvCounter != null) {
                            // The counter is 1-based: position 0 of 5 items formats with 1 and 5.
                            txvCounter.setText(String.format(getString(R.string.msg_gallery_counter), position + 1, items.size()));
                        }

                        // When downloads are disabled the button is left GONE, as set by
                        // initializeLayoutFromPSetupValues.
                        if (isDownloadButtonEnabled()) {
                            if (items.get(position) instanceof NativeItem) {
                                btnDownload.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the header layout from shifting
                                // between items.
                                btnDownload.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Both fields must be updated before sendAnalytics, because the
                        // placeholder replacement reads them.
                        currentPosition = position;
                        currentItem = items.get(currentPosition);
                        sendAnalytics();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (!isThumbnailDisabled()) {
                        thumbnailsAdapter.setSelectedPosition(position);

                        // Scrolls only when the thumbnail has no laid-out holder, so a thumbnail
                        // already on screen does not make the strip jump.
                        if (rcvThumbnails.findViewHolderForAdapterPosition(position) == null) {
                            rcvThumbnails.scrollToPosition(position);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The flags are applied after the strip's visibility, so a disabled-thumbnails flag
            // hides the strip even when galleryIsOpen is true.
            setVisibleThumbnailsLayout(galleryIsOpen);
            initializeLayoutFromPSetupValues();
        }

    }

    private boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the arrangement when the configuration changes while the activity stays
        // alive.
        setGalleryLayoutByConfiguration(isPortrait(newConfig));
    }

    private void setGalleryLayoutByConfiguration(boolean isPortrait) {

        // Lazy lookups let the same method serve both the first call from onCreate and later
        // orientation changes.
        if (rcvThumbnails == null) {
            rcvThumbnails = findViewById(R.id.rcv_thumbnails);
        }

        if (vpGallery == null) {
            vpGallery = findViewById(R.id.vp_gallery);
        }

        if (rcvThumbnails != null && vpGallery != null) {

            RecyclerView.LayoutManager vpLayoutManager = rcvThumbnails.getLayoutManager();

            // In portrait the strip runs horizontally along the bottom; in landscape it runs
            // vertically along the end side.
            int orientation = isPortrait ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
            if (vpLayoutManager != null) {

                LinearLayoutManager manager = (LinearLayoutManager) vpLayoutManager;
                manager.setOrientation(orientation);
                // Only a horizontal strip in right-to-left layouts stacks from the end.
                manager.setStackFromEnd(isRTL() && isPortrait);
            } else {
                vpLayoutManager = new LinearLayoutManager(this, orientation, false);
                rcvThumbnails.setLayoutManager(vpLayoutManager);
            }

            // Keeps the current item's thumbnail in view after the strip changes orientation.
            if (currentPosition != -1) {
                vpLayoutManager.scrollToPosition(currentPosition);
            }

            RelativeLayout.LayoutParams vpgLayoutParams = (RelativeLayout.LayoutParams) vpGallery.getLayoutParams();
            vpgLayoutParams.addRule(RelativeLayout.BELOW, R.id.i_header);

            RelativeLayout.LayoutParams vprLayoutParams = (RelativeLayout.LayoutParams) rcvThumbnails.getLayoutParams();

            if (isPortrait) {
                // Thumbnails along the bottom, pager above them
                vpgLayoutParams.addRule(RelativeLayout.START_OF, 0);
                // Passing 0 as the anchor removes a rule, so each branch clears the rules set by
                // the other and a rotation does not leave conflicting constraints.
                vpgLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rcv_thumbnails);
                vprLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                vprLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                vprLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vprLayoutParams.addRule(RelativeLayout.BELOW, 0);
                vprLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            } else {
                // Thumbnails along the end side, pager before them
                vpgLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                vpgLayoutParams.addRule(RelativeLayout.START_OF, R.id.rcv_thumbnails);
                vprLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                vprLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                vprLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                vprLayoutParams.addRule(RelativeLayout.BELOW, R.id.i_header);
                vprLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
        } else {
            // Without both views the gallery cannot be shown, so the activity closes.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the pending download only for this request code and only when the first
        // permission was granted; a denial does nothing.
        if (requestCode == MainApplication.EXTERNAL_STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download(((NativeItem) currentItem));
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void initializeLayoutFromPSetupValues() {

        // Flags count as set only when PSetup returns exactly "1"; any other value, or none,
        // leaves the default.
        if (!isDownloadButtonEnabled()) {
            btnDownload.setVisibility(View.GONE);
        }

        if (isThumbnailDisabled()) {
            btnAccordion.setVisibility(View.GONE);
            rcvThumbnails.setVisibility(View.GONE);
        }
    }

    private boolean isDownloadButtonEnabled() {
        // Downloads are off unless this value is "1".
        return "1".equals(PSetup.getInstance().get("galleryDownloadEnabled"));
    }

    private boolean isThumbnailDisabled() {
        // Thumbnails are shown unless this value is "1".
        return "1".equals(PSetup.getInstance().get("galleryThumbnailDisabled"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written before calling super, so they are part of the bundle passed back
        // on recreation.
        outState.putBoolean(GALLERY_IS_OPEN, galleryIsOpen);
        outState.putString(ANALYTICS_SCREEN_BASE_PATH, analyticsBaseScreenPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values overwrite the ones read there; an absent key gives
        // false and a null path.
        galleryIsOpen = savedInstanceState.getBoolean(GALLERY_IS_OPEN, false);
        analyticsBaseScreenPath = savedInstanceState.getString(ANALYTICS_SCREEN_BASE_PATH, null);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onThumbmailClick(int position) {
        // Changing the pager item triggers its page callbacks, which update the counter, the
        // selected thumbnail and currentItem.
        vpGallery.setCurrentItem(position);
    }

    private void setVisibleThumbnailsLayout(boolean visible) {

        if (!visible) {
            rcvThumbnails.setVisibility(View.GONE);
            galleryIsOpen = false;
        } else {
            rcvThumbnails.setVisibility(View.VISIBLE);
            galleryIsOpen = true;
        }
    }

    private void download(NativeItem item) {
        try {

            Uri downloadUri = Uri.parse(item.getUrl());
            // The name depends only on the title's MD5, the index and the extension: a title
            // hashing to h with index 2 and extension jpg gives image_h_2.jpg, so the same item
            // maps to the same file each time.
            String fileName = "image_" + StringUtils.md5(item.getTitle()) + "_" + item.getIndex() + "." + item.getExtension();
            String picturesDirFullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + fileName;
            // Because names repeat per item, an existing file means the item was already saved,
            // and only a toast is shown.
            if (!FileUtils.exists(picturesDirFullPath)) {

                DownloadManager fileDownloader = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                request.setTitle(item.getTitle());
                request.setDescription(fileName);
                // The system download notification stays visible during the download and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);

                if (fileDownloader != null)
                    fileDownloader.enqueue(request);
            } else {
                Toast.makeText(this, R.string.msg_already_exists, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable URL or an unavailable storage directory, ends in
            // a generic toast.
            Toast.makeText(this, R.string.error_generic_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAnalytics() {

        try {
            // Without a base path no screen is reported.
            if (analyticsBaseScreenPath != null) {

                String path = replaceAnalyticsPathPlaceHolder(analyticsBaseScreenPath);

                SharedFunctions.sendAnalyticsScreen(path, null);
            }
        } catch (Exception e) {
            // Failures are only logged so that paging is never interrupted.
            log(e.getMessage());
        }
    }

    private String replaceAnalyticsPathPlaceHolder(String path) {

        // The index is 0-based, unlike the counter: "gallery/{index}/{type}" at position 2 with
        // type "photo" becomes "gallery/2/photo".
        if (path.contains(PLACEHOLDER_INDEX)) {
            path = path.replace(PLACEHOLDER_INDEX, String.valueOf(currentPosition));
        }

        if (path.contains(PLACEHOLDER_TYPE)) {
            path = path.replace(PLACEHOLDER_TYPE, currentItem.getType());
        }

        if (path.contains(PLACEHOLDER_LAST_URL_SEGMENT)) {
            try {
                // For a URL ending in /media/a/b.jpg the segment is b.jpg; a null URL or a null
                // last segment throws NullPointerException, and the placeholder is then removed.
                Uri uri = Uri.parse(currentItem.getUrl());
                String lastSegment = uri.getLastPathSegment();
                path = path.replace(PLACEHOLDER_LAST_URL_SEGMENT, lastSegment);
            } catch (NullPointerException e) {
                path = path.replace(PLACEHOLDER_LAST_URL_SEGMENT, "");
            }
        }

        return path;
    }
}
