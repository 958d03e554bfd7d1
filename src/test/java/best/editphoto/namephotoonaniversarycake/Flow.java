package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cake.app.data.PendingImageHolder;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Steps the tests share: waiting for the app's background work, and following its screens. */
public final class Flow {
    private Flow() {
    }

    /**
     * Runs the main looper until done holds, giving background work (AsyncTask, the image loader)
     * up to 10 s.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens home as the splash does and waits until its first-run extraction of data.zip ends. */
    public static ActivityController<CakeStart_Best_Photo_Activity> home() {
        CakeStart_Best_Photo_Activity.dataExtracted = false;
        ActivityController<CakeStart_Best_Photo_Activity> home =
                Robolectric.buildActivity(CakeStart_Best_Photo_Activity.class).setup();
        waitFor(() -> CakeStart_Best_Photo_Activity.dataExtracted);
        return home;
    }

    /**
     * Opens the editor on the first cake as EnterName does ("Ann" and "Bob"), with a green photo
     * where the camera puts it (Robolectric's external storage is not mounted: files/temp_photo.jpg),
     * and waits for its three template stickers. Call after home().
     */
    public static EditorCake_Best_Photo_Activity editor() throws IOException {
        BufferedImage photo = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics paint = photo.getGraphics();
        paint.setColor(Color.GREEN);
        paint.fillRect(0, 0, 8, 8);
        ImageIO.write(photo, "jpg", new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg"));
        PendingImageHolder.imageUri = null;
        ChooseCakeGrid_Best_Photo_Activity.selectedPosition = 0;
        EnterName_Best_Photo_Activity.hisName = "Bob";
        EditorCake_Best_Photo_Activity editor = Robolectric.buildActivity(EditorCake_Best_Photo_Activity.class,
                new Intent().putExtra("Heloo", "Ann")).setup().get();
        waitFor(() -> editor.textStickers.size() == 3);
        return editor;
    }

    /** Brings up the activity that from started last, after checking it is of the given type. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The image loader is a process-wide singleton: each test starts it afresh. */
    public static void resetImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
