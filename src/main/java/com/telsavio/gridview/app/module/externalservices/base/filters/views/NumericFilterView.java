/*
 * Provides an integer input filter. The constructor reads optional fixed bounds and the ids of
 * other filters that may supply bounds at runtime. getView binds an EditText and checks every edit
 * against min and max, and it pushes in-range values to the shared observer. update receives other
 * filters' values through FilterValueChangedObserver and moves max or min when the sender's id
 * matches maxFromFilterId or minFromFilterId. getValue and getUrlKeyAndValue read the text field
 * directly, so getView must have run before either is called.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterValueChangedObserver;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericFilterView extends Filter<Integer>
{
    private static final String TAG = "NUMERIC_FILTER_VIEW";

    private static final String JSON_MAX = "max";
    private static final String JSON_MIN = "min";

    private static final String JSON_MAX_FROM_FILTER_ID = "maxFromFilterId";
    private static final String JSON_MIN_FROM_FILTER_ID = "minFromFilterId";

    private EditText edtValue;

    /**
     * Raw text taken from the URL parameters. It is only shown when getView binds the field;
     * getValue never reads it.
     */
    private String value;
    private Integer defaultValue;

    // Unbounded unless limits are configured
    private int max = Integer.MAX_VALUE;
    private int min = Integer.MIN_VALUE;

    /**
     * Ids of the filters whose values set max and min at runtime; both are zero when not
     * configured.
     */
    private int maxFromFilterId;
    private int minFromFilterId;

    public NumericFilterView(Context context, JSONObject jsonFilter, FilterCallback filterCallback) throws JSONException
    {
        super(context, jsonFilter, filterCallback);

        if(jsonFilter != null)
        {
            //max limit
            if(jsonFilter.has(JSON_MAX))
            {
                setMax(jsonFilter.getInt(JSON_MAX));
            }

            //min limit
            if(jsonFilter.has(JSON_MIN))
            {
                setMin(jsonFilter.getInt(JSON_MIN));
            }

            if(jsonFilter.has(JSON_MAX_FROM_FILTER_ID))
            {
                setMaxFromFilterId(jsonFilter.getInt(JSON_MAX_FROM_FILTER_ID));
            }

            if(jsonFilter.has(JSON_MIN_FROM_FILTER_ID))
            {
                setMinFromFilterId(jsonFilter.getInt(JSON_MIN_FROM_FILTER_ID));
            }
        }
    }

    @Override
    public void setValue(HashMap<String, String> filterParams)
    {
        // Only integer text is stored; a missing or non-numeric parameter leaves the previous
        // value in place.
        if(filterParams != null && filterParams.containsKey(getUrlParam()) && StringUtils.isInt(filterParams.get(getUrlParam())))
        {
            this.value = filterParams.get(getUrlParam());
        }
    }

    @Override
    void setDefaultValueFromJson(Object obj)
    {
        // Only an Integer is accepted; any other JSON type leaves the default unset.
        if(obj instanceof Integer)
        {
            this.defaultValue = (Integer) obj;
        }
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(int min)
    {
        this.min = min;
    }

    private int getMaxFromFilterId()
    {
        return maxFromFilterId;
    }

    private void setMaxFromFilterId(int maxFromFilterId)
    {
        this.maxFromFilterId = maxFromFilterId;
    }

    private int getMinFromFilterId()
    {
        return minFromFilterId;
    }

    private void setMinFromFilterId(int minFromFilterId)
    {
        this.minFromFilterId = minFromFilterId;
    }

    @Override
    public View getView()
    {
        try
        {
            if(view == null)
            {
                view = getLayoutFromId(R.layout.filter_number);
            }

            ((TextView) view.findViewById(R.id.txvLabel)).setText(getLabel());
            edtValue = (EditText) view.findViewById(R.id.edtValue);
            // The field shows the URL value if it is an integer, otherwise the default, otherwise
            // blank.
            if(StringUtils.isInt(this.value))
            {
                edtValue.setText(this.value);
            }
            else if(this.defaultValue != null)
            {
                String defaultText = this.defaultValue + "";
                edtValue.setText(defaultText);
            }
            else
            {
                edtValue.setText("");
            }

            edtValue.clearFocus();
            edtValue.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    setEmptyErrorMsg();
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Bounds are inclusive and read on every edit, so a bound moved by update
                    // applies from the next keystroke. For example, with min 1 and max 10, "10" is
                    // pushed to the observer, while "11" and empty text set the error.
                    if (StringUtils.isInt(s.toString()))
                    {
                        int num = Integer.valueOf(s.toString());

                        if (num >= min && num <= max)
                        {
                            try
                            {
                                getObserver().updateObservableValues(getId(), getValue());
                            }
                            catch (IllegalValueExeption | RequiredException e)
                            {
                                // Sending an empty string makes any numeric filter that takes a
                                // bound from this one reset that bound to unbounded in its update.
                                getObserver().updateObservableValues(getId(), "");
                                Log.e(TAG, e.getMessage());
                            }
                        }
                        else
                        {
                            setErrorMsg();
                        }
                    }
                    else
                    {
                        setErrorMsg();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }
            });
        }
        catch (NullContextException e)
        {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public Integer getValue() throws IllegalValueExeption, RequiredException
    {
        // The error flag is checked first, so an out-of-range text raises IllegalValueExeption
        // even on a required filter.
        if(isError())
        {
            throw new IllegalValueExeption("Illegal value execption: the value doesn't in the range [" + min + "," + max + "]");
        }

        String val = edtValue.getText().toString();
        if(StringUtils.isStringNullOrEmpty(val) && isRequired())
        {
            throw new RequiredException("This filter is mandatory, please insert a correct value");
        }

        if(StringUtils.isStringNullOrEmpty(val))
        {
            return null;
        }

        return Integer.valueOf(val);
    }

    @Override
    public String getUrlKeyAndValue()
    {
        try
        {
            Integer numericValue = getValue();
            // For example, urlParam "age" with the text "42" gives "age=42"; a blank, out-of-range
            // or missing required value gives "".
            return numericValue == null ? "" : getUrlParam() + "=" + numericValue;
        }
        catch (IllegalValueExeption | RequiredException e)
        {
            return  "";
        }
    }

    @Override
    public void reset()
    {
        // value is no longer an integer afterwards, so the next getView shows the default or a
        // blank field.
        this.value = "";
        setEmptyErrorMsg();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if(observable != null && observable instanceof FilterValueChangedObserver)
        {
            FilterValueChangedObserver observer = (FilterValueChangedObserver) observable;
            if (observer.getValue() instanceof Integer)
            {
                // The max source is checked first, so if both ids are equal only max changes. For
                // example, with maxFromFilterId 5, a value of 40 from filter 5 sets max to 40, and
                // a later "" from that filter restores Integer.MAX_VALUE.
                if (observer.getFilterId() == getMaxFromFilterId())
                {
                    this.max = (Integer) observer.getValue();
                }
                else if (observer.getFilterId() == getMinFromFilterId())
                {
                    this.min = (Integer) observer.getValue();
                }
            }
            else if(observer.getValue() instanceof String)
            {
                if(observer.getFilterId() == getMaxFromFilterId())
                {
                    max = Integer.MAX_VALUE;
                }
                else if(observer.getFilterId() == getMinFromFilterId())
                {
                    min = Integer.MIN_VALUE;
                }
            }
        }
    }
}
