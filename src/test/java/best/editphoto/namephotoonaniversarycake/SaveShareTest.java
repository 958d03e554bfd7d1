/*
 * Robolectric tests of three related screens. They cover saving the edited cake into the
 * "Anniversary Cake" folder in external storage, the gallery that lists saved cakes, and the share
 * screen that shares or deletes one image. Helpers write JPEG files directly, open the editor
 * through Flow, and press save, then wait for the toast it shows. Another helper starts the share
 * screen with an image path and an origin extra. The image loader is reset after each test.
 */
package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    @After
    public void tearDown() {
        // Resets the image loader Flow uses, so each test starts without the previous one's
        // loader.
        Flow.resetImageLoader();
    }

    private static File dir() {
        // The folder that saving writes to and that the gallery lists.
        return new File(Environment.getExternalStorageDirectory(), "Anniversary Cake");
    }

    /**
     * Writes a blank 40x30 JPEG at quality 90 to f, creating its parent folders first.
     */
    private static File jpg(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Opens the home screen, then the editor from it.
     */
    private static EditorCake_Best_Photo_Activity editor() throws Exception {
        Flow.home();
        return Flow.editor();
    }

    private static void save(Activity e) {
        // Counts toasts before the click, so the wait ends on the toast this save shows, whether
        // it succeeded or failed.
        int toasts = ShadowToast.shownToastCount();
        e.findViewById(R.id.done_btn).performClick();
        Flow.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void saveWritesJpeg() throws Exception {
        EditorCake_Best_Photo_Activity e = editor();
        save(e);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        // At this point the folder holds only this one file.
        File f = dir().listFiles()[0];
        assertTrue(f.getName().matches("PhotoAnniversaryCake_\\d+\\.jpg"));
        byte[] b = Files.readAllBytes(f.toPath());
        // A JPEG begins with the bytes FF D8.
        assertTrue(b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
        // The new file's path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
        // A successful save leads to the share screen, which receives the file path as ImagePath.
        Activity share = Flow.next(e, CakeImage_ShareDelete_Best_Photo_Activity.class).get();
        assertEquals(f.getPath(), share.getIntent().getStringExtra("ImagePath"));
        // The share screen shows it: cakerel, at its size
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        View cake = e.findViewById(R.id.cakerel);
        // The shown bitmap matches cakerel's size; for example, a 360x400 view gives a 360x400
        // image.
        assertEquals(cake.getWidth() + "x" + cake.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        // A second save writes a new file rather than replacing the first, so the folder then
        // holds two names.
        save(e);
        assertEquals(2, dir().list().length);
    }

    @Test
    public void saveWithoutFolderFails() throws Exception {
        EditorCake_Best_Photo_Activity e = editor();
        // With the folder gone the write fails; the save shows an error toast and the editor stays
        // open.
        assertTrue(dir().delete());
        save(e);
        assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
    }

    private static GridView gallery(Activity from) {
        // Opens the gallery from any activity, then waits until the grid has an adapter before the
        // caller reads it.
        Activity g = Flow.next(from, MyCakeCreated_Best_Photo_Activity.class).get();
        GridView grid = g.findViewById(R.id.lvImageList);
        Flow.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static int info(GridView grid) {
        // This is the visibility of the gallery activity's info text, which is shown when nothing
        // is listed.
        return ((Activity) grid.getContext()).findViewById(R.id.info_text).getVisibility();
    }

    @Test
    public void galleryListsSavedCakes() throws Exception {
        Activity home = Flow.home().get();
        // The permission is granted before home's photocakelist button is clicked.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.photocakelist).performClick();
        // No folder exists yet, so the info text is visible.
        assertEquals(View.VISIBLE, info(gallery(home)));
        // A plain file where the folder should be: it exists, but cannot be listed
        jpg(dir());
        home.findViewById(R.id.photocakelist).performClick();
        // A file in the folder's place also leaves the info text visible.
        assertEquals(View.VISIBLE, info(gallery(home)));
        assertTrue(dir().delete());
        // Two files with the saved-cake name, plus one PNG with another name.
        File older = jpg(new File(dir(), "PhotoAnniversaryCake_1.jpg"));
        File newer = jpg(new File(dir(), "PhotoAnniversaryCake_2.jpg"));
        jpg(new File(dir(), "other.png"));
        home.findViewById(R.id.photocakelist).performClick();
        GridView grid = gallery(home);
        assertEquals(View.GONE, info(grid));
        // Only the two PhotoAnniversaryCake files are listed; other.png is not.
        assertEquals(2, grid.getCount());
        // The later file (_2) comes first.
        assertEquals(newer.getPath(), grid.getItemAtPosition(0));
        assertEquals(older.getPath(), grid.getItemAtPosition(1));
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.ivImageThumb);
        // Thumbnails appear later, so the click waits until one is drawn.
        Flow.waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        Activity g = (Activity) grid.getContext();
        // Tapping a thumbnail starts the share screen with origin "adpt" and that image's path,
        // and closes the gallery.
        Intent share = shadowOf(g).getNextStartedActivity();
        assertEquals("adpt", share.getStringExtra("from"));
        assertEquals(newer.getPath(), share.getStringExtra("ImagePath"));
        assertTrue(g.isFinishing());
        // Back from the gallery returns home.
        g.findViewById(R.id.btnBack).performClick();
        Flow.next(g, CakeStart_Best_Photo_Activity.class);
    }

    /**
     * Starts the share screen directly for f; from is the origin extra and may be null.
     */
    private static Activity share(File f, String from) {
        return Robolectric.buildActivity(CakeImage_ShareDelete_Best_Photo_Activity.class,
                new Intent().putExtra("ImagePath", f.getPath()).putExtra("from", from)).setup().get();
    }

    @Test
    public void shareScreenSharesAndDeletes() throws Exception {
        File f = jpg(new File(dir(), "PhotoAnniversaryCake_5.jpg"));
        Activity s = share(f, "adpt");
        s.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser; the intent inside it is a JPEG send that carries the file's URI.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Delete removes the file, reports its path to the media scanner, and closes the screen.
        s.findViewById(R.id.btnDelete).performClick();
        assertFalse(f.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
        assertTrue(s.isFinishing());
        // A gallery opened afterwards lists nothing.
        assertEquals(0, gallery(s).getCount());
        // Recreates the file and opens the share screen with no origin; back then goes home.
        s = share(jpg(f), null);
        s.findViewById(R.id.btnBack).performClick();
        Flow.next(s, CakeStart_Best_Photo_Activity.class);
    }
}
