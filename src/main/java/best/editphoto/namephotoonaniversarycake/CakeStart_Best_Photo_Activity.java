/*
 * Drives the app's start screen. It loads a banner ad, and unpacks bundled data from an asset zip
 * into internal storage whenever the sticker folder is missing. Its buttons take or pick a photo,
 * open the list of saved cakes, or show a menu with share, rate and policy links. A camera shot
 * goes out as request 3 and a gallery pick as request 4. onActivityResult then hands the picture
 * on through the static cameraFile or PendingImageHolder.imageUri before opening the cake grid. On
 * API 23 and up each action first needs storage permission: a missing grant sends request 101, 102
 * or 103, and onRequestPermissionsResult replays the matching action. Back presses go through an
 * exit dialog first.
 */
package best.editphoto.namephotoonaniversarycake;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import cake.app.data.PendingImageHolder;
import core.app.state.ShareStateHolder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CakeStart_Best_Photo_Activity extends AppCompatActivity {
    /**
     * cameraButton and galleryButton are reassigned each time the source dialog opens, so they
     * point at the views of the newest dialog.
     */
    ImageView cameraButton, galleryButton, startPhotoButton, cakeListButton;
    PopupWindow pendingPopup;
    Dialog exitDialog;
    /**
     * Becomes true on the first back press and is never cleared in this class, so the exit dialog
     * is shown only once per instance.
     */
    boolean exitPending = false;
    Uri selectedImageUri;
    /**
     * Target file for the camera app's output, set just before each capture request; public and
     * static, so it can be reached without this instance.
     */
    public static File cameraFile;

    ImageLoader imageLoader;

    /**
     * Written only in onPostExecute of the unzip task, on the UI thread; it keeps its default
     * false until an extraction in this process reports success.
     */
    public static boolean dataExtracted;

    ImageView moreButton;
    PopupWindow morePopup;

    /**
     * Runs extractAssetZip off the UI thread behind a progress dialog. The dialog cannot be
     * cancelled, so the user waits until extraction ends. extracted receives the result, but
     * onPostExecute dismisses the dialog whatever it is.
     */
    public class UnzipDataTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String zipName, password, outputName;
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
         * after doInBackground returns, so the value written there is seen.
         */
        Boolean extracted=false;

        UnzipDataTask(String zipName, String password, String outputName) {
            this.zipName = zipName;
            this.password = password;
            this.outputName = outputName;
        }

        protected String doInBackground(String... params) {
            // The String result is unused (always null); the outcome travels through extracted
            // instead.
            extracted= extractAssetZip(zipName, password, outputName);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            dataExtracted = extracted;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CakeStart_Best_Photo_Activity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Copies stream into getFilesDir()/name, replacing any file already there, and returns that
     * File, or null after an IOException. For example, a 2500-byte asset is written in chunks of
     * 1024, 1024 and 452 bytes, and then read returns -1 and ends the loop.
     */
    private File writeStreamToFile(InputStream stream, String name) {
        String path = getFilesDir().getAbsolutePath() + "/" + name;
        File outputFile = new File(path);
        // Both streams are closed when the copy ends, also when it fails.
        try (stream; OutputStream output = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = stream.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return null;
        }
        return outputFile;
    }

    /**
     * ZipFile takes a File, so the asset is first copied to internal storage under outputName
     * and then extracted into the root of getFilesDir(). Returns true only when extractAll
     * completes without ZipException. A failed asset open, or a failed extraction, logs the
     * error and returns false.
     */
    public boolean extractAssetZip(String zipName, String password, String outputName) {
        AssetManager assetManager = getAssets();
        try {

            InputStream is = assetManager.open(zipName);
            // Each call with the same outputName overwrites the earlier copy of the archive in
            // internal storage.
            File zipFile = writeStreamToFile(is, outputName);
            try {
                ZipFile zip = new ZipFile(zipFile);
                // The password is applied only when the archive reports encryption; an unencrypted
                // archive is extracted without it.
                if (zip.isEncrypted()) {
                    zip.setPassword(password);
                }
                zip.extractAll(getFilesDir().getAbsolutePath()+"/");
                return true;
            } catch (ZipException e) {
                Log.e("error", e.getMessage());
                return false;
            }
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return false;
        }
    }

    /**
     * Ending any action mode also finishes this activity.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through untouched, so the user stays on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 3 is the camera capture, whose photo was directed to cameraFile. The
                // shared Uri is cleared so no Uri from an earlier gallery pick stays in
                // PendingImageHolder.
                case 3:
                    PendingImageHolder.imageUri = null;
                    Intent intent = new Intent(CakeStart_Best_Photo_Activity.this, ChooseCakeGrid_Best_Photo_Activity.class);
                    intent.putExtra("from", "main");
                    startActivity(intent);
                    break;

                // Request 4 is the gallery pick. The chosen Uri is kept both in this field and in
                // PendingImageHolder, and both cases open the grid with from set to "main".
                case 4:
                    selectedImageUri = data.getData();
                    PendingImageHolder.imageUri = selectedImageUri;
                    intent = new Intent(CakeStart_Best_Photo_Activity.this, ChooseCakeGrid_Best_Photo_Activity.class);
                    intent.putExtra("from", "main");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * super is never called, so back never closes this activity directly. The first press builds
     * and shows the exit dialog; because exitPending then stays true, each later press starts
     * ExitActivity instead.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            startActivity(new Intent(CakeStart_Best_Photo_Activity.this, ExitActivity.class));
        } else {
            exitPending = true;

            exitDialog = new Dialog(CakeStart_Best_Photo_Activity.this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            exitDialog.setContentView(R.layout.exit_dialog);

            ImageView exit_btn = (ImageView) exitDialog
                    .findViewById(R.id.exit_btn);
            // This button only closes the dialog; the activity stays open and the next back press
            // goes to ExitActivity.
            exit_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                }
            });

            ImageView rate_btn = (ImageView) exitDialog
                    .findViewById(R.id.rate_btn);
            // Closes the dialog and opens the store page built from this app's package name.
            rate_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            });

            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cakestart_best_photo_activity);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Keeps the display awake while this screen is shown; onStop clears the flag and onStart
        // adds it back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startPhotoButton = (ImageView) findViewById(R.id.startphotocake);
        startPhotoButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A fresh dialog is built on each click. With
                                                    // setCancelable(false), back and outside touches do
                                                    // not close it, so only its camera, gallery and
                                                    // close buttons do.
                                                    final Dialog dialog = new Dialog(CakeStart_Best_Photo_Activity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                                    dialog.setCancelable(false);
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.setContentView(R.layout.gallery_camera_popup_best_photo);

                                                    ImageView closePopup = (ImageView) dialog.findViewById(R.id.close_popup);
                                                    cameraButton = (ImageView) dialog.findViewById(R.id.btnCamera);

                                                    cameraButton.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // On API 23 and up, if storage permission is
                                                            // missing, the capture waits for
                                                            // onRequestPermissionsResult with code 101. The
                                                            // dialog is dismissed either way, so a later retry
                                                            // there runs without it.
                                                            if (Build.VERSION.SDK_INT >= 23) {
                                                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                            101);
                                                                } else {
                                                                    // Uses the external storage root when it is mounted,
                                                                    // otherwise internal files. The fixed name means
                                                                    // each capture replaces the previous temp_photo.jpg.
                                                                    cameraFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                                                            ? new File(Environment.getExternalStorageDirectory(),
                                                                            "temp_photo.jpg")
                                                                            : new File(getFilesDir(), "temp_photo.jpg");
                                                                    try {
                                                                        Thread.sleep(500L);
                                                                    } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                                                    // Code 3 routes the result to the camera case of
                                                                    // onActivityResult.
                                                                    startActivityForResult(intent, 3);
                                                                }
                                                            } else {
                                                                // Below API 23 storage permission is granted at
                                                                // install time, so the capture starts at once with
                                                                // the same steps.
                                                                cameraFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                                                        ? new File(Environment.getExternalStorageDirectory(),
                                                                        "temp_photo.jpg")
                                                                        : new File(getFilesDir(), "temp_photo.jpg");
                                                                try {
                                                                    Thread.sleep(500L);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                                                startActivityForResult(intent, 3);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });


                                                    galleryButton = (ImageView) dialog.findViewById(R.id.btnGallery);
                                                    galleryButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Same permission gate as the camera button, but a
                                                            // missing grant resumes through code 102 instead.
                                                            if (Build.VERSION.SDK_INT >= 23) {
                                                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                            102);
                                                                } else {
                                                                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                                                                    pickPhoto.setType("image/*");
                                                                    // Code 4 routes the picked image Uri to the gallery
                                                                    // case of onActivityResult.
                                                                    startActivityForResult(pickPhoto, 4);
                                                                }
                                                            } else {
                                                                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                                                                pickPhoto.setType("image/*");
                                                                startActivityForResult(pickPhoto, 4);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    closePopup.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.show();
                                                    // Set on every click that opens the dialog, before
                                                    // any source is picked, so it is set even if the
                                                    // dialog is just closed.
                                                    ShareStateHolder.textMode = "Name";
                                                }
                                            }
        );

        cakeListButton = (ImageView) findViewById(R.id.photocakelist);
        cakeListButton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  Intent i;
                                                  // Opening the saved cake list also needs storage
                                                  // permission on API 23 and up; a missing grant
                                                  // resumes through code 103.
                                                  if (Build.VERSION.SDK_INT >= 23) {
                                                      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                              != PackageManager.PERMISSION_GRANTED) {
                                                          requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  103);
                                                      } else {
                                                          i = new Intent(CakeStart_Best_Photo_Activity.this, MyCakeCreated_Best_Photo_Activity.class);
                                                          startActivity(i);
                                                      }
                                                  } else {
                                                      i = new Intent(CakeStart_Best_Photo_Activity.this, MyCakeCreated_Best_Photo_Activity.class);
                                                      startActivity(i);
                                                  }

                                              }
                                          }
        );


        moreButton = (ImageView) findViewById(R.id.img_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is made on each click and kept in morePopup so that each item
                // handler can dismiss it.
                morePopup = new PopupWindow(CakeStart_Best_Photo_Activity.this);
                // Gives the popup a background, which older platform versions need before a touch
                // outside the popup can dismiss it.
                morePopup.setBackgroundDrawable(new BitmapDrawable());

                LayoutInflater layoutInflaterImage = getLayoutInflater();
                @SuppressLint("InflateParams") View viewImage = layoutInflaterImage.inflate(R.layout.pop_window_best_photo, null);

                morePopup.setContentView(viewImage);

                LinearLayout shareText = (LinearLayout) viewImage.findViewById(R.id.tuf);
                LinearLayout rateAppText = (LinearLayout) viewImage.findViewById(R.id.rate);
                LinearLayout privacyPolicy = (LinearLayout) viewImage.findViewById(R.id.pp);

                shareText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shares plain text made of the app name and its store link, through the
                        // system chooser.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, "Try this awesome application "
                                + getResources().getString(R.string.app_name)
                                + " .click the link to download now http://play.google.com/store/apps/details?id="
                                + getPackageName());
                        startActivity(Intent.createChooser(i, "Share using"));
                        morePopup.dismiss();
                    }
                });

                rateAppText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        morePopup.dismiss();

                        // Reuses the exit dialog layout and the exitDialog field with the exit
                        // button hidden, leaving only the rate button. exitPending is not touched,
                        // so this does not count as a first back press.
                        exitDialog = new Dialog(CakeStart_Best_Photo_Activity.this);
                        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        exitDialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                        exitDialog.setContentView(R.layout.exit_dialog);

                        ImageView exit_btn = (ImageView) exitDialog
                                .findViewById(R.id.exit_btn);
                        exit_btn.setVisibility(View.GONE);

                        ImageView rate_btn = (ImageView) exitDialog
                                .findViewById(R.id.rate_btn);
                        rate_btn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.cancel();

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + getPackageName())));
                            }
                        });

                        exitDialog.show();
                    }
                });

                privacyPolicy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the menu and opens the fixed privacy policy page in a viewer for
                        // ACTION_VIEW.
                        morePopup.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://vendor-site.example/legal/statement.html")));
                    }
                });

                // Focusable lets the popup take touches and the back key; with outside touches
                // enabled, tapping elsewhere closes it.
                morePopup.setFocusable(true);
                morePopup.setWindowLayoutMode(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                morePopup.setOutsideTouchable(true);
                // Anchored below the more button and shifted 20 pixels down.
                morePopup.showAsDropDown(v, 0, 20);

            }
        });

        // The presence of the sticker folder in internal storage is the only check for earlier
        // extraction. While the folder is missing, every onCreate starts a new unzip task.
        String stickerFolderPath = getFilesDir().getAbsolutePath() + "/sticker";
        File stickerFolder = new File(stickerFolderPath);
        if (!stickerFolder.exists()) {
            // The asset is copied into internal storage under the same name, data.zip, and then
            // extracted into the files directory.
            new UnzipDataTask("data.zip", "ZIP_PASSWORD_PLACEHOLDER", "data.zip").execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears keep-screen-on before teardown, in the same way onStop does.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();


        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        if (pendingPopup != null) {
            pendingPopup.dismiss();
        }
    }

    /**
     * Each request above asks for the single storage permission, so only grantResults[0] is
     * checked. An empty result array, as when the request is interrupted, does nothing. Codes 101,
     * 102 and 103 resume the camera, gallery and cake-list actions; a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions, grantResults);

        if (grantResults != null && grantResults.length > 0) {
            Intent i;
            switch (requestCode) {
                case 101:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Picks the capture file by the same external-or-internal rule as the
                        // camera button.
                        cameraFile = Environment.MEDIA_MOUNTED.equals(
                                Environment.getExternalStorageState()) ? new File(
                                Environment.getExternalStorageDirectory(),
                                "temp_photo.jpg") : new File(
                                getFilesDir(), "temp_photo.jpg");
                        try {


                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile));
                        // Same capture request as the button path, so onActivityResult cannot tell
                        // which route started it.
                        startActivityForResult(i, 3);
                    } else
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    break;

                case 102:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent pickPhoto = new Intent(
                                Intent.ACTION_PICK);
                        pickPhoto.setType("image/*");
                        startActivityForResult(pickPhoto, 4);
                    } else
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    break;

                case 103:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        i = new Intent(CakeStart_Best_Photo_Activity.this, MyCakeCreated_Best_Photo_Activity.class);
                        startActivity(i);
                    } else
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keep-screen-on is dropped whenever the activity is no longer visible, and set again by
     * onStart.
     */
    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
