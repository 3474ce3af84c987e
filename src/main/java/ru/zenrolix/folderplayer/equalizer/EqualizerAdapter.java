/*
 * Feeds the scheme list straight from the EqualizerManager singleton, with the manager index
 * serving as both row position and id. Each row shows a scheme's name, lock state and an editor.
 * Tapping a row makes that scheme current; its menu icon offers duplicate, rename and delete
 * actions. Every data change goes through notifyDataSetChanged, which also scrolls the list
 * smoothly to the current scheme.
 */
package ru.zenrolix.folderplayer.equalizer;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;
import ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor.EqualizerSchemeEditor;
import ru.zenrolix.folderplayer.utils.Vibrate;

public class EqualizerAdapter extends BaseAdapter {
   private EqualizerActivity activity;

   public EqualizerAdapter(EqualizerActivity activity) {
      this.activity = activity;
   }

   @Override
   public int getCount() {
      // Read from the manager on every call, so added or removed schemes appear once
      // notifyDataSetChanged runs.
      return EqualizerManager.getInstance(activity).getSchemasCount();
   }

   @Override
   public Object getItem(int position) {
      // Items are not exposed; getView fetches each scheme from the manager by position.
      return null;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      if (view == null) {
         // Recycled views skip inflation, so every piece of row state below is set again on each
         // bind.
         view = LayoutInflater.from(activity).inflate(R.layout.equalizer_list_item, null);
      }
      final EqualizerScheme scheme = EqualizerManager.getInstance(activity).getScheme(position);
      // A missing scheme hides the row while keeping its space in the list.
      if (scheme == null) {
         view.setVisibility(View.INVISIBLE);
      } else {
         view.setVisibility(View.VISIBLE);
         final TextView textTitle = (TextView) view.findViewById(R.id.text_title);
         final EqualizerSchemeEditor schemeEditor =
               (EqualizerSchemeEditor) view.findViewById(R.id.scheme_editor);
         final View imageMenu = view.findViewById(R.id.image_menu);
         final View imageLocked = view.findViewById(R.id.image_locked);
         imageLocked.setVisibility(scheme.isEditable() ? View.GONE : View.VISIBLE);
         textTitle.setText(scheme.getName());
         schemeEditor.setScheme(scheme);
         // The current row is highlighted and its editor handed to the activity, so edits in the
         // top editor refresh this row.
         if (EqualizerManager.getInstance(activity).getCurrentSchemeNum() == position) {
            activity.setCurrentListSchemeEditor(schemeEditor);
            textTitle.setTextColor(ContextCompat.getColor(activity, R.color.primary));
            view.setBackgroundResource(R.drawable.button_select_background);
         } else {
            // A reused view that last showed the current row no longer does, so the reference is
            // cleared; otherwise onSchemeEdited would refresh a row for another scheme.
            if (activity.getCurrentListSchemeEditor() == schemeEditor) {
               activity.setCurrentListSchemeEditor(null);
            }
            textTitle.setTextColor(ContextCompat.getColor(activity, R.color.fg));
            view.setBackgroundResource(R.drawable.button_background);
         }
         // Listeners are recreated on each bind so they capture this bind's position and scheme,
         // not those of a recycled view.
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Vibrate.vibrate();
               // Updates the manager first, then redraws the highlight, then rebinds the top
               // editor to the new current scheme.
               EqualizerManager.getInstance(activity).setCurrentSchemeNum(position);
               notifyDataSetChanged();
               activity.onCurrentSchemeChanged();
            }
         });
         imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Vibrate.vibrate();
               activity.showSchemeMenu(scheme, imageMenu, new EqualizerActivityPopupMenuCallback() {
                  @Override
                  public void onItemSelected(MenuItem menuItem) {
                     onSchemeMenuClicked(menuItem, scheme, position);
                  }
               });
            }
         });
      }
      return view;
   }

   @Override
   public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      activity.scrollToCurrent(false);
   }

   /**
    * Ids come from the two popup menus; an unmatched id does nothing beyond the vibration.
    */
   private void onSchemeMenuClicked(MenuItem menuItem, final EqualizerScheme scheme, final int pos) {
      Vibrate.vibrate();
      switch (menuItem.getItemId()) {
         case R.id.menu_item_equalizer_duplicate:
            duplicateScheme(scheme);
            break;
         case R.id.menu_item_equalizer_rename:
            activity.showRenameDialog(scheme.getName(), new EqualizerActivityRenameDialogCallback() {
               @Override
               public void onRenameDialogResult(String newName) {
                  // setName replaces separator characters, so the displayed name can differ from
                  // what was typed.
                  scheme.setName(newName);
                  notifyDataSetChanged();
               }
            });
            break;
         case R.id.menu_item_equalizer_delete:
            // The top editor is rebound before the list refresh, because removal may change which
            // scheme the manager reports as current.
            EqualizerManager.getInstance(activity).removeScheme(pos);
            activity.onCurrentSchemeChanged();
            notifyDataSetChanged();
            break;
      }
   }

   /**
    * clone copies the column array, so editing the copy leaves the source untouched; the activity
    * editor then shows whatever the manager reports as current after addScheme.
    */
   public void duplicateScheme(EqualizerScheme scheme) {
      EqualizerScheme newScheme = scheme.clone();
      newScheme.setEditable(true);
      EqualizerManager.getInstance(activity).addScheme(newScheme);
      activity.onCurrentSchemeChanged();
      notifyDataSetChanged();
   }
}
