/*
 * Runs once per process start: it initializes the Mobile Ads SDK with a listener that ignores the
 * status, then creates an AppOpenManager with this Application.
 */
package best.editphoto.namephotoonaniversarycake;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });


        // The instance is not kept in a field here.
        new AppOpenManager(this);
    }


}
