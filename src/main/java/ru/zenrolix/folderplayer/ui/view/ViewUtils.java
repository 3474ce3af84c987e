/*
 * Static helpers for custom views: converting between dp and pixels from the screen's horizontal
 * dpi, fitting a wanted size to a measure spec, and scaling a color's alpha.
 */
package ru.zenrolix.folderplayer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewUtils {
    public static float dpToPx (final Context context, float dp)
    {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by xdpi / 160 and rounds to a whole pixel, so 3 dp on a 320 xdpi screen becomes 6
        // px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float pxToDp (final Context context, float px)
    {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the size alone, with no state bits: UNSPECIFIED keeps it, AT_MOST caps it (300 under
     * AT_MOST 200 gives 200), and EXACTLY uses the spec size.
     */
    public static int resolveSizeAndState(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize =  View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(specSize, size);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public static int setColorAlpha(int color, float alphaFactor)
    {
        // Multiplies the existing alpha and truncates, so an opaque color with factor 0.5 gets
        // alpha 127.
        int alpha = (int) (Color.alpha(color) * alphaFactor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }
}
