/*
 * Shows the offline option page, with a spinner for how many editions to keep, three network-mode
 * buttons and an OK button. onCreateView inflates the layout and binds every view to a field, and
 * onViewCreated then calls setup, which uses those fields. The network mode is an int kept in the
 * shared BrasaVia instance, where 0 is mobile, 1 is edge and 2 is wifi. labelConnectivity lights
 * the matching button and darkens the other two, both at start-up and on each tap. The edition
 * limit is read through SharedFunctions and written back to SPOptionPage under the key "limit".
 */
package com.brasavia.android.module.optionpagemode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.lorsavan.SharedFunctions;
import com.lorsavan.fragment.BaseFragment;
import com.library.preferences.SPOptionPage;
import com.library.views.FontTextView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

public class OptionPageOfflineNativeFragment extends BaseFragment {

    /**
     * Every view field is assigned in onCreateView and used by setup and the listeners, so none of
     * them may be touched before the view has been created.
     */
    private Spinner numberEditionsToStoreSpinner;
    private FontTextView numberEditionsToStoreText;
    private FontTextView networkTitle;
    private Button optionPageOkButton;
    private ImageButton mobileSetting;
    private ImageButton edgeSetting;
    private ImageButton wifiSetting;
    private FontTextView currentModeDescription;


    /**
     * Attaches an empty argument Bundle, because the fragment reads no arguments and takes all of
     * its state from BrasaVia and the stored preferences.
     */
    public static OptionPageOfflineNativeFragment newInstance() {
        OptionPageOfflineNativeFragment fragment = new OptionPageOfflineNativeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_option_page_offline_native, container, false);

        this.numberEditionsToStoreSpinner = rootView.findViewById(R.id.numberEditionsToStoreSpinner);
        this.numberEditionsToStoreText = rootView.findViewById(R.id.numberEditionsToStoreText);
        this.networkTitle = rootView.findViewById(R.id.networkTitle);
        this.optionPageOkButton = rootView.findViewById(R.id.optionPageOkButton);
        this.mobileSetting = rootView.findViewById(R.id.mobileSetting);
        this.edgeSetting = rootView.findViewById(R.id.edgeSetting);
        this.wifiSetting = rootView.findViewById(R.id.wifiSetting);
        this.currentModeDescription = rootView.findViewById(R.id.currentModeDescription);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only after onCreateView has bound every field, because setup dereferences all of
        // them.
        setup();
    }

    private void setup() {
        this.networkTitle.setText(getResources().getString(R.string.network));
        // Restores the highlight from the mode already held in BrasaVia, so reopening the page
        // shows the current choice.
        this.labelConnectivity(BrasaVia.getInstance().network);
        this.setupStoredEditionsSpinner();

        this.optionPageOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOptionPageModeOffline();
            }
        });

        // Each mode button repeats the same three steps with its own code: repaint the buttons,
        // record the mode in the BrasaVia field, then pass the mode to changeNetwork.
        this.mobileSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelConnectivity(0);
                BrasaVia.getInstance().network = 0;
                BrasaVia.changeNetwork(0);
            }
        });
        this.edgeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelConnectivity(1);
                BrasaVia.getInstance().network = 1;
                BrasaVia.changeNetwork(1);
            }
        });
        this.wifiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelConnectivity(2);
                BrasaVia.getInstance().network = 2;
                BrasaVia.changeNetwork(2);
            }
        });
    }

    /**
     * Spinner positions start at 0 while the limit starts at 1, so a stored limit maps to position
     * limit - 1 and a chosen position i is saved as i + 1. For example, a stored limit of 3
     * selects position 2, and picking position 4 saves "5".
     */
    private void setupStoredEditionsSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.limit_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.numberEditionsToStoreSpinner.setAdapter(adapter);
        int maxNumberOfEditionToStore = SharedFunctions.getMaxNumberOfEditionToStore(getContext());
        this.numberEditionsToStoreText.setText(getResources().getString(R.string.str_limit_label).concat(": " + String.valueOf(maxNumberOfEditionToStore)));
        this.numberEditionsToStoreSpinner.setSelection(maxNumberOfEditionToStore - 1);
        this.numberEditionsToStoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The limit is stored as a string rather than an int, and the label is rebuilt
                // from the same i + 1 value so the text and the stored value stay equal.
                SPOptionPage.setString(getContext(), "limit", String.valueOf(i + 1));
                numberEditionsToStoreText.setText(getResources().getString(R.string.str_limit_label).concat(": " + String.valueOf(i + 1)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Handles only 0, 1 and 2, and any other value leaves the buttons and the description as they
     * were. Each case sets all three backgrounds, so exactly one button shows its on drawable.
     */
    private void labelConnectivity(int type) {

            switch (type) {
                case 0:
                    this.wifiSetting.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.wifi_off)
                        );
                    this.edgeSetting.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.edge_off)
                    );
                    this.mobileSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.mobile_on)
                    );
                    this.currentModeDescription.setText(getResources().getString(R.string.connection_0_description));
                    break;
                case 1:
                    this.wifiSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.wifi_off)
                    );
                    this.edgeSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.edge_on)
                    );
                    this.mobileSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.mobile_off)
                    );
                    this.currentModeDescription.setText(getResources().getString(R.string.connection_1_description));
                    break;
                case 2:
                    this.wifiSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.wifi_on)
                    );
                    this.edgeSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.edge_off)
                    );
                    this.mobileSetting.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.mobile_off)
                    );
                    this.currentModeDescription.setText(getResources().getString(R.string.connection_2_description));
                    break;
            }

    }

    /**
     * Runs on the UI thread through the BrasaVia instance. The resizeFragments flag is set to true
     * before resizeFragments is called with "close" inside the same Runnable.
     */
    private void closeOptionPageModeOffline() {
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
            }
        });
    }
}
