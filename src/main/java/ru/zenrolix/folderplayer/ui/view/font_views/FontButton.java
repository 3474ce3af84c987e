/*
 * Button that hands itself to the shared FontHelper at the end of every constructor, so the custom
 * typeface is applied both when inflated from XML and when created in code.
 */
package ru.zenrolix.folderplayer.ui.view.font_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.getInstance().fontView(this);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.getInstance().fontView(this);
    }

    public FontButton(Context context) {
        super(context);
        FontHelper.getInstance().fontView(this);
    }
}
