// Stand-in for the APV PDF viewer library (not served by any registry): only the members this app calls.
package cx.hell.android.pdfview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A PDF document rendered with the platform PdfRenderer. Sizes are in points at zoom 1000 (100 %);
 * pages render onto a transparent background. Rotation, colour space and skip-images are not
 * supported and are ignored.
 */
public class PDF {

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private PdfRenderer renderer;

    /**
     * The descriptor is duplicated, so the caller may close its stream.
     */
    public PDF(FileDescriptor fileDescriptor) {
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.dup(fileDescriptor));
        } catch (IOException | SecurityException e) {
            renderer = null;
        }
    }

    /**
     * Fills size with the page size; returns 0, or -1 when the page cannot be read.
     */
    public synchronized int getPageSize(int page, Size size) {
        if (renderer == null || page < 0 || page >= renderer.getPageCount()) {
            return -1;
        }
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            size.width = p.getWidth();
            size.height = p.getHeight();
        }
        return 0;
    }

    /**
     * Renders size.width x size.height pixels of the page scaled by zoom/1000,
     * starting at (left, top) of the scaled page. Returns ARGB pixels, or null.
     */
    public synchronized int[] renderPage(int page, int zoom, int left, int top, int rotation, int colorSpace, boolean skipImages, Size size) {
        if (renderer == null || page < 0 || page >= renderer.getPageCount() || size.width <= 0 || size.height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            float scale = zoom / 1000f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-left, -top);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (RuntimeException e) {
            bitmap.recycle();
            return null;
        }
        int[] pixels = new int[size.width * size.height];
        bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        bitmap.recycle();
        return pixels;
    }
}
