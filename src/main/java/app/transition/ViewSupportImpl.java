/*
 * Returns a fresh WindowIdWrapper around the view's WindowId on every call.
 */
package app.transition;

import android.view.View;

public class ViewSupportImpl {
    public WindowIdHolder getWindowId(View view) {
        return new WindowIdWrapper(view.getWindowId());
    }
}
