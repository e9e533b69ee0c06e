/*
 * Runs AsyncWorkTask work off the calling thread on a single background thread, then delivers the
 * result or the failure through a Handler on the looper given to startup. startup must run before
 * execute, since execute reads both sHandler and sThreadPool. Tasks run one at a time, in
 * submission order.
 */
package com.aldaza.interactionworks.server;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AsyncTaskExecutor {
    private static Handler sHandler;
    private static ExecutorService sThreadPool;

    public static void startup(Looper looper) {
        sHandler = new Handler(looper);
        sThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * After this, execute needs startup again. Tasks already queued still run, because shutdown
     * does not interrupt them, and post their callbacks to the looper they were submitted with.
     */
    public synchronized static void shutdown() {
        if (sThreadPool != null && !sThreadPool.isShutdown()) {
            sThreadPool.shutdown();
        }
        sThreadPool = null;
        sHandler = null;
    }

    public static <T> FutureTask<T> execute(final AsyncWorkTask<T> task) {
        final Handler handler = sHandler;
        Callable<T> r = new Callable<T>() {
            @Override
            public T call() throws Exception {
                // onPostExecute is posted from the worker before call returns. If doInBackground
                // throws, nothing is posted here and done handles the failure instead.
                return postResult(handler, task, task.doInBackground());
            }
        };

        FutureTask<T> future = new FutureTask<T>(r) {
            @Override
            protected void done() {
                // get rethrows a failure of doInBackground wrapped in ExecutionException, or
                // throws CancellationException if the future was cancelled. Either case posts
                // onError instead of onPostExecute.
                try {
                    get();
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onError();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };
        sThreadPool.execute(future);
        return future;
    }

    private static <T> T postResult(Handler handler, final AsyncWorkTask<T> task, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.onPostExecute(result);
            }
        });
        return result;
    }
}
