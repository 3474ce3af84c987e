/*
 * A base activity that sets up shared helpers. onCreate initialises Preferences and Vibrate with
 * the activity, and onStart attaches the keyboard helper to the content view. Permission results
 * are passed to PermissionsHelper.
 */
package ru.zenrolix.folderplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import ru.zenrolix.folderplayer.utils.KeyboardHelper;
import ru.zenrolix.folderplayer.utils.PermissionsHelper;
import ru.zenrolix.folderplayer.utils.Preferences;
import ru.zenrolix.folderplayer.utils.Vibrate;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.init(this);
        Vibrate.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked for null, which findViewById returns when there is no matching view. Running in
        // onStart means a subclass has already set its layout in onCreate.
        View rootView = getRootView();
        if (rootView != null) {
            KeyboardHelper.init(rootView);
        }
    }

    private View getRootView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        PermissionsHelper.activityRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

}
