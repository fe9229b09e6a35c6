/*
 * Runs after a page download. It finds the issue's pages database next to the downloaded archive,
 * matches the name of each entry in that folder against the database's pages table, and inserts
 * one image row for each file inside every matched directory. The database path is then published
 * on MainApplication, even when it is empty, and the incoming result is passed unchanged to the
 * wrapped callback.
 */
package com.brasavia.android.callback;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.brasavia.android.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the images of the downloaded pages to the issue's pages database.
 */
public class AddFirstPagesToDatabase extends BaseAddPagesCallback {


    public AddFirstPagesToDatabase(String finalBaseLocalUrl, Callback callback) {
        super(callback);
        this.finalBaseLocalUrl = finalBaseLocalUrl;
    }

    @Override
    public void execute(Boolean processSuccessful) {
        File zipFile = new File(finalBaseLocalUrl);
        Log.log(TAG, "zipFile -> " + finalBaseLocalUrl);
        File pagesDirectory = new File(zipFile.getParent());
        Log.log(TAG, "pagesDirectory -> " + zipFile.getParent());
        File[] children = pagesDirectory.listFiles();
        if (children != null && children.length > 0) {
            // Must run before getPageIdFromFileName, because every database open uses
            // pagesDbLocation. If nothing matches, the location stays empty, File("").exists() is
            // false, and all inserts are skipped.
            setPagesDbLocation(children);
            if (new File(pagesDbLocation).exists()) {
                List<ImageItem> imageItems = new ArrayList<>();
                for (File pageDir : children) {
                    int pageId = getPageIdFromFileName(pageDir.getName());
                    // -1 means there was no matching row or a database error. Entries are skipped
                    // unless their name is listed in the pages table, and plain files fail the
                    // directory check below.
                    if (pageId > -1) {
                        if (pageDir.exists()) {
                            if (pageDir.isDirectory()) {
                                if (pageDir.listFiles() != null) {
                                    File plantedPageDirectory = pageDir;
                                    File[] filesInsideDir = plantedPageDirectory.listFiles();
                                    for (File filesInsideDirectory : filesInsideDir) {
                                        imageItems.add(getImageItemForDbFromFile(filesInsideDirectory, pageId));
                                    }
                                }
                            }
                        }
                    }
                }
                storeImageItemIntoDb(imageItems);
            }
        }
        MainApplication.mCurrentIssuePagesDbPath = pagesDbLocation;
        Log.log(TAG, "pages db -> " + MainApplication.mCurrentIssuePagesDbPath);
        onProcessFinished(processSuccessful);
    }
}
