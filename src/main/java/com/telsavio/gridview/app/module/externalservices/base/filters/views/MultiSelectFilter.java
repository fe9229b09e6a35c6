/*
 * Offers a multi-choice filter whose options come from the JSON "valuesList" array and whose
 * current choice is a list of FilterSelectItem held in selectedValues. getView shows the selected
 * names joined together and opens a dialog whose checkboxes edit selectedValues in place. Closing
 * that dialog pushes getValue to the shared observer under this filter's id. A selection can also
 * be restored from URL parameters through setValue, or from the defaults through reset; both map
 * ids back to entries of valuesList. The separator joins names for display and ids for the URL,
 * and splits incoming id strings.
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

public class MultiSelectFilter extends Filter<List<FilterSelectItem>>
{
    private static final String TAG = "MULTISELECT_FILTER_VIEW";

    private static final String JSON_VALUES_LIST = "valuesList";
    private static final String JSON_SEPARATOR = "separator";

    /**
     * Display text for the defaults: their names joined with the separator. It is also the
     * condition reset() checks before restoring any default.
     */
    private String defaultValues;
    // No initializer, so a value set while the base constructor runs is kept.
    private List<FilterSelectItem> defaultItems;
    /**
     * Used to join the displayed names and the URL ids, and to split the default ids in reset(). A
     * "separator" key in the JSON overrides it.
     */
    private String separator = ",";

    /**
     * Every option the dialog can show. Dialog positions index straight into this list, and all id
     * lookups search only it.
     */
    private List<FilterSelectItem> valuesList = new ArrayList<>();
    /**
     * The current choice, edited in place by the dialog. After dialog edits its order is the order
     * in which boxes were ticked; after setValue or reset it follows valuesList.
     */
    private List<FilterSelectItem> selectedValues;
    private TextView txvValues;

    public MultiSelectFilter(Context context, JSONObject jsonFilter, FilterCallback filterCallback) throws JSONException
    {
        super(context, jsonFilter, filterCallback);

        if(jsonFilter != null)
        {
            if(jsonFilter.has(JSON_VALUES_LIST))
            {
                // getJSONArray throws JSONException when the value is not an array, and that
                // exception leaves the constructor.
                JSONArray jsonArray = jsonFilter.getJSONArray(JSON_VALUES_LIST);
                ArrayList<FilterSelectItem> list = new ArrayList<>();
                if(jsonArray != null)
                {
                    list.ensureCapacity(jsonArray.length());
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        // Each element must be a JSON object; any other entry makes getJSONObject
                        // throw and ends construction.
                        list.add(new FilterSelectItem(jsonArray.getJSONObject(i)));
                    }
                }

                // When the key is absent, valuesList stays empty.
                setValuesList(list);
            }

            if(jsonFilter.has(JSON_SEPARATOR))
            {
                this.separator = jsonFilter.getString(JSON_SEPARATOR);
            }

            // The default names were joined before the separator was set.
            if(defaultItems != null)
            {
                defaultValues = joinName(defaultItems, this.separator);
            }
        }

        // Runs last, so the filter leaves the constructor with an empty, non-null selection.
        selectedValues = new ArrayList<>();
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
            // The layout is inflated once and then reused; later calls only rebind the label, the
            // text and the click listener.
            if (view == null)
            {
                view = getLayoutFromId(R.layout.filter_multiselect);
            }

            ((TextView) view.findViewById(R.id.txvLabel)).setText(getLabel());
            txvValues = (TextView) view.findViewById(R.id.txvValues);
            // Display priority is the current selection, then the default names, then blank. For
            // example, a selection of Red and Blue with separator "," shows "Red,Blue".
            if(selectedValues != null && selectedValues.size() > 0)
            {
                txvValues.setText(joinName(this.selectedValues, this.separator));
            }
            else if(!StringUtils.isStringNullOrEmpty(defaultValues))
            {
                txvValues.setText(defaultValues);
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
                    // The names array and the checked flags are both built from valuesList in the
                    // same order, so checkedPos in the listener indexes valuesList directly.
                    builder.setMultiChoiceItems(valuesToCharSequanceArray(valuesList), checkedItems(), new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int checkedPos, boolean isChecked)
                        {
                            // Changes reach selectedValues immediately, before OK is pressed;
                            // unchecking removes the first equal element.
                            if(isChecked)
                            {
                                selectedValues.add(getValuesList().get(checkedPos));
                            }
                            else if(selectedValues.contains(getValuesList().get(checkedPos)))
                            {
                                selectedValues.remove(getValuesList().get(checkedPos));
                            }
                        }
                    });

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // An empty selection clears the text and shows the prompt as a hint
                            // instead.
                            if(selectedValues.size() > 0)
                            {
                                txvValues.setText(getStringValues());
                            }
                            else
                            {
                                txvValues.setText("");
                                txvValues.setHint(getContext().getString(R.string.prompt_default_text));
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
                                // getValue throws when the filter is required and nothing is
                                // selected; in that case the error message is shown and nothing is
                                // pushed to the observer.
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
    public List<FilterSelectItem> getValue() throws RequiredException
    {
        // Returns selectedValues itself rather than a copy, so a caller that keeps the result sees
        // later dialog edits.
        if(selectedValues.size() == 0 && isRequired())
        {
            throw new RequiredException("This filter is mandatory, please select the correct values");
        }

        return selectedValues;
    }

    @Override
    public void reset()
    {
        this.selectedValues.clear();
        if(!StringUtils.isStringNullOrEmpty(defaultValues))
        {
            // Defaults are restored through their ids. For example, default items with ids 2 and 5
            // join to "2,5", split back to ["2","5"], and are then looked up in valuesList, so a
            // default missing from valuesList is dropped.
            this.selectedValues.addAll(getItemsByIdsString(org.apache.commons.lang.StringUtils.split(joinId(this.defaultItems, this.separator), this.separator)));
        }

        invalidate();
    }

    /**
     * Notifications from other filters are ignored; nothing in this filter depends on them.
     */
    @Override
    public void update(Observable observable, Object data)
    {

    }

    private String getStringValues()
    {
        return joinName(selectedValues, separator);
    }

    private String getStringIds()
    {
        return joinId(selectedValues, separator);
    }

    @Override
    public void setValue(HashMap<String, String> filterParams)
    {
        // Incoming ids are joined with the separator. A null map or a missing or empty parameter yields an
        // empty selection, and ids not found in valuesList are dropped.
        this.selectedValues = getItemsByIdsString(filterParams != null
                && filterParams.containsKey(getUrlParam())
                && !StringUtils.isStringNullOrEmpty(filterParams.get(getUrlParam())) ? org.apache.commons.lang.StringUtils.split(filterParams.get(getUrlParam()), this.separator) : null);
    }

    @Override
    void setDefaultValueFromJson(Object obj)
    {
        // Only a JSONArray of item objects is accepted; any other type leaves the defaults as they
        // were.
        if(obj instanceof JSONArray)
        {
            JSONArray defaultValuesArray = (JSONArray) obj;

            // These null checks let the method run even when valuesList or selectedValues has not
            // been assigned yet.
            if(this.valuesList == null)
            {
                this.valuesList = new ArrayList<>();
            }

            this.defaultValues = "";
            if(selectedValues == null)
            {
                selectedValues = new ArrayList<>();
            }
            selectedValues.clear();
            for(int i = 0; i < defaultValuesArray.length(); i++)
            {
                try
                {
                    // A malformed entry is logged and skipped, so the remaining defaults still
                    // load.
                    selectedValues.add(new FilterSelectItem(defaultValuesArray.getJSONObject(i)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            defaultValues = joinName(this.selectedValues, this.separator);
            // A copy is kept, so later edits to selectedValues do not change the defaults that
            // reset() restores.
            defaultItems = new ArrayList<>(this.selectedValues);
        }
    }

    @Override
    public String getUrlKeyAndValue()
    {
        // For example, urlParam "colors" with selected ids 3 and 7 and separator "," gives
        // "colors=3,7"; an empty selection gives "colors=".
        return getUrlParam() + "=" + getStringIds();
    }

    private boolean[] checkedItems()
    {
        // Builds one flag per entry of valuesList, true when selectedValues contains an equal
        // item, which is the form setMultiChoiceItems expects.
        boolean[] results = new boolean[valuesList.size()];
        for(int i = 0; i < valuesList.size(); i++)
        {
            results[i] = this.selectedValues.contains(valuesList.get(i));
        }

        return results;
    }

    private static CharSequence[] valuesToCharSequanceArray(List<FilterSelectItem> valuesList)
    {
        CharSequence[] values = new CharSequence[valuesList.size()];
        for(int i = 0; i < valuesList.size(); i++)
        {
            values[i] = valuesList.get(i).getName();
        }

        return values;
    }

    private List<FilterSelectItem> getItemsByIdsString(String[] idsValues)
    {
        ArrayList<FilterSelectItem> list = new ArrayList<>();

        // The result follows valuesList order, not the order of the given ids, and a repeated id
        // adds its item only once. Ids are compared as text, ignoring case. For example,
        // ["7","3","7"] over items 3, 5 and 7 yields [3, 7].
        if(idsValues != null)
        {
            list.ensureCapacity(idsValues.length);
            for(FilterSelectItem item : valuesList)
            {
                if(arrayContainsValue(idsValues, String.valueOf(item.getId())))
                {
                    list.add(item);
                }
            }
        }

        return list;
    }

    private boolean arrayContainsValue(String[] values, String value)
    {
        if(values != null && value != null)
        {
            for (String s : values)
            {
                if (s != null && s.equalsIgnoreCase(value))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private String joinName(List<FilterSelectItem> valuesList, String separator)
    {
        StringBuilder results = new StringBuilder();
        if(valuesList != null)
        {
            for(int i = 0; i < valuesList.size(); i++)
            {
                results.append(valuesList.get(i).getName());
                // The separator goes only between items: [A, B, C] gives "A,B,C", a single item
                // gives "A", and a null or empty list gives "".
                results.append(i < valuesList.size() - 1 ? separator : "");
            }
        }

        return results.toString();
    }

    private String joinId(List<FilterSelectItem> valuesList, String separator)
    {
        StringBuilder results = new StringBuilder();
        if(valuesList != null)
        {
            for(int i = 0; i < valuesList.size(); i++)
            {
                results.append(valuesList.get(i).getId());
                // Follows the same joining rule as joinName but uses ids, which is the form that
                // setValue and reset split apart again.
                results.append(i < valuesList.size() - 1 ? separator : "");
            }
        }

        return results.toString();
    }
}
