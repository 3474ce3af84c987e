/*
 * Shows and hides the soft keyboard for one remembered view held in a static field.
 * showAndRequestFocus stores the view it is given, so a later hide closes the keyboard from that
 * same view's window.
 */
package ru.zenrolix.folderplayer.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
    private static View view = null;

    public static void init(View _view) {
        view = _view;
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showAndRequestFocus(View _view) {
        if (_view != null) {
            init(_view);

            // The keyboard is requested only when focus was actually taken.
            if (view.requestFocus()) {
                getInputMethodManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void hide() {
        if (view != null) {
            getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
