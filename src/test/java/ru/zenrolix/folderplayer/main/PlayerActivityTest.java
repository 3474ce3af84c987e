/*
 * Robolectric tests of the main browsing screen and of the FSElement and Preferences code under
 * it. Each test resets the app's statics and builds a new music folder on the shadowed SD card
 * holding a subfolder inner, two .wav files and notes.txt. Most tests point
 * Preferences.currentFolder at it before the activity starts, so the screen opens there. They act
 * by clicking list rows, dialog views and the Back key, and read the list back through its
 * adapter. The last three tests use FSElement and Preferences without an activity.
 */
package ru.zenrolix.folderplayer.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.TestEnv;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.filesystem.FileType;
import ru.zenrolix.folderplayer.player.RepeatType;
import ru.zenrolix.folderplayer.player.state.PlayerState;
import ru.zenrolix.folderplayer.player.state.PlayerStateType;
import ru.zenrolix.folderplayer.ui.view.progress_line.ProgressLine;
import ru.zenrolix.folderplayer.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private File music;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        music = TestEnv.musicFolder();
    }

    private static ListView list(PlayerActivity activity) {
        return activity.findViewById(R.id.files_list);
    }

    /** The titles of the rows, in list order. */
    private static List<String> titles(PlayerActivity activity) {
        List<String> res = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no recycled view, so rows scrolled out of
            // sight are read as well as visible ones.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            res.add(title.getText().toString());
        }
        return res;
    }

    @Test
    public void launcherStartShowsRootList() {
        // The package's launch intent must name PlayerActivity. With storage granted, the root
        // list shows its three entries with their icons; with no player state yet, the controls
        // are hidden and the progress line is inactive.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PlayerActivity.class.getName(), launch.getComponent().getClassName());
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, launch).setup().pause();

        ListView list = list(controller.get());
        assertEquals(List.of("Internal memory", "SD card", "Bookmarks"), titles(controller.get()));
        assertEquals(R.mipmap.ic_navigation_emmc, TestEnv.icon(TestEnv.row(list, "Internal memory"), R.id.icon));
        assertEquals(R.mipmap.ic_navigation_sd, TestEnv.icon(TestEnv.row(list, "SD card"), R.id.icon));
        assertEquals(R.mipmap.ic_navigation_bookmark, TestEnv.icon(TestEnv.row(list, "Bookmarks"), R.id.icon));
        assertEquals(View.GONE, controller.get().findViewById(R.id.control_buttons).getVisibility());
        assertFalse(((ProgressLine) controller.get().findViewById(R.id.position_progress)).isActive());
        controller.destroy();
    }

    @Test
    public void startAsksPermissionThenOpensSavedFolder() {
        Preferences.currentFolder = music.getPath();
        // Storage is not granted here, so starting asks for it with request code 1.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup().pause();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // turned while the prompt is still up, before any folder is open
        controller.recreate();

        shadowOf(app).grantPermissions(STORAGE);
        // The result goes to the recreated activity. Once storage is granted, it opens the saved
        // folder with Back first and lists the subfolder and the audio files; notes.txt stays
        // hidden because showing non-audio files is off after reset.
        controller.get().onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> titles = titles(controller.get());
        assertEquals("Back", titles.get(0));
        assertTrue(titles.containsAll(List.of("inner", "a.wav", "b.wav")));
        assertFalse(titles.contains("notes.txt"));
        controller.destroy();
    }

    @Test
    public void rationaleDialogComesBeforeTheRequest() {
        // When a rationale is due, start shows the explanation dialog and makes no request. The
        // request with code 1 follows only after the positive button and a short idle.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup().pause();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_type_explanation_read_external_storage),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle(10);
        assertEquals(1, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        controller.destroy();
    }

    @Test
    public void missingOrDeniedFolderFallsBackToRoot() {
        // With the saved folder missing and the permission denied, the screen ends on the root
        // list.
        Preferences.currentFolder = new File(music, "gone").getPath();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup().pause();
        controller.get().onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("Internal memory", "SD card", "Bookmarks"), titles(controller.get()));
        controller.destroy();
    }

    @Test
    public void browseEntersFoldersAndGoesBackToTheOldPosition() {
        // Twenty extra folders make the list long enough that selecting position 12 really scrolls
        // it.
        for (int i = 0; i < 20; i++) new File(music, "d" + (100 + i)).mkdirs();
        Preferences.currentFolder = music.getPath();
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        PlayerActivity activity = controller.get();
        ListView list = list(activity);
        assertEquals(R.mipmap.ic_navigation_up, TestEnv.icon(TestEnv.row(list, "Back"), R.id.icon));
        assertEquals(R.mipmap.ic_navigation_folder, TestEnv.icon(TestEnv.row(list, "inner"), R.id.icon));
        assertEquals(R.mipmap.ic_navigation_audio, TestEnv.icon(TestEnv.row(list, "a.wav"), R.id.icon));

        list.setSelection(12);
        TestEnv.idle(10);
        int position = list.getFirstVisiblePosition();
        assertTrue(position > 0);
        // inner is empty, so entering it shows only Back. Coming back out must restore the first
        // visible position from before entering.
        TestEnv.row(list, "inner").performClick();
        assertEquals(List.of("Back"), titles(activity));
        TestEnv.row(list, "Back").performClick();
        TestEnv.idle(10);
        assertTrue(titles(activity).contains("a.wav"));
        assertEquals(position, list.getFirstVisiblePosition());

        // the Back key goes up while "back goes up" is on, up to the SD card and the root
        TestEnv.row(list, "inner").performClick();
        // Each press goes up one level: from inner to the music folder, then to the SD card that
        // lists it, then to the root. Only a further press at the root finishes the screen.
        activity.onBackPressed();
        assertTrue(titles(activity).contains("a.wav"));
        activity.onBackPressed();
        assertTrue(titles(activity).contains(music.getName()));
        activity.onBackPressed();
        assertEquals(List.of("Internal memory", "SD card", "Bookmarks"), titles(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void backKeyClosesTheScreenWhenGoingUpIsOff() {
        Preferences.currentFolder = music.getPath();
        // With going up turned off, the first Back finishes the screen even though a folder is
        // open.
        Preferences.clickBackUp = false;
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void currentButtonOpensTheCurrentFolder() {
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        PlayerActivity activity = controller.get();
        assertTrue(titles(activity).contains("Bookmarks"));
        // This is changed after start, so the button must read the saved folder at click time.
        Preferences.currentFolder = music.getPath();
        activity.findViewById(R.id.button_current).performClick();
        assertTrue(titles(activity).containsAll(List.of("a.wav", "b.wav")));
        controller.destroy();
    }

    @Test
    public void bookmarksAreAddedListedAndRemoved() {
        Preferences.currentFolder = music.getPath();
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        PlayerActivity activity = controller.get();
        ListView list = list(activity);

        // a file has no bookmark menu
        assertFalse(TestEnv.row(list, "a.wav").performLongClick());
        // A long click on a folder opens the add dialog; clicking its background view confirms and
        // stores the folder's full path.
        assertTrue(TestEnv.row(list, "inner").performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add bookmark", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.background).performClick();
        assertEquals(List.of(new File(music, "inner").getPath()), Preferences.bookmarks);

        // Two Backs climb from the music folder to the SD card and then to the root. There,
        // Bookmarks lists Back and the bookmarked folder and hides the empty-list hint.
        TestEnv.row(list, "Back").performClick();
        TestEnv.row(list, "Back").performClick();
        TestEnv.row(list, "Bookmarks").performClick();
        assertEquals(List.of("Back", "inner"), titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.bookmark_info).getVisibility());

        // A long click on a listed bookmark offers removal. Removing it empties both the
        // preference and the list, and brings the hint back.
        assertTrue(TestEnv.row(list, "inner").performLongClick());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove bookmark", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.background).performClick();
        assertTrue(Preferences.bookmarks.isEmpty());
        assertEquals(List.of("Back"), titles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_info).getVisibility());
        controller.destroy();
    }

    @Test
    public void settingsSaveAppliesCancelDropsAndStopKeepsThem() {
        Preferences.currentFolder = music.getPath();
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        PlayerActivity activity = controller.get();

        activity.findViewById(R.id.button_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The checkboxes start from the current values: non-audio files off, Back going up on.
        assertEquals(R.mipmap.ic_checkbox_no, TestEnv.icon(dialog.getWindow().getDecorView(), R.id.button_no_audio_icon));
        assertEquals(R.mipmap.ic_checkbox_yes, TestEnv.icon(dialog.getWindow().getDecorView(), R.id.button_back_up_icon));
        // Toggles change only the dialog, so showNoAudio stays false until Save. Save applies both
        // toggles and reloads the list, so notes.txt appears.
        dialog.findViewById(R.id.button_no_audio).performClick();
        dialog.findViewById(R.id.button_vibration).performClick();
        assertEquals(R.mipmap.ic_checkbox_yes, TestEnv.icon(dialog.getWindow().getDecorView(), R.id.button_no_audio_icon));
        assertFalse(Preferences.showNoAudio);
        dialog.findViewById(R.id.button_save).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Preferences.showNoAudio);
        assertFalse(Preferences.vibration);
        assertTrue(titles(activity).contains("notes.txt"));

        // The dialog reference from the first opening is used again, so the test expects the same
        // dialog to be shown. Cancel must drop these three toggles and leave the defaults.
        activity.findViewById(R.id.button_settings).performClick();
        dialog.findViewById(R.id.button_in_play).performClick();
        dialog.findViewById(R.id.button_out_pause).performClick();
        dialog.findViewById(R.id.button_back_up).performClick();
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(Preferences.headphoneInPlay);
        assertTrue(Preferences.headphoneOutPause);
        assertTrue(Preferences.clickBackUp);

        // Stopping is expected to save: the statics are overwritten afterwards, and load() must
        // bring back the values Save applied.
        controller.stop().destroy();
        Preferences.showNoAudio = false;
        Preferences.vibration = true;
        Preferences.load();
        assertTrue(Preferences.showNoAudio);
        assertFalse(Preferences.vibration);
    }

    @Test
    public void recreateKeepsTheFolderAndThePlayerState() {
        Preferences.currentFolder = music.getPath();
        ActivityController<PlayerActivity> controller = TestEnv.startApp();
        TestEnv.row(list(controller.get()), "inner").performClick();
        // Broadcasting a PAUSE state with a length of 120000 ms to the screen reveals the
        // controls.
        PlayerState state = new PlayerState();
        state.type = PlayerStateType.PAUSE;
        state.fileLength = TestEnv.LENGTH;
        app.sendBroadcast(state.fillIntent(new Intent(PlayerActivity.PLAYER_BROADCAST_ACTION)));
        TestEnv.idle(10);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.control_buttons).getVisibility());

        // startApp left the controller paused, so it is resumed before recreate. The new activity
        // must keep the inner folder and the controls, show the length as 00:02:00 (120000 ms is
        // two minutes) and show the play icon of a paused player.
        controller.resume().recreate().pause();
        PlayerActivity activity = controller.get();
        assertEquals(List.of("Back"), titles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_buttons).getVisibility());
        assertEquals("00:02:00", ((TextView) activity.findViewById(R.id.length)).getText().toString());
        assertEquals(R.mipmap.ic_media_play, TestEnv.icon(activity.getWindow().getDecorView(), R.id.button_play_pause));
        controller.destroy();
    }

    @Test
    public void elementsAreTypedByPathAndFile() throws Exception {
        // The element built with no argument is the root, and the special paths map to their own
        // types.
        assertEquals(FileType.ROOT, new FSElement().getType());
        assertEquals(FileType.BOOKMARKS, new FSElement(FSElement.BOOKMARKS_PATH).getType());
        assertEquals(FileType.EMMC, new FSElement(FSElement.EMMC_PATH).getType());
        assertEquals(FileType.SD, new FSElement(FSElement.SD_PATH).getType());
        assertEquals(FileType.DIR, new FSElement(music.getPath()).getType());
        // A file name ending in upper-case .MP3 is still typed as audio.
        File upper = new File(music, "loud.MP3");
        TestEnv.writeWav(upper);
        assertEquals(FileType.AUDIO, new FSElement(upper.getPath()).getType());
        assertEquals(FileType.FILE, new FSElement(new File(music, "notes.txt").getPath()).getType());
        // A path that does not exist is UNDEFINED, and a folder has no audio position, -1.
        assertEquals(FileType.UNDEFINED, new FSElement(new File(music, "gone").getPath()).getType());
        assertEquals(-1, new FSElement(new File(music, "inner").getPath()).getAudioPos());
        // A folder is a parent of its child and of itself, but inn is not a parent of inner, so a
        // shared name prefix is not enough.
        assertTrue(new FSElement(music.getPath()).isParentFor(new File(music, "inner").getPath()));
        assertTrue(new FSElement(music.getPath()).isParentFor(music.getPath()));
        File sibling = new File(music, "inn");
        assertTrue(sibling.mkdir());
        assertFalse(new FSElement(sibling.getPath()).isParentFor(new File(music, "inner").getPath()));
        assertFalse(new FSElement(FSElement.SD_PATH).isParentFor(music.getPath()));
        // An element made before its folder is deleted lists only a Back entry, and listing a file
        // gives null.
        FSElement removed = new FSElement(sibling.getPath());
        assertTrue(sibling.delete());
        assertEquals(FileType.BACK, removed.list().get(0).getType());
        assertEquals(1, removed.list().size());
        assertNull(new FSElement(upper.getPath()).list());
    }

    @Test
    public void audioPositionsCountOnlyAudioInListOrder() {
        // The full list starts with a Back entry pointing to the SD card, the music folder's
        // parent.
        List<FSElement> all = new FSElement(music.getPath()).list(false, true);
        assertEquals(FileType.BACK, all.get(0).getType());
        assertEquals(FSElement.SD_PATH, all.get(0).getPath());
        List<FSElement> audio = new FSElement(music.getPath()).list(true, false);
        assertEquals(2, audio.size());
        int expected = 0;
        // Audio elements must be numbered 0 and 1 in list order and match the audio-only list at
        // that index; every other element has -1.
        for (FSElement element : all) {
            if (element.getType() == FileType.AUDIO) {
                assertEquals(expected, element.getAudioPos());
                assertEquals(audio.get(expected).getPath(), element.getPath());
                expected++;
            } else {
                assertEquals(-1, element.getAudioPos());
            }
        }
        assertEquals(2, expected);
        // The five entries are Back, inner, the two .wav files and notes.txt; the one-argument
        // list returns one fewer.
        assertEquals(5, all.size());
        assertEquals(4, new FSElement(music.getPath()).list(false).size());
    }

    @Test
    public void preferencesRoundTripKeepsEverySetting() {
        // Save and load run after init with the application; every value set before saving must
        // come back after the fields are overwritten and reloaded.
        Preferences.init(app);
        Preferences.repeatType = RepeatType.RANDOM;
        Preferences.currentFolder = music.getPath();
        Preferences.currentFileNum = 1;
        Preferences.headphoneInPlay = true;
        Preferences.bookmarks.add("/one");
        Preferences.bookmarks.add("/two");
        Preferences.save();

        Preferences.repeatType = RepeatType.FOLDER;
        Preferences.currentFolder = "ROOT";
        Preferences.currentFileNum = 0;
        Preferences.headphoneInPlay = false;
        Preferences.bookmarks.clear();
        Preferences.load();
        assertEquals(RepeatType.RANDOM, Preferences.repeatType);
        assertEquals(music.getPath(), Preferences.currentFolder);
        assertEquals(1, Preferences.currentFileNum);
        assertTrue(Preferences.headphoneInPlay);
        assertEquals(List.of("/one", "/two"), Preferences.bookmarks);
    }
}
