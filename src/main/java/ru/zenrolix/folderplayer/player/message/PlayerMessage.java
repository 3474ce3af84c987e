/*
 * A command for the player: a type plus an optional int and string argument. fillIntent writes it
 * into an Intent's extras, and the Intent constructor reads it back. Both sides use the same three
 * extra keys, and the type travels as its PlayerMessageType.num code.
 */
package ru.zenrolix.folderplayer.player.message;

import android.content.Intent;

public class PlayerMessage {

    private final static String PARAM_TYPE = "PARAM_TYPE";
    private final static String PARAM_STR_VALUE = "PARAM_STR_VALUE";
    private final static String PARAM_INT_VALUE = "PARAM_INT_VALUE";

    public PlayerMessageType type;
    public String strValue;
    public int intValue;

    /**
     * The package-private default is a STOP message with an empty string and a zero int.
     */
    PlayerMessage() {
        init(PlayerMessageType.STOP, "", 0);
    }

    public PlayerMessage(PlayerMessageType _type) {
        init(_type, "", 0);
    }

    public PlayerMessage(PlayerMessageType _type, int _intValue) {
        init(_type, "", _intValue);
    }

    public PlayerMessage(PlayerMessageType _type, int _intValue, String _strValue) {
        init(_type, _strValue, _intValue);
    }

    public PlayerMessage(Intent intent) {
        init(intent);
    }

    private void init(PlayerMessageType _type, String _strValue, int _intValue) {
        type = _type;
        strValue = _strValue;
        intValue = _intValue;
    }

    /**
     * Missing extras fall back to STOP, an empty string and 0, so an Intent without them reads as
     * a stop command. hasExtra is checked so that strValue is empty rather than null when the key
     * is absent.
     */
    private void init(Intent intent) {
        type = PlayerMessageType.byNum(intent.getIntExtra(PARAM_TYPE, PlayerMessageType.STOP.num()));
        strValue = (intent.hasExtra(PARAM_STR_VALUE) ? intent.getStringExtra(PARAM_STR_VALUE) : "");
        intValue = intent.getIntExtra(PARAM_INT_VALUE, 0);
    }

    /**
     * Adds the extras to the given Intent and returns it, so a new Intent can be built and filled
     * in one expression, as the widget's button intents are.
     */
    public Intent fillIntent(Intent intent) {
        intent.putExtra(PARAM_TYPE, type.num());
        intent.putExtra(PARAM_INT_VALUE, intValue);
        intent.putExtra(PARAM_STR_VALUE, strValue);
        return intent;
    }

}
