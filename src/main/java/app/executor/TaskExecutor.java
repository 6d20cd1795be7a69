/*
 * Abstracts where work runs: a background dispatcher, a main-thread executor and a serial
 * executor, which executeSerially delegates to.
 */
package app.executor;

import java.util.concurrent.Executor;

import qb.f0_2;

public interface TaskExecutor {

    f0_2 backgroundDispatcher();

    Executor mainThreadExecutor();

    SerialExecutor serialExecutor();

    default void executeSerially(Runnable command) {
        serialExecutor().execute(command);
    }
}
