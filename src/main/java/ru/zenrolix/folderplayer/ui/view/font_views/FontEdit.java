/*
 * EditText that swaps in the FontHelper typeface after each superclass constructor returns,
 * keeping whatever text style the XML attributes or theme already set.
 */
package ru.zenrolix.folderplayer.ui.view.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEdit extends EditText {

    public FontEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.getInstance().fontView(this);
    }

    public FontEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.getInstance().fontView(this);
    }

    public FontEdit(Context context) {
        super(context);
        FontHelper.getInstance().fontView(this);
    }
}
