/*
 * Launch screen that starts loading an interstitial ad, records today's date in shared
 * preferences, and schedules a daily repeating broadcast to NotificationReceiver. It then opens
 * CakeStart_Best_Photo_Activity. If CakeStart's static dataExtracted flag is false, this happens
 * after a 3000 ms delay with an attempt to show the ad. If the flag is true, it happens at once
 * without the ad. The ad callbacks and showInterstitialAd share the interstitialAd field, which
 * stays null until a load succeeds.
 */
package best.editphoto.namephotoonaniversarycake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashScreen_Best_Photo_Activity extends Activity
{
    /**
     * Written only from the load callbacks; null means no ad is ready.
     */
    private InterstitialAd interstitialAd;
    String adTag = "Full_ads";

    private void loadInterstitialAd()
    {

        // Create the adRequest.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad with the ad unit ID.
        InterstitialAd.load(
                this,
                getString(R.string.full),
                adRequest,
                new InterstitialAdLoadCallback()
                {


                    @Override
                    public void onAdLoaded(InterstitialAd ad)
                    {
                        interstitialAd = ad;
                        Log.i(adTag, "onAdLoaded");
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Log the error and drop any previous ad
                        Log.i(adTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    private void showInterstitialAd()
    {
        // A load still in progress or one that failed leaves the field null, so the ad is skipped
        // and only a log line is written.
        if (interstitialAd != null)
        {
            interstitialAd.show(SplashScreen_Best_Photo_Activity.this);
        }
        else
        {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_best_photo_activity);
        loadInterstitialAd();


        Calendar calendar = Calendar.getInstance();

        // The pattern gives day, month and four-digit year, each part separated by a hyphen, with
        // two-digit day and month.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        String formattedDate = dateFormat.format(calendar.getTime());


        // Overwritten on each launch; commit() writes synchronously before the code goes on.
        SharedPreferences noti = getSharedPreferences("noticheck", MODE_PRIVATE);
        SharedPreferences.Editor editor = noti.edit();
        editor.putString("noti", formattedDate);
        editor.commit();

        // Schedule a daily broadcast at 11:00
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        // Only hour, minute and second are set, so the date stays today and milliseconds keep
        // their current value. If 11:00 has already passed, the first trigger time lies in the
        // past and AlarmManager fires it right away.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        PendingIntent pendingIntent;


        // Request code 0 with the same intent gives the same PendingIntent on each launch, so
        // setRepeating replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, core.app.notification.NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this
                .getSystemService(ALARM_SERVICE);


        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        if (!CakeStart_Best_Photo_Activity.dataExtracted)
        {
            // The 3000 ms wait gives the interstitial time to load before showInterstitialAd runs.
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {

                            /* Create an Intent that will start CakeStart_Best_Photo_Activity. */
                    Intent mainIntent = new Intent(
                            SplashScreen_Best_Photo_Activity.this,
                            CakeStart_Best_Photo_Activity.class);
                    startActivity(mainIntent);
                    // Shown after the next screen is started, with this activity as host, just
                    // before finish.
                    showInterstitialAd();
                    SplashScreen_Best_Photo_Activity.this.finish();
                }

            }, 3000);
        }
        else
        {
            Intent intent = new Intent(this, CakeStart_Best_Photo_Activity.class);
            startActivity(intent);
            finish();
        }

    }
}
