/*
 * Drives the cake editor end to end under native graphics. It goes from name entry into the
 * editor, then checks that the cake is drawn over the photo and that the template texts sit at
 * positions scaled from a 720x1280 layout. It also checks that one- and two-finger touches move
 * and zoom the photo, and that a camera photo is turned upright by its EXIF tag while a gallery
 * photo replaces it. Further tests cover picking a new cake through the frames chooser and the
 * back dialog. Pixel checks use luma with a tolerance, so JPEG error does not fail them.
 */
package best.editphoto.namephotoonaniversarycake;

import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import cake.app.data.PendingImageHolder;
import common.editor.template.TemplateRepository;

import java.io.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTemplateTest {
    /**
     * Filled by open(). w and h are the editor's screen size, which every scaled coordinate uses.
     */
    EditorCake_Best_Photo_Activity ed;
    int w, h;

    @After
    public void tearDown() {
        Flow.resetImageLoader();
    }

    /** A photo: halves left and right, EXIF orientation o. */
    static File jpeg(String name, int left, int right, int o) throws IOException {
        var f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 2x1 bitmap of two colours is scaled to 60x40 without filtering, so columns 0 to 29
        // hold left and columns 30 to 59 hold right. The file is saved as a JPEG at quality 95 and
        // then gets an EXIF orientation tag.
        var b = Bitmap.createScaledBitmap(Bitmap.createBitmap(new int[]{left, right}, 2, 1, Bitmap.Config.ARGB_8888), 60, 40, false);
        var out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        java.nio.file.Files.write(f.toPath(), out.toByteArray());
        var e = new ExifInterface(f.getPath());
        e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + o);
        e.saveAttributes();
        return f;
    }

    /** The names lead to the editor, on the gallery uri or (null) the camera file. */
    void open(int cake, Uri uri) throws IOException {
        // Home runs first so the app data is extracted. temp_photo.jpg is then written green as
        // the camera file, which is the photo the editor shows when uri is null.
        Flow.home();
        jpeg("temp_photo.jpg", GREEN, GREEN, 1);
        ChooseCakeGrid_Best_Photo_Activity.selectedPosition = cake;
        PendingImageHolder.imageUri = uri;
        // "Emily" goes in hisEditText and "Jonathan" in herEditText, and the sticker checks expect
        // Emily first and Jonathan third.
        var n = Robolectric.setupActivity(EnterName_Best_Photo_Activity.class);
        n.hisEditText.setText("Emily");
        n.herEditText.setText("Jonathan");
        n.nextButton.performClick();
        ed = Flow.next(n, EditorCake_Best_Photo_Activity.class).get();
        loaded();
        w = ed.screenWidth;
        h = ed.screenHeight;
    }

    static void loaded() {
        // Waits for the most recent dialog, here the editor's loading dialog, to close. A dialog
        // must have been shown first.
        Flow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static Bitmap bmp(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static int luma(int c) {
        // Integer luma with weights of 0.299, 0.587 and 0.114. Pure blue gives 114 * 255 / 1000 =
        // 29, and pure green gives 149.
        return (299 * red(c) + 587 * green(c) + 114 * blue(c)) / 1000;
    }

    static void near(int want, int got) {
        assertEquals(luma(want), luma(got), 20);
    }

    void sticker(int i, String text, String font, String color, int left, int top, int width, int height) {
        var s = ed.textStickers.get(i);
        var lp = (RelativeLayout.LayoutParams) s.container.getLayoutParams();
        assertEquals(text, s.textView.getText().toString());
        assertEquals(Typeface.createFromAsset(ed.getAssets(), font), s.textView.getTypeface());
        assertEquals(parseColor(color), s.textView.getCurrentTextColor());
        // Template boxes are given in 720x1280 units and scaled with integer division. On a
        // 1080x1920 screen, a left of 100 becomes 1080 * 100 / 720 = 150.
        assertArrayEquals(new int[]{w * left / 720, h * top / 1280, w * width / 720, h * height / 1280},
                new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
    }

    @Test
    public void opensCakeOverPhotoWithTemplateTexts() throws IOException {
        open(1, Uri.fromFile(jpeg("g", BLUE, BLUE, 1)));
        var shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ed.cakeLayout.draw(new Canvas(shot));
        // The bottom-right corner shows the blue gallery photo through the cake.
        near(BLUE, shot.getPixel(w - 2, h - 2));
        var cake = BitmapFactory.decodeFile(ed.getFilesDir() + "/cake/cake2.png");
        // An exact match means the cake is drawn over the photo there, with its point (360, 950)
        // landing at the scaled screen point.
        assertEquals(cake.getPixel(360, 950), shot.getPixel(w / 2, h * 950 / 1280));
        var t = TemplateRepository.templates.get(1);
        sticker(0, "Emily", t.font1, t.color1, t.left1, t.top1, 250, 132);
        // The middle text's box is 35 units wide per character, so a three-letter text is 105
        // units wide before scaling.
        sticker(1, t.text1, t.font2, t.color2, t.left2, t.top2, 35 * t.text1.length(), 125);
        sticker(2, "Jonathan", t.font3, t.color3, t.left3, t.top3, 280, 132);
    }

    void touch(int action, float... xy) {
        var c = new PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // One PointerCoords is built per x,y pair, with pointer ids 0 and 1, and the event is
        // dispatched straight to the photo view.
        ed.canvasImageView.dispatchTouchEvent(obtain(0, 0, action, c.length, new int[]{0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragMovesAndPinchZoomsThePhoto() throws IOException {
        open(0, null);
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 130, 140);
        touch(ACTION_UP, 130, 140);
        touch(ACTION_DOWN, 100, 100);
        // Or-ing in 0x100 puts pointer index 1 into the action's index bits, so the second finger
        // is the one going down, 100 px from the first.
        touch(ACTION_POINTER_DOWN | 0x100, 100, 100, 200, 100);
        touch(ACTION_MOVE, 50, 100, 250, 100);
        float[] m = new float[9];
        // The drag left a translation of (30, 40). Scaling by 2 about the midpoint (150, 100) then
        // gives tx = 2 * 30 + 150 * (1 - 2) = -90 and ty = 2 * 40 + 100 * (1 - 2) = -20.
        ed.canvasImageView.getImageMatrix().getValues(m);
        // moved by (30, 40), then zoomed x2 about the fingers' middle
        assertArrayEquals(new float[]{2, 0, -90, 0, 2, -20, 0, 0, 1}, m, 0.01f);
    }

    ShadowActivity.IntentForResult press(View v, int request) {
        // Clicks the view, takes the activity started for a result, and checks its request code.
        v.performClick();
        var r = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(request, r.requestCode);
        return r;
    }

    @Test
    public void changePhotoFromCameraUprightAndFromGallery() throws IOException {
        open(0, null);
        // no MediaStore here to turn the file Uri into a content Uri
        ed.getApplicationInfo().targetSdkVersion = 30;
        ed.changePhotoButton.performClick();
        var r = press(ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera), 5);
        // EXIF 6: the left half belongs on top
        assertEquals(Uri.fromFile(jpeg("temp_photo.jpg", RED, BLUE, 6)), r.intent.getParcelableExtra("output"));
        // The file was rewritten before the result, as a camera would write it. The result carries
        // no data, so the editor reads the photo from the output path.
        shadowOf(ed).receiveResult(r.intent, -1, null);
        var p = bmp(ed.canvasImageView);
        // Orientation 6 turns the 60x40 photo into 40x60 with the red half on top, so (5, 10) is
        // red and a point 10 px above the bottom is blue.
        near(RED, p.getPixel(5, 10));
        near(BLUE, p.getPixel(5, p.getHeight() - 10));
        ed.changePhotoButton.performClick();
        // The gallery uses request code 6, and its result carries the photo as the intent data.
        r = press(ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery), 6);
        shadowOf(ed).receiveResult(r.intent, -1, new Intent().setData(Uri.fromFile(jpeg("g", GREEN, GREEN, 1))));
        near(GREEN, bmp(ed.canvasImageView).getPixel(5, 5));
    }

    @Test
    public void framesRestyleNamesReadablyOnChosenCake() throws IOException {
        // Opening on the third cake means that picking positions 0 and 1 changes the cake, while
        // picking 2 reselects the current one.
        open(2, null);
        for (int p = 0; p < 3; p++) {
            var r = press(ed.framesButton, 7);
            // The chooser is built from the editor's own request intent, as the platform would
            // start it.
            var ch = Robolectric.buildActivity(ChooseCakeGrid_Best_Photo_Activity.class, r.intent).setup().get();
            Flow.waitFor(() -> ch.recyclerView.getChildCount() == 3);
            ch.recyclerView.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.pip_tiny).performClick();
            // The chooser's result intent is handed back to the editor as RESULT_OK (-1).
            shadowOf(ed).receiveResult(r.intent, -1, shadowOf(ch).getResultIntent());
            loaded();
            // The count must stay at five after every pass, so picking a cake does not pile up
            // extra views.
            assertEquals(5, ed.cakeLayout.getChildCount());
            var cake = bmp(ed.userPhotoView);
            // Point (90, 175) of the chosen cake file must match the view's bitmap at (w / 2, h *
            // 700 / 1280).
            assertEquals(BitmapFactory.decodeFile(ch.cakeItems.get(p).getPath()).getPixel(90, 175),
                    cake.getPixel(w / 2, h * 700 / 1280));
            var t = TemplateRepository.templates.get(p);
            String[] colors = {t.color1, t.color2, t.color3};
            for (int i = 0; i < 3; i++) {
                var s = ed.textStickers.get(i);
                int color = s.textView.getCurrentTextColor();
                assertEquals(parseColor(colors[i]), color);
                // each text's ends lie on the cake, in a colour that reads on it
                var lp = (RelativeLayout.LayoutParams) s.container.getLayoutParams();
                // Samples 2 px inside each end of the text box, at half its height.
                for (int x : new int[]{lp.leftMargin + 2, lp.leftMargin + lp.width - 3}) {
                    int c = cake.getPixel(x, lp.topMargin + lp.height / 2);
                    assertEquals(255, alpha(c));
                    // Full alpha means the sample lies on the cake and not on the photo. A luma
                    // gap of more than 100 on the 0 to 255 scale keeps the text readable.
                    assertTrue(Math.abs(luma(c) - luma(color)) > 100);
                }
            }
        }
    }

    void answer(int which, String label) {
        var d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go back without saving this image?", shadowOf(d).getMessage().toString());
        assertEquals(label, d.getButton(which).getText().toString());
        d.getButton(which).performClick();
        // The click is delivered through the main looper, so the looper is drained before the
        // dialog's state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    @Test
    public void backAsksAndOnlyYesCloses() throws IOException {
        open(0, null);
        ed.backButton.performClick();
        // The positive button is labelled "No" and leaves the editor open.
        answer(AlertDialog.BUTTON_POSITIVE, "No");
        assertFalse(ed.isFinishing());
        // System back raises the same dialog, where the negative button "Yes" closes the editor.
        ed.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE, "Yes");
        assertTrue(ed.isFinishing());
    }
}
