/*
 * Shared helpers for argument checks and for reading app settings: the config.json asset as text
 * and theme colours looked up through AttrResolver.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

import attr.AttrResolver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class AppUtils {
    public static void checkNotNullParam(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise first.equals(second) decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Always throws IllegalStateException; it never returns.
     */
    public static void throwUninitialized(String property) {
        throw new IllegalStateException("lateinit property " + property + " has not been initialized");
    }

    /** The app config: the text of the asset config.json, or null when there is none. */
    public static String readConfig(Context context) throws IOException {
        // try-with-resources closes the stream on return and on throw; only a missing asset
        // becomes null, and any other IOException reaches the caller.
        try (InputStream in = context.getAssets().open("config.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException missing) {
            return null;
        }
    }

    /** The colour that the theme attribute gives, by value or by colour resource; 0 when unset. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = AttrResolver.resolve(context, attr);
        if (value == null) {
            // 0 is also fully transparent black, so an unset attribute and a transparent colour
            // look the same to callers.
            return 0;
        }
        // A nonzero resourceId is read through getColor with the context's theme; otherwise data
        // already holds the colour value.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
