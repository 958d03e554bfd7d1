/*
 * Keeps the sticker's state as centre, scale and angle. updateMatrix turns that state into the
 * matrix that onDraw, corners and the hit tests all read, so any change to these fields must go
 * through it. onSizeChanged sets the first centre once the size is known. Each press picks a mode
 * from what it lands on. Moves then recompute the state from values saved at the press, and a
 * release may remove the view from its parent.
 */
package common.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import best.editphoto.namephotoonaniversarycake.R;

/**
 * An image sticker on the cake. The view spans its parent and draws the bitmap through a matrix,
 * first at its own size in the middle. While selected it draws a border with a delete handle at
 * the top-left corner and a scale-and-turn handle at the bottom-right one. A touch that hits
 * neither the sticker nor a shown handle is not taken, so it reaches the views below.
 */
public class ImageStickerView extends View {
    /**
     * Gesture modes, set on ACTION_DOWN. DELETE waits for the release before acting.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final int DELETE = 3;

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteHandle;
    private final Drawable scaleHandle;
    /**
     * Borders start shown, and a press on the sticker shows them again after hideBorders.
     */
    private boolean bordersShown = true;
    /**
     * Set after the first size change, so later size changes do not re-centre a sticker that has
     * been moved.
     */
    private boolean placed = false;
    private float centerX, centerY, scale = 1f, angle = 0f;
    private float startX, startY, startCenterX, startCenterY, startScale, startAngle;
    private float startDistance, startTouchAngle;
    private int mode = NONE;

    public ImageStickerView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#AD1457"));
        deleteHandle = context.getResources().getDrawable(R.drawable.handle_delete);
        scaleHandle = context.getResources().getDrawable(R.drawable.handle_scale);
    }

    /** Keeps the id the editor gives the sticker as the view's id. */
    public void setimageid(int id) {
        setId(id);
    }

    public void hideBorders() {
        bordersShown = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full offered size, so the view covers its parent and can receive touches
        // anywhere on it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            placed = true;
            centerX = w / 2f;
            centerY = h / 2f;
            updateMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (bordersShown) {
            float[] c = corners();
            // Joins each corner to the next one; the % 8 closes the outline from the bottom-left
            // back to the top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // The handles follow the turned corners: delete at the top-left, scale-and-turn at the
            // bottom-right.
            drawHandle(canvas, deleteHandle, c[0], c[1]);
            drawHandle(canvas, scaleHandle, c[4], c[5]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested first because they overlap the sticker's corners, and they
                // count only while shown.
                if (bordersShown && onHandle(deleteHandle, c[0], c[1], x, y)) {
                    mode = DELETE;
                } else if (bordersShown && onHandle(scaleHandle, c[4], c[5], x, y)) {
                    mode = SCALE_ROTATE;
                    startScale = scale;
                    startAngle = angle;
                    // Distance and direction from the centre at the press; each move compares
                    // against these.
                    startDistance = distance(x, y);
                    startTouchAngle = touchAngle(x, y);
                } else if (onSticker(x, y)) {
                    mode = DRAG;
                    startX = x;
                    startY = y;
                    startCenterX = centerX;
                    startCenterY = centerY;
                    bordersShown = true;
                    invalidate();
                } else {
                    mode = NONE;
                    // Returning false on the press means this view gets no more events of the
                    // gesture, and the touch goes to the views below.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX = startCenterX + x - startX;
                    centerY = startCenterY + y - startY;
                } else if (mode == SCALE_ROTATE) {
                    // Ratio of distances from the centre: a press 150 px out dragged to 300 px
                    // doubles the scale. The change in direction is added to the angle.
                    scale = startScale * distance(x, y) / startDistance;
                    angle = startAngle + touchAngle(x, y) - startTouchAngle;
                }
                updateMatrix();
                return true;
            case MotionEvent.ACTION_UP:
                float[] end = corners();
                // Removal needs the release to be over the delete handle as well, so sliding off
                // it cancels. The matrix does not change in DELETE mode, so the corners are the
                // same as at the press.
                if (mode == DELETE && onHandle(deleteHandle, end[0], end[1], x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as extra pointers, are claimed only while a gesture is active.
        return mode != NONE;
    }

    private void updateMatrix() {
        matrix.reset();
        // The order matters. Centring the bitmap on the origin first makes scale and rotation act
        // about its centre before it is moved to (centerX, centerY).
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        invalidate();
    }

    /** The sticker's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap coordinates, so the test follows the turned and scaled
        // outline rather than a bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private static boolean onHandle(Drawable handle, float hx, float hy, float x, float y) {
        // An upright box of the handle's size, centred on the corner, even when the sticker is
        // turned.
        return Math.abs(x - hx) <= handle.getIntrinsicWidth() / 2f && Math.abs(y - hy) <= handle.getIntrinsicHeight() / 2f;
    }

    private static void drawHandle(Canvas canvas, Drawable handle, float x, float y) {
        int w = handle.getIntrinsicWidth() / 2;
        int h = handle.getIntrinsicHeight() / 2;
        handle.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
        handle.draw(canvas);
    }

    private float distance(float x, float y) {
        // Measured from the current centre, which a scale-and-turn gesture does not move.
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
