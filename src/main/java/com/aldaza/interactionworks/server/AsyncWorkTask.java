/*
 * Unit of work for AsyncTaskExecutor: doInBackground runs on the worker, and the callbacks run on
 * the handler's thread.
 */
package com.aldaza.interactionworks.server;

public abstract class AsyncWorkTask<T> {

    protected void onPostExecute(T data) {
    }

    protected void onError() {
    }

    protected abstract T doInBackground();
}
