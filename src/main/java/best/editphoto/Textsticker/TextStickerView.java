/*
 * Builds an editable text sticker from child views and keeps them in step through container's
 * layout params. The constructor creates container with its EditText, the border and the four
 * handles, then calls updateLayout. Any later change to container's params must be followed by
 * updateLayout, so that the border, handles and pivot follow it. onMeasure works out the text size
 * again from container's size on each layout pass, and a text edit starts such a pass.
 * onInterceptTouchEvent picks a mode on each press, and onTouchEvent then moves, turns or resizes
 * the sticker from values saved at that press.
 */
package best.editphoto.Textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import best.editphoto.namephotoonaniversarycake.R;

/**
 * A text on the cake. It spans cakerel from its top-left corner to container, whose
 * RelativeLayout.LayoutParams (size and margins) place the text; the text is sized to fit
 * container. While selected, a border and four handles sit on container's corners: delete (top
 * left), rotate (top right), scale (bottom right) and flip (bottom left). Dragging container moves
 * the sticker and a tap on it performs this view's click; touches elsewhere pass to what lies
 * below.
 */
public class TextStickerView extends RelativeLayout {
    /**
     * Gesture modes, chosen on each press in onInterceptTouchEvent. NONE leaves the touch to the
     * children, so the delete and flip handles get their own clicks.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE = 2;
    private static final int SCALE = 3;

    public RelativeLayout container;
    public EditText textView;
    public View borderView;
    public ImageView deleteButton, rotateButton, scaleButton, flipButton;

    private int mode = NONE;
    private boolean moved;
    /**
     * Snapshot taken on ACTION_DOWN. Each move is computed from these values rather than from the
     * previous event, so rounding does not build up.
     */
    private float startX, startY, startRotation, startAngle, startDistance;
    private int startLeft, startTop, startWidth, startHeight;

    public TextStickerView(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        container = new RelativeLayout(context);
        // Starts at two thirds of the screen width and a sixth of it high, centred. On a
        // 1080-pixel-wide screen that is 720x180 with a left margin of 180.
        int width = metrics.widthPixels * 2 / 3;
        int height = metrics.widthPixels / 6;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = (metrics.widthPixels - width) / 2;
        params.topMargin = (metrics.heightPixels - height) / 2;
        container.setLayoutParams(params);
        textView = new EditText(context);
        textView.setBackground(null);
        textView.setPadding(0, 0, 0, 0);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Asks for a new layout so onMeasure refits the text size to the changed text.
                requestLayout();
            }
        });
        container.addView(textView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container);
        borderView = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.max(1, (int) metrics.density * 2), Color.parseColor("#E91E63"));
        borderView.setBackground(border);
        // Added after container so the border draws over the text; the handles, added last, draw
        // over both.
        addView(borderView);
        deleteButton = addHandle(context, R.drawable.handle_delete);
        rotateButton = addHandle(context, R.drawable.handle_rotate);
        scaleButton = addHandle(context, R.drawable.handle_scale);
        flipButton = addHandle(context, R.drawable.handle_flip);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(TextStickerView.this);
            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors only container, so the border and handles stay where they are. A second
                // tap mirrors it back.
                container.setScaleX(-container.getScaleX());
            }
        });
        updateLayout();
    }

    private ImageView addHandle(Context context, int drawable) {
        ImageView handle = new ImageView(context);
        handle.setImageResource(drawable);
        addView(handle);
        return handle;
    }

    /** Places border and handles on container, and turns the sticker about container's centre. */
    public void updateLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(params.width, params.height);
        borderParams.leftMargin = params.leftMargin;
        borderParams.topMargin = params.topMargin;
        borderView.setLayoutParams(borderParams);
        // Each handle is centred on a corner by shifting it up and left by half the delete
        // drawable's width, which assumes all four handle drawables share that size.
        int half = deleteButton.getDrawable().getIntrinsicWidth() / 2;
        int left = params.leftMargin - half;
        int top = params.topMargin - half;
        placeHandle(deleteButton, left, top);
        placeHandle(rotateButton, left + params.width, top);
        placeHandle(scaleButton, left + params.width, top + params.height);
        placeHandle(flipButton, left, top + params.height);
        // A pivot at container's centre makes setRotation turn the whole sticker, handles
        // included, about that centre.
        setPivotX(params.leftMargin + params.width / 2f);
        setPivotY(params.topMargin + params.height / 2f);
    }

    private void placeHandle(ImageView handle, int left, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        handle.setLayoutParams(params);
    }

    /** Sizes the text to fill container's height, or less when it would be wider than container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the font at 100 px and scales linearly. If a line spans 117 px at size 100 and
        // container is 180 high, the size is 100*180/117, about 154.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        Paint paint = new Paint(textView.getPaint());
        paint.setTextSize(100);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float size = 100 * params.height / (metrics.bottom - metrics.top);
        float textWidth = paint.measureText(textView.getText().toString());
        // Empty text measures 0 and keeps the height-based size. Otherwise the width cap applies
        // with 4 px of slack: text 500 px wide at size 100 in a 720-wide container gives
        // 100*716/500, about 143.
        if (textWidth > 0) {
            size = Math.min(size, 100 * (params.width - 4) / textWidth);
        }
        // Never below 1 px, even when container is only a few pixels wide.
        size = Math.max(1, size);
        // setTextSize requests another layout, so small differences are ignored to keep onMeasure
        // from setting the size again on every pass.
        if (Math.abs(size - textView.getTextSize()) > 0.5f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean hits(View view, float x, float y) {
        // Compares against the child's untransformed bounds in this view's own coordinates. The
        // touch arrives in those coordinates even when the sticker is rotated, so the test matches
        // what is drawn. Hidden views never hit.
        return view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
                && y >= view.getTop() && y < view.getBottom();
    }

    /** Takes the touches that start on container or on the rotate and scale handles. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Later events are taken only when the press chose a mode.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return mode != NONE;
        }
        float x = event.getX();
        float y = event.getY();
        // Delete and flip are tested first and leave mode NONE, so their click listeners receive
        // the tap. Rotate and scale come before container because they overlap its corners.
        if (hits(deleteButton, x, y) || hits(flipButton, x, y)) {
            mode = NONE;
        } else if (hits(rotateButton, x, y)) {
            mode = ROTATE;
        } else if (hits(scaleButton, x, y)) {
            mode = SCALE;
        } else {
            mode = hits(container, x, y) ? DRAG : NONE;
        }
        return mode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == NONE) {
            return false;
        }
        // The point in cakerel's coordinates, where it stays put while this view moves and turns.
        float[] point = {event.getX(), event.getY()};
        getMatrix().mapPoints(point);
        float x = point[0] + getLeft();
        float y = point[1] + getTop();
        // The pivot, which is container's centre, in the same cakerel coordinates. Angles and
        // distances are measured from it.
        float centerX = getLeft() + getPivotX();
        float centerY = getTop() + getPivotY();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                startX = x;
                startY = y;
                startLeft = params.leftMargin;
                startTop = params.topMargin;
                startWidth = params.width;
                startHeight = params.height;
                startRotation = getRotation();
                startAngle = angle(x - centerX, y - centerY);
                startDistance = (float) Math.hypot(x - centerX, y - centerY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has travelled past the touch slop, moved stays true until the
                // next press. A drag only starts moving after that, so a tap with slight jitter
                // stays a tap.
                if (Math.hypot(x - startX, y - startY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (mode == DRAG && moved) {
                    params.leftMargin = startLeft + Math.round(x - startX);
                    params.topMargin = startTop + Math.round(y - startY);
                } else if (mode == ROTATE) {
                    // Adds the change in angle about the centre. A press at 0° dragged round to
                    // 90° adds 90 to the rotation the sticker had at the press.
                    setRotation(startRotation + angle(x - centerX, y - centerY) - startAngle);
                } else if (mode == SCALE && startDistance > 0) {
                    // Ratio of distances from the centre. A press 200 px away dragged to 300 gives
                    // 1.5, so 600x180 becomes 900x270, and the margins shift by half the change
                    // (-150, -45) to keep the centre fixed. The delete button's size is the lower
                    // bound.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    params.width = Math.max(deleteButton.getWidth(), Math.round(startWidth * scale));
                    params.height = Math.max(deleteButton.getHeight(), Math.round(startHeight * scale));
                    params.leftMargin = startLeft + (startWidth - params.width) / 2;
                    params.topMargin = startTop + (startHeight - params.height) / 2;
                }
                // Reapplied for every move, rotation included, and followed by updateLayout so the
                // border, handles and pivot match.
                container.setLayoutParams(params);
                updateLayout();
                break;
            case MotionEvent.ACTION_UP:
                // A press on container that never passed the slop counts as a tap and runs this
                // view's click listener.
                if (mode == DRAG && !moved) {
                    performClick();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * Direction of (x, y) in degrees, from -180 to 180. Where the value wraps it jumps by 360, and
     * setRotation shows the same turn for both values.
     */
    private static float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
