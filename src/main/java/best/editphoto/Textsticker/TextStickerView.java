package best.editphoto.Textsticker;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// Smallest compiling form; issue 7 gives it its behaviour.
public class TextStickerView extends RelativeLayout {
    public RelativeLayout container;
    public EditText textView;
    public View borderView;
    public ImageView deleteButton, rotateButton, scaleButton, flipButton;

    public TextStickerView(Context context) {
        super(context);
        container = new RelativeLayout(context);
        textView = new EditText(context);
        borderView = new View(context);
        deleteButton = new ImageView(context);
        rotateButton = new ImageView(context);
        scaleButton = new ImageView(context);
        flipButton = new ImageView(context);
        container.addView(textView);
        addView(container);
    }

    public void updateLayout() {
    }
}
