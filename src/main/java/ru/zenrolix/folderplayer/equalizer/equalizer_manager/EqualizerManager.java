package ru.zenrolix.folderplayer.equalizer.equalizer_manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;

import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;

/**
 * Process-wide singleton that owns the platform Equalizer and keeps its bands in step with the
 * current scheme.
 */
public class EqualizerManager {

    private static final String TAG = EqualizerManager.class.getSimpleName();

    private static EqualizerManager instance = null;

    private Equalizer equalizer;
    private EqualizerPreferences preferences; //инфа по эквалпйзеру
    private EqualizerManagerSchemasContainer schemasContainer; //схемы настройки эквалайзера (колёсики), каждая из столбцов для каждой полосы частот

    private static final int DEFAULT_AUDIO_SESSION_ID = 0;

    //точка входа
    public static EqualizerManager getInstance(Context context) {
        // No synchronization, so this lazy creation relies on being called from one thread.
        if (instance == null) {
            instance = new EqualizerManager(context);
        }

        return instance;
    }

    /**
     * Called with a player's audio session id; an existing instance is rebound to the new session,
     * and its schemes stay as they are.
     */
    public static void init(Context context, int audioSessionId) {
        if (instance == null) {
            instance = new EqualizerManager(context, audioSessionId);
        } else {
            // Rebinding releases the old Equalizer and swaps it and the preferences; the scheme is
            // written by the posted runnable in initValues.
            instance.equalizer.release();
            instance.initValues(audioSessionId);
        }
    }

    private EqualizerManager() {
    }

    //invoked from top (getInstance)
    private EqualizerManager(Context context) {
        // This throwaway player only supplies a session id and is never released here.
        MediaPlayer mp = new MediaPlayer();
        initValues(mp.getAudioSessionId());
        // The container must come after initValues, because it needs the band count read from the
        // new equalizer.
        schemasContainer = new EqualizerManagerSchemasContainer(context, preferences.getBandsCount());
        writeScheme();
    }

    private EqualizerManager(Context context, int audioSessionId) {
        initValues(audioSessionId);
        schemasContainer = new EqualizerManagerSchemasContainer(context, preferences.getBandsCount());
        writeScheme();
    }

    //invoked from EqualizerManager() and init()
    private void initValues(int audioSessionId) {
        //Equalizer - класс ядра Android, устанавливающий сигналы на полосы эквалайзера
        equalizer = new Equalizer(0, audioSessionId);
        // Enabled before any levels are written, so later setBandLevel calls take effect right
        // away.
        equalizer.setEnabled(true);
        preferences = new EqualizerPreferences(equalizer);  //инфа по эквалайзеру

        //allows to run writeScheme() at last moment, after object's initialization
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // In the constructors this runs after schemasContainer exists, which a direct call
                // inside initValues would not guarantee.
                writeScheme();
            }
        });
    }

    private void setBandValue(short num, float value) {
        // Linear map from [-1, 1] onto [min, max]; with range {-1500, 1500}, 0 gives 0, 0.5 gives
        // 750 and -1 gives -1500.
        short band = (short) (preferences.getRangeMin() + (preferences.getRangeMax() - preferences.getRangeMin()) * ((1 + value) / 2f)); //значение из [-1, 1] переводится в диапазон уровней полосы
        //задание уровня прослушки для каждой полосы
        equalizer.setBandLevel(num, band);
    }

    //applies the current scheme to the equalizer bands
    private void writeScheme() {
        EqualizerScheme currentScheme = schemasContainer.getCurrentScheme();
        // Resizes the scheme before looping, so the loop never addresses a band the equalizer
        // lacks.
        currentScheme.setColumnsCount(preferences.getBandsCount()); //invoke when getBandsCount had changed
        //цикл по полосам
        for (short i=0; i<currentScheme.getColumnsCount(); i++) {
            //задание уровня прослушки для каждой полосы
            setBandValue(i, currentScheme.getColumn(i));
        }
    }

    public int getBandsCount() {
        return preferences.getBandsCount();
    }

    public int[] getBandsFreq() {
        return preferences.getBandsFreq();
    }

    public EqualizerScheme getScheme(int num) {
        return schemasContainer.getScheme(num);
    }

    public void notifySchemeChanged() {
        writeScheme();
    }

    public void addScheme(EqualizerScheme equaliserScheme) {
        schemasContainer.addScheme(equaliserScheme);
        writeScheme();
    }

    public void removeScheme(int num) {
        schemasContainer.removeScheme(num);
        writeScheme();
    }

    public void setCurrentSchemeNum(int currentSchemeNum) {
        schemasContainer.setCurrentSchemeNum(currentSchemeNum);
        writeScheme();
    }

    public int getCurrentSchemeNum() {
        return schemasContainer.getCurrentSchemeNum();
    }

    public EqualizerScheme getCurrentScheme() {
        return  schemasContainer.getCurrentScheme();
    }

    public int getSchemasCount() {
        return schemasContainer.getSchemasCount();
    }

    public void load() {
        schemasContainer.load();
        writeScheme();
    }

    public void save() {
        schemasContainer.save();
    }
}
