/*
 * Downloads an index plist when the network is up and the setup is valid, then parses whichever
 * index.xml is on disk into shared preferences and static fields of MainApplication.
 * doInBackground does the download and parse. parserPlist walks the root dictionary. It stores
 * scalar values as preferences, recurses into nested dictionaries, and turns the "Index" and
 * "Resources" arrays into drawer items and tutorial image paths. onPostExecute then copies some of
 * those preferences into MainApplication fields, loads the typefaces and passes the boolean result
 * to the listener.
 */
package com.telsavio.gridview.app.task;

import android.content.Context;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.plist.PListArray;
import com.library.plist.PListDict;
import com.library.plist.PListException;
import com.library.plist.PListObject;
import com.library.plist.PListParser;
import com.library.preferences.SPEnter2;
import com.library.task.BaseAsyncTask;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.utils.MainUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Class for downloading the index of the App and setting up of the MainApplication.
 */
public class AsyncIndexDownload extends BaseAsyncTask {
    private static final String TAG = "ASYNC_INDEX_DOWNLOAD";

    /**
     * Held weakly and read again in onPostExecute, so the task itself does not keep the activity
     * alive while the background work runs.
     */
    private WeakReference<BaseActivity> activityWeakReference;

    public AsyncIndexDownload(OnDownloadFinishListener mListener, BaseActivity activity) {
        super(mListener);
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Context context = activityWeakReference.get();
        boolean result = false;
        String basePath = SharedFunctions.getFilesDirPath(context);
        //download index
        if (Utils.isNetworkAvailable(context)) {
            // delete static images
            FileUtils.deleteFile(basePath + "/WebImage.png");
            FileUtils.deleteFile(basePath + "/bannerTop.png");
            // Unlike the other three literal names, this file name comes from a string resource
            // and is appended to basePath exactly as it is stored.
            FileUtils.deleteFile(basePath + context.getString(R.string.bottom_banner_png));
            FileUtils.deleteFile(basePath + "/index.png");

            // Without a valid setup nothing is downloaded, but the parse step below still runs on
            // any index.xml left from an earlier run.
            if (PSetup.isValid()) {
                String indexUrl;

                // An explicit rssConfigPath wins. Otherwise the URL is built, e.g. layoutStyle
                // "grid" and layoutSubStyle "a" give server +
                // "/eeLayout/grid/a/app-rss-index/index.xml".
                if (PSetup.getInstance().has("rssConfigPath")) {
                    indexUrl = PSetup.getInstance().get("rssConfigPath");
                } else {
                    indexUrl = MainUtils.getServerNameWithDefaultProtocol(context)
                            + "/eeLayout/"
                            + PSetup.getInstance().get("layoutStyle")
                            + "/" + PSetup.getInstance().get("layoutSubStyle")
                            + "/app-rss-index/index.xml";
                }

                Log.log(TAG, indexUrl);

                FileUtils.downloadFile(basePath + "/index.xml", StringUtils.addProtocolDefault(indexUrl), true);
            }
        }

        //parse xml
        File file = new File(basePath + "/index.xml");

        // Parsing runs even offline, so a previously downloaded index still configures the app.
        // With no file present, result stays false.
        if(file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // A root that is not a dictionary makes the cast below throw ClassCastException,
                // which is caught, so result stays false.
                PListObject pListObject = PListParser.parse(inputStream);
                if(pListObject != null) {
                    parserPlist((PListDict) pListObject, context);

                    // Only reached when the parser returned an object and parserPlist finished
                    // without throwing.
                    result = true;
                }
            } catch (PListException | FileNotFoundException | ClassCastException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Context context = activityWeakReference.get();
        // Reads preferences that parserPlist may have just written, or that an earlier run wrote.
        // The flag is only ever set to true here and never reset to false.
        if ("1".equals(SPEnter2.getString(context, "paywallEnabled", "0"))) {
            MainApplication.isPaywallEnabled = true;
        }
        // deliveryServer keeps its current value unless the preference key exists.
        if (SPEnter2.contains(context, "delivery_server")) {
            MainApplication.deliveryServer = SPEnter2.getString(context, "delivery_server");
        }


        // Typefaces are loaded whether or not the index was parsed.
        MainApplication.regular = SharedFunctions.getTypefaceFromConfiguration(context, SharedFunctions.Fontstyle.REGULAR);
        MainApplication.medium = SharedFunctions.getTypefaceFromConfiguration(context, SharedFunctions.Fontstyle.MEDIUM);
        MainApplication.bold = SharedFunctions.getTypefaceFromConfiguration(context, SharedFunctions.Fontstyle.BOLD);


        // The second argument to the listener is always null in this task.
        if(listener != null)
            listener.onDownloadFinished(result, null);
    }

    /**
     * Strings, booleans and integers are stored under their own key, and empty strings are skipped
     * so an older stored value survives. Nested dictionaries recurse with the same context, so
     * their keys land flat in the same preference store beside the root keys. Arrays other than
     * Index and Resources are ignored.
     */
    private void parserPlist(PListDict index, Context context) throws PListException {
        try {
            for (String key : index.keySet()) {
                if(index.get(key).isString()) {
                    if(!StringUtils.isStringNullOrEmpty(index.getString(key)))
                        SPEnter2.setString(context, key, index.getString(key));
                } else if(index.get(key).isBool()) {
                    SPEnter2.setBoolean(context, key, index.getBool(key));
                } else if(index.get(key).isInt()) {
                    SPEnter2.setInteger(context, key, index.getInt(key));
                } else if(index.get(key).isArray()) {
                    if("Index".equalsIgnoreCase(key)) {
                        MainApplication.indexItems = getIndexItemFromPList(index.getPListArray("Index"), 0);
                    }else if("Resources".equalsIgnoreCase(key)){
                        // The section whose displayName matches "ipad" (on tablets) or "iphone"
                        // (otherwise) supplies the tutorial paths.
                        MainApplication.tutorialImages = getTutorialItemFromPList(index.getPListArray("Resources"), MainApplication.isTablet ? "ipad" : "iphone");
                    }
                } else if(index.get(key).isDict()) {
                    parserPlist(index.getPListDict(key), context);
                }
            }
        } catch (PListException e) {
            // Rethrows with only the message, so the caller sees a new exception without the
            // original stack trace.
            throw new PListException(e.getMessage());
        }
    }

    /**
     * Each entry becomes a DrawerItem tagged with its nesting level and its position i. A
     * PListException on one entry drops just that entry and the loop continues. Flag fields become
     * true only when their string is exactly "1".
     */
    private List<DrawerItem> getIndexItemFromPList(PListArray indexes, int level) {
        List<DrawerItem> items = new ArrayList<>();

        for(int i = 0; i < indexes.size(); i++) {
            try {
                DrawerItem item = new DrawerItem(level, i);

                PListDict plistTree = indexes.getPListDict(i);
                Set<String> rssItemkeys = plistTree.keySet();

                if (rssItemkeys.contains("displayName")) {
                    item.setName(plistTree.getString("displayName"));
                }

                if (rssItemkeys.contains("type")) {
                    item.setType(plistTree.getString("type"));
                }

                if (rssItemkeys.contains("action")) {
                    item.setAction(plistTree.getString("action"));
                }

                if (rssItemkeys.contains("params")) {
                    PListArray params = plistTree.getPListArray("params");
                    // Only the first element of the params array is kept.
                    item.setParams(params.getString(0));
                }

                if (rssItemkeys.contains("textAlign")) {
                    item.setAlignment(plistTree.getString("textAlign"));
                }

                if (rssItemkeys.contains("populateHome")) {
                    item.setPopulateHome(plistTree.getString("populateHome"));
                }

                if (rssItemkeys.contains("feedUrl")) {
                    item.setFeedUrl(plistTree.getString("feedUrl"));
                }

                if (rssItemkeys.contains("shouldUseFullscreenLayout")) {
                    item.setShouldUseFullscreenLayout("1".equals(plistTree.getString("shouldUseFullscreenLayout")));
                }

                if (rssItemkeys.contains("hideCategoryLabelInBox")) {
                    item.setHideCategoryLabelInBox("1".equals(plistTree.getString("hideCategoryLabelInBox")));
                }

                if (rssItemkeys.contains("adUnitId")) {
                    item.setAdJson(plistTree.getString("adUnitId"));
                }

                if (rssItemkeys.contains("image")) {
                    item.setImageUrl(plistTree.getString("image"));
                }

                if (rssItemkeys.contains("enableShareButton")) {
                    item.setEnableShareButton("1".equals(plistTree.getString("enableShareButton")));
                }

                if (rssItemkeys.contains("isBold")) {
                    item.setBold("1".equals(plistTree.getString("isBold")));
                }

                if (rssItemkeys.contains("adsPattern")) {
                    item.setAdsPattern(plistTree.getString("adsPattern"));
                }

                if (rssItemkeys.contains("extra")) {
                    PListDict extra = plistTree.getPListDict("extra");
                    Set<String> extraKeys = extra.keySet();
                    HashMap<String, String> map = new HashMap<>();
                    for (String k : extraKeys) {
                        // Every extra value is passed through StringUtils.decode before it is
                        // stored in the map.
                        map.put(k, StringUtils.decode(extra.getString(k)));
                    }

                    item.setExtras(map);
                }

                if (rssItemkeys.contains("autocollapse")) {
                    item.setStartCollapsed("1".equals(plistTree.getString("autocollapse")));
                }

                if (rssItemkeys.contains("populateFeed")) {
                    item.setPopulateFeed("1".equals(plistTree.getString("populateFeed")));
                }

                // Children sit one level deeper. Items without elements get an empty list, so the
                // children list is set on every item that is added.
                if (rssItemkeys.contains("elements")) {
                    // fetch indexes recursively
                    item.setChildren(getIndexItemFromPList(plistTree.getPListArray("elements"), level + 1));
                } else {
                    item.setChildren(new ArrayList<DrawerItem>());
                }

                items.add(item);

            } catch (PListException e) {
                e.printStackTrace();
            }

        }

        return items;
    }

    /**
     * Scans the resources for the first entry with displayName "tutorial" and type "path" that
     * also has elements. For each of its elements it collects the device section's paths, then the
     * break ends the scan, so later matching entries are ignored. A matching entry without
     * elements is skipped.
     */
    private ArrayList<String> getTutorialItemFromPList(PListArray resources, String device) {
        ArrayList<String> paths = new ArrayList<>();

        for(int i = 0; i < resources.size(); i++) {
            try {
                String displayStr = "";
                String typeStr = "";
                String pathStr = "";
                PListArray items = null;

                PListDict dict = resources.getPListDict(i);
                if (dict.has("displayName"))
                    displayStr = dict.getString("displayName");

                if (dict.has("type"))
                    typeStr = dict.getString("type");

                if (dict.has("path"))
                    pathStr = dict.getString("path");

                if (dict.has("elements"))
                    items = dict.getPListArray("elements");

                if(items != null) {
                    if ("tutorial".equalsIgnoreCase(displayStr) && "path".equalsIgnoreCase(typeStr)) {
                        for (int j = 0; j < items.size(); j++) {
                            paths.addAll(getTutorialPathDeviceSection(pathStr, items.getPListDict(j), device));
                        }
                        break;
                    }
                }

            } catch (PListException e) {
                e.printStackTrace();
            }
        }

        return paths;
    }

    /**
     * Builds paths only when the section's displayName equals the device name, ignoring case. For
     * example, pathStr "res/tut", a section named "iPhone" with path "phone", and the element
     * {path: "1.png"} give "res/tut/phone/1.png" for the device "iphone". A missing section path
     * leaves an empty segment, giving "res/tut//1.png".
     */
    private ArrayList<String> getTutorialPathDeviceSection(String pathStr, PListDict dict, String device) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            String section = "";
            String path = "";

            if (dict.has("displayName"))
                section = dict.getString("displayName");

            if (dict.has("path"))
                path = dict.getString("path");

            PListArray elements = null;
            if (dict.has("elements"))
                elements = dict.getPListArray("elements");

            if (elements != null && elements.size() > 0) {
                if (section.equalsIgnoreCase(device)) {
                    for (int i = 0; i < elements.size(); i++) {
                        // Elements without a path key are skipped instead of adding a partial
                        // path.
                        if (elements.getPListDict(i).has("path")) {
                            paths.add(pathStr + "/" +path + "/" + elements.getPListDict(i).getString("path"));
                        }
                    }
                }
            }
        } catch (PListException e) {
            // A failure partway through still returns the paths gathered up to that point.
            e.printStackTrace();
        }

        return paths;
    }
}
