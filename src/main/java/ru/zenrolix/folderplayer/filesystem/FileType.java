/*
 * Maps each node kind to whether it opens like a folder and which icon it shows, and FSElement
 * reads both through isFolder and getIcon.
 */
package ru.zenrolix.folderplayer.filesystem;

import ru.zenrolix.folderplayer.R;

public enum FileType {
    /**
     * ROOT and UNDEFINED carry icon 0, which FSElement.getIcon reports as no icon.
     */
    ROOT(true, 0),
    BACK(true, R.mipmap.ic_navigation_up),
    EMMC(true, R.mipmap.ic_navigation_emmc),
    SD(true, R.mipmap.ic_navigation_sd),
    DIR(true, R.mipmap.ic_navigation_folder),
    BOOKMARKS(true, R.mipmap.ic_navigation_bookmark),
    AUDIO(false, R.mipmap.ic_navigation_audio),
    FILE(false, R.mipmap.ic_navigation_file),
    UNDEFINED(false, 0)
    ;

    private boolean folder;
    private int icon;

    FileType(boolean _folder, int _icon) {
        folder = _folder;
        icon = _icon;
    }

    public boolean isFolder() {
        return folder;
    }

    public int getIcon() {
        return icon;
    }
}
