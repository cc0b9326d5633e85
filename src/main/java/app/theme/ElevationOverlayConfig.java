/*
 * Reads the theme's elevation-overlay switch, overlay colour, surface colour and display density
 * from one Context into immutable public fields, so all four values are resolved once, at
 * construction.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

import attr.AttrResolver;

import com.better.fromage.R;

import util.AppUtils;

public final class ElevationOverlayConfig {

    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        TypedValue elevationOverlayEnabled = AttrResolver.resolve(context, R.attr.elevationOverlayEnabled);
        // The overlay counts as enabled only when the attribute resolves, its type is boolean and
        // its data is non-zero; an unresolved or non-boolean attribute gives false.
        this.overlayEnabled =
                elevationOverlayEnabled != null
                        && elevationOverlayEnabled.type == TypedValue.TYPE_INT_BOOLEAN
                        && elevationOverlayEnabled.data != 0;
        this.overlayColor = AppUtils.resolveColor(context, R.attr.elevationOverlayColor);
        this.surfaceColor = AppUtils.resolveColor(context, R.attr.colorSurface);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
