/*
 * One cached thread pool, made when the class loads; both speed-test classes reference it.
 */
package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    /** The shared background executor. */
    public static final Executor defaultExecutor = Executors.newCachedThreadPool();
}
