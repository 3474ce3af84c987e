/*
 * Keeps the app's settings, playback position and bookmarks in public static fields and copies
 * them to and from the default SharedPreferences. init attaches storage once and loads the saved
 * values. The rest of the app reads and changes the fields directly, and save writes all of them
 * back. Before init has attached storage, load and save do nothing and the fields keep their
 * defaults.
 */
package ru.zenrolix.folderplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.player.RepeatType;

public class Preferences {
    public static final boolean PREFERENCES_DEFAULT_HEADPHONE_PAUSE = true;
    public static final boolean PREFERENCES_DEFAULT_SHOW_NO_AUDIO = false;
    public static final boolean PREFERENCES_DEFAULT_HEADPHONE_PLAY = false;

    public static final boolean PREFERENCES_DEFAULT_VIBRATION = true;
    public static final boolean PREFERENCES_DEFAULT_CLICK_BACK_UP = true;
    public static final int PREFERENCES_DEFAULT_REPEAT_TYPE = RepeatType.FOLDER.num();
    public static final String PREFERENCES_DEFAULT_CURRENT_FOLDER = FSElement.ROOT_PATH;
    public static final int PREFERENCES_DEFAULT_CURRENT_FILE_NUM = 0;
    private static final String PREFERENCES_KEY_HEADPHONE_PAUSE = "HEADPHONE_PAUSE";
    private static final String PREFERENCES_KEY_SHOW_NO_AUDIO = "SHOW_NO_AUDIO";
    private static final String PREFERENCES_KEY_HEADPHONE_PLAY = "HEADPHONE_PLAY";
    private static final String PREFERENCES_KEY_VIBRATION = "VIBRATION";
    private static final String PREFERENCES_KEY_CLICK_BACK_UP = "CLICK_BACK_UP";
    private static final String PREFERENCES_KEY_CURRENT_FOLDER = "CURRENT_FOLDER";
    private static final String PREFERENCES_KEY_REPEAT_TYPE = "REPEAT_TYPE";
    private static final String PREFERENCES_KEY_CURRENT_FILE_NUM = "CURRENT_FILE_NUM";
    private static final String PREFERENCES_KEY_BOOKMARKS_COUNT = "BOOKMARKS_COUNT";
    /**
     * Each bookmark is stored under this prefix plus its index, such as BOOKMARK_0 and BOOKMARK_1,
     * with the total stored under BOOKMARKS_COUNT.
     */
    private static final String PREFERENCES_KEY_BOOKMARK_PREFIX = "BOOKMARK_";

    public static ArrayList<String> bookmarks = new ArrayList<String>();

    /**
     * Each field starts from its PREFERENCES_DEFAULT constant, and load replaces it only when a
     * saved value exists.
     */
    public static RepeatType repeatType = RepeatType.byNum(PREFERENCES_DEFAULT_REPEAT_TYPE);

    public static String currentFolder = PREFERENCES_DEFAULT_CURRENT_FOLDER;
    public static int currentFileNum = PREFERENCES_DEFAULT_CURRENT_FILE_NUM;

    public static boolean headphoneOutPause = PREFERENCES_DEFAULT_HEADPHONE_PAUSE;
    public static boolean headphoneInPlay = PREFERENCES_DEFAULT_HEADPHONE_PLAY;

    public static boolean vibration = PREFERENCES_DEFAULT_VIBRATION;
    public static boolean clickBackUp = PREFERENCES_DEFAULT_CLICK_BACK_UP;
    public static boolean showNoAudio = PREFERENCES_DEFAULT_SHOW_NO_AUDIO;

    /**
     * Null until init runs, and also the guard that makes init run only once.
     */
    private static SharedPreferences SP = null;
    private static Resources resources;

    /**
     * Only the first call takes effect. Later calls with another context keep the first storage
     * and resources and do not reload.
     */
    public static void init(Context _context) {
        if (SP == null) {
            SP = PreferenceManager.getDefaultSharedPreferences(_context);
            resources = _context.getResources();
            load();
        }
    }

    public static void load() {
        if (SP != null) {
            // Each key is checked with contains, so a missing key leaves the current field value
            // in place, even one changed in memory, instead of resetting it to the default.
            if (SP.contains(PREFERENCES_KEY_REPEAT_TYPE)) {
                repeatType = RepeatType.byNum(SP.getInt(PREFERENCES_KEY_REPEAT_TYPE, PREFERENCES_DEFAULT_REPEAT_TYPE));
            }

            if (SP.contains(PREFERENCES_KEY_CURRENT_FOLDER)) {
                currentFolder = SP.getString(PREFERENCES_KEY_CURRENT_FOLDER, PREFERENCES_DEFAULT_CURRENT_FOLDER);
            }

            if (SP.contains(PREFERENCES_KEY_CURRENT_FILE_NUM)) {
                currentFileNum = SP.getInt(PREFERENCES_KEY_CURRENT_FILE_NUM, PREFERENCES_DEFAULT_CURRENT_FILE_NUM);
            }

            if (SP.contains(PREFERENCES_KEY_HEADPHONE_PAUSE)) {
                headphoneOutPause = SP.getBoolean(PREFERENCES_KEY_HEADPHONE_PAUSE, PREFERENCES_DEFAULT_HEADPHONE_PAUSE);
            }

            if (SP.contains(PREFERENCES_KEY_HEADPHONE_PLAY)) {
                headphoneInPlay = SP.getBoolean(PREFERENCES_KEY_HEADPHONE_PLAY, PREFERENCES_DEFAULT_HEADPHONE_PLAY);
            }

            if (SP.contains(PREFERENCES_KEY_VIBRATION)) {
                vibration = SP.getBoolean(PREFERENCES_KEY_VIBRATION, PREFERENCES_DEFAULT_VIBRATION);
            }

            if (SP.contains(PREFERENCES_KEY_CLICK_BACK_UP)) {
                clickBackUp = SP.getBoolean(PREFERENCES_KEY_CLICK_BACK_UP, PREFERENCES_DEFAULT_CLICK_BACK_UP);
            }

            if (SP.contains(PREFERENCES_KEY_SHOW_NO_AUDIO)) {
                showNoAudio = SP.getBoolean(PREFERENCES_KEY_SHOW_NO_AUDIO, PREFERENCES_DEFAULT_SHOW_NO_AUDIO);
            }

            // The list is cleared first so repeated loads do not duplicate entries. With no saved
            // count, it stays empty.
            bookmarks.clear();
            if (SP.contains(PREFERENCES_KEY_BOOKMARKS_COUNT)) {
                int bookmarksCount = SP.getInt(PREFERENCES_KEY_BOOKMARKS_COUNT, 0);

                // A missing BOOKMARK_i entry reads as an empty string rather than being skipped,
                // which keeps the list length equal to the stored count.
                for (int i = 0; i < bookmarksCount; i++) {
                    bookmarks.add(SP.getString(PREFERENCES_KEY_BOOKMARK_PREFIX + i, ""));
                }
            }
        }
    }

    public static void save() {
        if (SP != null) {
            SharedPreferences.Editor E = SP.edit();

            E.putBoolean(PREFERENCES_KEY_HEADPHONE_PAUSE, headphoneOutPause);
            E.putBoolean(PREFERENCES_KEY_HEADPHONE_PLAY, headphoneInPlay);
            E.putBoolean(PREFERENCES_KEY_SHOW_NO_AUDIO, showNoAudio);

            E.putBoolean(PREFERENCES_KEY_CLICK_BACK_UP, clickBackUp);
            E.putBoolean(PREFERENCES_KEY_VIBRATION, vibration);

            E.putString(PREFERENCES_KEY_CURRENT_FOLDER, currentFolder);
            E.putInt(PREFERENCES_KEY_REPEAT_TYPE, repeatType.num());
            E.putInt(PREFERENCES_KEY_CURRENT_FILE_NUM, currentFileNum);

            // The count limits what load reads, so when the list shrinks, old entries with higher
            // indexes stay stored but are ignored. For example, saving two bookmarks after three
            // leaves BOOKMARK_2 in place, while load stops at index 1.
            E.putInt(PREFERENCES_KEY_BOOKMARKS_COUNT, bookmarks.size());
            for (int i = 0; i < bookmarks.size(); i++) {
                E.putString(PREFERENCES_KEY_BOOKMARK_PREFIX + i, bookmarks.get(i));
            }

            // apply updates the in-memory values at once and writes to disk in the background,
            // without returning a result.
            E.apply();
        }
    }

    /**
     * Null until init has run.
     */
    public static Resources getResources() {
        return resources;
    }
}
