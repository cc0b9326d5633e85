/*
 * Each onCreate replaces the static rootLayout, so the statics describe the newest instance, and
 * the tests reset them between runs.
 */
package com.evrodex;

import android.os.Bundle;
import android.widget.RelativeLayout;

import app.transition.NavigationLoader;

import base.BaseActivity;

import core.LoaderConfig;

/** The main screen; NavigationLoader adds the loader to rootLayout and publishes it here. */
public class MainActivity extends BaseActivity {
    public static RelativeLayout rootLayout;
    public static RelativeLayout loaderContainer;
    public static LoaderConfig loaderConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        // Comes after setContentView so rootLayout exists and is shown when the loader is added to
        // it.
        new NavigationLoader(this);
    }
}
