/*
 * Robolectric tests of start-up: the launcher activity named in the manifest, the daily reminder
 * alarm it schedules, the timed hand-off to the home screen, and the one-time data extraction
 * there. They also cover the receiver that decides whether to post a reminder. That choice depends
 * on the "noti" date in the "noticheck" preferences, which the splash writes as dd-MM-yyyy. Each
 * test either sets that value or lets the splash set it before calling posted().
 */
package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import core.app.notification.NotificationReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the splash through its lifecycle up to resumed; the date and alarm it sets up are in
     * place when this returns.
     */
    private Activity splash() {
        return Robolectric.buildActivity(SplashScreen_Best_Photo_Activity.class).setup().get();
    }

    /**
     * Fires the reminder receiver with an empty intent, then returns the notification manager so
     * the caller can see what, if anything, was posted.
     */
    private NotificationManager posted() {
        new NotificationReceiver().onReceive(app, new Intent());
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void launcherShowsSplashThenExtractsDataAtHome() throws Exception {
        // Read from a private Application field, since there is no public getter; AppOpenManager
        // must be the first lifecycle callback registered.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.get(0) instanceof AppOpenManager);
        // Resolving the launcher from the manifest, rather than naming the splash, also checks
        // which activity the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A static flag, so it is cleared first; the wait below then only ends on this launch's
        // extraction.
        CakeStart_Best_Photo_Activity.dataExtracted = false;
        // Taken before setup so that the 3000 ms delay is measured from the splash's creation.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                app.getSharedPreferences("noticheck", Context.MODE_PRIVATE).getString("noti", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger must be 11:00 local time: 11 * 60 = 660 minutes past midnight.
        assertEquals(11 * 60, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // Repeats daily: 24 * 60 * 60 * 1000 = 86400000 ms.
        assertEquals(86400000L, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Idles to 1 ms short of start + 3000; for example, if setup took 40 ms this idles 2959
        // ms, and the splash must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2999 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());
        // One more millisecond reaches the 3000 ms mark, so the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        assertFalse(ShadowLog.getLogsForTag("Full_ads").isEmpty());
        Flow.next(splash, CakeStart_Best_Photo_Activity.class);
        // The home screen shows this dialog while it extracts.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf(wait).getMessage());
        // Extraction sets the flag when done; by then the dialog is closed and the three folders
        // exist under the files directory.
        Flow.waitFor(() -> CakeStart_Best_Photo_Activity.dataExtracted);
        assertFalse(wait.isShowing());
        for (String dir : new String[] {"cake", "cake_thumb", "sticker"}) {
            assertTrue(new File(app.getFilesDir(), dir).isDirectory());
        }

        // The next launch goes straight home, which finds the data and does not extract again.
        Activity again = splash();
        // Finishing right after setup, with no idling, shows this launch skips the delay.
        assertTrue(again.isFinishing());
        Flow.next(again, CakeStart_Best_Photo_Activity.class);
        // No newer dialog exists, so extraction did not run a second time.
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderOpensSplashWhenAppNotOpenedToday() {
        // An old date means the app was not opened today, so the receiver posts.
        app.getSharedPreferences("noticheck", Context.MODE_PRIVATE).edit().putString("noti", "01-01-2020").commit();
        Notification n = shadowOf(posted()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the splash.
        assertEquals(SplashScreen_Best_Photo_Activity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // A locale with its own digits: the receiver must read the date as the splash wrote it.
    @Test
    @Config(qualifiers = "ar-rEG")
    public void noReminderWhenOpenedToday() {
        // The splash writes today's date under this locale; the receiver must read it back and
        // post nothing.
        splash();
        assertTrue(shadowOf(posted()).getAllNotifications().isEmpty());
    }
}
