/*
 * Feeds a list from IndexItems, drawing each row either as a TextView or, for an item whose type
 * is the special-section marker, as a WebView showing specialSectionUrl. At level "first" a row
 * shows its section; at any other level, headers show their title on grey and articles their
 * unescaped title. setmLevel does not notify the list, so a new level appears only at the next
 * notifyDataSetChanged, such as the one in setmIndexItems.
 */
package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.object.IndexItem;
import com.lorsavan.CustomWebViewClient;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;

/**
 * Rows of the issue index. Level "first": one row per section, plus the special section page
 * (shown in place, its links open like those of the thumbnail view). Level "second": page header
 * rows and the article titles of one section.
 */
public class IndexAdapter extends BaseAdapter {

    /**
     * Compared with equals, so the item type must match this text exactly, including case and
     * spacing.
     */
    static final String SPECIAL_SECTION = "SPECIAL SECTION";

    private final Activity mActivity;
    private ArrayList<IndexItem> mIndexItems;
    private String mLevel = "first";
    private String specialSectionUrl;

    public IndexAdapter(Activity activity, ArrayList<IndexItem> indexItems) {
        this.mActivity = activity;
        this.mIndexItems = indexItems;
    }

    public void setSpecialSectionUrl(String specialSectionUrl) {
        this.specialSectionUrl = specialSectionUrl;
        notifyDataSetChanged();
    }

    public void setmLevel(String level) {
        this.mLevel = level;
    }

    public void setmIndexItems(ArrayList<IndexItem> indexItems) {
        this.mIndexItems = indexItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIndexItems.size();
    }

    @Override
    public IndexItem getItem(int position) {
        return mIndexItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isSpecial(int position) {
        return SPECIAL_SECTION.equals(getItem(position).getType());
    }

    @Override
    public int getViewTypeCount() {
        // With type 0 for text rows and type 1 for the web view, the list recycles each kind of
        // view only into rows of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSpecial(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which disables the
        // special-section row as a list click.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSpecial(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSpecial(position)) {
            return getSpecialSectionView(convertView);
        }
        IndexItem item = getItem(position);
        // Every styling property is set again below, because a recycled row may still carry the
        // look of another level.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        int pad = dp(12);
        row.setPaddingRelative(pad, pad, pad, pad);
        row.setTextColor(Color.BLACK);
        if ("first".equals(mLevel)) {
            row.setText(item.getSection());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundColor(Color.TRANSPARENT);
        } else if (item.isHeader()) {
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundColor(Color.LTGRAY);
        } else {
            // Titles may contain HTML entities, so "&amp;" is shown as "&"; section names and
            // headers are shown as stored.
            row.setText(StringEscapeUtils.unescapeHtml(item.getTitle()));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTypeface(Typeface.DEFAULT);
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        return row;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View getSpecialSectionView(View convertView) {
        WebView webView;
        if (convertView instanceof WebView) {
            webView = (WebView) convertView;
        } else {
            webView = new WebView(mActivity);
            webView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(mActivity) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Local URLs go to the option page's dispatcher, and http or https links
                    // become an xc_openBrowser command. Returning true keeps this view from
                    // navigating, while any other scheme loads in place.
                    if (url.startsWith("local")) {
                        OptionPage.HandleLocalUrl.dispatch(view, url);
                        return true;
                    } else if (url.startsWith("http")) {
                        BrasaVia.getInstance().handleLocal("local://xc_openBrowser?url=" + url);
                        return true;
                    }
                    return false;
                }
            });
        }
        // The tag remembers the last URL loaded into this view, so rebinding the same URL does not
        // reload the page. A null or empty URL shows about:blank.
        String url = specialSectionUrl == null ? "" : specialSectionUrl;
        if (!url.equals(webView.getTag())) {
            webView.setTag(url);
            webView.loadUrl(url.isEmpty() ? "about:blank" : url);
        }
        return webView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources().getDisplayMetrics());
    }
}
