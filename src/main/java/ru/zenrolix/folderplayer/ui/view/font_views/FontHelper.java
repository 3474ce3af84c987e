/*
 * Loads one typeface from the app assets the first time it is needed and applies it to text views.
 * The Font* views call getInstance().fontView(this) from their constructors; the first call loads
 * the font and later calls reuse it.
 */
package ru.zenrolix.folderplayer.ui.view.font_views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {

    public static final String fontFileName = "ptSans.ttf";

    private Typeface font = null;
    private static FontHelper instance = null;

    public static FontHelper getInstance() {
        if (instance == null) {
            instance = new FontHelper();
        }

        return instance;
    }


    private void getFontIfNeed(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), fontFileName);
        }
    }

    public void fontView(TextView view) {
        getFontIfNeed(view.getContext());
        // A view with no typeface yet takes the loaded font as is; otherwise Typeface.create
        // derives the matching style variant, so a view declared bold stays bold.
        if(view.getTypeface() == null) {
            view.setTypeface(font);
        } else {
            view.setTypeface(Typeface.create(font, view.getTypeface().getStyle()));
        }
    }

}
