/*
 * Receives the scheme each time a drag in the editor changes one of its columns.
 */
package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;

public interface EqualizerSchemeEditorCallback {
    void onSchemeEdited(EqualizerScheme scheme);
}
