/*
 * Supplies the two animators OverlayTransition asks for, both on the view's alpha with the
 * animator's default duration: 0 to 1 when a view appears, 1 to 0 when it leaves.
 */
package app.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/** The default transition: fades appearing views in and disappearing ones out. */
public final class DefaultTransition extends OverlayTransition {
    @Override
    public final Animator onAppear(ViewGroup sceneRoot, View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0F, 1F);
    }

    @Override
    public final Animator onDisappear(ViewGroup sceneRoot, View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1F, 0F);
    }
}
