/*
 * Reads the image file path from the Intent, decodes the image into the view, and wires up the
 * back, share and delete buttons. Delete and back both end in onBackPressed, which starts the next
 * screen and finishes this one.
 */
package best.editphoto.namephotoonaniversarycake;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Shows one saved cake ("ImagePath") to share or delete. Back returns to the saved-cakes gallery
 * when that opened it ("from" = "adpt"), else home.
 */
public class CakeImage_ShareDelete_Best_Photo_Activity extends AppCompatActivity {
    /**
     * Built from the "ImagePath" extra and used to display, share and delete the image.
     */
    File imageFile;
    String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cakeimage_sharedelete_best_photo_activity);
        imageFile = new File(getIntent().getStringExtra("ImagePath"));
        fromSource = getIntent().getStringExtra("from");

        ImageView imageView = findViewById(R.id.ivImage);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // The image is shared as a file Uri that points at imageFile.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                startActivity(Intent.createChooser(share, "Share using"));
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFile.delete();
                // Scans the deleted path so the media store drops its entry.
                MediaScannerConnection.scanFile(CakeImage_ShareDelete_Best_Photo_Activity.this,
                        new String[]{imageFile.getPath()}, null, null);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A missing "from" extra is null, so it falls through to the home branch.
        if ("adpt".equals(fromSource)) {
            startActivity(new Intent(this, MyCakeCreated_Best_Photo_Activity.class));
        } else {
            Intent home = new Intent(this, CakeStart_Best_Photo_Activity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing home instance and closes the
            // activities above it, instead of stacking a new one.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
        }
        // Runs on both branches, so this screen is removed either way.
        finish();
    }
}
