package com.brasavia.android;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.adobe.mobile.Analytics;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import java.util.HashMap;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback,
		OnIndexCallback, OnSearchCallback
{
	public GoogleAnalyticsTracker trackerQuadevia;

	public static WebView wbvJavascriptCore;

	public Map<String, String> map;

	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;

	public String UA = null;
	public String UAQuadevia = null;	
	String remp = null;
	String adobeAnalyticsRSID = null;	
	
	/**
	 * Read together with doubleTrucks at the same index. A shorter doubleTrucks array leaves the
	 * right label cleared.
	 */
	public String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	
	public float actualScale = 1f;
	float minimumScale = 0.6f;
	
	public TaskQueue backgroundQueue = new TaskQueue();

	/**
	 * Sets the page numbers shown in the 2 elements on top of the page (left and right)
	 * 
	 * @param index
	 *            The left page to be displayed
	 */
	public void updatePageInfoNew(int index)
	{
		// Stays "" on the "-1" path and on any failure. A double-truck right label is then left
		// untouched.
		String leftPageNumber = "";
		
		try
		{
			log("updatePageInfoNew pageId = " + index);

			// A "-1" entry takes its label from the previous entry's editorial plus one. For
			// example, pages {"4","-1"} at index 1 looks up key "0,4", and a shown page "5"
			// displays "6". At index 0 the lookup falls outside the array, and the catch below
			// clears the label.
			if (pages[index].equals("-1"))
			{
				int leftPage = Integer.parseInt(pages[index - 1]);
				String key = "0," + leftPage;
				Editorial editorial = MainApplication.editorialsHash.get(key);

				// Uses the shown page when present, otherwise the page. A non-numeric value or a
				// missing editorial throws, and the label is cleared.
				String tmp = "" + (Integer.parseInt(editorial.getShownPage() != null && !editorial.getShownPage().equals("") ? editorial.getShownPage() : editorial.getPage()) + 1);
				tmp = SharedFunctions.normalizePage(tmp);
				
				pageNumberTextViewLeft.setText(tmp);
			}
			else
			{
				int leftPage = Integer.parseInt(pages[index]);
				String key = "0," + leftPage;
				Editorial editorial = MainApplication.editorialsHash.get(key);

				if (editorial != null)
				{
					if (!StringUtils.isStringNullOrEmpty(editorial.getShownPage()))
					{
						leftPageNumber = SharedFunctions.normalizePage(editorial.getShownPage());
						pageNumberTextViewLeft.setText(leftPageNumber);
					}
					else
					{
						leftPageNumber = SharedFunctions.normalizePage(editorial.getPage());
						pageNumberTextViewLeft.setText(leftPageNumber);
					}
				}
			}
		}
		catch (Exception e)
		{
			pageNumberTextViewLeft.setText("");
			e.printStackTrace();
		}
		try
		{
			// Parsed before the double-truck check, so an unparsable entry clears the right label
			// on both paths. For example, "4" looks up key "0,5".
			int rightPage = Integer.parseInt(pages[index]) + 1;

			// On a double truck the right label is the left label plus one, for example "12" gives
			// "13". A non-numeric left label clears the right one.
			if (doubleTrucks[index])
			{
				if (!leftPageNumber.equals(""))
				{
					try
					{
						String tmp = "" + (Integer.parseInt(leftPageNumber) + 1);
						tmp = SharedFunctions.normalizePage(tmp);
						pageNumberTextViewRight.setText(tmp);
					}
					catch (Exception e)
					{
						pageNumberTextViewRight.setText("");
					}
				}
			}
			else
			{
				String rightKey = "0," + rightPage;
				Editorial rightEditorial = MainApplication.editorialsHash.get(rightKey);
				if (rightEditorial != null)
				{
					String rightPageNumber;
					if (!StringUtils.isStringNullOrEmpty(rightEditorial.getShownPage()))
					{
						rightPageNumber = SharedFunctions.normalizePage(rightEditorial.getShownPage());
						pageNumberTextViewRight.setText(rightPageNumber);
					}
					else
					{
						rightPageNumber = SharedFunctions.normalizePage(rightEditorial.getPage());
						pageNumberTextViewRight.setText(rightPageNumber);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			pageNumberTextViewRight.setText("");
		}
	}

	/**
	 * Queues a background task that reports the navigation described by the given URL to the analytics services.
	 */
	public void sendPathToGoogleAnalytics(final String newArticleUrl)
	{
		// Handed to backgroundQueue rather than started here. Every failure inside run is caught
		// and printed.
		Thread sendPathToGoogleAnalyticsThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Checking UserAgent
					if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
					{
						// A tablet without an iPad agent falls back to the iPhone agent.
						if(MainApplication.isTablet && !StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPad")))
						{
							wbvJavascriptCore.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPad"));
						}
						else if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPhone")))
						{
							wbvJavascriptCore.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPhone"));
						}
					}
					
					HashMap<String, String> parameters;
					
					parameters = BrasaViaUtil.fetchParams(newArticleUrl);
					String decodedPageUrl = "";
					
					if (parameters != null)
					{
						String label = parameters.get("label");
						String date = parameters.get("date");
						String paperCode = parameters.get("edition");
						String module = parameters.get("mode");

						// Article navigation
						if (parameters.get("article") != null && parameters.containsKey("title"))
						{
							String articleTitle = parameters.get("title").trim();
							// trim() does not remove encoded spaces, so one leading and one
							// trailing "%20" are stripped here. For example, "%20Title%20" becomes
							// "Title".
							if (articleTitle.startsWith("%20"))
							{
								articleTitle = articleTitle.substring(3);
							}
							if (articleTitle.endsWith("%20"))
							{
								articleTitle = articleTitle.substring(0, articleTitle.length() - 3);
							}
							String articleId = parameters.get("article");

							// Without a Google account only the xc_statistics and Adobe reports
							// run. decodedPageUrl then stays "", so c3 is empty.
							if (UA != null)
							{
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/read/" + label + "/" + articleId;

								if (!articleTitle.equals(""))
								{
									try
									{
										// Both URLs change only if the title decodes, so a failed
										// decode leaves them without the title.
										decodedPageUrl = pageUrl + ":" + StringUtils.decode(articleTitle);
										pageUrl = pageUrl + ":" + articleTitle;
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								// The path is encoded before the module is appended, so "/" and
								// the module stay unencoded. Every "?" is then removed.
								pageUrl = StringUtils.encode(pageUrl);
								if (module != null && !module.equals(""))
								{
									pageUrl = pageUrl + "/" + module;
								}

								pageUrl = pageUrl.replace("?", "");

								// REMP statistics
								final String currentRempAccount = PSetup.getInstance().get("rempAccount");
								final String currentArticleId = articleId;
								if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
								{
									String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(currentArticleId));
									SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
								}

								GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
										.setValue("type", "read")
										.setValue("apptype", "ePaper")
										.setValue("date", date)
										.setValue("paper", paperCode)
										.setValue("label", label)
										.setValue("article", articleId)
										.setValue("url", StringUtils.decode(articleTitle).toLowerCase().replaceAll(" ", "_"))
										.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

								// Analytics receives the decoded path, while the Quadevia tracker
								// below receives the encoded one.
								SharedFunctions.sendAnalyticsScreen(StringUtils.decode(pageUrl), hash);

								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							if (remp != null)
							{
								executeJavascript("xc_statistics('read','" + date + "','" + paperCode + "','" + label
										+ "','" + articleId + "');");
							}
							
							if (adobeAnalyticsRSID != null)
							{
								try
								{
									// Adobe analytics
									HashMap<String, Object> variables = new HashMap<String, Object>();
									variables.put("c1", StringUtils.decode(Build.MODEL));
									variables.put("c3", StringUtils.decode(decodedPageUrl));
									variables.put("c7", StringUtils.decode(MainApplication.gaBreakout));
									variables.put("c9", StringUtils.decode(date));
									variables.put("c10", SharedFunctions.getPaperName());
									variables.put("c13", StringUtils.decode(PSetup.getInstance().get("paper")));
									variables.put("c16", StringUtils.decode("read"));
									variables.put("c17", StringUtils.decode(label));

									Analytics.trackAction("Read", variables);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else if (parameters.get("fromZoom") != null)
						{
							// navigation Page Zoom
							if (UA != null)
							{
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/read/" + label
										+ "/zoom";

								log("AnalyticsService " + pageUrl);

								// REMP statistics
								try
								{
									if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
									{
										String currentRempAccount = PSetup.getInstance().get("rempAccount");
										String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(""));
										SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
										.setValue("type", "read")
										.setValue("apptype", "ePaper")
										.setValue("date", date)
										.setValue("paper", paperCode)
										.setValue("articletitle", "")
										.setValue("label", label)
										.setValue("article", "")
										.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

								SharedFunctions.sendAnalyticsScreen(pageUrl, hash);

								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							if (remp != null)
							{
								executeJavascript("xc_statistics('zoom','" + date + "','" + paperCode + "','" + label + "','');");
							}
						}
						else
						{
							// navigation Page Scroll
							if (UA != null)
							{
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/scrolled/" + label;

								String section = getSection(label);

								// A phone scroll is reported only while trackAnalyticsScroll is
								// true. When it is false, one scroll is skipped and the flag is
								// set back to true.
								if (trackAnalyticsScroll || MainApplication.isTablet)
								{
									// GA statistics
									log("AnalyticsService " + pageUrl);

									// REMP statistics
									if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
									{
										try
										{
											String currentRempAccount = PSetup.getInstance().get("rempAccount");
											String currentArticleId = "";
											String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(currentArticleId));
											SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}

									GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
											.setValue("type", "scrolled")
											.setValue("apptype", "ePaper")
											.setValue("date", date)
											.setValue("paper", paperCode)
											.setValue("section", section)
											.setValue("articletitle", "")
											.setValue("label", label)
											.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

									SharedFunctions.sendAnalyticsScreen(pageUrl, hash);
								}
								else
								{
									trackAnalyticsScroll = true;
								}

								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							if (remp != null)
							{
								// Same one-skip rule as trackAnalyticsScroll, applied to
								// xc_statistics.
								if (trackNetMetrix)
								{
									executeJavascript("xc_statistics('scrolled','" + date + "','" + paperCode + "','" + label + "','');");
								}
								else
								{
									trackNetMetrix = true;
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		backgroundQueue.addTask(sendPathToGoogleAnalyticsThread);
	}
	
	/**
	 * Both flags start true and are only set to true in this file.
	 */
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	
	/**
	 * Returns the section of the first editorial whose page equals the given label, or an empty string.
	 */
	private String getSection(String label)
	{
		String section = "";
		try
		{
			// The first match wins. A null label throws, and the catch returns "".
			for (Editorial ed : MainApplication.allEditorials)
			{
				if (label.equals(ed.getPage()))
				{
					section = ed.getSection();
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return section;
	}

	/**
	 * Asks the javascript core to send the analytics path of the given page, telling it whether the page is zoomed.
	 */
	private void sendPathToGoogleAnalytics(final int pageId)
	{
		log("sendPathToGoogleAnalytics pageId = " + pageId);

		// If either account is missing, both are reloaded from setup.
		if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals(""))
		{
			UA = PSetup.getInstance().get("googleAnalyticsAccount");
			UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
		}

		try
		{
			String zoomFactor = "false";
			// With no pages nothing is sent, but the accounts are still loaded above.
			if (pages.length == 0)
				return;
			
			int validPageId = pageId;
			if (validPageId < 0)
				validPageId = 0;
			if (validPageId > pages.length)
				validPageId = pages.length - 1;
			
			// Zoomed means the scale is at least 0.2 away from the minimum. For example, 1.0
			// against 0.6 gives "true", and 0.7 gives "false".
			if (Math.abs(actualScale - minimumScale) >= 0.2)
				zoomFactor = "true";

			// Only indexes inside pages reach the call, including an index equal to pages.length
			// that the clamp above leaves unchanged.
			if (validPageId >= 0 && validPageId < pages.length)
				executeJavascript("xc_sendPathToGoogleAnalytics('" + pages[validPageId] + "'," + zoomFactor + ");");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
