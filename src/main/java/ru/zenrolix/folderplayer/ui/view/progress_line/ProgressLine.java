/*
 * Draws a progress track with a filled part and a round thumb, either horizontal or vertical. It
 * reports touches as a fraction along the track. position runs from 0 to 1: setPosition clamps it,
 * onDraw turns it into the fill end and thumb center, and onTouchEvent maps a touch back to the
 * same scale for the callback. Colors, position, active state and orientation come from XML
 * attributes or defaults in initAttrs, and initView then creates the two paints. Every visual
 * setter calls invalidate so the next onDraw uses the new value.
 */
package ru.zenrolix.folderplayer.ui.view.progress_line;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.ui.view.ViewUtils;

public class ProgressLine extends View {

    /**
     * The orientation attribute value meaning horizontal; any other value gives a vertical line.
     */
    private static final int HORIZONTAL_ATTRS_VALUE = 0;
    private static final boolean ACTIVE_DEFAULT = false;
    private static final boolean HORIZONTAL_DEFAULT = true;
    private static final int COLOR_ACTIVE_DEFAULT = Color.BLACK;
    private static final int COLOR_INACTIVE_DEFAULT = Color.BLACK;
    private static final int COLOR_ACTIVE_BACKGROUND_DEFAULT = Color.WHITE;
    private static final int COLOR_INACTIVE_BACKGROUND_DEFAULT = Color.WHITE;
    private static final int COLOR_SHADOW_DEFAULT = Color.BLACK;
    private static final int COLOR_POINT_DEFAULT = Color.WHITE;
    private static final float POSITION_DEFAULT = 0;
    /**
     * Minimum content height in dp used by onMeasure before padding is added.
     */
    private static final int MIN_DP_HEIGHT = 4;

    private int colorInactive;
    private int colorActive;
    private int colorInactiveBackground;
    private int colorActiveBackground;
    private int colorShadow;
    private int colorPoint;
    private Paint paint;
    private Paint blurPaint;
    private float position = POSITION_DEFAULT;
    /**
     * Chooses the active or inactive pair of track and fill colors; the thumb and shadow colors
     * are the same in both states.
     */
    private boolean active;
    private boolean horizontal;
    /**
     * While null, touches are not consumed and no position is reported.
     */
    private IProgressLineCallback callback;

    public ProgressLine(Context context) {
        super(context);
        initAttrs(null);
        initView();
    }

    public ProgressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        // init stays true when the view is built in code, so every field gets its default below.
        boolean init = true;
        if(attrs != null) {
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ProgressLine,
                    0, 0
            );
            try {
                colorActiveBackground = typedArray.getColor(R.styleable.ProgressLine_colorActiveBackground, COLOR_ACTIVE_BACKGROUND_DEFAULT);
                colorInactiveBackground = typedArray.getColor(R.styleable.ProgressLine_colorInactiveBackground, COLOR_INACTIVE_BACKGROUND_DEFAULT);
                colorActive = typedArray.getColor(R.styleable.ProgressLine_colorActive, COLOR_ACTIVE_DEFAULT);
                colorInactive = typedArray.getColor(R.styleable.ProgressLine_colorInactive, COLOR_INACTIVE_DEFAULT);
                colorShadow = typedArray.getColor(R.styleable.ProgressLine_colorShadow, COLOR_SHADOW_DEFAULT);
                colorPoint = typedArray.getColor(R.styleable.ProgressLine_colorPoint, COLOR_POINT_DEFAULT);
                position = typedArray.getFloat(R.styleable.ProgressLine_position, POSITION_DEFAULT);
                active = typedArray.getBoolean(R.styleable.ProgressLine_active, ACTIVE_DEFAULT);
                horizontal = typedArray.getInt(R.styleable.ProgressLine_orientation, HORIZONTAL_ATTRS_VALUE) == HORIZONTAL_ATTRS_VALUE;
                init = false;
            } finally {
                typedArray.recycle();
            }
        }
        if(init) {
            colorActiveBackground = COLOR_ACTIVE_BACKGROUND_DEFAULT;
            colorInactiveBackground = COLOR_INACTIVE_BACKGROUND_DEFAULT;
            colorActive = COLOR_ACTIVE_DEFAULT;
            colorInactive = COLOR_INACTIVE_DEFAULT;
            colorShadow = COLOR_SHADOW_DEFAULT;
            colorPoint = COLOR_POINT_DEFAULT;
            position = POSITION_DEFAULT;
            active = ACTIVE_DEFAULT;
            horizontal = HORIZONTAL_DEFAULT;
        }
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Blur with a 3 dp radius, converted to pixels, softens the shadow drawn under the thumb.
        blurPaint.setMaskFilter(new BlurMaskFilter(ViewUtils.dpToPx(getContext(), 3), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width is just the suggested minimum plus padding; ViewUtils.resolveSizeAndState
        // then resolves it against the width spec.
        int width = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        width = ViewUtils.resolveSizeAndState(width, widthMeasureSpec);
        // Asks for 4 dp of content plus vertical padding, e.g. 4 dp with 2 dp padding on each side
        // requests 8 dp before the spec is applied.
        int height = getPaddingTop() + getPaddingBottom() + (int)ViewUtils.dpToPx(getContext(), MIN_DP_HEIGHT);
        height = ViewUtils.resolveSizeAndState(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // w and h are the content box; all drawing is offset by the left and top padding.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();

        if(horizontal) {
            paint.setColor(this.active ? colorActiveBackground : colorInactiveBackground);
            canvas.drawRect(getPaddingLeft() ,getPaddingTop(), w + getPaddingLeft(),  h + getPaddingTop(), paint);
            paint.setColor(this.active ? colorActive : colorInactive);
            // Fill runs from the left edge to position * w: with w 200 and position 0.25 it ends
            // 50 px in.
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + position * w, h + getPaddingTop(), paint);
            // Radius uses the full view height, padding included, so a 40 px tall view gets a 10
            // px thumb.
            int radius = getHeight() / 4;
            // The blurred shadow is drawn first at the same radius, so the solid point covers its
            // center and only the soft rim shows.
            blurPaint.setColor(colorShadow);
            canvas.drawCircle(position * w + getPaddingLeft(), getPaddingTop() + h / 2f, radius, blurPaint);
            paint.setColor(colorPoint);
            canvas.drawCircle(position * w + getPaddingLeft(), getPaddingTop() + h / 2f, radius, paint);
        } else {
            paint.setColor(this.active ? colorActiveBackground : colorInactiveBackground);
            canvas.drawRect(getPaddingLeft() ,getPaddingTop(), w + getPaddingLeft(),  h + getPaddingTop(), paint);
            paint.setColor(this.active ? colorActive : colorInactive);
            // Vertical fill grows from the bottom: with h 100, no padding and position 0.25 it
            // starts at y 75 and reaches the bottom edge.
            canvas.drawRect(getPaddingLeft(), getPaddingTop() + (1 - position) * h, w + getPaddingLeft(), h + getPaddingTop(), paint);
            // In vertical mode the radius comes from the full view width instead.
            int radius = getWidth() / 4;
            blurPaint.setColor(colorShadow);
            canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + (1 - position) * h, radius, blurPaint);
            paint.setColor(colorPoint);
            canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + (1 - position) * h, radius, paint);
        }
    }

    public int getColorInactive() {
        return colorInactive;
    }

    public void setColorInactive(int newColorInactive) {
        colorInactive = newColorInactive;
        invalidate();
    }

    public int getColorActive() {
        return colorActive;
    }

    public void setColorActive(int newColorActive) {
        colorActive = newColorActive;
        invalidate();
    }

    public int getColorActiveBackground() {
        return colorActiveBackground;
    }

    public void setColorActiveBackground(int newColorActiveBackground) {
        colorActiveBackground = newColorActiveBackground;
        invalidate();
    }

    public int getColorInactiveBackground() {
        return colorInactiveBackground;
    }

    public void setColorInactiveBackground(int newColorInactiveBackground) {
        colorInactiveBackground = newColorInactiveBackground;
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float newPosition) {
        // Values outside 0..1 are clamped so the fill and thumb never pass the track ends.
        if(newPosition < 0) {
            newPosition = 0f;
        } else if(newPosition > 1f) {
            newPosition = 1f;
        }
        position = newPosition;
        invalidate();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean newActive) {
        active = newActive;
        invalidate();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean newHorizontal) {
        horizontal = newHorizontal;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Without a callback the method returns false, so the touch is left to other views.
        if(callback != null) {
            float res;
            if(horizontal) {
                float trackY = event.getY();
                // Touches outside the track's thickness are ignored; returning false on
                // ACTION_DOWN also stops the rest of that gesture from reaching this view.
                if(trackY < 0 || trackY > getHeight()) return false;
                int internalW = getWidth() - getPaddingLeft() - getPaddingRight();
                // Example: width 220 with 10 px padding on each side gives 200; x 60 maps to (60 -
                // 10) / 200 = 0.25.
                res = (event.getX() - getPaddingLeft()) / internalW;
                // Touches in the padding fall outside 0..1 and are not reported.
                if(res < 0 || res > 1) return false;
            } else {
                float trackX = event.getX();
                if(trackX < 0 || trackX > getWidth()) return false;
                int internalH = getHeight() - getPaddingTop() - getPaddingBottom();
                res = (event.getY() - getPaddingTop()) / internalH;
                if(res < 0 || res > 1) return false;
                // Inverted so the bottom is 0 and the top is 1, matching onDraw: with height 100,
                // no padding and y 25, the raw 0.25 is reported as 0.75.
                res = (1 - res);
            }
            // The raw action is passed on so the callback can tell down, move and up apart;
            // returning true keeps later events of the gesture coming here.
            callback.onProgressClicked(res, event.getAction());
            return true;
        }
        return false;
    }

    public IProgressLineCallback getCallback() {
        return callback;
    }

    public void setCallback(IProgressLineCallback callback) {
        // Setting null turns off touch handling.
        this.callback = callback;
    }

    public int getColorShadow() {
        return colorShadow;
    }

    public void setColorShadow(int colorShadow) {
        this.colorShadow = colorShadow;
        invalidate();
    }

    public int getColorPoint() {
        return colorPoint;
    }

    public void setColorPoint(int colorPoint) {
        this.colorPoint = colorPoint;
        invalidate();
    }
}
