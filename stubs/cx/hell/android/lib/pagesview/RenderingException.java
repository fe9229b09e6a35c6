// Stand-in for the APV PDF viewer library (not served by any registry): only the members this app calls.
package cx.hell.android.lib.pagesview;

public class RenderingException extends Exception {
    public RenderingException(String message) {
        super(message);
    }
}
