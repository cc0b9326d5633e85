/*
 * The class has two roles. Built from a MainActivity, it reads the "navigationLoader" object from
 * the app config JSON into a LoaderConfig, filling defaults for missing keys. For the
 * LottieAnimation type it also builds a shaped RelativeLayout holding a looping Lottie view,
 * attaches it to MainActivity.rootLayout and publishes it, and the config, through MainActivity's
 * static fields. The four-argument and no-argument constructors instead treat the four fields as
 * plain holders. get() resolves them as Providers into a RuntimeComponent, and
 * SceneTransitionManager reads no-argument instances as four view lookup structures.
 */
package app.transition;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import collection.IndexedArrayMap;
import collection.LongKeyArray;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.better.fromage.R;
import com.evrodex.MainActivity;

import core.LoaderConfig;

import di.Provider;

import java.util.Locale;

import org.json.JSONObject;

import runtime.RuntimeComponent;
import runtime.RuntimeConfig;

import store.Storage;

import support.Service;

import text.StringChecks;

import util.AppUtils;

public final class NavigationLoader implements Provider {
    /**
     * The four fields are typed Object because their contents depend on the constructor: views and
     * config in the MainActivity form, Providers for get(), or lookup maps in the no-argument
     * form.
     */
    public final Object activity;
    public final Object container;
    public final Object animationView;
    public final Object loaderConfig;

    public NavigationLoader(MainActivity mainActivity) {
        try {
            AppUtils.checkNotNullParam(mainActivity, "mainActivity");
            this.activity = mainActivity;
            // A null config string, or a config without a "navigationLoader" key, leaves
            // loaderConfig null. The container and animation view are still created, but nothing
            // is attached and MainActivity's static fields stay untouched.
            String configJson = AppUtils.readConfig(mainActivity);
            LoaderConfig config;
            if (configJson != null) {
                JSONObject parsedJson = new JSONObject(configJson);
                if (parsedJson.has("navigationLoader")) {
                    JSONObject json = parsedJson.getJSONObject("navigationLoader");
                    String size;
                    if (json.has("animationSize")) {
                        size = json.getString("animationSize");
                    } else {
                        size = "MEDIUM";
                    }

                    String bg;
                    if (json.has("animationBgColor")) {
                        bg = json.getString("animationBgColor");
                    } else {
                        bg = "";
                    }

                    String shape;
                    if (json.has("animationShape")) {
                        shape = json.getString("animationShape");
                    } else {
                        shape = "RECTANGLE";
                    }

                    String selectedType;
                    if (json.has("type")) {
                        selectedType = json.getString("type");
                    } else {
                        selectedType = "";
                    }

                    double offset;
                    if (json.has("loadPercentOffset")) {
                        offset = json.getDouble("loadPercentOffset");
                    } else {
                        offset = 0.8;
                    }

                    String loaderBg;
                    if (json.has("bgColor")) {
                        loaderBg = json.getString("bgColor");
                    } else {
                        loaderBg = "#FFFFFF";
                    }

                    String loaderColor;
                    if (json.has("loaderColor")) {
                        loaderColor = json.getString("loaderColor");
                    } else {
                        loaderColor = "#0099CC";
                    }

                    // Each read value must be non-null before LoaderConfig is built. LoaderConfig
                    // takes its arguments in a different order from the reads above: size, shape,
                    // animation background, type, offset, loader colour, loader background.
                    AppUtils.checkNotNullValue(size, "animationSize");
                    AppUtils.checkNotNullValue(shape, "animationShape");
                    AppUtils.checkNotNullValue(bg, "animationBgColor");
                    AppUtils.checkNotNullValue(selectedType, "type");
                    AppUtils.checkNotNullValue(loaderColor, "loaderColor");
                    AppUtils.checkNotNullValue(loaderBg, "loaderBgColor");
                    config = new LoaderConfig(size, shape, bg, selectedType, offset, loaderColor, loaderBg);
                } else {
                    config = null;
                }
            } else {
                config = null;
            }

            this.loaderConfig = config;
            // The container and animation view are created for every outcome, so both final fields
            // are assigned even when no config exists or the type is unknown.
            this.container = new RelativeLayout((Context) this.activity);
            this.animationView = new LottieAnimationView((Context) this.activity);
            if (this.loaderConfig != null) {
                String type = ((LoaderConfig) this.loaderConfig).type;
                // CircularLoader and ProgressBar
                // only publish the config to MainActivity; LottieAnimation also builds the
                // overlay; any other type returns without publishing.
                switch (type) {
                    case "CircularLoader":
                        break;
                    case "ProgressBar":
                        break;
                    case "LottieAnimation":
                        String value = ((LoaderConfig) this.loaderConfig).animationSize;
                        Locale locale = Locale.ROOT;
                        // Lower-casing with Locale.ROOT makes the match case-insensitive
                        // regardless of the device locale, so "LARGE" becomes "large" and gets 850
                        // by 850 pixels.
                        value = value.toLowerCase(locale);
                        RelativeLayout.LayoutParams params = null;
                        switch (value) {
                            case "large":
                                params = new RelativeLayout.LayoutParams(850, 850);
                                break;
                            case "small":
                                params = new RelativeLayout.LayoutParams(300, 300);
                                break;
                            case "full":
                                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                break;
                        }

                        // Any other size, including the default "MEDIUM", falls through to 500 by
                        // 500. These sizes are raw pixels and are not passed through dpToPx.
                        if (params == null) {
                            params = new RelativeLayout.LayoutParams(500, 500);
                        }
                        // The container is placed in rootLayout with these params, so they decide
                        // the loader's size and centring on screen.
                        params.addRule(RelativeLayout.ABOVE);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((View) this.container).setElevation(10.0F);
                        GradientDrawable drawable = new GradientDrawable();
                        value = ((LoaderConfig) this.loaderConfig).animationSize.toLowerCase(locale);
                        boolean circular;
                        // The shape setting is only consulted when the size is not "full"; a
                        // full-size loader is always a rectangle. Only a shape equal to
                        // "circular", ignoring case, gives an oval.
                        if (!AppUtils.areEqual(value, "full")) {
                            value = ((LoaderConfig) this.loaderConfig).animationShape.toLowerCase(locale);
                            circular = AppUtils.areEqual(value, "circular");
                        } else {
                            circular = false;
                        }

                        drawable.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                        value = ((LoaderConfig) this.loaderConfig).animationSize.toLowerCase(locale);
                        // Non-full loaders get rounded corners of 15 dp. For example, at density
                        // 2.0 that is 30 px. Full-size loaders get square corners (0 px).
                        drawable.setCornerRadius(!AppUtils.areEqual(value, "full") ? this.dpToPx(15) : this.dpToPx(0));

                        String bgColor = ((LoaderConfig) this.loaderConfig).animationBgColor;
                        // A blank colour string gives a transparent background. Any other string
                        // goes to Color.parseColor, which throws IllegalArgumentException on an
                        // unknown format; that exception leaves the constructor through the catch
                        // below.
                        drawable.setColor(StringChecks.isBlank(bgColor) ? Color.TRANSPARENT : Color.parseColor(bgColor));

                        ((View) this.container).setBackground(drawable);
                        ((View) this.animationView).setVisibility(View.VISIBLE);
                        ((LottieAnimationView) this.animationView).setAnimation(R.raw.loader_animation);
                        ((LottieAnimationView) this.animationView).setRepeatCount(LottieDrawable.INFINITE);
                        ((LottieAnimationView) this.animationView).playAnimation();
                        value = ((LoaderConfig) this.loaderConfig).animationSize.toLowerCase(locale);
                        // Only in full mode does the animation view take the same MATCH_PARENT
                        // params as the container; in other modes its own layout params are left
                        // as they are.
                        if (AppUtils.areEqual(value, "full")) {
                            ((View) this.animationView).setLayoutParams(params);
                        }

                        ((ViewGroup) this.container).removeView((View) this.animationView);
                        ((ViewGroup) this.container).addView((View) this.animationView);
                        MainActivity.rootLayout.removeView((RelativeLayout) this.container);
                        MainActivity.rootLayout.addView((RelativeLayout) this.container, params);
                        // The static field lets MainActivity reach the loader container after this
                        // constructor returns.
                        MainActivity.loaderContainer = (RelativeLayout) this.container;
                        break;
                    default:
                        return;
                }

                // This is reached only by the CircularLoader, ProgressBar and LottieAnimation
                // cases, because the default case returns earlier.
                MainActivity.loaderConfig = (LoaderConfig) this.loaderConfig;
            }
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw never completes. It only tells Java that
            // the block ends here, so the final fields need no assignment on this path.
            throw sneakyThrow(throwable);
        }
    }

    public NavigationLoader(Object activity, Object loaderConfig, Object container, Object animationView) {
        this.activity = activity;
        this.loaderConfig = loaderConfig;
        this.container = container;
        this.animationView = animationView;
    }

    public NavigationLoader() {
        // The holder form used by SceneTransitionManager: activity holds a View-to-CapturedValues
        // map, loaderConfig a keyed view map, container an int-keyed SparseArray of views, and
        // animationView a long-keyed array of views.
        this(new IndexedArrayMap<>(), new IndexedArrayMap<>(), new SparseArray<>(), new LongKeyArray<>());
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 15 dp at density
     * 2.75 gives 41.25 + 0.5 = 41.75, which becomes 41. Only works when activity holds a
     * MainActivity, because of the cast.
     */
    public final int dpToPx(int dp) {
        Resources res = ((MainActivity) this.activity).getResources();
        return (int) (dp * res.getDisplayMetrics().density + 0.5F);
    }

    /**
     * Each field must hold a Provider here, and each get() is called in field order. The
     * RuntimeComponent is built from the context, storage and runtime config.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((Provider) this.activity).get();
        Storage storage = (Storage) ((Provider) this.loaderConfig).get();
        RuntimeConfig runtimeConfig = (RuntimeConfig) ((Provider) this.container).get();
        Service service = (Service) ((Provider) this.animationView).get();
        return new RuntimeComponent(context, storage, runtimeConfig);
    }

    // Rethrows checked exceptions (such as from JSON parsing) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
