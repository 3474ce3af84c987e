/*
 * Screen that lists the equalizer schemes held by the EqualizerManager singleton and edits the
 * current one in a top editor. EqualizerAdapter builds the rows and calls back here to open popup
 * menus and rename dialogs, to scroll, and to record which row's editor shows the current scheme.
 * Edits made in the top editor reach that row editor and the manager through onSchemeEdited.
 * Manager state is saved on back press and again on destroy.
 */
package ru.zenrolix.folderplayer.equalizer;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;
import ru.zenrolix.folderplayer.ui.activity.BaseActivity;
import ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor.EqualizerSchemeEditor;
import ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor.EqualizerSchemeEditorCallback;
import ru.zenrolix.folderplayer.ui.view.frequency_views.FrequenciesLine;
import ru.zenrolix.folderplayer.utils.KeyboardHelper;
import ru.zenrolix.folderplayer.utils.Utils;
import ru.zenrolix.folderplayer.utils.Vibrate;

public class EqualizerActivity extends BaseActivity implements
      View.OnClickListener, EqualizerSchemeEditorCallback {
   @SuppressWarnings("unused")
   private static final String TAG = EqualizerActivity.class.getSimpleName();
   /**
    * schemeEditor is the top editor bound to the manager's current scheme; currentListSchemeEditor
    * is the list row editor showing that same scheme, set and cleared by the adapter while it
    * binds rows.
    */
   private EqualizerSchemeEditor schemeEditor, currentListSchemeEditor;
   private ListView listSchemas;
   /**
    * Makes onResume jump to the current scheme only on the first resume, so later returns to the
    * screen keep the user's scroll position.
    */
   private boolean initialized;
   private EqualizerAdapter adapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_equalizer);
      FrequenciesLine frequenciesLine = (FrequenciesLine) findViewById(R.id.frequencies_line);
      frequenciesLine.setFrequencies(EqualizerManager.getInstance(this).getBandsFreq());

      adapter = new EqualizerAdapter(this);
      listSchemas = (ListView) findViewById(R.id.list_schemas);
      listSchemas.setAdapter(adapter);

      schemeEditor = (EqualizerSchemeEditor) findViewById(R.id.scheme_editor);
      schemeEditor.setCallback(this);

      // Binds the top editor after the list is set up, so it shows whatever scheme the manager
      // currently marks as current.
      updateCurrentScheme();

      findViewById(R.id.button_back).setOnClickListener(this);
      findViewById(R.id.button_new).setOnClickListener(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (!initialized) {
         initialized = true;
         scrollToCurrent(true);
      }
   }

   @Override
   public void onClick(View v) {
      // Only the back and new buttons register this listener, so any view other than the back
      // button is taken to be the new button.
      Vibrate.vibrate();
      if (v.getId() == R.id.button_back) {
         finish();
      } else {
         // Duplicating the current scheme is how a new scheme is made; the copy is always
         // editable, even when its source is locked.
         adapter.duplicateScheme(EqualizerManager.getInstance(this).getCurrentScheme());
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Saves as soon as the user leaves with the system back key; onDestroy saves again, which
      // also covers the layout's back button, since that only calls finish().
      EqualizerManager.getInstance(this).save();
      finish();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EqualizerManager.getInstance(this).save();
   }

   /**
    * Called by the adapter after a selection, deletion or duplication so the top editor is rebound
    * to the manager's new current scheme.
    */
   public void onCurrentSchemeChanged() {
      updateCurrentScheme();
   }

   /**
    * The adapter passes the row editor when it binds the current position and passes null when
    * that view is reused for another row.
    */
   public void setCurrentListSchemeEditor(EqualizerSchemeEditor currentListSchemeEditor) {
      this.currentListSchemeEditor = currentListSchemeEditor;
   }

   public EqualizerSchemeEditor getCurrentListSchemeEditor() {
      return currentListSchemeEditor;
   }

   private void updateCurrentScheme() {
      EqualizerScheme scheme = EqualizerManager.getInstance(this).getCurrentScheme();
      schemeEditor.setScheme(scheme);
   }

   @Override
   public void onSchemeEdited(EqualizerScheme scheme) {
      // Null when no bound row shows the current scheme; in that case only the manager is
      // notified.
      if (currentListSchemeEditor != null) {
         currentListSchemeEditor.notifySchemeChanged();
      }
      EqualizerManager.getInstance(this).notifySchemeChanged();
   }

   /**
    * Chooses the menu resource from isEditable, so locked schemes get a different set of actions;
    * every picked item goes to the callback and is reported as handled.
    */
   public void showSchemeMenu(final EqualizerScheme scheme, View form,
                              final EqualizerActivityPopupMenuCallback callback) {
      PopupMenu popupMenu = new PopupMenu(this, form);
      int id = scheme.isEditable() ?
            R.menu.equalizer_item_popup_editable : R.menu.equalizer_item_popup_not_editable;
      popupMenu.getMenuInflater().inflate(id, popupMenu.getMenu());
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem item) {
            callback.onItemSelected(item);
            return true;
         }
      });
      popupMenu.show();
   }

   /**
    * Save with blank text shows a toast and keeps the dialog open; otherwise the text goes to the
    * callback and the dialog closes. Cancel closes it without calling the callback.
    */
   public void showRenameDialog(String name, final EqualizerActivityRenameDialogCallback callback) {
      View view = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
      final EditText textName = (EditText) view.findViewById(R.id.text_name);
      View buttonSave = view.findViewById(R.id.button_save);
      View buttonCancel = view.findViewById(R.id.button_cancel);
      textName.setText(name);
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setView(view);
      final AlertDialog dialog = adb.create();
      buttonCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Vibrate.vibrate();
            dialog.dismiss();
         }
      });
      buttonSave.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Vibrate.vibrate();
            String text = textName.getText().toString();
            if (Utils.isBlank(text)) {
               Toast.makeText(EqualizerActivity.this, R.string.equalizer_rename_dialog_warning_empty_name,
                             Toast.LENGTH_SHORT).show();
            } else {
               callback.onRenameDialogResult(text);
               dialog.dismiss();
            }
         }
      });
      dialog.show();
      KeyboardHelper.showAndRequestFocus(textName);
   }

   /**
    * When immediately is true the list jumps with setSelection; otherwise it animates. The null
    * check covers calls made before onCreate has bound the list.
    */
   public void scrollToCurrent(boolean immediately) {
      if (listSchemas != null) {
         // The adapter uses manager indexes as row positions, so the current scheme's index is
         // also its list position.
         int position = EqualizerManager.getInstance(this).getCurrentSchemeNum();
         if (immediately) {
            listSchemas.setSelection(position);
         } else {
            listSchemas.smoothScrollToPosition(position);
         }
      }
   }
}
