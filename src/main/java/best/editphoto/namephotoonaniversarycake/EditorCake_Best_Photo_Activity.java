/*
 * Runs the cake photo editor: it shows a cake image from a chosen template together with the
 * user's photo, places three text stickers using the template's fonts, colors and positions, and
 * lets the user add more text and image stickers before saving the result as a JPEG. onCreate
 * loads the photo, the cake and sticker file lists and the font list, then starts applyTemplate,
 * which decodes the cake on a background thread and lays out the stickers when it finishes.
 * Camera, gallery and cake-chooser results come back through onActivityResult and replace the
 * photo or reapply a template. Static fields such as currentTextSticker, stickerViews and
 * selectedColorIndex tell the adapters and listeners which sticker a choice applies to.
 * SaveImageTask hides sticker handles, captures the cake layout on the main thread, writes the
 * file in the background and then opens the share screen.
 */
package best.editphoto.namephotoonaniversarycake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import best.editphoto.Textsticker.TextStickerView;
import best.editphoto.Textsticker.TextStickerClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import common.editor.bitmap.BitmapUtils;
import cake.app.data.PendingImageHolder;
import common.editor.model.CakeItem;
import common.editor.model.CakeTemplate;
import common.editor.sticker.ImageStickerView;
import common.editor.template.TemplateRepository;
import common.editor.touch.ImageTouchListener;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorCake_Best_Photo_Activity extends AppCompatActivity {
    /**
     * Closes the sticker list and resets its button icon, then offers camera or gallery; the
     * chosen photo comes back through onActivityResult with request code 5 or 6.
     */
    View.OnClickListener changePhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            stickerButton.setImageResource(R.drawable.sticker_normal);
            stickerRecyclerView.setVisibility(View.GONE);
            showImageSourceDialog();
        }

    };
    public Dialog addTextDialog;
    public View selectedView;
    public static LinearLayout fontLayout;
    public static EditText addTextEditText;
    /**
     * The text sticker that font and color choices apply to. addTextSticker points it at the
     * newest sticker, and deselectAllStickers leaves it on the last text sticker it visits.
     */
    public static TextStickerView currentTextSticker;
    public static ImageView stickerButton;
    public static RecyclerView stickerRecyclerView;
    /**
     * Image stickers added from the sticker list, in the order they were added; SaveImageTask
     * walks this list to hide every border before capturing.
     */
    public static ArrayList<ImageStickerView> stickerViews;
    /**
     * Index into colorList of the color last picked; ColorAdapter shows its marker only on the row
     * with this index.
     */
    public static int selectedColorIndex;
    ProgressDialog progressDialog;
    ImageView userPhotoView;
    RelativeLayout cakeLayout;
    /**
     * The user's photo, read from the pending URI, the camera file or the gallery, and copied to a
     * mutable ARGB_8888 bitmap before it is shown in canvasImageView.
     */
    Bitmap backgroundBitmap;
    ImageView canvasImageView;
    ImageView doneButton;
    ImageView framesButton;
    ImageView changePhotoButton;
    ImageView backButton;
    Uri pickedImageUri;
    Uri savedImageUri;
    /**
     * Absolute path of the last saved JPEG; SaveImageTask passes it to the share screen as the
     * ImagePath extra.
     */
    String savedImagePath;
    FrameLayout.LayoutParams frameLayoutParams;
    RecyclerView colorRecyclerView;
    DisplayMetrics metrics;
    ImageView addTextButton;
    String folderName;
    ArrayList<CakeItem> photoItems;
    /**
     * Index of the chosen cake; applyTemplate uses it both for photoItems and for
     * TemplateRepository.templates, so the two lists must hold matching entries at each index.
     */
    int selectedPosition = 0;
    CakeTemplate currentTemplate;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    DisplayImageOptions thumbnailOptions;
    ImageStickerView currentSticker;
    ArrayList<CakeItem> stickerItems;
    Bitmap selectedBitmap;
    ColorAdapter colorAdapter;
    ArrayList<String> assetPaths = new ArrayList<>();
    /**
     * Asset paths relative to the assets root, the form Typeface.createFromAsset takes;
     * FontAdapter shows this same list, so a row index is also an index here.
     */
    ArrayList<String> assetRelativePaths = new ArrayList<>();
    String userName;
    String partnerName;
    private InterstitialAd interstitialAd;
    /**
     * Every text sticker created by addTextSticker, in creation order. applyTemplate treats
     * entries 0, 1 and 2 as the name, template text and partner name stickers, so later stickers
     * are appended after them.
     */
    ArrayList<TextStickerView> textStickers = new ArrayList<>();
    /**
     * Target file for the camera intent and the fallback photo source in onCreate; it lives on
     * external storage when it is mounted and in the app's files directory otherwise.
     */
    private File tempPhotoFile;
    /**
     * Folder that saveImage writes into, chosen once in onCreate by getPhotoFolder.
     */
    private File photoFolder;
    /**
     * Screen size in pixels; layout values written for a 720x1280 screen are multiplied by these
     * and divided by 720 or 1280.
     */
    int screenWidth;
    int screenHeight;
    String adTag = "Full_ads";
    int selectedFontIndex = 0;
    /**
     * False until a template is chosen from the cake chooser. While false, applyTemplate creates
     * the three template text stickers; once true it restyles the ones already at the start of
     * textStickers.
     */
    public Boolean fromAssetTemplate = false;
    FontAdapter fontAdapter;
    RecyclerView fontRecyclerView;
    /**
     * Relative asset path of the font last picked in FontAdapter.
     */
    String selectedFontPath;
    StickerAdapter stickerAdapter;
    ArrayList<String> colorList;
    /**
     * Saving runs in SaveImageTask so the JPEG is written off the main thread.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            new SaveImageTask().execute();
        }
    };

    /**
     * Opens the cake chooser; its result comes back with request code 7 and carries the chosen
     * position. The interstitial is shown straight after the chooser is started, if one has
     * loaded.
     */
    View.OnClickListener framesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            stickerButton.setImageResource(R.drawable.sticker_normal);
            stickerRecyclerView.setVisibility(View.GONE);
            Intent intent = new Intent(getApplicationContext(), ChooseCakeGrid_Best_Photo_Activity.class);
            startActivityForResult(intent, 7);
            showInterstitialAd();
        }
    };

    /**
     * Lists every font in the cakefont asset folder, each row drawing the preview text in its own
     * font and highlighting the row at selectedFontIndex.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        String previewText;
        private List<String> fontPaths;

        public FontAdapter(ArrayList<String> fontPaths, String previewText) {
            this.fontPaths = fontPaths;
            this.previewText = previewText;
        }

        @Override
        public int getItemCount() {
            return this.fontPaths.size();
        }

        @Override
        public void onBindViewHolder(FontViewHolder fontViewHolder, final int i) {
            fontViewHolder.previewView.setText(this.previewText);
            // The typeface is created from the asset on each bind, so a recycled row always shows
            // the font for its current position.
            fontViewHolder.previewView.setTypeface(Typeface.createFromAsset(EditorCake_Best_Photo_Activity.this.getApplication().getAssets(), this.fontPaths.get(i)));
            if (i == EditorCake_Best_Photo_Activity.this.selectedFontIndex) {
                fontViewHolder.previewView.setBackground(EditorCake_Best_Photo_Activity.this.getResources().getDrawable(R.drawable.text_back));
            } else {
                fontViewHolder.previewView.setBackground(null);
                fontViewHolder.previewView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            fontViewHolder.previewView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The font path and index are saved before refreshing, so onBindViewHolder
                    // moves the highlight to this row.
                    EditorCake_Best_Photo_Activity.this.selectedFontPath = EditorCake_Best_Photo_Activity.this.assetRelativePaths.get(i);
                    EditorCake_Best_Photo_Activity.this.selectedFontIndex = i;
                    FontAdapter.this.notifyDataSetChanged();
                    // The font is applied right away only when the current text sticker's border
                    // is showing, that is, while it is the selected sticker; otherwise just the
                    // choice is stored.
                    if (EditorCake_Best_Photo_Activity.currentTextSticker.borderView.getVisibility() == View.VISIBLE) {
                        EditorCake_Best_Photo_Activity.currentTextSticker.textView.setTypeface(Typeface.createFromAsset(EditorCake_Best_Photo_Activity.this.getAssets(), EditorCake_Best_Photo_Activity.this.selectedFontPath));
                    }
                }
            });
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_font, viewGroup, false));
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView previewView;

            public FontViewHolder(View view) {
                super(view);
                this.previewView = (TextView) view.findViewById(R.id.tv_preview);
            }
        }
    }

    /**
     * Shows the color strings from colorList as tinted swatches; a tap recolors the current text
     * sticker and moves the marker.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private ArrayList<String> colors;

        public ColorAdapter(ArrayList<String> colors) {
            this.colors = colors;
        }

        @Override
        public int getItemCount() {
            return this.colors.size();
        }

        @Override
        public void onBindViewHolder(ColorViewHolder colorViewHolder, final int i) {
            colorViewHolder.colorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The static index is updated first because onBindViewHolder reads it to
                    // decide which row shows the marker after notifyDataSetChanged.
                    EditorCake_Best_Photo_Activity.selectedColorIndex = i;
                    EditorCake_Best_Photo_Activity.currentTextSticker.textView.setTextColor(Color.parseColor(EditorCake_Best_Photo_Activity.this.colorList.get(EditorCake_Best_Photo_Activity.selectedColorIndex)));
                    notifyDataSetChanged();
                }
            });
            // SRC_IN keeps the shape of the swatch background and replaces its pixels with the
            // parsed color, so one drawable serves every swatch.
            colorViewHolder.colorView.getBackground().setColorFilter(Color.parseColor(this.colors.get(i)), PorterDuff.Mode.SRC_IN);
            colorViewHolder.selectedMarker.setVisibility(EditorCake_Best_Photo_Activity.selectedColorIndex == i ? View.VISIBLE : View.GONE);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_palette_item, viewGroup, false));
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            TextView colorView;
            ImageView selectedMarker;

            public ColorViewHolder(View view) {
                super(view);
                this.colorView = (TextView) view.findViewById(R.id.color);
                this.selectedMarker = (ImageView) view.findViewById(R.id.pressed_btn);
            }
        }
    }

    private void loadAssetFiles(String folder) {
        this.assetRelativePaths.clear();
        this.assetPaths.clear();
        String[] fileNames = null;
        try {
            fileNames = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < fileNames.length; i++) {
            this.assetPaths.add("assets://" + folder + "/" + fileNames[i]);
            this.assetRelativePaths.add(folder + "/" + fileNames[i]);
        }
    }

    /**
     * Decodes the selected cake image on a background thread while a non-cancelable progress
     * dialog is shown, then on the main thread sets the cake, styles and positions the three
     * template text stickers, and shows the user's photo full-screen. onPostExecute runs on the
     * main thread after onCreate returns, so it sees userName, partnerName and the font list that
     * onCreate sets after starting this task.
     */
    private void applyTemplate() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog loadingProgressDialog;
            Bitmap cakeBitmap = null;

            @Override
            protected Void doInBackground(Void... voids) {
                // The cake file is the sorted photoItems entry at selectedPosition.
                File file = new File(EditorCake_Best_Photo_Activity.this.photoItems.get(EditorCake_Best_Photo_Activity.this.selectedPosition).getPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap decodedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // The cake is scaled by the ratio of the screen to a 720x1280 layout in each
                // direction. For a 1080x1920 screen and a 600x800 cake image: width 1080*600/720 =
                // 900, height 1920*800/1280 = 1200.
                this.cakeBitmap = Bitmap.createScaledBitmap(decodedBitmap, (EditorCake_Best_Photo_Activity.this.screenWidth * decodedBitmap.getWidth()) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * decodedBitmap.getHeight()) / 1280, false);
                // The new instance is not kept; only the static templates list is read, at the
                // same index as the cake file.
                new TemplateRepository();
                EditorCake_Best_Photo_Activity.this.currentTemplate = TemplateRepository.templates.get(EditorCake_Best_Photo_Activity.this.selectedPosition);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                RelativeLayout.LayoutParams textParams;
                RelativeLayout.LayoutParams partnerParams;
                RelativeLayout.LayoutParams nameParams;
                EditorCake_Best_Photo_Activity.this.userPhotoView.setImageBitmap(this.cakeBitmap);
                // On the first run the three template stickers are created in the order name,
                // template text, partner name, which is the order the index-based styling below
                // depends on.
                if (!EditorCake_Best_Photo_Activity.this.fromAssetTemplate) {
                    EditorCake_Best_Photo_Activity.this.addTextSticker(EditorCake_Best_Photo_Activity.this.userName);
                    EditorCake_Best_Photo_Activity.this.addTextSticker(EditorCake_Best_Photo_Activity.this.currentTemplate.text1);
                    EditorCake_Best_Photo_Activity.this.addTextSticker(EditorCake_Best_Photo_Activity.this.partnerName);
                }
                // Fonts and colors come from the template per sticker: font1 and color1 for index
                // 0, font2 and color2 for index 1, font3 and color3 for index 2.
                EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.setTypeface(Typeface.createFromAsset(EditorCake_Best_Photo_Activity.this.getAssets(), EditorCake_Best_Photo_Activity.this.currentTemplate.font1));
                EditorCake_Best_Photo_Activity.this.textStickers.get(1).textView.setTypeface(Typeface.createFromAsset(EditorCake_Best_Photo_Activity.this.getAssets(), EditorCake_Best_Photo_Activity.this.currentTemplate.font2));
                EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.setTypeface(Typeface.createFromAsset(EditorCake_Best_Photo_Activity.this.getAssets(), EditorCake_Best_Photo_Activity.this.currentTemplate.font3));
                EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.setTextColor(Color.parseColor(EditorCake_Best_Photo_Activity.this.currentTemplate.color1));
                EditorCake_Best_Photo_Activity.this.textStickers.get(1).textView.setTextColor(Color.parseColor(EditorCake_Best_Photo_Activity.this.currentTemplate.color2));
                EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.setTextColor(Color.parseColor(EditorCake_Best_Photo_Activity.this.currentTemplate.color3));
                // Sticker width follows the text length, scaled from a 720x1280 layout
                if (EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.getText().length() > 2) {
                    if (EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.getText().length() < 6) {
                        // For a name of 2 to 5 characters each character gets 50 layout units,
                        // from 6 characters on 35 units; on a 1080x1920 screen a 4-letter name
                        // gives 1080*4*50/720 = 300 px wide and 1920*132/1280 = 198 px high.
                        nameParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.getText().length() * 50) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                    } else {
                        nameParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.getText().length() * 35) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                    }
                } else {
                    // Names of two characters or fewer get a fixed 100-unit width, 150 px on a
                    // 1080-wide screen.
                    nameParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * 100) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                }
                // Template positions are in 720x1280 units as well; a left1 of 200 becomes
                // 1080*200/720 = 300 px on a 1080-wide screen.
                nameParams.leftMargin = (EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.currentTemplate.left1) / 720;
                nameParams.topMargin = (EditorCake_Best_Photo_Activity.this.screenHeight * EditorCake_Best_Photo_Activity.this.currentTemplate.top1) / 1280;
                EditorCake_Best_Photo_Activity.this.textStickers.get(0).container.setLayoutParams(nameParams);
                // updateLayout is called after new layout params are set so the sticker lays out
                // its children for the new size.
                EditorCake_Best_Photo_Activity.this.textStickers.get(0).updateLayout();
                EditorCake_Best_Photo_Activity.this.textStickers.get(0).textView.setGravity(Gravity.START);
                // The template text sticker always uses 35 units per character and a height of 125
                // units, without the short-text cases used for the names.
                textParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.textStickers.get(1).textView.getText().length() * 35) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 125) / 1280);
                textParams.leftMargin = (EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.currentTemplate.left2) / 720;
                textParams.topMargin = (EditorCake_Best_Photo_Activity.this.screenHeight * EditorCake_Best_Photo_Activity.this.currentTemplate.top2) / 1280;
                EditorCake_Best_Photo_Activity.this.textStickers.get(1).container.setLayoutParams(textParams);
                EditorCake_Best_Photo_Activity.this.textStickers.get(1).updateLayout();
                EditorCake_Best_Photo_Activity.this.textStickers.get(1).textView.setGravity(Gravity.START);
                // Same width rules as the name sticker: 50 units per character for 3 to 5
                // characters, 35 from 6 on, and a fixed 100 units for 2 or fewer.
                if (EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.getText().length() > 2) {
                    if (EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.getText().length() < 6) {
                        partnerParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.getText().length() * 50) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                    } else {
                        partnerParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.getText().length() * 35) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                    }
                } else {
                    partnerParams = new RelativeLayout.LayoutParams((EditorCake_Best_Photo_Activity.this.screenWidth * 100) / 720, (EditorCake_Best_Photo_Activity.this.screenHeight * 132) / 1280);
                }
                partnerParams.leftMargin = (EditorCake_Best_Photo_Activity.this.screenWidth * EditorCake_Best_Photo_Activity.this.currentTemplate.left3) / 720;
                partnerParams.topMargin = (EditorCake_Best_Photo_Activity.this.screenHeight * EditorCake_Best_Photo_Activity.this.currentTemplate.top3) / 1280;
                EditorCake_Best_Photo_Activity.this.textStickers.get(2).container.setLayoutParams(partnerParams);
                EditorCake_Best_Photo_Activity.this.textStickers.get(2).updateLayout();
                EditorCake_Best_Photo_Activity.this.textStickers.get(2).textView.setGravity(Gravity.START);
                // The photo view is sized to the full screen with no margins before the user's
                // photo is set.
                EditorCake_Best_Photo_Activity.this.frameLayoutParams = new FrameLayout.LayoutParams(EditorCake_Best_Photo_Activity.this.screenWidth, EditorCake_Best_Photo_Activity.this.screenHeight);
                EditorCake_Best_Photo_Activity.this.frameLayoutParams.leftMargin = 0;
                EditorCake_Best_Photo_Activity.this.frameLayoutParams.topMargin = 0;
                EditorCake_Best_Photo_Activity.this.canvasImageView.setLayoutParams(EditorCake_Best_Photo_Activity.this.frameLayoutParams);
                EditorCake_Best_Photo_Activity.this.canvasImageView.setImageBitmap(EditorCake_Best_Photo_Activity.this.backgroundBitmap);
                // Dismissed last, after all stickers are styled and placed, so the user cannot
                // touch a half-built layout.
                this.loadingProgressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                this.loadingProgressDialog = new ProgressDialog(EditorCake_Best_Photo_Activity.this);
                this.loadingProgressDialog.setMessage("Loading...");
                // Neither a touch outside nor the back key closes the dialog; only onPostExecute
                // dismisses it.
                this.loadingProgressDialog.setCanceledOnTouchOutside(false);
                this.loadingProgressDialog.setCancelable(false);
                this.loadingProgressDialog.show();
            }
        }.execute();
    }

    /**
     * Returns the folder named by folderName under external storage, creating it if needed. If the
     * folder does not exist and cannot be created, the external storage root itself is returned
     * instead.
     */
    private File getPhotoFolder() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) {
            return Environment.getExternalStorageDirectory();
        }
        File file = new File(externalStorageDirectory, this.folderName);
        if (file.exists()) {
            return file;
        }
        return file.mkdirs() ? file : Environment.getExternalStorageDirectory();
    }

    /**
     * Looks up the editor views and attaches the touch handler and click listeners; it must run
     * after setContentView.
     */
    private void bindViews() {
        FrameLayout editorLayout = (FrameLayout) findViewById(R.id.flEditor);
        this.cakeLayout = (RelativeLayout) findViewById(R.id.cakerel);
        this.userPhotoView = (ImageView) findViewById(R.id.ivPhotoImage);
        this.canvasImageView = (ImageView) findViewById(R.id.imageView2);
        // ImageTouchListener handles touches on the user's photo view.
        this.canvasImageView.setOnTouchListener(new ImageTouchListener());
        this.changePhotoButton = (ImageView) findViewById(R.id.changephoto_btn);
        this.changePhotoButton.setOnClickListener(this.changePhotoClickListener);
        this.doneButton = (ImageView) findViewById(R.id.done_btn);
        this.framesButton = (ImageView) findViewById(R.id.btnFrames);
        this.doneButton.setOnClickListener(this.doneClickListener);
        this.framesButton.setOnClickListener(this.framesClickListener);
    }

    /**
     * Requests an interstitial and stores it on success; on failure the field is set to null so
     * showInterstitialAd skips showing. onResume calls this each time the activity comes back.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                EditorCake_Best_Photo_Activity.this.interstitialAd = interstitialAd;
                Log.i(EditorCake_Best_Photo_Activity.this.adTag, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(EditorCake_Best_Photo_Activity.this.adTag, loadAdError.getMessage());
                EditorCake_Best_Photo_Activity.this.interstitialAd = null;
            }
        });
    }

    /**
     * Loads the cakefont asset list and shows it as a horizontal font row; any exception here is
     * logged and leaves the font row without an adapter.
     */
    private void setupFontList() {
        try {
            loadAssetFiles("cakefont");
            this.fontRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The adapter gets the assetRelativePaths list itself, so font row indices match the
            // paths used by addTextSticker and by the font click handler.
            this.fontAdapter = new FontAdapter(this.assetRelativePaths, "ABC");
            this.fontRecyclerView.setAdapter(this.fontAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the captured cake as a JPEG at quality 100 into photoFolder under a name built from
     * the current time in milliseconds, and records its path and file URI. Any exception during
     * the write is logged and reported as false.
     */
    private boolean saveImage(Bitmap cakeBitmap) {
        File file;
        File folder = this.photoFolder;
        if (folder == null || !folder.exists()) {
            file = null;
        } else {
            file = new File(this.photoFolder, "PhotoAnniversaryCake_" + System.currentTimeMillis() + ".jpg");
        }
        try {
            // savedImagePath and savedImageUri are set before the write, so they already point at
            // the new file when the stream is opened.
            this.savedImageUri = Uri.parse("file://" + file.getPath());
            this.savedImagePath = file.getPath();
            // try-with-resources closes the stream whether or not compress succeeds.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                cakeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // The media scanner is told about the new file so it shows up in gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a titleless dialog with close, camera and gallery buttons. Camera uses request code 5
     * and writes to tempPhotoFile; gallery uses request code 6 and returns the picked URI in the
     * result intent.
     */
    private void showImageSourceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.gallery_camera_popup_best_photo);
        ((ImageView) dialog.findViewById(R.id.close_popup)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((ImageView) dialog.findViewById(R.id.btnCamera)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into tempPhotoFile, which onActivityResult
                // reads for request code 5.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(EditorCake_Best_Photo_Activity.this.tempPhotoFile));
                EditorCake_Best_Photo_Activity.this.startActivityForResult(intent, 5);
                dialog.dismiss();
            }
        });
        ((ImageView) dialog.findViewById(R.id.btnGallery)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                EditorCake_Best_Photo_Activity.this.startActivityForResult(intent, 6);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the loaded interstitial if there is one; otherwise it only logs.
     */
    private void showInterstitialAd() {
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    public void loadCakeItems(String folder) {
        // Reads the cake images from a subfolder of the app's files directory named by folder in
        // lower case, for example files/cake.
        ArrayList<String> cakePaths = listCakePaths(getFilesDir().getAbsolutePath() + "/" + folder.toLowerCase());
        this.photoItems = new ArrayList<>();
        for (int i = 0; i < cakePaths.size(); i++) {
            this.photoItems.add(new CakeItem(folder, cakePaths.get(i)));
        }
        // Paths are sorted without regard to case so the order, and therefore what
        // selectedPosition refers to, stays the same whatever order listFiles returns.
        Collections.sort(this.photoItems, new Comparator<CakeItem>() {

            @Override
            public int compare(CakeItem cakeItem, CakeItem otherCakeItem) {
                return cakeItem.getPath().compareToIgnoreCase(otherCakeItem.getPath());
            }
        });
    }

    /**
     * Builds stickerItems from the files in the lower-cased folder under the app's files
     * directory, sorted by path without regard to case; the sticker list adapter shows them in
     * this order.
     */
    public void loadStickerItems(String folder) {
        ArrayList<String> stickerPaths = listStickerPaths(getFilesDir().getAbsolutePath() + "/" + folder.toLowerCase());
        this.stickerItems = new ArrayList<>();
        for (int i = 0; i < stickerPaths.size(); i++) {
            this.stickerItems.add(new CakeItem(folder, stickerPaths.get(i)));
        }
        Collections.sort(this.stickerItems, new Comparator<CakeItem>() {

            @Override
            public int compare(CakeItem cakeItem, CakeItem otherCakeItem) {
                return cakeItem.getPath().compareToIgnoreCase(otherCakeItem.getPath());
            }
        });
    }

    /**
     * Adds a new text sticker with the given text to the cake layout and makes it current. Other
     * stickers are deselected first so only the new one shows handles. Its starting font is the
     * first file in assetRelativePaths, so setupFontList must have run before this.
     */
    public void addTextSticker(String text) {
        deselectAllStickers();
        currentTextSticker = new TextStickerView(this);
        this.cakeLayout.addView(currentTextSticker);
        this.textStickers.add(currentTextSticker);
        currentTextSticker.textView.setText(text);
        currentTextSticker.textView.setTypeface(Typeface.createFromAsset(getAssets(), this.assetRelativePaths.get(0)));
        this.selectedView = currentTextSticker;
        currentTextSticker.setOnClickListener(new TextStickerClickListener(this, currentTextSticker));
    }

    /**
     * Lists the absolute paths of the entries directly in the given folder, directories included;
     * a folder that does not exist or cannot be read gives an empty list because listFiles returns
     * null.
     */
    public ArrayList<String> listStickerPaths(String folderPath) {
        File[] files = new File(folderPath).listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
                if (files[i].isDirectory()) {
                    listStickerPaths(files[i].getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Same listing as listStickerPaths, used for the cake folder.
     */
    public ArrayList<String> listCakePaths(String folderPath) {
        File[] files = new File(folderPath).listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
                if (files[i].isDirectory()) {
                    listCakePaths(files[i].getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Renders cakeLayout through its drawing cache and returns a bitmap made from that cache
     * before the cache is destroyed. It reads views, so it has to run on the main thread, which is
     * why SaveImageTask calls it in onPreExecute.
     */
    public Bitmap captureCakeBitmap() {
        this.cakeLayout.postInvalidate();
        this.cakeLayout.setDrawingCacheEnabled(true);
        this.cakeLayout.buildDrawingCache();
        Bitmap cakeBitmap = Bitmap.createBitmap(this.cakeLayout.getDrawingCache());
        this.cakeLayout.destroyDrawingCache();
        return cakeBitmap;
    }

    /**
     * Sets up the ImageLoader singleton. It must run before imageLoader is taken and before
     * StickerAdapter loads any thumbnail.
     */
    void initImageLoader() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        // displayOptions, used for sticker thumbnails, keeps images at their decoded size;
        // thumbnailOptions, set as the loader default, scales them exactly to the view.
        optionsBuilder.imageScaleType(ImageScaleType.NONE);
        optionsBuilder.delayBeforeLoading(0);
        // ARGB_4444 uses two bytes per pixel instead of four, halving the memory of cached
        // thumbnails.
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        this.displayOptions = optionsBuilder.build();
        DisplayImageOptions.Builder thumbnailBuilder = new DisplayImageOptions.Builder();
        thumbnailBuilder.cacheInMemory(true);
        thumbnailBuilder.imageScaleType(ImageScaleType.EXACTLY);
        thumbnailBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        this.thumbnailOptions = thumbnailBuilder.build();
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(this.thumbnailOptions);
        // A weak-reference memory cache lets the garbage collector reclaim cached bitmaps under
        // memory pressure.
        configBuilder.memoryCache(new WeakMemoryCache());
        loader.init(configBuilder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result leaves the current images
        // unchanged. Request codes are 5 for camera, 6 for gallery, 7 for the cake chooser, and 98
        // for a result carrying a muri extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // The camera photo is read from tempPhotoFile within the screen bounds, passed
                // through BitmapUtils.rotateBitmap with the same file, and copied to a mutable
                // ARGB_8888 bitmap before it is shown.
                this.backgroundBitmap = BitmapUtils.loadBitmapFromFile(this.tempPhotoFile, this.screenHeight, this.screenWidth);
                this.backgroundBitmap = BitmapUtils.rotateBitmap(this.tempPhotoFile, this.backgroundBitmap);
                this.backgroundBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.canvasImageView.setImageBitmap(this.backgroundBitmap);
            } else if (requestCode == 6) {
                // For a gallery pick the result intent's data holds the image URI; a read failure
                // is logged and the previous photo stays on screen.
                this.pickedImageUri = data.getData();
                try {
                    this.backgroundBitmap = BitmapUtils.loadBitmap(getApplicationContext(), this.pickedImageUri, this.screenHeight);
                    this.backgroundBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    this.canvasImageView.setImageBitmap(this.backgroundBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode != 7) {
                if (requestCode == 98) {
                    // The extra is compared with the literal text null; any other value is parsed
                    // as the new URI, shown in the cake view, and the temporary camera file is
                    // deleted.
                    if (!data.getStringExtra("muri").equals("null")) {
                        this.savedImageUri = Uri.parse(data.getStringExtra("muri"));
                        this.userPhotoView.setImageBitmap(null);
                        this.userPhotoView.setImageURI(this.savedImageUri);
                        if (this.tempPhotoFile.exists()) {
                            this.tempPhotoFile.delete();
                        }
                    } else {
                        this.savedImageUri = Uri.parse(this.tempPhotoFile.getAbsolutePath());
                    }
                }
            } else if (data != null) {
                // A result from the cake chooser sets the chosen index, defaulting to 0, and
                // reapplies the template, restyling the existing text stickers instead of adding
                // new ones.
                this.selectedPosition = data.getIntExtra("position", 0);
                this.fromAssetTemplate = true;
                applyTemplate();
            }
        }
    }

    /**
     * Asks before leaving; the button labelled Yes finishes the activity, while the one labelled
     * No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Do you want to go back without saving this image?").setPositiveButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditorCake_Best_Photo_Activity.this.finish();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.editor_cake_best_photo_activity);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The static sticker list is recreated for each new activity instance so stickers from an
        // earlier instance are not carried over.
        stickerViews = new ArrayList<>();
        this.metrics = new DisplayMetrics();
        // Screen size is read before anything is scaled, because applyTemplate and the camera
        // loader use screenWidth and screenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        this.screenHeight = this.metrics.heightPixels;
        this.screenWidth = this.metrics.widthPixels;
        this.folderName = getResources().getString(R.string.folder_name);
        // folderName must be set before getPhotoFolder, which builds the save folder from it.
        this.photoFolder = getPhotoFolder();
        this.tempPhotoFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg") : new File(getFilesDir(), "temp_photo.jpg");
        bindViews();
        initImageLoader();
        this.imageLoader = ImageLoader.getInstance();
        loadCakeItems("cake");
        // A photo URI left in PendingImageHolder takes priority; without one, the photo is read
        // from tempPhotoFile as after a camera capture.
        Uri uri = PendingImageHolder.imageUri;
        if (uri != null) {
            this.pickedImageUri = uri;
            try {
                this.backgroundBitmap = BitmapUtils.loadBitmap(getApplicationContext(), this.pickedImageUri, this.screenHeight);
                this.backgroundBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            this.backgroundBitmap = BitmapUtils.loadBitmapFromFile(this.tempPhotoFile, this.screenHeight, this.screenWidth);
            this.backgroundBitmap = BitmapUtils.rotateBitmap(this.tempPhotoFile, this.backgroundBitmap);
            this.backgroundBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The starting cake index is the one the chooser screen last stored in its static field.
        this.selectedPosition = ChooseCakeGrid_Best_Photo_Activity.selectedPosition;
        // The task runs after onCreate returns, so the names set below and the fonts loaded by
        // setupFontList are ready when its onPostExecute adds the text stickers.
        applyTemplate();
        Intent intent = getIntent();
        // The first name comes from the Heloo extra when the intent has extras, otherwise from the
        // name entry screen's static field; the partner name always comes from that screen.
        if (intent == null || intent.getExtras() == null) {
            this.userName = EnterName_Best_Photo_Activity.herName;
        } else {
            this.userName = intent.getExtras().getString("Heloo");
        }
        this.partnerName = EnterName_Best_Photo_Activity.hisName;
        this.backButton = (ImageView) findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditorCake_Best_Photo_Activity.this.onBackPressed();
            }
        });
        stickerRecyclerView = (RecyclerView) findViewById(R.id.sticker_recycler_view);
        // stickerItems must be filled before the adapter is created, since the adapter holds that
        // list.
        loadStickerItems("sticker");
        stickerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.stickerAdapter = new StickerAdapter(this.stickerItems);
        stickerRecyclerView.setAdapter(this.stickerAdapter);
        stickerButton = (ImageView) findViewById(R.id.sticker_btn);
        // Toggles the sticker list: a second tap hides it again, and the icon switches between the
        // pressed and normal images to match.
        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (EditorCake_Best_Photo_Activity.stickerRecyclerView.getVisibility() == View.VISIBLE) {
                    EditorCake_Best_Photo_Activity.stickerButton.setImageResource(R.drawable.sticker_normal);
                    EditorCake_Best_Photo_Activity.stickerRecyclerView.setVisibility(View.GONE);
                    return;
                }
                EditorCake_Best_Photo_Activity.stickerButton.setImageResource(R.drawable.sticker_press);
                EditorCake_Best_Photo_Activity.stickerRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        this.addTextButton = (ImageView) findViewById(R.id.addtext_btn);
        this.fontRecyclerView = (RecyclerView) findViewById(R.id.font_type_view);
        this.colorRecyclerView = (RecyclerView) findViewById(R.id.color_palette);
        fontLayout = (LinearLayout) findViewById(R.id.font_layout);
        // setupFontList fills assetRelativePaths, which addTextSticker reads for the default font.
        setupFontList();
        // Colors come from the background string array and are parsed with Color.parseColor when a
        // swatch is bound or tapped.
        this.colorList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.background)));
        this.colorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.colorAdapter = new ColorAdapter(this.colorList);
        this.colorRecyclerView.setAdapter(this.colorAdapter);
        this.addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditorCake_Best_Photo_Activity.stickerButton.setImageResource(R.drawable.sticker_normal);
                EditorCake_Best_Photo_Activity.stickerRecyclerView.setVisibility(View.GONE);
                // A new dialog is built on each tap; it cannot be cancelled with the back key, so
                // it closes only through its add or cancel button.
                EditorCake_Best_Photo_Activity.this.addTextDialog = new Dialog(EditorCake_Best_Photo_Activity.this);
                EditorCake_Best_Photo_Activity.this.addTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                EditorCake_Best_Photo_Activity.this.addTextDialog.setCancelable(false);
                EditorCake_Best_Photo_Activity.this.addTextDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                EditorCake_Best_Photo_Activity.this.addTextDialog.setContentView(R.layout.addtext_dialog);
                EditorCake_Best_Photo_Activity.addTextEditText = (EditText) EditorCake_Best_Photo_Activity.this.addTextDialog.findViewById(R.id.edit_add_Text);
                ((ImageView) EditorCake_Best_Photo_Activity.this.addTextDialog.findViewById(R.id.addtext_btn)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Empty text shows a toast and keeps the dialog open; otherwise the font
                        // row is shown, the sticker is added and the dialog closes.
                        if (!EditorCake_Best_Photo_Activity.addTextEditText.getText().toString().isEmpty()) {
                            EditorCake_Best_Photo_Activity.fontLayout.setVisibility(View.VISIBLE);
                            EditorCake_Best_Photo_Activity.this.addTextSticker(EditorCake_Best_Photo_Activity.addTextEditText.getText().toString());
                            EditorCake_Best_Photo_Activity.this.addTextDialog.cancel();
                            return;
                        }
                        Toast.makeText(EditorCake_Best_Photo_Activity.this, "Add Text", Toast.LENGTH_SHORT).show();
                    }
                });
                ((ImageView) EditorCake_Best_Photo_Activity.this.addTextDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EditorCake_Best_Photo_Activity.this.addTextDialog.cancel();
                    }
                });
                EditorCake_Best_Photo_Activity.this.addTextDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A showing progress dialog is dismissed when the activity is destroyed without finishing,
        // such as on a configuration change.
        if (!isFinishing()) {
            ProgressDialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
        System.gc();
        // Clears the window flag added in onCreate and onResume; onStop clears it as well.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A fresh interstitial is requested each time the activity resumes.
        loadAd();
        // Keeps the screen on again after onStop cleared it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Lets the screen turn off while the activity is not visible; onResume sets the flag
        // again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Hides the border and handles of every text sticker in the cake layout, makes their text
     * non-focusable and hides the keyboard. A text sticker whose text is empty is removed from the
     * layout. Afterwards currentTextSticker refers to the last text sticker visited.
     */
    public void deselectAllStickers() {
        for (int i = 0; i < this.cakeLayout.getChildCount(); i++) {
            if (this.cakeLayout.getChildAt(i) instanceof TextStickerView) {
                currentTextSticker = (TextStickerView) this.cakeLayout.getChildAt(i);
                currentTextSticker.borderView.setVisibility(View.GONE);
                currentTextSticker.deleteButton.setVisibility(View.GONE);
                currentTextSticker.rotateButton.setVisibility(View.GONE);
                currentTextSticker.scaleButton.setVisibility(View.GONE);
                currentTextSticker.flipButton.setVisibility(View.GONE);
                currentTextSticker.textView.setFocusable(false);
                currentTextSticker.textView.setFocusableInTouchMode(false);
                currentTextSticker.textView.setClickable(false);
                currentTextSticker.textView.setSelected(false);
                currentTextSticker.textView.setCursorVisible(false);
                // Only the layout loses the empty sticker; it stays in the textStickers list.
                if (currentTextSticker.textView.getText().toString().isEmpty()) {
                    this.cakeLayout.removeView(currentTextSticker);
                    // The next child has moved into index i, so it is looked at next.
                    i--;
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentTextSticker.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows sticker thumbnails from stickerItems; a tap decodes the full file and adds it as a new
     * image sticker on the cake layout.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private ArrayList<CakeItem> stickers;

        StickerAdapter(ArrayList<CakeItem> stickers) {
            this.stickers = stickers;
        }

        @Override
        public int getItemCount() {
            // The count comes from stickerItems, the same list that onCreate passed in as
            // stickers.
            return EditorCake_Best_Photo_Activity.this.stickerItems.size();
        }

        @Override
        public void onBindViewHolder(StickerViewHolder stickerViewHolder, final int i) {
            EditorCake_Best_Photo_Activity.this.imageLoader.displayImage("file://" + this.stickers.get(i).getPath(), stickerViewHolder.thumbnail, EditorCake_Best_Photo_Activity.this.displayOptions);
            stickerViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The sticker file is decoded at full size with default options.
                    EditorCake_Best_Photo_Activity.this.selectedBitmap = BitmapFactory.decodeFile(EditorCake_Best_Photo_Activity.this.stickerItems.get(i).getPath(), options);
                    EditorCake_Best_Photo_Activity.this.currentSticker = new ImageStickerView(EditorCake_Best_Photo_Activity.this, EditorCake_Best_Photo_Activity.this.selectedBitmap);
                    EditorCake_Best_Photo_Activity.stickerViews.add(EditorCake_Best_Photo_Activity.this.currentSticker);
                    // Each sticker's id is its 1-based position in stickerViews, taken just after
                    // it is added: the third sticker added gets id 3.
                    EditorCake_Best_Photo_Activity.stickerViews.get(EditorCake_Best_Photo_Activity.stickerViews.size() - 1).setimageid(EditorCake_Best_Photo_Activity.stickerViews.size());
                    EditorCake_Best_Photo_Activity.this.cakeLayout.addView(EditorCake_Best_Photo_Activity.this.currentSticker);
                    // Hide the borders of all stickers except the one just added
                    for (int index = 0; index < EditorCake_Best_Photo_Activity.stickerViews.size(); index++) {
                        try {
                            EditorCake_Best_Photo_Activity.stickerViews.get(index - 1).hideBorders();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_image, viewGroup, false));
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public StickerViewHolder(View view) {
                super(view);
                this.thumbnail = (ImageView) view.findViewById(R.id.pip_tiny);
            }
        }
    }

    /**
     * Saves the composition: onPreExecute hides sticker handles and captures the layout on the
     * main thread, doInBackground writes the JPEG, and onPostExecute opens the share screen or
     * reports the failure.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        boolean saveSucceeded = false;
        Bitmap cakeBitmap;

        @Override
        protected String doInBackground(Void... voids) {
            // Only the file write runs here; the bitmap was captured in onPreExecute because view
            // drawing must happen on the main thread.
            this.saveSucceeded = EditorCake_Best_Photo_Activity.this.saveImage(this.cakeBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the share screen gets the saved path, the interstitial is shown if ready,
            // and this editor finishes so going back does not return to it.
            if (this.saveSucceeded) {
                Toast.makeText(EditorCake_Best_Photo_Activity.this.getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(EditorCake_Best_Photo_Activity.this, CakeImage_ShareDelete_Best_Photo_Activity.class);
                intent.putExtra("ImagePath", "" + EditorCake_Best_Photo_Activity.this.savedImagePath);
                EditorCake_Best_Photo_Activity.this.startActivity(intent);
                EditorCake_Best_Photo_Activity.this.showInterstitialAd();
                EditorCake_Best_Photo_Activity.this.finish();
                return;
            }
            // On failure the editor stays open with its stickers, so the user can try again.
            Toast.makeText(EditorCake_Best_Photo_Activity.this.getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Handles and borders are hidden before the layout is captured below, on the main
            // thread, so they do not appear in the saved JPEG. doInBackground only writes the file.
            EditorCake_Best_Photo_Activity.stickerButton.setImageResource(R.drawable.sticker_normal);
            EditorCake_Best_Photo_Activity.stickerRecyclerView.setVisibility(View.GONE);
            // Only the current text sticker is hidden here; deselectAllStickers hides the others
            // whenever a new text sticker is added.
            if (EditorCake_Best_Photo_Activity.currentTextSticker != null) {
                EditorCake_Best_Photo_Activity.currentTextSticker.borderView.setVisibility(View.GONE);
                EditorCake_Best_Photo_Activity.currentTextSticker.deleteButton.setVisibility(View.GONE);
                EditorCake_Best_Photo_Activity.currentTextSticker.rotateButton.setVisibility(View.GONE);
                EditorCake_Best_Photo_Activity.currentTextSticker.scaleButton.setVisibility(View.GONE);
                EditorCake_Best_Photo_Activity.currentTextSticker.flipButton.setVisibility(View.GONE);
                EditorCake_Best_Photo_Activity.currentTextSticker.textView.setFocusable(false);
            }
            // Every image sticker's border is hidden; a failure on one is logged so the rest are
            // still hidden.
            for (int i = 0; i < EditorCake_Best_Photo_Activity.stickerViews.size(); i++) {
                try {
                    EditorCake_Best_Photo_Activity.stickerViews.get(i).hideBorders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Captured last, after every handle and border has been hidden.
            this.cakeBitmap = EditorCake_Best_Photo_Activity.this.captureCakeBitmap();
        }
    }
}
