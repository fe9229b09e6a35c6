/*
 * Builds one article page per pager position by inflating a layout and filling it from the
 * TileItem at that index of the inherited list GI. instantiateItem first calls the base class,
 * then runs a fixed series of private helpers: background, article web view, comment web view,
 * favorite star, image, caption, back button, and title with category. It then wires the floating
 * menu and top banner and adds the page to the container. The star is redrawn through the
 * onFavoriteClicked override once the base class has handled a favorite tap.
 */
package com.telsavio.gridview.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.SharedFunctions;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.utils.ArticleInfo;

import java.util.List;

import org.jsoup.Jsoup;

@SuppressWarnings("FieldCanBeLocal")
public class ReadingActivityAdapterFair extends BaseReadingActivityAdapter {
    public ReadingActivityAdapterFair(List<TileItem> list, Context context, int position, String category, boolean hasArguments, ScrollToPositionListener scrollToPositionListener) {
        super(list, context, position, category, hasArguments, scrollToPositionListener);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The base call's return value is ignored; only the view inflated below is returned as
        // this page's key object.
        super.instantiateItem(container, position);
        View itemView = inflater.inflate(R.layout.reading_activity_adapter_fair, container, false);
        // A failure in the background lookup only prints a stack trace, so the rest of the page is
        // still built.
        try {
            RelativeLayout myLayout = itemView.findViewById(R.id.myLayout);
            myLayout.setBackgroundColor(SharedFunctions.getFullScreenPhoneBackgroundColor(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setArticleText(itemView);
        setupCommentWebview(itemView);
        // The star state is read from the favorites store when the page is built; which of the two
        // star views is used depends on whether the item has an image.
        changeFavoriteStarState(itemView, GI.get(position), Favorites.favorited(GI.get(position)));
        setImage(itemView, GI.get(position));
        setupImageCaptionInfo(itemView, GI.get(position));
        setupBackButton(itemView);
        setupTitleAndCategory(itemView, GI.get(position));
        // This is the same web view that setArticleText configured, looked up again by id so it
        // can be passed to the floating menu.
        WebView webview = itemView.findViewById(R.id.articleText);
        setupFloatingActionMenu(itemView, webview, R.integer.radial_menu_start_degrees_90_up_left, R.integer.radial_menu_end_degrees_90_up_left, R.dimen.floating_menu_radius_90_degrees, position);

        itemView.setTag(position);
        loadTopBanner(itemView, position);
        // The view is added to the container and also returned, so isViewFromObject in the pager
        // can compare the page view with this key object directly.
        container.addView(itemView);
        return itemView;
    }


    /**
     * Jsoup.parse(...).text() strips markup, so a title of "<b>Storm</b> warning" shows as "Storm
     * warning". The null checks let a layout leave out either label. In is1_1_lvrj mode the second
     * label shows the byline instead of the category, and any exception there leaves it unset.
     */
    private void setupTitleAndCategory(View view, TileItem tileItem) {
        FontTextView txvTitle = view.findViewById(R.id.title);
        if (txvTitle != null) {
            txvTitle.setText(Jsoup.parse(tileItem.getTitle()).text());
        }
        FontTextView txvCategory = view.findViewById(R.id.category);
        if (txvCategory != null) {
            txvCategory.setTextColor(Color.parseColor("#444444"));
            try {
                if (SharedFunctions.is1_1_lvrj(context)) {
                    txvCategory.setText(Jsoup.parse(tileItem.getByline()).text());
                } else {
                    txvCategory.setText(Jsoup.parse(getCategory(tileItem)).text());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupBackButton(View view) {
        ImageView backButton = view.findViewById(R.id.back_button);
        // The multiply value 0xFF000000 zeroes the RGB channels and the add value then sets them
        // to the support color, while alpha is left as it was, so the back icon keeps its shape
        // but is drawn solid in the support color.
        ColorFilter colorFilter = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(context));
        Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.back);
        iconDrawable.setColorFilter(colorFilter);
        backButton.setImageDrawable(iconDrawable);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    private void setImage(View view, TileItem tileItem) {
        //----- image -----//
        ImageView imageView = view.findViewById(R.id.imageArticle);
        RelativeLayout imageContainer = view.findViewById(R.id.imageContainer);
        RelativeLayout cbsNightTopSpace = view.findViewById(R.id.topSpaceForBackButton);
        // An empty image string means there is no image; getImage() must not be null here, because
        // equals is called on it.
        if (tileItem.getImage().equals("")) {
            //----- no image -----//
            imageView.setVisibility(View.GONE);
            cbsNightTopSpace.setVisibility(View.VISIBLE);
            // Without an image, the caption container is given the image_caption_container width
            // and full height and placed below the now-visible top spacer.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.image_caption_container), ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.topSpaceForBackButton);
            imageContainer.setLayoutParams(params);
        } else {
            //----- existing image -----//
            addImageToView(imageView, null, position);
            addClickEventToImageView(imageView, position);
        }
    }

    private void setArticleText(View view) {
        WebView articleTextWebview = view.findViewById(R.id.articleText);
        // background
        RelativeLayout articleContainer = view.findViewById(R.id.articleContainer);
        articleContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        // The web view is configured before the article text is loaded into it.
        setupWebview(articleTextWebview);
        loadArticleTextOnWebView(articleTextWebview);
    }

    /**
     * The updated date wins when present, and its label gets an "Updated: " prefix; otherwise the
     * plain last-update time is shown. Both are parsed as long values, and any failure, such as a
     * non-numeric or null string (NumberFormatException), blanks the label.
     */
    private void setupImageCaptionInfo(View itemView, TileItem tileItem) {
        FontTextView txvByline = itemView.findViewById(R.id.txv_byline);
        FontTextView txvTimeAgo = itemView.findViewById(R.id.timeAgo);
        boolean fromUpdate = false;
        try {
            long last_update = 0;
            if (tileItem.getUpdatedDate() != null && !tileItem.getUpdatedDate().equals("")) {
                // if an updated time exists, show it instead of the last update date
                last_update = Long.valueOf(tileItem.getUpdatedDate());
                fromUpdate = true;
            } else {
                last_update = Long.valueOf(tileItem.getLast_update());
            }
            String timeAgoString = ArticleInfo.getDateString(context, last_update);
            String lastUpdate = "Updated: " + timeAgoString;
            if (fromUpdate) {
                txvTimeAgo.setText(lastUpdate);
            } else {
                txvTimeAgo.setText(timeAgoString);
            }
        } catch (Exception e) {
            txvTimeAgo.setText("");
        }
        // In is1_1_lvrj mode the byline is hidden and the time label's existing layout params gain
        // CENTER_IN_PARENT and ALIGN_PARENT_START.
        if (SharedFunctions.is1_1_lvrj(context)) {
            txvByline.setVisibility(View.GONE);
            RelativeLayout.LayoutParams timeAgoParams = (RelativeLayout.LayoutParams) txvTimeAgo.getLayoutParams();
            timeAgoParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            timeAgoParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
        } else {
            // Line breaks become spaces so the byline stays on one line; "Ann\r\nLee" becomes "Ann
            // Lee", with two spaces.
            txvByline.setText(tileItem.getByline().replace("\n", " ").replace("\r", " "));
        }
    }


    /**
     * Only the star that matches hasImage is touched, and the other keeps its layout state. A null
     * image counts as having one, because "".equals(null) is false. An unfavorited star gets
     * star_off but is set INVISIBLE, so it is hidden while still taking up its space.
     */
    private void changeFavoriteStarState(View view, TileItem tileItem, boolean isFavorite) {
        boolean hasImage = !"".equals(tileItem.getImage());
        final ImageView favoriteImageWhenImageIsPresent = view.findViewById(R.id.favoriteImage);
        final ImageView favoriteImageWhenNoImageIsPresent = view.findViewById(R.id.favoriteImageWhenNoImageIsPresent);
        if (isFavorite) {
            if (hasImage) {
                favoriteImageWhenImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_on));
                favoriteImageWhenImageIsPresent.setVisibility(View.VISIBLE);
            } else {
                favoriteImageWhenNoImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_on));
                favoriteImageWhenNoImageIsPresent.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasImage) {
                favoriteImageWhenImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_off));
                favoriteImageWhenImageIsPresent.setVisibility(View.INVISIBLE);
            } else {
                favoriteImageWhenNoImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_off));
                favoriteImageWhenNoImageIsPresent.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onFavoriteClicked(View view, TileItem tileItem, boolean isFavorite) {
        super.onFavoriteClicked(view, tileItem, isFavorite);
        changeFavoriteStarState(view, tileItem, isFavorite);
    }
}
