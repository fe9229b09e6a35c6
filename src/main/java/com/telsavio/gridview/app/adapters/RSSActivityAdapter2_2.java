/*
 * Fills tile views for the feed grid or list. It picks a layout for each tile shape, loads tile
 * images through Picasso with rounded or square transformations, and builds layered backgrounds.
 * Each method overrides a hook of RSSActivityBaseAdapter. loadInformationInView writes a
 * date/category line into both the top and bottom text views. setBackgroundColor paints a bordered
 * background, then later stacks a rounded thumbnail on top and styles an optional header bar.
 * Picasso targets are kept in two lists until their callbacks fire, since Picasso holds Target
 * objects only weakly.
 */
package com.telsavio.gridview.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.Log;
import com.library.preferences.SPEnter2;
import com.library.utilities.ImageUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.library.widget.AsymmetricGridView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.views.TopCropImageView;
import com.telsavio.gridview.app.views.transformation.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class RSSActivityAdapter2_2 extends RSSActivityBaseAdapter {
    /**
     * Strong references to pending thumbnail targets. Each target removes itself in onBitmapLoaded
     * or onBitmapFailed; without this list, Picasso's weak reference could let a target be
     * collected before it fires.
     */
    private final List<Target> backgroundTargets = new ArrayList<>();
    /**
     * Serves the same keep-alive role for premium-icon targets that load into the date/category
     * text views.
     */
    private final List<Target> premiumTargets = new ArrayList<>();

    public RSSActivityAdapter2_2(final Context context, AsymmetricGridView listView,
                                 final List<TileItem> tiles, boolean gridMode, boolean showImageFirst) {
        super(context, listView, tiles, gridMode, showImageFirst);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    void loadInformationInView(@NonNull View view, @NonNull final TileItem currentItem) throws Exception {
        // Runs the base filling first, then writes the same date/category text into both the
        // bottom and top labels. Either label may be absent from the inflated layout, which
        // loadDateAndCategoryInfo handles by skipping a null view.
        super.loadInformationInView(view, currentItem);
        final FontTextView textView1 = (FontTextView) view.findViewById(R.id.txv_bottom_text);
        final FontTextView textView2 = (FontTextView) view.findViewById(R.id.txv_top_text);
        loadDateAndCategoryInfo(textView1, currentItem);
        loadDateAndCategoryInfo(textView2, currentItem);

        // Both labels get a shadow only when the tile has an image behind its text, as decided by
        // isTextShadowEnabled.
        final boolean shouldDisplayShadow = this.isTextShadowEnabled(currentItem);
        if (shouldDisplayShadow) {
            setShadowToTextView(textView2);
            setShadowToTextView(textView1);
        }
    }

    @Override
    boolean isTextShadowEnabled(final TileItem tileItem) {
        // True only for tiles that have a non-empty image, are not half boxes, and are either in
        // grid mode or span more than one row. For example, a list-mode tile with rowSpan 1 gets
        // no shadow even when it has an image.
        return !StringUtils.isStringNullOrEmpty(tileItem.getImage()) &&
                (this.isGridMode() || !this.isGridMode() && tileItem.getRowSpan() > 1) &&
                        !tileItem.isHalfBox();
    }

    /**
     * Builds the label as an optional date, a bullet separator, then the category, and may attach
     * a premium icon on the left. Example: date "D" and category "C" give "D • C"; when the date
     * is hidden by priority, the label is just "C".
     */
    private void loadDateAndCategoryInfo(final TextView textView, final TileItem tileItem) {
        if (textView != null) {
            String info = "";
            if (!isHideDateByPriorityAndAction(tileItem.getPriority(), tileItem)) {
                info = getDateString(tileItem);
            }
            // The bullet is added only when both a date and a category name exist, so a lone date
            // or a lone category gets no dangling separator.
            boolean needSeparator = false;
            if (showCategoryLabelInBox()) {
                if (info.length() > 0 && !StringUtils.isStringNullOrEmpty(tileItem.getCategoryName())) {
                    needSeparator = true;
                }
                if (needSeparator) {
                    info += " \u2022 ";
                }
                info += getCategory(tileItem);
            }
            if (tileItem.hasPropertyPremiumArticle()) {
                final String premiumIconUrl = this.getPremiumIconUrl();
                if (!"".equals(premiumIconUrl)) {
                    // The icon edge is half the text size in pixels. The cast applies before the
                    // division, so a 41.5px text size gives 41 / 2 = 20px.
                    int size = (int) textView.getTextSize() / 2;
                    final Target target = new Target() {

                        @Override
                        public void onPrepareLoad(Drawable arg0) {
                            //no contents
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
                            // Dropping the keep-alive reference first means it is released even if
                            // the view update below throws.
                            premiumTargets.remove(this);
                            // The loaded icon becomes the left compound drawable, drawn at the
                            // bitmap's intrinsic bounds.
                            textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), arg0), null, null, null);
                        }

                        @Override
                        public void onBitmapFailed(Exception arg0, Drawable arg1) {
                            premiumTargets.remove(this);
                        }
                    };
                    // The target is added before the load starts. If Picasso delivers
                    // synchronously from its memory cache, the callback's remove then still finds
                    // the target in the list.
                    premiumTargets.add(target);
                    Picasso.get().load(premiumIconUrl).resize(size, size).into(target);
                }
            }
            // The text is set immediately; the icon, if any, arrives later through the target.
            textView.setText(info);
        }
    }

    @Override
    void loadHalfBoxImage(View view, TileItem tileItem) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageV1);
        // Multiplying by white keeps each pixel's colour, and adding supportColor tints the image
        // toward that colour.
        final LightingColorFilter lightingColorFilter = new LightingColorFilter(
                Color.WHITE, supportColor);
        if (imageView != null) {
            imageView.setColorFilter(lightingColorFilter);
            // Builds square corners with no border, with the image scaled to fit inside the view.
            final Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(0.0F).borderColor(Color.TRANSPARENT).roundBottomRight(false).roundBottomLeft(false)
                    .cornerRadius(0.0F).oval(false).scaleType(ImageView.ScaleType.CENTER_INSIDE).build();
            Picasso.get().load(tileItem.getImage()).transform(transformation).into(imageView);
        }
    }

    @Override
    void loadGridImage(View view, TileItem tileItem) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageV1);
        if (imageView != null) {
            // Highlighted tiles in list mode are cropped without rounding. Every other case has
            // its corners rounded by borderRadius.
            if (tileItem.isHighlighted() && !isGridMode()) {
                Picasso.get().load(tileItem.getImage()).fit().centerCrop().into(imageView);
            } else {
                final Transformation transformation = new RoundedTransformationBuilder()
                        .borderWidthDp(0.0F).cornerRadius(borderRadius).oval(false).build();
                Picasso.get().load(tileItem.getImage()).fit().centerCrop().transform(transformation).into(imageView);
            }
        }
    }

    @Override
    void loadListImage(View view, TileItem tileItem) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageV1);
        if (imageView != null) {
            // Uses a zero corner radius, so list images stay rectangular. fit() makes Picasso wait
            // until the view is measured before sizing the request.
            final Transformation transformation = new RoundedTransformationBuilder()
                    .borderWidthDp(0.0F).cornerRadiusDp(0.0F).scaleType(ImageView.ScaleType.CENTER_INSIDE).oval(false).build();
            Picasso.get().load(tileItem.getImage()).centerCrop().fit()
                    .transform(transformation).into(imageView);
        }
    }

    @Override
    void loadGridImageEpaper(View view, TileItem tileItem) {
        // There is no fit() here, so the full-size image is delivered and cropping is left to
        // TopCropImageView.
        final TopCropImageView imageView = (TopCropImageView) view.findViewById(R.id.imageV1);
        if (imageView != null) {
            final Transformation transformation = new RoundedTransformationBuilder()
                    .borderWidthDp(0.0F).cornerRadius(borderRadius).oval(false).build();
            Picasso.get().load(tileItem.getImage()).transform(transformation).into(imageView);
        }
    }

    @Override
    void loadListImageEpaper(View view, TileItem tileItem) {
        final TopCropImageView imageView = (TopCropImageView) view.findViewById(R.id.imageV1);
        if (imageView != null) {
            // The image loads untransformed, unlike the grid e-paper variant, which rounds its
            // corners.
            Picasso.get().load(tileItem.getImage()).into(imageView);
        }
    }

    @Override
    View getLayoutListWithImage() {
        // Inflated without a parent, so the root layout params from the XML are not applied at
        // this point.
        return vi.inflate(R.layout.rss_adapter_2_list_layout_2_2, null);
    }

    @Override
    View getLayoutListWithOutImage() {
        return vi.inflate(R.layout.rss_adapter_2_list_layout_2_2_no_image, null);
    }

    @Override
    View getLayoutListEpaper() {
        return vi.inflate(R.layout.rss_adapter_2_list_layout_2_2_epaper, null);
    }

    @Override
    View getLayoutGridEpaper() {
        return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_2_epaper, null);
    }

    @Override
    View getLayoutGridEpaperNoImage() {
        // E-paper tiles without an image reuse the square no-image layout.
        return getLayoutSquareWithOutImage();
    }

    @Override
    View getLayoutHalfSizeWithImage() {
        return vi.inflate(R.layout.rss_adapter_2_half_layout_2_2, null);
    }

    @Override
    View getLayoutHasfSizeWithOutImage() {
        return vi.inflate(R.layout.rss_adapter_2_half_layout_2_2_no_image, null);
    }

    @Override
    View getLayoutSquareWithImage() {
        return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_2, null);
    }

    @Override
    View getLayoutSquareWithOutImage() {
        return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_2_no_image, null);
    }

    @Override
    View getLayoutHighlighted() {
        // Highlighted tiles share the square-with-image layout; loadGridImage tells them apart by
        // skipping rounding in list mode.
        return vi.inflate(R.layout.rss_adapter_2_1x1_layout_2_2, null);
    }

    @Override
    void setArrowBox(View view, TileItem tileItemClicked) {

    }

    @Override
    void setBackgroundColor(View view, TileItem currentItem, int position) {
        // Background work and header styling sit in separate try blocks, so a failure in one, such
        // as a bad cast or a bad colour string, does not stop the other.
        try {
            LayerDrawable layers;
            // List tiles other than half boxes get the striped two-layer list background. Grid
            // tiles and half boxes get the rounded bordered card, and their children are inset so
            // they clear the rounded corners.
            if (!isGridMode() && !currentItem.isHalfBox()) {
                setListPadding(view);
                layers = getListBackground(position);
            } else {
                applyRadiusToGradient(view.findViewById(R.id.imageGradient));
                applyMarginToChild(view.findViewById(R.id.boxImageView));
                applyMarginToChild(view.findViewById(R.id.box_web_view));
                setGridPadding(view);
                layers = getGridBackground();
            }
            view.setBackgroundDrawable(layers);
            // When a thumbnail exists, a second pass stacks it over the current background once
            // Picasso delivers it.
            if (!StringUtils.isStringNullOrEmpty(currentItem.getThumbnail())) {
                final Target target = new Target() {

                    @Override
                    public void onPrepareLoad(Drawable arg0) {
                        Log.log("TAG", "Prepare Load");
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
                        backgroundTargets.remove(this);
                        // Reads the view's background at callback time rather than the local
                        // layers, so the thumbnail stacks onto whatever the view holds then. The
                        // cast assumes that background is still a LayerDrawable.
                        final LayerDrawable layers = (LayerDrawable) view.getBackground();
                        if (arg0 != null && layers != null) {
                            Bitmap bitmap = arg0;
                            // Copies every existing layer and reserves one extra top slot. The
                            // one-layer grid background becomes two layers; the two-layer list
                            // background becomes three.
                            final Drawable[] drawArray = new Drawable[layers.getNumberOfLayers() + 1];
                            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                                drawArray[i] = layers.getDrawable(i);
                            }
                            bitmap = ImageUtils.getRoundedBitmap(bitmap, borderRadius);
                            drawArray[drawArray.length - 1] = new BitmapDrawable(context.getResources(), bitmap);
                            final LayerDrawable newLayer = new LayerDrawable(drawArray);
                            // In grid mode the thumbnail is inset by borderWidth on every side so
                            // the stroke stays visible. In list mode the top inset is zero,
                            // matching the list background, which has a border strip only at the
                            // bottom.
                            if (isGridMode()) {
                                newLayer.setLayerInset(drawArray.length - 1, borderWidth,
                                        borderWidth, borderWidth, borderWidth);
                            } else {
                                newLayer.setLayerInset(drawArray.length - 1, borderWidth, 0,
                                        borderWidth, borderWidth);
                            }
                            view.setBackgroundDrawable(newLayer);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception arg0, Drawable arg1) {
                        backgroundTargets.remove(this);
                        Log.log("TAG", "Failed to load");
                    }
                };
                backgroundTargets.add(target);
                Picasso.get().load(currentItem.getThumbnail()).into(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs even when the background step threw.
            setHeaderBackgroundColor(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setHeaderBackgroundColor(final View view) {
        final View topHeaderLayout = (View) view.findViewById(R.id.lly_box_header);
        if (topHeaderLayout != null) {
            // The header is shown only when the stored hasTopPanel string is exactly "1"; any
            // other value, or null, hides it.
            if ("1".equals(SPEnter2.getString(context, "hasTopPanel"))) {
                // Color.parseColor throws IllegalArgumentException for a malformed colour string;
                // the catch in setBackgroundColor absorbs it.
                int categoryColorEntered = Color.parseColor(articleTopColorStr);
                int textColorEntered = articleTopTextColor;
                topHeaderLayout.setBackgroundColor(categoryColorEntered);
                TextView textView = (TextView) view.findViewById(R.id.txv_top_text);

                if (textView != null) {
                    // Sets top and bottom padding to their average, e.g. top 4 and bottom 12
                    // become 8 and 8. Total height is unchanged unless the sum is odd.
                    int padding = (textView.getPaddingTop() + textView.getPaddingBottom()) / 2;
                    textView.setPaddingRelative(textView.getPaddingLeft(), padding, textView.getPaddingRight(), padding);
                    textView.setTextColor(textColorEntered);
                    setShadowToTextView(textView);
                }
            } else {
                topHeaderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a single-layer white card with a borderWidth stroke in borderColor and corners
     * rounded by borderRadius. It is wrapped in a LayerDrawable so the thumbnail callback can copy
     * it and add a layer.
     */
    private LayerDrawable getGridBackground() {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(borderWidth, borderColor);
        gradientDrawable.setCornerRadius(borderRadius);
        gradientDrawable.setColor(context.getResources().getColor(R.color.white));
        return new LayerDrawable(new Drawable[]{gradientDrawable});
    }

    /**
     * The bottom layer is solid borderColor, and the top layer is inset only at the bottom. This
     * leaves a borderWidth strip of border colour under each row. Odd positions are grey and even
     * ones white, so index 3 is grey and index 4 is white.
     */
    private LayerDrawable getListBackground(final int index) {
        final GradientDrawable leftBackground = new GradientDrawable();
        leftBackground.setColor(borderColor);
        final GradientDrawable centerBackground = new GradientDrawable();
        if (index % 2 == 1) {
            centerBackground.setColor(getContext().getResources().getColor(R.color.md_grey_200));
        } else {
            centerBackground.setColor(getContext().getResources().getColor(R.color.white));
        }
        final LayerDrawable layers = new LayerDrawable(new Drawable[]{leftBackground,
                centerBackground});
        layers.setLayerInset(0, 0, 0, 0, 0);
        layers.setLayerInset(1, 0, 0, 0, borderWidth);
        return layers;
    }

    private void setListPadding(final View view) {
        // Bottom padding is raised to at least borderWidth so content does not cover the border
        // strip. For example, padding 2 with borderWidth 4 becomes 4, while padding 6 stays 6.
        view.setPaddingRelative(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() > borderWidth ? view.getPaddingBottom() : borderWidth);
    }

    private void setGridPadding(final View view) {
        // Each side is raised to at least borderWidth so content sits inside the card's stroke.
        view.setPaddingRelative(view.getPaddingLeft() > borderWidth ? view.getPaddingLeft() : borderWidth,
                view.getPaddingTop() > borderWidth ? view.getPaddingTop() : borderWidth, view.getPaddingRight() >
                        borderWidth ? view.getPaddingRight() : borderWidth, view.getPaddingBottom() > borderWidth ?
                        view.getPaddingBottom() : borderWidth);
    }

    private void applyMarginToChild(final View view) {
        if (view != null) {
            // Assumes the child sits in a RelativeLayout; any other parent type throws
            // ClassCastException, which is caught in setBackgroundColor.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Sets half the corner radius on every side using integer division, e.g. borderRadius
            // 9 gives margins of 4. Start and end margins are set too, so right-to-left layouts
            // get the same inset.
            layoutParams.setMargins(borderRadius / 2, borderRadius / 2, borderRadius / 2, borderRadius / 2);
            layoutParams.setMarginStart(borderRadius / 2);
            layoutParams.setMarginEnd(borderRadius / 2);
        }
    }

    private void applyRadiusToGradient(final View view) {
        if (view != null) {
            final Drawable background = view.getBackground();
            if (background != null) {
                // Assumes the gradient overlay's background is a GradientDrawable and changes that
                // drawable so its corners follow borderRadius.
                final GradientDrawable gradientDrawablebottom = (GradientDrawable) background;
                gradientDrawablebottom.setCornerRadius(borderRadius);
            }
        }
    }
}
