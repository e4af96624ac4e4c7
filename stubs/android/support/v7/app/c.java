// Stand-in for the support library's activity base, kept under the shrunk name that the app's
// code calls; not the library itself. It hands on to the platform's Activity and action bar.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
    /** The action bar, wrapped so that the app's shrunk calls reach the platform's. */
    public a g() {
        return new a(getActionBar());
    }
}
