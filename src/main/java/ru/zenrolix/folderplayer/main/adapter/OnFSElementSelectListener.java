/*
 * Callbacks for a tap or long press on a listed entry and its position.
 */
package ru.zenrolix.folderplayer.main.adapter;

import ru.zenrolix.folderplayer.filesystem.FSElement;

public interface OnFSElementSelectListener {
    void onFSElementClick(FSElement fsElement, int pos);
    boolean onFSElementLongClick(FSElement fsElement, int pos);
}
