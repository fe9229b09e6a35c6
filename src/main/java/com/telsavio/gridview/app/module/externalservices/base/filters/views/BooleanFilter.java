/*
 * Filter shown as a labelled on/off switch. Its starting state comes first from the caller's
 * params, then from the template's boolean "default", and otherwise the switch keeps its layout
 * state. The current value is always read back from the switch itself and sent as "urlParam=1" or
 * "urlParam=0". Every change of the switch is pushed to the filter's observer under its id.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanFilter extends Filter<Boolean> {
    //fields and definitions
    private static final String TAG = "BOOLEAN_FILTER_VIEW";

    /**
     * Prefilled value from params; when set, it takes priority over defaultValue in getView.
     */
    private Boolean value;
    /**
     * Set from the superclass constructor; it keeps that value because the field has no
     * initializer to overwrite it.
     */
    private Boolean defaultValue;


    public BooleanFilter(Context context, JSONObject json, FilterCallback callback) throws JSONException {
        super(context, json,callback);
    }

    /**
     * Notifications from the observer are ignored by this filter.
     */
    @Override
    public void update(Observable o, Object args) {

    }

    @Override
    public View getView() {
        try {
            // The layout is inflated only once, so invalidate refreshes the same view instead of
            // creating a new one.
            if (view==null) {
                view = getLayoutFromId(R.layout.filter_boolean);
            }
            ((TextView) view.findViewById(R.id.txvLabel)).setText(getLabel());

            Switch swcBinary = (Switch) view.findViewById(R.id.swcValue);
            if (value != null) {
                swcBinary.setChecked(value);
            } else if (defaultValue != null) {
                swcBinary.setChecked(defaultValue);
            }

            // Replaces the listener set by any earlier getView call, so only one listener is
            // attached.
            swcBinary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getObserver().updateObservableValues(getId(), getValue());
                    Log.log(TAG, "selected value: " + isChecked);
                }
            });

        } catch (NullContextException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Boolean getValue() {
        // Reads the switch directly, so getView must have run first.
        return ((Switch) view.findViewById(R.id.swcValue)).isChecked();
    }

    @Override
    public void setValue(HashMap<String,String> params) {
        if (params!=null){
            if (params.containsKey(getUrlParam())){
                // Values that are neither boolean nor integer text are ignored and leave value
                // unchanged; "0" or "5" give false.
                if (StringUtils.isBoolean(params.get(getUrlParam())) || StringUtils.isInt(params.get(getUrlParam()))){
                    // "true" (any case) and "1", the value getUrlKeyAndValue sends, check the switch.
                    value = Boolean.valueOf(params.get(getUrlParam())) || "1".equals(params.get(getUrlParam()));
                }
            }
        }
    }

    @Override
    void setDefaultValueFromJson(Object defaultValueFromJson) {
        if (defaultValueFromJson instanceof Boolean){
            this.defaultValue=(Boolean)defaultValueFromJson;
        }
    }

    @Override
    public String getUrlKeyAndValue() {
        // For example, with urlParam "active" and the switch on, this gives "active=1".
        return getUrlParam()+"="+(getValue()?"1":"0");
    }

    @Override
    public void reset() {
        // False wins over the JSON default in getView, so a reset always turns the switch off.
        value=false;
        invalidate();
    }
}
