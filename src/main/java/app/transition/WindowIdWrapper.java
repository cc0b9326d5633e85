/*
 * The WindowIdHolder that ViewSupportImpl builds, keeping the platform WindowId.
 */
package app.transition;

import android.view.WindowId;

public final class WindowIdWrapper implements WindowIdHolder {
    public final WindowId windowId;

    public WindowIdWrapper(WindowId windowId) {
        this.windowId = windowId;
    }
}
