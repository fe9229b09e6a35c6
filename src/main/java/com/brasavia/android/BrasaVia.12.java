package com.brasavia.android;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.views.AutofitTextView;
import com.library.views.FontTextView;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.browsemode.BrowseMode;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.io.File;

public class BrasaVia extends BaseMainActivity implements
        View.OnTouchListener,
        OnThumbnailListener,
        OnArticleModeCallback,
        OnIndexCallback,
        OnSearchCallback {
    /**
     * Static, so its value is shared by every instance. While it is true, the download button is
     * built without an icon.
     */
    public static boolean currentlyDownload;
    public boolean containsSpecialSections;
    String jsonButtonsBar;
    public ImageView thumbnailImage, indexImage, browseImage, fitImage;
    RelativeLayout grayContainer;
    RelativeLayout myLayout;

    public ProgressBar editionProgressBar;
    public RelativeLayout editionProgressContainer;
    public FontTextView pageNumberTextViewLeft;
    public FontTextView pageNumberTextViewRight;
    public FontTextView loadingText, loadingTextViewPercent;
    LinearLayout buttonBarContainer;
    private int footerBackgroundColor, footerTextColor;


    boolean enableHighlighting, customBrowseButton, customThumbsButton, customIndexButton, customFitButton;

    int buttonHighlightColor, defaultButtonHighlightColor;

    String customBrowseButtonOn, customBrowseButtonOff, customThumbsButtonOn, customThumbsButtonOff,
            customIndexButtonOn, customIndexButtonOff, customFitButtonOn, customFitButtonOff;

    public CurrentState currentState;

    public enum CurrentState {

        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    }

    public void chooseHybrid(View view) {
        executeJavascript("chooseHybrid();");
    }

    public void initVariables() {
        log("initVariables");

        buttonBarContainer = findViewById(R.id.buttonBarContainer);
        pageNumberTextViewLeft = findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = findViewById(R.id.pageLabelRight);
        loadingText = findViewById(R.id.loadingText);

        editionProgressContainer = findViewById(R.id.edition_progress_bar_container);
        if (editionProgressContainer != null) {
            editionProgressContainer.setTag("editionProgressTag");
        }

        editionProgressBar = findViewById(R.id.edition_progress_bar);

        grayContainer = findViewById(R.id.grayContainer);
        if (grayContainer != null) grayContainer.setTag("grayContainerTag");
        // Swallow all touches while the gray overlay is shown
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        myLayout = findViewById(R.id.mainContainer);
    }

    /**
     * Finds the overlay and progress views by the tags set in initVariables. If that has not run,
     * nothing is hidden. The work is posted to the UI thread, so this may be called from another
     * thread.
     */
    public void changeVisibility() {
        myLayout = findViewById(R.id.mainContainer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myLayout != null) {
                    View rl = myLayout.findViewWithTag("grayContainerTag");
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                        rl.invalidate();
                    }
                    View rel = myLayout.findViewWithTag("editionProgressTag");
                    if (rel != null) {
                        rel.setVisibility(View.GONE);
                        rel.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Replaces whatever is in the newspaper slot with a new BrowseMode that has empty arguments.
     */
    public void removeViewsFromNewspaperFragment() {
        log("removeViewsFromNewspaperFragment");
        Fragment fr = new BrowseMode();
        Bundle b = new Bundle();
        fr.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, fr).commit();

    }

    public boolean resizeFragments, fitMode;
    public boolean fragmentsOpen = false;


    public void resizeFragments(String openOrClose, boolean fromLayoutChange) {
        log("resizeFragments " + "openOrClose = " + openOrClose + " fullScreen =  " + fromLayoutChange);


        // Does nothing unless resizeFragments is true, so layouts that do not split the screen
        // keep their sizes.
        if (resizeFragments) {

            LinearLayout fragmentContainer = findViewById(R.id.fragmentContainer);
            if (fragmentContainer != null) {
                fragmentContainer.setOrientation(BrasaViaUtil.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }

            // The weighted size is set to 0 along the orientation axis so the weights decide it:
            // height in portrait (vertical stack), width in landscape (side by side).
            int width = 0, height = 0;
            if (BrasaViaUtil.isPortrait()) {
                width = LinearLayout.LayoutParams.MATCH_PARENT;
                height = 0;
            }
            if (!BrasaViaUtil.isPortrait()) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
                width = 0;
            }

            LinearLayout.LayoutParams fileSelectFragmentParameters = new LinearLayout.LayoutParams(  // setup fragments hidden
                    width, height
            );
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    width, height
            );
            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(
                    width, height
            );
            // Any unknown string falls through to the close layout. A null value throws
            // NullPointerException in the string switch.
            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;
                    relativeParams.weight = 7.0f;

                    // The page labels and the 44/93 split apply only to a tablet that is not
                    // reacting to a layout change. On a tablet, the right label shows only in
                    // portrait.
                    if (!fromLayoutChange && MainApplication.isTablet) {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, BrasaViaUtil.isPortrait() ? View.VISIBLE : View.INVISIBLE);
                        fileSelectFragmentParameters.weight = 44.0f;
                    } else {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        fileSelectFragmentParameters.weight = 93.0f;
                    }
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    relativeParams.weight = 7.0f;
                    if (!fromLayoutChange && MainApplication.isTablet) {
                        fileSelectFragmentParameters.weight = 44.0f;
                    } else {
                        fileSelectFragmentParameters.weight = 93.0f;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    // In landscape the right label keeps its current visibility.
                    if (BrasaViaUtil.isPortrait())
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);

                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 7.0f;
                    break;
                case "hideButtons":
                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 0.0f;
                    break;
                case "close":
                default:
                    try {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        if (BrasaViaUtil.isPortrait())
                            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fragmentsOpen = false;
                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 7.0f;
                    break;
            }
            // The three weights always add up to 100, so the newspaper takes the rest. Open on a
            // tablet gives 100 - 44 - 7 = 49, open on a phone or after a layout change gives 100 -
            // 93 - 7 = 0, close and openSearch give 100 - 0 - 7 = 93, and hideButtons gives 100.
            newspaperParams.weight = 100.0f - fileSelectFragmentParameters.weight - relativeParams.weight;
            FrameLayout newspaperFragment = findViewById(R.id.newspaperFragmentContainer);
            if (newspaperFragment != null) {
                newspaperFragment.setLayoutParams(newspaperParams);
            }
            FrameLayout fileSelectFragment = findViewById(R.id.articleFragment);
            if (fileSelectFragment != null) {
                fileSelectFragment.setLayoutParams(fileSelectFragmentParameters);
            }
            FrameLayout tabletFragment = findViewById(R.id.buttonFragment);
            if (tabletFragment != null) {
                tabletFragment.setLayoutParams(relativeParams);
            }
        }
    }

    public void parseButtons(int jsonNumber) {
        log("parseButtons");
        // Article, index and search phone bars use the article section of the JSON
        boolean isArticleBar = jsonNumber == 4 || jsonNumber == 5 || jsonNumber == 6;
        parseImages(retrieveJsonButtons(jsonNumber), isArticleBar);
        changeButtonIcon();
    }

    private String retrieveJsonButtons(int jsonNumber) {
        log("retrieveJsonButtons " + String.valueOf(jsonNumber));
        // Numbers 0-3 are tablet bars and 4-9 are phone bars. An unknown number leaves
        // jsonButtonsBar at whatever the previous call loaded.
        switch (jsonNumber) {
            case 0:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletHybrid.json");
                break;
            case 1:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletLite.json");
                break;
            case 2:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletTen.json");
                break;
            case 3:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletSeven.json");
                break;
            case 4:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarArticlePhone.json");
                break;
            case 5:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarIndexPhone.json");
                break;
            case 6:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarSearchPhone.json");
                break;
            case 7:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneHybrid.json");
                break;
            case 8:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneLite.json");
                break;
            case 9:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarBrowsePhone.json");
                break;
            default:
                break;
        }
        return jsonButtonsBar;
    }

    /**
     * The hybrid folder takes precedence over the layout folder. If the file exists in neither,
     * the result is an empty string.
     */
    private String getButtonBarContentFromFile(String fileName) {
        log("getButtonBarContentFromFile " + fileName);
        String fileContent = "";
        String filesDirPath = SharedFunctions.getFilesDirPath(this);
        String hybridFilePath = filesDirPath + "/exec/hybrid/" + fileName;
        String layoutFilePath = filesDirPath + "/exec/layout/" + fileName;

        if (new File(hybridFilePath).exists()) {
            fileContent = FileUtils.readFile(hybridFilePath);
        } else if (new File(layoutFilePath).exists()) {
            fileContent = FileUtils.readFile(layoutFilePath);
        }
        return fileContent;
    }

    /**
     * Builds the footer buttons from the given button bar JSON.
     */
    public void parseImages(String jsonFile, boolean isPhone) {
        log("parseImages " + jsonFile);
        // Empty content, including when neither file exists, leaves the current buttons in place
        // instead of clearing the bar.
        if (!jsonFile.equals("")) {
            // Cleared before rebuilding so repeated calls do not stack duplicate buttons.
            buttonBarContainer.removeAllViews();
            JsonObject object = new JsonParser().parse(jsonFile).getAsJsonObject();
            JsonObject top;
            if (isPhone) {
                top = object.getAsJsonObject("buttonBarPhoneArticle");
            } else {
                top = object.getAsJsonObject("buttonBarPhoneBrowse");
            }
            // Bad highlight settings must not stop the bar from being built.
            try {
                parseHighlightColor(top);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonArray array = top.getAsJsonArray("buttons");


            // If the color is missing or invalid, the fallback is only stored. The container keeps
            // its previous background.
            try {
                footerBackgroundColor = Color.parseColor(top.getAsJsonPrimitive("backgroundColor").getAsString());
                buttonBarContainer.setBackgroundColor(footerBackgroundColor);
            } catch (Exception e) {
                footerBackgroundColor = Color.parseColor("#000000");
            }
            try {
                footerTextColor = Color.parseColor(top.getAsJsonPrimitive("textColor").getAsString());
            } catch (Exception e) {
                footerTextColor = Color.parseColor("#FFFFFF");
            }

            for (int i = 0; i < array.size(); i++) {

                ImageView icon = new ImageView(this);

                // This comes down to "not downloadEdition, or no download running". While a
                // download runs, the download button still gets its slot and its function, but no
                // icon.
                if (!array.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") ||
                        (array.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !currentlyDownload)) {
                    parseIcon(icon, array.get(i).getAsJsonObject());
                }

                // The position is 1-based, alongside the total button count.
                addButtonToParent(this, icon, array.get(i).getAsJsonObject(), array.size(), i + 1, MainApplication.isTablet, footerTextColor);

                parseFunction(icon, array.get(i).getAsJsonObject()
                        .get("function").getAsString());

                // The special sections button is hidden only when this activity has no special
                // sections and neither preference flag is set. INVISIBLE keeps its slot so the
                // other buttons keep their positions. The icon must already be attached to a
                // parent by addButtonToParent.
                if (array.get(i).getAsJsonObject()
                        .get("function").getAsString().equals("openSpecialSections") &&
                        !containsSpecialSections && !SPEnter2.getBoolean(getApplicationContext(), "containSupplements") &&
                        !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
                    View parent = (View) icon.getParent();
                    parent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void parseHighlightColor(JsonObject top) {
        log("parseHighlightColor " + top);
        JsonPrimitive primitiveB = top.getAsJsonPrimitive("buttonHighlightColor");
        JsonPrimitive primitiveD = top.getAsJsonPrimitive("defaultButtonHighlightColor");
        JsonPrimitive primitiveE = top.getAsJsonPrimitive("enableHighlighting");

        // 0 means "not yet set", so each color is read only from the first bar parsed and later
        // bars cannot change it. A configured fully transparent color also parses to 0 and is read
        // again on the next call.
        if (buttonHighlightColor == 0) {
            try {
                buttonHighlightColor = Color.parseColor(primitiveB.getAsString());
            } catch (Exception e) {
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(primitiveD.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        try {
            // Read again on every call. Only "true" (any case) enables highlighting. A missing key
            // throws and gives false.
            enableHighlighting = Boolean.parseBoolean(primitiveE.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;
        }
    }

    /**
     * This method changes the fit button graphic to match the fit mode.
     */
    public void changeFitModeButtonState() {
        log("changeFitModeButtonState");
        if (fitImage != null) {
            if (fitMode) {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
                }


            } else {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
                }

            }
        }
    }

    /**
     * First every mode button is tinted with the default color, then only the one for currentState
     * gets the highlight color. Reversing the order would erase the highlight.
     */
    public void changeButtonIcon() {
        log("changeButtonIcon");
        if (buttonHighlightColor != 0 && defaultButtonHighlightColor != 0 && enableHighlighting) {
            if (indexImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.BROWSE) {

                if (browseImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    browseImage.setColorFilter(buttonHighlightColor);

                }

            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }

            }
        }
        // Without tinting, custom icons show the state instead: every button is set to its "off"
        // image, then the current one is set to "on". A button without a custom icon is left as it
        // is.
        if (!enableHighlighting) {

            if (customBrowseButton && (browseImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
            }
            if (customThumbsButton && (thumbnailImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
            }
            if (customIndexButton && (indexImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
            }

            if (currentState == CurrentState.ARTICLE && customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                }
            } else if (currentState == CurrentState.BROWSE && customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                }
            } else if (currentState == CurrentState.THUMB && customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                }
            }
        }

    }

    /**
     * On phones the label is hidden but still added, so the layout rules that refer to its id keep
     * working.
     */
    private void setupButton(AutofitTextView tv, int i, String text, int color, boolean keepReference, RelativeLayout rlInner, RelativeLayout.LayoutParams params) {
        log("setupButton");
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        // The id is i + 1, so the first label gets id 1.
        tv.setId(i + 1);
        if (!MainApplication.isTablet) {
            tv.setVisibility(View.GONE);
        } else {
            // This white is overridden two lines later. The color argument is what shows.
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setText(text);
            tv.setTextColor(color);
            // Only on tablets is the label kept as loadingTextViewPercent. On phones that field is
            // left unchanged.
            if (keepReference) {
                loadingTextViewPercent = tv;
            }
        }
        rlInner.addView(tv, params);
    }

}
