/*
 * Draws an equalizer scheme's column values as dots joined by a smooth curve and, when the scheme
 * is editable, lets the user drag each column up or down. invalidateSchemePath turns padding, size
 * and column values into a cached SchemeDrawContext of coordinates, points and paths, and onDraw
 * only reads that cache. A touch's x picks a column and its y gives a value from -1 to 1; the new
 * value is written into the scheme and reported through the callback. Changes to size, padding,
 * edit padding or scheme must go through invalidateSchemePath before the next draw.
 */
package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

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
import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;
import ru.zenrolix.folderplayer.ui.view.ViewUtils;

public class EqualizerSchemeEditor extends View {
    /**
     * Defaults used when no XML attributes are given; widths and edit padding are in dp and are
     * converted to pixels where they are used.
     */
    private static final int DEFAULT_COLOR_SHADOW = Color.BLACK;
    private static final int DEFAULT_COLOR_DOT = Color.BLACK;
    private static final int DEFAULT_COLOR_LINE = Color.BLACK;
    private static final float DEFAULT_WIDTH_DOT = 6.0f;
    private static final float DEFAULT_WIDTH_LINE = 2.0f;
    private static final float DEFAULT_WIDTH_GUIDES = 1.0f;
    private static final int DEFAULT_COLOR_GUIDES = Color.BLACK;
    private static final float DEFAULT_EDIT_PADDING = 4.0f;
    private static final boolean DEFAULT_EDITABLE = false;

    private int colorShadow;
    private int colorDot;
    private int colorLine;
    private float widthDot;
    private float widthLine;
    private float widthGuides;
    private int colorGuides;
    private float editPadding;
    private boolean editable;

    private EqualizerScheme scheme;
    private Paint paint;
    private Paint blurPaint;
    private Paint paintStroke;
    private Paint blurPaintStroke;
    /**
     * Index of the column being dragged, or -1 when no drag is in progress.
     */
    private int pointPressed;
    /**
     * Difference between the dragged column's value and the value under the finger at touch-down,
     * so the column moves with the finger instead of jumping to it.
     */
    private float pressedPointValueD;

    /**
     * Cached geometry and paths; created by the first invalidateSchemePath call during
     * construction.
     */
    private SchemeDrawContext drawContext;

    private EqualizerSchemeEditorCallback callback;

    public EqualizerSchemeEditor(Context context) {
        super(context);
        init(null, null);
    }

    public EqualizerSchemeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null, attrs);
    }

    public EqualizerSchemeEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null, attrs);
    }

    public EqualizerSchemeEditor(Context context, EqualizerScheme scheme) {
        super(context);
        init(scheme, null);
    }

    private void init(EqualizerScheme scheme, AttributeSet attrs) {
        if (scheme != null)
            this.scheme = scheme;
        else
        {
            // Without a given scheme, the view falls back to a built-in five-column scheme.
            this.scheme = new EqualizerScheme(true,"", new float []{1.0f, -1.0f, -0.9f, 0.9f, 0.2f});
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each blurred paint draws a soft 3 dp shadow under the matching sharp fill or stroke.
        blurPaint.setMaskFilter(new BlurMaskFilter(ViewUtils.dpToPx(getContext(), 3f), BlurMaskFilter.Blur.NORMAL));

        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);

        blurPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaintStroke.setMaskFilter(new BlurMaskFilter(ViewUtils.dpToPx(getContext(), 3f), BlurMaskFilter.Blur.NORMAL));
        blurPaintStroke.setStyle(Paint.Style.STROKE);
        blurPaintStroke.setStrokeCap(Paint.Cap.ROUND);

        pointPressed = -1;
        initAttrs(attrs);
        // This first rebuild runs before layout, while getWidth() and getHeight() are still 0;
        // onLayout repeats it with the real size.
        invalidateSchemePath();
    }

    private void initAttrs(AttributeSet attrs) {
        // Load attributes
        boolean defaultValues = true;
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.EqualizerSchemeEditor, 0, 0
            );

            try {
                // Once attributes are read, the defaults block is skipped, and an attribute
                // missing from the XML falls back to the value passed to its getter.
                defaultValues = false;
                setColorShadow(a.getColor(R.styleable.EqualizerSchemeEditor_colorShadow, Color.BLACK));
                setColorLine(a.getColor(R.styleable.EqualizerSchemeEditor_colorLine, Color.BLACK));
                setColorDot(a.getColor(R.styleable.EqualizerSchemeEditor_colorDot, Color.BLACK));
                setWidthLine(a.getFloat(R.styleable.EqualizerSchemeEditor_widthLine, DEFAULT_WIDTH_LINE));
                setWidthDot(a.getFloat(R.styleable.EqualizerSchemeEditor_widthDot, DEFAULT_WIDTH_DOT));
                setWidthGuides(a.getFloat(R.styleable.EqualizerSchemeEditor_widthGuides, DEFAULT_WIDTH_GUIDES));
                setColorGuides(a.getColor(R.styleable.EqualizerSchemeEditor_colorGuides, DEFAULT_COLOR_GUIDES));
                setEditPadding(a.getFloat(R.styleable.EqualizerSchemeEditor_editPadding, DEFAULT_EDIT_PADDING));
                setEditable(a.getBoolean(R.styleable.EqualizerSchemeEditor_editable, DEFAULT_EDITABLE));
            } finally {
                // A TypedArray must be recycled after use, even if reading fails.
                a.recycle();
            }
        }
        if (defaultValues) {
            setColorShadow(DEFAULT_COLOR_SHADOW);
            setColorLine(DEFAULT_COLOR_LINE);
            setColorDot(DEFAULT_COLOR_DOT);
            setWidthLine(DEFAULT_WIDTH_LINE);
            setWidthDot(DEFAULT_WIDTH_DOT);
            setWidthGuides(DEFAULT_WIDTH_GUIDES);
            setColorGuides(DEFAULT_COLOR_GUIDES);
            setEditPadding(DEFAULT_EDIT_PADDING);
            setEditable(DEFAULT_EDITABLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass; invalidateSchemePath itself rebuilds the points only when
        // size or scheme changed.
        invalidateSchemePath();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        invalidateSchemePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawContext == null)
            return;

        if (drawContext.getPoints() == null || drawContext.getPoints().length <= 0)
            return;

        // Half the guide width in whole pixels; guides and ticks are filled rectangles centred on
        // their line.
        int dW = (int)(ViewUtils.dpToPx(getContext(), widthGuides) / 2);

        int t, b, l, r;

        t = drawContext.getT();
        b = drawContext.getH() + t;
        l = drawContext.getL();
        r = drawContext.getW() + l;

        // Vertical centre of the content area, which is also the centre of the path area because
        // editPadding is taken equally from top and bottom; a value of 0 is drawn here.
        int cY = (t + b) / 2;


        if (editable)
        {
            // Draw all points guides
            paint.setColor(ViewUtils.setColorAlpha(colorGuides, 0.5f));
            int dWG = dW * 3;
            int pathH = drawContext.getPathH();
            for (int j = 0; j < drawContext.getPoints().length; j++)
            {
                int pX = (int)drawContext.getPoints()[j].x;
                canvas.drawRect(pX - dW, t, pX + dW, b, paint);
                // Ticks sit at 10% to 50% of the path height above and below the centre. Each 10%
                // step equals a value step of 0.2, so the outermost ticks mark 1 and -1.
                for (int i = 1; i <= 5; i++) {
                    int gY = (int) (i / 10.0f * pathH);
                    canvas.drawRect(pX - dWG, cY + gY - dW, pX + dWG, cY + gY + dW, paint);
                    canvas.drawRect(pX - dWG, cY - gY - dW, pX + dWG, cY - gY + dW, paint);
                }
            }

            // Draw bold middle guide
            paint.setColor(colorGuides);
            canvas.drawRect(drawContext.getPathL(), cY - dW, drawContext.getPathR(), cY + dW, paint);

            // Fill path
            blurPaint.setColor(colorShadow);
            // The fill is drawn twice: a blurred shadow, then the line color at a quarter of its
            // alpha.
            canvas.drawPath(drawContext.getFillPath(), blurPaint);

            paint.setColor(ViewUtils.setColorAlpha(colorLine, 0.25f));
            canvas.drawPath(drawContext.getFillPath(), paint);
        }

        // Draw main path
        blurPaintStroke.setColor(colorShadow);
        blurPaintStroke.setStrokeWidth(ViewUtils.dpToPx(getContext(), widthLine));
        // The curve is also drawn shadow first, so the sharp stroke sits on top.
        canvas.drawPath(drawContext.getPath(), blurPaintStroke);

        paintStroke.setColor(colorLine);
        paintStroke.setStrokeWidth(ViewUtils.dpToPx(getContext(), widthLine));
        canvas.drawPath(drawContext.getPath(), paintStroke);

        // Draw points
        if (!scheme.isEditable() && editable)
            return;

        // Dots are drawn unless the view is in edit mode while the scheme itself is not editable.
        int mR = (int)ViewUtils.dpToPx(getContext(), (widthDot / 2));
        paint.setColor(colorDot);
        for(int j = 0; j < drawContext.getPoints().length; j++)
        {
            Point pFill = drawContext.getPoints()[j];
            // blurPaint keeps the color it was last given; in edit mode that is colorShadow from
            // the fill step.
            canvas.drawCircle(pFill.getX(), pFill.getY(), mR, blurPaint);
            canvas.drawCircle(pFill.getX(), pFill.getY(), mR, paint);
        }

    }

    /**
     * Inverse of getPointY: 1 at the top of the path area, -1 at its bottom, clamped outside. With
     * pathT 10, pathH 200 and y 60, the result is 1 - 100/200 = 0.5. Returns 0 before any geometry
     * exists.
     */
    private float getValue(float yPos)
    {
        float res = 0.0f;
        if (drawContext != null)
        {
            int t = drawContext.getPathT();
            int h = drawContext.getPathH();
            float yCorrected = yPos - t;
            if (yCorrected < 0.0f)
                res = 1.0f;
            else if (yCorrected > h)
                res = -1.0f;
            else
                res = 1.0f - (2.0f * yCorrected) / h;
        }
        return res;
    }

    /**
     * Splits the content width into valuesCount equal slots and rounds n * x / w - 0.5. With 5
     * columns, w 500 and x 130, that is 0.8, so column 1. Touches to the left or right of the area
     * give the first or last column; with one column or no geometry the result is 0.
     */
    private int getPoint(float xPos, int valuesCount)
    {
        int res = 0;
        if (drawContext != null && valuesCount > 1)
        {
            int l = drawContext.getL();
            int w = drawContext.getW();
            float xCorrected = xPos - l;
            if (xCorrected < 0.0f)
                res = 0;
            else if (xCorrected > w)
                res = valuesCount - 1;
            else
                res = Math.round((valuesCount * xCorrected / w) - 0.5f);
        }
        return res;
    }

    private void setValue(int pointIdx, float newValue)
    {
        // Stores the value as given, without clamping, then rebuilds, redraws and notifies the
        // callback on every move step.
        scheme.getColumns()[pointIdx] = newValue;
        invalidateSchemePath();
        invalidate();
        if (callback != null)
            callback.onSchemeEdited(scheme);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the scheme's editable flag gates touches; the view's editable field affects drawing
        // only. Because super is not called, touch listeners and onTouchEvent of this view never
        // run.
        if (scheme != null && scheme.isEditable()) {
            float [] columns = scheme.getColumns();
            if (columns != null && columns.length > 0) {
                float value = getValue(ev.getY());
                float touchXPos = ev.getX();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pointPressed = getPoint(touchXPos, columns.length);
                        // A column at 0.4 touched where y means 0.1 stores 0.3; moving the finger
                        // to 0.5 then sets 0.8.
                        if (pointPressed >= 0)
                            pressedPointValueD = scheme.getColumns()[pointPressed] - value;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pointPressed >= 0)
                            setValue(pointPressed, pressedPointValueD + value);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pointPressed >= 0) {
                            invalidate();
                            pointPressed = -1;
                        }
                        break;
                }
            }
            // While the scheme is editable, every event is consumed, even with no columns;
            // otherwise false marks the event as unhandled.
            return true;
        }
        return false;
    }

    public int getColorShadow() {
        return colorShadow;
    }

    public void setColorShadow(int colorShadow) {
        this.colorShadow = colorShadow;
        // Appearance setters only redraw; among them, only setEditPadding also rebuilds the
        // geometry.
        invalidate();
    }

    public int getColorDot() {
        return colorDot;
    }

    public void setColorDot(int colorDot) {
        this.colorDot = colorDot;
        invalidate();
    }

    public int getColorLine() {
        return colorLine;
    }

    public void setColorLine(int colorLine) {
        this.colorLine = colorLine;
        invalidate();
    }

    public float getWidthDot() {
        return widthDot;
    }

    public void setWidthDot(float widthDot) {
        this.widthDot = widthDot;
        invalidate();
    }

    public float getWidthLine() {
        return widthLine;
    }

    public void setWidthLine(float widthLine) {
        this.widthLine = widthLine;
        invalidate();
    }

    public EqualizerScheme getScheme() {
        return scheme;
    }

    public void setScheme(EqualizerScheme scheme) {
        this.scheme = scheme;
        // Rebuilds the geometry for the new scheme before redrawing.
        invalidateSchemePath();
        invalidate();
    }

    /**
     * Call after changing the scheme's values from outside so the curve and dots follow.
     */
    public void notifySchemeChanged()
    {
        invalidateSchemePath();
        invalidate();
    }

    public float getWidthGuides() {
        return widthGuides;
    }

    public void setWidthGuides(float widthGuides) {
        this.widthGuides = widthGuides;
        invalidate();
    }

    public int getColorGuides() {
        return colorGuides;
    }

    public void setColorGuides(int colorGuides) {
        this.colorGuides = colorGuides;
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public float getEditPadding() {
        return editPadding;
    }

    public void setEditPadding(float editPadding) {
        this.editPadding = editPadding;
        invalidateSchemePath();
        invalidate();
    }

    /**
     * Takes the content area from padding and size, and the path area as that area inset by
     * editPadding at top and bottom. With height 300, top and bottom padding 10 and edit padding 8
     * px, pathT is 18 and pathH is 264.
     */
    private void invalidateSchemePath()
    {
        boolean changes = false;
        if (drawContext == null) {
            drawContext = new SchemeDrawContext();
            changes = true;
        }

        int pEdit = (int)ViewUtils.dpToPx(getContext(), editPadding);

        int l, lCorrected, r, t, tCorrected, b, bCorrected, w, h, hCorrected;

        l = getPaddingLeft();
        r = getPaddingRight();
        t = getPaddingTop();
        b = getPaddingBottom();

        lCorrected = l;
        tCorrected = t + pEdit;
        bCorrected = b + pEdit;

        w = getWidth() - l - r;
        h = getHeight() - t - b;
        hCorrected = getHeight() - tCorrected - bCorrected;

        // Rebuilds only when size or scheme changed; pathH and w are compared before being
        // overwritten.
        if (drawContext.getPathH() != hCorrected || drawContext.getW() != w) {
            changes = true;
        }

        drawContext.setW(w);
        drawContext.setH(h);
        drawContext.setL(l);
        drawContext.setR(r);
        drawContext.setT(t);
        drawContext.setB(b);

        drawContext.setPathH(hCorrected);
        drawContext.setPathT(tCorrected);
        drawContext.setPathB(bCorrected);
        EqualizerScheme savedScheme = drawContext.getSavedScheme();
        // Compared with equals against the stored copy, so an edit made in place is seen.
        if (savedScheme == null || !savedScheme.equals(scheme))
            changes = true;

        if (changes) {
            drawContext.setSavedScheme(scheme);
            if (scheme != null) {
                float[] columns = scheme.getColumns();
                if (columns != null && columns.length > 0) {
                    int columnsCount = columns.length;
                    Point[] allPoints = new Point[columnsCount];
                    if (columnsCount <= 1) {
                        // A single column has no curve: its point sits in the horizontal middle
                        // and the path is set to null.
                        allPoints[0] = new Point(lCorrected + w / 2.0f, getPointY(columns[0], hCorrected, tCorrected));

                        drawContext.setPoints(allPoints);
                        drawContext.setPath(null, 0);
                    }
                    else {
                        // This is integer division: 500 px over 3 columns gives 166, placing the
                        // points 83, 249 and 415 px from the left edge.
                        float pointW = w / columnsCount;
                        for (int i = 0; i < scheme.getColumnsCount(); i++) {
                            allPoints[i] = new Point(lCorrected + ((0.5f + i) * pointW), getPointY(columns[i], hCorrected, tCorrected));
                        }

                        drawContext.setPoints(allPoints);
                        // The curve passes through every point with tension 0.5 and one straight
                        // piece per horizontal pixel.
                        drawContext.setPath(new BezierPath(allPoints, 0.5f, 1), pointW);
                    }
                }
            }
        }
    }

    private float getPointY(float value, int height, int top)
    {
        // 1 maps to top, 0 to the middle and -1 to top + height. For example, 0.5 with height 200
        // and top 10 gives 10 + 0.25 * 200 = 60.
        return top + (1.0f - (value + 1) / 2.0f) * height;
    }

    public EqualizerSchemeEditorCallback getCallback() {
        return callback;
    }

    /**
     * setValue calls the callback after each drag step; null turns notification off.
     */
    public void setCallback(EqualizerSchemeEditorCallback callback) {
        this.callback = callback;
    }
}
