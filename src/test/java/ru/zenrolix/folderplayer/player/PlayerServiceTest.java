/*
 * Runs PlayerActivity and PlayerService together under Robolectric. Tests click the activity's
 * views, take each queued message Intent from TestEnv and hand it to one service that is built on
 * first use, then move the clock so the shadow MediaPlayer prepares or reaches a file's end.
 * Assertions read the newest MediaPlayer caught by the create listener, plus the activity's views,
 * the notification, the app widget and Preferences. Helpers share the fields set in setUp and the
 * running startId, so player() works only after a play. The last two tests check RepeatType,
 * PlayerMessage and PlayerState directly.
 */
package ru.zenrolix.folderplayer.player;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.TestEnv;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.DefaultEqualizerScheme;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.main.PlayerActivity;
import ru.zenrolix.folderplayer.player.message.PlayerMessage;
import ru.zenrolix.folderplayer.player.message.PlayerMessageType;
import ru.zenrolix.folderplayer.player.state.PlayerState;
import ru.zenrolix.folderplayer.player.state.PlayerStateType;
import ru.zenrolix.folderplayer.ui.Widget;
import ru.zenrolix.folderplayer.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback as the user runs it: the activity sends its messages, the test does the host's part of
 * delivering them to PlayerService and of moving the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer made during the test, in creation order, filled by the create listener
     * from setUp; player() takes the last entry as the current one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File music;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    private ServiceController<PlayerService> service;
    /**
     * Pre-incremented before each startCommand, so the service sees ids 1, 2, 3 and so on within
     * one test instance.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Registered before the app starts, so a player made during startup is recorded as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        music = TestEnv.musicFolder();
        // Set before startApp so the activity's list opens on the test music folder, where rows
        // are found by file name.
        Preferences.currentFolder = music.getPath();
        controller = TestEnv.startApp();
        activity = controller.get();
    }

    /** Hands the app's next message to the service and lets the player prepare. */
    private PlayerMessage deliver() {
        Intent intent = TestEnv.nextMessage();
        // The service is built lazily on the first message and reused for the rest of the test, so
        // later commands reach the same instance and its player.
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        // Moves the clock by PREPARE so the shadow player can finish preparing and be started
        // before any check on playing().
        TestEnv.idle(TestEnv.PREPARE);
        // Decodes the same Intent that was delivered, so a test can check the type and values the
        // activity sent.
        return new PlayerMessage(intent);
    }

    /** What the activity's timer does each second: ask the service for its state. */
    private void poll() {
        // The GET_INFO message is built here rather than taken from TestEnv's queue; idling one
        // unit then lets the state reply reach the activity, so its views are checked only after
        // poll.
        service.withIntent(new PlayerMessage(PlayerMessageType.GET_INFO).fillIntent(new Intent(app, PlayerService.class))).startCommand(0, ++startId);
        TestEnv.idle(1);
    }

    private PlayerMessage play(String name) {
        TestEnv.row(activity.findViewById(R.id.files_list), name).performClick();
        return deliver();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        deliver();
    }

    /** The resource a button of the main screen was drawn from. */
    private int icon(int id) {
        return TestEnv.icon(activity.getWindow().getDecorView(), id);
    }

    /**
     * Throws IndexOutOfBoundsException while no player exists, so it is only called after a file
     * has been played.
     */
    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** The name of the file the current player plays, or null when it does not play. */
    private String playing() {
        ShadowMediaPlayer shadow = shadowOf(player());
        // Only a STARTED player counts, so a paused, prepared or released one gives null.
        if (shadow.getState() != ShadowMediaPlayer.State.STARTED) return null;
        for (String name : new String[]{"a.wav", "b.wav"}) {
            if (DataSource.toDataSource(new File(music, name).getPath()).equals(shadow.getDataSource())) return name;
        }
        // A started player whose source is neither test file gives "?", which fails any name
        // assertion.
        return "?";
    }

    private int titleColor(String name) {
        return ((TextView) TestEnv.row(activity.findViewById(R.id.files_list), name).findViewById(R.id.title)).getCurrentTextColor();
    }

    @Test
    public void tapOnAudioRowPlaysTheFolderFromThatFile() {
        ListView list = activity.findViewById(R.id.files_list);
        // The index among audio files that the adapter holds for b.wav; the SET_FILE message must
        // carry it, with the folder path as its string.
        int audioPos = ((FSElement) list.getAdapter().getItem(TestEnv.position(list, "b.wav"))).getAudioPos();
        PlayerMessage message = play("b.wav");
        assertEquals(PlayerMessageType.SET_FILE, message.type);
        assertEquals(music.getPath(), message.strValue);
        assertEquals(audioPos, message.intValue);
        assertEquals("b.wav", playing());

        poll();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The test files are two minutes long and the clock has not moved since play, so the
        // position is still zero.
        assertEquals("00:02:00", ((TextView) activity.findViewById(R.id.length)).getText().toString());
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.position)).getText().toString());
        int primary = app.getColor(R.color.primary);
        assertEquals(primary, titleColor("b.wav"));
        assertEquals(app.getColor(R.color.fg), titleColor("a.wav"));

        // After going up to the parent folder, the row of the folder that holds the playing file
        // is also drawn in the primary color.
        TestEnv.row(activity.findViewById(R.id.files_list), "Back").performClick();
        assertEquals(primary, titleColor(music.getName()));
        controller.destroy();
    }

    @Test
    public void transportPausesResumesSkipsAndStops() {
        play("a.wav");
        // Each click sends one message through deliver, so a pause followed by a resume leaves the
        // same player started again.
        click(R.id.button_play_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals(R.mipmap.ic_media_play, icon(R.id.button_play_pause));
        click(R.id.button_play_pause);
        assertEquals("a.wav", playing());
        assertEquals(R.mipmap.ic_media_pause, icon(R.id.button_play_pause));

        click(R.id.button_next);
        assertEquals("b.wav", playing());
        click(R.id.button_prev);
        assertEquals("a.wav", playing());

        // the end of a file starts the next one by itself
        TestEnv.idle(TestEnv.LENGTH);
        TestEnv.idle(TestEnv.PREPARE);
        assertEquals("b.wav", playing());

        // Held before stop so the test can check that this very player is released (state END)
        // while the service stops itself.
        MediaPlayer last = player();
        click(R.id.button_stop);
        assertEquals(View.GONE, activity.findViewById(R.id.control_buttons).getVisibility());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        controller.destroy();
    }

    @Test
    public void repeatButtonCyclesModesThatNextAndEndOfFileFollow() {
        // Repeat-all is the mode after setUp.
        play("a.wav");
        assertEquals(R.mipmap.ic_repeat_all, icon(R.id.button_repeat));
        // Not followed by deliver: the next message delivered must be the NEXT that click sends.
        activity.findViewById(R.id.button_repeat).performClick();
        assertEquals(RepeatType.ONE, Preferences.repeatType);
        assertEquals(R.mipmap.ic_repeat_one, icon(R.id.button_repeat));
        // In ONE mode, both next and reaching the end of the file restart the same file.
        click(R.id.button_next);
        assertEquals("a.wav", playing());
        TestEnv.idle(TestEnv.LENGTH);
        TestEnv.idle(TestEnv.PREPARE);
        assertEquals("a.wav", playing());

        activity.findViewById(R.id.button_repeat).performClick();
        assertEquals(R.mipmap.ic_repeat_random, icon(R.id.button_repeat));
        // RANDOM moves off the current file, as nextNum(0, 2, false) gives 1 in
        // repeatTypeNextNumAtBothEnds, so prev from a.wav lands on b.wav.
        click(R.id.button_prev);
        assertEquals("b.wav", playing());

        // the mode is kept across restarts
        controller.stop();
        // Overwriting the in-memory value makes load read RANDOM back from storage instead of
        // keeping it.
        Preferences.repeatType = RepeatType.FOLDER;
        Preferences.load();
        assertEquals(RepeatType.RANDOM, Preferences.repeatType);
        controller.start().pause();
        // RANDOM.next() is FOLDER, so one click wraps to the repeat-all icon.
        activity.findViewById(R.id.button_repeat).performClick();
        assertEquals(R.mipmap.ic_repeat_all, icon(R.id.button_repeat));
        controller.destroy();
    }

    @Test
    public void touchOnTheProgressLineSeeksToThatFraction() {
        play("a.wav");
        poll();
        View progress = activity.findViewById(R.id.position_progress);
        TestEnv.idle(10);
        // A quarter of the way across the padded content area, so the seek target is LENGTH/4: 30
        // s for the two-minute files, shown as 00:00:30.
        float x = progress.getPaddingLeft() + (progress.getWidth() - progress.getPaddingLeft() - progress.getPaddingRight()) / 4f;
        long now = SystemClock.uptimeMillis();
        progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        // ACTION_DOWN alone queues no message; the seek is sent only on ACTION_UP.
        assertNull(TestEnv.nextMessage());
        progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        PlayerMessage message = deliver();
        assertEquals(PlayerMessageType.SET_POSITION, message.type);
        assertEquals(TestEnv.LENGTH / 4, message.intValue);
        // The player's position must lie within 100 of LENGTH/4.
        assertEquals(TestEnv.LENGTH / 4, player().getCurrentPosition(), 100);
        poll();
        assertEquals("00:00:30", ((TextView) activity.findViewById(R.id.position)).getText().toString());
        controller.destroy();
    }

    @Test
    public void notificationShowsTheTitleAndItsButtonsSendMessages() {
        play("a.wav");
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // While playing, the service runs in the foreground with notification id 1.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        // Applying the RemoteViews gives a real view, so the test can read its title and icon and
        // click its buttons.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("a.wav", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(R.mipmap.ic_media_pause, TestEnv.icon(view, R.id.play));

        int[] buttons = {R.id.prev, R.id.play, R.id.next, R.id.close};
        PlayerMessageType[] types = {PlayerMessageType.PREV, PlayerMessageType.PLAY_PAUSE, PlayerMessageType.NEXT, PlayerMessageType.STOP};
        // Buttons and expected types are paired by index; each click queues one message that is
        // read without being delivered, so playback stays unchanged through the loop.
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(types[i], new PlayerMessage(TestEnv.nextMessage()).type);
        }
        controller.destroy();
    }

    @Test
    public void widgetIsInactiveWhenStoppedAndWorksWhilePlaying() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget_inactive);
        // Before playback the widget shows the inactive layout, which has no title view.
        assertNull(widgets.getViewFor(id).findViewById(R.id.title));

        play("a.wav");
        View view = widgets.getViewFor(id);
        assertEquals("a.wav", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(R.mipmap.ic_media_pause, TestEnv.icon(view, R.id.play));
        view.findViewById(R.id.play).performClick();
        assertEquals(PlayerMessageType.PLAY_PAUSE, deliver().type);
        // The widget's view is fetched again after each delivery so the check sees the update sent
        // after that message.
        assertEquals(R.mipmap.ic_media_play, TestEnv.icon(widgets.getViewFor(id), R.id.play));
        widgets.getViewFor(id).findViewById(R.id.next).performClick();
        assertEquals(PlayerMessageType.NEXT, deliver().type);
        assertEquals("b.wav", ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString());

        widgets.getViewFor(id).findViewById(R.id.close).performClick();
        assertEquals(PlayerMessageType.STOP, deliver().type);
        assertNull(widgets.getViewFor(id).findViewById(R.id.title));
        controller.destroy();
    }

    private void headset(int state) {
        // ACTION_HEADSET_PLUG's state extra is 0 for unplugged and 1 for plugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        TestEnv.idle(1);
    }

    @Test
    public void headsetPlugAndUnplugFollowTheirSettings() {
        play("a.wav");
        // With the settings left by setUp, unplugging pauses and plugging back in does not resume.
        headset(0);
        assertNull(playing());
        headset(1);
        assertNull(playing());
        // Turning headphoneInPlay on makes a plug resume; turning headphoneOutPause off then makes
        // an unplug leave playback running.
        Preferences.headphoneInPlay = true;
        headset(1);
        assertEquals("a.wav", playing());
        Preferences.headphoneOutPause = false;
        headset(0);
        assertEquals("a.wav", playing());
        controller.destroy();
    }

    @Test
    public void focusLossPausesAndRegainResumesOnlyWhatItPaused() {
        play("a.wav");
        // The listener the service gave with its last focus request; calling it plays the system's
        // part.
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(playing());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("a.wav", playing());

        // After a user pause, a focus gain must not resume.
        click(R.id.button_play_pause);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(playing());

        // A loss that paused nothing, and a pause by the user after the loss, are both kept.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(playing());
        // Resume, lose focus (which pauses), then the user resumes and pauses again; the later
        // gain must keep that user pause.
        click(R.id.button_play_pause);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        click(R.id.button_play_pause);
        click(R.id.button_play_pause);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(playing());
        controller.destroy();
    }

    /** The last Equalizer made for the current player's audio session. */
    private Equalizer equalizer() {
        Equalizer res = null;
        // Keeps the last match, since sessions is a LinkedHashMap in creation order and one
        // session may have had several Equalizers.
        for (Map.Entry<Equalizer, Integer> entry : SessionEqualizer.sessions.entrySet()) {
            if (entry.getValue() == player().getAudioSessionId()) res = entry.getKey();
        }
        return res;
    }

    @Test
    @Config(shadows = SessionEqualizer.class)
    public void eachNewFileGetsTheEqualizerWithTheCurrentScheme() {
        // sessions is static and outlives each test, so it is cleared first.
        SessionEqualizer.sessions.clear();
        EqualizerManager manager = EqualizerManager.getInstance(app);
        manager.setCurrentSchemeNum(DefaultEqualizerScheme.pop.ordinal());
        play("a.wav");
        for (String file : new String[]{"a.wav", "b.wav"}) {
            assertEquals(file, playing());
            Equalizer equalizer = equalizer();
            assertTrue(equalizer.getEnabled());
            assertEquals(5, equalizer.getNumberOfBands());
            for (short band = 0; band < 5; band++) {
                float value = manager.getCurrentScheme().getColumn(band);
                // The expected level is -RANGE + RANGE*(1+value), which equals RANGE*value: with
                // RANGE 1500, a column of 0.5 gives 750 millibels.
                assertEquals((short) (-SessionEqualizer.RANGE + SessionEqualizer.RANGE * (1 + value)), equalizer.getBandLevel(band));
            }
            click(R.id.button_next);
            // After next, the old Equalizer has been released, so calling it throws
            // IllegalStateException.
            assertThrows(IllegalStateException.class, equalizer::getEnabled);
        }
        // The pop scheme is not flat at band 0, so the band checks above do not all compare zeros.
        assertTrue(manager.getCurrentScheme().getColumn(0) > 0);
        controller.destroy();
    }

    @Test
    public void messagesWhileOffStopTheServiceWithoutPlaying() {
        service = Robolectric.buildService(PlayerService.class).create();
        for (PlayerMessageType type : new PlayerMessageType[]{PlayerMessageType.PLAY_PAUSE, PlayerMessageType.NEXT, PlayerMessageType.SET_POSITION}) {
            // PLAY_PAUSE, NEXT and SET_POSITION with value 10 reach a service that has no file;
            // none may make a player or a foreground notification, and the service stops itself.
            service.withIntent(new PlayerMessage(type, 10).fillIntent(new Intent(app, PlayerService.class))).startCommand(0, ++startId);
        }
        assertTrue(players.isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        controller.destroy();
    }

    @Test
    public void repeatTypeNextNumAtBothEnds() {
        // FOLDER wraps around: forward from the last of 5 (index 4) gives 0, backward from 0 gives
        // 4, and otherwise it steps by one; ONE keeps the index in either direction.
        assertEquals(0, RepeatType.FOLDER.nextNum(4, 5, false));
        assertEquals(4, RepeatType.FOLDER.nextNum(0, 5, true));
        assertEquals(3, RepeatType.FOLDER.nextNum(2, 5, false));
        assertEquals(2, RepeatType.ONE.nextNum(2, 5, true));
        // RANDOM with one file must give 0; with two files it gives 1 from 0.
        assertEquals(0, RepeatType.RANDOM.nextNum(0, 1, false));
        assertEquals(1, RepeatType.RANDOM.nextNum(0, 2, false));
        for (RepeatType type : RepeatType.values()) {
            assertEquals(type, RepeatType.byNum(type.num()));
        }
        assertEquals(RepeatType.FOLDER, RepeatType.RANDOM.next());
        controller.destroy();
    }

    @Test
    public void messageAndStateRoundTripsAndDefaults() {
        PlayerMessage message = new PlayerMessage(new PlayerMessage(PlayerMessageType.SET_FILE, 3, "/music").fillIntent(new Intent()));
        assertEquals(PlayerMessageType.SET_FILE, message.type);
        assertEquals(3, message.intValue);
        assertEquals("/music", message.strValue);
        // An Intent with no extras decodes to STOP, an empty string and 0.
        PlayerMessage empty = new PlayerMessage(new Intent());
        assertEquals(PlayerMessageType.STOP, empty.type);
        assertEquals("", empty.strValue);
        assertEquals(0, empty.intValue);
        for (PlayerMessageType type : PlayerMessageType.values()) {
            assertEquals(type, PlayerMessageType.byNum(type.num()));
        }

        PlayerState state = new PlayerState();
        state.type = PlayerStateType.PAUSE;
        state.fileLength = 5000;
        state.filePosition = 1200;
        PlayerState fromIntent = new PlayerState(state.fillIntent(new Intent()));
        Bundle bundle = new Bundle();
        state.saveToBundle(bundle);
        PlayerState fromBundle = new PlayerState();
        fromBundle.loadFromBundle(bundle);
        // A copy made through an Intent and one made through a Bundle must both keep type, length
        // and position.
        for (PlayerState copy : new PlayerState[]{fromIntent, fromBundle}) {
            assertEquals(PlayerStateType.PAUSE, copy.type);
            assertEquals(5000, copy.fileLength);
            assertEquals(1200, copy.filePosition);
        }
        PlayerState none = new PlayerState(new Intent());
        assertEquals(PlayerStateType.OFF, none.type);
        assertEquals(0, none.fileLength);
        // byNum(7) is expected to give OFF, the same type that a bare Intent decodes to.
        assertEquals(PlayerStateType.OFF, PlayerStateType.byNum(7));
        controller.destroy();
    }
}
