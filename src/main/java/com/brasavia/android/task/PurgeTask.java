/*
 * Works in the three AsyncTask steps. onPreExecute, on the UI thread, picks the issue folders to
 * remove, reports their pages databases through the callback and fills toDelete. doInBackground
 * then deletes those folders, and onPostExecute calls onFinish. AsyncTask runs these steps in that
 * order, so the list is complete before the background step reads it.
 */
package com.brasavia.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsavan.SharedFunctions;
import com.library.utilities.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Before an issue is downloaded into folder (relative to the files directory), deletes the oldest
 * sibling issue folders (those holding a *_pages.db) so that, with the new one, no more issues
 * than the stored-editions limit are kept. Each pages database is reported before its folder is
 * deleted; onFinish runs on the UI thread.
 */
public class PurgeTask extends AsyncTask<Void, Void, Void> {

    public interface PurgeCallback {
        void onDeleteIssueDatabase(String dbPath);

        void onFinish();
    }

    private final Context context;
    private final String folder;
    private final PurgeCallback callback;
    private final List<File> toDelete = new ArrayList<>();

    public PurgeTask(Context context, String folder, PurgeCallback callback) {
        this.context = context;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        String filesDir = SharedFunctions.getFilesDirPath(context);
        File current = new File(filesDir, folder);
        File parent = current.getParentFile();
        // The sibling scan is skipped when folder is empty or has no parent. A null from listFiles
        // also ends here. In both cases toDelete stays empty and only onFinish follows.
        File[] siblings = parent == null || folder.isEmpty() ? null : parent.listFiles();
        if (siblings == null) {
            return;
        }
        List<File> issues = new ArrayList<>();
        for (File sibling : siblings) {
            // The folder about to be downloaded is never a candidate, and sibling folders without
            // a pages database are left alone.
            if (sibling.isDirectory() && !sibling.getName().equals(current.getName()) && getPagesDbs(sibling).length > 0) {
                issues.add(sibling);
            }
        }
        Collections.sort(issues, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts newest first by modification time, so the oldest issues sit at the end of
                // the list.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // One slot is kept for the new issue. For example, a limit of 3 keeps the two newest
        // siblings and deletes from index 2 on, while a limit of 0 or 1 deletes every sibling
        // issue.
        int keep = Math.max(SharedFunctions.getMaxNumberOfEditionToStore(context) - 1, 0);
        for (int i = keep; i < issues.size(); i++) {
            for (File db : getPagesDbs(issues.get(i))) {
                // The reported path is relative to the files directory: the first
                // filesDir.length() characters are cut off.
                callback.onDeleteIssueDatabase(db.getAbsolutePath().substring(filesDir.length()));
            }
            toDelete.add(issues.get(i));
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (File issue : toDelete) {
            try {
                // A failed deletion is printed, and the remaining folders are still deleted.
                FileUtils.forceDelete(issue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        callback.onFinish();
    }

    private static File[] getPagesDbs(File dir) {
        // A null from listFiles becomes an empty array, so callers can read length directly.
        File[] dbs = dir.listFiles((d, name) -> name.endsWith("_pages.db"));
        return dbs == null ? new File[0] : dbs;
    }
}
