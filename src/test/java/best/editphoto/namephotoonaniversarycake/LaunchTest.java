package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensHomeAfterDelay() {
        ActivityController<SplashScreen_Best_Photo_Activity> splash =
                Robolectric.buildActivity(SplashScreen_Best_Photo_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CakeStart_Best_Photo_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        CakeStart_Best_Photo_Activity home = Robolectric.buildActivity(CakeStart_Best_Photo_Activity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
