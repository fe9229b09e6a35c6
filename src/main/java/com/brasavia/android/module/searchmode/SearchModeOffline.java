/*
 * Shows an offline search screen for the last downloaded issue and edition, and hands closing back
 * to the host activity through OnSearchCallback, which onAttach requires. onCreateView inflates
 * the layout, fills the view fields and shows the issue date. It then either reruns the stored
 * "lastSearch" term or focuses the box and raises the keyboard. A search action on the keyboard
 * clears the saved scroll position and calls searchForEditorials. That method queries the issue's
 * pages database, installs a SearchModeAdapter, adds the column header once, and restores the
 * "lastPositionOnSearch" value that the adapter saves on click. With no last issue, an error
 * dialog is shown and the search box gets no action listener.
 */
package com.brasavia.android.module.searchmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.library.preferences.SPEnter2;
import com.library.utilities.DateUtils;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class SearchModeOffline extends Fragment {

	View inflated;
	LinearLayout searchHeader;
	FontTextView searchIssueDate;
	EditText searchBox;
	ImageButton searchCloseButton;
	ListView searchResults;
	Context mContext;
	/**
	 * Set when the column header is added to searchHeader, so later searches on this instance do
	 * not add it again.
	 */
	Boolean headerAdded = false;
	DatabaseHandler mDatabaseHandler;

	/**
	 * sectionNumber is not stored; the arguments bundle stays empty.
	 */
	public static final SearchModeOffline newInstance(int sectionNumber) {
		SearchModeOffline f = new SearchModeOffline();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
    private OnSearchCallback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            // A host activity without OnSearchCallback fails here at attach rather than later when
            // close is pressed.
            listener = (OnSearchCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchCallback");
        }
    }
    public SearchModeOffline() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		inflated = inflater.inflate(R.layout.activity_seachmode, container,
				false);

		// Must run before any listener or text is set, since it fills the view fields from the
		// inflated layout.
		getViews();

		searchCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				closeSearchModeOffline();
			}
		});

		String date = SharedFunctions.getLastIssue(mContext);
		
		// An empty last-issue date means no paper; the dialog cannot be cancelled, and its button
		// calls the activity's browse function.
		if (date.equals("")) {
			new AlertDialog.Builder(BrasaVia.getInstance())
			.setTitle("Error: no paper detected")
			.setMessage("There has been an error. Please try again later")
			.setCancelable(false)
			.setPositiveButton("Okay",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							BrasaVia.getInstance().browseButtonFunction();
						}
					})
			.create()
			.show();
		} else { 
			// The week is shown only when the SHOW_WEEK setup value is exactly "1".
			String curdatee = DateUtils.formatDateAndDisplay(date,
					UtilsLang.getLanguage(mContext),
					PSetup.getInstance().get("DATE_FORMAT"), "1"
							.equals(PSetup.getInstance()
									.get("SHOW_WEEK")));
			searchIssueDate.setText(curdatee);
	
			String lastSearch = SPEnter2.getString(mContext, "lastSearch", "");
	
			searchBox.setHint(mContext.getString(R.string.search_hint));
	
			// A stored term is put back in the box and searched again at once, which also restores
			// the saved scroll position.
			if (!lastSearch.equals("")) {
				searchBox.setText(lastSearch);
				searchForEditorials(lastSearch);
			} else {
				// Posting defers the focus and keyboard request until the box has been laid out.
				searchBox.post(new Runnable() {
					public void run() {
						searchBox.requestFocus();
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(searchBox,
									InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
			}
	
			searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// A new search from the keyboard drops the saved scroll position, so its
						// results start at the top.
						SPEnter2.remove(mContext, "lastPositionOnSearch");
						searchForEditorials(searchBox.getText().toString());
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(
									searchBox.getWindowToken(), 0);
						}
						// Other editor actions return false so their default handling still
						// applies.
						handled = true;
					}
					return handled;
				}
			});
		}
		return inflated;
	}

	private void searchForEditorials(String term) {
		// A new handler is made for each search and pointed at the pages database of the last
		// issue and edition.
		mDatabaseHandler = new DatabaseHandler("");

		String db = mDatabaseHandler.getCurrentPagesDb(mContext,
				SharedFunctions.getLastIssue(mContext),
				SharedFunctions.getLastEdition(mContext), false);

		mDatabaseHandler.setPath(db);

		// The old adapter is detached before the query, so on an error or zero results the list
		// stays empty.
		if(searchResults!=null){
			searchResults.setAdapter(null);
		}
		ArrayList<Editorial> searchResultsList = new ArrayList<Editorial>();

		// Any exception from the query ends in one generic toast; an empty result shows a dialog
		// naming the term instead.
		boolean error = true;
		try {
			searchResultsList = mDatabaseHandler
					.getEditorialsForSearchTerm(term);
			error = false;
		} catch (Exception e) {
			error = true;
		}

		if (!error) {
			if (searchResultsList.size() > 0) {
				final SearchModeAdapter searchAdapter = new SearchModeAdapter(
						mContext, searchResults, searchResultsList);

				if(!headerAdded){
					headerAdded = true;
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View searchResultsHeader = inflater.inflate(
							R.layout.searchresult_header, searchHeader, false);
	
					FontTextView searchResultsHeaderArticlePageNumber = (FontTextView) searchResultsHeader
							.findViewById(R.id.searchResultHeaderArticlePageNumber);
					searchResultsHeaderArticlePageNumber
							.setText(mContext.getString(R.string.search_page));
	
					FontTextView searchResultsHeaderArticleTitle = (FontTextView) searchResultsHeader
							.findViewById(R.id.searchResultHeaderArticleTitle);
					searchResultsHeaderArticleTitle
							.setText(mContext.getString(R.string.search_title));
					
					searchHeader.addView(searchResultsHeader);
				}

				searchResults.setAdapter(searchAdapter);
				
				// The stored position is applied once now and again after layout; only the posted
				// pass removes the key, and only when the value is above 0.
				searchResults.post(new Runnable() {
				        @Override
						public void run() {
				            if(SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0)>0){
				            	try {
				            		searchResults.setSelection(SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0));
				            		SPEnter2.remove(mContext, "lastPositionOnSearch");
				            	} catch (Exception e) {
				            		e.printStackTrace();
				            	}
				            }
				        }
				    });
				
				searchResults.setSelection(SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0));
				
				FontTextView searchResultsQueryTerm = (FontTextView) inflated
						.findViewById(R.id.searchResultsQueryTerm);
				// For term "rain" with 3 results this reads "rain - 3 " followed by the results
				// string.
				searchResultsQueryTerm.setText(term
						.concat(" - ")
						.concat(String.valueOf(searchResultsList.size()))
						.concat(" ")
						.concat(mContext
								.getString(R.string.search_results)));
				
				// Only a search with results is stored as lastSearch, which onCreateView and the
				// adapter's article URL read back.
				SPEnter2.setString(mContext, "lastSearch", term);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getString(R.string.title_search_dialog_zero_results));
				alert.setMessage(getString(R.string.msg_search_dialog_zero_results)+" "+term);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });
				alert.show();
			}
		} else {
			Toast.makeText(mContext, "An error has occurred",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void getViews() {

		searchHeader = (LinearLayout) inflated.findViewById(R.id.searchHeader);
		searchIssueDate = (FontTextView) inflated
				.findViewById(R.id.searchIssueDate);
		searchBox = (EditText) inflated.findViewById(R.id.searchBox);
		searchCloseButton = (ImageButton) inflated
				.findViewById(R.id.searchCloseButton);
		searchResults = (ListView) inflated.findViewById(R.id.searchResults);
	}
	
	/**
	 * listener is null before attach, so a press then does nothing.
	 */
	public void closeSearchModeOffline() {
		if (null != listener) {
            listener.onSearchClose();
        }
	}

}
