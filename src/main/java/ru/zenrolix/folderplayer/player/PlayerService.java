/*
 * Started service that drives MPlayer from PlayerMessage intents, sent from the activity, the
 * widget or the notification buttons. It keeps a PlayerState and a playlist of the current folder,
 * and shares the current folder, file number, repeat mode and headphone options through
 * Preferences. Every change is broadcast to the activity, and optionally to the widget and the
 * foreground notification. Audio focus changes and headset plug events pause or resume playback.
 * If the state is OFF after any command, the service stops the player and itself.
 */
package ru.zenrolix.folderplayer.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.ArrayList;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.main.PlayerActivity;
import ru.zenrolix.folderplayer.player.message.PlayerMessage;
import ru.zenrolix.folderplayer.player.message.PlayerMessageType;
import ru.zenrolix.folderplayer.player.state.PlayerState;
import ru.zenrolix.folderplayer.player.state.PlayerStateType;
import ru.zenrolix.folderplayer.ui.Widget;
import ru.zenrolix.folderplayer.utils.Preferences;

public class PlayerService extends Service
        implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private RemoteViews notificationView;

    private MPlayer player;

    private PlayerState state;

    private ArrayList<FSElement> playlist;

    private AudioReceiver audioReceiver;
    private AudioManager audioManager;
    /**
     * True only when a focus loss paused running playback, so that regaining focus resumes it.
     */
    private boolean pausedByAnotherFocus = false;

    @Override
    public void onCreate() {
        super.onCreate();

        state = new PlayerState();
        player = new MPlayer(this);
        notificationView = new RemoteViews(getPackageName(), R.layout.notification);
        setNotificationClickIntents(notificationView);

        audioReceiver = new AudioReceiver();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(audioReceiver, intentFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(audioReceiver);
        audioManager.abandonAudioFocus(this);

        super.onDestroy();
    }

    private void setNotificationClickIntents(RemoteViews views) {
        // Each PendingIntent gets its own request code because Intents that differ only in extras
        // count as equal and would replace each other.
        views.setOnClickPendingIntent(R.id.prev,
                PendingIntent.getService(this, 0,
                        (new PlayerMessage(PlayerMessageType.PREV)).fillIntent(new Intent(this, PlayerService.class)),
                        0));

        views.setOnClickPendingIntent(R.id.play,
                PendingIntent.getService(this, 1,
                        (new PlayerMessage(PlayerMessageType.PLAY_PAUSE)).fillIntent(new Intent(this, PlayerService.class)),
                        0));

        views.setOnClickPendingIntent(R.id.next,
                PendingIntent.getService(this, 2,
                        (new PlayerMessage(PlayerMessageType.NEXT)).fillIntent(new Intent(this, PlayerService.class)),
                        0));

        views.setOnClickPendingIntent(R.id.close,
                PendingIntent.getService(this, 3,
                        (new PlayerMessage(PlayerMessageType.STOP)).fillIntent(new Intent(this, PlayerService.class)),
                        0));

        views.setOnClickPendingIntent(R.id.title,
                PendingIntent.getActivity(this, 0,
                        new Intent(this, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT),
                        0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands that arrive while a file is preparing are ignored, and a null intent skips the
        // dispatch.
        if (intent != null && !player.isPreparing()) {
            PlayerMessage message = new PlayerMessage(intent);

            switch (message.type) {
                case GET_INFO:
                    sendInfo(false);
                    break;
                case SET_POSITION:
                    if (state.type != PlayerStateType.OFF) {
                        setPosition(message.intValue);
                    }
                    break;
                case SET_FILE:
                    startFile(message.strValue, message.intValue);
                    break;
                case PLAY_PAUSE:
                    if (state.type != PlayerStateType.OFF) {
                        // A manual toggle clears the focus flag, so a later focus gain does not
                        // override the user's choice.
                        pausedByAnotherFocus = false;
                        if (state.type == PlayerStateType.PLAY) {
                            pause();
                        } else {
                            play();
                        }
                    }
                    break;
                case NEXT:
                    if (state.type != PlayerStateType.OFF) {
                        next(false);
                    }
                    break;
                case PREV:
                    if (state.type != PlayerStateType.OFF) {
                        next(true);
                    }
                    break;
                case STOP:
                    // Only the state changes here; the OFF check below stops the player, updates
                    // the widget and ends the service.
                    state.type = PlayerStateType.OFF;
                    sendInfo(false);
                    break;
             }
        }

        if (state.type == PlayerStateType.OFF) {
            player.stop();
            sendInfo(false, true);
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void setPosition(int pos) {
        player.setPos(pos);
        player.play();
        state.type = PlayerStateType.PLAY;
        sendInfo(true);
    }

    private void startFile(String folder, int num) {
        Preferences.currentFolder = folder;

        // Rebuilds the playlist from the folder, and num must be a valid index into it.
        playlist = new FSElement(folder).list(true, false);

        startFile(num);
    }

    private void startFile(int num) {
        Preferences.currentFileNum = num;
        player.startFile(playlist.get(num).getPath(), this, this);
        // The state becomes PLAY at once even though prepare is still running, so this sendInfo
        // reports position 0 and length 0.
        state.type = PlayerStateType.PLAY;
        sendInfo(true);
    }

    private void pause() {
        // The state changes only when MPlayer accepted the call, which keeps state and player in
        // step.
        if (state.type == PlayerStateType.PLAY && player.pause()) {
            state.type = PlayerStateType.PAUSE;
            sendInfo(true);
        }
    }

    private void play() {
        if (state.type == PlayerStateType.PAUSE && player.play()) {
            state.type = PlayerStateType.PLAY;
            sendInfo(true);
        }
    }

    private void next(boolean inverse) {
        // repeatType picks the index from the current number, the list size and the direction;
        // inverse is true for PREV.
        startFile(Preferences.repeatType.nextNum(Preferences.currentFileNum, playlist.size(), inverse));
    }

    private void sendInfo(boolean statusbar) {
        // The one-argument form updates the widget exactly when it updates the notification.
        sendInfo(statusbar, statusbar);
    }

    private void sendInfo(boolean statusbar, boolean widget) {
        state.filePosition = player.pos();
        state.fileLength = player.length();

        if (statusbar) {
            showNotification();
        }

        if (widget) {
            Intent widgetIntent = new Intent(this, Widget.class);
            state.fillIntent(widgetIntent);

            // Before the first SET_FILE there is no playlist, so the widget gets the state without
            // a title.
            if (playlist != null) {
                widgetIntent.putExtra(Widget.PARAM_TITLE, playlist.get(Preferences.currentFileNum).getName());
            }

            sendBroadcast(widgetIntent);
        }

        Intent intent = new Intent(PlayerActivity.PLAYER_BROADCAST_ACTION);
        try {
            state.fillIntent(intent);
            sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {
        String title = playlist.get(Preferences.currentFileNum).getName();

        Notification notification = new Notification(R.mipmap.ic_notification, title, System.currentTimeMillis());

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notificationView.setTextViewText(R.id.title, title);
        notificationView.setImageViewResource(R.id.play, (state.type == PlayerStateType.PLAY ?
                R.mipmap.ic_media_pause : R.mipmap.ic_media_play));
        notification.contentView = notificationView;

        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The same id each time replaces the existing foreground notification instead of stacking
        // new ones.
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only: binding is not supported.
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // A finished track advances forward exactly like a NEXT command.
        next(false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByAnotherFocus) {
                    pausedByAnotherFocus = false;
                    play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // The OR keeps the flag true across repeated losses. For example, playing, then a
                // transient loss, then a full loss still resumes on gain, while a loss during a
                // user pause leaves the flag false.
                pausedByAnotherFocus |= state.type == PlayerStateType.PLAY;
                pause();
                break;
        }
    }

    private class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset events are ignored once the player is OFF. play and pause check the state
            // themselves, so plugging in while already playing does nothing.
            if (state.type != PlayerStateType.OFF && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                switch (intent.getIntExtra("state", -1)) {
                    case 0: // unplugged
                        if (Preferences.headphoneOutPause) {
                            pause();
                        }
                        break;
                    case 1: // plugged
                        if (Preferences.headphoneInPlay) {
                            play();
                        }
                        break;
                }
            }
        }
    }
}
