/*
 * Checks SceneTransitionManager on a FrameLayout root inside a real activity, stepping frames by
 * hand. Each test calls beginDelayedTransition, changes the children, then runs a frame whose
 * pre-draw starts the animations; later frames run them to the end. The per-root running list and
 * the static pendingTransitions show what the manager holds at each step.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.better.fromage.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SceneTransitionManagerTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void layOutRoot() {
        // pendingTransitions is static, so entries from an earlier test are cleared.
        SceneTransitionManager.pendingTransitions.clear();
        ShadowChoreographer.setPaused(true);
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        this.root = new FrameLayout(this.activity);
        this.activity.setContentView(this.root);
        // One frame lays the root out, since a root not laid out is ignored.
        frames(1);
    }

    /**
     * Each step advances the main looper 16 ms, about one frame, running the callbacks due.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * View.NO_ID and a null name leave a child that only the same-view stage can pair.
     */
    private View child(int id, String transitionName) {
        View view = new View(this.activity);
        view.setId(id);
        view.setTransitionName(transitionName);
        this.root.addView(view, 40, 40);
        return view;
    }

    private ArrayList<Transition> running() {
        // null before any transition ran on this root; empty once all have ended.
        return SceneTransitionManager.getRunningTransitions().getOrDefault(this.root, null);
    }

    @Test
    public void removedViewFadesOutOnTheOverlayAndAddedViewFadesIn() {
        View removed = child(View.NO_ID, null);
        frames(1);

        // The changes made before the next frame form the transition; a null transition gets the
        // fades checked below.
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        this.root.removeView(removed);
        View added = child(View.NO_ID, null);
        frames(1);

        Transition transition = running().get(0);
        assertEquals(2, transition.currentAnimators.size());
        // During the fade the removed view sits on the overlay, tagged with itself as
        // OverlayTransition set it.
        assertNotNull(removed.getParent());
        assertSame(removed, removed.getTag(R.id.save_overlay_view));
        assertTrue(added.getAlpha() < 1F);

        // Thirty frames, about 480 ms, outlast the animators' default 300 ms.
        frames(30);
        // Once done, the view is off the overlay with its tag cleared, the added view is fully
        // opaque and the transition has left the list.
        assertNull(removed.getParent());
        assertNull(removed.getTag(R.id.save_overlay_view));
        assertEquals(1F, added.getAlpha(), 0);
        assertTrue(running().isEmpty());
    }

    @Test
    public void viewsWithTheSameIdOrTransitionNameArePaired() {
        View byId = child(7, null);
        View byName = child(View.NO_ID, "hero");
        frames(1);

        SceneTransitionManager.beginDelayedTransition(this.root, null);
        this.root.removeAllViews();
        View sameId = child(7, null);
        View sameName = child(View.NO_ID, "hero");
        // Each new view pairs with a removed one by id 7 or by name hero and is visible at both
        // ends, so nothing animates.
        frames(1);

        // The old views never reached the overlay and the new ones never faded; with no animators
        // the transition ended at once.
        assertNull(byId.getParent());
        assertNull(byName.getParent());
        assertEquals(1F, sameId.getAlpha(), 0);
        assertEquals(1F, sameName.getAlpha(), 0);
        assertTrue(running().isEmpty());
    }

    @Test
    public void repeatCallsAndRootsNotLaidOutAreIgnored() {
        // A new FrameLayout was never laid out, so the call leaves nothing pending.
        SceneTransitionManager.beginDelayedTransition(new FrameLayout(this.activity), null);
        assertTrue(SceneTransitionManager.pendingTransitions.isEmpty());

        View removed = child(View.NO_ID, null);
        frames(1);
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        // A second call while one is pending on the same root adds nothing.
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        assertEquals(1, SceneTransitionManager.pendingTransitions.size());
        this.root.removeView(removed);
        frames(1);
        assertEquals(1, running().size());
        assertEquals(1, running().get(0).currentAnimators.size());
    }

    @Test
    public void detachBeforeThePreDrawDropsTheTransition() {
        View removed = child(View.NO_ID, null);
        frames(1);

        SceneTransitionManager.beginDelayedTransition(this.root, null);
        this.root.removeView(removed);
        // Replacing the content view detaches the root before its next pre-draw.
        this.activity.setContentView(new FrameLayout(this.activity));
        frames(1);

        // Nothing stays pending, no transition ran on the root, and the removed view never reached
        // the overlay.
        assertTrue(SceneTransitionManager.pendingTransitions.isEmpty());
        assertNull(running());
        assertNull(removed.getParent());
    }

    @Test
    public void aSecondTransitionPausesTheFirstUntilItsPreDraw() {
        View first = child(View.NO_ID, null);
        View second = child(View.NO_ID, null);
        frames(1);
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        this.root.removeView(first);
        frames(1);
        Animator fadeOut = running().get(0).currentAnimators.get(0);

        // Beginning again on the same root pauses the running transition at once and takes its
        // fading view off the overlay.
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        assertTrue(fadeOut.isPaused());
        assertNull(first.getParent());
        this.root.removeView(second);
        // At the second transition's pre-draw the first resumes and puts its view back; both then
        // run to their end.
        frames(1);

        assertFalse(fadeOut.isPaused());
        assertNotNull(first.getParent());
        assertEquals(2, running().size());
        frames(30);
        assertTrue(running().isEmpty());
    }

    @Test
    public void resumeCancelsWhenTheOverlayViewWasAttachedElsewhere() {
        View removed = child(View.NO_ID, null);
        frames(1);
        SceneTransitionManager.beginDelayedTransition(this.root, null);
        this.root.removeView(removed);
        frames(1);
        Transition transition = running().get(0);
        boolean[] cancelled = {false};
        transition.addListener(new TransitionListener() {
            @Override
            public void onTransitionCancel() {
                cancelled[0] = true;
            }
        });

        // Pausing takes the view off the overlay; attaching it to root in between makes resume
        // cancel the transition instead of putting the view back.
        transition.pause(this.root);
        this.root.addView(removed);
        transition.resume(this.root);

        // The cancel was heard, no animators remain, the view stays in root and the transition has
        // left the running list.
        assertTrue(cancelled[0]);
        assertTrue(transition.currentAnimators.isEmpty());
        assertSame(this.root, removed.getParent());
        assertTrue(running().isEmpty());
    }
}
