/*
 * Downloads a zip archive into a temporary file and extracts its entries into a destination
 * folder. One pass is a download followed by an extraction, and passes repeat up to three times
 * until one of them extracts a valid archive. Subclasses call downloadZipFile from doInBackground
 * and decide through overrideFileIfExists whether each entry name is written. They receive
 * progress through updateProgress, which onProgressUpdate forwards on the UI thread as one integer
 * on a 0-100 scale.
 */
package com.brasavia.android.task;

import android.os.AsyncTask;

import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

abstract class BaseDownloadExecTask extends AsyncTask<String, Integer, Boolean> {

    private static final int MAX_ATTEMPTS = 3;

    // Progress: 0-50 while downloading the zip, 50-100 while extracting it
    boolean downloadZipFile(String url, String destFolder, File baseFileDir) {
        boolean isDownloaderSuccessful = false;
        int currentAttemps = 0;

        // Each pass restarts progress at 0 and uses a fresh temp file. A pass succeeds only once a
        // valid archive has been fully walked, and an exception anywhere in the pass leaves it
        // failed so the loop tries again.
        while (currentAttemps < MAX_ATTEMPTS && !isDownloaderSuccessful) {
            byte[] buffer = new byte[8192];
            publishProgress(0);
            File zipFile;
            int progress = 0;
            BufferedInputStream inputStream = null;
            OutputStream outputStream = null;
            ZipFile zipFi = null;
            try {
                zipFile = File.createTempFile("application", null, baseFileDir);
                try {
                    URL theURL = new URL(url);
                    URLConnection con = theURL.openConnection();
                    int size;
                    String sTotalSize = con.getHeaderField("X-Content-Length");
                    // The total size comes only from the X-Content-Length header. When that header
                    // is missing or not an integer the size is 0 and nothing is read, so the empty
                    // temp file fails the zip check and the pass is repeated.
                    if (!StringUtils.isStringNullOrEmpty(sTotalSize) && StringUtils.isInt(sTotalSize))
                        size = Integer.parseInt(sTotalSize);
                    else size = 0;

                    if (size > 0) {
                        InputStream is = theURL.openStream();
                        inputStream = new BufferedInputStream(is);
                        outputStream = new FileOutputStream(zipFile);

                        int bytesRead;
                        for (int downloadedSize = 0; (bytesRead = inputStream.read(buffer, 0, 8192)) != -1; ) {
                            outputStream.write(buffer, 0, bytesRead);
                            downloadedSize += bytesRead;
                            // Downloading maps to 0-50: with size 1000 and 100 bytes read,
                            // 100/1000*50 = 5. A value is published only when it beats the last
                            // one by more than 2, so 5 after 0 is sent but 7 after 5 is not.
                            int progressPercentage = (int) (((float) downloadedSize / size) * 50f);
                            if (progressPercentage > (progress + 2)) {
                                progress = progressPercentage;
                                publishProgress(progress);
                            }
                        }

                    }

                } catch (Exception e) {
                    // Download errors are only printed, and whatever was written still goes to the
                    // zip check below.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                }

                // Extraction runs only on a file that FileUtils.zipIsValid accepts; otherwise this
                // pass stays unsuccessful.
                if (FileUtils.zipIsValid(zipFile)) {
                    int zipProgress;
                    zipFi = new ZipFile(zipFile);
                    Enumeration<? extends ZipEntry> enumeration = zipFi.entries();
                    int entries = 0;

                    while (enumeration.hasMoreElements()) {
                        ZipEntry entry = enumeration.nextElement();
                        // The entry name is appended to destFolder as a plain string, so
                        // destFolder needs its trailing separator for entries to land inside it.
                        final File destinationFile = new File(destFolder + entry.getName());
                        // Entries the subclass rejects, or that resolve outside destFolder, are
                        // not written but still count toward progress below.
                        if (overrideFileIfExists(entry.getName()) && isInsideFolder(destFolder, destinationFile)) {
                            BufferedInputStream bufinStream = new BufferedInputStream(zipFi.getInputStream(entry));
                            try {
                                FileUtils.forceMkdir(destinationFile.getParent());
                                FileUtils.copyInputStreamToFile(bufinStream, destFolder + entry.getName());
                            } finally {
                                bufinStream.close();
                            }
                        }
                        entries++;
                        // Extraction maps to 50-100 by entries walked: 3 of 10 entries gives 50 +
                        // 0.3*50 = 65.
                        zipProgress = (int) (50f + ((float) entries / zipFi.size()) * 50f);
                        if (zipProgress > progress) {
                            progress = zipProgress;
                            publishProgress(progress);
                        }
                    }
                    isDownloaderSuccessful = true;
                    zipFi.close();
                    FileUtils.forceDelete(destFolder + "application.zip");
                }

                // The temp archive is removed whether or not it was valid. A failure here sends
                // the pass to the outer catch.
                if (zipFile.exists())
                    FileUtils.forceDelete(zipFile);

            } catch (Exception e) {
                e.printStackTrace();
                isDownloaderSuccessful = false;
            } finally {
                // Closes the archive on every path, including after an exception during
                // extraction.
                if (zipFi != null) {
                    try {
                        zipFi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            currentAttemps++;
        }
        return isDownloaderSuccessful;
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. With folder
     * '/data/web/' the base is '/data/web' and the prefix is '/data/web/', so an entry '../x'
     * resolves to '/data/x' and is rejected. When folder has no trailing separator, target is
     * tested against base with nothing appended.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (folder.endsWith("/") || folder.endsWith(File.separator)) {
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        return target.startsWith(base);
    }

    /**
     * Called once per zip entry name; returning false skips writing that entry.
     */
    abstract boolean overrideFileIfExists(String fileName);

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value of each publishProgress call is passed on.
        if (values != null && values.length > 0) {
            updateProgress(values[0]);
        }
    }

    abstract void updateProgress(int value);
}
