/*
 * Robolectric tests for the home screen, each starting from a home whose data is extracted. The
 * start-cake dialog leads through camera or gallery, each behind a storage permission request, to
 * the cake chooser. These tests check the request codes, the camera output file and what is left
 * in PendingImageHolder. Other tests cover a refused permission, a cancelled pick, the saved-cakes
 * screen, the more menu's share, rate and policy entries, and the back-press exit dialog leading
 * to ExitActivity.
 */
package best.editphoto.namephotoonaniversarycake;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cake.app.data.PendingImageHolder;
import core.app.state.ShareStateHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The share text and the rate target must both contain this prefix followed by the package
     * name.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=";
    private CakeStart_Best_Photo_Activity home;

    @Before
    public void openHome() {
        home = Flow.home().get();
    }

    private Dialog click(int id) {
        home.findViewById(id).performClick();
        // Returns the latest dialog, which is an older one if the click showed none.
        return ShadowDialog.getLatestDialog();
    }

    private void choose(int id) {
        click(R.id.startphotocake).findViewById(id).performClick();
    }

    private void more(int id) {
        click(R.id.img_more);
        // The more menu is a popup window, not a dialog, so its buttons are found through its
        // content view.
        home.morePopup.getContentView().findViewById(id).performClick();
    }

    private void answer(int request, int result) {
        // getNextStartedActivity removes the entry it returns, so started() here clears anything
        // queued. The following started() call then sees only what the permission answer starts.
        assertEquals(request, shadowOf(home).getLastRequestedPermission().requestCode);
        started();
        home.onRequestPermissionsResult(request, new String[] {WRITE}, new int[] {result});
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertOpensCakeChooser() {
        Intent next = started();
        assertEquals(ChooseCakeGrid_Best_Photo_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("from"));
    }

    @Test
    public void cameraPhotoOpensCakeChooserWithHolderCleared() {
        // A stale uri and a null text mode are seeded, so the test proves the camera path clears
        // the one and the dialog sets the other.
        PendingImageHolder.imageUri = Uri.parse("content://media/old");
        ShareStateHolder.textMode = null;
        // Below target 30 the platform scans a file:// capture Uri into the media store, which
        // Robolectric lacks: skip that step.
        home.getApplicationInfo().targetSdkVersion = 30;
        Dialog chooser = click(R.id.startphotocake);
        assertEquals("Name", ShareStateHolder.textMode);
        chooser.findViewById(R.id.btnCamera).performClick();
        assertFalse(chooser.isShowing());
        // The camera asks for the storage permission with request code 101.
        answer(101, PERMISSION_GRANTED);
        IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        // The capture uses request code 3 and writes to temp_photo.jpg.
        assertEquals(3, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp_photo.jpg", out.getLastPathSegment());
        // The camera result has no data, so the chooser must open on the result code alone.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertOpensCakeChooser();
        // The holder is left null, which is how the editor is sent to the camera file.
        assertNull(PendingImageHolder.imageUri);
    }

    @Test
    public void galleryPhotoStaysInHolderForTheEditor() {
        // With the permission already granted, no request is made and the gallery pick starts at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        choose(R.id.btnGallery);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.parse("content://media/1");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertOpensCakeChooser();
        // assertSame: the exact Uri object from the result is kept for the editor.
        assertSame(photo, PendingImageHolder.imageUri);
    }

    @Test
    public void refusedPermissionClosedChooserAndCancelledPickDoNothing() {
        Dialog chooser = click(R.id.startphotocake);
        chooser.findViewById(R.id.close_popup).performClick();
        assertFalse(chooser.isShowing());
        choose(R.id.btnGallery);
        // The gallery asks with request code 102. A denial shows a toast and starts nothing.
        answer(102, PERMISSION_DENIED);
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        // A cancelled pick with null data must start no screen either.
        home.onActivityResult(4, Activity.RESULT_CANCELED, null);
        assertNull(started());
    }

    @Test
    public void myCakesAsksThenOpensTheSavedCakes() {
        click(R.id.photocakelist);
        // My cakes asks with request code 103 and opens the saved cakes once it is granted.
        answer(103, PERMISSION_GRANTED);
        assertEquals(MyCakeCreated_Best_Photo_Activity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void moreMenuSharesRatesAndShowsPolicy() {
        more(R.id.tuf);
        // The share is wrapped in a chooser intent, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + home.getPackageName()));
        more(R.id.rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The rate dialog opened from the menu hides the exit button.
        assertEquals(View.GONE, rate.findViewById(R.id.exit_btn).getVisibility());
        rate.findViewById(R.id.rate_btn).performClick();
        assertEquals(STORE + home.getPackageName(), started().getDataString());
        more(R.id.pp);
        // The policy entry opens a fixed web page.
        assertEquals("http://vendor-site.example/legal/statement.html", started().getDataString());
    }

    @Test
    public void backShowsExitDialogThenClosesTheApp() {
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exit_btn).performClick();
        assertFalse(exit.isShowing());
        // The rate button still responds after exit_btn has dismissed the dialog, because
        // performClick works on views of a hidden dialog.
        exit.findViewById(R.id.rate_btn).performClick();
        assertEquals(STORE + home.getPackageName(), started().getDataString());
        home.onBackPressed();
        // The second back press starts ExitActivity, which is already finishing once it is
        // created.
        assertTrue(Flow.next(home, ExitActivity.class).get().isFinishing());
    }
}
