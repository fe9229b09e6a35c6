/*
 * Shows and edits the app's user preferences through SPEnter2 (layout, startup mode, push,
 * animation speed, font scale), clears favorites, the cache directory and the feed database, and
 * tells the calling screen what changed through a result code. onCreate binds every view,
 * snapshots the stored layout and font scale, then wires one settings row at a time. Each row
 * shows the value currently stored, and its button writes the new value to preferences at once,
 * with no separate save step. onBackPressed compares the stored values with the snapshot to pick
 * the result code. MainApplication.triggerCheck is set to false for as long as this activity
 * exists and set back to true in onDestroy.
 */
package com.telsavio.gridview.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.PSetupFunctions;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.WebActivity;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.HandleFinishListener;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.MyCountDownTimer;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.database.Favorites;

import java.io.File;

public class SettingsActivity extends BaseActivity {

    /**
     * Number of taps on the version row that toggles the hidden version text. The taps must land
     * before the timer below resets the counter.
     */
    private static final int EASTER_EGG_COUNTER = 3;
    /**
     * Length in milliseconds of the tap window. The first tap that does not reach the count starts
     * it, and when it ends the counter goes back to 0.
     */
    private static final int EASTER_EGG_TIMER = 2000;

    /**
     * Result codes handed to setResultCode. A database clear sets RELOAD_DB directly. A layout
     * change only replaces NOT_CHANGED. A font change overrides every other code.
     */
    public static final int SETTINGS_LAYOUT_CHANGED = 0;
    public static final int SETTINGS_NOT_CHANGED = 1;
    public static final int SETTINGS_RELOAD_DB = 2;
    public static final int SETTINGS_FONT_CHANGED = 3;

    private static final String TAG = "SETTINGS_ACTIVITY";

    private TextView txvAnimationValue;
    private TextView txvLayoutValue;
    private TextView txvStartupValue;
    private TextView txvPushValue;
    private TextView txvCacheValue;
    private TextView txvFavoritesValue;
    private TextView txvVersionValue;
    private TextView txvVersionValuesHidden;
    private TextView txvPoweredBy;
    private TextView txvFontScaleValue;

    private RelativeLayout rlyStartup;
    private RelativeLayout rlyPush;
    private RelativeLayout rlyVersion;
    private RelativeLayout rlyFont;

    private Button btnLayout;
    private Button btnStartup;
    private Button btnPush;
    private Button btnAnimation;
    private Button btnClearFavorites;
    private Button btnClearDb;
    private Button btnClearCache;
    private Button btnShowTutorial;
    private Button btnChangeFont;

    /**
     * Taps on the version row since the last timer reset.
     */
    private int counter = 0;
    /**
     * Layout value read in onCreate, compared in onBackPressed to detect a layout switch.
     */
    private String oldSelectedLayout;
    /**
     * Starts as NOT_CHANGED. The database-clear dialog and onBackPressed may raise it before it is
     * returned.
     */
    private int activityResult = SETTINGS_NOT_CHANGED;
    /**
     * Font scale read in onCreate, compared in onBackPressed to detect a font change.
     */
    private int oldFontScale;

    /**
     * Running tap-window timer, or null before the first tap. It is checked so a second timer is
     * not started while one runs.
     */
    private MyCountDownTimer versionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Cleared while settings are open and restored in onDestroy.
        MainApplication.triggerCheck = false;

        txvAnimationValue = (TextView) findViewById(R.id.txv_animation_value);
        txvLayoutValue = (TextView) findViewById(R.id.txv_layout_value);
        txvStartupValue = (TextView) findViewById(R.id.txv_startup_value);
        txvPushValue = (TextView) findViewById(R.id.txv_push_value);
        txvCacheValue = (TextView) findViewById(R.id.txv_cache_value);
        txvFavoritesValue = (TextView) findViewById(R.id.txv_favorites_value);
        txvVersionValue = (TextView) findViewById(R.id.txv_version_value);
        txvVersionValuesHidden = (TextView) findViewById(R.id.txv_version_values_hidden);
        txvPoweredBy = (TextView) findViewById(R.id.txv_powered_by);
        txvFontScaleValue = (TextView) findViewById(R.id.txv_font_value);

        rlyStartup = (RelativeLayout) findViewById(R.id.rly_startup);
        rlyPush = (RelativeLayout) findViewById(R.id.rly_push);
        rlyVersion = (RelativeLayout) findViewById(R.id.rly_version);
        rlyFont = (RelativeLayout) findViewById(R.id.rly_font);

        btnLayout = (Button) findViewById(R.id.btn_layout);
        btnStartup = (Button) findViewById(R.id.btn_startup);
        btnPush = (Button) findViewById(R.id.btn_push);
        btnAnimation = (Button) findViewById(R.id.btn_animation);
        btnClearFavorites = (Button) findViewById(R.id.btn_clear_favorites);
        btnClearDb = (Button) findViewById(R.id.btn_clear_db);
        btnClearCache = (Button) findViewById(R.id.btn_clear_cache);
        btnShowTutorial = (Button) findViewById(R.id.btn_tutorial);
        btnChangeFont = (Button) findViewById(R.id.btn_font);

        // The snapshots must be taken before any row listener can write preferences, or
        // onBackPressed would compare against already-changed values.
        oldSelectedLayout = getStoredLayout();
        oldFontScale = getStoredFontScale();

        setupBaseActionBar(false);

        // Runs after every findViewById above, since each init method uses these fields.
        updateViewsWithDefaultValue();
    }

    @Override
    public void onBackPressed() {
        // A layout switch is reported only if nothing else, such as a database clear, has already
        // set the result.
        if (activityResult == SETTINGS_NOT_CHANGED && !getStoredLayout().equals(oldSelectedLayout)) {
            activityResult = SETTINGS_LAYOUT_CHANGED;
        }

        // Checked last, so a font change wins even over SETTINGS_RELOAD_DB or a layout change.
        if (getStoredFontScale() != oldFontScale) {
            activityResult = SETTINGS_FONT_CHANGED;
        }

        setResultCode(activityResult);

        // The result is set before finish so the caller receives it with the close.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.triggerCheck = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs each row's setup once. Each one reads its stored value, sets its label and attaches a
     * listener.
     */
    private void updateViewsWithDefaultValue() {

        initVersionComponent();

        initPoweredByComponent();

        initLayoutComponent();

        initStartupComponent();

        initPushComponent();

        initAnimationComponent();

        initFavoritesComponent();

        initCacheComponent();

        initDbComponent();

        initTutorialComponent();

        initFontSizeComponent();

    }

    private void initVersionComponent(){
        txvVersionValue.setText(AppUtils.getAppVersionName());
        txvVersionValuesHidden.setText(SharedFunctions.getTextVersionHiddenValues(this));

        rlyVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trace: tap 1 makes the counter 1 and starts the 2000 ms timer. Tap 2 makes it 2
                // while the timer runs, so nothing happens. Tap 3 makes it 3 and toggles the
                // hidden text. Later taps make it 4 or more, which does nothing until the timer's
                // onFinish resets it to 0.
                counter++;

                if (counter == EASTER_EGG_COUNTER /*AND TIMER NOT EXPIRED */) {
                    if(txvVersionValuesHidden.getVisibility() != View.VISIBLE) {
                        txvVersionValuesHidden.setVisibility(View.VISIBLE);
                    } else {
                        txvVersionValuesHidden.setVisibility(View.GONE);
                    }
                } else {
                    // Only one timer runs at a time, so the window is measured from the first tap
                    // and is not extended by later taps.
                    if(versionTimer == null || !versionTimer.isRunning()){
                        versionTimer = AppUtils.handleFunction(new HandleFinishListener() {
                            @Override
                            public void onFinish() {
                                counter = 0;
                            }
                        }, EASTER_EGG_TIMER);
                    }
                }
            }
        });
    }

    private void initPoweredByComponent(){

        // Both values come from PSetup. When they are present they are passed through
        // StringUtils.decode before use.
        final String poweredBy = PSetup.getInstance().get("poweredBy");
        final String poweredByurl = PSetup.getInstance().get("poweredByurl");

        // When no poweredBy text is configured, the view keeps the text from the layout.
        if(!StringUtils.isStringNullOrEmpty(poweredBy)){
            txvPoweredBy.setText(StringUtils.decode(poweredBy));
        }

        txvPoweredBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                // Falls back to a fixed publisher address when no URL is configured.
                intent.putExtra("URLTOLOAD", StringUtils.isStringNullOrEmpty(poweredByurl) ?
                        "http://www.publisher.example" : StringUtils.decode(poweredByurl));
                startActivity(intent);
            }
        });
    }

    private int getStoredFontScale() {
        // Percent value. 100 when the key has never been written.
        return SPEnter2.getInteger(getBaseContext(), "generalRssFontScale", 100); // default size == 100%
    }

    private String getStoredLayout() {
        // The override written by the layout button takes precedence. Without it, startupLayout is
        // used, and without that the grid resource string. So the button never touches
        // startupLayout itself.
        return SPEnter2.getString(getBaseContext(), "startupLayoutOverride",
                SPEnter2.getString(getBaseContext(), "startupLayout",
                        getString(R.string.settings_layout_grid)));
    }

    private boolean isGrid() {
        // True only when the resolved layout equals the grid resource string. Any other stored
        // value counts as list.
        return getString(R.string.settings_layout_grid).equals(getStoredLayout());
    }

    private void initLayoutComponent(){
        txvLayoutValue.setText(isGrid() ?
                R.string.settings_layout_grid_text : R.string.settings_layout_list_text); //boolean -> true="GRID" | false="LIST"
        selectorBackgroundColor(btnLayout);

        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isGrid is read before the write to choose the opposite value. The label line
                // below reads it again after the write, so it shows the new layout. Example:
                // stored grid, then list is written, then the label shows the list text.
                SPEnter2.setString(getBaseContext(), "startupLayoutOverride",
                        isGrid() ? getString(R.string.settings_layout_list) : getString(R.string.settings_layout_grid)); //saves the selected layout type
                txvLayoutValue.setText(isGrid() ?
                        R.string.settings_layout_grid_text : R.string.settings_layout_list_text); //boolean -> true="GRID" | false="LIST"
            }
        });
    }

    private boolean isRss() {
        // A missing startupMode counts as rssreader, so the default label is the live-news one.
        return "rssreader".equals(SPEnter2.getString(getBaseContext(), "startupMode", "rssreader"));
    }

    private void initStartupComponent(){
        //if rssIsEnable then hide this component
        if ("1".equals(PSetup.getInstance().get("rssIsEnable"))) {
            rlyStartup.setVisibility(View.GONE);
        }else{
            String epaperText  = getString(R.string.settings_startup_epaper);
            // An epaperTitle extra in the launching intent replaces the default e-paper label, but
            // only when it is non-empty.
            if (getIntent() != null && !StringUtils.isStringNullOrEmpty(getIntent().getStringExtra("epaperTitle"))) {
                epaperText = getIntent().getStringExtra("epaperTitle");
            }
            final String liveNews = getString(R.string.settings_startup_rss);
            txvStartupValue.setText(isRss() ? liveNews : epaperText);
            selectorBackgroundColor(btnStartup);

            // Copied into a final local because the anonymous listener can only capture
            // effectively final variables.
            final String epaperTextFinal = epaperText;
            btnStartup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between the two mode strings, based on the value read just before
                    // writing. It also records that the user has chosen the mode.
                    SPEnter2.setString(getBaseContext(), "startupMode",
                            isRss() ? "brasavia" : "rssreader"); // saving the startup mode
                    SPEnter2.setBoolean(getBaseContext(), "startupModeUserDefined", true);
                    txvStartupValue.setText(isRss() ? liveNews : epaperTextFinal); // refresh button text
                }
            });
        }
    }

    private void initPushComponent(){
        //if gcm push are disabled or their usage is disabled then hide the GUI component
        boolean gcmUserDisabled = !PSetupFunctions.pushAreEnabled() || !AppUtils.isDeviceAbleToReceivePush(this);
        if (gcmUserDisabled) {
            rlyPush.setVisibility(View.GONE);
        } else {
            boolean pushEnabled = SPEnter2.getBoolean(getApplicationContext(), "gcmUserEnabled");
            int value = pushEnabled ? R.string.settings_push_notification_enabled : R.string.settings_push_notification_disabled;
            txvPushValue.setText(value);
            selectorBackgroundColor(btnPush);

            btnPush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the stored flag at click time rather than using the value captured
                    // at setup, so repeated clicks keep toggling correctly.
                    boolean pushEnabled = SPEnter2.getBoolean(getApplicationContext(), "gcmUserEnabled");
                    pushEnabled = !pushEnabled;
                    SPEnter2.setBoolean(getApplicationContext(), "gcmUserEnabled", pushEnabled);
                    // gcmUserDeclined is flipped from its own stored value, independently of the
                    // new gcmUserEnabled value.
                    SPEnter2.setBoolean(getApplicationContext(), "gcmUserDeclined", !SPEnter2.getBoolean(getApplicationContext(), "gcmUserDeclined"));

                    int value = pushEnabled ? R.string.settings_push_notification_enabled : R.string.settings_push_notification_disabled;
                    txvPushValue.setText(value);
                }
            });
        }
    }

    /**
     * Linear search using equals. Returns the first matching index, or 0 when nothing matches, so
     * an unknown stored value shows as the first entry. A null item throws NullPointerException.
     */
    private <T> int getIndexOfItemInArray(T item, T[] items) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                return i;
            }
        }
        return 0;
    }

    private void initAnimationComponent() {

        // Used both as the preference default and as the first array entry. So a missing animSpeed
        // preference maps to index 0.
        final String currentSpeedDefault = getString(R.string.settings_animation_speed_none);
        final String currentSpeed;

        // pick speed current from settings
        currentSpeed = SPEnter2.getString(getBaseContext(), "animSpeed", currentSpeedDefault);
        // Stored values. They must stay in the same order as the display texts below, because one
        // index is used for both arrays.
        final String[] animationSpeedAvailable = {
                getString(R.string.settings_animation_speed_none), // default speed
                getString(R.string.settings_animation_speed_normal),
                getString(R.string.settings_animation_speed_fast)
        };

        final String[] animationSpeedAvailableText = {
                getString(R.string.settings_animation_speed_none_text), // default speed
                getString(R.string.settings_animation_speed_normal_text),
                getString(R.string.settings_animation_speed_fast_text)
        };

        // Update title with found speed
        txvAnimationValue.setText(animationSpeedAvailableText[getIndexOfItemInArray(currentSpeed, animationSpeedAvailable)]);

        selectorBackgroundColor(btnAnimation);

        btnAnimation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // pick speed current from settings
                final String currentSpeedRef = SPEnter2.getString(getBaseContext(), "animSpeed", currentSpeedDefault);

                int selectedItemIndex = getIndexOfItemInArray(currentSpeedRef, animationSpeedAvailable);

                // Each tap on an item saves it immediately. OK only dismisses the dialog, and
                // nothing reverts a choice.
                new AlertDialog.Builder(SettingsActivity.this)
                    .setSingleChoiceItems(animationSpeedAvailableText, selectedItemIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // save new speed selected
                            SPEnter2.setString(getBaseContext(), "animSpeed", animationSpeedAvailable[item]);
                            // update string with animation value
                            txvAnimationValue.setText(animationSpeedAvailableText[item]);
                        }
                    })
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss(); // LISTENER TO ALLOW ALERT CLOSING
                        }
                    })
                    .show();
            }
        });
    }




    private void initFontSizeComponent() {

        // pick current font scale from settings
        int fontScale = SPEnter2.getInteger(getBaseContext(), "generalRssFontScale", 100);

        // Percent scales with the default 100 in the middle. Must stay parallel to the texts
        // below. Boxed Integer so getIndexOfItemInArray can compare them with equals.
        final Integer[] fontSizeAvailable = { 70, 85, 100, 115, 130 };

        final String[] fontSizeAvailableText = {
                getString(R.string.settings_font_scale_x_small_text),
                getString(R.string.settings_font_scale_small_text),
                getString(R.string.settings_font_scale_normal_text),
                getString(R.string.settings_font_scale_large_text),
                getString(R.string.settings_font_scale_x_large_text)
        };

        // fontScale is autoboxed, so the comparison is by value. Example: a stored 115 gives index
        // 3, the large text. A stored 90 matches nothing and shows the first entry.
        int scaleIndex = getIndexOfItemInArray(fontScale, fontSizeAvailable);

        // Update title with found font scale
        txvFontScaleValue.setText(fontSizeAvailableText[scaleIndex]);

        selectorBackgroundColor(btnChangeFont);

        btnChangeFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // pick current font scale from settings
                final int fontScaleRef = SPEnter2.getInteger(getBaseContext(), "generalRssFontScale", 100);
                // Read again at click time so the dialog's preselected entry reflects changes made
                // earlier in this visit.
                int selectedItemIndex = getIndexOfItemInArray(fontScaleRef, fontSizeAvailable);

                // As with animation, each selection is saved at once. onBackPressed later reports
                // SETTINGS_FONT_CHANGED if the final value differs from oldFontScale.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setSingleChoiceItems(fontSizeAvailableText, selectedItemIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // save new font scale selected
                                SPEnter2.setInteger(getBaseContext(), "generalRssFontScale", fontSizeAvailable[item]);
                                // update string with font scale value
                                txvFontScaleValue.setText(fontSizeAvailableText[item]);
                            }
                        })
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss(); // LISTENER TO ALLOW ALERT CLOSING
                            }
                        })
                        .show();
            }
        });
    }





    private void initFavoritesComponent() {
        //SET FAVORITES INITIAL VALUE
        txvFavoritesValue.setText(getFavoritesCount());
        selectorBackgroundColor(btnClearFavorites);
        btnClearFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.settings_msg_delete_favorites), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        // The count label is refreshed right after deleting, to show the new
                        // count.
                        Favorites.deleteAllFavorites();
                        txvFavoritesValue.setText(getFavoritesCount());
                    }
                });
            }
        });
    }

    private String getFavoritesCount() {
        // Concatenating with an empty string turns the count into its decimal text, which is then
        // passed to setText as a String rather than a resource id.
        return String.valueOf("" + Favorites.getFavoritesCount());
    }

    private void initCacheComponent() {
        selectorBackgroundColor(btnClearCache);
        txvCacheValue.setText(getCacheSize());
        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.settings_msg_delete_cache), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        // The whole cache directory path is force-deleted, and the label is
                        // recomputed from what remains.
                        FileUtils.forceDelete(getCacheDir().getPath());
                        txvCacheValue.setText(getCacheSize());
                    }
                });
            }
        });
    }

    /**
     * Adds up the File.length of each direct entry of the cache directory. Subdirectories are not
     * descended into.
     */
    private String getCacheSize() {
        File[] fa = this.getCacheDir().listFiles();
        long cacheSizeKB = 0;
        for (File f : fa) {
            cacheSizeKB += f.length();
        }
        // Integer division by 1000 truncates. Example: 2500 bytes in total gives "2 KB", and
        // anything under 1000 bytes gives "0 KB".
        cacheSizeKB /= 1000;
        return String.valueOf(cacheSizeKB + " KB");
    }

    private void initDbComponent() {
        selectorBackgroundColor(btnClearDb);
        btnClearDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.settings_msg_delete_database), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        String filesDirPath = SharedFunctions.getFilesDirPath(getApplicationContext());
                        try {
                            // Deletes feed.db under the app's files directory. Any exception is
                            // ignored.
                            SQLiteDatabase.deleteDatabase(new File(filesDirPath + "/feed.db"));
                        } catch (Exception e) {
                            // No action required
                        }
                        // Set even if the delete threw, so the caller is always asked to reload
                        // after this confirmation.
                        activityResult = SETTINGS_RELOAD_DB;
                    }
                });
            }
        });
    }

    /**
     * Two-button confirmation with an empty title. Only OK runs the given action, and Cancel does
     * nothing.
     */
    private void showAlertDialog(String message, OnAlertButtonClickListener buttonOkListener) {

        DialogUtils.simpleAlertTwoButton(
                this,
                "",
                message,
                new DialogButton(getString(R.string.btn_ok), buttonOkListener),
                new DialogButton(getString(R.string.btn_cancel), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        //nop
                    }
                })
        );
    }

    private void initTutorialComponent() {
        selectorBackgroundColor(btnShowTutorial);
        btnShowTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, TutorialActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getActionBarLayout() {
        // Picks the older or newer custom title layout for the action bar, depending on
        // SharedFunctions.is1_0.
        return SharedFunctions.is1_0(getApplicationContext())
                ? R.layout.actionbar_custom_view_title
                : R.layout.actionbar_custom_view_title_new;
    }

    @Override
    public void configureBackButton(View layout, ColorFilter cf) {
        super.configureBackButton(layout, cf);
        ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
        RelativeLayout view = (RelativeLayout)findViewById(R.id.back_button_container);
        if (backButton != null) {
            setAndColorActionBarButton(backButton, cf, R.drawable.backsmall_transp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void configureLogo(View logo, ColorFilter cf) {
        super.configureLogo(logo, cf);
        TextView logoText = (TextView)logo.findViewById(R.id.logo);
        // The title colour is only changed when NavigationBarColor is non-empty. Otherwise the
        // layout's colour stays.
        if(!"".equals(SPEnter2.getString(this, "NavigationBarColor")))
            logoText.setTextColor(SharedFunctions.determineTextColor(SPEnter2.getString(this, "NavigationBarColor")));
        logoText.setText(R.string.settings_title);
    }

    /**
     * Expects the button background to be a DrawableContainer whose first two children are
     * GradientDrawables. It gives both a 2dp stroke in SupportColor and colours the text the same.
     * Any exception, such as a wrong drawable type, missing children or an unparsable colour, is
     * caught, and the button keeps its default look.
     */
    private void selectorBackgroundColor(Button btn) {
        try {
            DrawableContainer.DrawableContainerState drawableContainer = (DrawableContainer.DrawableContainerState) btn.getBackground().getConstantState();
            if (drawableContainer != null) {
                Drawable[] drawableItem = drawableContainer.getChildren();
                GradientDrawable selectedItem = (GradientDrawable) drawableItem[0];
                GradientDrawable unselectedItem = (GradientDrawable) drawableItem[1];
                // Converts 2dp to pixels for the current screen. Example: a density of 3.0 gives 6
                // px.
                int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()); // 2dp strokeWidth
                selectedItem.setStroke(strokeWidth, Color.parseColor(SPEnter2.getString(this, "SupportColor")));
                unselectedItem.setStroke(strokeWidth, Color.parseColor(SPEnter2.getString(this, "SupportColor")));
                btn.setTextColor(Color.parseColor(SPEnter2.getString(this, "SupportColor")));
            }
        } catch (Exception e) {
            //nop
        }
    }

    @Override
    public String getTag() {
        // Fixed identifier for this screen, returned to BaseActivity through getTag.
        return TAG;
    }

}
