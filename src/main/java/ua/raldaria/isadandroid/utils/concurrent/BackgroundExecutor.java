package ua.raldaria.isadandroid.utils.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's shared pool of background threads. Threads are made as tasks need them and
 * kept for reuse, so a long task (a download) never holds up a short one.
 */
@Singleton
public class BackgroundExecutor implements Executor {
    /**
     * Daemon threads do not keep the process from exiting. A cached pool has no thread limit, so a
     * task is never queued behind another.
     */
    private final ExecutorService _executor = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("BackgroundExecutor-%d").setDaemon(true).build());

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        _executor.execute(command);
    }
}
