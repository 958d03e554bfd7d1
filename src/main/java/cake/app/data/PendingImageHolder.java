package cake.app.data;

import android.net.Uri;

/**
 * The photo picked on the home screen, handed to the editor: the gallery Uri, or null after a
 * camera capture, when the editor reads the camera file instead.
 */
public class PendingImageHolder {
    public static Uri imageUri;
}
