/*
 * Gives all four callbacks empty bodies, so a subclass overrides only the events it handles, as
 * the cancel listener in the scene tests does.
 */
package app.transition;

/** A Transition.Listener that ignores every callback it does not override. */
public abstract class TransitionListener implements Transition.Listener {
    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }

    @Override
    public void onTransitionCancel() {
    }
}
