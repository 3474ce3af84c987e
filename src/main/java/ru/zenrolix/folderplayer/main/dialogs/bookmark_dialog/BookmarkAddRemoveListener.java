/*
 * Receives the folder the bookmark dialog chose to add or remove.
 */
package ru.zenrolix.folderplayer.main.dialogs.bookmark_dialog;

import ru.zenrolix.folderplayer.filesystem.FSElement;

public interface BookmarkAddRemoveListener {
    void onAddBookmark(FSElement element);
    void onRemoveBookmark(FSElement element);
}
