/*
 * Provides a single-choice filter over the items in the JSON "valuesList", with a placeholder
 * entry at index 0 that stands for no choice. getView shows the chosen or default name and opens a
 * dialog in which each tap sets selectedValue. OK rewrites the text and turns a placeholder pick
 * back into null. Every dismissal pushes getValue to the shared observer. setValue and reset
 * restore the choice from a URL id or from the default, and getUrlKeyAndValue writes the chosen id
 * back out.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFilter extends Filter<FilterSelectItem>
{
    private static final String TAG = "SELECT_FILTER_VIEW";

    private static final String JSON_VALUES_LIST = "valuesList";

    /**
     * The default, parsed from JSON object text; reset and the first getView fall back to it.
     */
    private FilterSelectItem defaultValue;
    private FilterSelectItem selectedValue;
    /**
     * Dialog position i maps to valuesList.get(i), placeholder included.
     */
    private List<FilterSelectItem> valuesList = new ArrayList<>();
    private TextView txvValues;

    public SelectFilter(Context context, JSONObject jsonFilter, FilterCallback filterCallback) throws JSONException, IllegalArgumentException
    {
        super(context, jsonFilter, filterCallback);

        if(jsonFilter != null)
        {
            if(jsonFilter.has(JSON_VALUES_LIST))
            {
                JSONArray jsonArray = jsonFilter.getJSONArray(JSON_VALUES_LIST);
                ArrayList<FilterSelectItem> list = new ArrayList<>();
                // The placeholder has id -1 and the prompt text as its name, and the OK handler
                // recognises it by that name. It is added only when the JSON has a values list.
                list.add(new FilterSelectItem(-1, getContext().getString(R.string.prompt_default_text)));

                if(jsonArray != null)
                {
                    list.ensureCapacity(jsonArray.length() + 1);
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        list.add(new FilterSelectItem(jsonArray.getJSONObject(i)));
                    }
                }

                setValuesList(list);
            }
        }
    }

    private List<FilterSelectItem> getValuesList()
    {
        return valuesList;
    }

    private void setValuesList(List<FilterSelectItem> valuesList)
    {
        this.valuesList = valuesList;
    }

    @Override
    public View getView()
    {
        try
        {
            if (view == null)
            {
                view = getLayoutFromId(R.layout.filter_select);
            }

            ((TextView) view.findViewById(R.id.txvLabel)).setText(getLabel());
            txvValues = (TextView) view.findViewById(R.id.txvValues);

            // Falling back to the default also stores it in selectedValue, so getValue reports the
            // default before the user ever opens the dialog.
            if(selectedValue != null)
            {
                txvValues.setText(selectedValue.getName());
            }
            else if(defaultValue != null)
            {
                txvValues.setText(defaultValue.getName());
                selectedValue = defaultValue;
            }
            else
            {
                txvValues.setText("");
            }

            txvValues.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setEmptyErrorMsg();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.title_multi_select_dialog);
                    // checkedItems returns -1 when nothing matches, which opens the dialog with no
                    // row checked.
                    builder.setSingleChoiceItems(valuesToCharSequanceArray(), checkedItems(), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int checkedPos)
                        {
                            // Each tap replaces selectedValue immediately; OK only updates the
                            // text.
                            selectedValue = getValuesList().get(checkedPos);
                        }
                    });

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(selectedValue != null)
                            {
                                // Choosing the placeholder clears the selection and shows the
                                // prompt as a hint.
                                if(getContext().getString(R.string.prompt_default_text).equals(selectedValue.getName()))
                                {
                                    txvValues.setHint(selectedValue.getName());
                                    txvValues.setText("");
                                    selectedValue = null;
                                }
                                else
                                {
                                    txvValues.setText(selectedValue.getName());
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    // Observers are notified whenever the dialog closes: by OK, Cancel, back or an
                    // outside touch.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            try
                            {
                                getObserver().updateObservableValues(getId(), getValue());
                            }
                            catch (RequiredException e)
                            {
                                setErrorMsg();
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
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
    public FilterSelectItem getValue() throws RequiredException
    {
        // A null selection is accepted unless the filter is required.
        if(isRequired() && selectedValue == null)
        {
            throw new RequiredException("This filter is mandatory, please insert a correct value");
        }

        return selectedValue;
    }

    @Override
    public void update(Observable observable, Object data)
    {

    }

    @Override
    public void setValue(HashMap<String, String> filterParams)
    {
        if(filterParams != null && filterParams.containsKey(getUrlParam()))
        {
            // A present key with an unmatched or non-integer id clears the selection to null; a
            // missing key leaves the selection as it is.
            this.selectedValue = getItemByIdString(filterParams.get(getUrlParam()));
        }
    }

    @Override
    void setDefaultValueFromJson(Object obj)
    {
        // The default is expected as JSON object text; a parse failure is logged and the default
        // stays unset.
        if(obj instanceof String && !StringUtils.isStringNullOrEmpty((String) obj))
        {
            try
            {
                this.defaultValue = new FilterSelectItem(new JSONObject((String) obj));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset()
    {
        // Restores the default, which may be null, and then calls invalidate().
        this.selectedValue = this.defaultValue;
        invalidate();
    }

    @Override
    public String getUrlKeyAndValue()
    {
        try
        {
            // With no selection, getValue returns null and getId throws NullPointerException,
            // which is caught here so the result is "". For example, urlParam "type" with id 4
            // gives "type=4".
            return getUrlParam() + "=" + getValue().getId();
        }
        catch (RequiredException | NullPointerException e)
        {
            return "";
        }
    }

    private CharSequence[] valuesToCharSequanceArray()
    {
        CharSequence[] values = new CharSequence[valuesList.size()];
        for(int i = 0; i < valuesList.size(); i++)
        {
            values[i] = valuesList.get(i).getName();
        }

        return values;
    }

    private int checkedItems()
    {
        for(int i = 0; i < valuesList.size(); i++)
        {
            // Matching uses FilterSelectItem.equals against selectedValue, and the first equal
            // item wins.
            if(valuesList.get(i).equals(this.selectedValue))
            {
                return i;
            }
        }

        return -1;
    }

    private FilterSelectItem getItemByIdString(String idsValue)
    {
        // Returns the first item with that id; non-integer text gives null.
        if(StringUtils.isInt(idsValue))
        {
            int id = Integer.valueOf(idsValue);
            for(FilterSelectItem item : getValuesList())
            {
                if(item.getId() == id)
                {
                    return item;
                }
            }
        }

        return null;
    }
}
