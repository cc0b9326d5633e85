/*
 * Handles each scene change in phases. captureValues walks the root into the maps of startValues
 * or endValues, and the captures are then paired into the two parallel lists. createAnimators
 * builds an animator for each pair that requiresTransition accepts, and runAnimators starts them.
 * Listeners hear onTransitionEnd after the last animator of the batch ends, or at once when there
 * is none.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import collection.IndexedArrayMap;
import collection.IndexedMap;
import collection.LongKeyArray;

import java.util.ArrayList;

/**
 * Captures the values of a scene root's views, then creates and runs animators for the views whose
 * values changed. SceneTransitionManager pairs the start and end captures in between.
 */
@SuppressWarnings("unchecked")
public abstract class Transition implements Cloneable {
    /**
     * Static, so every Transition shares it; createAnimators adds entries and the end callback in
     * runAnimators removes them.
     */
    private static final IndexedMap<Animator, AnimationInfo> runningAnimators = new IndexedArrayMap<>();

    /**
     * captureHierarchy fills four maps in each: view to CapturedValues in activity, transition
     * name to view in loaderConfig, view id to view in container, and list item id to view in
     * animationView.
     */
    public NavigationLoader startValues = new NavigationLoader();
    public NavigationLoader endValues = new NavigationLoader();
    /**
     * Index i of the two lists holds one pair, with null on the side where the view has no
     * partner; createAnimators and getMatchedValues rely on equal positions.
     */
    public ArrayList<CapturedValues> startValuesList;
    public ArrayList<CapturedValues> endValuesList;
    /** Pairing stages, in order: 1 same view, 2 transition name, 3 view id, 4 list item id. */
    public int[] matchOrder = {1, 2, 3, 4};
    /**
     * Created on the first addListener; null stands for none, which listenerCopy turns into an
     * empty list.
     */
    public ArrayList<Listener> listeners;
    /** Started animators that have not ended yet. */
    public ArrayList<Animator> currentAnimators = new ArrayList<>();
    /**
     * Built by createAnimators and not yet started; runAnimators takes the whole batch.
     */
    private ArrayList<Animator> animators = new ArrayList<>();
    /**
     * How many animators of the current batch have not ended; end() runs when it reaches 0.
     */
    private int pendingAnimators;

    /** Every animator created and not yet ended, with what it animates. */
    public static IndexedMap<Animator, AnimationInfo> getRunningAnimators() {
        return runningAnimators;
    }

    /** Fills the values of one view. */
    public abstract void capture(CapturedValues values);

    /** The animator for one view that needs a transition, or null. */
    public abstract Animator createAnimator(ViewGroup sceneRoot, CapturedValues start, CapturedValues end);

    /** A copy with empty captures, no listeners and no animators. */
    @Override
    public Transition clone() {
        try {
            // super.clone copies fields as they are, so the captures, listeners and animator lists
            // are replaced below to keep the copy apart; startValuesList, endValuesList and
            // matchOrder still refer to the original's objects.
            Transition copy = (Transition) super.clone();
            copy.startValues = new NavigationLoader();
            copy.endValues = new NavigationLoader();
            copy.listeners = null;
            copy.currentAnimators = new ArrayList<>();
            copy.animators = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void captureValues(ViewGroup sceneRoot, boolean start) {
        // Fresh maps drop the entries of views captured earlier that are gone now.
        clearValues(start);
        captureHierarchy(sceneRoot, start ? this.startValues : this.endValues);
    }

    /**
     * Pre-order walk: each view is captured and indexed before its children. For duplicate
     * transition names or ids the view visited last wins, since put replaces; two children with id
     * 7 leave the second in container.
     */
    private void captureHierarchy(View view, NavigationLoader maps) {
        CapturedValues values = new CapturedValues(view);
        capture(values);
        ((IndexedArrayMap<View, CapturedValues>) maps.activity).put(view, values);
        if (view.getTransitionName() != null) {
            ((IndexedArrayMap<String, View>) maps.loaderConfig).put(view.getTransitionName(), view);
        }
        if (view.getId() != View.NO_ID) {
            ((SparseArray<View>) maps.container).put(view.getId(), view);
        }
        // Only adapters with stable ids give item ids that keep naming the same item as the list
        // changes, so only their rows are indexed by item id.
        if (view.getParent() instanceof ListView && ((ListView) view.getParent()).getAdapter().hasStableIds()) {
            ListView list = (ListView) view.getParent();
            ((LongKeyArray<View>) maps.animationView).put(list.getItemIdAtPosition(list.getPositionForView(view)), view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                captureHierarchy(group.getChildAt(i), maps);
            }
        }
    }

    /**
     * Replaces rather than empties, so a reference taken before keeps the old capture.
     */
    public void clearValues(boolean start) {
        if (start) {
            this.startValues = new NavigationLoader();
        } else {
            this.endValues = new NavigationLoader();
        }
    }

    /** This transition has no target list: every view of the scene root is a target. */
    public boolean isValidTarget(View view) {
        return true;
    }

    /** The raw capture of the view, from the start or the end. */
    public CapturedValues getCapturedValues(View view, boolean start) {
        return ((IndexedArrayMap<View, CapturedValues>) (start ? this.startValues : this.endValues).activity).getOrDefault(view, null);
    }

    /** The values paired with the view's own: its end when viewInStart, else its start. */
    public CapturedValues getMatchedValues(View view, boolean viewInStart) {
        ArrayList<CapturedValues> own = viewInStart ? this.startValuesList : this.endValuesList;
        // A null own list or an uncaptured view gives null, and so does a partner slot holding
        // null. E.g. start [a, b] and end [a2, null]: b's view with viewInStart true returns null.
        for (int i = 0; own != null && i < own.size(); ++i) {
            if (own.get(i) != null && own.get(i).view == view) {
                return (viewInStart ? this.endValuesList : this.startValuesList).get(i);
            }
        }
        return null;
    }

    /** A view that came, went or changed its values needs a transition. */
    public boolean requiresTransition(CapturedValues start, CapturedValues end) {
        // Both null gives false and exactly one null gives true; with both present the maps decide
        // by equals, e.g. visibility VISIBLE at the start and GONE at the end differ, so
        // createAnimator is asked.
        return start == null ? end != null : end == null || !start.values.equals(end.values);
    }

    public void createAnimators(ViewGroup sceneRoot, NavigationLoader startValues, NavigationLoader endValues,
                                ArrayList<CapturedValues> startValuesList, ArrayList<CapturedValues> endValuesList) {
        // Sized by the start list and reading the end list at the same position, so endValuesList
        // must be at least as long.
        for (int i = 0; i < startValuesList.size(); ++i) {
            CapturedValues start = startValuesList.get(i);
            CapturedValues end = endValuesList.get(i);
            Animator animator = requiresTransition(start, end) ? createAnimator(sceneRoot, start, end) : null;
            if (animator != null) {
                // A disappearing view has no end capture, so its start view is recorded.
                View view = end != null ? end.view : start.view;
                // The window comes from the scene root; values are the end capture, null for a
                // disappearing view.
                runningAnimators.put(animator, new AnimationInfo(view, ViewSupport.impl.getWindowId(sceneRoot), end, this));
                this.animators.add(animator);
            }
        }
    }

    /** Starts the created animators; the listeners hear onTransitionEnd once all have ended. */
    public void runAnimators() {
        ArrayList<Animator> created = this.animators;
        // The batch is detached before counting, so animators created from now on wait for the
        // next call instead of joining this count.
        this.animators = new ArrayList<>();
        this.pendingAnimators = created.size();
        if (created.isEmpty()) {
            // With nothing to animate the listeners hear the end at once, inside this call.
            end();
            return;
        }
        AnimatorListenerAdapter tracker = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Only started animators reach currentAnimators, so pause and resume skip any that
                // never started.
                currentAnimators.add(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A started animator that is cancelled also gets onAnimationEnd, so cancelling
                // counts down like finishing.
                runningAnimators.remove(animator);
                currentAnimators.remove(animator);
                if (--pendingAnimators == 0) {
                    end();
                }
            }
        };
        for (Animator animator : created) {
            animator.addListener(tracker);
            animator.start();
        }
    }

    private void end() {
        // Walks a copy, so a listener may add or remove listeners inside its callback.
        for (Listener listener : listenerCopy()) {
            listener.onTransitionEnd(this);
        }
    }

    public void pause(View sceneRoot) {
        // Animators are paused first, then listeners told; resume keeps the same order.
        for (Animator animator : this.currentAnimators) {
            animator.pause();
        }
        for (Listener listener : listenerCopy()) {
            listener.onTransitionPause();
        }
    }

    public void resume(View sceneRoot) {
        for (Animator animator : this.currentAnimators) {
            animator.resume();
        }
        for (Listener listener : listenerCopy()) {
            listener.onTransitionResume();
        }
    }

    public void addListener(Listener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    private ArrayList<Listener> listenerCopy() {
        return this.listeners == null ? new ArrayList<>() : new ArrayList<>(this.listeners);
    }

    public interface Listener {
        void onTransitionEnd(Transition transition);

        void onTransitionPause();

        void onTransitionResume();

        void onTransitionCancel();
    }

    /** What a running animator animates: the view, its window, its end values and its transition. */
    public static final class AnimationInfo {
        public final View view;
        public final WindowIdHolder windowIdHolder;
        public final CapturedValues values;
        public final Transition transition;

        public AnimationInfo(View view, WindowIdHolder windowIdHolder, CapturedValues values, Transition transition) {
            this.view = view;
            this.windowIdHolder = windowIdHolder;
            this.values = values;
            this.transition = transition;
        }
    }
}
