/*
 * Hands out BannerRequest objects from one shared dispatcher. configure creates the CacheManager
 * on first use, gives each request a new id from a static counter, tracks it in a list and can
 * load a JSON configuration into it. When a request finishes loading, it calls onRequestComplete
 * with its id, and the dispatcher drops every tracked request with that id. All requests share the
 * one CacheManager, so a banner cached for one request can be reused by later ones.
 */
package com.telsavio.gridview.app.module.advertisement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerDispatcher implements BannerRequestListener {
    /**
     * Static, so ids keep rising across the process: the first request gets 0, the next 1, and so
     * on.
     */
    private static final AtomicInteger count = new AtomicInteger(0);
    private static BannerDispatcher instance;
    /**
     * A request stays here from creation until its load() reports completion, so a request that is
     * never loaded stays in the list.
     */
    private List<BannerRequest> requests = new ArrayList<>();
    private CacheManager cacheManager;

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static BannerDispatcher get(){
        if(instance == null)
            instance = new BannerDispatcher();

        return instance;
    }

    /**
     * Only the application context of the first context is kept; contexts passed to later
     * configure calls are ignored.
     */
    private void initCacheManager(Context context) {
        if(cacheManager == null)
            cacheManager = new CacheManager(context.getApplicationContext());
    }

    public BannerRequest configure(Context context, String json){
        initCacheManager(context);

        // load(json) sets the configuration and returns the same request, so the caller can keep
        // chaining setters.
        return getNewRequest().load(json);
    }

    public BannerRequest configure(Context context){
        initCacheManager(context);

        return getNewRequest();
    }


    private BannerRequest getNewRequest(){
        int id = getBannerRequestAvailableId();

        // The dispatcher passes itself as listener so that the request can report completion back
        // here.
        BannerRequest request = new BannerRequest(id, cacheManager, this);
        requests.add(request);

        return request;
    }

    private int getBannerRequestAvailableId(){
        return count.getAndIncrement();
    }

    @Override
    public synchronized void onRequestComplete(int id) {
        Iterator<BannerRequest> iterator = requests.iterator();
        while (iterator.hasNext()) {
            BannerRequest o = iterator.next();
            if(o.getId() == id){
                iterator.remove();
            }
        }
    }
}
