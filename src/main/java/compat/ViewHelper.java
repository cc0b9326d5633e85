/*
 * True once the view has had a layout since it was last attached or detached.
 */
package compat;

import android.view.View;

public final class ViewHelper {
    public static final class LayoutApi {
        public static boolean isLaidOut(View view) {
            return view.isLaidOut();
        }
    }
}
