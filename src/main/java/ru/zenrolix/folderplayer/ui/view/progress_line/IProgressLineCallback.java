/*
 * Receives ProgressLine touches as a 0..1 fraction plus the MotionEvent action code.
 */
package ru.zenrolix.folderplayer.ui.view.progress_line;

public interface IProgressLineCallback {

    void onProgressClicked(float position, int action);
}
