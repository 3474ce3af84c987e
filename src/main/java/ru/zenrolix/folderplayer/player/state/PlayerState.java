/*
 * A snapshot of the player: its state (play, pause or off) and the current file's length and
 * position. It can be carried in Intent extras or saved in a Bundle. Both forms use the same three
 * keys and store the type as its num code. Missing keys default to OFF with zero length and zero
 * position.
 */
package ru.zenrolix.folderplayer.player.state;

import android.content.Intent;
import android.os.Bundle;

public class PlayerState {

    private final static String PARAM_TYPE = "PARAM_TYPE";
    private final static String PARAM_LENGTH = "PARAM_LENGTH";
    private final static String PARAM_POSITION = "PARAM_POSITION";

    public PlayerStateType type;
    public int fileLength;
    public int filePosition;

    /**
     * The public default is OFF, which is what Widget uses to draw its inactive layout.
     */
    public PlayerState() {
        init(PlayerStateType.OFF, 0, 0);
    }

    PlayerState(PlayerStateType _type) {
        init(_type, 0, 0);
    }

    PlayerState(PlayerStateType _type, int _length, int _position) {
        init(_type, _length, _position);
    }

    public PlayerState(Intent intent) {
        init(intent);
    }

    private void init(PlayerStateType _type, int _length, int _position) {
        type = _type;
        fileLength = _length;
        filePosition = _position;
    }

    private void init(Intent intent) {
        type = PlayerStateType.byNum(intent.getIntExtra(PARAM_TYPE, PlayerStateType.OFF.num()));
        fileLength = intent.getIntExtra(PARAM_LENGTH, 0);
        filePosition = intent.getIntExtra(PARAM_POSITION, 0);
    }

    public Intent fillIntent(Intent intent) {
        intent.putExtra(PARAM_TYPE, type.num());
        intent.putExtra(PARAM_LENGTH, fileLength);
        intent.putExtra(PARAM_POSITION, filePosition);
        return intent;
    }

    /**
     * Overwrites all three fields in place, which suits restoring saved instance state.
     * saveToBundle writes the matching keys.
     */
    public void loadFromBundle(Bundle bundle) {
        type = PlayerStateType.byNum(bundle.getInt(PARAM_TYPE, PlayerStateType.OFF.num()));
        fileLength = bundle.getInt(PARAM_LENGTH, 0);
        filePosition = bundle.getInt(PARAM_POSITION, 0);
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putInt(PARAM_TYPE, type.num());
        bundle.putInt(PARAM_LENGTH, fileLength);
        bundle.putInt(PARAM_POSITION, filePosition);
    }



}
