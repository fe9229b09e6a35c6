package com.brasavia.android.module.searchmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.preferences.SPEnter2;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Editorial;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds the caller's list by reference, so later changes to it appear on the next getCount or
 * getView; the ListView is kept only to read its first visible position on click.
 */
public class SearchModeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	Context mContext;
	SearchModeAdapter searchAdapter;
	ArrayList<Editorial> mSearchResultsList;
	ListView mSearchReultsListView;
	/**
	 * Groups the three row views found in getView; a new holder is built for each row and is not
	 * stored as a view tag.
	 */
	private class ViewHolder {
		public LinearLayout searchResultContainer;
		public FontTextView searchResultArticlePageNumber;
		public FontTextView searchResultArticleTitle;
	}
	
	AQuery aq;
	public SearchModeAdapter(Context context, ListView searchResultsListView,
			ArrayList<Editorial> searchResultsList ) {
		mContext = context;
		searchAdapter = this;
		mSearchReultsListView = searchResultsListView;
		mSearchResultsList = searchResultsList;
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return this.mSearchResultsList.size();
	}

	@Override
	public Object getItem(int index) {
		return mSearchResultsList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are the list positions themselves, so an id matches its item only while the list
		// keeps its order.
		return index;
	}

	@Override
	public View getView(final int index, View convertView,
			final ViewGroup parent) {

		final Editorial editorial = mSearchResultsList.get(index);

		ViewHolder holder;

		// A fresh row is inflated on every call and convertView is not reused, so each row's views
		// and click listener are built anew.
		convertView = mInflater.inflate(R.layout.searchresult_item, parent, false);

		holder = new ViewHolder();
		holder.searchResultContainer = (LinearLayout) convertView
				.findViewById(R.id.searchResultContainer);
		holder.searchResultArticlePageNumber = (FontTextView) convertView
				.findViewById(R.id.searchResultArticlePageNumber);
		holder.searchResultArticleTitle = (FontTextView) convertView
				.findViewById(R.id.searchResultArticleTitle);

		holder.searchResultArticlePageNumber.setText(editorial
				.getPage());
		
		holder.searchResultArticlePageNumber.setTextColor(mContext.getResources().getColor(
		R.color.red));
		
		// Lite edition shows only the page, so page "12" gives "∙ View results on Page 12";
		// otherwise HTML entities in the title are unescaped, so "A &amp; B" shows as "∙ A & B".
		if (BrasaVia.getInstance().isLiteEdition()) {
			holder.searchResultArticleTitle.setText(
					"\u2219 "
					.concat("View results on Page ")
					.concat(editorial
							.getPage()));
		} else {
			holder.searchResultArticleTitle.setText(
					"\u2219 "
					.concat(StringEscapeUtils.unescapeHtml(editorial
							.getTitle())));
		}
		holder.searchResultArticleTitle.setTextColor(mContext.getResources().getColor(
				R.color.red));

		holder.searchResultContainer.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				
				// Saving the first visible position lets SearchModeOffline restore the scroll when
				// it rebuilds the result list.
				SPEnter2.setInteger(mContext, "lastPositionOnSearch", mSearchReultsListView.getFirstVisiblePosition());
				Log.log("D", "xcGmodeDebug 49 setting to 0");
				BrasaVia.executeJavascript("pl_enableWebViewScroll();xc_gMode = 0;pl_exitVm();xc_zoomS();xc_noopMsg();");
				// The alignment script is passed the article's page id and XML id, after the first
				// script has run.
				BrasaVia.executeJavascript("xc_alignPageToArticle(" + editorial.getPageId() + ", "
						+ editorial.getXmlId() + ", false);");
				String localUrl = "local://openArticle?" + "articleId="
							+ editorial.getXmlId() + "&pageId="
							+ editorial.getPageId()
							+ "&lastSearch="
							+ SPEnter2.getString(mContext, "lastSearch", "");
				
				Log.log("D", "Dana Search local to send = " + localUrl);
				
				if (MainApplication.isTablet
						|| BrasaVia.getInstance()
								.isLiteEdition()) {
					BrasaVia
							.getInstance()
							.getSupportFragmentManager()
							.findFragmentById(R.id.newspaperFragment)
							.getClass()
							.toString()
							.contains(
									"SearchModeOffline");
				} else {
					BrasaVia.getInstance()
								.setupJsonButtons(false, false, true);
				}
				
				// The resize flag is set for both editions before the branch below chooses how to
				// open the article.
				BrasaVia.getInstance().resizeFragments = true;
				
				// Only the full edition resizes fragments and opens localUrl; the lite edition
				// does not use the URL and posts message 40 on the UI thread instead.
				if (!BrasaVia.getInstance().isLiteEdition()) {
					BrasaVia
							.getInstance()
							.resizeFragments("openArticleFromSearch",
									false);
					
					BrasaVia.getInstance().openArticle(
							localUrl, true);
				} else {
					BrasaVia
							.getInstance()
							.runOnUiThread(
									new Runnable() {
										@Override
                                        public void run() {
											BrasaVia
										.getInstance()
										.sendMainThreadMessageDelayed(40,
												500, null);
										}
									});
				}

			}

		});
		
		return convertView;
	}
}
