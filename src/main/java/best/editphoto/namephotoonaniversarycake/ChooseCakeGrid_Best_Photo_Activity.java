/*
 * Shows the extracted cake thumbnails from internal storage in a two-column grid and lets the user
 * choose one. onCreate reads the optional "from" extra, then lists and sorts the files of the
 * cake_thumb folder. It sets up the shared ImageLoader before attaching the adapter, because
 * binding a cell loads its image through that loader. Tapping a cell stores its index in the
 * static selectedPosition. It then either returns the chosen path as a result or, when a "from"
 * value was passed, opens the name entry screen; the grid closes in both cases.
 */
package best.editphoto.namephotoonaniversarycake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.editor.model.CakeItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseCakeGrid_Best_Photo_Activity extends AppCompatActivity{
    /**
     * Filled by loadCakeFolder and sorted by path. The adapter holds this same list, so a grid
     * position is also an index here.
     */
    ArrayList<CakeItem> cakeItems;
    // Never assigned, so the loader falls back to its configured default options
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    /**
     * Stays null unless the launching intent carries extras with a "from" string; onCakeSelected
     * branches on it.
     */
    String fromSource = null;

    private CakeGridAdapter adapter;

    /**
     * Static, so the last chosen index outlives this activity; it is 0 before any tap.
     */
    public static int selectedPosition = 0;

    /**
     * Sets process-wide default options on the ImageLoader singleton: cache in memory and on disk,
     * decode as RGB_565 (2 bytes per pixel instead of 4), and fade in over 400 ms. WeakMemoryCache
     * lets the collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.cacheInMemory();
        displayBuilder.cacheOnDisk(true);
        displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayBuilder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions options = displayBuilder.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.memoryCache(new WeakMemoryCache());
        builder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = builder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * The folder name is lowercased only for the path; each CakeItem keeps the name as passed.
     * Sorting compares whole paths character by character, ignoring case, so .../Cake10.png comes
     * before .../cake2.png because '1' precedes '2'.
     */
    public void loadCakeFolder(String folderName) {
        ArrayList<String> files = listFilesRecursive(
                getFilesDir().getAbsolutePath() + "/" + folderName.toLowerCase());

        cakeItems = new ArrayList<CakeItem>();
        for (int i = 0; i < files.size(); i++) {
            CakeItem item = new CakeItem(folderName, files.get(i));
            cakeItems.add(item);
        }

        Collections.sort(cakeItems, new Comparator<CakeItem>() {
            public int compare(CakeItem lhs, CakeItem rhs) {
                return lhs.getPath().compareToIgnoreCase(rhs.getPath());
            }
        });

        for (int k = 0; k < cakeItems.size(); k++) {
            Log.e("lhs.getName()", cakeItems.get(k).getPath() + " ::::");
        }
    }

    /**
     * Returns the absolute paths of the entries that listFiles reports for rootPath, folders
     * included and in no set order. A missing or unreadable root gives an empty list.
     */
    public ArrayList<String> listFilesRecursive(String rootPath) {
        File root = new File(rootPath);
        File[] files = root.listFiles();
        ArrayList<String> list = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                list.add(files[i].getAbsolutePath());
                if (files[i].isDirectory()) {
                    listFilesRecursive(files[i].getAbsolutePath());
                }
            }
        }
        return list;
    }

    private class CakeGridAdapter extends RecyclerView.Adapter<CakeGridAdapter.ThumbViewHolder> {
        private ArrayList<CakeItem> items;

        CakeGridAdapter(ArrayList<CakeItem> cakeItems) {
            this.items = cakeItems;
        }

        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cake_grid_image, parent, false);
            return new ThumbViewHolder(itemView);
        }

        public void onBindViewHolder(ThumbViewHolder holder, final int position) {
            imageLoader.displayImage("file://" + items.get(position).getPath(), holder.thumbView, displayOptions);

            // The listener captures the position at bind time and is replaced on every rebind.
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCakeSelected(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cakeItems.size();
        }

        public class ThumbViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbView;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.pip_tiny);
            }
        }
    }


    /**
     * Without a "from" extra the grid acts as a picker: it returns fromAsset, position and the
     * chosen path to the caller. With one, such as the start screen's "main", it opens EnterName
     * instead and sets no result.
     */
    public void onCakeSelected(int index) {
        selectedPosition = index;

        if(fromSource == null) {
            Intent result = new Intent();
            result.putExtra("fromAsset", true);
            result.putExtra("position", index);
            result.putExtra("dirPath", cakeItems.get(index).getPath());
            setResult(Activity.RESULT_OK, result);
        } else {
            Intent i = new Intent(ChooseCakeGrid_Best_Photo_Activity.this, EnterName_Best_Photo_Activity.class);
            i.putExtra("from", "cakegrid");
            startActivity(i);
        }
        // Finishing in both branches means the grid never stays on the back stack after a choice.
        finish();
    }

    void setupHeader() {
        Typeface myfont = Typeface.createFromAsset(getAssets(), "font1.otf");
        TextView txt = (TextView) findViewById(R.id.txt_frame_title);
        txt.setTypeface(myfont);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Finishing without setResult leaves a waiting caller with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choosecakegrid_best_photo_activity);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupHeader();

        Intent intent = getIntent();
        if(intent != null) {
            if (intent.getExtras() != null) {
                fromSource = intent.getStringExtra("from");
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.photocakegridview);

        // Two columns, scrolling vertically.
        GridLayoutManager llm = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // Must run before the adapter is built, since the adapter takes the cakeItems list this
        // call creates.
        loadCakeFolder("cake_thumb");

        // Must run before setAdapter, since binding a cell calls imageLoader.
        initImageLoader();

        adapter = new CakeGridAdapter(cakeItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears the shared loader's caches, including the disk cache, so the next grid decodes
        // its thumbnails from the files again.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on again after onStop cleared it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
