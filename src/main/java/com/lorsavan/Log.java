/*
 * Keeps one process-wide logger that writes tagged messages to logcat and, while file logging is
 * on, appends them to a per-session text file under the app's files directory, which can later be
 * uploaded. initInstance must run once with a Context before file output or upload can work,
 * because the constructor builds the upload URL from string resources and creates the file. Static
 * log calls made before that reach logcat only. createLogFile turns file logging off if the file
 * cannot be created, and isAllowedByFilters decides which tags pass in non-debug builds.
 * sendLogFile hands the URL and file path to an AsyncTask that uploads in the background and
 * reports the outcome through a callback.
 */
package com.lorsavan;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsavan.listener.CallbackResult;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUploader;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton Log.class: il nome del file di log è il sessionName (yyyyMMdd_HHmm).
 * La classe deve essere inizializzata con Log.initInstance(Context context).
 *
 * Scrive su file di log i messaggi che possono servire all'esecuzione di test applicativi.
 * La scrittura su file avviene solo se enableLogFile è true.
 */

@SuppressWarnings("ResultOfMethodCallIgnored")
public class Log {
    private static Log instance;
    private String filePath;
    private String sessionName;
    private File log;
    /**
     * File logging starts enabled only when this version string contains "beta". createLogFile can
     * later switch it off, and since the field is static that affects every caller.
     */
    private static boolean enableLogFile =  "2.9.07".contains("beta");
    private String api;

    /**
     * Tag substrings that still reach logcat in non-debug builds while file logging is off.
     */
    private static String[] logsFilter = {"PUSH","LOCAL"};

    private Log(Context context) {
        this.sessionName = generateSessionName();
        String server = getMaster(context);
    	// The upload endpoint is derived once here from the host chosen by getMaster, and
    	// sendLogFile reuses it.
    	this.api = StringUtils.addProtocolDefault(SharedFunctions.defaultAndroidCall(server, context.getString(R.string.pSetup), "upload_log"));
        filePath = context.getFilesDir()+"/logs";
        // Runs last because the file path is built from filePath and sessionName, assigned above.
        createLogFile();

    }


    /**
     * With more than three dot-separated labels the first label becomes "server", e.g. n1.p.q.r
     * (four labels) gives server.p.q.r. String.replace swaps every occurrence of that label's
     * text, not just the leading one.
     */
    private String getMaster(Context context){
        String temp = StringUtils.removeProtocol(context.getString(R.string.serverName));

        String[] serverSplt = temp.split("\\.");

        // Con più di tre parti nel nome host si usa il server di amministrazione
        if(serverSplt.length > 3)
            return temp.replace(serverSplt[0],"server")
                    .replace(".app.brasavia",".admin.brasavia");

        // Returns the resource value as stored, so here the protocol removed into temp is kept.
        return context.getString(R.string.serverName);
    }

    /**
     * Only the first call builds the logger, and later calls keep the existing instance even with
     * a different Context.
     */
    public static void initInstance(Context context){
        if(instance == null)
            instance = new Log(context);
    }

    public static Log getInstance(){
        return instance;
    }

    public static boolean isLogFileEnabled(){ return enableLogFile; };
    private String generateSessionName(){
        return new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH).format(new Date());
    }

    public static void log(String msg){
        log("LOG_GENERIC", msg);
    }

    /**
     * In non-debug builds a tag that fails isAllowedByFilters is dropped entirely. File output
     * also needs an initialized instance.
     */
    public static void log(String tag, String msg) {
        if(!AppUtils.isDebug() && !isAllowedByFilters(tag)) return;

        android.util.Log.d(tag, msg);
        if(instance!= null && enableLogFile){
            instance.addLogToFile(tag + " -> " + msg);
        }
	}
	
	private void addLogToFile(String message){
        FileWriter fw = null;
        try {
            // Appends while the file is under 10 MB. At that size the writer opens in overwrite
            // mode, so the file restarts with just this message.
            Boolean o = FileUtils.getSizeInMegabytes(FileUtils.getSizeOfFile(log)) < 10;
            fw = new FileWriter(log, o);
            fw.write(message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle even when the write fails. Both failures are
            // only printed, so logging does not throw IOException to callers.
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	private void createLogFile(){
		if(enableLogFile){
            File file = new File(filePath);
            if(!file.exists())
                file.mkdirs();
            FileUtils.clearFolder(filePath);

			log = new File(filePath + "/"+ sessionName +".txt");
			try {
				// File logging stays on only if a new file was actually created. If createNewFile
				// returns false or throws, logging is disabled for the whole process.
				enableLogFile = log.createNewFile();
			} catch (IOException e) {
				enableLogFile = false;
			}
		}
	}

    /**
     * With file logging on, every tag passes. Otherwise a non-null tag passes if it contains PUSH
     * or LOCAL anywhere: "LOCAL_NOTIF" passes, "LOG_GENERIC" does not.
     */
    private static boolean isAllowedByFilters(String tag){
        if(isLogFileEnabled()) return true;
        if(tag != null)
            for(String f : logsFilter)
                if(tag.contains(f)) return true;
        return false;
    }

    /**
     * When file logging is disabled this does nothing and the callback is not called.
     */
    public void sendLogFile(CallbackResult callback) {
        if(isLogFileEnabled()) {
            UploadFileAsync task = new UploadFileAsync(callback);
            task.execute(api, log.getPath());
        }
    }

    private class UploadFileAsync extends AsyncTask<String, Void, Boolean> {
        private CallbackResult callback;

        UploadFileAsync(CallbackResult cb) {
            callback = cb;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the upload URL and params[1] the log file path, in the order
            // sendLogFile passes them.
            FileUploader fileUploader = new FileUploader(params[0]);
            try {
                // These messages go through log() with the generic tag, so they reach logcat only
                // in debug builds or while file logging is on.
                Log.log("LOG UPLOADED -> " + fileUploader.upload(new File(params[1])));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.log("ERROR ON UPLOADED");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread with the value returned by doInBackground, and a null
            // callback is skipped.
            if (callback != null) callback.onResult(result);
        }
    }

}
