/*
 * Runs the request on its own thread. It parses the query parameters, downloads the toLoad address
 * into an archive file under the app's files directory, and then reports the outcome on the
 * JavaScript channel named by lun.
 */
package com.brasavia.android.task;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.WebUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Handles local://xcj_loadFullPage?toLoad=&localUrl=&type=graph|text&lun=: downloads the page's
 * high-resolution archive to files/localUrl/archive.zip+type, where PageView and BitmapUtil read
 * the pag_*.jpg / pag_*.gif boxes from, then confirms the channel.
 */
public class LoadZippedFullPageThread extends Thread {
    private static final String TAG = "LOAD_ZIPPED_FULL_PAGE";
    private final String url;

    public LoadZippedFullPageThread(String url) {
        this.url = url;
        setName("LoadZippedFullPageThread");
    }

    @Override
    public void run() {
        // Parses everything after the first '?'. If there is none, indexOf gives -1 and the whole
        // url is parsed.
        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
        boolean ok = false;
        try {
            String filesDir = SharedFunctions.getFilesDirPath(BrasaVia.getInstance());
            // Any type other than text, including a missing one, falls back to graph.
            String type = "text".equals(params.get("type")) ? "text" : "graph";
            // A missing localUrl makes replace throw a NullPointerException. The catch below
            // handles it, so nothing is downloaded and ok stays false.
            File archive = new File(filesDir + params.get("localUrl").replace("./", "/"), "archive.zip" + type);
            String base = new File(filesDir).getCanonicalPath() + File.separator;
            // Downloads only when the canonical archive path, with '..' segments and links
            // resolved, lies under the canonical files directory. Otherwise ok stays false.
            if (archive.getCanonicalPath().startsWith(base)) {
                archive.getParentFile().mkdirs();
                ok = WebUtil.saveUrl(archive.getAbsolutePath(), params.get("toLoad"), new File(filesDir));
            }
        } catch (Exception e) {
            Log.log(TAG, "download failed " + e.getMessage());
        }
        if (params.get("lun") != null) {
            // Passes !ok, which is true when the download failed, threw or was skipped. Without
            // lun no confirmation is sent.
            BrasaVia.getInstance().confirmJavascriptChannel(params.get("lun"), !ok);
        }
    }
}
