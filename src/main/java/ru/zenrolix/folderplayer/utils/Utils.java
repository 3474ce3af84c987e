/*
 * Small helpers for formatting a millisecond duration as a clock string, for null-or-empty checks
 * on strings, lists and arrays, and for looking up string, color and dimension resources through a
 * Context.
 */
package ru.zenrolix.folderplayer.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class Utils {
    /**
     * Splits milliseconds into hours, minutes and seconds and pads each to two digits, dropping
     * the leftover milliseconds. For example, 3725000 gives s=3725, m=62, s=5, h=1, m=2, so the
     * result is "01:02:05". Hours past 99 print all their digits, as in "100:00:00".
     */
    public static String timeToString(long progress) {
        long s = progress / 1000;
        long m = s / 60;
        s = s - 60 * m;
        long h = m / 60;
        m = m - 60 * h;
        String ss;
        if (s == 0) {
            ss = "00";
        } else {
            if (s < 10) {
                ss = "0" + s;
            } else {
                ss = String.valueOf(s);
            }
        }
        String sm;
        if (m == 0) {
            sm = "00";
        } else {
            if (m < 10) {
                sm = "0" + m;
            } else {
                sm = String.valueOf(m);
            }
        }
        String sh;
        if (h == 0) {
            sh = "00";
        } else {
            if (h < 10) {
                sh = "0" + h;
            } else {
                sh = String.valueOf(h);
            }
        }
        return sh + ":" + sm + ":" + ss;
    }

    /**
     * Null and zero length both count as blank, but a string of spaces does not.
     */
    public static boolean isBlank(String string) {
        return (string == null || string.length() <= 0);
    }

    public static boolean notBlank(String string) {
        return (string != null && string.length() > 0);
    }

    /**
     * The List and array overloads apply the same rule using size or length.
     */
    public static <T> boolean isBlank(List<T> list) {
        return (list == null || list.size() <= 0);
    }

    public static <T> boolean notBlank(List<T> list) {
        return (list != null && list.size() > 0);
    }

    public static <T> boolean isBlank(T[] list) {
        return (list == null || list.length <= 0);
    }

    public static <T> boolean notBlank(T[] list) {
        return (list != null && list.length > 0);
    }

    public static boolean isBlank(float[] list) {
        return (list == null || list.length <= 0);
    }

    public static boolean notBlank(float[] list) {
        return (list != null && list.length > 0);
    }

    public static String getString(Context context, int stringRes) {
        return context.getString(stringRes);
    }

    @ColorInt
    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * getDimensionPixelOffset truncates the scaled value to a whole number of pixels.
     */
    public static int getDimenPx(Context context, @DimenRes int dimenRes) {
        return context.getResources().getDimensionPixelOffset(dimenRes);
    }

}
