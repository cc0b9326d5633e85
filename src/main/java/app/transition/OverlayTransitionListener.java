/*
 * Keeps a view in a ViewGroup overlay only while its overlay transition runs. Pausing takes the
 * view out of the overlay, and resuming puts it back, or cancels the whole transition when the
 * view has meanwhile been attached to another parent. Ending removes it for good, clears the
 * save_overlay_view tag on the original view and unregisters this listener.
 */
package app.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.better.fromage.R;

import java.util.ArrayList;

public final class OverlayTransitionListener extends TransitionListener {
    public final OverlayTransition transition;
    public final ViewGroup overlayParent;
    public final View overlayView;
    public final View originalView;

    @Override
    public final void onTransitionEnd(Transition transition) {
        this.originalView.setTag(R.id.save_overlay_view, null);
        this.overlayParent.getOverlay().remove(this.overlayView);
        // Unregistering here means a later end of the same transition does not repeat this
        // cleanup.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionPause() {
        this.overlayParent.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onTransitionResume() {
        // A view with no parent is free to go back into the overlay. A non-null parent means
        // another parent took it while the transition was paused.
        if (this.overlayView.getParent() == null) {
            this.overlayParent.getOverlay().add(this.overlayView);
        } else {
            // The overlay view is attached elsewhere: cancel the transition
            ArrayList<Animator> animators = this.transition.currentAnimators;
            int animatorIndex = this.transition.currentAnimators.size();

            // Animators are cancelled from the last index down to zero. After that, every
            // registered listener is told of the cancellation.
            while (true) {
                --animatorIndex;
                if (animatorIndex < 0) {
                    ArrayList<Transition.Listener> listeners = this.transition.listeners;
                    if (listeners != null && listeners.size() > 0) {
                        // Listeners are notified from a clone of the list, so a listener that
                        // removes itself inside onTransitionCancel does not disturb this loop.
                        ArrayList<Transition.Listener> listenersCopy = (ArrayList<Transition.Listener>) this.transition.listeners.clone();
                        int listenersLength = listenersCopy.size();

                        for (int i = 0; i < listenersLength; ++i) {
                            Transition.Listener transitionListener = listenersCopy.get(i);
                            transitionListener.onTransitionCancel();
                        }
                    }
                    break;
                }

                animators.get(animatorIndex).cancel();
            }
        }

    }

    public OverlayTransitionListener(OverlayTransition transition, ViewGroup overlayParent, View overlayView, View originalView) {
        this.transition = transition;
        this.overlayParent = overlayParent;
        this.overlayView = overlayView;
        this.originalView = originalView;
    }
}
