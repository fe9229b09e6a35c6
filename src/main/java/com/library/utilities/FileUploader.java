/*
 * Sends one local file as a single-part multipart/form-data POST and returns the response body as
 * text. The constructor fixes the target URL once. upload rejects names without an extension,
 * writes the bytes between a part header from getContentInfo and a closing boundary from
 * getEndInfo, then reads the reply line by line. Each upload opens its own connection, so one
 * instance can send several files in turn.
 */
package com.library.utilities;

import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUploader {
    private final String CrLf = "\r\n";
    private final String twoHyphens = "--";
    private final String boundary = "*****";
    private final String api;

    public FileUploader(final String baseURL) {
        this.api = (baseURL.indexOf("http://") == 0 || baseURL.indexOf("https://") == 0) ?
                baseURL : "http://".concat(baseURL);
    }

    @SuppressWarnings("all")
    private static String getFileExtension(@NonNull String filePath) {
        String fileName = null;
        int dot = filePath.lastIndexOf(".");
        // A dot right after the last separator (or at index 0) is a leading-dot name with no
        // extension. Only the last path segment counts, so a dot in a directory name does not pass.
        if ((dot > filePath.lastIndexOf(File.separatorChar) + 1)) fileName = filePath.substring(dot + 1);
        return fileName;
    }

    /**
     * The part header is an opening boundary line and a Content-Disposition naming the form field
     * uploadedfile and the file name, then a blank line before the raw bytes.
     */
    private String getContentInfo(String fileName) {
        return twoHyphens + boundary + CrLf + "Content-Disposition: form-data; " +
                "name=\"uploadedfile\"; filename=\"" + fileName + "\";" + CrLf + CrLf;
    }

    /**
     * The closing delimiter is the boundary with a trailing "--", preceded by CRLF to end the file
     * content.
     */
    private String getEndInfo() {
        return CrLf + twoHyphens + boundary + twoHyphens + CrLf;
    }

    public String upload(File f) throws IOException {
        // A path without an extension is rejected before any network work starts.
        if (getFileExtension(f.getPath()) == null) {
            throw new IOException("Invalid file type");
        }
        final String contentData = getContentInfo(f.getName());
        final String contentEnd = getEndInfo();
        try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
            // The byte count comes from available() on the buffered stream, and the copy loop
            // below writes exactly that many single bytes. Content-Length adds the header and
            // trailer string lengths, which equal their byte counts because writeBytes emits one
            // byte per char.
            final int fileLength = is.available();
            final URL url = new URL(api);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            final int headerLen = contentData.length() + contentEnd.length();
            final int totalLen = headerLen + fileLength;
            connection.setRequestProperty("Content-Length", String.valueOf(totalLen));
            connection.setRequestProperty("uploadedfile", f.getName());
            connection.setUseCaches(false);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.writeBytes(contentData);
                for (int i = 0; i < fileLength; i++) {
                    out.write(is.read());
                }
                out.writeBytes(contentEnd);
                out.flush();
            }
            final StringBuilder sb;
            // Response lines are joined without their line breaks. An HTTP error status makes
            // getInputStream throw IOException, which reaches the caller.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            }
            return sb.toString();
        }
    }
}
