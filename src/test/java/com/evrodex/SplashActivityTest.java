/*
 * Robolectric tests that start SplashActivity from the app's launcher intent with chosen extras
 * and check the intent it starts next. The launch helper builds that intent, takes the activity
 * through setup, and returns it. Each test then reads the next started activity from the shadow
 * and checks its target, extras, flags and categories.
 */
package com.evrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static SplashActivity launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        // putExtras copies the given intent's extras onto the launcher intent, so an empty Intent
        // adds none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtras(extras);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void launcherStartOpensMainActivityWithOnlyTheDeepLink() {
        SplashActivity splash = launch(new Intent().putExtra("deepLink", "app://offers/42").putExtra("source", "push"));
        Intent next = shadowOf(splash).getNextStartedActivity();

        assertEquals(0xFF191919, splash.getWindow().getStatusBarColor());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The key set must equal exactly this set, so "source" must be dropped.
        assertEquals(Set.of("deepLink"), next.getExtras().keySet());
        assertEquals("app://offers/42", next.getStringExtra("deepLink"));
        // The flags are compared for equality, so any extra flag on the started intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags());
        assertEquals(Set.of(Intent.CATEGORY_LAUNCHER), next.getCategories());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutDeepLinkTheIntentHasNoExtras() {
        Intent next = shadowOf(launch(new Intent())).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A null result means not even an empty bundle is attached.
        assertNull(next.getExtras());
    }
}
