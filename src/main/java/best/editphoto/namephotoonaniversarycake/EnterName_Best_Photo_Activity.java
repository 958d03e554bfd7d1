/*
 * Collects two names from a pair of text fields and stores them in static fields of this class and
 * of ShareStateHolder, where other code can read them. When opened with the boolean extra "check",
 * the next button copies the names, sets RESULT_OK and closes without checking them. Otherwise
 * both fields must be non-empty before the names are saved and the editor screen is started. Back
 * starts the editor screen with clear-top and clear-task flags unless a "from" extra was passed,
 * in which case the screen just closes.
 */
package best.editphoto.namephotoonaniversarycake;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class EnterName_Best_Photo_Activity extends AppCompatActivity
{
    /**
     * hisEditText is R.id.edit_text and herEditText is R.id.edit_text2; the click handler stores
     * the first into herName and the second into hisName.
     */
    EditText hisEditText, herEditText;
    ImageView nextButton;
    /**
     * Static, so the values outlive this activity and are shared with any code that reads them;
     * they are written only from the next button.
     */
    public static String hisName;
    public static String herName;
    ImageView backButton;
    /**
     * Read from the "check" extra, defaulting to false; true selects the return-result path in the
     * next button handler.
     */
    boolean returnResult = false;
    /**
     * Any non-null "from" extra, whatever its value, makes back close this screen without starting
     * the editor.
     */
    String fromSource = null;

    @Override
    public void onBackPressed()
    {
        // Without a "from" extra a fresh editor screen is started first; finish() runs either way.
        if (fromSource == null)
        {
            Intent intent = new Intent(this, EditorCake_Best_Photo_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shows the keyboard on entry and leaves the layout unresized when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.entername_best_photo_activity);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // The extras check guards getStringExtra; getBooleanExtra below is called without it and
        // falls back to false.
        if (intent != null && intent.getExtras() != null)
        {
            fromSource = intent.getStringExtra("from");
        }
        returnResult = getIntent().getBooleanExtra("check", false);

        TextView tv = findViewById(R.id.tv_title);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font1.otf");
        tv.setTypeface(typeFace);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        hisEditText = findViewById(R.id.edit_text);
        herEditText = findViewById(R.id.edit_text2);
        nextButton = (ImageView) findViewById(R.id.edit_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                String hisText = hisEditText.getText().toString();

                // Opened for a result: hand the names back without validation
                if (returnResult)
                {
                    herName = hisText;
                    hisName = herEditText.getText().toString();
                    setResult(RESULT_OK);
                }
                else
                {
                    // An empty field is the only rejected value, so a name made of spaces passes;
                    // returning early keeps the screen open by skipping finish().
                    if (hisText.equalsIgnoreCase("") || herEditText.getText().toString().equalsIgnoreCase(""))
                    {
                        Toast.makeText(EnterName_Best_Photo_Activity.this, "Please Enter His & Her Name", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Same field-to-name mapping as the result path: edit_text goes to herName and
                    // edit_text2 to hisName.
                    herName = hisEditText.getText().toString();
                    hisName = herEditText.getText().toString();

                    core.app.state.ShareStateHolder.herName = herName;
                    core.app.state.ShareStateHolder.hisName = hisName;

                    Intent i = new Intent(
                            EnterName_Best_Photo_Activity.this,
                            EditorCake_Best_Photo_Activity.class);
                    // The editor receives the first field's text under the key "Heloo".
                    i.putExtra("Heloo", hisEditText.getText().toString());
                    startActivity(i);

                }
                // Reached by both paths: after setResult, or after starting the editor.
                finish();

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with onStop: the flag is set each time the screen becomes visible and cleared
        // when it stops.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
        // Cleared whenever the screen stops, and set again by onStart.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
