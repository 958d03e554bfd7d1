package common.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

// Smallest compiling form; issue 8 gives it its behaviour.
public class ImageStickerView extends ImageView {
    public ImageStickerView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
    }

    public void setimageid(int id) {
    }

    public void hideBorders() {
    }
}
