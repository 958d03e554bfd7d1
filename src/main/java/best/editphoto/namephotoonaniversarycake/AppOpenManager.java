/*
 * Counts started activities through lifecycle callbacks that the constructor registers, and the
 * constructor also starts the first load. fetchAd stores a loaded ad in appOpenAd.
 * showAdIfAvailable uses that ad up, marks it showing until it is dismissed, and fetches the next
 * one. currentActivity follows the started and resumed activity so that the ad has somewhere to
 * show.
 */
package best.editphoto.namephotoonaniversarycake;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdLoadCallback;

/**
 * Shows an app-open ad when the app comes back to the front. It follows the activities through
 * the application's lifecycle callbacks, keeps one ad loaded, and shows it on the activity in
 * front when the first of them starts again, then loads the next.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";

    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean isShowingAd = false;
    private Activity currentActivity;
    /**
     * Activities between onStart and onStop. When moving from one activity to another, the new one
     * starts before the old one stops, so the count only drops to 0 when the app goes to the
     * background.
     */
    private int startedActivities = 0;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        AppOpenAd.load(application, application.getString(R.string.app_open), new AdRequest.Builder().build(),
                new AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // appOpenAd stays null after a failure, so showAdIfAvailable does nothing
                        // until a later load succeeds.
                        Log.i(TAG, loadAdError.getMessage());
                    }
                });
    }

    private void showAdIfAvailable() {
        if (isShowingAd || appOpenAd == null || currentActivity == null) {
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
            }
        });
        isShowingAd = true;
        appOpenAd.show(currentActivity);
        // An app-open ad is shown once, so it is dropped and the next one is loaded right away.
        appOpenAd = null;
        fetchAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        startedActivities++;
        // Only the step from 0 to 1 started activities, which is a return to the front, shows an
        // ad.
        if (startedActivities == 1) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when it is the destroyed activity. A newer current activity is kept, and a
        // destroyed one is not held.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
