/*
 * AppCompatButton that passes itself to the FontHelper singleton after each superclass constructor
 * returns. By then the XML and theme styling is already in place, so any bold or italic style set
 * there is kept.
 */
package ru.zenrolix.folderplayer.ui.view.font_views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class FontCompatButton extends AppCompatButton {

    public FontCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.getInstance().fontView(this);
    }

    public FontCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.getInstance().fontView(this);
    }

    public FontCompatButton(Context context) {
        super(context);
        FontHelper.getInstance().fontView(this);
    }
}
