/*
 * Checks that ElevationOverlayConfig takes its settings from a context's theme: MainActivity's
 * theme enables the overlay with fixed overlay and surface colours, while a plain Material Light
 * theme, which lacks those attributes, leaves it off with both colours 0.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.evrodex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayConfigTest {
    @Test
    public void readsTheAppTheme() {
        // setup() drives the activity through create, start and resume, so its theme is in place.
        ElevationOverlayConfig config = new ElevationOverlayConfig(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertTrue(config.overlayEnabled);
        assertEquals(0xFF191919, config.overlayColor);
        assertEquals(0xFFFFFFFF, config.surfaceColor);
        // Robolectric's default mdpi screen gives density 1.
        assertEquals(1F, config.density, 0);
    }

    @Test
    public void aThemeWithoutTheAttributesLeavesTheOverlayOff() {
        ElevationOverlayConfig config = new ElevationOverlayConfig(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light));

        assertFalse(config.overlayEnabled);
        assertEquals(0, config.overlayColor);
        assertEquals(0, config.surfaceColor);
    }
}
