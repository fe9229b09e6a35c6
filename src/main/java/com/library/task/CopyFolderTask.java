/*
 * Copies a directory in the background, taking the first argument as the source and the second as
 * the destination, optionally clearing the destination first, and shows a short toast only on
 * success.
 */
package com.library.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CopyFolderTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private boolean deleteFolderIfExists;

    public CopyFolderTask(Context context, boolean deleteFolderIfExists) {
        this.context = context;
        this.deleteFolderIfExists = deleteFolderIfExists;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With fewer than two paths it returns false and touches no files.
        if (params.length < 2) {
            return false;
        }
        try {
            // Deleting first means files found only in the old destination do not survive the
            // copy.
            if (deleteFolderIfExists) {
                File dest = new File(params[1]);
                FileUtils.deleteDirectory(dest);
            }
            File src = new File(params[0]);
            File dest = new File(params[1]);
            FileUtils.copyDirectory(src, dest);
        } catch (IOException ignored) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean copyFinished) {
        super.onPostExecute(copyFinished);
        if (copyFinished) {
            Toast.makeText(context, "Finished", Toast.LENGTH_SHORT).show();
        }
    }
}
