package ru.zenrolix.folderplayer;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.main.PlayerActivity;
import ru.zenrolix.folderplayer.player.RepeatType;
import ru.zenrolix.folderplayer.player.message.PlayerMessage;
import ru.zenrolix.folderplayer.player.message.PlayerMessageType;
import ru.zenrolix.folderplayer.utils.Preferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app state (the app keeps its settings and equalizer in statics that
 * outlive one Robolectric test), a music folder of real files, and the host's part of the work.
 */
public class TestEnv {
    public static final int LENGTH = 120000;
    public static final int PREPARE = 50;

    /**
     * The statics are cleared by reflection so the next init or getInstance starts over. The
     * assignments after that restore the defaults a fresh start would have.
     */
    public static void reset() throws Exception {
        setStatic(Preferences.class, "SP", null);
        setStatic(EqualizerManager.class, "instance", null);
        Preferences.bookmarks.clear();
        Preferences.repeatType = RepeatType.FOLDER;
        Preferences.currentFolder = Preferences.PREFERENCES_DEFAULT_CURRENT_FOLDER;
        Preferences.currentFileNum = 0;
        Preferences.headphoneOutPause = Preferences.PREFERENCES_DEFAULT_HEADPHONE_PAUSE;
        Preferences.headphoneInPlay = Preferences.PREFERENCES_DEFAULT_HEADPHONE_PLAY;
        Preferences.vibration = Preferences.PREFERENCES_DEFAULT_VIBRATION;
        Preferences.clickBackUp = Preferences.PREFERENCES_DEFAULT_CLICK_BACK_UP;
        Preferences.showNoAudio = Preferences.PREFERENCES_DEFAULT_SHOW_NO_AUDIO;
        // every file is a two minute track that takes PREPARE ms to prepare
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(LENGTH, PREPARE));
    }

    /**
     * field.set(null, …) only works on a static field. A wrong name throws NoSuchFieldException
     * and fails the test.
     */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** SD_PATH is fixed when FSElement loads; the card is made to exist and be mounted there. */
    public static File sdCard() {
        // This must come before anything reads the card, so that code sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = new File(FSElement.SD_PATH);
        sd.mkdirs();
        return sd;
    }

    /** music/ with a subfolder, two .wav files and a .txt. */
    public static File musicFolder() throws IOException {
        // The nanoTime suffix gives every call its own folder under the shared card path.
        File music = new File(sdCard(), "music" + System.nanoTime());
        new File(music, "inner").mkdirs();
        writeWav(new File(music, "a.wav"));
        writeWav(new File(music, "b.wav"));
        try (FileOutputStream out = new FileOutputStream(new File(music, "notes.txt"))) {
            out.write("not music".getBytes());
        }
        return music;
    }

    /** A real PCM .wav: 0.1 s of silence, mono, 8 kHz, 8 bit. */
    public static void writeWav(File file) throws IOException {
        int samples = 800;
        // 44 header bytes plus 800 sample bytes make an 844 byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + 800 = 836, which is the file length minus the 8 bytes of "RIFF"
        // and the size itself.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        // In order: chunk size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 8000 × 1 × 1 =
        // 8000, block align 1, 8 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        // In unsigned 8-bit PCM, 128 is the zero level, so every sample is silence.
        for (int i = 0; i < samples; i++) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /** The launcher start with the storage permission granted, then paused so its timer is off. */
    public static ActivityController<PlayerActivity> startApp() {
        // The permission is granted before the build, so start shows no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PlayerActivity.class).setup().pause();
    }

    /** The row of the list whose title is name: the one on screen, else as the adapter draws it. */
    public static View row(ListView list, String name) {
        // This lets the list lay out its children before they are searched.
        idle(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // A row that is off screen is built afresh from the adapter and is not a child of the
        // list.
        return list.getAdapter().getView(position(list, name), null, list);
    }

    /** The adapter position of the element named name. */
    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FSElement) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        // An unknown name fails the test here instead of returning -1.
        throw new AssertionError("no row " + name);
    }

    /** The resource the ImageView id under parent was drawn from. */
    public static int icon(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The next message the app sent to PlayerService, leaving out the timer's GET_INFO polls. */
    public static Intent nextMessage() {
        Intent intent;
        // GET_INFO polls are drained. The result is null once no other message is queued.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && new PlayerMessage(intent).type == PlayerMessageType.GET_INFO);
        return intent;
    }

    public static void idle(long ms) {
        // Advances the main looper clock, which runs every task that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
