/*
 * Gives short vibration feedback that follows the user's vibration setting in Preferences.
 */
package ru.zenrolix.folderplayer.utils;

import android.content.Context;
import android.os.Vibrator;

public class Vibrate {
    private static Vibrator vibrator = null;
    private static final int VIBRATE_LENGTH = 50;

    public static void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate() {
        vibrate(VIBRATE_LENGTH);
    }

    /**
     * Does nothing until init has run or while Preferences.vibration is false. The no-argument
     * form uses 50 ms.
     */
    public static void vibrate(long length) {
        if (vibrator != null && Preferences.vibration) {
            vibrator.vibrate(length);
        }
    }
}
