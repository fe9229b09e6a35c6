/*
 * Downloads from HTTP URLs into local files and reads URLs as text. saveUrl and saveImage open a
 * redirect-following HttpURLConnection and hand it to saveStreamContent. That method requires
 * status 200 and copies the body into a temporary file in localStorage with
 * HelperFileUtil.writeFile. It then reports the byte count through BrasaVia.executeJavascript and
 * copies the temporary file to its final path. saveImage adds its own retry loop, which accepts a
 * PDF response as done and otherwise requires the saved file to decode as a bitmap of positive
 * size. readUrl retries a plain text read up to three times.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsavan.Log;
import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class WebUtil {

    /**
     * Appended after every line read by readUrl, so its results use the platform's line separator.
     */
    private static final String newline = System.getProperty("line.separator");

    /**
     *
     * @param filePath
     *            the path to where this file will be saved
     * @param siteURL
     *            the URL to the file you want to download
     * @param localStorage
     *            the folder for the temporary download file
     * @throws IOException
     * @modifies performs file i/o in the filsystem
     * @return TRUE iff all bytes of the file were able to be downloaded or
     *         saved, else FALSE
     */
    public static boolean saveUrl(String filePath, String siteURL, File localStorage) throws IOException {
        boolean success = false;
        HttpURLConnection con = null;
        try {
            URL site;
            site = new URL(siteURL);

            con = (HttpURLConnection) site.openConnection();
            con.setInstanceFollowRedirects(true);
            con.connect();

            success = saveStreamContent(filePath, localStorage, con);

        } catch (Exception e) {
            // Every failure, including a malformed URL, leaves this method as an IOException
            // wrapping the cause. A false result comes only from saveStreamContent running out of
            // attempts.
            throw new IOException(e);
        } finally {
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Makes up to three attempts, each with a fresh connection. Returns true when the server
     * labels the body as PDF, or when the saved file decodes to a bitmap with height and width
     * above 0. Otherwise any file left at imageFileName is deleted and false is returned.
     */
    public static boolean saveImage(String imageUrl, String imageFileName, File localStorage) {
        URL site;
        HttpURLConnection con = null;
        boolean isPdf = false;
        int maxAttempt = 3;
        Bitmap bm = null;
        do {
            try {
                isPdf = false;
                Log.log("D", "saveImage imageUrl = "+imageUrl+" | imageFileName = "+imageFileName+" | localStorage = "+localStorage);
                site = new URL(imageUrl);

                con = (HttpURLConnection) site.openConnection();
                con.setInstanceFollowRedirects(true);
                con.connect();

                String contentType = con.getHeaderField("Content-type");
                // A Content-type containing pdf renames the target from text.gif to pagetext.pdf,
                // and that name is kept for later attempts. No bitmap check is made for it.
                // String.replace is literal here, unlike the regex replaceAll in BrasaViaUtil.
                if (contentType != null && contentType.contains("pdf")) {
                    imageFileName = imageFileName.replace("text.gif", "pagetext.pdf");
                    isPdf = true;
                }

                try {
                    // The boolean result is ignored; success is judged afterwards by decoding the
                    // saved file.
                    saveStreamContent(imageFileName, localStorage, con);
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The decoded bitmap is used only to show that the file is a readable image of nonzero
            // size.
            if (!isPdf && (new File(imageFileName)).exists() ) {
                bm = BitmapFactory.decodeFile(imageFileName, BitmapUtil.getHighResConfig());

            }

            // The loop repeats only while attempts remain, the response was not PDF, and no valid
            // bitmap was decoded. Starting from 3, that allows at most three attempts.
            maxAttempt--;
        } while ( maxAttempt > 0 && !isPdf  && !(bm!=null && bm.getHeight() > 0 && bm.getWidth() > 0) );

        if (!isPdf && !(bm!=null && bm.getHeight() > 0 && bm.getWidth() > 0)) {
            if ((new File(imageFileName)).exists()) {
                (new File(imageFileName)).delete();
            }
            return false;
        }
        return true;
    }


    /**
     * Reads an open http connection and saves its contents in filePath
     *
     * @param filePath
     *            absolute path to save
     * @param con
     *            connection to read from
     * @return true if success
     * @throws IOException
     */
    private static boolean saveStreamContent(String filePath, File localStorage, HttpURLConnection con) throws IOException {
        // Up to three attempts read from the same connection object. A failed attempt deletes its
        // temp file in the catch, so the existence check after the loop skips the copy in that
        // case.
        boolean success = false;
        int numRetries = 3;
        FileOutputStream out = null;
        File file = null;
        do {
            try {
                int responseCode = con.getResponseCode();
                // Any status other than 200 counts as a failed attempt and goes to the catch.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Http responseCode: " + responseCode);
                }

                // The body goes first to a uniquely named temp file in localStorage, so filePath
                // is only written from a finished attempt.
                file = File.createTempFile("application", null, localStorage);
                int bytesRead;
                String length = con.getHeaderField("Content-Length");
                out = new FileOutputStream(file);
                // Without Content-Length, a 2000 ms read timeout is set and the body is read to
                // end of stream. The unsized writeFile catches its own errors, so a timeout there
                // ends the copy with the bytes read so far.
                if (length == null) {
                    con.setReadTimeout(2000);
                    BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                    bytesRead = HelperFileUtil.writeFile(in, out);
                } else {
                    // Non-digit characters are stripped before parsing, so a header of 2,048
                    // becomes 2048. A value with no digits makes parseInt throw, which fails the
                    // attempt.
                    String tempLength = length.replaceAll("[^0-9]","");
                    BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                    int expectedLength = Integer.parseInt(tempLength);
                    bytesRead = HelperFileUtil.writeFile(in, out,  expectedLength);
                    // On an early end of stream, the sized writeFile returns fewer bytes instead
                    // of throwing, so the shortfall is turned into an exception here to fail the
                    // attempt.
                    if (bytesRead < expectedLength) {
                        throw new IOException("Incomplete download: " + bytesRead + " of " + expectedLength + " bytes");
                    }
                }
                out.close();
                // Locale.US keeps the %d digits ASCII in the script. The count sent covers only
                // this attempt's bytes.
                BrasaVia.executeJavascript(String.format(Locale.US, "incrementBytesTransfered('%d'); ", bytesRead));
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (file != null && file.exists()) {
                    file.delete();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } while (--numRetries > 0 && !success);
        // BrasaViaUtil.copy writes the temp file to filePath and also creates parent folders; the
        // temp file is removed afterwards.
        if (file != null && file.exists()) {
            (new File((new File(filePath).getParent()))).mkdirs();
            BrasaViaUtil.copy(file, new File(filePath));

            file.delete();
        }
        return success;
    }

    /**
     * Reads the URL without a timeout, retrying up to three times on error.
     *
     * @param url
     *            the URL of the file
     * @return a string with the contents, or an empty string if error.
     */
    public static String readUrl(String url) {
        // sb is cleared at the start of each attempt, so text from a failed attempt is dropped.
        StringBuffer sb = new StringBuffer();
        boolean success;
        BufferedReader in = null;
        int numRetries = 3;
        do {
            success = false;
            sb.setLength(0);
            try {
                in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                    sb.append(newline);
                }
            } catch (IOException e) {
                // Here success is set on an error and means "retry". The loop repeats after an
                // IOException and stops after the first attempt without one, for at most three
                // attempts.
                success = true;
                e.printStackTrace();
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    success = true;
                    e.printStackTrace();
                }
            }
        } while (--numRetries > 0 && success);

        // After three failed attempts, this returns whatever the last attempt read, which may be
        // partial or empty.
        return sb.toString();
    }
}
