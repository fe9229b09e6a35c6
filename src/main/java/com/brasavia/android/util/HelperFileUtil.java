/*
 * Low-level file and stream helpers shared by the other utilities. They list and extract zip
 * entries, read a text file or a URL into a string, copy one stream into another, create symbolic
 * links with the ln command, and write a .nomedia marker. Both writeFile variants copy in
 * 8192-byte chunks and close the input and output streams after a completed copy, so callers hand
 * over both streams. The sized variant also drives the application's edition progress bar through
 * the shared lastProgress field, which it resets at the start of each copy.
 */
package com.brasavia.android.util;

import com.lorsavan.Log;
import com.library.utilities.FileUtils;
import com.brasavia.android.BrasaVia;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HelperFileUtil {

    /**
     * Size of the char buffer in readFile and of the byte buffers in both writeFile methods.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Static and package-visible, so it is shared by all calls. It holds the highest percentage
     * already sent to the progress bar, and the sized writeFile resets it to 0 before each copy.
     */
    static int lastProgress;

    /**
     *
     * @param szZipFile String file name of zip file
     * @return ArrayList list contain file name in zip file, or null on error
     */
    public static ArrayList<String> getFileList(String szZipFile) {
        // A missing zip file yields an empty list, while an error opening or reading it yields
        // null. Entries are listed but never extracted.
        ArrayList<String> fileList = new ArrayList<String>();
        File zipFile = null;
        ZipFile zfZipFile = null;
        try {
            zipFile = new File(szZipFile);
            if (zipFile.exists()) {
                zfZipFile = new ZipFile(szZipFile);
                Enumeration<?> zipFileEntries = zfZipFile.entries();
                while (zipFileEntries.hasMoreElements())
                {
                    ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                    String szEntryName = entry.getName();
                    fileList.add(szEntryName);
                }
            }
        } catch (Exception e) {
            fileList = null;
            e.printStackTrace();
        } finally {
            if (zfZipFile != null) {
                try {
                    zfZipFile.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return fileList;
    }

    /**
     * @param fileName
     *            name of a text file
     * @return a string containing the contents of that file. Returns an empty
     *         string in the case of error or empty file.
     */
    public static String readFile(String fileName) {
        // FileReader decodes with the platform default charset, and the text is appended in chunks
        // of up to 8192 chars.
        char[] buf = new char[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        int numRead = 0;
        Log.log("D", "readFile fileName = "+fileName);

        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            while ((numRead = br.read(buf, 0, buf.length)) != -1) {
                sb.append(buf, 0, numRead);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file returns an empty string, the same result as an empty
            // file.
            return "";
        }
        return sb.toString();
    }

    /**
     * Pipes in's data into out's handle. Stops when in.read() returns no more bytes.
     */
    public static int writeFile(InputStream in, OutputStream out) {
        // Copies until read reports end of stream. totalBytes counts bytes written, so after a
        // caught exception it holds what was copied before the failure.
        int bytesRead, totalBytes = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            // read returns -1 at end of stream and returns 0 only for a zero-length buffer, which
            // this 8192-byte buffer is not, so > 0 ends the loop at end of stream.
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
                totalBytes += bytesRead;
            }
            // Streams are closed only after the loop completes. When an exception is caught, they
            // are left as they are and the partial count is returned.
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    /**
     * Pipes in's data into out's handle. Will stop when in.read() has returned
     * expectedSize bytes. In the event that an exception occurs, EG a socket
     * connection is dropped, the out buffer is flushed. ALWAYS check the
     * return value to ensure it equals expectedSize (unless you know what you
     * are doing). Use this in favor of writeFile.
     */
    public static int writeFile(InputStream in, OutputStream out, int expectedSize) throws Exception {
        // An expectedSize below 1 throws inside the try, so it is caught below, both streams are
        // closed, and 0 is returned. Only a flush or close failing in that catch leaves this
        // method as an exception.
        int bytesRead, totalBytes = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            // Reset for each copy so that the first percentage above 0 in this transfer reaches
            // the bar.
            lastProgress = 0;
            if (expectedSize < 1)
                throw new Exception("HelperFileUtil.writeFile: expectedSize must be > 0, was " + expectedSize);
            while (totalBytes < expectedSize) {
                // This inner try stops a failure while updating the progress UI from ending the
                // copy; such an error is only logged.
                try {
                    if (BrasaVia.getInstance().currentlyDownloadingPagesDb) {
                        // The percentage is taken before each read; for example, 512 of 2048 bytes
                        // gives 25. Because it is computed while totalBytes is still below
                        // expectedSize, 100 is never sent from here.
                        int progress = (int) ((totalBytes / (float) expectedSize) * 100);
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            BrasaVia.getInstance().editionProgressBar.setProgress(progress);
                        }
                    }
                }
                catch (Exception e) {
                    Log.log("D", "CATCH DEBUG SPLASH 7 WITH E =  " + e.getMessage());
                }
                // A read may return up to 8192 bytes even when fewer remain, so totalBytes can end
                // above expectedSize. Callers compare the result with the size they expected.
                bytesRead = in.read(buf);
                // An end of stream before expectedSize is turned into an exception caught below,
                // which closes both streams and returns the shorter count.
                if (bytesRead == -1) {
                    throw new Exception("HelperFileUtil.writeFile: got EOF before file finished");
                }
                else {
                    out.write(buf, 0, bytesRead);
                    totalBytes += bytesRead;
                }
            }
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            in.close();
            out.flush();
            out.close();
        }
        return totalBytes;
    }

    /**
     * @param zipFile
     *            the path the the zip file
     * @param outputFolder
     *            the folder to extract the contents to
     * @modifies performs file i/o
     * @return TRUE iff the extraction is successful
     */
    public static boolean unzip(String zipFile, File outputFolder) {
        // A failed entry marks the result false, but extraction continues with the next entry.
        // Failing to open the archive ends the method at once.
        boolean success = true;
        try {
            ZipFile z = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> e = z.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();

                // Directory entries are skipped because the parent folders of each file entry are
                // created below.
                if (ze.isDirectory())
                    continue;

                BufferedOutputStream bos = null;
                try {
                    String fileName = ze.getName();
                    // Entries whose canonical path leaves outputFolder, such as ../x, are refused,
                    // and only that entry fails.
                    if (!isInsideFolder(outputFolder, new File(outputFolder, fileName))) {
                        throw new IOException("Zip entry outside of output folder: " + fileName);
                    }
                    // For img/p1/a.png, lastSlash is 6 and img/p1 is created under outputFolder.
                    // An entry with no slash, or only a leading one, creates no folder.
                    int lastSlash = ze.getName().lastIndexOf("/");
                    if (lastSlash > 0 && lastSlash != fileName.length()) {
                        String fileFolder = ze.getName().substring(0, lastSlash);
                        FileUtils.forceMkdir(outputFolder.getAbsolutePath() + "/" + fileFolder);
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(outputFolder.getAbsolutePath() + "/" + fileName));

                    // writeFile closes bos after a full copy. The finally close covers the cases
                    // where writeFile or the stream setup failed.
                    writeFile(z.getInputStream(ze), bos);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    success = false;
                } finally {
                    if (bos != null) bos.close();
                }
            }
            z.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Same canonical-prefix test as in BrasaViaUtil: appending the separator keeps /a/bc from
     * counting as inside /a/b.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Creates the link's parent folder, then runs ln -s to link symLrealPath to realPath, with
     * doubled slashes collapsed first. exec starts the process without waiting, and the exit
     * status is not read, so a link that cannot be made goes unreported.
     */
    public static void makeSymLink(String realPath, String symLrealPath) {
        try {
            // Each path is passed as a separate argument so spaces cannot split or add arguments
            String[] command = {"ln", "-s", realPath.replace("//", "/"), symLrealPath.replace("//", "/")};
            Runtime runtime = Runtime.getRuntime();
            new File(new File(symLrealPath).getParent()).mkdirs();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the URL's content with the named charset and joins the lines with no separator, so
     * a\nb yields ab. Any error, including a bad URL or an unknown charset, is swallowed. Whatever
     * was read so far is returned, which is empty when the URL cannot be opened.
     */
    public static String downloadStreamFromURLWithCharset(String pageUrl, String encode) {
        StringBuilder sb = new StringBuilder();
        URL url;
        InputStream is = null;
        BufferedReader br = null;
        String line;
        try {
            url = new URL(pageUrl);
            is = url.openStream(); // throws an IOException
            br = new BufferedReader(new InputStreamReader(is, encode));

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (MalformedURLException mue) {
        } catch (Exception ioe) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes a small .nomedia file into localStorage. Android's media scanner skips folders that
     * contain a file with this name, so the bytes written do not matter.
     */
    static void saveNoMediaFile(String localStorage) {
        File idx =  new File(localStorage, ".nomedia");
        byte[] message = new String("data to write to file").getBytes();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            FileOutputStream fos = new FileOutputStream(idx);
            writeFile(bais, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
