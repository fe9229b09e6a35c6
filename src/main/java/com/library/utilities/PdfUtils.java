/*
 * Resets a PDF's first page to zero rotation and saves over the same file only when it was
 * rotated; load or save failures are logged, not thrown.
 */
package com.library.utilities;

import com.lorsavan.Log;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PdfUtils {
    private static final String TAG = "PDF_UTILS";
    public static void checkPdfOrientation(String path) {
        try {
            PDDocument document = PDDocument.load(new File(path));
            // Only page 0 is checked, so a later page rotated by 90 keeps its rotation.
            if (document.getPage(0).getRotation() != 0) {
                document.getPage(0).setRotation(0);
                document.save(path);
            }
            document.close();
        } catch (IOException e) {
            Log.log(TAG, "IOException caught while checking pdf orientation");
        }
    }
}
