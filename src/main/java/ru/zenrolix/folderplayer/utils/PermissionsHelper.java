/*
 * Requests one runtime permission and runs a success or failure callback on the UI thread.
 * requestPermission takes one of three paths: it runs the success callback at once, shows a
 * one-time explanation dialog, or stores both callbacks in the PermissionType and asks the system,
 * using the type's call id as the request code. The hosting activity must pass its permission
 * result to activityRequestPermissionResult, which finds the type by that code and runs the stored
 * callback.
 */
package ru.zenrolix.folderplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ru.zenrolix.folderplayer.R;

public class PermissionsHelper {
    public static final String TAG = PermissionsHelper.class.getName();

    public static void requestPermission(final Activity activity, final PermissionType type, final Runnable onOk, final Runnable onFail) {
        requestPermission(activity, type, onOk, onFail,true);
    }

    private static void requestPermission(final Activity activity, final PermissionType type, final Runnable onOk, final Runnable onFail, boolean needShowExplanation) {
        if (ContextCompat.checkSelfPermission(activity, type.getName()) == PackageManager.PERMISSION_GRANTED) {
            runRunnable(activity, onOk);
            Log.d(TAG, "Permission " + type.getName() + " request result: 'PERMISSION_GRANTED'");
        } else {
            // needShowExplanation is true only on the first pass, so the dialog appears at most
            // once per call before the system prompt.
            if (needShowExplanation && ActivityCompat.shouldShowRequestPermissionRationale(activity, type.getName())) {

                showExplanation(activity, type.getExplanationText(activity), new Runnable() {
                    @Override
                    public void run() {
                        requestPermission(activity, type, onOk, onFail,false);
                    }
                });
            } else {
                // The callbacks must be stored before the request, because the result arrives
                // later through activityRequestPermissionResult.
                type.setOnGranted(onOk);
                type.setOnDenied(onFail);
                ActivityCompat.requestPermissions(activity, new String[]{type.getName()}, type.getCallId());
            }
        }
    }

    private static void showExplanation(Context context, String explanation, final Runnable after) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setMessage(explanation);

        adb.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        after.run();
                    }
                });

        // Cancelling the dialog also continues to the system request, just as the Yes button does.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                after.run();
            }
        });

        adb.show();
    }

    public static void activityRequestPermissionResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        final PermissionType type = PermissionType.byCallId(requestCode);
        // A code that matches no PermissionType makes this call do nothing.
        if (type != null) {
            Runnable action;
            // An empty result array counts as denied, so the failure callback runs. Only the first
            // entry is read, since one permission is requested at a time.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission " + type.getName() + " request result: 'PERMISSION_GRANTED'");
                action = type.getOnGranted();
            } else {
                Log.d(TAG, "Permission " + type.getName() + " request result: 'PERMISSION_DENIED'");
                action = type.getOnDenied();
            }
            runRunnable(activity, action);
        }

    }

    /**
     * Null callbacks are skipped.
     */
    private static void runRunnable(final Activity activity, Runnable runnable) {
        if (runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
