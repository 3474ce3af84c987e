/*
 * TextView that applies the FontHelper typeface in every constructor. It adds setStyle for
 * changing bold or italic while keeping that font family.
 */
package ru.zenrolix.folderplayer.ui.view.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontText extends TextView {

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.getInstance().fontView(this);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.getInstance().fontView(this);
    }

    public FontText(Context context) {
        super(context);
        FontHelper.getInstance().fontView(this);
    }

    public void setStyle(int style) {
        // Passing the current typeface lets setTypeface derive the requested style from the loaded
        // font instead of the system default.
        setTypeface(getTypeface(), style);
    }
}
