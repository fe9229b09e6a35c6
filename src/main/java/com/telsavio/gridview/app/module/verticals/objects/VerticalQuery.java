/*
 * Holds a search request: a base URL, a map of filter parameters, the paging and sorting values
 * sort, rows and start, and result and page counts set from outside. setmParams splits an incoming
 * parameter map, moving rows, sort and start into their own fields and keeping the rest;
 * getmParams hands back a fresh copy of the remaining parameters. setmParams must be called before
 * getmParams or getmSize, because mParams starts null and both read it.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * This class used for entity VerticalQuery (Veritical Listing)
 * This class implements all the getter setter to get and set values in and out of this class
 */
public class VerticalQuery {

    // getter setter variables
    private String mBaseUrl;
    private HashMap<String, String> mParams;
    private String mSort, mRows, mStart;
    private int mNumberOfResults;
    private int mNumberOfPages;
    private int mCurrentPage;

    // empty constructor
    public VerticalQuery() {
        // Starting these three as "" lets getmSize compare them with equals without a null check,
        // and "" is the value getmSize treats as unset.
        mSort = "";
        mRows = "";
        mStart = "";
    }

    // getter setter implementation
    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public HashMap<String, String> getmParams() {
        // The case-insensitive TreeMap merges keys that differ only in case, such as "City" and
        // "city", into one entry before copying. A null mParams makes putAll throw
        // NullPointerException.
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sortedMap.putAll(mParams);

        sortedMap.descendingKeySet();

        // Each call returns a new HashMap, so edits to the result leave the stored parameters
        // unchanged, and its iteration order is HashMap order, not sorted.
        HashMap<String, String> returnMap = new HashMap<>();
        returnMap.putAll(sortedMap);
        return returnMap;
    }

    public void setmParams(HashMap<String, String> mParams) {
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sortedMap.putAll(mParams);
        // containsKey is asked of the caller's case-sensitive map, so only the exact lowercase key
        // is pulled out. Given {"rows":"20","Start":"0"}, mRows becomes "20", while "Start" stays
        // among the parameters and mStart keeps its previous value.
        if(mParams.containsKey("rows")) {
            setmRows(sortedMap.get("rows"));
            sortedMap.remove("rows");
        }
        if(mParams.containsKey("sort")) {
            setmSort(sortedMap.get("sort"));
            sortedMap.remove("sort");
        }
        if(mParams.containsKey("start")) {
            setmStart(sortedMap.get("start"));
            sortedMap.remove("start");
        }

        sortedMap.descendingKeySet();

        HashMap<String, String> returnMap = new HashMap<>();
        returnMap.putAll(sortedMap);
        // The stored map holds only the remaining filters, so getmSize adds the paging and sort
        // fields back in separately.
        this.mParams = returnMap;
    }

    public String getmSort() {
        return mSort;
    }

    public void setmSort(String mSort) {
        this.mSort = mSort;
    }

    public String getmRows() {
        return mRows;
    }

    public void setmRows(String mRows) {
        this.mRows = mRows;
    }

    public String getmStart() {
        return mStart;
    }

    public void setmStart(String mStart) {
        this.mStart = mStart;
    }

    public int getmNumberOfResults() {
        return mNumberOfResults;
    }

    public void setmNumberOfResults(int mNumberOfResults) {
        this.mNumberOfResults = mNumberOfResults;
    }

    public int getmNumberOfPages() {
        return mNumberOfPages;
    }

    public void setmNumberOfPages(int mNumberOfPages) {
        this.mNumberOfPages = mNumberOfPages;
    }

    public int getmCurrentPage() {
        return mCurrentPage;
    }

    public void setmCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    public int getmSize() {
        // Counts the filters plus each of start, rows and sort that is not empty. For example, two
        // filters with start "0", rows "20" and sort "" give 2 + 2 = 4.
        int sizeIncremented = mParams.size();
        if(!mStart.equals(""))
            sizeIncremented += 1;
        if(!mRows.equals(""))
            sizeIncremented += 1;
        if(!mSort.equals(""))
            sizeIncremented += 1;
        return sizeIncremented;
    }

    // toString implemented
    @Override
    public String toString() {
        // mParams prints as null until setmParams has been called.
        return "VerticalQuery{" +
                "mBaseUrl='" + mBaseUrl + '\'' +
                ", mParams=" + mParams +
                ", sort='" + mSort + '\'' +
                ", rows='" + mRows + '\'' +
                ", start='" + mStart + '\'' +
                ", mNumberOfResults=" + mNumberOfResults +
                ", mNumberOfPages=" + mNumberOfPages +
                ", mCurrentPage=" + mCurrentPage +
                '}';
    }
}
