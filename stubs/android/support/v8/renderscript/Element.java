// Stand-in for the support-mode RenderScript library (not a registry artifact): only the members this app calls, forwarding to the framework android.renderscript.
package android.support.v8.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
