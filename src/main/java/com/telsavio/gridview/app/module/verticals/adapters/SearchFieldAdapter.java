/*
 * Builds one collapsible list row per SearchField and writes the user's entries back into a static
 * field list that every adapter instance shares. getView fills each row's header from the field
 * and from MainApplication.currentVerticalQuery's params, then adds an input widget that
 * inflateInputView picks by the field's input type string. The input listeners capture the row
 * position and store their results into mSearchFields at that index, and getSearchFields hands out
 * that same list. Tapping a row's info area animates the row between two dimension-resource
 * heights. Several listeners also trigger that tap themselves so the row toggles once a value is
 * entered.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.SearchField;
import com.telsavio.gridview.app.views.SegmentedControlButton;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

public class SearchFieldAdapter extends ArrayAdapter<SearchField> {

    /**
     * Used for dimension lookups in getView and in the expand and collapse handler.
     */
    Context mContext;
    LayoutInflater mInflater;
    AQuery mAquery;


    /**
     * Static, so every adapter instance reads and writes one list. The second constructor replaces
     * it, and the first constructor leaves whatever list was set before. getView and all input
     * listeners index into it by row position rather than going through ArrayAdapter's own items.
     */
    static ArrayList<SearchField> mSearchFields = new ArrayList<>();




    /**
     * Returns the live shared list itself, so a caller sees every value the input listeners have
     * stored so far.
     */
    public static ArrayList<SearchField> getSearchFields() {

        return mSearchFields;

    }


    /**
     * Leaves mSearchFields untouched, so rows rendered by this instance come from whatever list a
     * previous three-argument construction installed.
     */
    public SearchFieldAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mAquery = new AQuery(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The same list object is given to ArrayAdapter for its count and is also made the shared
     * static list. Values written by the listeners are therefore visible both through this adapter
     * and through getSearchFields.
     */
    public SearchFieldAdapter(Context context, int resource, ArrayList<SearchField> searchFields) {
        super(context, resource, searchFields);
        mContext = context;
        mAquery = new AQuery(context);
        mSearchFields = searchFields;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public @NonNull View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Reads the field from the shared static list, not from the adapter's items. The two only
        // agree when this adapter was built with the three-argument constructor.
        final SearchField currentSearchField = mSearchFields.get(position);
        // Inflates a fresh row on every call and never reuses convertView, so each scroll rebuilds
        // the widgets and re-attaches their listeners. The null parent means the layout root's
        // params are not resolved, which is why the container's params are set explicitly below.
        View currentSearchFieldView = mInflater.inflate(R.layout.search_field_item,null);

        TextView search_display_as = (TextView) currentSearchFieldView.findViewById(R.id.search_display_as);
        search_display_as.setText(currentSearchField.getmDisplayAs());
        final TextView search_value_display = (TextView) currentSearchFieldView.findViewById(R.id.search_value_display);

        // Shows an already stored value in the header. An empty value leaves the header's text as
        // the layout defines it.
        if (!currentSearchField.getmValue().equals("")){
            search_value_display.setText(currentSearchField.getmValue());

            Log.log("D","VerticalsAdvanced debug value set, set to " + currentSearchField.getmValue());
        }

        // A value present in the current query's params, keyed by the field's attribute name, wins
        // over the stored one. It is shown and also copied into the field, so later reads see the
        // query value. The map entry is cast to String, so it must be a string.
        if (MainApplication.currentVerticalQuery.getmParams().containsKey(currentSearchField.getmAttributeName())){
            search_value_display.setText((CharSequence) MainApplication.currentVerticalQuery.getmParams().get(currentSearchField.getmAttributeName()));
            currentSearchField.setmValue((String) MainApplication.currentVerticalQuery.getmParams().get(currentSearchField.getmAttributeName()));
        }

        final LinearLayout search_item_container = (LinearLayout) currentSearchFieldView.findViewById(R.id.search_item_container);
        // The minimized dimension is the collapsed height. expandSearchItem compares the live
        // height against this same resource to decide which way to animate.
        int minHeight = (int) mContext.getResources().getDimension(R.dimen.search_item_minimized);

        // Replaces the container's params so every freshly built row starts collapsed at full
        // width, whatever height it had before.
        search_item_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minHeight));

        LinearLayout search_item_value_container = (LinearLayout) currentSearchFieldView.findViewById(R.id.search_item_value_container);
        LinearLayout search_info_container = (LinearLayout) currentSearchFieldView.findViewById(R.id.search_info_container);

        // The value container receives whichever widget inflateInputView built for this field's
        // type string. The header TextView and the info container are passed in so its listeners
        // can update the header and toggle the row.
        search_item_value_container.addView(inflateInputView(currentSearchField.getmInputType(), search_value_display, search_info_container, position));


        // Tapping the info area toggles the row. Input listeners reuse this handler through
        // callOnClick, so any change here also changes what happens after a value is entered.
        search_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSearchItem(search_item_container);
            }

            // Chooses a direction by exact equality with the minimized height. A row at exactly
            // that height expands to the maximized height. Any other height, including a row
            // caught mid-animation, contracts back to minimized.
            private void expandSearchItem(final View v) {
                final int minHeight = (int) mContext.getResources().getDimension(R.dimen.search_item_minimized);
                final int maxHeight = (int) mContext.getResources().getDimension(R.dimen.search_item_maximized);


                if (v.getHeight() == minHeight) {


                    Log.log("D","Search Item Expand");
                    // Animates an integer from the current measured height to the target height.
                    // Each frame writes the value into the container's layout params, and
                    // setLayoutParams makes the new height take effect.
                    ValueAnimator anim = ValueAnimator.ofInt(v.getMeasuredHeightAndState(), maxHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            // Reuses the existing params object instead of building new ones, so
                            // the MATCH_PARENT width set in getView is kept on every frame.
                            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                            layoutParams.height = val;
                            v.setLayoutParams(layoutParams);
                        }
                    });
                    anim.start();
                } else {
                    Log.log("D","Search Item Contract");
                    // The contracting animation mirrors the expanding one, but its target is the
                    // minimized height.
                    ValueAnimator anim = ValueAnimator.ofInt(v.getMeasuredHeightAndState(), minHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                            layoutParams.height = val;
                            v.setLayoutParams(layoutParams);


                        }
                    });
                    // Hides the soft keyboard whenever a row collapses, so a keyboard opened by
                    // the row's text field does not stay up after its input is hidden.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    anim.start();

                }
            }
        });
        return currentSearchFieldView;
    }

    /**
     * Returns the input widget for one field type; the default case returns null. The listeners
     * capture position and write to whatever field sits at that index in the shared list when the
     * event fires, not when the row was built.
     */
    private View inflateInputView (String inputType, final TextView search_value_display, final LinearLayout search_info_container, final int position){
        View inputView = null;
        Log.log("D","VerticalsAdvanced debug get input View type = " +inputType);
        // Switching on a String compares with equals, so the type names must match these case
        // labels exactly, including case.
        switch (inputType){
            case "singleInt":
                inputView = mInflater.inflate(R.layout.search_field_single_int, null);
                EditText editText = (EditText) inputView.findViewById(R.id.input_field);
                // Passes a Configuration constant as the raw input type. setRawInputType changes
                // only the keyboard requested and adds no input filtering, so any text that
                // reaches the field is stored as typed.
                editText.setRawInputType(Configuration.KEYBOARD_12KEY);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // i is the IME action id. Only Done is handled and returns true to consume
                        // the event; any other action returns false so the default editor handling
                        // still runs.
                        if (i == EditorInfo.IME_ACTION_DONE){
                            Log.log("D","VerticalsAdvanced debug Action Done");
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // Order on Done: hide the keyboard, copy the text to the header,
                            // toggle the row through callOnClick (which collapses an expanded
                            // row), then store the same text in the shared field.
                            search_value_display.setText(textView.getText());
                            search_info_container.callOnClick();

                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + textView.getText());
                            mSearchFields.get(position).setmValue(String.valueOf(textView.getText()));
                            Log.log("D","VerticalsAdvanced returnSearchFieldsDebug 1 putting value " + textView.getText() + " into position " + position);
                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());


                            // Clearing focus after storing the value leaves no field focused once
                            // the row has collapsed.
                            textView.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case "singleDouble":
                inputView = mInflater.inflate(R.layout.search_field_single_double, null);
                EditText editText1 = (EditText) inputView.findViewById(R.id.input_field);
                editText1.setRawInputType(Configuration.KEYBOARD_12KEY);
                editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Same Done handling as the integer case. The text is stored exactly as
                        // entered and is not parsed as a number.
                        if (i == EditorInfo.IME_ACTION_DONE){
                            Log.log("D","VerticalsAdvanced debug Action Done");
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            search_value_display.setText(textView.getText());
                            search_info_container.callOnClick();
                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + textView.getText());
                            mSearchFields.get(position).setmValue(String.valueOf(textView.getText()));
                            Log.log("D","VerticalsAdvanced returnSearchFieldsDebug 2 putting value " + textView.getText() + " into position " + position);

                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());

                            textView.clearFocus();

                            return true;
                        }
                        return false;
                    }
                });
                break;
            case "singleString":
                inputView = mInflater.inflate(R.layout.search_field_single_string, null);

                EditText editText2 = (EditText) inputView.findViewById(R.id.input_field);
                editText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_DONE){
                            Log.log("D","VerticalsAdvanced debug Action Done");
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // The text passes through StringUtils.encode and then has its first
                            // character uppercased. For example, an encoded result of "blue" is
                            // displayed and stored as "Blue". The isEmpty check avoids calling
                            // substring on an empty string.
                            String encodedString = StringUtils.encode(textView.getText().toString());
                            String capitalizedEncodedString = encodedString.isEmpty() ? encodedString : encodedString.substring(0,1).toUpperCase()+ encodedString.substring(1);
                            search_value_display.setText(capitalizedEncodedString);
                            search_info_container.callOnClick();
                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + capitalizedEncodedString);
                            mSearchFields.get(position).setmValue(capitalizedEncodedString);
                            Log.log("D","returnSearchFieldsDebug 5 putting value " + capitalizedEncodedString + " into position " + position);


                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());



                            textView.clearFocus();

                            return true;
                        }
                        return false;
                    }
                });

                break;
            case "dateRange":
                // Only the layout is inflated and no listener is attached, so this view never
                // changes the field's stored value.
                inputView = mInflater.inflate(R.layout.search_field_range_date, null);
                break;
            case "rangeInt":
                inputView = mInflater.inflate(R.layout.search_field_range_int, null);
                final EditText editText_low = (EditText) inputView.findViewById(R.id.input_field_low);
                final EditText editText_high = (EditText) inputView.findViewById(R.id.input_field_high);
                // Both bounds use the number input class, and the stored range is rebuilt from the
                // two fields' text by the listeners below.
                editText_low.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                editText_high.setRawInputType(InputType.TYPE_CLASS_NUMBER);

                // This parses the three stored range forms that the listeners below write: "10-20"
                // fills low 10 and high 20, "<20" fills only high, and "15+" fills only low; "10,20"
                // is the form a sent query carries. The two-sided forms are checked first.
                if (mSearchFields.get(position).getmValue().contains("-") || mSearchFields.get(position).getmValue().contains(",")){
                    Log.log("D","VerticalsAdvanced try and set ranged int high and low");
                    // Splits on either separator. "10-20" and "10,20" both give ["10","20"], so
                    // index 0 fills low and index 1 fills high.
                    editText_low.setText(mSearchFields.get(position).getmValue().split("[-,]")[0]);
                    editText_high.setText(mSearchFields.get(position).getmValue().split("[-,]")[1]);
                }

                else if (mSearchFields.get(position).getmValue().contains("<")){
                    Log.log("D","VerticalsAdvanced try and set ranged int high " + mSearchFields.get(position).getmValue().split("<")[1]);
                    // "<20".split("<") gives ["", "20"], so the bound is at index 1.
                    editText_high.setText(mSearchFields.get(position).getmValue().split("<")[1]);
                }
                else if (mSearchFields.get(position).getmValue().contains("+")){
                    Log.log("D","VerticalsAdvanced try and set ranged int low " + mSearchFields.get(position).getmValue().split("\\+")[0]);
                    // The plus sign is a regex metacharacter, so it is escaped. "15+" splits to
                    // ["15"] and the low bound is index 0.
                    editText_low.setText(mSearchFields.get(position).getmValue().split("\\+")[0]);
                }


                editText_low.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_DONE){
                            Log.log("D","VerticalsAdvanced debug Action Done");
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // Builds the stored form from which fields hold text, in the same
                            // forms the parser above reads back. Low 10 with high 20 gives
                            // "10-20", low 15 alone gives "15+", high 20 alone gives "<20", and
                            // neither gives an empty value. Both fields are checked first so a
                            // two-sided range is never reduced to one side.
                            if (!String.valueOf(editText_high.getText()).equals("") && !String.valueOf(textView.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_low Action Done set value to = " + textView.getText() + "-" + editText_high.getText());
                                search_value_display.setText(textView.getText() + "-" + editText_high.getText());
                                mSearchFields.get(position).setmValue(textView.getText() + "-" + editText_high.getText());
                                Log.log("D","returnSearchFieldsDebug 6 putting value " + textView.getText() + "-" + editText_high.getText() + " into position " + position);

                            }
                            else if(!String.valueOf(textView.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_low Action Done set value to = " + textView.getText() + "+");
                                search_value_display.setText(textView.getText() + "+");
                                mSearchFields.get(position).setmValue(textView.getText() + "+");
                                Log.log("D","returnSearchFieldsDebug 7 putting value " + textView.getText() + "+"+ " into position " + position);
                            }
                            else if(!String.valueOf(editText_high.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_low Done set value to <" + editText_high.getText());
                                search_value_display.setText("<" + editText_high.getText());
                                mSearchFields.get(position).setmValue("<" + editText_high.getText());
                                Log.log("D","returnSearchFieldsDebug 8 putting value <" + editText_high.getText() + " into position " + position);


                            }
                            else{
                                Log.log("D","VerticalsAdvanced debug editText_low Done set value to Blank");
                                search_value_display.setText("");
                                mSearchFields.get(position).setmValue("");
                                Log.log("D","returnSearchFieldsDebug 9 putting value "  + " into position " + position);

                            }

                            // Logs after storing, so the logged value is the one now held in the
                            // shared list.
                            Log.log("D","VerticalsAdvanced debug editText_low Action Done set value to = " + mSearchFields.get(position).getmValue());


                            // Unlike the single-value inputs, this toggles the row only after the
                            // value is stored.
                            search_info_container.callOnClick();


                            textView.clearFocus();

                            return true;
                        }
                        return false;
                    }
                });

                // Mirrors the low-bound listener with the roles swapped. Here the edited field is
                // the high bound, but the stored forms are identical, so either Done key yields
                // the same string for the same pair of entries.
                editText_high.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_DONE){
                            Log.log("D","VerticalsAdvanced debug editText_high Action Done");
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            // Low 3 with high 8 gives "3-8". High 8 alone gives "<8", and low 3
                            // alone gives "3+".
                            if (!String.valueOf(editText_low.getText()).equals("") && !String.valueOf(textView.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_high Action Done set value to = " + editText_low.getText() + "-" + textView.getText());
                                search_value_display.setText(editText_low.getText() + "-" + textView.getText());
                                mSearchFields.get(position).setmValue(editText_low.getText() + "-" + textView.getText());
                            }
                            else if(!String.valueOf(textView.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_high Action Done set value to = <" + textView.getText());
                                search_value_display.setText("<" + textView.getText());
                                mSearchFields.get(position).setmValue("<" + textView.getText());
                            }
                            else if(!String.valueOf(editText_low.getText()).equals("")){
                                Log.log("D","VerticalsAdvanced debug editText_high Action Done set value to = " + editText_low.getText() + "+");
                                search_value_display.setText(editText_low.getText() + "+");
                                mSearchFields.get(position).setmValue(editText_low.getText() + "+");
                            }
                            else{
                                Log.log("D","VerticalsAdvanced debug editText_high Action Done set value to Blank");
                                search_value_display.setText("");
                                mSearchFields.get(position).setmValue("");
                            }



                            Log.log("D","VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());
                            search_info_container.callOnClick();

                            textView.clearFocus();

                            return true;
                        }
                        return false;
                    }
                });
                break;
            case "singleBoolean":
                inputView = mInflater.inflate(R.layout.search_field_single_boolean, null);
                // The toggle shows "Yes" or "No", and these same words are what the field stores.
                ToggleButton toggleButton = (ToggleButton) inputView.findViewById(R.id.input_field);
                toggleButton.setTextOff("No");
                toggleButton.setTextOn("Yes");

                // A stored "Yes" starts the toggle checked. This runs before the listener is
                // attached, so restoring the state does not fire it, rewrite the value or toggle
                // the row.
                if (mSearchFields.get(position).getmValue().equals("Yes")){
                    toggleButton.setChecked(true);
                    search_value_display.setText("Yes");
                }
                else if (mSearchFields.get(position).getmValue().equals("Yes")){
                    toggleButton.setEnabled(true);
                    search_value_display.setText("No");
                }


                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // b is the new checked state. Checked stores "Yes" and unchecked stores
                        // "No", so once toggled the field is never left empty.
                        if (b){
                            mSearchFields.get(position).setmValue("Yes");
                            search_value_display.setText("Yes");
                            Log.log("D","returnSearchFieldsDebug 10 putting value " + "Yes" + " into position " + position);
                        }
                        else{
                            mSearchFields.get(position).setmValue("No");
                            search_value_display.setText("No");
                            Log.log("D","returnSearchFieldsDebug 11 putting value " + "No" + " into position " + position);
                        }
                        // Toggles the row after every change, which collapses an expanded row.
                        search_info_container.callOnClick();


                    }
                });
                break;
            case "segment":
                inputView = mInflater.inflate(R.layout.search_field_segment, null);

                SegmentedControlButton used_button = (SegmentedControlButton) inputView.findViewById(R.id.used_button);
                SegmentedControlButton new_button  = (SegmentedControlButton) inputView.findViewById(R.id.new_button);
                SegmentedControlButton all_button  = (SegmentedControlButton) inputView.findViewById(R.id.all_button);

                // Each segment button stores a fixed label ("Used", "New" or "All") and shows it
                // in the header. None of them calls callOnClick, so the row keeps its current
                // height after a choice.
                used_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search_value_display.setText("Used");
                        mSearchFields.get(position).setmValue(String.valueOf("Used"));
                        Log.log("D","VerticalsAdvanced returnSearchFieldsDebug 3 putting value "  + "Used" + " into position " + position);
                    }
                });
                new_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search_value_display.setText("New");
                        mSearchFields.get(position).setmValue(String.valueOf("New"));
                        Log.log("D","VerticalsAdvanced returnSearchFieldsDebug 3 putting value "  + "New" + " into position " + position);
                    }
                });
                all_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search_value_display.setText("All");
                        mSearchFields.get(position).setmValue(String.valueOf("All"));
                        Log.log("D","VerticalsAdvanced returnSearchFieldsDebug 3 putting value "  + "All" + " into position " + position);
                    }
                });

                break;
            case "hpicker":
                inputView = mInflater.inflate(R.layout.search_field_hpicker, null);
                // Defaults of 0 and 12 are used for any bound that does not parse as an integer.
                // For example, a minimum of "2" with a maximum of "any" gives a picker range of 2
                // to 12.
                int minimum = 0; int maximum = 12;

                // Catching Exception covers both a non-numeric and a missing value, so each bound
                // falls back to its own default on its own.
                try{
                    minimum = Integer.parseInt(mSearchFields.get(position).getmMinimumValue());
                } catch(Exception e) {
                    // not an integer, keep the default minimum
                }
                try{
                    maximum = Integer.parseInt(mSearchFields.get(position).getmMaxValue());
                } catch(Exception e) {
                    // not an integer, keep the default maximum
                }


                NumberPicker number_picker = (NumberPicker) inputView.findViewById(R.id.number_picker);
                // The picker's range comes from the field's bounds, but its starting position is
                // not taken from the stored value.
                number_picker.setMinValue(minimum);
                number_picker.setMaxValue(maximum);
                // Every step of the picker stores the new number as a string and updates the
                // header. There is no Done step and no row toggle, so the row stays open while the
                // user scrolls.
                number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        Log.log("D","numberPickerDebug value changed with newVal = " + newVal);
                        search_value_display.setText(String.valueOf(newVal));

                        mSearchFields.get(position).setmValue(String.valueOf(newVal));
                        Log.log("D","returnSearchFieldsDebug 4 putting value " + newVal + " into position " + position);
                    }
                });
                break;
            default:
                break;
        }
        return inputView;
    }


}
