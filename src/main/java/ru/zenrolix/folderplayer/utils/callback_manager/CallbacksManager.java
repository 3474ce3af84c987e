/*
 * Keeps a list of distinct non-null callbacks and hands each to an executor in the order they were
 * added.
 */
package ru.zenrolix.folderplayer.utils.callback_manager;

import java.util.ArrayList;
import java.util.List;

public class CallbacksManager<T> {
	private List<T> callbacks = new ArrayList<>();

	public boolean addCallback(T callback) {
		// A null callback, or one already equal to a listed callback, returns false and leaves the
		// list unchanged.
		return callback != null && !callbacks.contains(callback) ? callbacks.add(callback) : false;
	}

	public boolean removeCallback(T callback) {
		return callbacks.remove(callback);
	}

	public void clearCallbacks() {
		callbacks.clear();
	}

	public void callCallbacks(CallbackManagerExecutor<T> executor) {
		// The executor must not add or remove callbacks here, since the list iterator fails on
		// such changes.
		for (T callback : callbacks) {
			executor.callCallback(callback);
		}
	}
}
