/*
 * Builds one article page for an alternate reading layout: instantiateItem inflates a layout with
 * or without a header image, then fills each view only if that layout contains it, using tablet
 * colors when isTablet is set. It wires a favorite toggle backed by the Favorites store, the
 * article web view with a loading progress bar, the radial floating menu, back controls that call
 * closeActivityWithResult, and the header image. On phones in squared mode the image is fetched
 * into a Picasso Target, and portrait or square bitmaps get a blurred copy of themselves as
 * background. The targets list keeps those pending Targets referenced until Picasso reports
 * success or failure.
 */
package com.telsavio.gridview.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.utils.ColorUtils;
import com.telsavio.gridview.app.views.ObservableWebView;
import com.telsavio.gridview.app.views.transformation.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ReadingActivityAdapter2_2 extends BaseReadingActivityAdapter {

    /**
     * Picasso holds a Target only weakly, so each pending Target is kept here until its callback
     * removes it; without this it could be garbage collected and never called.
     */
    private final List<Target> targets = new ArrayList<Target>();

    public ReadingActivityAdapter2_2(List<TileItem> gI, Context ctx, int currentPosition, String screenTitle, boolean isTablet, final ScrollToPositionListener scrollToPositionListener) {
        super(gI, ctx, currentPosition, screenTitle, isTablet, scrollToPositionListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        super.instantiateItem(container, position);
        View v;
        // The same empty-image test drives the layout choice here, the header image branch and the
        // floating menu arc further down.
        if (!StringUtils.isStringNullOrEmpty(GI.get(position).getImage()))
            v = inflater.inflate(R.layout.readingactivity_adapter_2_2, container, false);
        else
            v = inflater.inflate(R.layout.readingactivity_adapter_2_2_no_image, container, false);

        // The article box takes the article top color on tablets and the navigation bar color on
        // phones.
        RelativeLayout rlyArticleBox = v.findViewById(R.id.rlyArticleBox);
        if (rlyArticleBox != null) {
            if (isTablet)
                rlyArticleBox.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
            else
                rlyArticleBox.setBackgroundColor(SharedFunctions.getNavigationBarColor(context));
        }

        TextView txvTopText = v.findViewById(R.id.txvTopText);
        if (txvTopText != null) {
            loadDateAndCategoryInfo(txvTopText, GI.get(position));
            if (isTablet) {
                txvTopText.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            }
        }
        FontTextView txvImageCaption = v.findViewById(R.id.txvImageCaption);
        if (txvImageCaption != null) {
            // The caption comes from the first gallery entry; an empty result hides the caption
            // view.
            String caption = getFirstGalleryCaption(GI.get(position));
            if (StringUtils.isStringNullOrEmpty(caption)) {
                txvImageCaption.setVisibility(View.GONE);
            } else {
                txvImageCaption.setText(caption);
            }
        }

        FontTextView txv_article_date = v.findViewById(R.id.txvArticleDate);
        if (txv_article_date != null) {
            txv_article_date.setText(getDateString(GI.get(position)));
            if (isTablet) {
                txv_article_date.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            }
        }

        FontTextView txv_title_article = v.findViewById(R.id.txvArticleTitle);
        txv_title_article.setText((Jsoup.parse(GI.get(position).getTitle()).text()));
        if (isTablet) {
            txv_title_article.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
        }

        FontTextView txv_article_by_line = v.findViewById(R.id.txvArticleByline);
        if (txv_article_by_line != null) {
            setByline(txv_article_by_line, GI.get(position));
            if (isTablet) {
                txv_article_by_line.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            }
        }

        ImageView imgvFavorite = (ImageView) v.findViewById(R.id.imv_favorite);
        if (imgvFavorite != null) {
            imgvFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read from Favorites at click time, not captured when
                    // the page is built, so repeated taps and changes made elsewhere toggle
                    // correctly. The listener's v is the clicked image view, which shadows the
                    // page view.
                    boolean isFavorite = Favorites.favorited(GI.get(position));
                    if (isFavorite) {
                        Favorites.deleteFavorite(GI.get(position));
                    } else {
                        Favorites.putFavorite(GI.get(position));
                    }
                    drawFavoriteIcon((ImageView) v, !isFavorite);
                }
            });
            // Initial icon state; drawFavoriteIcon hides the view entirely when the item is not a
            // favorite.
            drawFavoriteIcon(imgvFavorite, Favorites.favorited(GI.get(position)));
        }

        ObservableWebView web_view_article_content = v.findViewById(R.id.wbvArticleContent);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pgr_webview_loading);
        // This overload also takes the progress bar, which may be null when the layout has none.
        setupWebview(web_view_article_content, progressBar);
        loadArticleTextOnWebView(web_view_article_content);

        FontTextView txvCounter = v.findViewById(R.id.txvCounter);
        if (txvCounter != null) {
            txvCounter.setText((position + 1) + " of " + GI.size());
            txvCounter.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
        }

        final ImageView headerImage = v.findViewById(R.id.imgArticle);
        if (headerImage != null) {
            if (!StringUtils.isStringNullOrEmpty((GI.get(position).getImage()))) {
                if(SharedFunctions.isReadingActivityImageSquared(context)){
                    if (isTablet) {
                        // Tablet squared mode keeps the layout's width, stretches the height to
                        // MATCH_PARENT and clears all margins; the cast assumes the parent is a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams originalLayoutParam = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                        int imageWidth = originalLayoutParam.width;
                        RelativeLayout.LayoutParams newLayoutParam = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                        newLayoutParam.setMargins(0, 0, 0, 0);
                        newLayoutParam.setMarginStart(0);
                        newLayoutParam.setMarginEnd(0);
                        headerImage.setLayoutParams(newLayoutParam);
                        addImageToView(headerImage, null, position);
                    }
                    else{
                        // Phone squared mode loads into a Target so the scale type can be chosen
                        // after the bitmap's size is known.
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                targets.remove(this);
                                headerImage.setImageBitmap(bitmap);
                                // width <= height means portrait or square: an 600x800 bitmap is
                                // fitted whole with its blurred copy filling the side bars, while
                                // an 800x600 one is center-cropped to fill the view.
                                if (bitmap.getWidth() <= bitmap.getHeight()) {
                                    headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    headerImage.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blur(bitmap)));
                                } else {
                                    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            }
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                // On failure the Target is released and the view is left as it
                                // was.
                                targets.remove(this);
                                Log.log("TAG", "Failed to load");
                            }
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.log("TAG", "Prepare Load");
                            }
                        };
                        // The Target is added before load because a memory-cache hit can deliver
                        // the bitmap inside into(), and the callback's remove must find it.
                        targets.add(target);
                        Picasso.get().load(GI.get(position).getImage()).into(target);
                    }
                }
                else {
                    // getDimension returns pixels, so dividing by density gives dp: 3px at density
                    // 1.5 becomes a 2dp border. Oval clipping applies only on tablets.
                    RoundedTransformationBuilder mTransformationBuilder = new RoundedTransformationBuilder();
                    mTransformationBuilder.borderColor(Color.WHITE).
                            borderWidthDp(context.getResources().getDimension(R.dimen.img_border) / context.getResources().getDisplayMetrics().density).
                            oval(isTablet).
                            scaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Transformation transformation = mTransformationBuilder.build();
                    addImageToView(headerImage, transformation, position);
                }

                // The gallery icon is added only when addClickEventToImageView reports that a
                // click handler was attached.
                if (addClickEventToImageView(headerImage, position)) {
                    setGalleryIcon(v, position);
                }
            } else {
                headerImage.setVisibility(View.GONE);
            }
        }

        container.addView(v);
        v.setTag(position);

        // Phones with an image use the 180-degree left arc; tablets and image-less phone pages use
        // the 90-degree down-left arc.
        if (isTablet) {
            setupFloatingActionMenu(v, web_view_article_content, R.integer.radial_menu_start_degrees_90_down_left, R.integer.radial_menu_end_degrees_90_down_left, R.dimen.floating_menu_radius_90_degrees, position);
        } else {
            if (!StringUtils.isStringNullOrEmpty((GI.get(position).getImage()))) {
                setupFloatingActionMenu(v, web_view_article_content, R.integer.radial_menu_start_degrees_180_left, R.integer.radial_menu_end_degrees_180_left, R.dimen.floating_menu_radius_180_degrees, position);
            } else {
                setupFloatingActionMenu(v, web_view_article_content, R.integer.radial_menu_start_degrees_90_down_left, R.integer.radial_menu_end_degrees_90_down_left, R.dimen.floating_menu_radius_90_degrees, position);
            }
        }

        ImageButton ibtBack = (ImageButton) v.findViewById(R.id.btnBack);
        if (ibtBack != null) {
            colorButton(ibtBack, R.drawable.back_white);
            ibtBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivityWithResult();
                }
            });
        }

        RelativeLayout llyParentBack = (RelativeLayout) v.findViewById(R.id.llyParentBack);
        if (llyParentBack != null) {
            // The back area is tinted with a fixed light gray; both back controls close the
            // activity the same way.
            ColorUtils.tintImageButtonColor(llyParentBack, "#ECECEC");
            llyParentBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivityWithResult();
                }
            });
        }

        loadTopBanner(v, position);
        return v;
    }

    /**
     * Returns a blurred copy and leaves the input bitmap unchanged; a null input returns null. A
     * new RenderScript context is created for each call and destroyed with its allocations and
     * script at the end. Element.U8_4 means four 8-bit channels per pixel, and 25 is the largest
     * radius ScriptIntrinsicBlur accepts.
     */
    private Bitmap blur(Bitmap image) {
        if (null == image) return null;

        // The copy must be mutable because the blur result is written back into it with copyTo.
        Bitmap outputBitmap = image.copy(image.getConfig(), true);
        final RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gaussian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * A non-favorite clears the image and hides the view; a favorite gets a white icon variant on
     * tablets or the support-colored variant on phones, recolored through ColorUtils.
     */
    private void drawFavoriteIcon(ImageView imageView, boolean favorite) {
        if (imageView != null) {
            if (!favorite) {
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
            } else {
                int color, icon;
                if (isTablet) {
                    color = Color.parseColor("#ffffff");
                    icon = getFavoriteIconResource(false);
                } else {
                    color = SharedFunctions.getSupportColor(context);
                    icon = getFavoriteIconResource(true);
                }
                Drawable newDrawable = ColorUtils.changeDrawableColor(context, icon, color);
                imageView.setImageDrawable(newDrawable);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called with the new favorite state; the base handling runs first, then the icon is redrawn
     * from the imv_favorite view found inside the given view.
     */
    @Override
    void onFavoriteClicked(View view, TileItem tileItem, boolean isFavorite) {
        // on change favorite event => calls base method then draw icon
        super.onFavoriteClicked(view, tileItem, isFavorite);
        drawFavoriteIcon((ImageView) view.findViewById(R.id.imv_favorite), isFavorite);
    }

    /**
     * Expects the gallery to be a JSON array whose first element, after StringUtils.decode, parses
     * as an object with a "Desc" field; HTML in that field is stripped by Jsoup. Any exception,
     * such as an empty array or a missing key, yields an empty string, which the caller treats as
     * no caption.
     */
    private String getFirstGalleryCaption(TileItem tileItem) {
        try {
            JSONArray gallery = new JSONArray(tileItem.getGallery());
            String jStr = gallery.get(0).toString();
            jStr = StringUtils.decode(jStr);
            JSONObject jgalleryObj = new JSONObject(jStr);
            String caption = jgalleryObj.getString("Desc");
            return Jsoup.parse(caption).text();
        } catch (Exception ex) {
            return "";
        }
    }
}
