/*
 * Shows a labelled text-entry filter whose value comes from a JSON hint and pattern, a default
 * value, or a URL parameter. getView builds or reuses the layout and fills the field. While the
 * user types, the field is checked against the pattern, and each valid value is pushed to the
 * observer. getValue reads straight from the inflated field, so getView must have run before
 * getValue, getUrlKeyAndValue or the text watcher are used.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.Event;

import java.util.HashMap;
import java.util.Observable;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class TextFilterView extends Filter<String> {

    private static final String TAG = "TEXT_FILTER_VIEW";
    private static final String JSON_HINT = "hint";
    private static final String JSON_PATTERN = "pattern";
    /**
     * Value restored from URL parameters; getView shows it in preference to defaultValue.
     */
    private String selectedValue;
    private String defaultValue;

    /**
     * Hint and pattern are both optional and stay null when the JSON lacks them.
     */
    private String hint;
    private String pattern;
    /**
     * Kept so that getView can detach the watcher it attached last time before adding a new one.
     */
    private TextWatcher textWatcher;

    public void setHint(String hint) {
        this.hint = hint;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    public String getHint() {
        // A missing hint becomes "" so the EditText shows no hint at all.
        if (StringUtils.isStringNullOrEmpty(hint))
            return "";
        return hint;
    }
    public String getPattern() {
        return pattern;
    }

    public TextFilterView(Context context, JSONObject json, FilterCallback callback) throws JSONException {
        super(context, json, callback);

        // The super constructor runs first, so a null json still yields a usable filter with no
        // hint and no pattern.
        if (json != null) {
            if (json.has(JSON_HINT)) {
                setHint(json.getString(JSON_HINT));
            }
            if (json.has(JSON_PATTERN)) {
                setPattern(json.getString(JSON_PATTERN));
            }
        }
    }

    @Override
    public View getView() {

        try {
            // The layout is inflated only once; later calls rebind the same view.
            if (view == null) {
                view = getLayoutFromId(R.layout.filter_text);
            }
            TextView label = view.findViewById(R.id.txvLabel);
            label.setText(getLabel());
            EditText edt = view.findViewById(R.id.edtValue);
            // The field is filled in this order: selectedValue, else defaultValue, else empty. The
            // text is set while the previous watcher is still attached, so that watcher sees this
            // change.
            if (!StringUtils.isStringNullOrEmpty(selectedValue)) {
                edt.setText(selectedValue);
            }
            else if (!StringUtils.isStringNullOrEmpty(defaultValue)) {
                edt.setText(defaultValue);
            }
            else {
                edt.setText("");
            }
            edt.clearFocus();
            edt.setHint(getHint());
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // Any editor action, not just search, raises Event.SEARCH.
                    if (getCallback() != null) {
                        getCallback().onEvent(Event.SEARCH, "");
                    }

                    // Returning false leaves the action unconsumed, so the keyboard's default
                    // handling still runs.
                    return false;
                }
            });

            // Without this removal, each call to getView would stack one more watcher on the same
            // field.
            if (textWatcher != null) {
                edt.removeTextChangedListener(textWatcher);
            }
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setEmptyErrorMsg();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Matcher m = StringUtils.matchRegEx(editable.toString(), pattern);
                    // The pattern is checked only when one is set, and a null matcher counts as a
                    // mismatch. A matching value, or any value when there is no pattern, is passed
                    // to the observer.
                    if (!StringUtils.isStringNullOrEmpty(pattern) && m == null) {
                        setErrorMsg();
                    }
                    else {
                        try {
                            getObserver().updateObservableValues(getId(), getValue());
                        } catch (IllegalValueExeption | RequiredException e) {
                            // getValue can still reject a value here, for example an empty
                            // required field, and such a rejection is only logged.
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            };
            edt.addTextChangedListener(textWatcher);
        } catch (NullContextException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Nothing to do here
    }

    @Override
    public String getValue() throws IllegalValueExeption, RequiredException {

        // The pattern error is checked before the required check, so an invalid value reports
        // IllegalValueExeption even when the field is empty and required.
        if (isError()) {
            throw new IllegalValueExeption("Illegal value execption: the value doesn't follow the pattern " + pattern);
        }
        else if (StringUtils.isStringNullOrEmpty(((EditText)view.findViewById(R.id.edtValue)).getText().toString()) && isRequired()) {
            throw new RequiredException("This filter is mandatory, please insert a correct value");
        }

        return ((EditText)view.findViewById(R.id.edtValue)).getText().toString();
    }

    @Override
    void setDefaultValueFromJson(Object value) {
        // Non-string or empty values are ignored, which keeps any earlier default.
        if (value instanceof String) {
            String v = (String) value;
            if (!StringUtils.isStringNullOrEmpty(v)) {
                defaultValue = v;
            }
        }
    }


    @Override
    public void setValue(HashMap<String, String> params) {

        // A missing, null or empty parameter leaves selectedValue unchanged. A present one is
        // URL-decoded before it is stored.
        if (params != null && params.containsKey(getUrlParam()) && !StringUtils.isStringNullOrEmpty(params.get(getUrlParam()))) {
            selectedValue = StringUtils.decode(params.get(getUrlParam()));
        }
    }

    @Override
    public void reset() {
        // Clearing selectedValue makes the next getView fall back to defaultValue.
        selectedValue = "";
        invalidate();
    }

    @Override
    public String getUrlKeyAndValue() {

        try {
            // Produces key=encodedValue, for example with key q and value a b; an invalid or
            // missing required value yields "" instead, so the filter drops out of the URL.
            return getUrlParam() + "=" + StringUtils.encode(getValue());
        } catch (IllegalValueExeption | RequiredException e) {
            return "";
        }
    }
}
