package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs a Callable on an executor and hands its result (null if it threw) to a callback. */
public final class TaskRunner {
    /** When false, work sent to ExecutorHolder.defaultExecutor goes to fallbackExecutor instead. */
    public static boolean keepDefaultExecutor = false;
    /**
     * An unbounded cached pool, separate from ExecutorHolder.defaultExecutor.
     */
    public static final Executor fallbackExecutor = Executors.newCachedThreadPool();

    /**
     * Returns at once; the task completes later on executor.
     */
    public static <T> Task<T> callAsync(Executor executor, Callable<T> callable) {
        Task<T> task = new Task<>();
        executor.execute(() -> {
            T result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                // Only logged; the callback then gets null, the same as a null result.
                e.printStackTrace();
            }
            // Reached after any return or Exception, so a registered callback gets its one call.
            task.complete(result);
        });
        return task;
    }

    public static final class Task<T> {
        private boolean done;
        private T result;
        private TaskCallback<? super T> callback;
        private Executor callbackExecutor;

        /**
         * synchronized with onComplete, so result and callback meet whichever comes first.
         */
        synchronized void complete(T value) {
            done = true;
            result = value;
            deliver();
        }

        /** Calls callback with the result on executor, at once if the task has already ended. */
        public synchronized void onComplete(TaskCallback<? super T> callback, Executor executor) {
            this.callback = callback;
            this.callbackExecutor = executor;
            deliver();
        }

        private void deliver() {
            if (!done || callback == null) return;
            TaskCallback<? super T> c = callback;
            T value = result;
            // Cleared before dispatch, so a second deliver() does not call it again.
            callback = null;
            // Local copies are handed over, so the callback does not read the fields.
            callbackExecutor.execute(() -> c.onComplete(value));
        }
    }
}
