package tasks;

/** Receives the result of a task started with TaskRunner.callAsync. */
public interface TaskCallback<T> {
    /**
     * Called on the executor given to Task.onComplete; result is null if the task threw.
     */
    void onComplete(T result);
}
