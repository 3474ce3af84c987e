/*
 * Horizontal row of FrequencyView labels, one per value in an int array, each given an equal share
 * of the width. Setting the frequencies, text color or text size all lead to fillViews. fillViews
 * rebuilds the children when their count differs from the array length and otherwise updates them
 * in place. Color and size are held in fields and applied to each child on a rebuild or a forced
 * update.
 */
package ru.zenrolix.folderplayer.ui.view.frequency_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.zenrolix.folderplayer.R;

public class FrequenciesLine extends LinearLayout {

    private static final int[] DEFAULT_FREQUENCIES = {};
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE = 13;

    private int[] frequencies;
    private int textColor;
    private int textSize;

    public FrequenciesLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public FrequenciesLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public FrequenciesLine(Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        // init stays true when no attributes are given, so the defaults below are applied instead.
        boolean init = true;
        // Must run before the setters below: they call fillViews, which reads frequencies.length
        // and would fail on a null array.
        setFrequencies(DEFAULT_FREQUENCIES);
        if(attrs != null) {
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.FrequenciesLine,
                    0, 0
            );
            try {
                setTextColor(typedArray.getInt(R.styleable.FrequenciesLine_textColor, DEFAULT_TEXT_COLOR));
                setTextSize(typedArray.getInt(R.styleable.FrequenciesLine_textSize, DEFAULT_TEXT_SIZE));
                init = false;
            } finally {
                typedArray.recycle();
            }
        }
        if(init) {
            setTextColor(DEFAULT_TEXT_COLOR);
            setTextSize(DEFAULT_TEXT_SIZE);
        }
    }

    public int[] getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(int[] frequencies) {
        // A null array is stored as empty, so fillViews then removes every child.
        this.frequencies = frequencies == null ? new int[0] : frequencies;
        // false: reused children only get new values, and the appearance they already have is
        // kept.
        fillViews(false);
    }

    private void fillViews(boolean force) {
        // Reuse needs the same count, e.g. five values replacing five; an empty array with no
        // children also takes this branch and does nothing.
        if(getChildCount() == frequencies.length) {
            updateViews(force);
        } else {
            removeAllViews();
            FrequencyView newView;
            for (int freq : frequencies) {
                newView = new FrequencyView(getContext());
                newView.setFrequency(freq);
                // Width 0 with weight 1 splits the row evenly among all labels.
                newView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                newView.setGravity(Gravity.CENTER);
                setItemAppearance(newView);
                addView(newView);
            }
        }
    }

    private void updateViews(boolean force) {
        FrequencyView view;
        for (int i = 0; i < frequencies.length; i++) {
            view = (FrequencyView) getChildAt(i);
            view.setFrequency(frequencies[i]);
            if(force) {
                setItemAppearance(view);
            }
        }
    }

    private void setItemAppearance(FrequencyView view) {
        // Size is in dp, so the default 13 becomes 13 dp at any screen density.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.setTextColor(textColor);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // true re-applies color and size to reused children, which a plain frequency update skips.
        fillViews(true);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Same forced refresh as for color; each setter refreshes once, so initView styles every
        // child twice.
        fillViews(true);
    }
}
