package compat;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static WeakHashMap<View, ViewAnimator> animatorMap = new WeakHashMap<>();

    public static final class LayoutApi {
        public static boolean isLaidOut(View view) {
            return view.isLaidOut();
        }
    }
}
