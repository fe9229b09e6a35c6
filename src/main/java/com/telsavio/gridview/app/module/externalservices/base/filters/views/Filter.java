/*
 * Base for template-driven filters. The constructor reads the shared keys (type, id, urlParam,
 * label, required) from one JSON entry and passes its "default" value to the subclass. It also
 * creates a FilterValueChangedObserver and registers the filter with it. Subclasses inflate their
 * view lazily through getLayoutFromId, keep it in view, and rebuild it with invalidate. An error
 * flag with a matching message line on the view tracks invalid input, and finalize removes the
 * filter from its observer.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullViewException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterValueChangedObserver;

import java.util.HashMap;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic class for  Filter
 */
abstract public class Filter<T> implements Observer {
    //constants definitions
    private static final String JSON_DEFAULT = "default";
    /**
     * Template keys read by the constructor; keys that are absent leave the matching field at its
     * Java default.
     */
    private static final String JSON_OBJECT_URL_PARAM = "urlParam";
    private static final String JSON_TYPE_ID = "id";
    private static final String JSON_LABEL="label";
    private static final String JSON_REQUIRED="required";
    private static final String JSON_TYPE="type";

    //fields and definitions
    private String type;
    private int id;
    /**
     * Name used both to look up the caller's value in setValue and as the key in
     * getUrlKeyAndValue.
     */
    private String urlParam;
    private String label;
    private boolean required;
    /**
     * Assigned only when the JSON is non-null, so a filter built from null JSON cannot inflate its
     * view.
     */
    private Context context;
    private boolean error;

    /**
     * One per filter, with this filter as its only registered listener; null when the JSON was
     * null.
     */
    private FilterValueChangedObserver observer;

    protected View view;

    private FilterCallback callback = null;


    //constructor
    public Filter(Context context, JSONObject json, FilterCallback callback) throws JSONException{
        // With null JSON, only the callback is stored; the context and observer both stay null.
        if (json!=null) {
            //parse the parameters
            if(json.has(JSON_TYPE)) {
                setType(json.getString(JSON_TYPE));
            }
            if(json.has(JSON_TYPE_ID)) {
                setId(json.getInt(JSON_TYPE_ID));
            }
            if(json.has(JSON_OBJECT_URL_PARAM)) {
                setUrlParam(json.getString(JSON_OBJECT_URL_PARAM));
            }
            if(json.has(JSON_LABEL)) {
                setLabel(json.getString(JSON_LABEL));
            }
            if(json.has(JSON_REQUIRED)) {
                setRequired(json.getBoolean(JSON_REQUIRED));
            }

            if(json.has(JSON_DEFAULT)) {
                // Runs before the subclass constructor body, so subclass fields with initializers
                // would overwrite what this sets.
                setDefaultValueFromJson(json.get(JSON_DEFAULT));
            }

            this.observer=new FilterValueChangedObserver();
            observer.addObserver(this);
            this.context=context;
        }
        this.callback=callback;
    }

    //abstract methods
    public abstract View getView();
    /**
     * Subclasses may narrow the throws list; BooleanFilter throws none of these.
     */
    public abstract T getValue() throws IllegalValueExeption, NullViewException, RequiredException;
    public abstract void setValue(HashMap<String, String> params);
    abstract void setDefaultValueFromJson(Object defaultValueFromJson);
    /**
     * Must return a "key=value" string with exactly one '=', or FilterActivity drops it.
     */
    public abstract String getUrlKeyAndValue();
    public abstract void reset();

    //getters and setters

    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }

    public boolean isRequired(){
        return required;
    }
    public void setRequired(boolean required){
        this.required = required;
    }

    String getUrlParam() {
        return urlParam;
    }

    public Context getContext(){
        return this.context;
    }

    private void setUrlParam(String urlParam){
        this.urlParam = urlParam;
    }

    public String getLabel(){
        return  this.label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    FilterValueChangedObserver getObserver(){
        return this.observer;
    }

    /**
     * The context's inflater builds the layout with no parent view.
     */
    View getLayoutFromId(int id) throws NullContextException{
        if (context==null) {
            throw new NullContextException("Context is null");
        }

        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return layoutInflater.inflate(id, null);
    }

    /**
     * To set message to layout and set boolean true since an error has occurred
     */
    void setErrorMsg(){
        // The flag is set even when the view or its error line is missing, so isError stays
        // accurate before the view exists.
        if (view!=null && view.findViewById(R.id.txvError)!=null) {
            ((TextView) view.findViewById(R.id.txvError)).setText(R.string.error_filter_msg);
            view.findViewById(R.id.txvError).setVisibility(View.VISIBLE);
        }
        error=true;
    }

    /**
     * Clears both the message and the flag; the error line is hidden with GONE, so it takes no
     * space.
     */
    void setEmptyErrorMsg(){
        if (view!=null && view.findViewById(R.id.txvError)!=null) {
            ((TextView) view.findViewById(R.id.txvError)).setText("");
            view.findViewById(R.id.txvError).setVisibility(View.GONE);
        }
        error=false;
    }

    public boolean isError() {
        return error;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Deregistering keeps the observer from holding this filter after it is collected.
        if(this.observer != null){
            this.observer.deleteObserver(this);
        }
    }

    /**
     * Re-runs the subclass's getView, which reapplies the stored value or default to the existing
     * view.
     */
    public void invalidate(){
        this.view=getView();
    }

    FilterCallback getCallback() {
        return this.callback;
    }
}
