/*
 * Defines the three playback repeat modes, and each one carries an icon resource and its own way
 * of choosing the next file index. num and byNum give a fixed integer form of a mode for storage
 * or passing. next cycles the modes in the order FOLDER, ONE, RANDOM, then back to FOLDER.
 */
package ru.zenrolix.folderplayer.player;

import java.util.Random;

import ru.zenrolix.folderplayer.R;

public enum RepeatType {
    FOLDER      (R.mipmap.ic_repeat_all),
    ONE         (R.mipmap.ic_repeat_one),
    RANDOM      (R.mipmap.ic_repeat_random);

    private int icon;

    RepeatType(int _icon) {
        icon = _icon;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The integer codes are fixed by this switch, not by the enum ordinal. byNum is the inverse,
     * so 0, 1 and 2 round-trip.
     */
    public int num() {
        switch (this) {
            case FOLDER:
                return 0;
            case ONE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Any number other than 0 or 1, negatives included, decodes to RANDOM.
     */
    public static RepeatType byNum(int num) {
        switch (num) {
            case 0:
                return FOLDER;
            case 1:
                return ONE;
            default:
                return RANDOM;
        }
    }

    public RepeatType next() {
        switch (this) {
            case    FOLDER:
                return ONE;
            case    ONE:
                return RANDOM;
            default:
                return FOLDER;
        }
    }

    /**
     * Picks the index after current among max files; inverse steps back instead. FOLDER wraps at
     * both ends, e.g. max 5: forward from 4 gives 0, back from 0 gives 4. ONE keeps current.
     */
    public int nextNum(int current, int max, boolean inverse) {
        switch (this) {
            case    FOLDER:
                if (inverse) {
                    return (0 == current ? max - 1 : current - 1);
                } else {
                    return (max - 1 == current ? 0 : current + 1);
                }
            case    ONE:
                return current;
            // RANDOM draws uniformly from 0 to max-1 and draws again while the result equals
            // current, so the same file does not play twice in a row. When max is 1 the loop exits
            // after one draw with 0. max must be positive, because Random.nextInt throws on a zero
            // or negative bound.
            default:
                Random random = new Random();
                int next;
                do {
                    next = random.nextInt(max);
                } while ((next == current) && (max > 1));
                return next;
        }
    }

}
