/*
 * Shows one page of a paged document as a stack of layers: a medium-resolution image,
 * high-resolution graphic and text tiles, highlight rectangles and interactive extras. setPageId
 * recycles the view for a page index, positions it in the scroll strip and asks the JavaScript
 * core for images; drawImage takes a local path and image type, fits the bitmap, records
 * pageResize and replays any full-page or highlight request that arrived before the image.
 * Full-page mode parses a box list in handleFullPage and handleFullPageThread on a shared task
 * queue, reads or downloads a tile for each visible box, merges its graphic and text layers and
 * posts the ImageView through PageViewHandler. The page id, zoomX and zoomY, the cached box list
 * and the file paths are shared between the thread that owns the view and those worker tasks, and
 * workers re-check pageId so results for a recycled view are dropped.
 */
package com.brasavia.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.PdfUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.WebUtil;

import cx.hell.android.pdfview.PDF;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PageView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {

    private static final String TAG = "PAGE_VIEW";
    /**
     * Fixed at construction: when false, getZoomFactor skips the high-resolution matrix and the
     * density floor and returns 1.
     */
    private final boolean zoomFactorEnable;

    /**
     * Delivers finished tile ImageViews to the thread that owns the view. It holds the page
     * through a WeakReference so queued messages don't keep a discarded page alive, and it drops a
     * tile when the page is gone or has left full-page mode since the tile was posted.
     */
    private static class PageViewHandler extends Handler {

        private final WeakReference<PageView> mActivity;

        PageViewHandler(PageView aPageView) {
            mActivity = new WeakReference<>(aPageView);
        }

        @Override
        public void handleMessage(Message msg) {
            PageView pageView = mActivity.get();
            if (pageView != null) {
                switch (msg.what) {
                    // Only code 12 is handled, which is the code every sendMessage call in this
                    // class uses for tiles.
                    case 12:
                        if (pageView.isFullPage) {
                            pageView.addFullPageImage((ImageView) msg.obj);
                        }
                }
            }
        }
    }

    /**
     * pageWidth and pageHeight are the fitted image size from getSizesForLayout, not the layout
     * size; pageId is the slot index this recycled view currently shows.
     */
    public int pageWidth, pageHeight, pageId;
    public boolean isFullPage = false;
    /**
     * Box list and matrix from the last full-page request, kept so setFullPage(true) can redraw
     * without asking the JavaScript core again.
     */
    HashMap<String, String> fullPageParams = null;
    /**
     * Highlight request parked by handleHighlight while no image is loaded; drawImage replays and
     * clears it.
     */
    HashMap<String, String> highlights = null;
    /**
     * Parsed full-page boxes, six ints each; null means the next handleFullPageThread call must
     * parse the matrix and paths again.
     */
    ArrayList<int[]> rep = null;
    public Rect clickedArea = null;
    RelativeLayout highlightView, graphLayer, textLayer, extra;

    /**
     * doubleTruck is 1 or 2 and multiplies the page width; density is the screen dpi used by
     * getZoomFactor and image decoding.
     */
    int doubleTruck = 1, density;
    /**
     * Ratio from the decoded image to its fitted size; multiplied by actualScale to build the
     * low-resolution image matrix.
     */
    public float pageResize;
    /**
     * Set only by drawImage calls whose type isn't LL; while null, setFullPage and handleHighlight
     * defer their work.
     */
    Bitmap midResimage = null;
    /**
     * Created in a field initializer, so the Handler binds to the Looper of the thread
     * constructing the view; worker threads post tiles through it.
     */
    final Handler mHandlerFullPage = getFullPageHandler();

    /**
     * Holds {width, bigWidth, height, bigHeight} from the full-page matrix string; read by
     * getZoomFactor and the PDF box renderer.
     */
    int[] highResMatrix;
    ImageView layoutLowResolution;
    PDF pdf = null;
    /**
     * Set when full page is asked for before the image has loaded, so drawImage can replay
     * setFullPage(true).
     */
    private boolean requestFullPage = false;

    /**
     * Indices into highResZip and the type argument of downloadBox.
     */
    final int TYPE_TEXT = 0;
    final int TYPE_GRAPH = 1;
    /**
     * Per type, whether the zip archive marker has been seen; setPageId resets it.
     */
    boolean[] highResZip = new boolean[]{false, false};
    String archiveGraph = null;
    String archiveText = null;
    /**
     * Built once per page in handleFullPageThread and read by downloadBox and getTextBoxImage on
     * worker threads.
     */
    private String filePath, fileNamePdf, fileUrl;
    /**
     * True when the page's pagetext.pdf exists locally; text tiles are then rendered from the PDF
     * and never downloaded.
     */
    private boolean usePdf;

    public PageView(Context context) {
        super(context);
        // The device performance check and the setup flag must both agree; any setup value other
        // than "0" turns the extra zoom off.
        zoomFactorEnable = BitmapUtil.getZoomFactorEnabledRespectDevicePerformance() && "0".equals(PSetup.getInstance().get("disableHighResolutionRender"));
        density = context.getResources().getDisplayMetrics().densityDpi;

        // The layer children use LAYOUT_DIRECTION_INHERIT, so their left margins keep measuring
        // from the left in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        setPageViewLayout(context);
    }

    private Handler getFullPageHandler() {
        return new PageViewHandler(this);
    }

    /**
     * Builds the five full-size children in order: low-resolution image (tag LT), graphic tiles
     * (HG), text tiles (HT), highlights, extras. Children added later draw on top, so highlights
     * and extras sit above the tiles; the tags are what findViewWithTag uses elsewhere.
     */
    private void setPageViewLayout(Context asContext) {
        ImageView imv = new ImageView(asContext);
        imv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imv);
        imv.setTag("LT");
        layoutLowResolution = imv;

        RelativeLayout relativeLayout = new RelativeLayout(asContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setLayoutDirection(LAYOUT_DIRECTION_INHERIT);
        addView(relativeLayout);
        relativeLayout.setTag("HG");
        graphLayer = relativeLayout;

        relativeLayout = new RelativeLayout(asContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setLayoutDirection(LAYOUT_DIRECTION_INHERIT);
        addView(relativeLayout);
        relativeLayout.setTag("HT");
        textLayer = relativeLayout;

        relativeLayout = new RelativeLayout(asContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setLayoutDirection(LAYOUT_DIRECTION_INHERIT);
        addView(relativeLayout);
        relativeLayout.setTag("highlight");
        highlightView = relativeLayout;

        relativeLayout = new RelativeLayout(asContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setLayoutDirection(LAYOUT_DIRECTION_INHERIT);
        addView(relativeLayout);
        relativeLayout.setTag("extra");
        extra = relativeLayout;

    }

    /**
     * Recycles the view for another page: every cached full-page result is cleared so running
     * workers see a different pageId and the boxes get parsed again.
     */
    public void setPageId(int asId) {
        pageId = asId;

        //reset all params
        rep = null;
        pdf = null;
        fullPageParams = null;
        isFullPage = false;
        requestFullPage = false;
        midResimage = null;
        highResZip = new boolean[]{false, false};

        // Runs after the flags reset so no tile of the old page stays on screen.
        this.removeFullPage();

        layoutLowResolution.setImageBitmap(null);

        RelativeLayout extra = (RelativeLayout) this.findViewWithTag("extra");
        if (extra != null) {
            extra.removeAllViews();
        }

        //get a new large container & set the size based on pageWidth pageHeight
        float scaleFactor = BrasaVia.getInstance().actualScale;
        LayoutParams pageParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Layout params are created only the first time; later calls mutate the same object.
        if (pageParams == null) {
            pageParams = new LayoutParams((int) (BrasaVia.getInstance().pageWidth * scaleFactor), (int) (BrasaVia.getInstance().pageHeight * scaleFactor));
            setLayoutParams(pageParams);
        }
        // Example: slotWidth 500, actualScale 1.5 and pageId 3 give a left margin of 2250 px,
        // placing pages side by side in slot order.
        pageParams.leftMargin = (int) (BrasaVia.getInstance().slotWidth * scaleFactor * pageId);
        pageParams.topMargin = 0;
        pageParams.setMarginStart(pageParams.leftMargin);
        pageParams.setMarginEnd(BrasaVia.getInstance().midResView.getWidth() - pageParams.leftMargin + BrasaVia.getInstance().slotWidth);

        // Must run before the width is computed, since doubleTruck doubles it: pageWidth 480 at
        // scale 1.5 gives 720 px, or 1440 px for a double truck.
        setDoubleTruck();

        pageParams.width = (int) (BrasaVia.getInstance().pageWidth * scaleFactor) * doubleTruck;
        pageParams.height = (int) (BrasaVia.getInstance().pageHeight * scaleFactor);

        // Requests two images for this page through the JavaScript core, typed LL and L*;
        // drawImage leaves an LL image unscaled and doesn't record it as midResimage.
        String jsCommand = String.format("xc_getImage(1,%s,\'LL\'); xc_getImage(1,%s,\'L*\');", BrasaVia.getInstance().pages[pageId], BrasaVia.getInstance().pages[pageId]);
        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, jsCommand);
    }

    /**
     * A page is double only when the doubleTrucks array reaches this index and flags it; indices
     * past its end count as single pages.
     */
    private void setDoubleTruck() {
        doubleTruck = 1;
        if (BrasaVia.getInstance().doubleTrucks.length > pageId && BrasaVia.getInstance().doubleTrucks[pageId]) {
            doubleTruck = 2;
        }
    }

    /**
     * Turning on needs the medium image first: without midResimage the request is parked in
     * requestFullPage. With cached params it redraws directly; otherwise it asks the JavaScript
     * core for the page's box info, passing the fitted size. Turning off clears the tap area and
     * both tile layers.
     */
    public void setFullPage(boolean fb) {
        this.isFullPage = fb;
        if (isFullPage) {
            if (midResimage != null) {
                if (fullPageParams == null) {
                    if (BrasaVia.getInstance().pages.length > pageId) {
                        String jsCommand = "xc_getFullpageInfo(" + BrasaVia.getInstance().pages[pageId] + "," + pageWidth + "," + pageHeight + ");";
                        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, jsCommand);
                    }
                } else {
                    handleFullPage(null);
                }
            } else {
                this.requestFullPage = true;
            }
        } else {
            clickedArea = null;
            removeFullPage();
        }
    }



    /**
     * Clears only the graphic and text tile layers; highlights and extras stay.
     */
    public void removeFullPage() {
        if (graphLayer != null)
            graphLayer.removeAllViews();
        if (textLayer != null)
            textLayer.removeAllViews();
    }


    /**
     * Runs on the handler's thread. A tile for a box already shown carries the same id, so the old
     * view is removed first and the new one replaces it instead of stacking.
     */
    public void addFullPageImage(ImageView iv) {
        if (textLayer != null) {
            ImageView view = textLayer.findViewById(iv.getId());
            if (view != null) {
                textLayer.removeView(view);
            }
            textLayer.addView(iv);
        }

    }

    /**
     * A null argument means redraw from the cached params and does nothing when none are cached; a
     * non-null map replaces the cache. The page must be at least partly on screen, otherwise its
     * tiles are removed and nothing is queued.
     */
    public void handleFullPage(HashMap<String, String> vars) {
        if (vars == null) {
            if (fullPageParams == null) return;
            vars = fullPageParams;
        } else {
            fullPageParams = vars;
        }
        // Fills the shared visibleArea rect as a side effect; false means no part of the page is
        // on screen.
        boolean viewIsVisible = getLocalVisibleRect(visibleArea);
        if (!viewIsVisible) {
            removeFullPage();
            return;
        }

        String baseUrl = vars.get("baseUrl");
        Log.log(TAG, "fullPageHighResDebug 1.5 baseUrl = " + baseUrl);

        // Derives the local folder from the URL: "/s/t/u/v/w/" splits into six parts, index is 2
        // and the folder is "t/u/v" with the last part dropped. With five parts or fewer the
        // folder stays empty.
        String[] dirPath = baseUrl.split("/");
        String baseUrlForZip = "";


        int index = dirPath.length - 4;


        try {
            if (dirPath.length > 5) {


                baseUrlForZip = TextUtils.join("/", Arrays.asList(dirPath)
                        .subList(index, dirPath.length - 1));
            }

        } catch (Exception e) {

            if (dirPath.length > 5) {

                baseUrlForZip = TextUtils.join("/", Arrays.asList(dirPath)
                        .subList(3, dirPath.length - 1));
            }
        }

        String pdfFilePath = SharedFunctions.getFilesDirPath(this.getContext()) + File.separator + "newsmemvol" + File.separator + baseUrlForZip + File.separator + "pagetext.pdf";
        boolean error = false;
        try {
            // The orientation check runs only when the PDF already exists; if it throws, the whole
            // full-page render is skipped.
            if(new File(pdfFilePath).exists()){
                PdfUtils.checkPdfOrientation(pdfFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        if(error){
            return;
        }
        final HashMap<String, String> paramsCopy = vars;
        Thread fullpage = new Thread() {
            @Override
            public void run() {
                try {
                    handleFullPageThread(paramsCopy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Queued at the front so the page pass runs ahead of waiting tile downloads.
        BrasaVia.getInstance().hrQueue.addTaskFirst(fullpage);
    }



    /**
     * Synchronized on the page so two full-page passes for the same view never interleave their
     * use of rep, paths and zoom. The page id sent with the params is mapped through translateId;
     * a mismatch means this view now shows another page and the params are stale.
     */
    public synchronized void handleFullPageThread(HashMap<String, String> vars) {

        String pageId = vars.get("pageId");


        if (this.pageId != BrasaVia.getInstance().translateId.get(pageId)) return;


        // Captured so each loop step and each queued download can tell whether setPageId ran in
        // the meantime.
        int myPageId = this.pageId;
        if (rep == null) {
            // The matrix is four comma-separated ints: width, bigWidth, height, bigHeight.
            String matrix = vars.get("matrix");
            if (matrix == null) return;
            String[] strMatrix = matrix.split(",");

            int width = Integer.parseInt(strMatrix[0]);
            int bigWidth = Integer.parseInt(strMatrix[1]);
            int height = Integer.parseInt(strMatrix[2]);
            int bigHeight = Integer.parseInt(strMatrix[3]);
            highResMatrix = new int[]{width,bigWidth,height,bigHeight};

            // zoomX and zoomY map box units to page units: "1000,2000,1500,3000" gives 0.5 for
            // both. A zero big dimension leaves the raw width or height as the factor.
            zoomX = bigWidth != 0 ? (((float) width) / bigWidth) : width;
            zoomY = bigHeight != 0 ? (((float) height) / bigHeight) : height;
            String baseUrl = vars.get("baseUrl");
            String vars_rep = vars.get("boxes");

            //convert string to arrayList<int[]
            ArrayList<int[]> rep_aux = new ArrayList<>();
            // Boxes are separated by ';' and each holds six comma-separated ints, where a
            // non-numeric field becomes 0. Fields 0 and 1 name the tile files; fields 2 to 5 are
            // y, x, height and width, as the bounds order below shows.
            String[] vars_rep2 = vars_rep.split(";");
            for (String var : vars_rep2) {
                String[] var2 = var.split(",");
                int[] arg = new int[6];
                for (int j = 0; j < 6; j++) {
                    try {
                        arg[j] = Integer.parseInt(var2[j]);
                    } catch (NumberFormatException e) {
                        arg[j] = 0;
                    }
                }
                rep_aux.add(arg);
            }
            rep = rep_aux;

            //build the local path from the base url
            String[] dirPath = baseUrl.split("/");


            String baseUrlForZip = "";


            int index = dirPath.length - 4;

            try {
                if (dirPath.length > 5) {


                    baseUrlForZip = TextUtils.join("/", Arrays.asList(dirPath)
                            .subList(index, dirPath.length - 1));
                }

            } catch (Exception e) {

                if (dirPath.length > 5) {

                    baseUrlForZip = TextUtils.join("/", Arrays.asList(dirPath)
                            .subList(3, dirPath.length - 1));
                }
            }



            String mediumHomePath = SharedFunctions.getFilesDirPath(this.getContext()) + File.separator + "newsmemvol";
            // filePath ends with a separator so tile names can be appended directly.
            filePath = mediumHomePath + File.separator + baseUrlForZip + File.separator;
            String archive = filePath + "archive.zip";
            // Marker paths checked by highResImageExists, built by appending the type word to the
            // archive path.
            archiveGraph = archive + "graph";
            archiveText = archive + "text";

            String machine = vars.get("machine");
            machine = StringUtils.addProtocolDefault(machine);
            String localBaseUrl = baseUrl;
            // fileUrl is the remote folder; each tile is fetched as fileUrl plus the tile name.
            fileUrl = (machine + localBaseUrl);
            Log.log(TAG, "machine server is = " + machine);

            fileNamePdf = mediumHomePath + File.separator + baseUrlForZip + File.separator + "pagetext.pdf";
            // check if the pdf is horizontal or vertical
            PdfUtils.checkPdfOrientation(fileNamePdf);
        }

        // Local copy, so the loop keeps the list it started with even if setPageId clears rep.
        ArrayList<int[]> myrep = rep;
        visibleArea = getVisibleArea();

        // Checked on every pass, so a PDF that arrived since the last pass switches text rendering
        // to it. The two static flags it sets also change how mergeBitmap and mergeBitmapNew
        // blend.
        usePdf = new File(fileNamePdf).exists();
        if (usePdf) {
            BrasaVia.hasPageTextPDF = true;
        } else {
            BrasaVia.useMBitmapCorrection = true;
        }

        //medium resolution graph, used when a box has no high resolution graph
        Bitmap image = null;
        // The page's graph.jpg is loaded once per pass, only when there are boxes, as the fallback
        // graphic for boxes whose high-resolution graphic is missing.
        if (myrep.size() > 0) {
            image = BitmapUtil.readImage(filePath + "graph.jpg", myPageId, 1, density);
        }
        for (int i = 0; i < myrep.size(); i++) {
            // Stops the whole pass once the view is recycled or full-page mode is turned off.
            if (myPageId != this.pageId)
                return;
            if (myPageId == this.pageId && !isFullPage)
                return;

            if (myrep.get(i) != null) {


                int[] var = myrep.get(i);
                boolean downloadGraph, downloadText;
                String name = "pag_" + var[0] + "_" + var[1];
                float scaleFactor = BrasaVia.getInstance().actualScale;
                // bounds reorders the box into x, y, width, height in box units plus the truncated
                // scale; that last slot lets scaleIsChanged spot tiles drawn at another zoom.
                int[] bounds = new int[]{var[3], var[2], var[5], var[4], (int) scaleFactor};
                float[] boxSize = adaptBoxToPageSize(bounds);

                int id = getIdFromBox(bounds);

                // A tile is built only for a box on screen that has no view yet, or whose view was
                // made at another integer scale.
                if (boxIsVisible(boxSize) && (!viewExists(id) || scaleIsChanged(id))) {

                    // Example: box x 400 at zoomX 0.5 is 200 page units; at actualScale 1.5 the
                    // tile starts at 300 px.
                    int x = (int) (boxSize[0] * scaleFactor);
                    int y = (int) (boxSize[1] * scaleFactor);
                    int w = (int) (boxSize[2] * scaleFactor);
                    int h = (int) (boxSize[3] * scaleFactor);

                    final String fileGraph = filePath + name + ".jpg";
                    final String fileText = filePath + name + ".gif";
                    String localFileGraph = fileUrl + name + ".jpg";
                    String localFileText = fileUrl + name + ".gif";
                    final String fileGraphUrl = localFileGraph;
                    final String fileTextUrl = localFileText;
                    final int[] finalBounds = bounds;
                    final int finalMyPageId = myPageId;

                    final float textZoomFactor = getZoomFactor();

                    downloadText = false;
                    // With a local PDF the text comes from it, so only the graphic tile may need
                    // downloading.
                    if (!usePdf) {
                        downloadText = BrasaVia.getInstance().online && !highResImageExists(fileText);
                        if (downloadText) {
                            Thread downText = new Thread() {
                                @Override
                                public void run() {
                                    Log.log(TAG, "downloadBox Text fileText = " + fileText + " | fileTextUrl = " + fileTextUrl);
                                    downloadBox(fileText, fileTextUrl, TYPE_TEXT, finalBounds, finalMyPageId);
                                }
                            };
                            // Text goes to the front of the queue and graphics to the back, so
                            // text of visible boxes tends to arrive first.
                            BrasaVia.getInstance().hrQueue.addTaskFirst(downText);
                        }
                    }
                    downloadGraph = BrasaVia.getInstance().online && !(highResImageExists(fileGraph));
                    if (downloadGraph) {
                        Thread downGraph = new Thread() {
                            @Override
                            public void run() {
                                Log.log(TAG, "downloadBox Graph fileGraph = " + fileGraph + " | fileGraphUrl = " + fileGraphUrl);
                                downloadBox(fileGraph, fileGraphUrl, TYPE_GRAPH, finalBounds, finalMyPageId);
                            }
                        };
                        BrasaVia.getInstance().hrQueue.addTask(downGraph);
                    }
                    // When both files are being fetched there is nothing local to show yet;
                    // downloadBox posts a tile when each download finishes.
                    if (downloadText && downloadGraph) {

                        continue; //do not need to read the image from file system
                    }


                    // Either bitmap may be null when its file is missing or still downloading.
                    Bitmap imv = BitmapUtil.readHRImage(fileGraph);
                    Bitmap vw = getTextBoxImage(bounds, fileText, textZoomFactor);


                    // With both layers the two are blended. With text only, the box is cropped
                    // from the medium graphic and scaled up to tile size before blending. With no
                    // text, vw stays null and the posted view carries no bitmap.
                    if (vw != null && imv != null) {
                        vw = mergeTextAndGraph(imv, vw);
                    } else if (vw != null && image != null) {
                        imv = getBoxImageMediumGraph(bounds, image);
                        vw = mergeTextAndGraph(scaleBitmap(imv), vw);
                    }

                    ImageView imageView = new ImageView(BrasaVia.getInstance());
                    imageView.setTag(bounds);
                    imageView.setId(id);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                    layoutParams.setMargins(x, y, 0, 0);
                    imageView.setLayoutParams(layoutParams);


                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    if (vw != null) {
                        imageView.setImageBitmap(vw);
                    }

                    // Views are added only on the handler's thread, because this method runs on a
                    // queue worker.
                    sendMessage(12, imageView);

                }
            }
        }

    }

    /**
     * Undoes zoomX and zoomY so a crop from the medium graphic matches high-resolution size: a 100
     * px crop at zoomX 0.5 becomes 200 px. On OutOfMemoryError it sends message 8 to the main
     * thread, requests a collection and retries once; a second failure returns null.
     */
    private Bitmap scaleBitmap(Bitmap imv) {
        Bitmap vw = null;
        try {
            vw = Bitmap.createScaledBitmap(imv, (int) (imv.getWidth() / zoomX), (int) (imv.getHeight() / zoomY), false);
        } catch (OutOfMemoryError e) {
            BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
            System.gc();
            try {
                vw = Bitmap.createScaledBitmap(imv, (int) (imv.getWidth() / zoomX), (int) (imv.getHeight() / zoomY), false);
            } catch (OutOfMemoryError o) {
            }
        }
        return vw;
    }

    /**
     * Same single retry after OutOfMemoryError as scaleBitmap; returns null if both tries fail.
     */
    private Bitmap mergeTextAndGraph(Bitmap imv, Bitmap vw) {
        Bitmap merged;
        try {
            merged = mergeBitmap(imv, vw);
        } catch (OutOfMemoryError e) {
            BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
            System.gc();
            merged = null;
            try {
                merged = mergeBitmap(imv, vw);
            } catch (OutOfMemoryError o) {
            }
        }
        return merged;
    }

    /**
     * Converts the box to page units, then divides by pageResize to reach pixels of the medium
     * image: a page-unit x of 200 with pageResize 0.5 starts the crop at 400. createBitmap throws
     * if the crop runs past the image edge.
     */
    private Bitmap getBoxImageMediumGraph(int[] bounds, Bitmap image) {
        Bitmap vw;
        float[] boundsFloat = adaptBoxToPageSize(bounds);
        vw = Bitmap.createBitmap(image, (int) (boundsFloat[0] / pageResize), (int) (boundsFloat[1] / pageResize), (int) (boundsFloat[2] / pageResize), (int) (boundsFloat[3] / pageResize));
        return vw;
    }

    /**
     * Box units to page units; positions, visibility tests and ids all go through this.
     */
    private float[] adaptBoxToPageSize(int[] bounds) {
        return new float[]{bounds[0] * zoomX, bounds[1] * zoomY, bounds[2] * zoomX, bounds[3] * zoomY};
    }

    /**
     * Prefers the PDF when present; any exception there falls back to the downloaded text file,
     * which gives null if that file is absent.
     */
    private Bitmap getTextBoxImage(int[] bounds, String fileText, float textZoomFactor) {
        if (usePdf) {
            try {
                openPdf();
                BrasaVia.hasPageTextPDF = true;
                return BitmapUtil.getBoxFromPdf(bounds, pdf, highResMatrix, textZoomFactor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return BitmapUtil.readHRImage(fileText);
    }
    
    
    /**
     * Opens the PDF at most once per page, since setPageId resets pdf to null; I/O errors are
     * printed and leave pdf null.
     */
    private void openPdf() {
        FileInputStream fis = null;

        try {
            if (pdf == null && usePdf) {
                fis = new FileInputStream(fileNamePdf);
                FileDescriptor fd = fis.getFD();
                pdf = new PDF(fd);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message.obtain reuses pooled messages; the handler takes the ImageView from obj.
     */
    private void sendMessage(int what, Object o) {
        Message msg = Message.obtain();
        msg.obj = o;
        msg.what = what;
        mHandlerFullPage.sendMessage(msg);
    }

    private boolean highResImageExists(String fileName) {
        int pos = TYPE_TEXT;
        String archive = archiveText;
        if (fileName.endsWith(".jpg")) {
            pos = TYPE_GRAPH;
            archive = archiveGraph;
        }
        // The type comes from the extension: ".jpg" is graph and anything else is text. Once a
        // type's archive is found, the flag stays true and every file of that type counts as
        // present until setPageId clears it.
        if (!highResZip[pos]) {
            if (new File(archive).exists()) {
                highResZip[pos] = true;
                return true;
            } else {
                return new File(fileName).exists();
            }
        } else {
            return true;
        }
    }

    /**
     * Blocks the calling worker, polling every 20 ms, until scrolling stops, so it must only be
     * called off the UI thread.
     */
    private static void waitUntilNotScrolling() {
        while (BrasaVia.getInstance().isScrolling) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Id from the zoomed geometry, weighting x, y, height and width by 10, 20, 30 and 40 and
     * truncating. Example: x 10, y 20, width 30, height 40 gives 110 + 440 + 1290 + 1360 = 3200.
     * The same box always yields the same id, which is how viewExists, scaleIsChanged and
     * addFullPageImage find its earlier view.
     */
    private int getIdFromBox(int[] asBox) {
        float[] bounds = adaptBoxToPageSize(asBox);
        return (int) (
                (bounds[0] + 1) * 10 +
                        (bounds[1] + 2) * 20 +
                        (bounds[3] + 3) * 30 +
                        (bounds[2] + 4) * 40);
    }


    /**
     * Runs on a queue worker. It re-checks before fetching, since the file may have arrived or the
     * box scrolled off while the task waited, and re-checks visibility and pageId after the fetch.
     * It then reads the other layer, .jpg for .gif or the PDF or .gif for .jpg, so the posted tile
     * shows both layers where available.
     */
    void downloadBox(String fileName, String fileLink, int type, int[] bounds, int myPageId) {

        boolean downloadDependency;
        //add more verification before downloading the image
        //HighRes files actual scale/is visibleView
        downloadDependency = !highResImageExists(fileName);
        float[] boxSize = adaptBoxToPageSize(bounds);

        if (!boxIsVisible(boxSize) || (!downloadDependency))
            //condition to download/render the image
            return;


        boolean success = WebUtil.saveImage(fileLink, fileName, new File(SharedFunctions.getFilesDirPath(this.getContext())));

        // A failed download posts nothing; with no view for the box, the next full-page pass tries
        // again.
        if (!success) return;

        //after download the image render it to the layout
        //HighRes files actual scale/is visible view
        if (!boxIsVisible(boxSize))
            return;

        if (myPageId != this.pageId)
            return;

        Bitmap vw;
        Bitmap imv;

        int x;
        int y;
        int w;
        int h;
        float scaleFactor = BrasaVia.getInstance().actualScale;
        // Rounds where handleFullPageThread truncates, so a tile's edges can differ by one pixel
        // depending on which path built it.
        x = Math.round(boxSize[0] * scaleFactor);
        y = Math.round(boxSize[1] * scaleFactor);
        w = Math.round(boxSize[2] * scaleFactor);
        h = Math.round(boxSize[3] * scaleFactor);

        vw = null;
        imv = null;

        final float textZoomFactor = getZoomFactor();

        if (type == TYPE_TEXT) {
            if (highResImageExists(fileName))
                vw = BitmapUtil.readHRImage(fileName);
            String fullName = fileName.replace(".gif", ".jpg");
            if (highResImageExists(fullName))
                imv = BitmapUtil.readHRImage(fullName);
        } else {
            if (highResImageExists(fileName))
                imv = BitmapUtil.readHRImage(fileName);

            String fullName = fileName.replace(".jpg", ".gif");
            vw = getTextBoxImage(bounds, fullName, textZoomFactor);
        }
        // With only a graphic the graphic is shown alone; with only text, the text alone.
        if (vw != null && imv != null) {
            try {
                vw = mergeBitmap(imv, vw);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
                System.gc();
                try {
                    vw = mergeBitmap(imv, vw);
                } catch (OutOfMemoryError o) {
                    o.printStackTrace();
                    vw = null;
                }
            }

        } else if (vw == null) {
            vw = imv;
        }

        ImageView imageView = new ImageView(BrasaVia.getInstance());
        imageView.setTag(bounds);
        imageView.setId(getIdFromBox(bounds));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);
        imageView.setLayoutParams(layoutParams);


        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (vw != null) {
            imageView.setImageBitmap(vw);
        }

        waitUntilNotScrolling();
        sendMessage(12, imageView);
    }

    /**
     * Scales the page-unit box by actualScale and intersects it with the part of this view on
     * screen; a page fully off screen makes every box invisible. Example: box 100, 50, 200, 80 at
     * scale 2 becomes the rect from 200,100 to 600,260.
     */
    private boolean boxIsVisible(float[] boxSize) {
        Rect imvRect = new Rect();
        float scaleFactor = BrasaVia.getInstance().actualScale;
        int x = (int) (boxSize[0] * scaleFactor);
        int y = (int) (boxSize[1] * scaleFactor);
        int w = (int) (boxSize[2] * scaleFactor);
        int h = (int) (boxSize[3] * scaleFactor);
        imvRect.left = x;
        imvRect.right = x + w;
        imvRect.top = y;
        imvRect.bottom = y + h;

        Rect localVisibleRect = new Rect();
        return  (getLocalVisibleRect(localVisibleRect) && imvRect.intersect(localVisibleRect));
    }


    /**
     * Box-to-page factors; they stay 1 until a matrix is parsed.
     */
    float zoomX = 1, zoomY = 1;

    /**
     * Blends a text image onto a graphic with the output sized to the graphic and the text
     * stretched to fit. Text is drawn at alpha 110 of 255 when the path contains text.gif and its
     * top-left pixel is pure white, or when no page PDF exists and correction is on; in that
     * second case the result also gets the contrast change. Exceptions are printed and can leave a
     * null or partly drawn result.
     */
    public static Bitmap mergeBitmapNew(Bitmap graphImg, Bitmap mTextImg, String mFileDir) {

        Bitmap bmOverlay = null;
        try {
            bmOverlay = Bitmap.createBitmap(graphImg.getWidth(), graphImg.getHeight(), graphImg.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bmOverlay);

            canvas.drawBitmap(graphImg, new Matrix(), paint);
            Matrix matrix = new Matrix();
            matrix.setScale((float) graphImg.getWidth() / mTextImg.getWidth(), (float) graphImg.getHeight() / mTextImg.getHeight());
            Paint paint1 = new Paint();
            paint1.setFilterBitmap(true);

            if (mFileDir.contains("text.gif")) {
                int pixel = mTextImg.getPixel(0, 0);
                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                if (redValue == 255 && blueValue == 255 && greenValue == 255) {
                    paint1.setAlpha(110);
                }
            }
            if (!BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
                paint1.setAlpha(110);
            }
            canvas.drawBitmap(mTextImg, matrix, paint1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
            bmOverlay = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200);
        }

        return bmOverlay;
    }

    /**
     * Sizes the other way from mergeBitmapNew: the output matches the text image and the graphic
     * is stretched to it, with no pixel test on the text.
     */
    public Bitmap mergeBitmap(Bitmap graphImg, Bitmap mTextImg) {
        Bitmap bmOverlay = null;
        try {
            bmOverlay = Bitmap.createBitmap(mTextImg.getWidth(), mTextImg.getHeight(), mTextImg.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bmOverlay);
            Matrix matrix = new Matrix();
            matrix.setScale((float) mTextImg.getWidth() / graphImg.getWidth(), (float) mTextImg.getHeight() / graphImg.getHeight());
            canvas.drawBitmap(graphImg, matrix, paint);
            Paint paint1 = new Paint();
            paint1.setFilterBitmap(true);


            if (!BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
                paint1.setAlpha(110);
            }
            canvas.drawBitmap(mTextImg, new Matrix(), paint1);

            if (!BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
                bmOverlay = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }


    /**
     * Each color channel becomes contrast times the value plus brightness, clamped to 0..255,
     * while alpha is unchanged. With 1.9 and -200, 128 becomes about 43, 100 and below drop to 0,
     * and 240 and up clip to 255.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {

        ColorMatrix cmx = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });

        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cmx));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bitmap;

    }

    /**
     * Loads the image named by localUrl and imgType. When renderMidRes is "1", a midresmerge.png
     * in the same folder is used in its place for any type except LL. LG and LT images are merged
     * with their text.gif or graph.jpg sibling. LL is shown as is, top-aligned; other types are
     * scaled by actualScale times pageResize, recorded as midResimage, and release any parked
     * full-page or highlight request.
     */
    public void drawImage(HashMap<String, String> vars) {

        String localFileName = vars.get("localUrl");
        String type = vars.get("imgType");

        String fileNameBase = SharedFunctions.getFilesDirPath(this.getContext()) + File.separator + localFileName;
        // Collapses the "/./" a relative localUrl leaves inside the path.
        fileNameBase = fileNameBase.replace("/./", "/");

        String fileNameMidResFinal = "";
        File fileNameMidResFinalObj = null;

        if("1".equals(PSetup.getInstance().get("renderMidRes"))){
            // Replaces the last path segment: ".../p/graph.jpg" becomes ".../p/midresmerge.png".
            fileNameMidResFinal = fileNameBase.replaceAll("([^/]+$)", "midresmerge.png");
            fileNameMidResFinalObj = new File(fileNameMidResFinal);
            Log.log(TAG,"Alex Mid Res Check drawImage fileNameBase = "+fileNameBase+" fileNameMidResFinal = "+fileNameMidResFinal);
        }

        Bitmap imv;

        if(fileNameMidResFinalObj != null && fileNameMidResFinalObj.exists() && !type.contentEquals("LL")){
            imv =  BitmapUtil.readImage(fileNameMidResFinal, pageId, getZoomFactor(), density);
            ImageView imageView = layoutLowResolution;
            if (imv != null) {
                imageView.setImageBitmap(null);
                Bitmap bm = imv;
                // Sets pageResize and the fitted page size before the matrix below uses them.
                getSizesForLayout(bm, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia.getInstance().pageHeight);
                imageView.setImageBitmap(bm);
            }
            if (type.contentEquals("LL")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                float zoomFactor = BrasaVia.getInstance().actualScale * pageResize;
                if (imageView != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(zoomFactor, zoomFactor);
                    imageView.setImageMatrix(matrix);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.invalidate();
                }
                this.repositioningExtra(pageWidth, pageHeight);


                this.midResimage = imv;

                // A full-page request made before the image loaded is replayed now; otherwise any
                // leftover request flag is cleared.
                if (this.isFullPage && this.requestFullPage) {
                    this.setFullPage(true);
                } else {
                    this.requestFullPage = false;
                }
                if (this.highlights != null) {
                    handleHighlight(this.highlights);
                    this.highlights = null;
                }
            }
        }else{
            imv =  BitmapUtil.readImage(fileNameBase, pageId, getZoomFactor(), density);
            ImageView imageView = layoutLowResolution;
            if (imv != null) {
                if (type.contentEquals("LG")) {
                    imageView.setImageBitmap(null);
                    String fileNameVW = fileNameBase.replace("graph.jpg", "text.gif");

                    Bitmap vw = BitmapUtil.readImage(fileNameVW, pageId, getZoomFactor(), density);
                    if(vw != null){
                        try {
                            // The fallback after OutOfMemoryError uses mergeBitmap, which sizes
                            // the output to the text image instead of the graphic.
                            imv = mergeBitmapNew(imv, vw, fileNameVW);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
                            System.gc();
                            try {
                                imv = mergeBitmap(imv, vw);
                            } catch (OutOfMemoryError o) {
                                o.printStackTrace();
                            }
                        }
                    }
                } else if(type.contentEquals("LT")){
                    String fileNameGraph = fileNameBase.replace("text.gif", "graph.jpg");
                    Bitmap graph = BitmapUtil.readImage(fileNameGraph, pageId, getZoomFactor(), density);
                    if (graph != null){

                        try {
                            imv = mergeBitmapNew(graph,imv,fileNameBase);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            System.gc();
                            BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
                            try {

                                imv = mergeBitmap(graph,imv);
                            } catch (OutOfMemoryError o) {
                            }
                        }
                    }
                }
                Bitmap bm = imv;
                getSizesForLayout(bm, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia.getInstance().pageHeight);
                imageView.setImageBitmap(bm);
            }

            if (type.contentEquals("LL")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                float zoomFactor = BrasaVia.getInstance().actualScale * pageResize;
                if (imageView != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(zoomFactor, zoomFactor);
                    imageView.setImageMatrix(matrix);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.invalidate();
                }
                this.repositioningExtra(pageWidth, pageHeight);


                this.midResimage = imv;

                if (this.isFullPage && this.requestFullPage) {
                    this.setFullPage(true);
                } else {
                    this.requestFullPage = false;
                }
                if (this.highlights != null) {
                    handleHighlight(this.highlights);
                    this.highlights = null;
                }
            }
        }
    }

    /**
     * Fits the image inside maxWidth by maxHeight keeping its ratio. Example: 1000x1500 into
     * 800x1000 takes min(0.8, 0.667), so pageResize is about 0.667 and the page 666x1000. A null
     * image leaves all three values unchanged.
     */
    private void getSizesForLayout(Bitmap imv, int maxWidth, int maxHeight) {
        if (imv != null) {
            float widthImage = imv.getWidth();
            float heightImage = imv.getHeight();
            pageResize = Math.min(maxWidth / widthImage, maxHeight / heightImage);
            pageWidth = (int) (widthImage * pageResize);
            pageHeight = (int) (heightImage * pageResize);
        }
    }

    /**
     * Applies a new zoom without rebuilding tiles: highlights are dropped, the low-resolution
     * matrix is reset, tile and overlay margins are recomputed from the bounds stored in their
     * tags, extras are restyled and the page slot is moved.
     */
    public void setScale(float scale) {
        deleteHighlight();
        float imageScale = pageResize * scale;
        ImageView imageView = layoutLowResolution;
        if (imageView != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(imageScale, imageScale);
            imageView.setImageMatrix(matrix);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.invalidate();
        }

        if (graphLayer != null) {
            for (int i = graphLayer.getChildCount(); i >= 0; i--) {
                ImageView imv = (ImageView) graphLayer.getChildAt(i);
                if (imv != null) {
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imv.getLayoutParams();
                        float[] bounds = (float[]) imv.getTag();
                        layoutParams.leftMargin = Math.round(bounds[0] * scale);
                        layoutParams.topMargin = Math.round(bounds[1] * scale);
                        layoutParams.width = Math.round(bounds[2] * scale);
                        layoutParams.height = Math.round(bounds[3] * scale);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (textLayer != null) {
            for (int i = textLayer.getChildCount(); i >= 0; i--) {
                ImageView imv = (ImageView) textLayer.getChildAt(i);
                if (imv != null) {
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imv.getLayoutParams();
                        // Text tiles carry box-unit bounds, so they go through adaptBoxToPageSize
                        // before scaling.
                        int[] bounds = (int[]) imv.getTag();
                        float[] boxSize = adaptBoxToPageSize(bounds);
                        layoutParams.leftMargin = Math.round(boxSize[0] * scale);
                        layoutParams.topMargin = Math.round(boxSize[1] * scale);
                        layoutParams.width = Math.round(boxSize[2] * scale);
                        layoutParams.height = Math.round(boxSize[3] * scale);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (highlightView != null) {
            for (int i = highlightView.getChildCount(); i >= 0; i--) {
                View imv = highlightView.getChildAt(i);
                if (imv != null) {
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imv.getLayoutParams();
                        float[] bounds = (float[]) imv.getTag();
                        layoutParams.leftMargin = Math.round(bounds[0] * scale);
                        layoutParams.topMargin = Math.round(bounds[1] * scale);
                        layoutParams.width = Math.round(bounds[2] * scale);
                        layoutParams.height = Math.round(bounds[3] * scale);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (extra != null) {
            this.repositioningExtra(pageWidth, pageHeight);
        }

        // Mirrors setPageId but uses the passed scale instead of actualScale; marginEnd here also
        // scales slotWidth.
        LayoutParams pageParams = (RelativeLayout.LayoutParams) getLayoutParams();
        pageParams.leftMargin = (int) (BrasaVia.getInstance().slotWidth * scale * pageId);
        pageParams.setMarginStart(pageParams.leftMargin);
        pageParams.setMarginEnd((int) (BrasaVia.getInstance().midResView.getWidth() - pageParams.leftMargin + BrasaVia.getInstance().slotWidth * scale));
        pageParams.topMargin = 0;

        pageParams.width = (int) (BrasaVia.getInstance().pageWidth * scale) * doubleTruck;
        pageParams.height = (int) (BrasaVia.getInstance().pageHeight * scale);
    }


    /**
     * Without a loaded image the request is parked for drawImage to replay. Otherwise boxes given
     * as x,y,w,h in an imaW by imaH image are mapped to the fitted page and the current scale.
     * onOff "add" keeps existing rectangles, "off" or null removes them, and any other value
     * clears before drawing. Example: pageWidth 600, imaW 1200 and scale 2 put x 100 at 100.
     */
    public void handleHighlight(HashMap<String, String> vars) {
        float minX = pageWidth;
        float maxX = 0;
        if (midResimage == null) {
            this.highlights = vars;
        } else {
            //convert the bounds from original resolution to the current resolution


            //convert string to arrayList<float[]>
            int imvW = Integer.parseInt(vars.get("imaW"));
            int imvH = Integer.parseInt(vars.get("imaH"));
            String onOf = vars.get("onOff");
            String vars_rep = vars.get("boxes");
            ArrayList<float[]> rep = new ArrayList<>();
            String[] vars_rep2 = vars_rep.split(";");
            for (int i = 0; i < vars_rep2.length; i++) {
                String[] var2 = vars_rep2[i].split(",");
                float[] arg = new float[4];
                // A box with fewer than four fields keeps zeros for the rest.
                for (int j = 0; j < var2.length; j++) {
                    arg[j] = Float.parseFloat(var2[j]);
                }
                rep.add(arg);
            }


            if (highlightView != null) {
                float factorScX = (float) pageWidth / imvW;
                float factorScY = (float) pageHeight / imvH;
                if (onOf != null && !(onOf.equals("add"))) {
                    highlightView.removeAllViews();
                }
                for (int i = 0; i < rep.size(); i++) {
                    float[] arg = rep.get(i);
                    if (arg.length >= 4) {
                        float scaleFactor = BrasaVia.getInstance().actualScale;
                        float x = arg[0] * factorScX * scaleFactor;
                        float y = arg[1] * factorScY * scaleFactor;
                        float w = arg[2] * factorScX * scaleFactor;
                        float h = arg[3] * factorScY * scaleFactor;

                        // minX and maxX track the horizontal span of the boxes for the atOtherSide
                        // test below.
                        if (x < minX) {
                            minX = x;
                        }
                        if ((x + w) > maxX) {
                            maxX = (x + w);
                        }
                        if ((onOf != null && !onOf.equals("off"))) {
                            CustomRectangleView vw = new CustomRectangleView(BrasaVia.getInstance(), BrasaVia.getInstance().highlightColor.red, BrasaVia.getInstance().highlightColor.green, BrasaVia.getInstance().highlightColor.blue, BrasaVia.getInstance().highlightColor.alpha, x, y, w, h);
                            float[] oldparams = new float[]{w, h, y, x};
                            vw.setTag(oldparams);
                            highlightView.addView(vw);
                        } else {
                            highlightView.removeAllViews();
                        }

                    }
                }
            }
        }
        // True only on a double-truck page whose highlights start past 40% of a single page width
        // and reach into the second half. Example: page width 500, boxes from 600 to 900: 600 >
        // 200 and 900 - 75 = 825 >= 500.
        BrasaVia.getInstance().atOtherSide = BrasaVia.getInstance().doubleTrucks.length > pageId && BrasaVia.getInstance().doubleTrucks[pageId] && minX > BrasaVia.getInstance().pageWidth * 0.4 && maxX - (maxX - minX) / 4 >= BrasaVia.getInstance().pageWidth;
    }


    public void deleteHighlight() {
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewWithTag("highlight");
        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
        }
    }

    @Override
    public void onScrollChanged() {
    }

    /**
     * Viewport of the scroll view in unscaled page coordinates, clamped at 0. Example: scale 2,
     * scroll x 1000, page leftMargin 600 give 500 - 300, so x is 200, and the width is the scroll
     * view width halved.
     */
    public Rect getVisibleArea() {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) getLayoutParams();

        float scaleFactor = BrasaVia.getInstance().actualScale;
        int visibleX = (int) (BrasaVia.getInstance().myScrollView.getAbsScrollX() / scaleFactor);
        int visibleY = (int) (BrasaVia.getInstance().myScrollView.getScrollY() / scaleFactor);
        int visibleWidth = (int) (BrasaVia.getInstance().myScrollView.getWidth() / scaleFactor);
        int visibleHeight = (int) (BrasaVia.getInstance().myScrollView.getHeight() / scaleFactor);

        int x = Math.max(visibleX - (int) (relativeParams.leftMargin / scaleFactor), 0);
        int y = Math.max(visibleY - (int) (relativeParams.topMargin / scaleFactor), 0);
        return new Rect(x, y, x + visibleWidth, y + visibleHeight);
    }

    private boolean viewExists(int id) {
        if (textLayer == null) {
            return false;
        } else {
            return textLayer.findViewById(id) != null;
        }
    }

    /**
     * Compares the integer part of the scale at creation, stored in tag slot 4, with the current
     * one, so 1.2 and 1.8 count as the same scale and trigger no rebuild.
     */
    private boolean scaleIsChanged(int id) {
        if (textLayer != null) {
            View iv = textLayer.findViewById(id);
            if (iv != null) {
                int[] tag = (int[]) iv.getTag();

                if (tag[4] != (int) BrasaVia.getInstance().actualScale) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared rect written by handleFullPage and replaced by handleFullPageThread.
     */
    Rect visibleArea = new Rect();

    /**
     * extras holds items separated by ';', each a comma list whose first field is the type; every
     * item is handed to showExtra.
     */
    public void handleExtra(String extras, String address, String machine, String auxString, String stackHttpString) {

        String[] itensExtra = extras.split(";");

        for (int i = 0; i < itensExtra.length; i++) {

            String[] extraData = itensExtra[i].split(",");

            Log.log(TAG,"extraDebug in handleExtra 5 in java in pageView going to call showExtra with extraParams[type] = "+extraData[0] + " & page = " + machine);

            showExtra(extraData, address, machine,auxString,stackHttpString);
        }

    }

    /**
     * Restyles each Extra child to the fitted page size; runs after a non-LL image is fitted and
     * on every scale change.
     */
    private void repositioningExtra( int maxWidth, int maxHeight) {
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewWithTag("extra");
        if (relativeLayout != null) {
            for (int i = relativeLayout.getChildCount(); i >= 0; i--) {
                Extra chlid = null;
                try {
                    chlid = (Extra) relativeLayout.getChildAt(i);
                    if (chlid != null) {
                        chlid.setStyle(maxWidth, maxHeight);
                    }
                }catch (ClassCastException e){
                    Log.log(TAG,"handleExtra2 error e = "+e);
                    chlid = (Extra) relativeLayout.getChildAt(i);
                    if (chlid != null) {
                        chlid.setStyle(maxWidth, maxHeight);
                    }
                }

            }
        }

    }

    private void showExtra(String[] extraParams, String address, String machine, String auxString, String stackHttpString) {

        // Only items with eight or more fields become an Extra in the extra layer; shorter items
        // are ignored. The Extra handles its own clicks.
        if (extraParams.length > 7) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) this.findViewWithTag("LT").getLayoutParams();
            RelativeLayout relativeLayout = (RelativeLayout) this.findViewWithTag("extra");
            Extra extra = new Extra(extraParams, address, BrasaVia.getInstance().highlightColor,machine,stackHttpString,auxString);
            extra.setOnClickListener(extra);
            extra.setStyle(pageWidth, pageHeight);
            relativeLayout.addView(extra);
        }
    }


    /**
     * Frees the tile and highlight layers; the low-resolution image and extras are kept.
     */
    public void clearOnLowMemory() {
        try {
            this.removeFullPage();
            highlightView.removeAllViews();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer zoom level for decoding and PDF rendering. When enabled, the diagonal of view size
     * over high-resolution size is raised to at least 320/density in integer division, which is 2
     * at 160 dpi, 1 from 161 to 320 dpi and 0 above. The result is ceil(ceil(z) * 3 / 8): z of 1
     * or 2 gives 1, 3 gives 2, 5.3 gives 3.
     */
    public int getZoomFactor() {
        float zoomFactor = 1;
        if(zoomFactorEnable){
            float heightFactor;
            float widthFactor;
            if(highResMatrix != null && highResMatrix.length > 3){
                heightFactor = (float) getHeight() / highResMatrix[3];
                widthFactor = (float) getWidth() / highResMatrix[1];
                zoomFactor = (float) Math.sqrt(Math.pow(heightFactor, 2) + Math.pow(widthFactor, 2));
            }

            if((320 / density) > zoomFactor){
                zoomFactor = (320 / density);
            }
        }
        float baseZoom = zoomFactor > 0 ? (float) Math.ceil(zoomFactor) : 1f;
        return (int) Math.ceil((baseZoom * 3)/8);
    }
}
