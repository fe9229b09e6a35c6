/*
 * Builds the pages of a swipeable gallery from a list of gallery items, inflating one of four
 * layouts depending on whether the item at a position is an image, a video, an HTML embed or an
 * external link. instantiateItem picks the layout by the item's runtime class, fills it, adds it
 * to the container and returns the view itself as the page key, which is why isViewFromObject
 * compares by identity. destroyItem removes that same view and tears down any embedded WebView it
 * holds. Remote images all go through Glide with the options from getGlideRequestOptions.
 */
package com.lanbetec.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.VideoItem;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class GalleryViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "GALLERY_ADAPTER";

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the list reference passed to the constructor, not a copy; getCount and instantiateItem
     * read it directly.
     */
    private List<GalleryItem> items;

    public GalleryViewPagerAdapter(Context context, List<GalleryItem> items) {
        this.context = context;
        this.items = items;
        // The inflater is fetched once here and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        GalleryItem item = items.get(position);
        // The first matching instanceof test decides the layout, so an item that matches more than
        // one type is shown by the earliest branch.
        if (items.get(position) instanceof ImageItem) {
            itemView = inflater.inflate(R.layout.gallery_item_image, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imv_gallery_image);

            ImageItem imageItem = (ImageItem) item;

            Glide.with(container).load(imageItem.getUrl()).apply(getGlideRequestOptions()).into(imageView);
            // The title is shown only when it is non-empty and SharedFunctions.is1_1_lvrj(context)
            // returns true; otherwise the title view keeps the visibility set in the layout.
            if (!StringUtils.isStringNullOrEmpty(imageItem.getTitle()) && SharedFunctions.is1_1_lvrj(context)) {
                TextView textView = (TextView) itemView.findViewById(R.id.txv_gallery_title);
                textView.setText(Html.fromHtml(imageItem.getTitle()));
                textView.setVisibility(View.VISIBLE);
            }

            if (!StringUtils.isStringNullOrEmpty(imageItem.getCaption())) {
                TextView textView = (TextView) itemView.findViewById(R.id.txv_gallery_caption);

                textView.setText(Html.fromHtml(imageItem.getCaption()));
                textView.setVisibility(View.VISIBLE);
                // The tag records the expanded state and starts as false (collapsed); it must be
                // set before any tap, because the listener unboxes it as a boolean.
                textView.setTag(false);
                // Tapping the caption toggles between the full text and the collapsed line count
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trace: the first tap flips false to true and lifts the line limit, and
                        // the second tap flips it back and restores gallery_caption_max_lines from
                        // resources.
                        boolean isEnabled = (boolean) v.getTag();

                        isEnabled = !isEnabled;
                        if (isEnabled) {
                            ((TextView) v).setMaxLines(Integer.MAX_VALUE);
                        } else {
                            ((TextView) v).setMaxLines(context.getResources().getInteger(R.integer.gallery_caption_max_lines));
                        }

                        v.setTag(isEnabled);
                    }
                });

            }
        } else if (items.get(position) instanceof VideoItem) {
            itemView = inflater.inflate(R.layout.gallery_item_video, container, false);
            final VideoItem videoItem = (VideoItem) item;
            final VideoView video = (VideoView) itemView.findViewById(R.id.video);
            final ImageView videoPreview = (ImageView) itemView.findViewById(R.id.imv_video_preview);
            // The video source is set when the page is created, but playback waits for a tap on
            // the play button.
            video.setVideoURI(Uri.parse(videoItem.getUrl()));
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(video);
            video.setMediaController(mediaController);

            // The preview image appears only when a thumbnail URL exists; the play button is wired
            // up either way.
            if (!StringUtils.isStringNullOrEmpty(videoItem.getUrlThumbnail())) {
                videoPreview.setVisibility(View.VISIBLE);
                Glide.with(container).load(videoItem.getUrlThumbnail()).apply(getGlideRequestOptions()).into(videoPreview);
            }

            final ImageView playVideo = (ImageView) itemView.findViewById(R.id.imv_play_video);

            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both overlays are hidden so that the VideoView surface is visible once
                    // playback starts.
                    videoPreview.setVisibility(View.GONE);
                    playVideo.setVisibility(View.GONE);
                    video.start();
                }
            });
        } else if (items.get(position) instanceof EmbedItem) {
            itemView = inflater.inflate(R.layout.gallery_item_embed, container, false);
            EmbedItem embedItem = (EmbedItem) item;
            final WebView webView = (WebView) itemView.findViewById(R.id.webview);
            final ImageView imvProgress = (ImageView) itemView.findViewById(R.id.imv_loader);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The null check lets this page work with a layout that has no loader image.
                    if (imvProgress != null) {
                        imvProgress.setVisibility(View.GONE);
                    }
                }
            });
            // JavaScript and plugins are enabled before the content is loaded. Base64 encoding
            // lets the markup pass to loadData without escaping characters such as '#' or '%'.
            setupWebview(webView);

            // The embed "url" holds HTML markup, loaded as base64-encoded page data
            webView.loadData(Base64.encodeToString(embedItem.getUrl().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
        } else if (items.get(position) instanceof LinkItem) {
            itemView = inflater.inflate(R.layout.gallery_item_link, container, false);
            final LinkItem linkItem = (LinkItem) item;

            if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewText())) {
                TextView txvLinkRext = (TextView) itemView.findViewById(R.id.txv_link_text);
                txvLinkRext.setVisibility(View.VISIBLE);
                txvLinkRext.setText(linkItem.getPreviewText());

                // Color.parseColor accepts forms like "#FF0000" or "red". An unparseable value
                // throws, which is caught, and the text keeps its default color.
                if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewTextColor())) {
                    try {
                        txvLinkRext.setTextColor(Color.parseColor(linkItem.getPreviewTextColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ImageView imvLinkOpen = (ImageView) itemView.findViewById(R.id.imv_link_open);
            imvLinkOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any app that can view the URI handles it. Having no such app raises
                        // ActivityNotFoundException, and a null URL makes Uri.parse throw a
                        // NullPointerException. Both are only logged, so the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkItem.getUrl()));
                        context.startActivity(intent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        Log.log(TAG, "activity not found for this url " + linkItem.getUrl());
                    }
                }
            });

            if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewUrl())) {
                ImageView imvLinkPreview = (ImageView) itemView.findViewById(R.id.imv_link_preview);
                imvLinkPreview.setVisibility(View.VISIBLE);
                Glide.with(container).load(linkItem.getPreviewUrl()).apply(getGlideRequestOptions()).into(imvLinkPreview);
            }
        }

        // The inflated root is both added to the pager and returned as this page's key object.
        container.addView(itemView);
        return itemView;
    }

    /**
     * A fresh options object is built per load: images are scaled with fitCenter and show the
     * progress placeholder until they arrive.
     */
    private RequestOptions getGlideRequestOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(R.drawable.progress_placeholder);
        return requestOptions;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView webview) {
        webview.setWebChromeClient(new WebChromeClient());
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires every gallery page layout's root to be a RelativeLayout; any other
        // root type throws ClassCastException here.
        container.removeView((RelativeLayout) object);
        WebView webView = (WebView) ((View) object).findViewById(R.id.webview);
        // Pages whose layout contains the webview id stop loading and destroy the WebView, so
        // embedded pages do not keep running after they leave the pager.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
