/*
 * Lists the commands the player accepts and gives each a fixed integer code for use in Intent
 * extras.
 */
package ru.zenrolix.folderplayer.player.message;

public enum PlayerMessageType {
    GET_INFO,
    SET_POSITION,
    SET_FILE,
    PLAY_PAUSE,
    NEXT,
    PREV,
    STOP;

    /**
     * Codes run from 0 to 6 in declaration order, and byNum reverses them.
     */
    public int num() {
        switch (this) {
            case GET_INFO:
                return 0;
            case SET_POSITION:
                return 1;
            case SET_FILE:
                return 2;
            case PLAY_PAUSE:
                return 3;
            case NEXT:
                return 4;
            case PREV:
                return 5;
            default:
                return 6;
        }
    }

    /**
     * Any code outside 0 to 5 decodes to STOP, so an unknown code reads as a stop request.
     */
    public static PlayerMessageType byNum(int num) {
        switch (num) {
            case 0:
                return GET_INFO;
            case 1:
                return SET_POSITION;
            case 2:
                return SET_FILE;
            case 3:
                return PLAY_PAUSE;
            case 4:
                return NEXT;
            case 5:
                return PREV;
            default:
                return STOP;
        }
    }
}
