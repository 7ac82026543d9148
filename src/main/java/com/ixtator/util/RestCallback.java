package com.ixtator.util;

/**
 * Receives the result of a background call. Both methods run on the worker thread.
 */
public interface RestCallback<T> {
	public void onRestCallbackComplete(T dataModel);

	public void onRestCallbackError(String message);
}
