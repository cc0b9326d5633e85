/*
 * Runs something only for kind 5, which requires target to be a SplashActivity, else run throws
 * ClassCastException; every other kind does nothing.
 */
package androidx.appcompat.widget;

import com.evrodex.SplashActivity;

/** A posted action on the object it holds; kind 5 finishes that SplashActivity. */
public final class PostedAction implements Runnable {
    public final Object target;
    public final int kind;

    public PostedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 5) {
            ((SplashActivity) this.target).finish();
        }
    }
}
