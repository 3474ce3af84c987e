/*
 * Called after Save has copied the edited values into Preferences.
 */
package ru.zenrolix.folderplayer.main.dialogs.settings_dialog;

public interface SettingsDialogSaveListener {
    void onSettingsChanged();
}
