/*
 * Produces page bitmaps for the reader in one of three ways: it decodes an image file on disk,
 * reads the image from an archive in the same directory, or renders a PDF page or region with PDF
 * and Tile. Every render goes through renderBitmap. It draws regions up to 500 pixels on each side
 * in one pass and passes larger ones to renderBitmapInSlices, which assembles them from 500-pixel
 * blocks; both check free heap first. readImage tries the file, then the archive, then, for
 * mid-res text names, searchPngImage, which rebuilds a PNG from the page's PDF. Most failures,
 * including an OutOfMemoryError after one gc-and-retry, are printed and give null instead of
 * propagating. The three synchronized render methods share the class lock, so renders run one at a
 * time.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.library.utilities.AppUtils;
import com.library.utilities.PdfUtils;
import com.library.utilities.SystemUtils;
import com.brasavia.android.BrasaVia;

import cx.hell.android.lib.pagesview.RenderingException;
import cx.hell.android.lib.pagesview.Tile;
import cx.hell.android.pdfview.PDF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapUtil {

    /**
     * renderBitmap halves its result only while BrasaVia's actualScale is at or below this value;
     * at higher zoom the full-resolution render is kept.
     */
    private static final float SCALE_LIMIT_TO_REDRAW = 3;
    private static final int RES_TO_SPLIT = 1600 * 100;
    /**
     * ARGB_8888 stores 4 bytes per pixel, so pixel counts are multiplied by this to get the byte
     * sizes passed to AppUtils.haveAvailableHeap.
     */
    private static final int BYTES_PER_PIXEL = 4;

    /**
     * Largest edge, in pixels, rendered by one renderPage call. A region wider or taller than this
     * is split into blocks of this size.
     */
    private static final int MIN_BOX_SIZE = 500;
    /**
     * Density tag applied to each rendered bitmap and slice.
     */
    private static final int MID_RES_DENSITY = 150;


    /**
     * Returns true only when PSetup's "enableDownScaleHR" equals "1" and actualScale is at most 3.
     * If the lookup throws or gives null, the result is false.
     */
    private static boolean downscaleBitmap() {
        String enableDownScaleHR = "";
        try {
            enableDownScaleHR = PSetup.getInstance().get("enableDownScaleHR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((enableDownScaleHR != null) && enableDownScaleHR.equals("1")
                && BrasaVia.getInstance().actualScale <= SCALE_LIMIT_TO_REDRAW);
    }

    /**
     * Renders the region box = {x, y, width, height} of page 0 at the scale that fits page 0
     * inside scaleBox[1] by scaleBox[3]. Example: a page of 800x1000 with scaleBox[1]=1600 and
     * scaleBox[3]=1500 gives scales 2.0 and 1.5, so 1.5 is used and zoom is 1500. Downscaling is
     * allowed here, and any failure returns null.
     */
    public static Bitmap getBoxFromPdf(int[] box, PDF pdf, int[] scaleBox, float density) {
        Bitmap bitmap = null;
        try {
            PDF.Size pageSize = new PDF.Size();
            pdf.getPageSize(0, pageSize);

            float initialScaleX = (float) scaleBox[1] / pageSize.width;
            float initialScaleY = (float) scaleBox[3] / pageSize.height;
            float initialScale = Math.min(initialScaleX, initialScaleY);
            try {
                int x = box[0], y = box[1], width = box[2], height = box[3];
                // Tile zoom is the scale times 1000, so a scale of 1.5 becomes 1500.
                int zoom = (int) (1000 * initialScale);
                try {
                    Tile tile = new Tile(0, zoom, x, y, 0, width, height);
                    bitmap = renderBitmap(pdf, tile, true, density);
                } catch (OutOfMemoryError ex) {
                    System.gc();
                    ex.printStackTrace();
                    try {
                        Tile tile = new Tile(0, zoom, x, y, 0, width, height);
                        bitmap = renderBitmap(pdf, tile, true, density);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

            } catch (RenderingException e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes at the stored pixel size with no density scaling and no dithering, preferring 32-bit
     * ARGB.
     */
    static BitmapFactory.Options getHighResConfig() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        opt.inDither = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opt;
    }

    /**
     * Uses the same settings as getHighResConfig. readImageFromZip chooses between the two by the
     * archive's suffix.
     */
    private static BitmapFactory.Options getImageConfig() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        opt.inDither = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opt;
    }

    /**
     * Renders all of page 0 of the PDF at path, sized to fit the screen. A missing or empty file
     * returns null before the PDF is opened. currentPage is used only to look up doubleTrucks.
     */
    private static synchronized Bitmap getImageFromPdf(String path, int currentPage, boolean ultra, float density, int quality) {
        Bitmap graph = null;
        File imageTest = new File(path);
        if (!imageTest.exists() || (imageTest.length() == 0)) {
            return graph;
        }
        PDF pdf = null;
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(path);
            FileDescriptor fs = ins.getFD();
            pdf = new PDF(fs);
            PDF.Size pageSize = new PDF.Size();
            pdf.getPageSize(0, pageSize);
            // A scaleFactor of 2 doubles the width-fitting scale. This applies in wegenerMediaApp
            // mode when the page is narrower than 1600, and otherwise when doubleTrucks flags
            // currentPage; the length check keeps an out-of-range page from throwing.
            int scaleFactor = 1;
            if (BrasaVia.getInstance().wegenerMediaApp) {
                if (pageSize.width < 1600) {
                    scaleFactor = 2;
                }
            } else {
                if (currentPage < BrasaVia.getInstance().doubleTrucks.length && BrasaVia.getInstance().doubleTrucks[currentPage]) {
                    scaleFactor = 2;
                }
            }
            // Width is fitted to the shorter screen side and height to the longer one, so the
            // result does not depend on current orientation. Example: on a 1080x1920 screen, a
            // 600x800 page gives 1.8 and 2.4. The smaller, 1.8, times 0.8 is 1.44, which yields an
            // 864x1152 tile at zoom 1440.
            float maxMeasure = Math.max(BrasaVia.getInstance().screenHeight, BrasaVia.getInstance().screenWidth);
            float minMeasure = Math.min(BrasaVia.getInstance().screenHeight, BrasaVia.getInstance().screenWidth);
            float initialScaleX = (float) minMeasure / pageSize.width * scaleFactor;
            float initialScaleY = (float) maxMeasure / pageSize.height;
            float initialScale = Math.min(initialScaleX, initialScaleY);
            float fatorSafety = 0.8F;
            initialScale *= fatorSafety;
            // From here on pageSize holds the target tile size in pixels, not the page size.
            pageSize.width = (int) (pageSize.width * initialScale);
            pageSize.height = (int) (pageSize.height * initialScale);
            int zoom = (int) (1000 * initialScale);

            try {
                Tile tile = new Tile(0, zoom, 0, 0, 0, pageSize.width, pageSize.height);
                graph = renderBitmap(pdf, tile, false, density);
            } catch (RenderingException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream supplies the descriptor the PDF was opened from, so it is closed only
            // after rendering has finished.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return graph;
    }

    /**
     * Renders via getImageFromPdf and writes the bitmap as PNG to fullpath. The bitmap is returned
     * even if the write fails. Android's PNG encoding is lossless and ignores the quality value of
     * 90.
     */
    public static Bitmap extractPngFromPdf(int index, String fullpath, String pdfPath, float density, int quality) {
        Bitmap bitmap = getImageFromPdf(pdfPath, index, false, density, quality);
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fullpath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes path directly if the file exists, and deletes a file that fails to decode. If the
     * file is absent, it reads the entry named after the file from "archive.zip" plus "text" (for
     * .gif paths) or "graph" in the same directory. Example: /a/p1.gif is read from
     * /a/archive.ziptext. That name lacks a ".zip" ending, so readImageFromZip decodes it with
     * getHighResConfig.
     */
    public static Bitmap readHRImage(String path) {
        Bitmap image = null;
        try {
            String end = path.endsWith(".gif") ? "text" : "graph";
            String arquive = path.substring(0, path.lastIndexOf("/") + 1) + "archive.zip" + end;
            File highresImage = new File(path);
            if (highresImage.exists()) {
                image = BitmapFactory.decodeFile(path, getHighResConfig());
                if (image == null) {
                    highresImage.delete();
                }
            } else {
                File zip = new File(arquive);
                if (zip.exists()) {
                    image = readImageFromZip(arquive, path.substring(path.lastIndexOf("/") + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * An existing file is decoded with one retry on OutOfMemoryError. Otherwise the file name is
     * looked up in archive.zip in the same directory; for example, /d/p3.png is read as entry
     * p3.png of /d/archive.zip. If that fails and BrasaViaUtil.isMidResText accepts the name, the
     * image is rebuilt from the PDF.
     */
    public static Bitmap readImage(String path, int index, float density, int quality) {
        Bitmap image = null;
        try {
            File highresImage = new File(path);
            if (!highresImage.exists()) {
                String arquive = path.substring(0, path.lastIndexOf("/") + 1) + "archive.zip";
                String imageName = path.substring(path.lastIndexOf("/") + 1);
                image = readImageFromZip(arquive, imageName);
                if ((image == null) && BrasaViaUtil.isMidResText(imageName)) {
                    try {
                        image = searchPngImage(path, index, arquive, density, quality);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        System.gc();
                        try {
                            image = searchPngImage(path, index, arquive, density, quality);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    image = BitmapFactory.decodeFile(path, getImageConfig());
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    System.gc();
                    try {
                        image = BitmapFactory.decodeFile(path, getImageConfig());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns null when the archive or the entry is missing, or on any exception. The ZipFile is
     * closed in finally, which also ends the entry streams opened from it.
     */
    public static Bitmap readImageFromZip(String zipname, String name) {
        Bitmap b = null;
        ZipFile zf = null;
        try {
            File zip = new File(zipname);
            if (zip.exists()) {
                zf = new ZipFile(zipname);
                ZipEntry e = zf.getEntry(name);
                if (e != null) {
                    // Archives whose names end in ".zip" use getImageConfig; others, such as
                    // readHRImage's "archive.ziptext", use getHighResConfig.
                    BufferedInputStream stream = new BufferedInputStream(zf.getInputStream(e));
                    if (zipname.endsWith(".zip")) {
                        try {
                            b = BitmapFactory.decodeStream(stream, null, getImageConfig());
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            System.gc();
                            // A fresh stream is opened because the failed decode has already
                            // consumed bytes from the first one.
                            stream = new BufferedInputStream(zf.getInputStream(e));
                            try {
                                b = BitmapFactory.decodeStream(stream, null, getImageConfig());
                            } catch (OutOfMemoryError e1) {
                                e1.printStackTrace();
                                b = null;
                            }
                        }
                    } else {
                        try {
                            b = BitmapFactory.decodeStream(stream, null, getHighResConfig());
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            System.gc();
                            stream = new BufferedInputStream(zf.getInputStream(e));
                            try {
                                b = BitmapFactory.decodeStream(stream, null, getHighResConfig());
                            } catch (OutOfMemoryError e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Returns true when the reported "ram" and "cores" values are both at least 2. If the lookup
     * throws, for example when a missing key is unboxed from null, it also returns true.
     */
    public static boolean getZoomFactorEnabledRespectDevicePerformance() {
        HashMap<String, Integer> deviceInfo = SystemUtils.getAndroidInfo();
        boolean result = true;
        try {
            result = deviceInfo.get("ram") >= 2 && deviceInfo.get("cores") >= 2;
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Multiplies the tile's preferred size, zoom and origin by density. If both scaled sides are
     * at most 500 it renders in one call; otherwise renderBitmapInSlices is used. Example: a
     * 300x200 tile at density 2 becomes 600x400 and is sliced. Low heap leaves the result null. In
     * the single-pass path, any exception, including the RenderingException thrown below, is
     * caught and returns null.
     */
    private static synchronized Bitmap renderBitmap(PDF pdf, Tile tile, boolean downscaling, float density) throws RenderingException {
        Bitmap bitmap = null;
        PDF.Size size = new PDF.Size((int) (tile.getPrefXSize() * density), (int) (tile.getPrefYSize() * density));
        Log.log("PDF_UTIL", "start to render box: " + System.currentTimeMillis());
        if ((size.height <= MIN_BOX_SIZE) && (size.width <= MIN_BOX_SIZE)) {

            int zoom = (int) (tile.getZoom() * density);
            int x = (int) (tile.getX() * density);
            int y = (int) (tile.getY() * density);

            try {
                // Both sides are at most 500 here, so the int product cannot overflow.
                long totalSize = size.width * size.height;
                int[] imageBuffer = null;

                // Render only if the heap seems to have room for the pixel buffer;
                // the check does not reserve the memory.
                if (AppUtils.haveAvailableHeap((int) (totalSize * BYTES_PER_PIXEL))) {

                    // A negative origin or an empty size is handled like a failed render, which
                    // ends in null.
                    if ((x < 0) || (y < 0) || (size.height <= 0) || (size.width <= 0)) {
                        imageBuffer = null;
                    } else {
                        imageBuffer = pdf.renderPage(tile.getPage(), zoom,
                                x, y, tile.getRotation(),
                                getPsetupColorspace(), false, size);
                    }
                    if (imageBuffer == null)
                        throw new RenderingException("Couldn't render page " + tile.getPage());
                    bitmap = Bitmap.createBitmap(imageBuffer, (int) (size.width), (int) (size.height), Bitmap.Config.ARGB_8888);
                    Log.log("PDF_UTIL", "finish to render box: " + System.currentTimeMillis());

                    bitmap.setDensity(MID_RES_DENSITY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            bitmap = renderBitmapInSlices(pdf, tile, size, density);
            Log.log("PDF_UTIL", "finish to render sliced box: " + System.currentTimeMillis());
        }

        if (bitmap != null) {
            // Halves each side with filtering; for example, 1000x800 becomes 500x400. This only
            // happens when the caller asks for it and downscaleBitmap agrees.
            if (downscaling && downscaleBitmap()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                Log.log("PDF_UTIL", "finish to downscale box: " + System.currentTimeMillis());
            }
        }

        return bitmap;
    }

    /**
     * Reads "pdfColorSpace" and accepts only 0, 1 or 2. Missing, unparsable or out-of-range values
     * give 2. The setting is read again on every renderPage call.
     */
    private static int getPsetupColorspace() {
        int result = 2;
        try {
            int parsed = Integer.parseInt(PSetup.getInstance().get("pdfColorSpace"));
            if (parsed >= 0 && parsed <= 2) {
                result = parsed;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Allocates the full-size bitmap first, then renders a grid of blocks up to 500x500 and draws
     * each at its offset. Example: 1200x700 gives columns of 500, 500 and 200 and rows of 500 and
     * 200. Blocks skipped for low heap stay transparent, while any exception discards the whole
     * result and returns null.
     */
    private static synchronized Bitmap renderBitmapInSlices(PDF pdf, Tile tile, PDF.Size size, float density) {
        Bitmap result = null;
        int heightSlices = (int) Math.ceil((float) size.height / MIN_BOX_SIZE);
        int widthSlices = (int) Math.ceil((float) size.width / MIN_BOX_SIZE);
        try {
            result = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            // A canvas density of 0 means bitmaps are drawn at their pixel size, so slices tagged
            // 150 are not rescaled.
            canvas.setDensity(0);
            int zoom = (int) (tile.getZoom() * density);
            int x = (int) (tile.getX() * density);
            int y = (int) (tile.getY() * density);
            for (int i = 0; i < heightSlices; i++) {
                int sliceHeight = MIN_BOX_SIZE;
                if (i == heightSlices - 1) {
                    // The last row takes the remainder, or a full 500 when the height is an exact
                    // multiple. Columns are handled the same way below.
                    if (size.height % MIN_BOX_SIZE != 0)
                        sliceHeight = (int) (size.height % MIN_BOX_SIZE);
                }
                for (int j = 0; j < widthSlices; j++) {
                    int sliceWidth = MIN_BOX_SIZE;
                    if (j == widthSlices - 1) {
                        if (size.width % MIN_BOX_SIZE != 0)
                            sliceWidth = (int) (size.width % MIN_BOX_SIZE);
                    }
                    int imageSliceSize = sliceHeight * sliceWidth * BYTES_PER_PIXEL;
                    // Slices without enough free heap are skipped; the check does not reserve the memory.
                    if (AppUtils.haveAvailableHeap(imageSliceSize)) {
                        int[] imageBuffer = null;
                        // The negativity check uses the tile's unscaled origin, not the
                        // density-scaled x and y.
                        if ((tile.getX() < 0) || (tile.getY() < 0) || (sliceHeight <= 0) || (sliceWidth <= 0)) {
                            imageBuffer = null;
                        } else {
                            // The slice origin is the scaled tile origin plus the block's grid
                            // offset, in scaled pixels.
                            imageBuffer = pdf.renderPage(tile.getPage(),
                                    zoom,
                                    x + (j * MIN_BOX_SIZE),
                                    y + (i * MIN_BOX_SIZE),
                                    tile.getRotation(),
                                    getPsetupColorspace(),
                                    false,
                                    new PDF.Size(sliceWidth, sliceHeight));
                        }

                        if (imageBuffer == null)
                            throw new RenderingException("Couldn't render page " + tile.getPage());

                        Bitmap slice = Bitmap.createBitmap(imageBuffer, (int) (sliceWidth), (int) (sliceHeight), Bitmap.Config.ARGB_8888);

                        slice.setDensity(MID_RES_DENSITY);

                        canvas.drawBitmap(slice, j * MIN_BOX_SIZE, i * MIN_BOX_SIZE, null);

                        // Recycling each slice right after drawing frees its pixels before the
                        // next block is rendered.
                        slice.recycle();
                        System.gc();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * If the PNG derived from path is missing, the PDF path is derived and passed to
     * PdfUtils.checkPdfOrientation. If the PDF is also missing it is extracted from the archive,
     * and then the PNG is rendered from it. The PNG is then decoded; if it still does not exist,
     * decodeFile returns null.
     */
    private static Bitmap searchPngImage(String path, int index, String zipPath, float density, int quality) {
        Bitmap image;
        String pngPath = BrasaViaUtil.getPngFileName(path);
        File pngImage = new File(pngPath);
        if (!pngImage.exists()) {
            String pdfPath = BrasaViaUtil.getPdfFileName(path);
            PdfUtils.checkPdfOrientation(pdfPath);
            File pdfImage = new File(pdfPath);
            if (!pdfImage.exists()) {
                File zip = new File(zipPath);
                if (zip.exists()) {
                    BrasaViaUtil.extractPdfFromZip(zipPath);
                }
            }
            extractPngFromPdf(index, pngPath, pdfPath, density, quality);
        }
        image = BitmapFactory.decodeFile(pngPath, getImageConfig());
        return image;
    }
}
