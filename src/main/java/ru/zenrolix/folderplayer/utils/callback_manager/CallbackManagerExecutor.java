/*
 * Defines the action that CallbacksManager.callCallbacks applies to each registered callback.
 */
package ru.zenrolix.folderplayer.utils.callback_manager;

public interface CallbackManagerExecutor<T> {
	void callCallback(T callback);
}
