/*
 * Builds one page of a paged article reader, choosing a tablet or a phone layout from the isTablet
 * flag held by the base adapter. instantiateItem runs the base implementation, inflates the
 * layout, fills category, date, title, byline, image and a page counter from the TileItem at the
 * given position in GI, and hands the article body to a web view through the base helpers
 * setupWebview and loadArticleTextOnWebView. The finished page is attached to the container,
 * tagged with its position and passed to loadTopBanner before being returned.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.views.ObservableWebView;
import com.telsavio.gridview.app.views.transformation.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.jsoup.Jsoup;

public class ReadingActivityAdapter extends BaseReadingActivityAdapter {

    public ReadingActivityAdapter(List<TileItem> gI, Context ctx, int currentPosition,
                                  String screenTitle, boolean isTablet, final ScrollToPositionListener scrollToPositionListener) {
        super(gI, ctx, currentPosition, screenTitle, isTablet, scrollToPositionListener);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call runs first for its side effects; its return value is discarded and the
        // view built here is returned instead.
        super.instantiateItem(container, position);
        //the view for a specific tile
        View v;
        if (isTablet) {
            v = inflater.inflate(R.layout.readingactivity_adapter, container, false);
            LinearLayout ll = v.findViewById(R.id.top_article_box);
            // findViewById returns null when the inflated layout has no view with that id, so
            // optional views are guarded; views used below without a check must exist in the
            // layout or a NullPointerException follows.
            if (ll != null) {
                ll.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
            }
            TextView txv_left_side_spacer = v.findViewById(R.id.txv_left_side_spacer);
            if (txv_left_side_spacer != null) {
                txv_left_side_spacer.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
            }
            FontTextView txv_section = v.findViewById(R.id.txv_section_article);
            // Section, date, title and byline all use the darkened variant of the article top
            // color so text stays readable on the top box painted just above.
            txv_section.setText(getCategory(GI.get(position)));
            txv_section.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            FontTextView txv_date_article = v.findViewById(R.id.txv_article_date);
            if (txv_date_article != null) {
                txv_date_article.setText(getDateString(GI.get(position)));
                txv_date_article.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            }
            FontTextView txv_title_article = v.findViewById(R.id.txv_title_article);
            // Jsoup strips HTML markup and decodes entities in the feed title, so "A &amp; B"
            // shows as "A & B".
            txv_title_article.setText((Jsoup.parse(GI.get(position).getTitle()).text()));
            txv_title_article.setMaxLines(3);
            txv_title_article.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            txv_title_article.setGravity(Gravity.CENTER_VERTICAL);
            FontTextView txv_article_by_line = v.findViewById(R.id.txv_byline);
            txv_article_by_line.setTextSize(12);
            txv_article_by_line.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            txv_article_by_line.setGravity(Gravity.CENTER_VERTICAL);
            setByline(txv_article_by_line, GI.get(position));
            ObservableWebView web_view_article_content = v.findViewById(R.id.wbv_article_content);
            setupWebview(web_view_article_content);
            loadArticleTextOnWebView(web_view_article_content);
            //Circle or square image for the 1:1 layout
            String loadedRBC = SharedFunctions.is1_1_lvrj(context) ? "circle" : "square";
            // A null or empty image URL skips both shapes and hides the image container instead.
            if (!StringUtils.isStringNullOrEmpty(GI.get(position).getImage())) {
                if (loadedRBC.equals("square")) {
                    ImageView imgv_image_view_article = v.findViewById(R.id.squareimageViewArticle);
                    // Square branch: the URL goes through aq with no transformation, the inner
                    // container is painted white, the outer one takes the article top color, and
                    // CENTER_CROP fills the view.
                    aq.id(imgv_image_view_article).image(GI.get(position).getImage());
                    RelativeLayout circleImageRound = v.findViewById(R.id.roundimagecontainer);
                    circleImageRound.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RelativeLayout rlRImg = v.findViewById(R.id.roundimagecontainercolorbase);
                    rlRImg.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
                    imgv_image_view_article.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    addClickEventToImageView(imgv_image_view_article, position);
                } else {    // Draw circle image
                    RelativeLayout rlRImg = v.findViewById(R.id.roundimagecontainercolorbase);
                    rlRImg.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
                    ImageView imgv_image_view_article = v.findViewById(R.id.squareimageViewArticle);

                    // Circle branch: a Picasso transformation with a white 1dp border and oval
                    // clipping is built and applied through the base addImageToView.
                    RoundedTransformationBuilder rtB = new RoundedTransformationBuilder();
                    rtB.borderColor(Color.WHITE)
                            .borderWidthDp(1)
                            .cornerRadiusDp(20)
                            .oval(true);
                    Transformation transformation = rtB.build();
                    addImageToView(imgv_image_view_article, transformation, position);
                    addClickEventToImageView(imgv_image_view_article, position);
                }
            } else {
                // Remove missing image from view
                RelativeLayout rlRImgContainer = v.findViewById(R.id.roundimagecontainercolorbase);
                // Hiding the outer container with GONE removes its space too, so the layout does
                // not keep an empty frame.
                rlRImgContainer.setVisibility(View.GONE);
            }
            FontTextView tabletCounter = v.findViewById(R.id.tabletCounter);
            // The counter is 1-based: position 0 in a list of 12 shows "1 of 12".
            tabletCounter.setText((position + 1) + " of " + GI.size());
            tabletCounter.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
            // The tablet page opens its radial menu on a 180-degree arc to the left; the arc
            // angles and radius are passed as resource ids.
            setupFloatingActionMenu(v, web_view_article_content, R.integer.radial_menu_start_degrees_180_left, R.integer.radial_menu_end_degrees_180_left, R.dimen.floating_menu_radius_180_degrees, position);
        } else {
            // Phone branch: a separate layout with its own ids, colored from the full-screen phone
            // support and background colors.
            v = inflater.inflate(R.layout.reading_activity_adapter_phone, container, false);
            TileItem t = GI.get(position);
            LinearLayout categorydateBox = (LinearLayout) v.findViewById(R.id.categorydateBox);
            categorydateBox.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));
            ((FontTextView) v.findViewById(R.id.categoryPhone)).setText(getCategory(t));
            FontTextView txv_category_phone_date = v.findViewById(R.id.datePhone);
            if (txv_category_phone_date != null) {
                txv_category_phone_date.setText(getDateString(GI.get(position)));
                txv_category_phone_date.setTextColor(Color.WHITE);
            }
            RelativeLayout titleandbuttonPhone = (RelativeLayout) v.findViewById(R.id.titleandbuttonPhone);
            titleandbuttonPhone.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
            ((FontTextView) v.findViewById(R.id.phoneTitle)).setText(Jsoup.parse(t.getTitle()).text());
            LinearLayout ll_img_container = (LinearLayout) v.findViewById(R.id.imageContainer);
            ImageView imageViewArticle = (ImageView) v.findViewById(R.id.imageViewArticle);
            // A null or empty URL hides the whole image container; otherwise Picasso loads the
            // image asynchronously and the click handler is attached right away.
            if (GI.get(position).getImage() != null && !(GI.get(position).getImage().equals(""))) {
                Picasso.get()
                        .load(GI.get(position).getImage())
                        .into(imageViewArticle);
                addClickEventToImageView(imageViewArticle, position);
            } else {
                ll_img_container.setVisibility(View.GONE);
            }
            LinearLayout bylineandcounter = (LinearLayout) v.findViewById(R.id.bylineandcounter);
            bylineandcounter.setBackgroundColor(SharedFunctions.getFullScreenPhoneBackgroundColor(context));

            setByline(((FontTextView) v.findViewById(R.id.bylinephone)), GI.get(position));
            ((FontTextView) v.findViewById(R.id.counterphone)).setText((position + 1) + "/" + GI.size());

            ObservableWebView web_view_article_content = v.findViewById(R.id.textReadingWebViewPhone);
            setupWebview(web_view_article_content);
            loadArticleTextOnWebView(web_view_article_content);

            // Only the phone layout sets up the comment web view.
            setupCommentWebview(v);
            setupFloatingActionMenu(v, web_view_article_content, R.integer.radial_menu_start_degrees_90_down_left, R.integer.radial_menu_end_degrees_90_down_left, R.dimen.floating_menu_radius_90_degrees, position);
        }
        // PagerAdapter expects instantiateItem to add the page to the container itself, since the
        // returned key is the view.
        container.addView(v);
        // Tagging with the position lets later code find this page among the container's children.
        v.setTag(position);
        loadTopBanner(v, position);
        return v;
    }
}
