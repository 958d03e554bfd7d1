/*
 * Tests the sticker tray and image stickers in an editor set up by Flow.editor. The sticker button
 * toggles the tray and its icon, and the other editor buttons close it. The tray lists the sticker
 * files with thumbnails served from the image loader's memory cache. Tapping a thumbnail adds a
 * sticker on top of the cake layout, and drags sent to the layout then move, scale, rotate and
 * delete the stickers or pan the photo beneath them.
 */
package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import common.editor.sticker.ImageStickerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageStickerTest {
    EditorCake_Best_Photo_Activity e;
    RecyclerView tray;
    File dir;

    @Before
    public void open() throws Exception {
        dir = new File(Flow.home().get().getFilesDir(), "sticker");
        // The extra copy Z.png is expected to list last, after the lower-case names.
        Files.copy(new File(dir, "sticker1.png").toPath(), new File(dir, "Z.png").toPath());
        e = Flow.editor();
        tray = e.findViewById(R.id.sticker_recycler_view);
    }

    @After
    public void reset() {
        Flow.resetImageLoader();
    }

    @Test
    public void stickerButtonTogglesTrayOtherActionsCloseIt() {
        for (int b : new int[]{R.id.sticker_btn, R.id.changephoto_btn, R.id.btnFrames, R.id.addtext_btn, R.id.done_btn}) {
            // Each pass first opens the tray with the pressed icon, then expects button b to close
            // it. When b is the sticker button itself, its second press toggles the tray off.
            trayShown(R.id.sticker_btn, View.VISIBLE, R.drawable.sticker_press);
            trayShown(b, View.GONE, R.drawable.sticker_normal);
        }
    }

    void trayShown(int button, int visibility, int image) {
        e.findViewById(button).performClick();
        assertEquals(visibility, tray.getVisibility());
        // stickerButton is static, and the icon is identified by the resource id its drawable was
        // created from.
        assertEquals(image, shadowOf(EditorCake_Best_Photo_Activity.stickerButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trayListsStickerFilesInPathOrderThroughLoader() {
        e.findViewById(R.id.sticker_btn).performClick();
        Flow.waitFor(() -> tray.getChildCount() == 4 && thumb(3).getDrawable() != null);
        String[] names = {"sticker1.png", "sticker2.png", "sticker3.png", "Z.png"};
        for (int i = 0; i < 4; i++) {
            assertSame(MemoryCacheUtils.findCachedBitmapsForImageUri("file://" + new File(dir, names[i]),
                    ImageLoader.getInstance().getMemoryCache()).get(0), ((BitmapDrawable) thumb(i).getDrawable()).getBitmap());
        }
    }

    ImageView thumb(int i) {
        return tray.getChildAt(i).findViewById(R.id.pip_tiny);
    }

    @Test
    public void tapAddsSelectedStickersThatMoveScaleAndDelete() {
        // A selected text shows the font bar, which the tray must not lie under.
        e.textStickers.get(0).performClick();
        // Waiting until thumb(1) has a width ensures the tap below lands on a laid-out view.
        e.findViewById(R.id.sticker_btn).performClick();
        Flow.waitFor(() -> tray.getChildCount() == 4 && thumb(1).getWidth() > 0);
        tap(thumb(0));
        tap(thumb(1));
        ImageStickerView s1 = EditorCake_Best_Photo_Activity.stickerViews.get(0);
        ImageStickerView s2 = EditorCake_Best_Photo_Activity.stickerViews.get(1);
        // Stickers get ids 1, 2 and so on in the order they are added, and the newest is the
        // layout's last child, so it is drawn and hit first.
        assertEquals(1, s1.getId());
        assertEquals(2, s2.getId());
        assertSame(s2, e.cakeLayout.getChildAt(e.cakeLayout.getChildCount() - 1));
        Flow.waitFor(() -> s2.getWidth() > 0);
        // The coordinates below imply that both stickers start centred on the layout, with their
        // corner handles 64 px out from the centre.
        int x = e.cakeLayout.getWidth() / 2, y = e.cakeLayout.getHeight() / 2;
        // The drag moves the topmost sticker, s2, down 100 px and leaves s1 alone at the centre.
        drag(x, y, x, y + 100);
        // The hidden delete handle of s1 lets the touch through; outside the stickers the photo pans.
        drag(x - 70, y - 70, x - 70, y - 70);
        // A drag near the bottom-left corner hits no sticker, so the photo matrix pans.
        drag(5, 2 * y - 5, 9, 2 * y);
        assertFalse(e.canvasImageView.getImageMatrix().isIdentity());
        assertTrue(e.cakeLayout.indexOfChild(s1) > 0);
        drag(x, y, x, y - 40);
        // s1 now sits at (x, y - 40). Dragging its bottom-right handle from offset (64, 64) to
        // (96, 96) scales it by 1.5, which puts its top-left delete handle at (x - 96, y - 136).
        drag(x + 64, y + 24, x + 96, y + 56);
        drag(x - 96, y - 136, x - 96, y - 136);
        assertEquals(-1, e.cakeLayout.indexOfChild(s1));
        // Half as far again and a quarter turn: the delete handle turns to the top-right corner.
        drag(x + 64, y + 164, x - 96, y + 196);
        // s2's centre is (x, y + 100). Moving its handle from offset (64, 64) to (-96, 96) scales
        // it by 1.5 and turns it 90 degrees, which carries the delete handle from (-96, -96) to
        // (96, -96), that is (x + 96, y + 4).
        drag(x + 96, y + 4, x + 96, y + 4);
        assertEquals(-1, e.cakeLayout.indexOfChild(s2));
    }

    /** Taps the middle of v with a touch sent through the activity's window. */
    void tap(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        for (int a = 0; a < 2; a++) {
            // Actions 0 and 1 are ACTION_DOWN and ACTION_UP, sent at the view's centre in window
            // coordinates.
            e.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, p[0] + v.getWidth() / 2f, p[1] + v.getHeight() / 2f, 0));
        }
        // The condition is already true, so this only drains the main looper once.
        Flow.waitFor(() -> true);
    }

    void drag(float x, float y, float tx, float ty) {
        for (int a = 0; a < 3; a++) {
            // Sends ACTION_DOWN (0) at the start, then ACTION_MOVE (2) and ACTION_UP (1) at the
            // target, all in the cake layout's own coordinates.
            e.cakeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, new int[]{0, 2, 1}[a], a > 0 ? tx : x, a > 0 ? ty : y, 0));
        }
    }
}
