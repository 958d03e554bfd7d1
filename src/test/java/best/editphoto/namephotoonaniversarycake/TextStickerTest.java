/*
 * Robolectric tests, with native graphics, of the editor's text stickers on the cakerel layout.
 * They cover adding a sticker through a dialog, choosing fonts and colours from two bars, and
 * selecting by tap, which drops a sticker whose text was emptied. They also drive the handles that
 * move, rotate, scale, flip and delete a sticker. Each test opens home and then the editor.
 * Touches go to cakerel at points mapped through the sticker's transform, and the captured cake
 * bitmap is compared before and after each change.
 */
package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import best.editphoto.Textsticker.TextStickerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wide enough that every font and every colour of the bar lies on screen.
@Config(qualifiers = "w640dp-h800dp")
public class TextStickerTest {
    /**
     * The editor is opened fresh before each test.
     */
    EditorCake_Best_Photo_Activity a;
    /**
     * The cakerel layout, which holds the stickers and receives every touch.
     */
    ViewGroup cake;

    @Before
    public void open() throws Exception {
        Flow.home();
        a = Flow.editor();
        cake = a.findViewById(R.id.cakerel);
    }

    @After
    public void close() {
        Flow.resetImageLoader();
    }

    void touch(int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        // Down and event times are equal, with no meta state; the action codes are MotionEvent's:
        // 0 down, 1 up, 2 move.
        cake.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
        Flow.waitFor(() -> true);
    }

    /** Drags in cakerel from p by (dx, dy); without a move it is a tap. */
    void drag(float[] p, float dx, float dy) {
        // Down at p, a move to p + (dx, dy), then up there; with dx = dy = 0 all three events land
        // on p, which makes a tap.
        touch(0, p);
        touch(2, new float[]{p[0] + dx, p[1] + dy});
        touch(1, new float[]{p[0] + dx, p[1] + dy});
    }

    /** Where the middle of v (the sticker's container or a handle) lies in cakerel. */
    static float[] at(TextStickerView s, View v) {
        // Centre of v before the sticker's transform; mapping it through the sticker's matrix
        // makes it follow translation, rotation and scale. For example, a 100x40 container at 0,0
        // with no transform gives 50,20.
        float[] p = {v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f};
        s.getMatrix().mapPoints(p);
        return p;
    }

    Bitmap saved() {
        // Deselects first so that borders and handles are left out of the captured image.
        a.deselectAllStickers();
        Flow.waitFor(() -> true);
        return a.captureCakeBitmap();
    }

    Typeface font(int i) throws IOException {
        // Font i comes from the i-th file listed in the cakefont assets, the same order as the
        // rows of the font bar.
        return Typeface.createFromAsset(a.getAssets(), "cakefont/" + a.getAssets().list("cakefont")[i]);
    }

    @Test
    public void addText() throws Exception {
        a.findViewById(R.id.addtext_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no text entered, add shows "Add Text" and leaves the dialog open.
        d.findViewById(R.id.addtext_btn).performClick();
        assertEquals("Add Text", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.edit_add_Text)).setText("Hi");
        d.findViewById(R.id.addtext_btn).performClick();
        assertFalse(d.isShowing());
        // The editor already holds three stickers, so the new one is at index 3.
        TextStickerView s = a.textStickers.get(3);
        assertSame(s, EditorCake_Best_Photo_Activity.currentTextSticker);
        assertSame(cake, s.getParent());
        assertEquals(View.VISIBLE, s.borderView.getVisibility());
        // The new sticker starts in the first font, selected, with its border and the font bar
        // shown.
        assertSame(font(0), s.textView.getTypeface());
        assertEquals(View.VISIBLE, EditorCake_Best_Photo_Activity.fontLayout.getVisibility());
        a.findViewById(R.id.addtext_btn).performClick();
        d = ShadowDialog.getLatestDialog();
        // Cancel closes a second dialog without adding a sticker.
        d.findViewById(R.id.cancel_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void fontsAndColours() throws Exception {
        // The font bar is shown so that its rows are laid out and can be counted.
        EditorCake_Best_Photo_Activity.fontLayout.setVisibility(View.VISIBLE);
        Flow.waitFor(() -> true);
        // The sticker that is selected when the editor opens.
        TextStickerView s = EditorCake_Best_Photo_Activity.currentTextSticker;
        RecyclerView fonts = a.findViewById(R.id.font_type_view);
        int n = a.getAssets().list("cakefont").length;
        // One row per font file; the 640dp width keeps every row on screen.
        assertEquals(n, fonts.getChildCount());
        for (int i = 0; i < n; i++) {
            TextView v = fonts.getChildAt(i).findViewById(R.id.tv_preview);
            assertEquals("ABC", v.getText().toString());
            assertSame(font(i), v.getTypeface());
        }
        fonts.getChildAt(2).findViewById(R.id.tv_preview).performClick();
        Flow.waitFor(() -> true);
        // The chosen row gets a bitmap background, while the others keep a colour.
        assertTrue(fonts.getChildAt(2).findViewById(R.id.tv_preview).getBackground() instanceof BitmapDrawable);
        assertTrue(fonts.getChildAt(0).findViewById(R.id.tv_preview).getBackground() instanceof ColorDrawable);
        assertSame(font(2), s.textView.getTypeface());
        // With nothing selected, picking another font leaves the sticker unchanged.
        a.deselectAllStickers();
        fonts.getChildAt(1).findViewById(R.id.tv_preview).performClick();
        assertSame(font(2), s.textView.getTypeface());

        RecyclerView colours = a.findViewById(R.id.color_palette);
        String[] list = a.getResources().getStringArray(R.array.background);
        assertEquals(list.length, colours.getChildCount());
        for (int i = 0; i < list.length; i++) {
            View v = colours.getChildAt(i);
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            // Samples each swatch at mid-width, a quarter of the way down; for example, a 40x40
            // swatch is read at 20,10 and must equal its colour string.
            assertEquals(Color.parseColor(list[i]), b.getPixel(v.getWidth() / 2, v.getHeight() / 4));
        }
        colours.getChildAt(4).findViewById(R.id.color).performClick();
        Flow.waitFor(() -> true);
        for (int i = 0; i < list.length; i++) {
            // Only the tapped swatch shows its pressed mark.
            assertEquals(i == 4, colours.getChildAt(i).findViewById(R.id.pressed_btn).isShown());
        }
        assertEquals(Color.parseColor(list[4]), s.textView.getCurrentTextColor());
    }

    @Test
    public void tapSelectsAndDropsEmptied() {
        TextStickerView s0 = a.textStickers.get(0), s1 = a.textStickers.get(1), s2 = a.textStickers.get(2);
        // A copy of the photo's matrix, kept to tell whether the drag moved the photo.
        Matrix photo = new Matrix(a.canvasImageView.getImageMatrix());
        // A drag starting at 2,2, away from the stickers, moves the photo and leaves s2 selected.
        drag(new float[]{2, 2}, 20, 20);
        assertNotEquals(photo, a.canvasImageView.getImageMatrix());
        assertSame(s2, EditorCake_Best_Photo_Activity.currentTextSticker);
        // Tapping s0 selects it: its handles show, its text gets focus, and s2's border hides.
        drag(at(s0, s0.container), 0, 0);
        assertSame(s0, EditorCake_Best_Photo_Activity.currentTextSticker);
        assertEquals(View.VISIBLE, s0.rotateButton.getVisibility());
        assertEquals(View.GONE, s2.borderView.getVisibility());
        assertTrue(s0.textView.isFocused());
        assertEquals(View.VISIBLE, EditorCake_Best_Photo_Activity.fontLayout.getVisibility());
        // Once its text is emptied, selecting s1 removes s0 from cakerel.
        s0.textView.setText("");
        drag(at(s1, s1.container), 0, 0);
        assertSame(s1, EditorCake_Best_Photo_Activity.currentTextSticker);
        assertNull(s0.getParent());
    }

    @Test
    public void handlesChangeSavedCake() {
        TextStickerView s = a.textStickers.get(2);
        Bitmap before = saved();
        // The handles in test order; each pass first reselects s by tapping its centre.
        View[] handles = {s.container, s.rotateButton, s.scaleButton, s.flipButton, s.deleteButton};
        for (int i = 0; i < 5; i++) {
            drag(at(s, s.container), 0, 0);
            View h = handles[i];
            // Drag per pass: pass 0 moves the sticker by 40,40, and pass 1 takes the rotate handle
            // to the centre's x. Pass 2 pulls the scale handle outward by half its offset, e.g.
            // handle 200,150 with centre 100,100 drags 50,25. Passes 3 and 4 tap.
            float[] p = at(s, h), c = at(s, s.container);
            // moves the sticker, turns it, enlarges it, taps flip and delete
            drag(p, i == 0 ? 40 : i == 1 ? c[0] - p[0] : i == 2 ? (p[0] - c[0]) / 2 : 0,
                    i == 0 ? 40 : i == 2 ? (p[1] - c[1]) / 2 : 0);
            Bitmap after = saved();
            // Every change must alter the saved image.
            assertFalse(after.sameAs(before));
            before = after;
        }
        // The last pass, a tap on delete, removed the sticker.
        assertNull(s.getParent());
    }
}
