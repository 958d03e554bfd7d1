/*
 * Shows the saved .jpg images from the app's folder on external storage as a grid of thumbnails.
 * onCreate sets up the shared Universal Image Loader, then starts LoadImagesTask. That task lists
 * the folder on a background thread into imagePaths and, back on the main thread, shows or hides
 * the empty-state text and attaches a GalleryAdapter holding a copy of that list. Tapping a
 * thumbnail opens the share/delete screen for that file and closes this one, and the back button
 * opens the start screen.
 */
package best.editphoto.namephotoonaniversarycake;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCakeCreated_Best_Photo_Activity extends AppCompatActivity
{

    /**
     * Set by initImageLoader to the library's shared instance and passed to each GalleryAdapter.
     */
    ImageLoader imageLoader;
    Context context;
    GridView imageGrid;
    TextView infoText;
    ArrayList<String> imagePaths;
    ImageView backButton;

    /**
     * Configures the shared loader from ImageLoader.getInstance(). It must run before LoadImagesTask finishes,
     * because onPostExecute hands imageLoader to the adapter.
     */
    private void initImageLoader()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The memory cache is backed by the WeakMemoryCache set below, so cached bitmaps can be
        // reclaimed by the garbage collector.
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel against ARGB_8888's 4, so a 1000x1000 image takes about
        // 2 MB instead of 4 MB, with no alpha channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Each image fades in over 400 ms once loaded.
        builder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions options = builder.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.memoryCache(new WeakMemoryCache());

        config.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration configuration = config.build();
        // getInstance returns a process-wide singleton, so this configuration applies to every
        // later user of it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreatedcake_best_photo_activity);


        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView tv = findViewById(R.id.tv_title);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font1.otf");
        tv.setTypeface(typeFace);

        initImageLoader();
        // context must be set before execute, because onPreExecute runs inside execute() on this
        // thread and builds the dialog from it.
        context = this;
        imageGrid = findViewById(R.id.lvImageList);
        new LoadImagesTask().execute();
        // Assigned after the task starts, yet ready in time: onPostExecute is posted to the main
        // thread and cannot run until onCreate returns.
        infoText = findViewById(R.id.info_text);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the start screen and finishes this one instead of returning through the
                // back stack.
                Intent nextIntent = new Intent(MyCakeCreated_Best_Photo_Activity.this, CakeStart_Best_Photo_Activity.class);
                startActivity(nextIntent);
                MyCakeCreated_Best_Photo_Activity.this.finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // Collects the saved .jpg files from the app folder, newest name first
    class LoadImagesTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Stays null when the activity is already finishing, which is why onPostExecute checks it
         * before dismissing.
         */
        ProgressDialog progressDialog = null;
        GalleryAdapter adapter;

        @Override
        protected void onPreExecute()
        {
            if (!isFinishing())
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The scanned path is the external storage root, a slash, then the folder_name string
            // resource.
            String folderName = getResources().getString(R.string.folder_name);

            String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
            String targetPath = externalStoragePath + "/" + folderName;
            // A fresh list on each run. If the folder is missing or cannot be listed it stays
            // empty and the info text is shown.
            imagePaths = new ArrayList<String>();

            File targetDirectory = new File(targetPath);
            if (targetDirectory.exists())
            {
                String[] files = targetDirectory.list();
                // File.list() returns null when the path is not a directory or cannot be read; the
                // empty array lets the loop run zero times.
                if (files == null)
                {
                    files = new String[0];
                }
                for (String file : files)
                {
                    File photo = new File(targetDirectory.getPath() + "/" + file);
                    // This is a suffix test only: "a.jpg" and "photojpg" pass, while "a.JPG" and
                    // "a.jpeg" do not.
                    if (photo.getName().endsWith("jpg"))
                    {
                        imagePaths.add(photo.getPath());
                    }
                }
                // Reverse natural order of full paths; since all share the folder prefix this
                // orders by file name descending, e.g. "cake_2.jpg", then "cake_10.jpg", then
                // "cake_1.jpg".
                Collections.sort(imagePaths, Collections.reverseOrder());
            }
            // The result is always true and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // imagePaths was written on the background thread; AsyncTask makes that write visible
            // here on the main thread.
            if (MyCakeCreated_Best_Photo_Activity.this.imagePaths.size() > 0)
            {
                MyCakeCreated_Best_Photo_Activity.this.infoText.setVisibility(View.GONE);
            }
            else
            {
                MyCakeCreated_Best_Photo_Activity.this.infoText.setVisibility(View.VISIBLE);
            }
            // The adapter copies the list, so later changes to imagePaths do not reach the grid.
            this.adapter = new GalleryAdapter(MyCakeCreated_Best_Photo_Activity.this, MyCakeCreated_Best_Photo_Activity.this.imagePaths, imageLoader);
            MyCakeCreated_Best_Photo_Activity.this.imageGrid.setAdapter(this.adapter);

        }
    }

    class GalleryAdapter extends BaseAdapter
    {
        private final Context context;
        private LayoutInflater inflater;
        ArrayList<String> adapterPaths = new ArrayList<>();
        ImageLoader imageLoader;

        /**
         * context serves both for the inflater and for starting the share/delete screen; the paths
         * are copied into adapterPaths.
         */
        public GalleryAdapter(Context context, ArrayList<String> imagePaths, ImageLoader imageLoader)
        {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapterPaths.addAll(imagePaths);
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount()
        {
            return adapterPaths.size();
        }

        @Override
        public Object getItem(int position)
        {
            return adapterPaths.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row and holder are made on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.gallaryalbum_best_photo_adapter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.ivImageThumb);
            view.setTag(viewHolder);
            imageLoader.displayImage(Uri.parse("file://" + this.adapterPaths.get(position)).toString(), viewHolder.thumbnail);
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(GalleryAdapter.this.context, CakeImage_ShareDelete_Best_Photo_Activity.class);
                    intent.putExtra("from", "adpt");
                    // position is final and captured, so each listener opens the path shown in its
                    // own cell; "from" is set to "adpt" for the receiving screen.
                    intent.putExtra("ImagePath", GalleryAdapter.this.adapterPaths.get(position));
                    GalleryAdapter.this.context.startActivity(intent);
                    MyCakeCreated_Best_Photo_Activity.this.finish();
                }
            });
            return view;
        }

        private class ViewHolder
        {
            ImageView thumbnail;
        }
    }
}
