/*
 * Looks an attribute up in the context's theme, following references to the final value, into a
 * new TypedValue on each call.
 */
package attr;

import android.content.Context;
import android.util.TypedValue;

public final class AttrResolver {
    /** The theme's value of the attribute, or null when the theme lacks it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }
}
