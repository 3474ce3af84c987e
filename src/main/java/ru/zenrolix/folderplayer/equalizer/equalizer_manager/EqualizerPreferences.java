package ru.zenrolix.folderplayer.equalizer.equalizer_manager;

import android.media.audiofx.Equalizer;

import ru.zenrolix.folderplayer.utils.Log;

/**
 * Band count, center frequencies and level range read once from an Equalizer.
 */
public class EqualizerPreferences {

    private static final String TAG = EqualizerPreferences.class.getSimpleName();

    private short bandsCount; //amount of frequency bands supported by equalizer
    private int [] bandsFreq; //frequencies for all bands
    private short [] range; //band level range, short array with 2 elements {MIN, MAX} in millibels

    //default options
    private void initDefaultValues() {
        bandsCount = 0;
        bandsFreq = new int[0];
        // Fallback range, used only when no equalizer is given.
        range = new short[] {-100, 100};
    }

    public EqualizerPreferences() {
        initDefaultValues();
    }

    //создаёт массив значений определённого количества полос, имеющий границы и частоты каждой полосы
    public EqualizerPreferences(Equalizer equalizer) {
        if (equalizer == null) {
            initDefaultValues();
            Log.e(TAG, "Equalizer is null, using default values");
        } else {
            bandsCount = equalizer.getNumberOfBands(); //how many bands
            range = equalizer.getBandLevelRange(); //level borders
            bandsFreq = new int[bandsCount]; //array of freq of bands
            //счётчик от 0 до границы(количества полос)
            for (short i = 0; i < bandsCount; i++) {
                // getCenterFreq returns milliHertz; integer division truncates, so 60000 becomes
                // 60 Hz.
                bandsFreq[i] = equalizer.getCenterFreq(i) / 1000; //center frequency comes in milliHertz, stored in Hz
            }
        }
    }

    public int getBandsCount() {
        return bandsCount;
    }

    public int[] getBandsFreq() {
        return bandsFreq;
    }

    /**
     * Returns the internal array, so any change a caller makes affects the min and max used here.
     */
    public short[] getRange() {
        return range;
    }

    public short getRangeMin() {
        return range[0];
    }

    public short getRangeMax() {
        return range[1];
    }
}
