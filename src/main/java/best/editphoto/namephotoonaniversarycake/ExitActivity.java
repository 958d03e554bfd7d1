package best.editphoto.namephotoonaniversarycake;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes the app: finishes itself and every activity of the task below it.
 */
public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
