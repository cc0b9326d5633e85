/*
 * Drives the app from launcher start through the splash into the main screen under Robolectric
 * with native graphics. It prints the intents, a view tree and the path of a PNG of the main
 * window. The splash is started from the launcher intent, optionally with a deepLink extra, and
 * the intent it starts is captured and then launched in turn. The main looper is then stepped in
 * 16 ms frames until the first child of MainActivity.loaderContainer, a Lottie view, has a
 * composition, or until 10 seconds pass. After that the view tree under MainActivity.rootLayout is
 * printed and the window is drawn to a file.
 */
package com.evrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (see README): the launcher's start of the app under Robolectric, then the
 * activity that the splash asks for. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The deepLink system property, when set, is passed through as the extra; without it the
        // launcher intent carries no extras.
        if (System.getProperty("deepLink") != null) {
            launch.putExtra("deepLink", System.getProperty("deepLink"));
        }
        System.out.println("launcher intent: " + launch);
        Activity splash = start(launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Runs queued main-thread work so the printed finishing state reflects what the splash
        // did.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash started: " + next + " extras " + next.getExtras()
                + " flags 0x" + Integer.toHexString(next.getFlags()) + " categories " + next.getCategories());
        System.out.println("splash finished: " + splash.isFinishing());

        // With the choreographer paused, frame callbacks run only as the loop below advances the
        // main looper clock.
        ShadowChoreographer.setPaused(true);
        Activity main = start(next);
        // The cast requires the container's first child to be a LottieAnimationView.
        LottieAnimationView animation = (LottieAnimationView) MainActivity.loaderContainer.getChildAt(0);
        // The sleep lets the composition load off the main thread, and each idleFor delivers
        // posted results and one 16 ms frame. The 10000 ms limit is wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; animation.getComposition() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // One more frame after the composition arrives so the animation has drawn before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = main.getWindow().getDecorView();
        print(MainActivity.rootLayout, "");
        // Sized from the decor view, so at xhdpi the 360x640dp screen gives a 720x1280 pixel
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory.
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen picture: " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The component class must be on the test classpath and be an Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Prints one line per view with its size, indenting children two spaces deeper. For Lottie
     * views it also prints the composition bounds and whether the view is animating.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view instanceof LottieAnimationView ? " composition bounds "
                        + ((LottieAnimationView) view).getComposition().getBounds()
                        + " animating " + ((LottieAnimationView) view).isAnimating() : ""));
        // The instanceof check comes first, so leaf views stop the loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
