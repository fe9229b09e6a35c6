/*
 * Helpers for the edition files kept in local storage. They copy files, pull a page PDF out of a
 * downloaded archive, and extract whole archives next to the zip while keeping each entry inside
 * that folder. They can also mirror each extracted file as a symbolic link under a second root.
 * Byte copying is delegated to HelperFileUtil.writeFile, which closes both streams itself. The
 * remaining methods parse values out of URL strings, map the device orientation to 0 or 90
 * degrees, rewrite text.gif file names, and check whether pagetext.pdf already exists in
 * archive.zip or in the storage folder.
 */
package com.brasavia.android.util;

import android.content.res.Configuration;

import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BrasaViaUtil {

    private static final int BUFFER = 1024;

    /**
     * Creates the destination's parent folders first, so the FileOutputStream can be opened in a
     * folder that does not exist yet.
     */
    public static void copy(File src, File dst) throws IOException {
        new File(dst.getParent()).mkdirs();
        FileInputStream isFrom = new FileInputStream(src);
        try {
            FileOutputStream os = new FileOutputStream(dst);
            try {
                // writeFile closes both streams after a normal copy. The finally blocks still
                // close them when writeFile returns early after catching an error, and closing
                // these file streams a second time does nothing.
                HelperFileUtil.writeFile(isFrom, os);
            } finally {
                os.close();
            }
        } finally {
            isFrom.close();
        }
    }

    /**
     * Writes the archive's top-level entry named exactly pagetext.pdf into the folder that holds
     * the archive. For example, /data/ed/archive.zip yields /data/ed/pagetext.pdf. Errors are
     * printed and not thrown.
     */
    static void extractPdfFromZip(String archiveFile) {
        ZipEntry entry;
        final int BUFF_SIZE = 2048;

        ZipFile zip = null;
        try {
            zip = new ZipFile(archiveFile);
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements())
            {
                entry = zipFileEntries.nextElement();
                // compareTo returns 0 only for equal strings, so an entry inside a subfolder, such
                // as x/pagetext.pdf, is not matched.
                if (entry.getName().compareTo("pagetext.pdf") == 0) {

                    int lastSlash = archiveFile.lastIndexOf("/");
                    // Keeps the archive's folder including its trailing slash. With no slash in
                    // the path, lastSlash is -1 and the prefix is empty, so the file is written
                    // relative to the working directory.
                    String newPath = archiveFile.substring(0, lastSlash +1);
                    BufferedInputStream is;
                    BufferedOutputStream dest;
                    try {
                        // Write the file to the file system
                        is = new BufferedInputStream(zip.getInputStream(entry));
                        dest = new BufferedOutputStream(new FileOutputStream(newPath + entry.getName()), BUFF_SIZE);
                        HelperFileUtil.writeFile(is, dest);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Passes the text after the first '?' to StringUtils.getParams. Without a '?', indexOf gives
     * -1 and the +1 makes it 0, so the whole string is passed.
     */
    public static HashMap<String, String> fetchParams(String url) {
        return StringUtils.getParams(url.substring(url.indexOf("?")+1));
    }

    /**
     * Extracts every entry into the folder that contains the zip, returns the entry names in
     * archive order, and deletes the zip once all entries are written. Any exception, including an
     * entry that escapes the folder, yields null, and files already extracted stay on disk. A
     * missing zip returns an empty list. When weburl differs from baseInternalPrivateStorage, each
     * extracted file also gets a symbolic link at the path made by replacing weburl with that
     * base. For example, /sd/app/ed/a.jpg with weburl /sd/app and base /data/app is linked from
     * /data/app/ed/a.jpg.
     */
    public static ArrayList<String> getFileListAndExtractAll(String szZipFile, String weburl, String baseInternalPrivateStorage){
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
                    // Names are recorded before validation, but a rejected entry throws and the
                    // whole list is replaced by null.
                    fileList.add(szEntryName);

                    String folderName = szZipFile.substring(0,szZipFile.lastIndexOf("/") + 1);
                    String fileName = folderName + entry.getName();
                    // Rejects names such as ../x that resolve outside the zip's folder once
                    // canonicalized.
                    if (!isInsideFolder(new File(folderName), new File(fileName))) {
                        throw new IOException("Zip entry outside of output folder: " + entry.getName());
                    }
                    // Directory entries only create the folder; no file or link is made for them.
                    if (entry.isDirectory()) {
                        new File(fileName).mkdirs();
                        continue;
                    }
                    // Creates parent folders for entries whose directory entry is absent or
                    // appears later in the archive.
                    File parentFolder = new File(fileName).getParentFile();
                    if (parentFolder != null) {
                        parentFolder.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
                    HelperFileUtil.writeFile(new BufferedInputStream(zfZipFile.getInputStream(entry)), bos);
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (!weburl.equals(baseInternalPrivateStorage)) {
                        String symbolicLink = fileName.replace(weburl, baseInternalPrivateStorage);
                        HelperFileUtil.makeSymLink(fileName, symbolicLink);
                    }
                }
                // The zip is closed before the file is deleted, since the open ZipFile still
                // refers to it.
                zfZipFile.close();
                zipFile.delete();
            }
        } catch (Exception e) {
            fileList = null;
            e.printStackTrace();
        } finally {
            if (zfZipFile != null) {
                try {
                    zfZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileList;
    }

    /**
     * Appends a separator to the canonical base so that a sibling like /a/bc is not taken as
     * inside /a/b. Canonicalization resolves symbolic links and .. parts on both paths before they
     * are compared.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public static String getLun(final String url) {
        // Returns the one character after "lun=", or null without "lun=". Example: "?lun=3&x=1" gives "3".
        int lunIndex = url.indexOf("lun=");
        if (lunIndex < 0) {
            return null;
        }
        return url.substring(lunIndex+4, lunIndex+5);
    }

    /**
     * Maps the application's current configuration to degrees: 90 only for landscape, and 0 for
     * portrait and for any other orientation value.
     */
    public static int getOrientation() {
        if(BrasaVia.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 90;
        } else {
            return 0;
        }
    }

    /**
     * True for every orientation other than landscape, since getOrientation reports 0 for all of
     * them.
     */
    public static boolean isPortrait() {
        return getOrientation() == 0;
    }

    /**
     * replaceAll treats the pattern as a regular expression, so '.' matches any character and
     * every occurrence in the path is replaced. For example, /x/p1text.gif becomes
     * /x/p1pagetext.pdf.
     */
    static String getPdfFileName(String localImagePath) {
        return localImagePath.replaceAll("text.gif", "pagetext.pdf");
    }

    static String getPngFileName(String imageFileName) {
        return imageFileName.replaceAll("text.gif", "text.png");
    }

    /**
     * matches must cover the whole string, so a path ending in text.gif returns false. Only a name
     * of exactly that form returns true, with '.' matching any one character.
     */
    static boolean isMidResText(String imageFileName) {
        return imageFileName.matches("text.gif");
    }

    /**
     * Checks archive.zip inside localStorage first and then the folder itself. An IOException from
     * the zip check, such as from an unreadable archive, returns false before the folder is looked
     * at.
     */
    public static boolean pagetextPdfAlreadyExists(String localStorage) {
        boolean isInZip;
        boolean isInFolder;
        String archiveFile = localStorage + "/archive.zip";
        try {
            isInZip = pagetextPdfIsInZip(archiveFile);
            isInFolder = pagetextPdfIsInFolder(localStorage);
            if (isInZip || isInFolder) {
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks only at direct children, by exact name, so a pagetext.pdf in a subfolder is not found.
     * A missing path or a non-folder gives false, and a null from listFiles is treated as not
     * found.
     */
    private static boolean pagetextPdfIsInFolder(String localStorage) throws IOException {
        File parentDir = new File(localStorage);
        if(parentDir.exists() && parentDir.isDirectory()) {
            File[] files = parentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().equals("pagetext.pdf")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Receives the archive path, not a folder. A missing archive gives false without being opened;
     * a present archive is opened only to look up the top-level pagetext.pdf entry.
     */
    private static boolean pagetextPdfIsInZip(String localStorage) throws IOException {
        ZipFile zf;
        ZipEntry ze = null;
        if( (new File(localStorage)).exists()) {
            zf = new ZipFile(localStorage);
            ze = zf.getEntry("pagetext.pdf");
            zf.close();
        }
        return ze != null;
    }
}
