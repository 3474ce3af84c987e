/*
 * Three player states, each with a fixed integer code from 0 to 2 for Intent and Bundle storage.
 */
package ru.zenrolix.folderplayer.player.state;

public enum PlayerStateType {
    PLAY,
    PAUSE,
    OFF;

    public int num() {
        switch (this) {
            case PLAY:
                return 0;
            case PAUSE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Any unknown code decodes to OFF.
     */
    public static PlayerStateType byNum(int num) {
        switch (num) {
            case 0:
                return PLAY;
            case 1:
                return PAUSE;
            default:
                return OFF;
        }
    }
}
