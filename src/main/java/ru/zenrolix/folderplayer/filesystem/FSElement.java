package ru.zenrolix.folderplayer.filesystem;

import java.io.File;
import java.util.ArrayList;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.utils.Preferences;

public class FSElement {
    // path to internal memory
    public static final String EMMC_PATH = "/";
    // path to external memory
    public static final String SD_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    // path to root folder, use for open root
    public static final String ROOT_PATH = "ROOT";
    // path to bookmarks folder, use for open bookmarks
    public static final String BOOKMARKS_PATH = "BOOKMARKS";

    // extensions for audio-files
    private static final String[] AUDIO_EXTS = new String[] {"mp3", "m4a", "amr", "mid", "midi", "flac", "aac", "wav", "wma", "ogg", "flac"};

    // type of current element
    private FileType type;
    // file object
    private File file;
    // path of current element
    private String path;
    // id of audio-file in folder, use only when type == AUDIO
    private int audioPos;

    /**
     * Creator of class
     *
     * @param _path : path to file or folder
     * @param back: is Back type need to use
     * @param _audioPos: position of current audio file
     */
    FSElement(String _path, boolean back, int _audioPos) {
        init(_path, back, _audioPos);
    }

    FSElement(String _path, boolean back) {
        init(_path, back, -1);
    }

    FSElement(String path, int audioPos) {
        init(path, false, audioPos);
    }

    /**
     * Creator of class
     * @param path create object from path
     */
    public FSElement(String path) {
        init(path, false, -1);
    }
    
    /**
     * Creator of class, initializes root object
     */
    public FSElement() {
        init(ROOT_PATH, false, -1);
    }

    /**
     * Initialize element
     *
     * @param _path   : path to file or folder
     * @param back: is this must be Back element needed to use
     * @param _audioPos: position of current audio file
     */
    private void init(String _path, boolean back, int _audioPos) {
        path = _path;
        file = null;
        type = calcType(path, back);
        // audioPos is kept only for AUDIO elements; every other type stores -1, so getAudioPos()
        // returning -1 means "not audio" regardless of what the caller passed.
        audioPos = type == FileType.AUDIO ? _audioPos : -1;
    }

    /**
     * Get path of current element
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Get name of current element
     * @return name
     */
    public String getName() {
        switch (type) {
            case ROOT: return "";
            case UNDEFINED: return "";
            case BOOKMARKS: return Preferences.getResources().getString(R.string.file_bookmarks);
            case SD: return Preferences.getResources().getString(R.string.file_sd);
            case EMMC: return Preferences.getResources().getString(R.string.file_emmc);
            case BACK: return Preferences.getResources().getString(R.string.file_back);
            // Reached only for types that have a File (EMMC/SD are handled above), i.e. DIR, AUDIO
            // and FILE.
            default: return file.getName();
        }
    }

    /**
     * Get path to parent folder
     * @return parent, or null if there is no parent
     */
    private String getParentPath() {
        String parent = null;
        switch (type) {
            case ROOT:
            case UNDEFINED:
            case BACK: break;
            case BOOKMARKS:
            case SD:
            case EMMC: parent = ROOT_PATH; break;
            // May return null for a top-level path, in which case no BACK entry is added.
            default: parent = file.getParent(); break;
        }
        return parent;
    }

    /**
     * Check that current element is folder.
     * Return <tt>true</tt> if <tt>type</tt> is any folder type
     * (<tt>ROOT</tt>, <tt>BACK</tt>, <tt>BOOKMARKS</tt>, <tt>SD</tt>, <tt>EMMC</tt>, <tt>DIR</tt>),
     * otherwise <tt>false</tt>
     *
     * @return whether .type is folder type or not
     */
    public boolean isFolder() {
        return type.isFolder();
    }

    /**
     * Get icon id of current element. It depends on type
     * @return icon, or 0 if no icon
     */
    public int getIcon() {
        return type.getIcon();
    }

    /**
     * Get list of elements in this folder, including files
     *
     * @return new <tt>ArrayList</tt><<tt>FSElement</tt>> with folders and files. If current element isn't is folder type then return null
     */
    public ArrayList<FSElement> list() {
        return list(true);
    }

    /**
     * Get list of elements in this folder (with parent element)
     * @param includeFiles add or not non-audio files to list
     * @return new <tt>ArrayList</tt><<tt>FSElement</tt>> with folders and files. If current element isn't is folder type then return null
     */
    public ArrayList<FSElement> list(boolean includeFiles) {
        return list(false, includeFiles);
    }

    /**
     * Get list of elements in this folder.
     * Parent element is added only if not onlyAudio.
     * @param onlyAudio add only audio files
     * @param includeFiles add or not non-audio files to list
     * @return new <tt>ArrayList</tt><<tt>FSElement</tt>> with folders and files. If current element isn't is folder type then return null
     */
    public ArrayList<FSElement> list(boolean onlyAudio, boolean includeFiles) {
        ArrayList<FSElement> list = null;
        switch (type) {
            // folders
            case ROOT:
                list = rootList();
                break;
            case BOOKMARKS:
                // Bookmarks are stored as full paths, so the prefix is empty.
                list = elementsFromPaths(getBookmarksList(), "", onlyAudio, includeFiles);
                break;
            case SD:
            case EMMC:
            case DIR:
                // A "/" separator is appended, so EMMC ("/") produces "//name" paths; these no
                // longer equal EMMC_PATH or SD_PATH, so children are typed as DIR or files. Any
                // other type leaves list null.
                list = elementsFromPaths(file.list(), file.getPath()+"/", onlyAudio, includeFiles);
                break;
        }
        return list;
    }

    /**
     * Get array of path for bookmarks
     */
    private String[] getBookmarksList() {
        // A snapshot copy is made so the loop in elementsFromPaths works on a fixed array.
        String[ ] res = new String[Preferences.bookmarks.size()];
        for (int i=0; i<res.length; i++) {
            res[i] = Preferences.bookmarks.get(i);
        }
        return res;
    }

    /**
     * Get ArrayList of FSElement objects from paths.
     * @param paths list of file names
     * @param prefix file names prefix
     * @param onlyAudio add only audio files
     * @param includeFiles add or not non-audio files to list
     * @return list of FSElement objects
     */
    private ArrayList<FSElement> elementsFromPaths(String[] paths, String prefix, boolean onlyAudio, boolean includeFiles) {
        ArrayList<FSElement> res = new ArrayList<>();
        // add parent object
        if (!onlyAudio) {
            String parent = getParentPath();
            // The parent entry is built with back=true, so it becomes a BACK element whatever its
            // path is, and it is always first in the list.
            if (parent!=null) res.add(new FSElement(parent, true));
        }
        // add elements objects
        int audioCount = 0;
        // A folder the platform cannot list gives null, which lists as empty.
        for (String fileName : paths != null ? paths : new String[0]) {
            // The index passed is the count of audio files already accepted, so audio positions
            // are contiguous from 0 and skip folders, plain files and unreadable entries. Example:
            // dir, a.mp3, x.txt, b.ogg gives a.mp3 = 0, b.ogg = 1.
            FSElement el = new FSElement(prefix+fileName, audioCount);
            // UNDEFINED entries (missing or unreadable) are always dropped; with onlyAudio only
            // AUDIO entries survive.
            if (el.type!=FileType.UNDEFINED && (!onlyAudio || el.type==FileType.AUDIO)) {
                if (includeFiles || el.type!=FileType.FILE){
                    res.add(el);
                    // Counted only after the element is added, so positions match the order of
                    // audio entries in the returned list.
                    if (el.type==FileType.AUDIO) audioCount += 1;
                }
            }
        }
        return res;
    }

    /**
     * Get file type of this element
     * @return FileType.xxx
     */
    public FileType getType() {
        return type;
    }

    /**
     * Get list of root folders: EMMC-folder, SD-folder, bookmarks-folder.
     * SD-folder isn't added if external memory isn't mounted.
     * @return list of folders elements
     */
    private ArrayList<FSElement> rootList() {
        ArrayList<FSElement> res = new ArrayList<>();
        // add EMMC-folder
        res.add(new FSElement(EMMC_PATH));
        // add SD-folder
        if (android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED) ||
                android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
            FSElement sd = new FSElement(SD_PATH);
            // The SD entry is added only if its path is readable and is typed SD, not UNDEFINED.
            if (sd.getType()==FileType.SD) res.add(sd);
        }
        // add bookmarks
        res.add(new FSElement(BOOKMARKS_PATH));
        return res;
    }

    /**
     * Calculate type of file from <tt>_path</tt> parameter
     * @param _path path to file
     * @param back is need to use Back type
     * @return <tt>BACK</tt> if <tt>back</tt> parameter <tt>true</tt>,<br/>
     *         <tt>ROOT</tt> if <tt>path</tt> equal <tt>ROOT_PATH</tt>,<br/>
     *         <tt>BOOKMARKS</tt> if <tt>path</tt> equal <tt>BOOKMARKS_PATH</tt>,<br/>
     *         <tt>EMMC</tt> if <tt>path</tt> equal <tt>EMMC_PATH</tt>,<br/>
     *         <tt>SD</tt> if <tt>path</tt> equal <tt>SD_PATH</tt>,<br/>
     *         <tt>DIR</tt> if <tt>path</tt> is directory,<br/>
     *         <tt>AUDIO</tt> if <tt>path</tt> is audio-file,<br/>
     *         <tt>FILE</tt> if <tt>path</tt> is non-audio-file,
     *         <tt>UNDEFINED</tt> if <tt>path</tt> is non-exist or unreadable file
     */
    private FileType calcType(String _path, boolean back) {
        FileType type;
        // back
        if (back) {
            type = FileType.BACK;
        }
        // paths
        else if (_path.equals(ROOT_PATH)) {
            type = FileType.ROOT;
        }
        else if (_path.equals(BOOKMARKS_PATH)) {
            type = FileType.BOOKMARKS;
        }
        // real files
        else {
            // file is assigned only on this branch; for ROOT, BOOKMARKS and BACK it stays null,
            // which is why getName and getParentPath handle those types before touching file.
            file = new File(_path);
            // The existence and readability check runs before the EMMC and SD comparisons, so an
            // unreadable storage root becomes UNDEFINED rather than EMMC or SD.
            if (!(file.exists() && file.canRead())) {
                type = FileType.UNDEFINED;
            }
            else if (_path.equals(EMMC_PATH)) {
                type = FileType.EMMC;
            }
            else if (_path.equals(SD_PATH)) {
                type = FileType.SD;
            }
            else if (file.isDirectory()) {
                type = FileType.DIR;
            }
            else {
                // The extension test runs on the full path and is case-insensitive, so
                // "/music/a.MP3" counts as audio.
                type = isAudio(_path) ? FileType.AUDIO : FileType.FILE;
            }
        }
        return type;
    }

    /**
     * Check is this file is audio file.
     * Return <tt>true</tt> if {@link #getExt(String)} is one of <tt>AUDIO_EXTS</tt> extensions,
     * otherwise <tt>false</tt>
     * @return whether this file is audio file
     */
    private boolean isAudio(String path) {
        String ext = getExt(path);
        boolean res = false;
        for (int i=0; i<AUDIO_EXTS.length && !res; i++) {
            res = AUDIO_EXTS[i].equalsIgnoreCase(ext);
        }
        return res;
    }

    /**
     * Get extension of file.
     * Example: for "/1/2/my_file.txt" result will be "txt" <br/>
     * for <i>filename</i> without extension result will be empty string ("")
     * @param fileName full path to file
     * @return extension of file, can be empty (when filename hasn't extension)
     */
    private String getExt(String fileName) {
        int pointPos = fileName.lastIndexOf('.');
        // The last dot anywhere in the path is used, so a dotted folder name with an extensionless
        // file yields the folder's tail, e.g. "/a.b/c" gives "b/c". A trailing dot yields "".
        return pointPos>=0 ? fileName.substring(pointPos+1,fileName.length()) : "";
    }

    /**
     * Get current position of audio file in folder
     * @return position, or -1 if this isn't audio file
     */
    public int getAudioPos() {
        return audioPos;
    }

    public void setAudioPos(int _audioPos) {
        audioPos = _audioPos;
    }

    /**
     * Check if current element is parent for element
     *
     * @param element to check elements
     * @return true if current elements is parent, else false
     */
    public boolean isParentFor(FSElement element) {
        // A plain string prefix test: "/music" is also reported as parent of "/music2/x". BACK and
        // UNDEFINED on either side always give false.
        return element==null ||
                type==FileType.BACK || type==FileType.UNDEFINED ||
                element.getType()==FileType.BACK || element.getType()==FileType.UNDEFINED ? false : element.getPath().startsWith(path);
    }

    /**
     * Check if current element is parent for file by path
     *
     * @param path to check
     * @return true if current elements is parent, else false
     */
    public boolean isParentFor(String path) {
        // Only a DIR can be a parent here; ROOT, SD, EMMC and BOOKMARKS always return false, as do
        // null and empty paths. The folder itself counts; a sibling whose name only starts the
        // same way does not.
        return path==null || path.length()<=0 || type!=FileType.DIR ? false : (path + "/").startsWith(this.path + "/");
    }
}
