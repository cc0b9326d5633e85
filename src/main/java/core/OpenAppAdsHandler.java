// Stand-in for the app-open ad service, which is not rebuilt here: it holds the activity and shows
// no ad.
package core;

import android.app.Activity;

/**
 * Holds the activity it is built with; AdsTimer keeps one beside the action it runs.
 */
public final class OpenAppAdsHandler {
    public final Activity activity;

    public OpenAppAdsHandler(Activity activity) {
        this.activity = activity;
    }
}
