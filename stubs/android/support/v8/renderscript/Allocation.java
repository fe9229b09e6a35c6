// Stand-in for the support-mode RenderScript library (not a registry artifact): only the members this app calls, forwarding to the framework android.renderscript.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final android.renderscript.Allocation allocation;

    private Allocation(android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.rs, bitmap));
    }

    public void copyTo(Bitmap bitmap) {
        allocation.copyTo(bitmap);
    }

    public void destroy() {
        allocation.destroy();
    }
}
