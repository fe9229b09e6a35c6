/*
 * When the unzip succeeded, locates the pages database and turns every file inside each listed
 * page folder into an ImageItem tagged with that record's page id. All the items are stored in one
 * storeImageItemIntoDb call. onProcessFinished is called with the original result whatever
 * happens, including when no database exists or the unzip failed.
 */
package com.brasavia.android.callback;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.utilities.StringUtils;
import com.brasavia.android.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the images of a multi-page zip to the issue's pages database. filenamesPlusPageId lists the
 * unzipped page folders as "filename,pageId" records separated by ';'.
 */
public class AddPagesToDatabase extends BaseAddPagesCallback {
    private final String filenamesPlusPageId;
    private final String unzipTo;

    public AddPagesToDatabase(String filenamesPlusPageId, String unzipTo, Callback callback) {
        super(callback);
        this.filenamesPlusPageId = filenamesPlusPageId;
        this.unzipTo = unzipTo;
    }

    @Override
    public void execute(Boolean processSuccessful) {
        if (processSuccessful && filenamesPlusPageId != null) {
            File[] children = new File(unzipTo).listFiles();
            if (children != null) {
                setPagesDbLocation(children);
            }
            // If setPagesDbLocation left the path empty, the current issue's pages database path
            // from MainApplication is used instead.
            if (pagesDbLocation.isEmpty() && MainApplication.mCurrentIssuePagesDbPath != null) {
                pagesDbLocation = MainApplication.mCurrentIssuePagesDbPath;
            }
            if (new File(pagesDbLocation).exists()) {
                List<ImageItem> imageItems = new ArrayList<>();
                // Example: after decoding, "p1,12;p2,13" visits the folders p1 and p2 under
                // unzipTo with page ids 12 and 13, while "p3" or "p3,x" is skipped for lacking an
                // integer id.
                for (String record : StringUtils.decode(filenamesPlusPageId).split(";")) {
                    String[] fields = record.split(",");
                    if (fields.length < 2 || !StringUtils.isInt(fields[1].trim())) {
                        continue;
                    }
                    File[] files = new File(unzipTo, fields[0].trim()).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            imageItems.add(getImageItemForDbFromFile(file, Integer.parseInt(fields[1].trim())));
                        }
                    }
                }
                storeImageItemIntoDb(imageItems);
            }
            Log.log(TAG, "multizip pages db -> " + pagesDbLocation);
        }
        onProcessFinished(processSuccessful);
    }
}
