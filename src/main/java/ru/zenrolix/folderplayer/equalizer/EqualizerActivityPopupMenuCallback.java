/*
 * Reports the item picked in a scheme's popup menu.
 */
package ru.zenrolix.folderplayer.equalizer;

import android.view.MenuItem;

public interface EqualizerActivityPopupMenuCallback {
   void onItemSelected(MenuItem menuItem);
}
