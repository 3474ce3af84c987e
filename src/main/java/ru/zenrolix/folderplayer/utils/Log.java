/*
 * Wraps Android logging so every tag starts with "FOLDERPLAYER_", followed by the caller's detail,
 * or by "LOG" when that detail is null or empty.
 */
package ru.zenrolix.folderplayer.utils;

public class Log {
    private static final String TAG_DEFAULT = "LOG";
    private static final String TAG_PREFIX = "FOLDERPLAYER_";

    public static void d(String tagDetail, String message) {
        android.util.Log.d(TAG_PREFIX + (Utils.isBlank(tagDetail) ? TAG_DEFAULT : tagDetail), message);
    }

    public static void e(String tagDetail, String message) {
        android.util.Log.e(TAG_PREFIX + (Utils.isBlank(tagDetail) ? TAG_DEFAULT : tagDetail), message);
    }
}
