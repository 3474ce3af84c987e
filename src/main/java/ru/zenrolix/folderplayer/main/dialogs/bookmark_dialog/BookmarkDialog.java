/*
 * Builds one alert dialog with a single clickable row in the constructor, then reuses it. Each
 * show call sets the row's icon, text and click handler for the given element. Inside a BOOKMARKS
 * listing the row removes the bookmark; anywhere else it adds one.
 */
package ru.zenrolix.folderplayer.main.dialogs.bookmark_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.filesystem.FSElement;
import ru.zenrolix.folderplayer.filesystem.FileType;

public class BookmarkDialog {
    private Activity activity;
    private BookmarkAddRemoveListener listener;
    private AlertDialog dialog;

    private ImageView icon;
    private TextView title;
    private View background;

    public BookmarkDialog(Activity activity, BookmarkAddRemoveListener listener) {
        this.activity = activity;
        this.listener = listener;

        LayoutInflater li = activity.getLayoutInflater();

        // This inflation runs once, and the same views are reconfigured on every show.
        View view = li.inflate(R.layout.bookmark_menu, null);

        background = view.findViewById(R.id.background);

        icon = (ImageView) view.findViewById(R.id.icon);

        title = (TextView) view.findViewById(R.id.title);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(view);
        dialog = adb.create();
    }

    /**
     * Returns true only for DIR elements, which are the only ones that open the dialog; for any
     * other type it does nothing and returns false.
     */
    public boolean show(FSElement folder, final FSElement element) {
        boolean res = false;

        if (element.getType() == FileType.DIR) {
            res = true;
            // remove bookmark
            if (folder.getType() == FileType.BOOKMARKS) {
                icon.setImageResource(R.mipmap.ic_checkbox_no);
                title.setText(R.string.bookmark_remove);

                // Each show replaces the row's click handler, so a click acts on the element
                // passed most recently.
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemoveBookmark(element);
                        }
                        // hide keeps the dialog so the next show can reuse it.
                        dialog.hide();
                    }
                });
            }
            else {
                icon.setImageResource(R.mipmap.ic_checkbox_yes);
                title.setText(R.string.bookmark_add);

                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddBookmark(element);
                        }
                        dialog.hide();
                    }
                });
            }

            dialog.show();
        }

        return res;
    }
}
