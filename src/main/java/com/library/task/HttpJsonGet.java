package com.library.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous connection to a url in order to get json resource,
 *      also it supports multiple header parameters, custom time outs, attempts, progress bar
 *      to show loading message to the user with view changes, also it is possible to handle errors.
 */
public class HttpJsonGet extends AsyncTask<String, Void, JSONObject> {
    /**
     * Both timeouts are in milliseconds, 10 seconds each unless changed through the setters.
     */
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * By default there is a single try with no retry.
     */
    private static final int MIN_ATTEMPT = 1;
    private static final String TAG = "HTTP_JSON_GET";

    private Map<String, String> headers;

    private int connectionTimeout;
    private int readTimeout;
    private int attempt;
    /**
     * Progress bar
     */
    private ProgressDialog progress;
    /**
     * Url that is requesting
     */
    private String url;
    /**
     * Error listener that is triggered once an error occurs
     */
    private HttpJsonGetErrorListener errorListener;
    /**
     * Finish listener that is triggered once the connection is finished
     */
    private HttpJsonGetFinishListener finishListener;
    /**
     * Response code of server
     */
    private int responseCode;
    /**
     * A weak reference lets the activity be collected while the request runs, so every use reads
     * get() again.
     */
    private WeakReference<Activity> activityWeakReference;
    private boolean showProgress = false;

    /**
     * Constructor for creating the object that requests the server
     * @param activity current activity, kept as a weak reference
     */
    public HttpJsonGet(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        headers = new HashMap<>();
        attempt = MIN_ATTEMPT;
        readTimeout = READ_TIMEOUT;
        connectionTimeout = CONNECTION_TIMEOUT;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // The NullPointerException catch covers the activity being collected between the check
            // and get().
            if (showProgress && isActivityRunning()) {
                progress = new ProgressDialog(activityWeakReference.get());
                progress.setMessage(activityWeakReference.get().getString(R.string.msg_loading_message));
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();
            }
        } catch (NullPointerException e) {
            Log.log(TAG, "Failed to get activity weak reference");
        }
    }

    @Override
    protected JSONObject doInBackground(String... jsonLinks) {
        JSONObject jsonObject = null;
        // Null or empty input returns null, which triggers the error listener.
        if (jsonLinks != null && jsonLinks.length > 0) {
            String link = StringUtils.addProtocolDefault(jsonLinks[0]);
            int attemptTry = 0;
            // Stops at the first parsed object. readUrl returns "" when the connection fails, and
            // JSONObject rejects that, so network errors are retried too. With attempt 3, two
            // failures and then a success make three requests.
            while (attemptTry < attempt && jsonObject == null) {
                try {
                    Log.log(TAG, "try to get json -> url = " + link + ", attempt = " + (attemptTry + 1));
                    String jsonText = readUrl(link);
                    jsonObject = new JSONObject(jsonText);
                } catch (JSONException e) {
                    Log.log(TAG, "Failed to parse json -> attempt =  " + (attemptTry + 1));
                    e.printStackTrace();
                }
                attemptTry++;
            }
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        try {
            if (showProgress && progress != null && isActivityRunning()) {
                progress.dismiss();
            }
        } catch (NullPointerException e) {
            Log.log(TAG, "Failed to get activity weak reference");
        }

        // Exactly one listener is called, chosen by whether parsing succeeded. url is set only by
        // load, so calling execute directly passes null here.
        if (jsonObject != null && finishListener != null) {
            finishListener.onFinish(jsonObject, url);
        }
        if (jsonObject == null && errorListener != null ) {
            errorListener.onError(responseCode, getErrorMessage());
        }
    }

    private boolean isActivityRunning() {
        Activity activity = activityWeakReference.get();
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    private String getErrorMessage() {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            // responseCode comes from the last response received; it stays 0 if no response
            // arrived. Every code other than 401 gets the generic connection message.
            if (responseCode == 401) {
                // Not authorized, missing or wrong api key or secret
                return activity.getString(R.string.error_auth_api_key);
            } else {
                return activity.getString(R.string.error_internet_connection);
            }
        } else {
            // With the activity gone there is no way to look up the strings.
            return "";
        }
    }

    /**
     * Loads the url json resource from the internet
     * @param url server url address
     */
    public void load(String url) {
        // Must be set before execute, because onPostExecute passes it on. An AsyncTask runs only
        // once, so each instance can be loaded only once.
        this.url = url;
        execute(url);
    }

    /**
     * Adds error listener to the class
     * @param listener error listener that is triggered once an error has occurs
     * @return current instance
     */
    public HttpJsonGet addErrorListener(HttpJsonGetErrorListener listener) {
        errorListener = listener;
        return this;
    }

    /**
     * Adds finish listener to the class
     * @param listener finish listener that is triggered once the connection has finished
     * @return current instance
     */
    public HttpJsonGet addFinishListener(HttpJsonGetFinishListener listener) {
        finishListener = listener;
        return this;
    }

    /**
     * Setup a read timeout for the connection
     * @param timeout read timeout value in milliseconds
     * @return current instance
     */
    public HttpJsonGet setReadTimeout(int timeout) {
        // Values of zero or less are ignored and the current timeout is kept.
        if (timeout > 0) {
            readTimeout = timeout;
        }
        return this;
    }

    /**
     * Setup a connection timeout for the connection
     * @param timeout connection timeout value in milliseconds
     * @return current instance
     */
    public HttpJsonGet setConnectionTimeout(int timeout) {
        if (timeout > 0) {
            connectionTimeout = timeout;
        }
        return this;
    }

    /**
     * Setup an attempt value for the connection
     * @param attempt how many times should try to connect again, till its not null
     * @return current instance
     */
    public HttpJsonGet setAttempt(int attempt) {
        // Values of 1 or less are ignored and the current count is kept.
        if (attempt > MIN_ATTEMPT) {
            this.attempt = attempt;
        }
        return this;
    }

    /**
     * Sets showing the progress bar to true
     * @param showProgress to show progress bar while running in background
     * @return current instance
     */
    public HttpJsonGet showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /**
     * Used for adding a header parameter to the connection
     * @param key header key
     * @param value header value
     * @return current instance
     */
    public HttpJsonGet addHeaderParam(String key, String value) {
        // Adding the same key again replaces its value.
        headers.put(key, value);
        return this;
    }

    /**
     * Accesses the url from the internet and returns the content that is been downloaded
     * @param myurl url link to read the content from
     * @return url downloaded content, empty if the connection failed
     */
    public String readUrl(String myurl) {
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // Each line gets the platform separator, including the last, so the content ends with one.
        String newline = System.getProperty("line.separator");
        BufferedReader in = null;
        HttpURLConnection con = null;

        try {

            URL url = new URL(myurl);
            con = (HttpURLConnection) url.openConnection();
            // Once this becomes false it stays false for every later hop.
            boolean sendHeaders = true;

            boolean redirect;
            do {
                redirect = false;
                if (sendHeaders) {
                    Iterator it = headers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        con.setRequestProperty(key, headers.get(key));
                        Log.log(TAG, "Add param -> key = " + key);
                    }
                }

                // Each redirect opens a new connection with default settings, so method and
                // timeouts are set again on every hop.
                con.setRequestMethod("GET");
                con.setConnectTimeout(connectionTimeout);
                con.setReadTimeout(readTimeout);

                // getResponseCode sends the request, so headers and settings must be applied
                // before this call.
                responseCode = con.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Only these codes cause the new location to be requested with the headers again
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                    String newUrl = con.getHeaderField("Location");
                    URL nextUrl = new URL(newUrl);
                    // Each hop is compared with the first url, not with the previous hop. Headers
                    // stop once the chain leaves that host or drops from https.
                    sendHeaders = sendHeaders && isSameHost(url, nextUrl);
                    con.disconnect();
                    con = (HttpURLConnection) nextUrl.openConnection();
                }

            } while (redirect);

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));

            while ((line = in.readLine()) != null) {
                stringBuilder.append(line).append(newline);
            }

        } catch (Exception e) {
            Log.log(TAG, "Connection failed -> " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Checks whether a redirect target stays on the host of the requested url
     * without moving from https to http
     * @param from url that was requested
     * @param to url of the redirect target
     * @return true if the request headers may be sent to the target
     */
    private static boolean isSameHost(URL from, URL to) {
        // A missing host on either side counts as a different host. Hosts are compared ignoring
        // case.
        if (from.getHost() == null || !from.getHost().equalsIgnoreCase(to.getHost())) {
            return false;
        }
        // Going from https to http is refused even on the same host, while http to https is
        // allowed.
        return !("https".equalsIgnoreCase(from.getProtocol())
                && !"https".equalsIgnoreCase(to.getProtocol()));
    }
}
