/*
 * Text label showing one equalizer band frequency, clamped to 0 to 99000 and written in Hz below
 * 1000 and in kHz from 1000 up. The value comes from the frequency XML attribute or
 * DEFAULT_FREQUENCY, and every setFrequency call rewrites the text. The font itself is set by the
 * FontText constructor before initView runs.
 */
package ru.zenrolix.folderplayer.ui.view.frequency_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.ui.view.font_views.FontText;

public class FrequencyView extends FontText {

    private static final int MAX_FREQUENCY = 99000;
    private static final int MIN_FREQUENCY = 0;
    private static final int DEFAULT_FREQUENCY = 1000;

    private int frequency;

    public FrequencyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public FrequencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public FrequencyView(Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        boolean init = true;
        if(attrs != null) {
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.FrequencyView,
                    0, 0
            );
            try {
                // DEFAULT_FREQUENCY is used when the attribute is absent.
                setFrequency(typedArray.getInt(R.styleable.FrequencyView_frequency, DEFAULT_FREQUENCY));
                init = false;
            } finally {
                typedArray.recycle();
            }
        }
        if(init) {
            setFrequency(DEFAULT_FREQUENCY);
        }
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        // Out-of-range values are clamped, not rejected: -5 is stored as 0 and 120000 as 99000.
        if(frequency > MAX_FREQUENCY) {
            frequency = MAX_FREQUENCY;
        } else if(frequency < MIN_FREQUENCY) {
            frequency = MIN_FREQUENCY;
        }
        this.frequency = frequency;
        updateText();
    }

    private void updateText() {
        // The unit string gets a leading space, so each branch below only puts the number in
        // front.
        String type = " " + getContext().getString(frequency >= 1000 ? R.string.equalizer_khz : R.string.equalizer_hz);
        if(frequency < 1000) {
            setText(frequency + type);
        } else {
            // frequency in hundreds of Hz
            int hundreds = frequency / 100;
            // Whole kHz drop the decimal: 2000 gives 20 hundreds and shows "2"; 2500 gives 25 and
            // shows "2.5"; 1050 truncates to 10 and shows "1".
            if(hundreds % 10 == 0) {
                setText(hundreds / 10 + type);
            } else {
                setText(hundreds / 10f + type);
            }
        }
    }
}
