package com.library.task;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Instance of Volley networking queue.
 */
public class VolleyInstance {
    /**
     * Maximum number of attempts: {@value #MAX_ATTEMPTS}
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Volley queue instance as singleton
     */
    private static VolleyInstance instance;

    /**
     * Request queue for volley to manage all requests in queue
     */
    private RequestQueue queue;

    /**
     * Private constructor, the instance is created by {@link #start(Context)}
     */
    private VolleyInstance() {}

    /**
     * Initializes the volley queue instance
     *
     * @param context application context for creating the instance
     */
    public static void start(Context context) {
        // Each call builds a new instance with a new queue. getInstance returns null until this
        // has run.
        instance = new VolleyInstance();
        instance.startQueue(context);
    }

    /**
     * Stops the request queue if an instance exists
     */
    public static void stop() {
        // The instance is kept after stopping, so getInstance still returns it. Requests added
        // later wait until the queue is started again.
        if (instance != null) {
            instance.stopQueue();
        }
    }

    /**
     * Retrieves the instance of this class
     *
     * @return return a created instance or null if none
     */
    public static VolleyInstance getInstance() {
        return instance;
    }

    /**
     * Starts a request for getting a String from url
     *
     * @param url      string url
     * @param callback callback that is fired with the response or the error
     */
    public void stringRequest(String url, final VolleyCallback callback) {
        // The callback must not be null; it is only used when the response or error arrives.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onStringResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        });

        addToQueue(stringRequest);
    }

    /**
     * Tries to request data from url but with json format, but this is done synchronous thats
     * why it should be called by a background thread (AsyncTask)
     *
     * @param url string url
     * @return returns the json response or null if none
     */
    public JSONObject syncJsonRequest(String url) {
        // Volley delivers results on the main thread by default. Blocking the main thread in get()
        // would stop that delivery from running.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, future, future);
        addToQueue(request);

        try {
            return future.get(); // blocks the thread until response
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and request errors both give null, so a null return does not say which
            // happened.
            return null;
        }
    }

    /**
     * Starts a request for getting a json from url
     *
     * @param url      string url
     * @param callback callback that is fired with the response or the error
     */
    public void jsonRequest(String url, final VolleyCallback callback) {
        // A null body makes this a plain GET.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onJsonObjectResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        });

        addToQueue(jsonObjectRequest);
    }

    /**
     * Starts a request for posting a String to the url with some data
     * @param url      string url
     * @param data     parameters to be posted as [key, value]
     * @param callback callback that is fired with the response or the error
     */
    public void postStringRequest(String url, final Map<String, String> data, final VolleyCallback callback) {
        // getParams is form-encoded into the body by Volley, which is why the content type is set
        // to match.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailed(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return data;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        addToQueue(stringRequest);
    }

    /**
     * Adds request to main queue
     *
     * @param request new request to be added to the queue
     */
    private void addToQueue(Request request) {
        // MAX_ATTEMPTS is passed as the retry count, so one request can be sent up to four times.
        // With the default multiplier, each retry doubles the previous timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                MAX_ATTEMPTS, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // queue is only set by startQueue, so requests need start to have run first.
        queue.add(request);
    }

    /**
     * Starts the queue, creating it first if needed.
     * Called from {@link #start(Context)}
     *
     * @param context main application context
     */
    private void startQueue(Context context) {
        if (queue == null) {
            // Reuses an existing queue instead of creating a second one.
            queue = Volley.newRequestQueue(context);
        }
        queue.start();
    }

    /**
     * Stops the queue if its not null
     */
    private void stopQueue() {
        if (queue != null) {
            queue.stop();
        }
    }
}
