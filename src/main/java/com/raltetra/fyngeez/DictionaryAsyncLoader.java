/*
 * Opens a dictionary off the main thread and reports the outcome to an optional listener. A static
 * factory builds the loader and starts it on the shared thread pool. doInBackground calls open and
 * keeps any exception in a field. onPostExecute reads that field to choose between closing the
 * dictionary and reporting failure, or reporting success.
 */
package com.raltetra.fyngeez;

import android.os.AsyncTask;

import com.raltetra.fyngeez.exception.Logger;

import java.lang.ref.WeakReference;

public final class DictionaryAsyncLoader extends AsyncTask<BaseDictionary, Void, BaseDictionary> {
    /**
     * Held weakly so a pending load does not keep the listener alive; if it has been collected,
     * the result is dropped without notice.
     */
    private final WeakReference<LoadCallback> listener;
    private Exception error = null;

    private DictionaryAsyncLoader(LoadCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * With no listener, get returns null after the load, so nothing is notified.
     */
    public static DictionaryAsyncLoader load(BaseDictionary target) {
        return loadWith(null, target);
    }

    public static DictionaryAsyncLoader loadWith(final LoadCallback listener, final BaseDictionary target) {
        final DictionaryAsyncLoader operation = new DictionaryAsyncLoader(listener);
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing behind other
        // tasks on AsyncTask's serial executor.
        operation.executeOnExecutor(THREAD_POOL_EXECUTOR, target);
        return operation;
    }

    @Override
    protected BaseDictionary doInBackground(BaseDictionary... params) {
        BaseDictionary target = params[0];
        if (!target.isClosed()) {
            try {
                target.open();
            } catch (Exception error) {
                Logger.warnWithThrowable("ASK_DictionaryASyncLoader", "Failed to load dictionary!", error);
                // Written on the worker thread and read in onPostExecute; AsyncTask runs those two
                // calls in that order.
                this.error = error;
            }
        }
        return target;
    }

    @Override
    protected void onPostExecute(BaseDictionary target) {
        super.onPostExecute(target);

        // A dictionary that is already closed gets no close call and no callback.
        if (!target.isClosed()) {
            if (error != null) {
                target.close();
            }

            final LoadCallback callback = listener.get();
            if (callback == null) {
                return;
            }

            if (error == null) {
                callback.onLoaded(target);
            } else {
                callback.onLoadFailed(target, this.error);
            }
        }
    }

    public interface LoadCallback {
        public void onLoaded(BaseDictionary target);
        public void onLoadFailed(BaseDictionary target, Exception error);
    }
}
