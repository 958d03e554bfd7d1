package best.editphoto.Textsticker;

import android.view.View;

import best.editphoto.namephotoonaniversarycake.EditorCake_Best_Photo_Activity;

// Smallest compiling form; issue 7 gives it its behaviour.
public class TextStickerClickListener implements View.OnClickListener {
    public TextStickerClickListener(EditorCake_Best_Photo_Activity editor, TextStickerView sticker) {
    }

    @Override
    public void onClick(View view) {
    }
}
