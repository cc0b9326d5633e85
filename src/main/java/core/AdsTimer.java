/*
 * A CountDownTimer whose interval equals its length and whose onTick is empty, so after start()
 * its only effect is one action call when millis have passed.
 */
package core;

import android.os.CountDownTimer;

import function.Action;

/** Gives the ad its time, then invokes the action once the time is up. */
public final class AdsTimer extends CountDownTimer {
    public final OpenAppAdsHandler handler;
    public final Action action;

    public AdsTimer(OpenAppAdsHandler handler, Action action, long millis) {
        super(millis, millis);
        this.handler = handler;
        this.action = action;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        this.action.invoke();
    }
}
