/*
 * Drives NavigationLoader with fake config.json assets and checks what it leaves on MainActivity's
 * statics. The LottieAnimation type gives a container with an animation, other known types give
 * only the config, and unknown blocks or a missing file give nothing. Each load spies the real
 * activity, so only getAssets changes. Colour and JSON errors are shown to pass through unchanged,
 * and the provider constructor is shown to build a RuntimeComponent.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evrodex.MainActivity;

import di.Provider;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import runtime.RuntimeComponent;
import runtime.RuntimeConfig;

import store.Storage;

import support.Service;

@RunWith(RobolectricTestRunner.class)
public class NavigationLoaderTest {
    private MainActivity activity;

    @Before
    public void startMainActivity() {
        // The statics outlive a test, so they are cleared before the activity is built; its
        // onCreate loads the shipped config.
        MainActivity.loaderConfig = null;
        MainActivity.loaderContainer = null;
        // Frame callbacks then run only as a test advances the main looper's clock.
        ShadowChoreographer.setPaused(true);
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Loads the loader for this block of the app config (no config at all for null). */
    private RelativeLayout load(String block) throws Exception {
        // Cleared first, so a null result proves that this load published nothing.
        MainActivity.loaderConfig = null;
        MainActivity.loaderContainer = null;
        AssetManager assets = mock(AssetManager.class);
        if (block == null) {
            // Opening config.json then fails as it would in an app without the asset.
            when(assets.open("config.json")).thenThrow(new FileNotFoundException("config.json"));
        } else {
            // The block becomes the body of navigationLoader, e.g. "type":"Spinner" gives
            // {"navigationLoader":{"type":"Spinner"}}; an empty block gives an empty object.
            String config = "{\"navigationLoader\":{" + block + "}}";
            when(assets.open("config.json")).thenReturn(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
        }
        // The spy copies the built activity, and doReturn stubs getAssets without calling the real
        // method, so only the assets are fake.
        MainActivity configured = spy(this.activity);
        doReturn(assets).when(configured).getAssets();
        new NavigationLoader(configured);
        return MainActivity.loaderContainer;
    }

    @Test
    public void mainActivityShowsTheLottieLoaderOfTheShippedConfig() throws Exception {
        // This container came from the shipped config, loaded during setup.
        RelativeLayout container = MainActivity.loaderContainer;
        LottieAnimationView animation = (LottieAnimationView) container.getChildAt(0);
        // The composition loads asynchronously, so each pass sleeps real time and advances the
        // looper by one frame until it is set, for at most ten seconds.
        for (long end = System.currentTimeMillis() + 10000; animation.getComposition() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // One more frame after the composition arrives, before the animation state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        assertSame(MainActivity.rootLayout, container.getParent());
        assertEquals("LottieAnimation", MainActivity.loaderConfig.type);
        assertEquals(0.8, MainActivity.loaderConfig.loadPercentOffset, 0);
        assertEquals(10F, container.getElevation(), 0);
        // Width 500 matches what the size test gets for MEDIUM and for unknown names.
        assertEquals(500, container.getLayoutParams().width);
        assertEquals(0xFFE0E0E0, ((GradientDrawable) container.getBackground()).getColor().getDefaultColor());
        assertNotNull(animation.getComposition());
        assertTrue(animation.isAnimating());
    }

    @Test
    public void sizesAndShapes() throws Exception {
        // Size names match regardless of case, e.g. small gives 300, and an unknown name such as
        // huge falls back to 500, the same as MEDIUM.
        String[] sizes = {"LARGE", "small", "MEDIUM", "huge"};
        int[] pixels = {850, 300, 500, 500};
        for (int i = 0; i < sizes.length; ++i) {
            RelativeLayout container = load("\"type\":\"LottieAnimation\",\"animationSize\":\"" + sizes[i] + "\"");
            // sizes[i] is the failure message, so a failure names the entry; without a shape the
            // background stays a rectangle with corner radius 15.
            assertEquals(sizes[i], pixels[i], container.getLayoutParams().height);
            assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) container.getBackground()).getShape());
            assertEquals(15F, ((GradientDrawable) container.getBackground()).getCornerRadius(), 0);
        }

        // Full makes the container width and the child's height MATCH_PARENT and gives square
        // corners, even when circular is requested.
        RelativeLayout full = load("\"type\":\"LottieAnimation\",\"animationSize\":\"Full\",\"animationShape\":\"circular\"");
        GradientDrawable background = (GradientDrawable) full.getBackground();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getChildAt(0).getLayoutParams().height);
        assertEquals(GradientDrawable.RECTANGLE, background.getShape());
        assertEquals(0F, background.getCornerRadius(), 0);

        // CIRCULAR in capitals still gives an oval, and a blank colour leaves the fill at 0
        // instead of failing to parse.
        background = (GradientDrawable) load("\"type\":\"LottieAnimation\",\"animationShape\":\"CIRCULAR\",\"animationBgColor\":\" \"").getBackground();
        assertEquals(GradientDrawable.OVAL, background.getShape());
        assertEquals(0, background.getColor().getDefaultColor());
    }

    @Test
    public void otherTypesPublishOnlyTheConfigOrNothing() throws Exception {
        // These two types publish the config, with bgColor landing in loaderBgColor, but build no
        // container.
        for (String type : new String[] {"CircularLoader", "ProgressBar"}) {
            assertNull(load("\"type\":\"" + type + "\",\"bgColor\":\"#000000\""));
            assertEquals(type, MainActivity.loaderConfig.type);
            assertEquals("#000000", MainActivity.loaderConfig.loaderBgColor);
        }
        // An unknown type, an empty block and a missing file publish no config at all.
        for (String block : new String[] {"\"type\":\"Spinner\"", "", null}) {
            assertNull(load(block));
            assertNull(MainActivity.loaderConfig);
        }
        // Counting children shows that a load without config adds nothing to rootLayout either.
        int children = MainActivity.rootLayout.getChildCount();
        assertNull(load(null));
        assertEquals(children, MainActivity.rootLayout.getChildCount());
    }

    @Test
    public void badColourAndBadJsonReachTheCallerUnwrapped() {
        // #12345 is not a parseable colour; the test expects the IllegalArgumentException itself,
        // and a truncated value likewise gives JSONException unwrapped.
        assertThrows(IllegalArgumentException.class, () -> load("\"type\":\"LottieAnimation\",\"animationBgColor\":\"#12345\""));
        assertThrows(JSONException.class, () -> load("\"type\":"));
    }

    @Test
    public void getBuildsTheRuntimeComponentFromTheProviders() {
        // Each provider returns a fixed object, so the identity checks below can show that get
        // passed each one on.
        Storage storage = new Storage() { };
        RuntimeConfig runtimeConfig = new RuntimeConfig() { };
        Provider context = () -> this.activity;
        NavigationLoader providers = new NavigationLoader(context, (Provider) () -> storage, (Provider) () -> runtimeConfig,
                (Provider) () -> new Service() { });

        RuntimeComponent component = (RuntimeComponent) providers.get();

        assertSame(this.activity, component.context);
        assertSame(storage, component.storage);
        assertSame(runtimeConfig, component.runtimeConfig);
    }
}
