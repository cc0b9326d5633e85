/*
 * Captures only each view's visibility, so requiresTransition reacts to views that are added,
 * removed, shown or hidden; subclasses supply the animator for each direction.
 */
package app.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.better.fromage.R;

/**
 * Animates views that appear and views that disappear. A view removed from the hierarchy is shown
 * on the scene root's overlay while it animates out.
 */
public abstract class OverlayTransition extends Transition {
    public abstract Animator onAppear(ViewGroup sceneRoot, View view);

    public abstract Animator onDisappear(ViewGroup sceneRoot, View view);

    @Override
    public final void capture(CapturedValues values) {
        values.values.put("visibility", values.view.getVisibility());
    }

    @Override
    public final Animator createAnimator(ViewGroup sceneRoot, CapturedValues start, CapturedValues end) {
        // A view visible at the end animates in only if it was not visible at the start. Otherwise
        // only a view that was visible at the start and has since left its parent animates out, so
        // a view hidden in place gets no animator.
        if (isVisible(end)) {
            return isVisible(start) ? null : onAppear(sceneRoot, end.view);
        }
        if (!isVisible(start) || start.view.getParent() != null) {
            return null;
        }
        View view = start.view;
        // The view is tagged with itself and put on the overlay so it stays drawn after removal;
        // the listener gets the root and the view to undo this once the transition is over.
        view.setTag(R.id.save_overlay_view, view);
        sceneRoot.getOverlay().add(view);
        addListener(new OverlayTransitionListener(this, sceneRoot, view, view));
        return onDisappear(sceneRoot, view);
    }

    private static boolean isVisible(CapturedValues values) {
        return values != null && (Integer) values.values.get("visibility") == View.VISIBLE;
    }
}
