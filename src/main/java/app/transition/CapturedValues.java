/*
 * Pairs one view with its named values; Transition compares a start and an end map with equals.
 */
package app.transition;

import android.view.View;

import java.util.HashMap;

/** The values that a transition captured for one view. */
public final class CapturedValues {
    public final View view;
    public final HashMap<String, Object> values = new HashMap<>();

    public CapturedValues(View view) {
        this.view = view;
    }
}
