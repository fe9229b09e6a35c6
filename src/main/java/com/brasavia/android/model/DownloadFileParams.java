/*
 * Keeps a download's source and target as strings and converts them on demand. getRemoteUrl builds
 * a new URL on each call and throws MalformedURLException for a bad address. getLocalFile builds a
 * new File on each call.
 */
package com.brasavia.android.model;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Input of DownloadFileTask: remote url, local file (its folder is created) and whether the file is a zip ("1").
 */
public class DownloadFileParams {
    private final String remoteUrl;
    private final String localPath;
    private final boolean zipFile;

    public DownloadFileParams(String remoteUrl, String localPath, String zipFlag) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        // Only the exact string "1" marks a zip; null, "0" or "true" all mean the file is not a
        // zip.
        this.zipFile = "1".equals(zipFlag);
        File parent = new File(localPath).getParentFile();
        if (parent != null) parent.mkdirs();
    }

    public URL getRemoteUrl() throws MalformedURLException {
        return new URL(remoteUrl);
    }

    public File getLocalFile() {
        return new File(localPath);
    }

    public boolean isZipFile() {
        return zipFile;
    }

    @Override
    public String toString() {
        return "DownloadFileParams{remoteUrl=" + remoteUrl + ", localPath=" + localPath + ", zip=" + zipFile + "}";
    }
}
