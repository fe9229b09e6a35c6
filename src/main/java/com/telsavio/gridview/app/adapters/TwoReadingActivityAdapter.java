/*
 * Builds a themed article page per position. It colors its sections from preferences and
 * SharedFunctions, fills the category, date, title and byline from the item in the inherited list
 * GI, sets up the article and comment web views, and loads the article image with a rounded
 * transformation. A favorite banner and a header heart both read favorite state from Favorites.
 * Scrolling the custom scroll view away from the top slides the banner out and fades the heart in
 * when favorited, and returning to the top reverses this. drawFavoriteBanner builds the banner
 * bitmap when the page is built, after a banner tap, and from onFavoriteClicked.
 */
package com.telsavio.gridview.app.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.app.views.CustomScrollView;
import com.telsavio.gridview.app.views.ObservableWebView;
import com.telsavio.gridview.app.views.transformation.RoundedTransformationBuilder;

import java.util.List;

import org.jsoup.Jsoup;

@SuppressWarnings("FieldCanBeLocal")
public class TwoReadingActivityAdapter extends BaseReadingActivityAdapter {

    public TwoReadingActivityAdapter(List<TileItem> list, Context context, int position, String category, boolean hasArguments, ScrollToPositionListener scrollToPositionListener) {
        super(list, context, position, category, hasArguments, scrollToPositionListener);
    }

    /**
     * This field is shared by all pages and replaced on every instantiateItem. The scroll
     * callbacks read the field rather than a local copy, so they tint with whichever filter was
     * created last.
     */
    private ColorFilter colorFilter;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        super.instantiateItem(container, position);
        // The multiply value 0xFF000000 zeroes RGB and the add value sets the support color, with
        // alpha kept, so each heart icon is drawn solid in that color.
        colorFilter = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(context));
        final View itemView = inflater.inflate(R.layout.reading_activity_adapter_two, container, false);
        View bar = itemView.findViewById(R.id.bar);
        // Stored "SupportColor" and "BgColor" values must be strings Color.parseColor accepts,
        // such as "#336699"; the defaults are black and white.
        bar.setBackgroundColor(Color.parseColor(prefs.getString("SupportColor", "#000000")));
        final LinearLayout topSectionFiller = itemView.findViewById(R.id.topSectionFiller);
        final LinearLayout middleSectionFiller = itemView.findViewById(R.id.middleSectionFiller);
        final LinearLayout topSection = itemView.findViewById(R.id.topSection);
        final RelativeLayout middleSection = itemView.findViewById(R.id.middleSection);
        LinearLayout linearLayout_for_webviews_exclusively = itemView.findViewById(R.id.linearLayoutForArticleWebviews);
        linearLayout_for_webviews_exclusively.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#ffffff")));
        // The middle filler, middle section and top article box share the article top color, while
        // the top filler and top section share the full-screen support color.
        middleSectionFiller.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
        topSectionFiller.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));
        middleSection.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
        topSection.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));
        LinearLayout top_article_box = itemView.findViewById(R.id.top_article_box);
        top_article_box.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
        final FontTextView txvSection = itemView.findViewById(R.id.txv_section_article);
        if (txvSection != null) {
            txvSection.setText(GI.get(position).getCategoryName());
            txvSection.setTextColor(Color.WHITE);
        }
        // The updated date wins over the last-update time, and unlike a missing value, a parse
        // failure only prints a stack trace and leaves the date label with its layout text.
        try {
            FontTextView txvDate = itemView.findViewById(R.id.txv_article_date);
            long last_update = 0;
            if (!StringUtils.isStringNullOrEmpty(GI.get(position).getUpdatedDate())) {
                // if an updated time exists, show it instead of the last update date
                last_update = Long.valueOf(GI.get(position).getUpdatedDate());
            } else {
                last_update = Long.valueOf(GI.get(position).getLast_update());
            }
            String lastUpdate = ArticleInfo.getDateString(context, last_update);
            txvDate.setText(lastUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final FontTextView txvTitle = itemView.findViewById(R.id.txv_title_article);
        if (txvTitle != null) {
            txvTitle.setText(Jsoup.parse(GI.get(position).getTitle()).text());
            // The title is stripped of markup and capped at three lines.
            txvTitle.setMaxLines(3);
            txvTitle.setTextColor(Color.WHITE);
        }
        final FontTextView txvByline = itemView.findViewById(R.id.txv_byline);
        if (txvByline != null) {
            // A null or empty byline hides the label; otherwise the inherited setByline fills it
            // and the size is set to 12 sp, the default unit of setTextSize.
            if (StringUtils.isStringNullOrEmpty(GI.get(position).getByline())) {
                txvByline.setVisibility(View.GONE);
            } else {
                setByline(txvByline, GI.get(position));
                txvByline.setTextSize(12);
            }
        }
        final ObservableWebView webViewArticleContent = itemView.findViewById(R.id.wbv_article_content);
        setupWebview(webViewArticleContent);
        setupCommentWebview(itemView);
        final ImageView bannerImage = itemView.findViewById(R.id.banner);
        if (bannerImage != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store is read on every tap rather than cached, then toggled, and the
                    // banner is redrawn with the new state; the header heart is not updated here.
                    boolean favorited = Favorites.favorited(GI.get(position));
                    if (favorited) {
                        Favorites.deleteFavorite(GI.get(position));
                    } else {
                        Favorites.putFavorite(GI.get(position));
                    }
                    drawFavoriteBanner(itemView, !favorited);
                }
            });
        }
        loadArticleTextOnWebView(webViewArticleContent);

        final ImageView imageView_article = itemView.findViewById(R.id.squareimageViewArticle);
        // A null or empty image hides the whole image container; otherwise a rounded
        // transformation with a corner radius of 110 dp is passed to addImageToView.
        if (StringUtils.isStringNullOrEmpty(GI.get(position).getImage())) {
            RelativeLayout imageContainer = itemView.findViewById(R.id.squareimageViewArticleContainer);
            imageContainer.setVisibility(View.GONE);
        } else {
            addImageToView(imageView_article, new RoundedTransformationBuilder().borderColor(Color.BLACK).borderWidthDp(0).cornerRadiusDp(110).
                    roundBottomLeft(false).roundTopLeft(false).oval(false).scaleType(ImageView.ScaleType.CENTER_INSIDE).build(), position);
            addClickEventToImageView(imageView_article, position);
        }

        final CustomScrollView scrollContainer = itemView.findViewById(R.id.scrollviewContainer);

        // The heart icon is chosen from the stored favorite state and tinted; its initial
        // visibility comes from the layout.
        final ImageView heart = itemView.findViewById(R.id.heartInHeader);
        Drawable iconDrawable;
        if (Favorites.favorited(GI.get(position))) {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
        } else {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.heart_new_big_not_selected_transp);
        }
        iconDrawable.setColorFilter(colorFilter);
        heart.setImageDrawable(iconDrawable);

        final Animation animBannerDisappear = AnimationUtils.loadAnimation(context, R.anim.banner_slide_up);
        final Animation animBannerAppear = AnimationUtils.loadAnimation(context, R.anim.banner_slide_down);

        // t is the new vertical scroll offset. Any positive value starts the hide path and exactly
        // 0 starts the show path, so negative offsets do nothing.
        scrollContainer.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {

            @Override
            public void onScrollChanged(final CustomScrollView v, int l, int t, int oldl, int oldt) {
                if (t > 0) {
                    // hide the banner and fade in the header heart
                    if (bannerImage != null && bannerImage.getVisibility() == View.VISIBLE) {
                        Log.log("D", "1265 banner hidden");
                        bannerImage.startAnimation(animBannerDisappear);
                        // The listener is attached after startAnimation, which only schedules the
                        // animation, so it is in place when the callbacks run. The Animation
                        // object is shared across events, so each call replaces the previous
                        // listener.
                        animBannerDisappear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                                //add heart
                                if (Favorites.favorited(GI.get(position))) {
                                    heart.setVisibility(View.VISIBLE);
                                    Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
                                    iconDrawable.setColorFilter(colorFilter);
                                    heart.setImageDrawable(iconDrawable);
                                    //animate icon
                                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(heart, "alpha", 0f, 1f);
                                    fadeIn.setDuration(500);
                                    fadeIn.start();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } else if (t == 0) {
                    // show the banner and fade out the header heart
                    Log.log("D", "1245 show banner");
                    // This branch has no visibility guard, so every scroll event at offset 0
                    // restarts the slide-down animation.
                    if (bannerImage != null) {
                        bannerImage.startAnimation(animBannerAppear);
                        animBannerAppear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The banner is made visible again; for a favorited item the heart
                                // fades from 1 to 0 over 500 ms and turns INVISIBLE when the fade
                                // ends, while an unfavorited item leaves the heart as it is.
                                bannerImage.setVisibility(View.VISIBLE);
                                if (Favorites.favorited(GI.get(position))) {
                                    Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
                                    iconDrawable.setColorFilter(colorFilter);
                                    heart.setImageDrawable(iconDrawable);
                                    //animate icon
                                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f);
                                    fadeOut.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            heart.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                    fadeOut.setDuration(500);
                                    fadeOut.start();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The banner is made visible right after the animation starts, as well as
                        // in onAnimationEnd, so the slide-down can be seen.
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // This page uses the 180-degree radial menu values, unlike the 90-degree values used by
        // the other reading adapter.
        setupFloatingActionMenu(itemView, webViewArticleContent, R.integer.radial_menu_start_degrees_180_left, R.integer.radial_menu_end_degrees_180_left, R.dimen.floating_menu_radius_180_degrees, position);

        // The banner is first drawn from the favorite state stored when the page is built.
        drawFavoriteBanner(itemView, Favorites.favorited(GI.get(position)));

        itemView.setTag(position);
        loadTopBanner(itemView, position);
        container.addView(itemView);
        return itemView;
    }


    /**
     * heart_banner sets the size, and the selected or unselected banner art is scaled to it; for
     * example, a 200x80 heart_banner scales the art to 200x80. Drawing bm with PorterDuff DST
     * keeps the destination pixels, so the result bitmap holds just the scaled art. The background
     * is heart_banner tinted #ECECEC, and the image is tinted with the support color; SRC_ATOP
     * keeps each drawable's alpha while replacing its color. The two branches differ only in the
     * art resource, and nothing happens when the layout has no banner view.
     */
    private void drawFavoriteBanner(View view, boolean isFavorite) {
        ImageView image = view.findViewById(R.id.banner);
        if (image != null) {
            if (isFavorite) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                Bitmap dstBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_selected_new_transp);
                dstBmp = Bitmap.createScaledBitmap(dstBmp, bm.getWidth(), bm.getHeight(), true);
                Bitmap resultBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(resultBitmap);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
                mCanvas.drawBitmap(dstBmp, 0, 0, null);
                mCanvas.drawBitmap(bm, 0, 0, mPaint);
                mPaint.setXfermode(null);
                image.setImageBitmap(resultBitmap);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.heart_banner);
                drawable.setColorFilter(Color.parseColor("#ECECEC"), mMode);
                image.setBackground(drawable);
                image.setColorFilter(SharedFunctions.getSupportColor(context), mMode);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                Bitmap dstBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_not_selected_new_transp);
                dstBmp = Bitmap.createScaledBitmap(dstBmp, bm.getWidth(), bm.getHeight(), true);
                Bitmap resultBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(resultBitmap);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
                mCanvas.drawBitmap(dstBmp, 0, 0, null);
                mCanvas.drawBitmap(bm, 0, 0, mPaint);
                mPaint.setXfermode(null);
                image.setImageBitmap(resultBitmap);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.heart_banner);
                drawable.setColorFilter(Color.parseColor("#ECECEC"), mMode);
                image.setBackground(drawable);
                image.setColorFilter(SharedFunctions.getSupportColor(context), mMode);
            }
        }
    }

    @Override
    void onFavoriteClicked(View view, TileItem tileItem, boolean isFavorite) {
        super.onFavoriteClicked(view, tileItem, isFavorite);
        drawFavoriteBanner(view, isFavorite);
    }
}
