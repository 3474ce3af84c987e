/*
 * Receives the non-blank name entered in the rename dialog.
 */
package ru.zenrolix.folderplayer.equalizer;

public interface EqualizerActivityRenameDialogCallback {
   void onRenameDialogResult(String result);
}
