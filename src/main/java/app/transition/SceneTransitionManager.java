/*
 * Runs delayed layout transitions on a scene root. beginDelayedTransition marks the root as
 * pending, pauses transitions already running on it, captures start values on a clone of the given
 * or default transition, and registers a SceneAttachListener. On the next pre-draw that listener
 * captures end values and pairs start and end states per view. It then cancels older animators
 * whose targets changed, and creates and runs new animators. If the root detaches first, the
 * pending transition is dropped instead. Running transitions per root live in a weakly held,
 * per-thread map shared by both paths.
 */
package app.transition;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import collection.IndexedArrayMap;
import collection.IndexedMap;
import collection.LongKeyArray;

import com.better.fromage.R;

import compat.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class SceneTransitionManager {

    public static DefaultTransition defaultTransition;
    /**
     * Each thread gets its own map, held weakly. Once it is collected, getRunningTransitions
     * starts a fresh empty one, which forgets which transitions were running.
     */
    public static ThreadLocal<WeakReference<IndexedArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitionsRef;
    /**
     * Roots waiting for their next pre-draw. Presence here is what lets onPreDraw run the
     * transition.
     */
    public static ArrayList<ViewGroup> pendingTransitions = new ArrayList<>();

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that is already pending ignores further calls until its pre-draw or detach. Only
        // the first transition requested before the next frame takes effect.
        if (!pendingTransitions.contains(sceneRoot)) {
            // A root that has not been laid out yet gets no transition at all; the call returns
            // without recording anything.
            if (ViewHelper.LayoutApi.isLaidOut(sceneRoot)) {
                pendingTransitions.add(sceneRoot);
                if (transition == null) {
                    transition = defaultTransition;
                }

                // Everything below works on the result of clone(), not on the passed-in or default
                // transition.
                Transition mutableTransition = transition.clone();
                IndexedArrayMap<ViewGroup, ArrayList<Transition>> sceneTransitions = getRunningTransitions();
                ArrayList<Transition> previousRunningTransitions = sceneTransitions.getOrDefault(sceneRoot, null);
                // Transitions already running on this root are paused while the new start values
                // are captured. They are resumed in onPreDraw, or in onViewDetachedFromWindow if
                // the root detaches first.
                if (previousRunningTransitions != null && previousRunningTransitions.size() > 0) {
                    Iterator<Transition> iterator = previousRunningTransitions.iterator();

                    while (iterator.hasNext()) {
                        Transition runningTransition = iterator.next();
                        runningTransition.pause(sceneRoot);
                    }
                }

                if (mutableTransition != null) {
                    // captureValues(root, true) runs now, before the caller changes the views.
                    // onPreDraw later calls it with false on the changed layout.
                    mutableTransition.captureValues(sceneRoot, true);
                }

                if (sceneRoot.getTag(R.id.transition_current_scene) != null) {
                    throw null;
                } else {
                    sceneRoot.setTag(R.id.transition_current_scene, null);
                    if (mutableTransition != null) {
                        // One listener object is registered for both attach-state and pre-draw
                        // events. Whichever fires first, the next pre-draw or a detach,
                        // unregisters both, so only one of the two paths runs.
                        SceneTransitionManager.SceneAttachListener sceneAttachListener = new SceneTransitionManager.SceneAttachListener(mutableTransition, sceneRoot);
                        sceneRoot.addOnAttachStateChangeListener(sceneAttachListener);
                        sceneRoot.getViewTreeObserver().addOnPreDrawListener(sceneAttachListener);
                    }

                }
            }
        }
    }

    /**
     * Returns this thread's running-transitions map, creating and storing a new one when none was
     * stored yet or the weak reference was cleared.
     */
    public static IndexedArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<IndexedArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = runningTransitionsRef.get();
        if (runningTransitions != null) {
            IndexedArrayMap<ViewGroup, ArrayList<Transition>> previousValue = runningTransitions.get();

            if (previousValue != null) {
                return previousValue;
            }
        }

        IndexedArrayMap<ViewGroup, ArrayList<Transition>> currentValue = new IndexedArrayMap<>();
        WeakReference<IndexedArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = new WeakReference<>(currentValue);
        runningTransitionsRef.set(weakReference);
        return currentValue;
    }

    static {
        defaultTransition = new DefaultTransition();
        runningTransitionsRef = new ThreadLocal<>();
    }

    /**
     * Completes one pending transition for one scene root. It holds the cloned transition and the
     * root between beginDelayedTransition and the next pre-draw.
     */
    public static final class SceneAttachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        public Transition transition;
        public ViewGroup sceneRoot;

        @Override
        public final boolean onPreDraw() {
            // Both registrations are dropped first, so the body runs at most once per
            // beginDelayedTransition call.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);

            ViewGroup currentSceneRoot = sceneRoot;
            // A false result means the root was no longer pending, as after a detach. The frame is
            // then allowed to draw and nothing runs.
            if (!pendingTransitions.remove(currentSceneRoot)) {
                return true;
            } else {
                IndexedArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
                ArrayList<Transition> previousRunningTransitions = runningTransitions.getOrDefault(sceneRoot, null);
                ArrayList<Transition> lastRunningTransitions = null;

                // The first transition on a root creates its list. Otherwise a copy of the earlier
                // transitions is taken before this one is added, so only those earlier ones are
                // resumed below.
                if (previousRunningTransitions == null) {
                    previousRunningTransitions = new ArrayList<>();
                    runningTransitions.put(sceneRoot, previousRunningTransitions);
                } else if (previousRunningTransitions.size() > 0) {
                    lastRunningTransitions = new ArrayList<>(previousRunningTransitions);
                }

                previousRunningTransitions.add(transition);
                // When the transition ends, it is removed from the root's list and this listener
                // is unregistered, so the list only holds transitions that are still running.
                transition.addListener(
                        new TransitionListener() {
                            @Override
                            public final void onTransitionEnd(Transition currentTransition) {
                                ArrayList<Transition> transitions = runningTransitions.getOrDefault(SceneAttachListener.this.sceneRoot, null);
                                transitions.remove(currentTransition);
                                currentTransition.removeListener(this);
                            }
                        }
                );
                // End values are captured after the layout change, when the view tree is about to
                // draw.
                transition.captureValues(sceneRoot, false);
                if (lastRunningTransitions != null) {
                    Iterator<Transition> iterator = lastRunningTransitions.iterator();

                    while (iterator.hasNext()) {
                        Transition lastRunningTransition = iterator.next();
                        lastRunningTransition.resume(sceneRoot);
                    }
                }


                Transition currentTransition = transition;
                Objects.requireNonNull(currentTransition);
                // The two lists are parallel: index i of startValuesList and index i of
                // endValuesList describe the same view's before and after state. A null on one
                // side means the view exists only in the other state.
                currentTransition.startValuesList = new ArrayList<>();
                currentTransition.endValuesList = new ArrayList<>();
                NavigationLoader startValues = currentTransition.startValues;
                NavigationLoader endValues = currentTransition.endValues;
                // Working maps are built from the captured View-to-values maps. Matching removes
                // entries from them, so whatever is left afterwards is the unmatched views.
                IndexedArrayMap<View, CapturedValues> unmatchedStartValues = new IndexedArrayMap<>((IndexedArrayMap<View, CapturedValues>) startValues.activity);
                IndexedArrayMap<View, CapturedValues> unmatchedEndValues = new IndexedArrayMap<>((IndexedArrayMap<View, CapturedValues>) endValues.activity);

                // Match passes run in matchOrder order. Each pass only sees views not yet paired
                // by an earlier pass.
                for (int i = 0; i < currentTransition.matchOrder.length; ++i) {
                    switch (currentTransition.matchOrder[i]) {
                        case 1:
                            // Case 1 pairs entries whose start and end are the same View instance.
                            // It walks backwards because removeAt(j) shifts every later index down
                            // by one.
                            for (int j = unmatchedStartValues.count - 1; j >= 0; --j) {
                                View startView = unmatchedStartValues.keyAt(j);
                                if (startView != null && currentTransition.isValidTarget(startView)) {
                                    CapturedValues endValue = unmatchedEndValues.remove(startView);
                                    if (endValue != null && currentTransition.isValidTarget(endValue.view)) {
                                        CapturedValues startValue = unmatchedStartValues.removeAt(j);
                                        currentTransition.startValuesList.add(startValue);
                                        currentTransition.endValuesList.add(endValue);
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Case 2 pairs different start and end views that share the same key
                            // in the keyed view maps held in the loaderConfig field. The pair is
                            // kept only if both views still have unmatched captured values.
                            IndexedArrayMap startIdMap = (IndexedArrayMap) startValues.loaderConfig;
                            IndexedArrayMap endIdMap = (IndexedArrayMap) endValues.loaderConfig;
                            int startIdSize = startIdMap.count;

                            for (int j = 0; j < startIdSize; ++j) {
                                View startView = (View) startIdMap.valueAt(j);
                                if (startView != null && currentTransition.isValidTarget(startView)) {
                                    View endView = (View) endIdMap.getOrDefault(startIdMap.keyAt(j), null);
                                    if (endView != null && currentTransition.isValidTarget(endView)) {
                                        CapturedValues startValue = unmatchedStartValues.getOrDefault(startView, null);
                                        CapturedValues endValue = unmatchedEndValues.getOrDefault(endView, null);
                                        if (startValue != null && endValue != null) {
                                            currentTransition.startValuesList.add(startValue);
                                            currentTransition.endValuesList.add(endValue);
                                            unmatchedStartValues.remove(startView);
                                            unmatchedEndValues.remove(endView);
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            // Case 3 does the same with the int-keyed SparseArrays in the
                            // container field. These arrays are only read, so a forward walk is
                            // fine.
                            SparseArray startIdArray = (SparseArray) startValues.container;
                            SparseArray endIdArray = (SparseArray) endValues.container;
                            int startViewSizeNext = startIdArray.size();

                            for (int j = 0; j < startViewSizeNext; ++j) {
                                View startView = (View) startIdArray.valueAt(j);
                                if (startView != null && currentTransition.isValidTarget(startView)) {
                                    View endView = (View) endIdArray.get(startIdArray.keyAt(j));
                                    if (endView != null && currentTransition.isValidTarget(endView)) {
                                        CapturedValues startValue = unmatchedStartValues.getOrDefault(startView, null);
                                        CapturedValues endValue = unmatchedEndValues.getOrDefault(endView, null);
                                        if (startValue != null && endValue != null) {
                                            currentTransition.startValuesList.add(startValue);
                                            currentTransition.endValuesList.add(endValue);
                                            unmatchedStartValues.remove(startView);
                                            unmatchedEndValues.remove(endView);
                                        }
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Case 4 does the same with the long item-id arrays in the
                            // animationView field.
                            LongKeyArray startItemIdArray = (LongKeyArray) startValues.animationView;
                            LongKeyArray endItemIdArray = (LongKeyArray) endValues.animationView;
                            int startViewSize = startItemIdArray.size();

                            for (int j = 0; j < startViewSize; ++j) {
                                View startView = (View) startItemIdArray.valueAt(j);
                                if (startView != null && currentTransition.isValidTarget(startView)) {
                                    long itemId = startItemIdArray.keyAt(j);
                                    View endView = (View) endItemIdArray.get(itemId, null);
                                    if (endView != null && currentTransition.isValidTarget(endView)) {
                                        CapturedValues startValue = unmatchedStartValues.getOrDefault(startView, null);
                                        CapturedValues endValue = unmatchedEndValues.getOrDefault(endView, null);
                                        if (startValue != null && endValue != null) {
                                            currentTransition.startValuesList.add(startValue);
                                            currentTransition.endValuesList.add(endValue);
                                            unmatchedStartValues.remove(startView);
                                            unmatchedEndValues.remove(endView);
                                        }
                                    }
                                }
                            }
                    }
                }

                // Start-only views are paired with null, and end-only views with null on the start
                // side. For example, with start views A and B, end views A and C, and only case 1,
                // the start list becomes [A, B, null] and the end list [A, null, C].
                int startValueSize = unmatchedStartValues.count;

                for (int i = 0; i < startValueSize; ++i) {
                    CapturedValues startValue = unmatchedStartValues.valueAt(i);
                    if (currentTransition.isValidTarget(startValue.view)) {
                        currentTransition.startValuesList.add(startValue);
                        currentTransition.endValuesList.add(null);
                    }
                }

                int endValueSize = unmatchedEndValues.count;

                for (int i = 0; i < endValueSize; ++i) {
                    CapturedValues endValue = unmatchedEndValues.valueAt(i);
                    if (currentTransition.isValidTarget(endValue.view)) {
                        currentTransition.endValuesList.add(endValue);
                        currentTransition.startValuesList.add(null);
                    }
                }

                // Animators from all transitions are checked from the last index down, because
                // remove can shift later entries. Only animators whose window matches this root's
                // window are considered.
                IndexedMap<Animator, Transition.AnimationInfo> runningAnimators = Transition.getRunningAnimators();
                int originalAnimatorSize = runningAnimators.count;
                ViewSupportImpl viewSupport = ViewSupport.impl;
                WindowId windowId = currentSceneRoot.getWindowId();

                for (int i = originalAnimatorSize - 1; i >= 0; --i) {
                    Animator originalAnimator = runningAnimators.keyAt(i);
                    if (originalAnimator != null) {
                        Transition.AnimationInfo originalAnimatorInfo = runningAnimators.getOrDefault(originalAnimator, null);
                        if (originalAnimatorInfo != null && originalAnimatorInfo.view != null) {
                            WindowIdHolder originalWindowId = originalAnimatorInfo.windowIdHolder;
                            boolean originalSceneRootEqualCurrentSceneRoot = originalWindowId instanceof WindowIdWrapper && ((WindowIdWrapper) originalWindowId).windowId.equals(windowId);
                            if (originalSceneRootEqualCurrentSceneRoot) {
                                CapturedValues originalValues = originalAnimatorInfo.values;
                                View originalView = originalAnimatorInfo.view;
                                CapturedValues startViewValues = currentTransition.getCapturedValues(originalView, true);
                                CapturedValues endViewValues = currentTransition.getMatchedValues(originalView, true);
                                // When neither lookup finds values for the animated view, its
                                // entry in the end-values map is tried directly.
                                if (startViewValues == null && endViewValues == null) {
                                    endViewValues = (CapturedValues) ((IndexedArrayMap) currentTransition.endValues.activity).getOrDefault(originalView, null);
                                }

                                boolean valuesChanged;
                                if (startViewValues != null || endViewValues != null) {
                                    Transition nextTransition = originalAnimatorInfo.transition;
                                    // The animator's own transition decides whether the values it
                                    // animated from differ from the new end values. Unchanged
                                    // targets keep their animators.
                                    valuesChanged = nextTransition.requiresTransition(originalValues, endViewValues);
                                    if (valuesChanged) {
                                        // An animator that has neither started nor is running is
                                        // just dropped from the map; one already under way is
                                        // cancelled.
                                        if (!originalAnimator.isRunning() && !originalAnimator.isStarted()) {
                                            runningAnimators.remove(originalAnimator);
                                        } else {
                                            originalAnimator.cancel();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Animators are built from both captured maps and the paired lists, then started.
                // Returning true lets this frame draw.
                currentTransition.createAnimators(currentSceneRoot, currentTransition.startValues, currentTransition.endValues, currentTransition.startValuesList, currentTransition.endValuesList);
                currentTransition.runAnimators();
                return true;
            }
        }

        @Override
        public final void onViewAttachedToWindow(View v) {
        }

        @Override
        public final void onViewDetachedFromWindow(View v) {
            // A root detached before its next pre-draw drops the pending transition. Transitions
            // paused in beginDelayedTransition are resumed, and the captured values are cleared.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
            pendingTransitions.remove(sceneRoot);
            ArrayList<Transition> runningTransitions = (getRunningTransitions().getOrDefault(sceneRoot, null));
            if (runningTransitions != null && runningTransitions.size() > 0) {
                Iterator<Transition> iterator = runningTransitions.iterator();
                while (iterator.hasNext()) {
                    Transition runningTransition = iterator.next();
                    runningTransition.resume(sceneRoot);
                }
            }

            transition.clearValues(true);
        }

        public SceneAttachListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }
    }
}
