/*
 * Robolectric tests for the cake grid and the name-entry screen. The grid opened with from=main
 * shows the three extracted cakes in two columns, records the tapped position and hands on to name
 * entry. Opened without extras, it returns the tapped cake's position and file as a result, or
 * cancels on back. Name entry rejects a missing name with a toast, closes on back, and opens the
 * editor with both names stored.
 */
package best.editphoto.namephotoonaniversarycake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import core.app.state.ShareStateHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChooserNamesTest {
    @After
    public void tearDown() {
        // Without this, a loader configured by one test would carry over into the next.
        Flow.resetImageLoader();
    }

    /**
     * Runs the grid through create, start and resume with the given intent. The tests show that
     * its "from" extra decides whether a tap opens name entry or returns a result.
     */
    private static ChooseCakeGrid_Best_Photo_Activity grid(Intent intent) {
        return Robolectric.buildActivity(ChooseCakeGrid_Best_Photo_Activity.class, intent).setup().get();
    }

    private static ImageView thumb(Activity grid, int i) {
        RecyclerView rv = grid.findViewById(R.id.photocakegridview);
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so callers use
        // this only after setup has laid out the list.
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pip_tiny);
    }

    @Test
    public void gridFromHomeOpensNames() {
        Flow.home();
        // selectedPosition is static, so it is set to 0 first; the later assertion of 1 can then
        // come only from the tap.
        ChooseCakeGrid_Best_Photo_Activity.selectedPosition = 0;
        ChooseCakeGrid_Best_Photo_Activity g = grid(new Intent().putExtra("from", "main"));
        RecyclerView rv = g.findViewById(R.id.photocakegridview);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Thumbnails load in the background, so the test waits for the first and last before
        // tapping.
        Flow.waitFor(() -> thumb(g, 0).getDrawable() != null && thumb(g, 2).getDrawable() != null);
        thumb(g, 1).performClick();
        assertEquals(1, ChooseCakeGrid_Best_Photo_Activity.selectedPosition);
        // The grid passes "cakegrid" to name entry and finishes itself.
        assertEquals("cakegrid", Flow.next(g, EnterName_Best_Photo_Activity.class).get().getIntent().getStringExtra("from"));
        assertTrue(g.isFinishing());
    }

    /** Opened by the editor (no extras): a tap returns the cake, in case-insensitive order. */
    @Test
    public void gridReturnsChosenCakeOrCancels() throws Exception {
        File dir = new File(Flow.home().get().getFilesDir(), "cake_thumb");
        // Copying cake3 as Cake9 checks the ordering. Case-insensitive order places "Cake9" last,
        // while a plain character order would put it first, because 'C' sorts before 'c'.
        Files.copy(new File(dir, "cake3.png").toPath(), new File(dir, "Cake9.png").toPath());
        Activity g = grid(new Intent());
        String[] names = {"cake1", "cake2", "cake3", "Cake9"};
        // Each tap on the same grid overwrites the result, so every position is checked right
        // after its own tap.
        for (int i = 0; i < 4; i++) {
            thumb(g, i).performClick();
            Intent result = shadowOf(g).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
            assertTrue(result.getBooleanExtra("fromAsset", false));
            assertEquals(i, result.getIntExtra("position", -1));
            assertEquals(new File(dir, names[i] + ".png").getPath(), result.getStringExtra("dirPath"));
        }
        assertTrue(g.isFinishing());
        // A fresh grid is needed because the first one is already finishing.
        Activity back = grid(new Intent());
        back.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    private static EnterName_Best_Photo_Activity names(String her, String his) {
        EnterName_Best_Photo_Activity n = Robolectric.buildActivity(EnterName_Best_Photo_Activity.class,
                new Intent().putExtra("from", "cakegrid")).setup().get();
        ((EditText) n.findViewById(R.id.edit_text)).setText(her);
        ((EditText) n.findViewById(R.id.edit_text2)).setText(his);
        // Her name goes in edit_text and his in edit_text2 before next is tapped.
        n.findViewById(R.id.edit_next).performClick();
        return n;
    }

    @Test
    public void namesAreRequiredAndBackCloses() {
        EnterName_Best_Photo_Activity n = names("Anna", "");
        assertEquals("Please Enter His & Her Name", ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());
        assertFalse(names("", "Bob").isFinishing());
        // Two toasts are shown, one for each incomplete attempt, and neither attempt finished the
        // screen.
        assertEquals(2, ShadowToast.shownToastCount());
        n.findViewById(R.id.btnBack).performClick();
        assertTrue(n.isFinishing());
        // Back only finishes the screen and starts nothing.
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void namesOpenEditor() {
        // The statics are cleared first, so the assertion below proves the tap set them.
        EnterName_Best_Photo_Activity.herName = ShareStateHolder.herName = null;
        EnterName_Best_Photo_Activity.hisName = ShareStateHolder.hisName = null;
        EnterName_Best_Photo_Activity n = names("Anna", "Bob");
        assertEquals("Anna Bob Anna Bob", EnterName_Best_Photo_Activity.herName + " "
                + EnterName_Best_Photo_Activity.hisName + " " + ShareStateHolder.herName + " " + ShareStateHolder.hisName);
        Intent i = shadowOf(n).getNextStartedActivity();
        assertEquals(EditorCake_Best_Photo_Activity.class.getName(), i.getComponent().getClassName());
        // Her name reaches the editor as the extra "Heloo".
        assertEquals("Anna", i.getStringExtra("Heloo"));
        assertTrue(n.isFinishing());
    }
}
