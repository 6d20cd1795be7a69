/*
 * Bundles three ways to run work: a main-thread executor that posts to the main looper, a serial
 * executor wrapping the supplied executor, and a dispatcher that i1_2.a builds from that same
 * serial executor.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.tasks.SerialExecutorImpl;

import qb.f0_2;
import qb.i1_2;

public class DefaultTaskExecutor implements TaskExecutor {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Handler.post always enqueues, so commands run later on the main thread even when
            // execute is called from the main thread.
            DefaultTaskExecutor.this.mainHandler.post(command);
        }
    };
    private final SerialExecutorImpl serialExecutor;
    private final f0_2 dispatcher;

    public DefaultTaskExecutor(Executor executor) {
        this.serialExecutor = new SerialExecutorImpl(executor);
        this.dispatcher = i1_2.a(this.serialExecutor);
    }

    @Override
    public f0_2 backgroundDispatcher() {
        return this.dispatcher;
    }

    @Override
    public Executor mainThreadExecutor() {
        return this.mainExecutor;
    }

    @Override
    public SerialExecutorImpl serialExecutor() {
        return this.serialExecutor;
    }
}
