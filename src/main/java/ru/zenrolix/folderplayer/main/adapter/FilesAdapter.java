/*
 * Supplies a folder's entries to an Android list view and sends taps and long presses to an
 * OnFSElementSelectListener. Rows are marked from shared Preferences state: the playing folder and
 * file number. notifyDataSetChanged clears lastHighlightElement and records currentFileNum,
 * getView records the marked row as it binds it, and updateIfCurrentFileNumChanged compares
 * against the recorded number to skip redraws.
 */
package ru.zenrolix.folderplayer.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.filesystem.FileType;
import ru.zenrolix.folderplayer.utils.Preferences;

public class FilesAdapter extends BaseAdapter {
    /**
     * Preferences.currentFileNum as seen at the last redraw.
     */
    private int lastAudioPos = -1;
    private LayoutInflater inflater;
    private ArrayList<FSElement> elements;
    private FSElement folder;
    private OnFSElementSelectListener listener;
    private boolean highlightElements;
    /**
     * Position of the last row bound as highlighted, or -1 if none has been bound since the last
     * redraw request.
     */
    private int lastHighlightElement;

    public FilesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        listener = null;

        // An empty FSElement fills elements at once, so getCount works before a real folder is
        // set.
        setFolder(new FSElement(), false);
    }

    public void setFolder(FSElement folder, boolean highlightElements) {
        this.folder = folder;
        this.highlightElements = highlightElements;
        // The current Preferences.showNoAudio is passed to the listing, so a change to it shows
        // only after the next setFolder call.
        elements = folder.list(false, Preferences.showNoAudio);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        lastHighlightElement = -1;
        super.notifyDataSetChanged();
        lastAudioPos = Preferences.currentFileNum;
    }

    /**
     * For example, lastAudioPos 3 with currentFileNum 4 triggers a redraw, while 3 and 3 with an
     * unchanged switch does nothing.
     */
    public void updateIfCurrentFileNumChanged(boolean highlightElements)  {
        if (highlightElements != this.highlightElements || Preferences.currentFileNum != lastAudioPos) {
            this.highlightElements = highlightElements;
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first BACK entry and delivers it as a click at position 0, returning true only
     * when a listener and such an entry both exist.
     */
    public boolean goBack() {
        boolean back = false;
        if (listener != null) {
            FSElement backElem = null;
            for (int i = 0; i < elements.size() && backElem == null; i++)  {
                FSElement elem = elements.get(i);
                if (elem.getType() == FileType.BACK) {
                    backElem = elem;
                }
            }

            if (backElem != null) {
                listener.onFSElementClick(backElem, 0);
                back = true;
            }
        }
        return back;
    }


    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old background, color and listeners, so both branches below
        // reset them.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.simple_icon_text_line, parent, false);

        final FSElement fsElement = elements.get(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(fsElement.getIcon());

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(fsElement.getName());

        // For example, with currentFileNum 2 and this folder equal to currentFolder, the row whose
        // getAudioPos() is 2 is marked, and a negative audio index never matches.
        if (highlightElements &&
                (fsElement.isParentFor(Preferences.currentFolder) || // it's selected folder
                (folder.getPath().equals(Preferences.currentFolder) && fsElement.getAudioPos() >= 0 &&
                        fsElement.getAudioPos() == Preferences.currentFileNum)) // it's selected file in current folder
                ) {
            convertView.setBackgroundResource(R.drawable.button_select_background);
            title.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.primary));
            lastHighlightElement = position;
        }
        else {
            convertView.setBackgroundResource(R.drawable.button_background);
            title.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.fg));
        }

        // Listeners are rebuilt on every bind because the captured element and position change
        // when a row is recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFSElementClick(fsElement, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onFSElementLongClick(fsElement, position);
            }
        });

        return convertView;
    }

    public void setListener(OnFSElementSelectListener listener) {
        this.listener = listener;
    }

    public int getLastHighlightElement() {
        return lastHighlightElement;
    }
}
