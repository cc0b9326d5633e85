/*
 * Shows the splash layout, then opens MainActivity. When the open-app ad id is not blank, an
 * AdsTimer built with the ads handler, a launch callback and a 4000 duration (4L * 1000) starts;
 * the callback calls launchMainActivity once the timer invokes it. Otherwise MainActivity is
 * launched at once from onCreate. Both paths pass the splash intent to launchMainActivity, which
 * forwards only its deepLink extra.
 */
package com.evrodex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.PostedAction;

import base.BaseActivity;

import core.AdsTimer;
import core.OpenAppAdsHandler;

import function.Action;

import lambda.BaseLambda;

import result.NoResult;

import text.StringChecks;

import util.AppUtils;

public final class SplashActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public OpenAppAdsHandler adsHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adsHandler = new OpenAppAdsHandler(this);
        getWindow().setStatusBarColor(Color.parseColor("#191919"));

        // The content view is set before either launch path, so the splash layout is shown while
        // the timer runs.
        setContentView(com.better.fromage.R.layout.splash_with_animation);

        String openAppAdId = "";
        if (!StringChecks.isBlank(openAppAdId)) {
            // The handler is assigned a few lines earlier in onCreate, so the timer branch is the
            // one taken here.
            if (this.adsHandler != null) {
                // Opens MainActivity once the ads timer is done
                final class LaunchCallback extends BaseLambda implements Action {
                    @Override
                    public final Object invoke() {
                        SplashActivity activity = SplashActivity.this;
                        Intent intent = activity.getIntent();
                        AppUtils.checkNotNullValue(intent, "intent");
                        activity.launchMainActivity(intent);
                        return NoResult.INSTANCE;
                    }

                    public LaunchCallback() {
                        super(0);
                    }
                }
                LaunchCallback callback = new LaunchCallback();
                new AdsTimer(this.adsHandler, callback, 4L * 1000).start();
            } else {
                AppUtils.throwUninitialized("openAppAdsHandler");
            }
        } else {
            // Skip ads → Launch MainActivity directly
            Intent launchIntent = getIntent();
            AppUtils.checkNotNullValue(launchIntent, "intent");
            this.launchMainActivity(launchIntent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final void launchMainActivity(Intent intent) {
        // Only the deepLink extra is carried over; other extras of the splash intent are not
        // copied to the new intent.
        String data = intent.getStringExtra("deepLink");
        Intent finalIntent = new Intent(this, MainActivity.class);
        if (data != null) {
            finalIntent.putExtra("deepLink", data);
        }

        // Bring an existing MainActivity to the front, without a transition animation.
        finalIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The launcher category is added to the explicit MainActivity intent.
        finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(finalIntent);

        // Posting to the main looper runs the PostedAction after the current message, such as this
        // onCreate, has finished.
        new Handler(Looper.getMainLooper())
                .post(
                        new PostedAction(
                                this,
                                5));
    }

}
