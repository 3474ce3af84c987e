/*
 * Edits five boolean settings through a single dialog. show copies the values from Preferences
 * into working fields and draws the matching checkbox icons. Each toggle button flips its field
 * and redraws all five icons. Save copies the fields back to Preferences, hides the dialog and
 * notifies the listener. Cancel only hides it, so the edits are discarded: the next show reads
 * Preferences again.
 */
package ru.zenrolix.folderplayer.main.dialogs.settings_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.utils.Preferences;
import ru.zenrolix.folderplayer.utils.Vibrate;

public class SettingsDialog implements View.OnClickListener  {
    private SettingsDialogSaveListener listener;

    /**
     * Working copies. They change only in this dialog until Save writes them back.
     */
    private boolean valueBackUp;
    private boolean valueNoAudio;
    private boolean valueVibration;
    private boolean valueInPlay;
    private boolean valueOutPause;

    private ImageView buttonBackUpIcon;
    private ImageView buttonNoAudioIcon;
    private ImageView buttonVibrationIcon;
    private ImageView buttonInPlayIcon;
    private ImageView buttonOutPauseIcon;

    private AlertDialog dialog;

    public SettingsDialog(Activity activity, SettingsDialogSaveListener listener) {
        this.listener = listener;

        LayoutInflater li = activity.getLayoutInflater();

        View view = li.inflate(R.layout.settings_dialog, null);

        buttonInPlayIcon = (ImageView) view.findViewById(R.id.button_in_play_icon);
        buttonOutPauseIcon = (ImageView) view.findViewById(R.id.button_out_pause_icon);
        buttonVibrationIcon = (ImageView) view.findViewById(R.id.button_vibration_icon);
        buttonBackUpIcon = (ImageView) view.findViewById(R.id.button_back_up_icon);
        buttonNoAudioIcon = (ImageView) view.findViewById(R.id.button_no_audio_icon);

        view.findViewById(R.id.button_save).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_in_play).setOnClickListener(this);
        view.findViewById(R.id.button_out_pause).setOnClickListener(this);
        view.findViewById(R.id.button_vibration).setOnClickListener(this);
        view.findViewById(R.id.button_back_up).setOnClickListener(this);
        view.findViewById(R.id.button_no_audio).setOnClickListener(this);


        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(view);

        dialog = adb.create();
    }

    public void show() {
        // Reading before drawing matters: the icons must show the current Preferences, not edits
        // left over from a cancelled session.
        readPreferences();
        printSettings();
        dialog.show();
    }

    private void readPreferences() {
        valueBackUp = Preferences.clickBackUp;
        valueNoAudio = Preferences.showNoAudio;
        valueVibration = Preferences.vibration;
        valueInPlay = Preferences.headphoneInPlay;
        valueOutPause = Preferences.headphoneOutPause;
    }

    private void printSettings() {
        // Each icon shows the yes checkbox when its value is true and the no checkbox otherwise.
        buttonBackUpIcon.setImageResource(valueBackUp ? R.mipmap.ic_checkbox_yes : R.mipmap.ic_checkbox_no);
        buttonNoAudioIcon.setImageResource(valueNoAudio ? R.mipmap.ic_checkbox_yes : R.mipmap.ic_checkbox_no);
        buttonVibrationIcon.setImageResource(valueVibration ? R.mipmap.ic_checkbox_yes : R.mipmap.ic_checkbox_no);
        buttonInPlayIcon.setImageResource(valueInPlay ? R.mipmap.ic_checkbox_yes : R.mipmap.ic_checkbox_no);
        buttonOutPauseIcon.setImageResource(valueOutPause ? R.mipmap.ic_checkbox_yes : R.mipmap.ic_checkbox_no);
    }

    /**
     * Assigns the static fields directly, and all five are written together even if only one was
     * toggled.
     */
    private void writePreferences() {
        Preferences.clickBackUp = valueBackUp;
        Preferences.showNoAudio = valueNoAudio;
        Preferences.vibration = valueVibration;
        Preferences.headphoneInPlay = valueInPlay;
        Preferences.headphoneOutPause = valueOutPause;
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, including Save and Cancel.
        Vibrate.vibrate();

        switch (v.getId()) {
            case R.id.button_save:
                // Preferences are written before the listener is called, so onSettingsChanged
                // already sees the new values.
                writePreferences();
                dialog.hide();
                if (listener != null) {
                    listener.onSettingsChanged();
                }
                break;
            case R.id.button_cancel:
                dialog.hide();
                break;
            case R.id.button_in_play:
                // Only the working copy changes here; Preferences stay as they were until Save.
                valueInPlay = !valueInPlay;
                printSettings();
                break;
            case R.id.button_out_pause:
                valueOutPause = !valueOutPause;
                printSettings();
                break;
            case R.id.button_vibration:
                valueVibration = !valueVibration;
                printSettings();
                break;
            case R.id.button_back_up:
                valueBackUp = !valueBackUp;
                printSettings();
                break;
            case R.id.button_no_audio:
                valueNoAudio = !valueNoAudio;
                printSettings();
                break;
        }
    }
}
