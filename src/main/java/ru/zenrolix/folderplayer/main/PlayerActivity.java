/*
 * This activity is the player's main screen. It browses folders through FSElement and
 * FilesAdapter, and drives the PlayerService by sending each PlayerMessage as a startService
 * intent. The service answers through a broadcast: the receiver registered in onStart rebuilds
 * playerState from it and redraws the controls. While the activity is resumed, a timer asks for
 * GET_INFO every second, so those broadcasts keep arriving. exploringFolder is the folder on
 * screen, and listPoss holds scroll positions so that Back can return to where the user was.
 */
package ru.zenrolix.folderplayer.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.equalizer.EqualizerActivity;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.filesystem.FileType;
import ru.zenrolix.folderplayer.main.adapter.FilesAdapter;
import ru.zenrolix.folderplayer.main.adapter.OnFSElementSelectListener;
import ru.zenrolix.folderplayer.main.dialogs.bookmark_dialog.BookmarkAddRemoveListener;
import ru.zenrolix.folderplayer.main.dialogs.bookmark_dialog.BookmarkDialog;
import ru.zenrolix.folderplayer.main.dialogs.settings_dialog.SettingsDialog;
import ru.zenrolix.folderplayer.main.dialogs.settings_dialog.SettingsDialogSaveListener;
import ru.zenrolix.folderplayer.player.PlayerService;
import ru.zenrolix.folderplayer.player.message.PlayerMessage;
import ru.zenrolix.folderplayer.player.message.PlayerMessageType;
import ru.zenrolix.folderplayer.player.state.PlayerState;
import ru.zenrolix.folderplayer.player.state.PlayerStateType;
import ru.zenrolix.folderplayer.ui.activity.BaseActivity;
import ru.zenrolix.folderplayer.ui.view.progress_line.IProgressLineCallback;
import ru.zenrolix.folderplayer.ui.view.progress_line.ProgressLine;
import ru.zenrolix.folderplayer.utils.PermissionType;
import ru.zenrolix.folderplayer.utils.PermissionsHelper;
import ru.zenrolix.folderplayer.utils.Preferences;
import ru.zenrolix.folderplayer.utils.Utils;
import ru.zenrolix.folderplayer.utils.Vibrate;

public class PlayerActivity extends BaseActivity
        implements OnFSElementSelectListener, SettingsDialogSaveListener, BookmarkAddRemoveListener, IProgressLineCallback {
    // messages from player service to this activity
    public static final String PLAYER_BROADCAST_ACTION = "ru.zenrolix.folder_player.player_broadcast_action";

    // params to save instance state
    private static final String PARAM_EXPLORING_FOLDER = "PARAM_EXPLORING_FOLDER";

    // current player state
    private PlayerState playerState;

    // list of visible position for fast GoBack-function
    private Stack<Integer> listPoss;

    // views
    private ListView filesList;
    private ImageView buttonRepeat, buttonPlayPause;
    private View progress_bar, control_buttons;
    private TextView timeLength, timePosition;
    private View bookmarkInfo;
    private ProgressLine progress;
    private FilesAdapter filesAdapter;

    // settings & bookmarks dialogs controllers
    private SettingsDialog settingsDialog;
    private BookmarkDialog bookmarkDialog;

    // current folder that explored by user
    private FSElement exploringFolder;

    // receiver for messages from player service
    private BroadcastReceiver playerServiceReceiver;

    // timer for requesting current player state
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Stack of first-visible positions, pushed when a DIR is entered and popped when its Back
        // element is clicked.
        listPoss = new Stack<>();
        settingsDialog = new SettingsDialog(this, this);
        bookmarkDialog = new BookmarkDialog(this, this);

        // Created before printControls runs below, because printControls reads playerState.type.
        playerState = new PlayerState();

        buttonRepeat = (ImageView) findViewById(R.id.button_repeat);
        buttonPlayPause = (ImageView) findViewById(R.id.button_play_pause);
        progress_bar = findViewById(R.id.progress_bar);
        control_buttons = findViewById(R.id.control_buttons);
        timeLength = (TextView) findViewById(R.id.length);
        timePosition = (TextView) findViewById(R.id.position);
        bookmarkInfo = findViewById(R.id.bookmark_info);

        progress = (ProgressLine) findViewById(R.id.position_progress);
        progress.setCallback(this);

        filesAdapter = new FilesAdapter(PlayerActivity.this);
        filesAdapter.setListener(this);
        filesList = (ListView) findViewById(R.id.files_list);
        filesList.setAdapter(filesAdapter);

        // The views and adapter above must exist first, since printControls and openFolder both
        // touch them.
        printControls();

        // The folder is opened only through this request, so the list stays empty until
        // PermissionsHelper runs one of the runnables.
        requestExternalPermission();
    }

    private void requestExternalPermission() {
        // Both runnables call goToCurrentFolder, so the current folder opens whichever one
        // PermissionsHelper runs.
        PermissionsHelper.requestPermission(this, PermissionType.READ_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {
                goToCurrentFolder();
            }
        }, new Runnable() {
            @Override
            public void run() {
                goToCurrentFolder();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each broadcast replaces playerState whole from the intent, then tells the adapter
        // whether the player is active, meaning any state other than OFF.
        playerServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playerState = new PlayerState(intent);

                printControls();
                filesAdapter.updateIfCurrentFileNumChanged(playerState.type!= PlayerStateType.OFF);
            }
        };

        // Registered here and unregistered in onStop, so broadcasts update views only while the
        // activity is started. The pairing must stay balanced, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(playerServiceReceiver, new IntentFilter(PLAYER_BROADCAST_ACTION));
    }

    private void getInfo() {
        sendPlayerMessage(new PlayerMessage(PlayerMessageType.GET_INFO));
    }

    /**
     * Started in onResume and stopped in onPause, so polling happens only while the screen is in
     * front.
     */
    private void timerStart() {
        timer = new Timer();
        final TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, which only sends an intent, and the reply
                // is handled by the receiver.
                getInfo();
            }
        };
        // A delay of 0 sends the first GET_INFO at once, and then one is sent every 1000 ms.
        timer.schedule(tTask, 0, 1000);
    }

    private void timerStop() {
        // The null check lets timerStop run when no timer was started. Clearing the field leaves
        // the next timerStart to create a fresh Timer, because a cancelled Timer cannot be
        // scheduled again.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        timerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        timerStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Preferences are saved on every stop, not only on destroy, so changes to bookmarks and
        // repeat type are handed over each time the activity leaves the screen.
        super.onStop();

        // save preferences while close
        Preferences.save();

        // close receiver
        unregisterReceiver(playerServiceReceiver);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save player state
        playerState.saveToBundle(outState);

        // save exploring folder, none is open yet while the permission prompt is pending
        if (exploringFolder != null) {
            // Only the path is stored, so on restore FSElement works out the type again from the
            // path and the disk.
            outState.putString(PARAM_EXPLORING_FOLDER, exploringFolder.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // parse player state
        playerState.loadFromBundle(savedInstanceState);

        // parse exploring folder
        if (savedInstanceState.containsKey(PARAM_EXPLORING_FOLDER)) {
            exploringFolder = new FSElement(savedInstanceState.getString(PARAM_EXPLORING_FOLDER));
        }
        else {
            // With no saved folder, the screen falls back to the root element, whose path is
            // ROOT_PATH.
            exploringFolder = new FSElement();
        }

        // print current open folder
        openFolder();
        printControls();
    }

    /**
     * audioPos counts only the audio files in the folder listing. For entries a.txt, b.mp3, c.mp3,
     * FSElement gives c.mp3 position 1, and that number is sent with the folder path.
     */
    @Override
    public void onFSElementClick(FSElement element, int pos) {
        // vibrate if needed
        Vibrate.vibrate();
        // parse operation
        switch (element.getType()) {
            // audio-file
            case AUDIO:
                // send message to service to play file
                sendPlayerMessage(new PlayerMessage(PlayerMessageType.SET_FILE, element.getAudioPos(), exploringFolder.getPath()));
                break;
            // parent folder
            case BACK:
                // open parent folder and restore its list position
                exploringFolder = new FSElement(element.getPath());
                openFolder();
                // Pops the position pushed when this DIR was entered. An empty stack, as after
                // entering SD, EMMC or BOOKMARKS from root, scrolls to the top.
                filesList.setSelection(listPoss.empty() ? 0 : listPoss.pop());
                break;
            // home-folder
            case SD:
            case EMMC:
            case DIR:
            case BOOKMARKS:
                // add current visible position to stack
                if (element.getType() == FileType.DIR) {
                    listPoss.push(filesList.getFirstVisiblePosition());
                } else {
                    listPoss.clear();
                }
                // remember this folder as current folder & print it
                exploringFolder = element;
                openFolder();
                // set position of list
                filesList.setSelection(0);
                break;
            // other types of files
            default:
                break;
        }
    }

    /**
     * Send message to player service with params
     * @param message - message bundle
     */
    private void sendPlayerMessage(PlayerMessage message) {
        // Every command goes out this way, including the once-per-second GET_INFO poll. fillIntent
        // packs the message type and its arguments into the intent.
        startService(message.fillIntent(new Intent(this, PlayerService.class)));
    }

    /**
     * Print files and folders from current folder
     */
    private void openFolder() {
        // print files & folders
        filesAdapter.setFolder(exploringFolder, playerState.type!=PlayerStateType.OFF);
        // show bookmarks info if bookmarks folder is empty
        bookmarkInfo.setVisibility(exploringFolder.getType()==FileType.BOOKMARKS && filesAdapter.getCount()<=1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onFSElementLongClick(FSElement element, int pos) {
        // Returns the dialog's answer as the long-click result, so the list can tell whether the
        // event was handled.
        return bookmarkDialog.show(exploringFolder, element);
    }

    @Override
    public void onBackPressed() {
        // When clickBackUp is off, goBack is not called at all. When it is on, the default back
        // action runs only if the adapter could not go up a level.
        if (!Preferences.clickBackUp || !filesAdapter.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSettingsChanged() {
        // Also reached after each bookmark is added or removed, so the list and the bookmarks hint
        // are rebuilt.
        openFolder();
        printControls();
    }

    /**
     * Print controls button and progress if needed
     */
    private void printControls() {
        // With the player OFF, the buttons and progress bar are hidden and the text and icons are
        // left as they are.
        if (playerState.type==PlayerStateType.OFF) {
            control_buttons.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);
        }
        else {
            control_buttons.setVisibility(View.VISIBLE);
            progress_bar.setVisibility(View.VISIBLE);
            // time
            timeLength.setText(Utils.timeToString(playerState.fileLength));
            timePosition.setText(Utils.timeToString(playerState.filePosition));
            // repeat type icon
            buttonRepeat.setImageResource(Preferences.repeatType.getIcon());
            // play/pause type icon
            buttonPlayPause.setImageResource(playerState.type==PlayerStateType.PAUSE ? R.mipmap.ic_media_play : R.mipmap.ic_media_pause);
            // progress is active only while playing
            progress.setActive(playerState.type==PlayerStateType.PLAY);
            // set progress
            float pos = 0;
            // This guards against dividing by zero when the length is unknown. A position of 30
            // out of a length of 120 gives 0.25, and a length of 0 keeps 0.
            if (playerState.fileLength>0) {
                pos = (float)playerState.filePosition/playerState.fileLength;
            }
            progress.setPosition(pos);
        }
    }

    private void goToCurrentFolder() {
        // get current folder and open it
        exploringFolder = new FSElement(Preferences.currentFolder);
        // A saved folder that no longer exists or cannot be read gives UNDEFINED, so the root is
        // opened in its place.
        if (exploringFolder.getType() == FileType.UNDEFINED) exploringFolder = new FSElement();
        openFolder();
    }

    /**
     * Handler button click
     * @param view view
     */
    public void onButtonClick(View view) {
        Vibrate.vibrate();

        // Every button plays the vibration first, then is routed by its view id.
        switch (view.getId()) {
            // open equalizer
            case R.id.button_equalizer:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            // open settings
            case R.id.button_settings:
                settingsDialog.show();
                break;
            // open current folder
            case R.id.button_current:
                goToCurrentFolder();
                break;
            // change repeat type and set icon
            case R.id.button_repeat:
                // Only the preference changes here. The new icon appears only while the player
                // isn't OFF, because printControls hides the buttons otherwise.
                Preferences.repeatType = Preferences.repeatType.next();
                printControls();
                break;
            // prev-file
            case R.id.button_prev:
                sendPlayerMessage(new PlayerMessage(PlayerMessageType.PREV));
                break;
            // set play/pause operation
            case R.id.button_play_pause:
                sendPlayerMessage(new PlayerMessage(PlayerMessageType.PLAY_PAUSE));
                break;
            // next-file
            case R.id.button_next:
                sendPlayerMessage(new PlayerMessage(PlayerMessageType.NEXT));
                break;
            // stop
            case R.id.button_stop:
                sendPlayerMessage(new PlayerMessage(PlayerMessageType.STOP));
                break;
        }
    }

    private void setPos(float pos) {
        // pos is the fraction of the bar. A pos of 0.5 with fileLength 200000 sends 100000, and
        // the product is cut down to an int.
        sendPlayerMessage(new PlayerMessage(PlayerMessageType.SET_POSITION, (int)(playerState.fileLength*pos)));
    }

    @Override
    public void onProgressClicked(float pos, int action) {
        // Only the finger lifting sends a seek, so a drag across the bar makes one SET_POSITION
        // message rather than one per move.
        if (action== MotionEvent.ACTION_UP) {
            setPos(pos);
        }
    }

    @Override
    public void onAddBookmark(FSElement element) {
        // Appends the path, and onSettingsChanged then reloads the open folder so that the
        // bookmarks list shows the change.
        Preferences.bookmarks.add(element.getPath());
        onSettingsChanged();
    }

    @Override
    public void onRemoveBookmark(FSElement element) {
        int id = -1;
        // Linear search that stops at the first entry whose path equals the element's path.
        for (int i=0; i< Preferences.bookmarks.size() && id<0; i++) {
            if (Preferences.bookmarks.get(i).equals(element.getPath())) id = i;
        }
        // A path that isn't bookmarked leaves the list as it is and skips the redraw. remove(id)
        // takes an int here, so it removes by index, not by value.
        if (id>=0) {
            Preferences.bookmarks.remove(id);
            onSettingsChanged();
        }
    }
}
