/*
 * Shared base for callbacks that load downloaded page images into an issue's SQLite pages database
 * and then chain to another callback. A subclass first sets pagesDbLocation through
 * setPagesDbLocation, because getDbInstance opens that path for every lookup and insert. Page ids
 * are looked up by file name, image rows built from files are written in one transaction, and
 * onProcessFinished forwards the result. Database failures are swallowed and show up only as a -1
 * page id or as rows that were not written.
 */
package com.brasavia.android.callback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.ImageItem;

import java.io.File;
import java.util.List;

abstract class BaseAddPagesCallback implements Callback {
    static final String TAG = "ADD_PAGES";
    String finalBaseLocalUrl;
    /**
     * Stays empty until setPagesDbLocation finds a match.
     */
    String pagesDbLocation = "";
    /**
     * May be null, in which case onProcessFinished does nothing.
     */
    private Callback callback;

    BaseAddPagesCallback(Callback callback) {
        this.callback = callback;
    }

    void onProcessFinished(boolean processSuccessful) {
        if (callback != null) {
            callback.execute(processSuccessful);
        }
    }

    /**
     * Takes the first entry whose path ends in pages.db and also contains MainApplication.toLoad.
     * If toLoad is null or nothing matches, the previous location is kept.
     */
    void setPagesDbLocation(File[] children) {
        for (File child : children) {
            if (child.toString().endsWith("pages.db")) {
                if (MainApplication.toLoad != null && child.toString().contains(MainApplication.toLoad)) {
                    Log.log(TAG, "set pages db location -> " + child.toString());
                    pagesDbLocation = child.toString();
                    break;
                }
            }
        }
    }

    /**
     * Files ending in pagetext.pdf get type LT and a fixed 100x100 size without being decoded.
     * Names ending in text.gif, graph.jpg or low.jpg map to LT, LG or LL, and any other name gets
     * an empty type. Every non-pdf file is fully decoded to read its size, which stays 100x100 if
     * decoding fails.
     */
    ImageItem getImageItemForDbFromFile(File file, int pageId) {
        int sizeX = 100;
        int sizeY = 100;
        String imageBase64Encoded;
        String imageType = "";

        if (file.getName().endsWith("pagetext.pdf")) {
            imageType = "LT";
            sizeX = 100;
            sizeY = 100;
        } else {
            if (file.getName().endsWith("text.gif")) {
                imageType = "LT";
            } else if (file.getName().endsWith("graph.jpg")) {
                imageType = "LG";
            } else if (file.getName().endsWith("low.jpg")) {
                imageType = "LL";
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bmp != null) {
                sizeX = bmp.getWidth();
                sizeY = bmp.getHeight();
            }
        }

        // the image is stored as a path relative to the files directory
        imageBase64Encoded = file.getAbsolutePath().replace(SharedFunctions.getFilesDirPath(BrasaVia.getInstance()), ".");

        return new ImageItem(pageId, imageType, imageBase64Encoded, sizeX, sizeY);

    }

    private SQLiteDatabase getDbInstance() {
        SQLiteDatabase db = null;
        // Both branches open the file read-write. Only the first creates the file when it is
        // missing, and only the second skips locale collator setup.
        if (isNook()) {
            db = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } else {
            db = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return db;
    }

    void storeImageItemIntoDb(List<ImageItem> imageItems) {

        if (imageItems != null && imageItems.size() > 0) {

            // The database is closed by try-with-resources; if opening fails, the error is
            // swallowed and nothing is stored.
            try (SQLiteDatabase db = getDbInstance()) {

                // All rows go in one transaction. An exception leaves it unsuccessful and rolls
                // every row back, while an insert that only fails returns -1 and does not stop the
                // batch.
                db.beginTransaction();
                try {
                    for (ImageItem imageItem : imageItems) {
                        ContentValues values = new ContentValues();
                        values.put("pageId", imageItem.getPageIdForInsert());
                        values.put("type", imageItem.getImageType());
                        values.put("base64image", imageItem.getBase64Image());
                        values.put("sizeX", imageItem.getWidth());
                        values.put("sizeY", imageItem.getHeight());
                        db.insert("images", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception dbBulkInsert) {
                    // a failed insert leaves the transaction unsuccessful
                } finally {
                    db.endTransaction();
                }
            } catch (Exception dbInit) {
                // just don't act on this, since it's not fatal
            }

        }
    }

    int getPageIdFromFileName(String fileName) {
        int pageIdToReturn = -1;
        String fileIdentifier = fileName;
        // Opens the database again for each lookup. The file name is bound as a query parameter,
        // and the first row's pageId is returned; the result is -1 when there is no row, no such
        // column, or any error.
        try (SQLiteDatabase db = getDbInstance()) {
            try (Cursor cursor = db.rawQuery("SELECT pageId FROM " + "pages" + " WHERE filename = ?;", new String[]{fileIdentifier})) {
                if (cursor != null
                        && cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    // read the retrieved page id
                    int pageIdColumnIndex = cursor.getColumnIndex("pageId");
                    if (pageIdColumnIndex > -1) {
                        pageIdToReturn = cursor.getInt(pageIdColumnIndex);
                    }
                }
            }
        } catch (Exception dbInit) {
            // just don't act on this, since it's not fatal
        }
        return pageIdToReturn;
    }

    private boolean isNook() {
        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;

        // True only when the trimmed manufacturer and product strings both contain the given
        // markers.
        return manufacturer.trim().contains("BN LLC") && product.trim().contains("HD");
    }
}
