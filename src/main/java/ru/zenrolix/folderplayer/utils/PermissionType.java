/*
 * Lists runtime permissions with the request code and explanation string each one uses, and holds
 * the callbacks for the request in flight so a result can be routed back by its code.
 */
package ru.zenrolix.folderplayer.utils;

import android.Manifest;
import android.content.Context;

import ru.zenrolix.folderplayer.R;

public enum PermissionType {
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, 1, R.string.permission_type_explanation_read_external_storage);

    private String name;
    private int callId;
    private int explanationText;
    /**
     * These are static, so one pair of callbacks is shared by all constants, and each setter call
     * replaces the previous one.
     */
    private static Runnable onGranted;
    private static Runnable onDenied;

    PermissionType(String name, int callId, int explanationText) {
        this.name = name;
        this.callId = callId;
        this.explanationText = explanationText;
    }

    public String getName() {
        return name;
    }

    public int getCallId() {
        return callId;
    }

    public String getExplanationText(Context context) {
        return context.getResources().getString(explanationText);
    }

    public Runnable getOnGranted() {
        return onGranted;
    }

    public void setOnGranted(Runnable _onGranted) {
        onGranted = _onGranted;
    }

    public Runnable getOnDenied() {
        return onDenied;
    }

    public void setOnDenied(Runnable _onDenied) {
        onDenied = _onDenied;
    }

    /**
     * Searches the constants in order and returns null for a code that no constant uses, such as
     * another screen's request.
     */
    public static PermissionType byCallId(int callId) {
        for (PermissionType pt : values()) {
            if (pt.getCallId() == callId) {
                return pt;
            }
        }
        return null;
    }
}
