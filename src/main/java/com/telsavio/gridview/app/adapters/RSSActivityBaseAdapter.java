/*
 * Builds one box view per TileItem for an asymmetric grid. getItemViewType sorts items by
 * advertisement flags, cell spans, edition flag and whether an image is present. getItemView then
 * gets the matching layout from an abstract getter that a subclass supplies. After that it loads
 * the image through the abstract loaders, applies background, icons, title, summary, arrow and
 * owner icon, and may start an expand animation. Colors, border sizes, the title line limit and
 * the ad caching switch are read from SPEnter2 once in the constructor and kept in fields. Web ad
 * boxes can be cached per position until invalidateCachedAds or clear drops them, while native ad
 * boxes are handed to BannerDispatcher on every bind.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.android.gms.ads.AdSize;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.library.widget.AsymmetricGridView;
import com.library.widget.AsymmetricGridViewAdapter;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnItemIconClickListener;
import com.telsavio.gridview.app.model.ActionItem;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerDispatcher;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.app.utils.MainUtils;
import com.telsavio.gridview.app.views.AdaptingTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Subclasses supply the layout for each box type, the image loaders, the arrow setup and the
 * shadow rule; this base class decides which of them runs for a given item.
 */
abstract public class RSSActivityBaseAdapter extends AsymmetricGridViewAdapter<TileItem> {

    /**
     * Inflater taken from the adapter's context; the ad, web and empty boxes are inflated with a
     * null parent, so they get no parent layout params until the grid adds them.
     */
    LayoutInflater vi;
    private String content = "";
    /**
     * Title line limit kept as text for the tablet or phone key; it is parsed only when a title is
     * bound, and a value that is not an integer or is below zero leaves the view's own limit in
     * place.
     */
    private String maxTitleLinesInGrid = "";
    /**
     * Receives clicks on box icons; it is read when a click happens, so setting it after views are
     * bound still takes effect.
     */
    private OnItemIconClickListener onItemIconClickListener;
    /**
     * Configuration orientation captured at construction; it changes only through setOrientation.
     */
    private int orientation;
    private boolean isTablet;
    private static final String TAG = "RSS_BASE_ADAPTER";

    /**
     * Menu entry whose settings control category labels; when null, labels are shown.
     */
    private DrawerItem menuItem;

    /**
     * View type ids returned by getItemViewType and switched on in getItemView, where each id
     * picks one layout getter.
     */
    private static final int VIEW_ERROR = 0;
    private static final int VIEW_DEBUG = 1;

    private static final int VIEW_ADVERTISEMENT_WEB = 2;
    private static final int VIEW_ADVERTISEMENT_NATIVE = 3;

    private static final int VIEW_LIST_EPAPER = 4;
    private static final int VIEW_LIST_IMAGE = 5;
    private static final int VIEW_LIST_NO_IMAGE = 6;
    private static final int VIEW_GRID_EPAPER = 7;
    private static final int VIEW_GRID_EPAPER_NO_IMAGE  = 8;
    private static final int VIEW_GRID_IMAGE = 9;
    private static final int VIEW_GRID_NO_IMAGE = 10;
    private static final int VIEW_HIGHLIGHTED = 12;
    private static final int VIEW_HALF_IMAGE = 13;
    private static final int VIEW_HALF_NO_IMAGE = 14;

    // layout color scheme
    String removeArrows;
    /**
     * borderPadding is the BorderWidth value truncated to whole units with no dp conversion, so
     * "2.7" gives 2, while borderWidth below is converted to pixels.
     */
    int borderColor, borderPadding, supportColor;
    String articleTopColorStr;
    int articleTopTextColor;
    int articleTopColor;
    int borderRadius;
    int borderWidth;

    /**
     * Web ad views keyed by grid position; null means caching is off and every bind builds a new
     * ad view.
     */
    private SparseArray<View> adsCachedByPosition;


    RSSActivityBaseAdapter(Context context, AsymmetricGridView listView, List<TileItem> items, boolean isTablet, boolean allowMultipleColumns) {
        super(context, listView, items, allowMultipleColumns);

        this.orientation = context.getResources().getConfiguration().orientation;
        this.vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isTablet = isTablet;

        // Tablets default to three title lines and phones to two.
        if (isTablet)
            maxTitleLinesInGrid = SPEnter2.getString(context, "boxTitleLinesLimitGridTablet", "3");
        else
            maxTitleLinesInGrid = SPEnter2.getString(context, "boxTitleLinesLimitGridPhone", "2");

        // init colors
        removeArrows = SPEnter2.getString(context, "RemoveArrows", "0");
        // Color.parseColor throws IllegalArgumentException for a malformed stored color, and the
        // number parses below throw NumberFormatException, so a bad setting makes the constructor
        // fail.
        borderColor = Color.parseColor(SPEnter2.getString(context, "BorderColor", "#9E9E9E"));
        borderPadding = (int) Float.parseFloat(SPEnter2.getString(context, "BorderWidth", "2"));
        supportColor = Color.parseColor(SPEnter2.getString(context, "SupportColor", "#000000"));
        articleTopColorStr = SPEnter2.getString(context, "ArticleTopColor", "#000000");
        // Text color derived by SharedFunctions from the same string that gives articleTopColor.
        articleTopTextColor = SharedFunctions.determineTextColor(articleTopColorStr);
        articleTopColor = Color.parseColor(articleTopColorStr);
        // BorderRadius must be a whole number; a value of 4 at density 2 becomes 8 px, and
        // negative values are clamped to 0 before conversion.
        borderRadius = Integer.parseInt(SPEnter2.getString(context, "BorderRadius", "0"));
        if (borderRadius < 0)
            borderRadius = 0;
        borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderRadius, context.getResources().getDisplayMetrics());
        // Same BorderWidth key as borderPadding but with a default of 0; anything under half a dp
        // is raised to 0.5, so the default at density 2 gives a 1 px border.
        float borderSize = Float.parseFloat(SPEnter2.getString(context, "BorderWidth", "0"));
        if (borderSize < .5)
            borderSize = .5f;
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderSize, context.getResources().getDisplayMetrics());

        // ads
        if ("1".equals(SPEnter2.getString(context, "cacheAds")))
            adsCachedByPosition = new SparseArray<View>();

    }

    @Override
    public View getActualView(int position, View convertView, ViewGroup parent) {
        // The item is looked up by position and handed to getItemView together with the recycled
        // view.
        return getItemView(convertView, items.get(position), position);
    }


    /**
     * asigna informacion (iconos, titulo y resumen) de una respectiva noticia
     *
     * @param item treeObject que cuenta con la informacion de la noticia a desplazar
     * @param view vista en la cual se ingresara la informacion
     */
    void loadInformationInView(@NonNull View view, @NonNull TileItem item) throws Exception {

        // posible excepcion lanzada
        FontTextView title = (FontTextView) view.findViewById(R.id.txv_title);
        FontTextView summary = (FontTextView) view.findViewById(R.id.txv_summary);

        // Icons, title and summary come first and the shadow last, because setShadowToTextView
        // also forces white text over whatever color the layout set.
        addIcons(view, item);
        loadTitleInView(title, item);
        loadSummaryInView(summary, item);

        if (isTextShadowEnabled(item)) {
            setShadowToTextView(title);
            setShadowToTextView(summary);
        }
    }

    /**
     * Same layout as the online ad box.
     */
    private View getLayoutWebView() {
        return vi.inflate(R.layout.rss_adapters_box_web_view, null);
    }

    /**
     * Layout getters implemented by the subclass, one per view type; getItemView uses the returned
     * view as the box, and a null return skips all binding for that cell.
     */
    abstract View getLayoutListWithImage();

    abstract View getLayoutListEpaper();

    abstract View getLayoutListWithOutImage();

    abstract View getLayoutSquareWithImage();

    abstract View getLayoutSquareWithOutImage();


    abstract View getLayoutGridEpaper();

    abstract View getLayoutGridEpaperNoImage();

    abstract View getLayoutHighlighted();

    abstract View getLayoutHalfSizeWithImage();


    abstract View getLayoutHasfSizeWithOutImage();


    /**
     * returns the box layout type chosen from the item's advertisement flags, cell spans,
     * edition flag and whether it has an image
     */
    @Override
    public int getItemViewType(int position) {
        // For non-ads, spans of 1x1 or 2x2 take the square branch and 2 columns by 1 row gives a
        // list type. A span of 1 column by 2 rows, or 3 columns by 2 rows, falls to the last
        // branch and becomes VIEW_HIGHLIGHTED unless the item is an edition.
        if (position < items.size()) {
            TileItem item = items.get(position);
            // Ads are decided before spans, so an ad item never gets an article layout.
            if (item.isAdvertisement()) {
                if (item.hasPropertyLoadNativeAd())
                    return VIEW_ADVERTISEMENT_NATIVE;
                else
                    return VIEW_ADVERTISEMENT_WEB;
            }

            if (item.getColumnSpan() == item.getRowSpan()) {
                if (item.isEdition()) {
                    return (StringUtils.isStringNullOrEmpty(item.getImage()) ? VIEW_GRID_EPAPER_NO_IMAGE : VIEW_GRID_EPAPER);
                } else {
                    return (StringUtils.isStringNullOrEmpty(item.getImage()) ? VIEW_GRID_NO_IMAGE : VIEW_GRID_IMAGE);
                }
            } else if (item.getColumnSpan() > item.getRowSpan() && item.getRowSpan() == 1) {
                if (item.isEdition()) {
                    return VIEW_LIST_EPAPER;
                } else {
                    return (StringUtils.isStringNullOrEmpty(item.getImage()) ? VIEW_LIST_NO_IMAGE : VIEW_LIST_IMAGE);
                }
            } else {
                if (item.isEdition()) {
                    return (StringUtils.isStringNullOrEmpty(item.getImage()) ? VIEW_GRID_EPAPER_NO_IMAGE : VIEW_GRID_EPAPER);
                } else if (item.getRowSpan() >= 2)
                    return VIEW_HIGHLIGHTED;
                else
                    return (StringUtils.isStringNullOrEmpty(item.getImage()) ? VIEW_HALF_NO_IMAGE : VIEW_HALF_IMAGE);
            }
        }
        // Reached only for positions past the end of the list.
        return VIEW_ERROR;
    }

    /**
     * Byline "320,50" gives a 320x50 banner. Without a comma the size stays 300x250. Only the
     * first two fields are read, with surrounding spaces trimmed, so "320, 50" also gives 320x50.
     * A missing or unparsable field keeps 300x250.
     */
    static AdSize getNativeBannerSize(TileItem item) {
        int width = 300;
        int height = 250;
        // Native ad items carry their size text in the byline, so getByline must not be null here.
        if (item.getByline().contains(",")) {
            String[] sizes = item.getByline().split(",");
            try {
                width = Integer.parseInt(sizes[0].trim());
                height = Integer.parseInt(sizes[1].trim());
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                width = 300;
                height = 250;
            }
        }
        return new AdSize(width, height);
    }


    /**
     * establece la vista a determinado tipo y carga la informacion que se
     * desplazara en esta.
     *
     * @param item     treeObject que cuenta con la informacion de la noticia a desplazar
     * @param position posicion actual del treeObject
     * @param view     vista en la cual se ingresara la informacion
     */
    private View getItemView(View view, TileItem item, int position) {
        // When the item is null the recycled view is returned untouched.
        if (item != null) {

            // Each layout type replaces convertView with a view from its getter; only a type with
            // no case here keeps the recycled view.
            switch (getItemViewType(position)) {
                case VIEW_DEBUG:
                    view = getLayoutWebView();  //html y javascript
                    break;

                case VIEW_ADVERTISEMENT_WEB:
                    // With caching on, the same web ad view is returned each time this position is
                    // bound, so the ad is not rebuilt while scrolling.
                    if (adsCachedByPosition != null) {
                        view = adsCachedByPosition.get(position);
                        if (view == null) {
                            view = getAdvertisementView(item);
                            adsCachedByPosition.put(position, view);
                        }
                    } else {
                        view = getAdvertisementView(item);
                    }
                    break;

                case VIEW_ADVERTISEMENT_NATIVE:
                    // Native ads get an empty container that BannerDispatcher fills. The tag
                    // cycles through three values by position, so position 7 gives "RSSAdapter1".
                    // Html_Body supplies the fallback ad unit id and the byline supplies the
                    // fallback size.
                    view = getEmptyBox();
                    BannerDispatcher.get().configure(context).tag("RSSAdapter" + position % 3).screen("grid")
                            .fallbackAdUnitId(item.getHtml_Body())
                            .fallbackAdSize(getNativeBannerSize(item))
                            .fallbackPosition(true)
                            .into((ViewGroup) view)
                            .load();

                    break;

                case VIEW_LIST_EPAPER:
                    view = getLayoutListEpaper();
                    break;

                case VIEW_LIST_IMAGE:
                    view = getLayoutListWithImage();
                    break;

                case VIEW_LIST_NO_IMAGE:
                    view = getLayoutListWithOutImage();
                    break;

                case VIEW_GRID_EPAPER:
                    view = getLayoutGridEpaper();
                    break;

                case VIEW_GRID_EPAPER_NO_IMAGE:
                    view = getLayoutGridEpaperNoImage();
                    break;

                case VIEW_GRID_IMAGE:
                    view = getLayoutSquareWithImage();
                    break;

                case VIEW_GRID_NO_IMAGE:
                    view = getLayoutSquareWithOutImage();
                    break;

                case VIEW_HIGHLIGHTED:
                    view = getLayoutHighlighted();
                    break;

                case VIEW_HALF_IMAGE:
                    view = getLayoutHalfSizeWithImage();
                    break;

                case VIEW_HALF_NO_IMAGE:
                    view = getLayoutHasfSizeWithOutImage();
                    break;
            }

            // Ad boxes go through the same binding as articles; the title, summary, icon and owner
            // helpers each skip a view that lacks their id.
            if (view != null) {
                // Image loading has its own try so that a failed image still leaves the text
                // bound.
                try {
                    // The loader is picked from the spans directly, not from the view type. A 2x1
                    // box goes to the list loaders, while 1x1, 2x2 and 1x2 boxes go to the grid
                    // loaders.
                    if (!StringUtils.isStringNullOrEmpty(item.getImage())) {
                        if (item.getColumnSpan() > 1 && item.getRowSpan() == 1)// list-shaped boxes load the image as a list row
                            loadListImageChoiceMethod(view, item);
                        else
                            loadGridImageChoiceMethod(view, item);
                    }
                } catch (Exception e) {
                    Log.log(TAG, "error loading image");
                }

                // These steps run in order inside one try, so an exception in one skips the rest,
                // including the animation.
                try {
                    setBackgroundColor(view, item, position);
                    loadInformationInView(view, item);
                    setArrowBox(view, item);
                    setOwnerIcon(view, item);

                    // The animation setting is read again for every bound box.
                    Animation animation = getItemAnimation(context);
                    if (animation != null) {
                        view.startAnimation(animation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.log(TAG, "error loading box");
                }
            }
        }

        return view;
    }

    /**
     * Drops the cached ad views so the next bind rebuilds them; does nothing when caching is off.
     */
    public void invalidateCachedAds() {
        if (adsCachedByPosition != null)
            adsCachedByPosition.clear();
    }

    @Override
    public void clear() {
        // The items are emptied and the ad cache is dropped too, so positions do not map to ads
        // from the old list.
        super.clear();
        invalidateCachedAds();
    }

    /**
     * Image loaders implemented by the subclass; they receive the view from the layout getter and
     * run only when the item has an image.
     */
    abstract void loadListImageEpaper(View view, TileItem item);

    abstract void loadListImage(View view, TileItem item);

    abstract void loadHalfBoxImage(View view, TileItem item);

    abstract void loadGridImageEpaper(View view, TileItem item);

    abstract void loadGridImage(View view, TileItem item);

    /**
     * Subclass hook run after title and summary are bound, to set up the box arrow.
     */
    abstract void setArrowBox(View view, TileItem item);

    /**
     * When true, title and summary get a black shadow and white text.
     */
    abstract boolean isTextShadowEnabled(TileItem item);

    /**
     * Editions always use the edition loader; otherwise a half box takes loadHalfBoxImage before
     * the plain grid loader is considered.
     */
    private void loadGridImageChoiceMethod(View view, TileItem item) {
        if (item.isEdition()) {
            loadGridImageEpaper(view, item);
        } else {
            if (item.isHalfBox()) {
                loadHalfBoxImage(view, item);
            } else {
                loadGridImage(view, item);
            }
        }
    }

    /**
     * Same order as the grid chooser, so a half box reaches loadHalfBoxImage from either path.
     */
    private void loadListImageChoiceMethod(View view, TileItem item) {
        if (item.isEdition()) {
            loadListImageEpaper(view, item);
        } else {
            if (item.isHalfBox()) {
                loadHalfBoxImage(view, item);
            } else {
                loadListImage(view, item);
            }
        }
    }

    /**
     * asigna el texto del titulo de la modelo noticia
     *
     * @param txvTitle      donde se va ingresar el texto
     * @param currentObject modelo de noticia, el cual no ssera nulo
     */
    private void loadTitleInView(TextView txvTitle, TileItem currentObject) {
        // Jsoup.parse(...).text() strips tags and decodes entities, so "<b>A &amp; B</b>" shows as
        // "A & B"; the subtitle is used only when the title is null, not when it is empty.
        if (txvTitle != null) {
            if (currentObject.getTitle() != null) {
                txvTitle.setText(Jsoup.parse(currentObject.getTitle()).text());
            } else if (currentObject.getSubtitle() != null) {
                txvTitle.setText(Jsoup.parse(currentObject.getSubtitle()).text());
            }
            if (currentObject.isHighlighted()) {
                // Highlighted items get a fixed pixel size from box_title_only_text_size.
                txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.box_title_only_text_size));
            }
            // The line limit applies only in grid mode, to boxes with an image, on an
            // AdaptingTextView, with an integer setting; "2" caps titles at two lines, while "-1"
            // leaves the view unchanged.
            if (isGridMode() && !StringUtils.isStringNullOrEmpty(currentObject.getImage()) && txvTitle instanceof AdaptingTextView && StringUtils.isInt(maxTitleLinesInGrid)) {
                int maxLines = Integer.parseInt(maxTitleLinesInGrid);
                if (maxLines > -1) {
                    ((AdaptingTextView) txvTitle).overrideMaxLines(maxLines);
                }
            }

        }
    }

    /**
     * asigna el texto de la sumario de una objeto de tipo noticia
     *
     * @param txvSummary    donde se va ingresar el texto
     * @param currentObject modelo de noticia, el cual no sera nulo
     */
    private void loadSummaryInView(TextView txvSummary, TileItem currentObject) {
        // A missing summary view or a null summary leaves the inflated text as it is; HTML is
        // stripped the same way as for the title.
        if (txvSummary != null && currentObject.getSummary() != null) {
            String summary = currentObject.getSummary();
            txvSummary.setText(Jsoup.parse(summary).text());
        }
    }

    /**
     * verifica cual es el formato correcto para asignar una fecha acerca de la modelo de noticia, y la fecha se adiciona
     * a la vista
     *
     * @param currentObject modelo de noticia, el cual no sera nulo
     * @param txvDate       donde se va seterar la fecha
     */
    void loadDateInView(TextView txvDate, TileItem currentObject) {
        if (txvDate != null) {
            if (isHideDateByPriorityAndAction(currentObject.getPriority(), currentObject)) {
                // INVISIBLE rather than GONE, so the hidden date still keeps its space in the box.
                txvDate.setVisibility(View.INVISIBLE);
            } else {
                txvDate.setText(getDateString(currentObject));
            }
        }
    }

    void loadCategoryInView(TextView txvCategory, TileItem currentObject) {
        if (txvCategory != null) {
            // A hidden category also keeps its space, and getCategory supplies the text when
            // shown.
            if (!showCategoryLabelInBox()) {
                txvCategory.setVisibility(View.INVISIBLE);
            } else {
                txvCategory.setText(getCategory(currentObject));
            }
        }
    }

    String getCategory(TileItem item) {
        // Removes every "~", so "~Sports~" becomes "Sports".
        return item.getCategoryName().replace("~", "");
    }

    /**
     * captura la vista de acuerdo al estado actual de connection,
     * y realiza la respectiva configuracion de acuerdo al tipo de ad que
     * se encuentre contenido en la lista de objetos.
     *
     * @return View box de acuerdo al tipo de ad contenido en la
     * lista de objetos, y configura dicho view para cargar el ad correctamente.
     */
    private View getAdvertisementView(TileItem treeObject) {
        View adsBoxView;

        // Network state is checked when the ad view is built; with caching on, a view built
        // offline stays cached for that position until invalidateCachedAds runs.
        if (Utils.isNetworkAvailable(getContext())) {
            adsBoxView = getOnlineAdvertisement(treeObject);
            configureOnlineAdvertisment(adsBoxView, treeObject);
        } else {
            adsBoxView = getOfflineImageAdvertisement();
            configureOfflineAdvertisment(adsBoxView);
        }
        return adsBoxView;
    }

    private void configureOfflineAdvertisment(View adsBoxView) {
        // The file path is a plain concatenation of the files directory and the resource name, so
        // the separator must come from one of them; when the file is absent the image view keeps
        // its layout content.
        String banner = SharedFunctions.getFilesDirPath(context);

        ImageView adsImageView = (ImageView) adsBoxView.findViewById(R.id.boxImageView);

        File f = new File(banner + context.getString(R.string.square_ad_png));
        if (f.exists()) {
            Bitmap
                    bitmap = BitmapFactory.decodeFile(banner + context.getString(R.string.square_ad_png));
            adsImageView.setImageBitmap(bitmap);
            // FIT_XY stretches the stored banner to fill the box whatever its aspect ratio.
            adsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void configureOnlineAdvertisment(View webViewBox, TileItem item) {
        WebView adsWebView;
        adsWebView = (WebView) webViewBox.findViewById(R.id.box_web_view);

        // The manager is given the item and the web view; no reference to it is kept here.
        new RSSActivityAdapterWebViewManager(getContext(), item, adsWebView);
    }

    private View getOfflineImageAdvertisement() {
        return vi.inflate(R.layout.rss_adapters_box_image_view, null);
    }

    private View getOnlineAdvertisement(TileItem item) {
        return vi.inflate(R.layout.rss_adapters_box_web_view, null);
    }

    private View getEmptyBox() {
        return vi.inflate(R.layout.rss_adapters_empty_box, null);
    }

    boolean isHideDateByPriorityAndAction(String currentPriority, TileItem treeObject) {
        // True for half boxes and for items flagged to hide the date; subclasses can override this
        // to apply other rules.
        return treeObject.isHalfBox() || treeObject.hasPropertyHideDate();
    }

    /**
     * Establece la animacion para la vista en la cual se va a desplazar la informacion de la noticia
     *
     * @param context servira como contexto para cargar el sistema de animacion
     * @return null solo si la animacion esta en none, sino creara la animacion con su duracion determinada
     */
    private Animation getItemAnimation(Context context) {
        // Defaults to the "none" string, so a missing setting turns animation off; "normal" gives
        // 650 ms and any other value gives 325 ms.
        String speed = SPEnter2.getString(context, "animSpeed", context.getString(R.string.settings_animation_speed_none));
        if (!speed.equals(context.getString(R.string.settings_animation_speed_none))) {
            int duration;
            if (speed.equals(context.getString(R.string.settings_animation_speed_normal))) {
                duration = 650;
            } else { // fast
                duration = 325;
            }

            // The animation is loaded fresh for each box, so setDuration does not affect other
            // boxes.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.expand);
            animation.setDuration(duration);
            return animation;
        } else {
            return null;
        }
    }

    public void setMenuItem(DrawerItem menuItem) {
        // Read by showCategoryLabelInBox on each bind, so set it before the grid binds views.
        this.menuItem = menuItem;
    }

    private void addIcons(View boxView, final TileItem item) {

        // Layouts without lly_icon_parent get no icons.
        LinearLayout layout_parent = (LinearLayout) boxView.findViewById(R.id.lly_icon_parent);

        if (layout_parent != null && item != null && item.hasIcons()) {
            for (final ActionItem icon : item.getIcons()) {
                ImageView img = new ImageView(context);

                // Each icon becomes a new square ImageView of box_open_gallery_size with
                // box_icon_padding_size padding on all sides.
                int iconSize = (int) context.getResources().getDimension(R.dimen.box_open_gallery_size);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);

                int pxPadding = (int) context.getResources().getDimension(R.dimen.box_icon_padding_size);
                img.setPaddingRelative(pxPadding, pxPadding, pxPadding, pxPadding);

                img.setLayoutParams(layoutParams);
                // A remote icon URL is given a default protocol and loaded by Picasso; otherwise
                // the icon's bundled default resource is shown.
                if (!StringUtils.isStringNullOrEmpty(icon.getUrlIcon())) {
                    Picasso.get().load(StringUtils.addProtocolDefault(icon.getUrlIcon())).into(img);
                } else {
                    img.setImageResource(icon.getDefaultIcon());
                }

                // Only icons with an action are clickable, and a click passes both the tile and
                // the icon to the listener.
                if (!StringUtils.isStringNullOrEmpty(icon.getAction())) {
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemIconClickListener != null) {
                                onItemIconClickListener.onItemIconClick(item, icon);
                            }
                        }
                    });
                }
                layout_parent.addView(img);

            }
        }
    }

    boolean showCategoryLabelInBox() {
        // True unless a menu item is set and asks to hide the label.
        return !(menuItem != null && menuItem.getHideCategoryLabelInBox());
    }

    String getPremiumIconUrl() {
        // Built from the server name with its default protocol plus the layoutStyle and
        // layoutSubStyle values from PSetup, so it follows the active layout.
        return MainUtils.getServerNameWithDefaultProtocol(context) + "/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/" + PSetup.getInstance().get("layoutSubStyle") + "/images/webapp/example_premium_article.png";
    }

    String getDateString(TileItem item) {
        if (!item.isEdition()) {
            // updatedDate is used over last_update when present; both must be numeric text,
            // otherwise Long.valueOf throws NumberFormatException to the caller. Editions get an
            // empty string.
            long time = !StringUtils.isStringNullOrEmpty(item.getUpdatedDate()) ? Long.valueOf(item.getUpdatedDate()) : Long.valueOf(item.getLast_update());
            return ArticleInfo.getDateString(context, time);
        } else {
            return "";
        }
    }

    void setBackgroundColor(View view, TileItem item, int position) {
        // The base version only logs; subclasses can override it to color the box.
        Log.log(TAG, "call: setBackgroundColor");
    }


    private void setOwnerIcon(View boxView, TileItem item) {
        ImageView ownershipImageView = (ImageView) boxView.findViewById(R.id.ownerIcon);

        // Owner icons are skipped for editions and for items without media data.
        if (ownershipImageView != null && !StringUtils.isStringNullOrEmpty(item.getMediaData()) && !item.isEdition()) {
            try {
                // Media data starting with "http" is loaded as a URL; anything else is treated as
                // prefix and payload separated by commas, and the text between the first and
                // second comma is decoded as Base64.
                if (item.getMediaData().startsWith("http")) {
                    Picasso.get().load(item.getMediaData()).into(ownershipImageView);
                } else {
                    // With no comma the index lookup fails, and the catch hides the icon.
                    String base64Image = item.getMediaData().split(",")[1];
                    byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);
                    ownershipImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                }
                // On phones the icon is pinned to the parent's bottom with RelativeLayout params,
                // which take effect only inside a RelativeLayout; tablets keep the layout's own
                // params.
                if (!isTablet()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.ownershipIcon), (int) context.getResources().getDimension(R.dimen.ownershipIcon));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    int marginBottom = (int) context.getResources().getDimension(R.dimen.ownershipIconMarginBottom);
                    int marginLeft = (int) context.getResources().getDimension(R.dimen.ownershipIconMarginLeft);
                    layoutParams.setMargins(marginLeft, 0, 0, marginBottom);
                    // Start and end margins are set alongside left and right, so right-to-left
                    // layouts also get the margin on the start side.
                    layoutParams.setMarginStart(marginLeft);
                    layoutParams.setMarginEnd(0);
                    ownershipImageView.setLayoutParams(layoutParams);
                }
                ownershipImageView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Any failure while decoding or loading hides the icon instead of leaving an empty
                // slot.
                ownershipImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * add effect of background shadow
     *
     * @param view text view that gets the shadow and white text
     */
    void setShadowToTextView(TextView view) {
        if (view != null) {
            // Shadow radius 2 px, offset 2 px left and 2 px down, opaque black.
            view.setShadowLayer(2, -2, 2, 0xff000000);

            view.setTextColor(Color.WHITE);
        }
    }

    public void setOnItemIconClickListener(OnItemIconClickListener onItemIconClickListener) {
        this.onItemIconClickListener = onItemIconClickListener;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Only the stored value changes; boxes already bound are not rebuilt.
        this.orientation = orientation;
    }
}
