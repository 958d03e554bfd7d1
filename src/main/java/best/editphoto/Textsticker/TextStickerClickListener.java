package best.editphoto.Textsticker;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import best.editphoto.namephotoonaniversarycake.EditorCake_Best_Photo_Activity;

/**
 * Selects a text sticker when it is tapped: the editor's other stickers lose their handles, this
 * one shows its border and handles, its text can be edited, and the font/colour bar restyles it.
 */
public class TextStickerClickListener implements View.OnClickListener {
    private final EditorCake_Best_Photo_Activity editor;
    private final TextStickerView sticker;

    public TextStickerClickListener(EditorCake_Best_Photo_Activity editor, TextStickerView sticker) {
        this.editor = editor;
        this.sticker = sticker;
    }

    @Override
    public void onClick(View view) {
        editor.deselectAllStickers();
        sticker.borderView.setVisibility(View.VISIBLE);
        sticker.deleteButton.setVisibility(View.VISIBLE);
        sticker.rotateButton.setVisibility(View.VISIBLE);
        sticker.scaleButton.setVisibility(View.VISIBLE);
        sticker.flipButton.setVisibility(View.VISIBLE);
        sticker.textView.setFocusable(true);
        sticker.textView.setFocusableInTouchMode(true);
        sticker.textView.setClickable(true);
        sticker.textView.setCursorVisible(true);
        sticker.textView.requestFocus();
        sticker.textView.setSelection(sticker.textView.getText().length());
        ((InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sticker.textView, 0);
        EditorCake_Best_Photo_Activity.currentTextSticker = sticker;
        EditorCake_Best_Photo_Activity.fontLayout.setVisibility(View.VISIBLE);
    }
}
