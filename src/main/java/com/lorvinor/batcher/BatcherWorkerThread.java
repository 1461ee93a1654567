/*
 * Runs background work on two process-wide executors reached through the single INSTANCE: post()
 * queues tagged tasks on a fixed-size pool, and postDelayed() schedules them on a one-thread
 * scheduler. Each task is wrapped in DebugRunnable so its tag is logged before and after it runs.
 * The fixed pool's size is worked out once, at construction, from the CPU count. Any failure of a
 * task run through post() is rethrown from afterExecute instead of staying hidden in the Future.
 */
package com.lorvinor.batcher;

import android.os.StrictMode;

import com.lorvinor.customer.app.OLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public enum BatcherWorkerThread {
    INSTANCE;
    private static final int KEEP_ALIVE_TIME = 60;
    private static final String CPU_NAME_REGEX = "cpu[0-9]+";
    private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
    private ThreadPoolExecutor threadPool;
    private final TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
    /**
     * Upper bound for the pool size: the processor count, capped at 3.
     */
    private final int defaultThreadCount;
    private ScheduledThreadPoolExecutor schduledThreadPool;

    BatcherWorkerThread() {
        // Must be set before calculateBestThreadCount() runs, because that method reads it as its
        // cap; if the order were swapped, the final field would still be 0 there.
        defaultThreadCount = Math.min(Runtime.getRuntime().availableProcessors(), 3);
        int threads = calculateBestThreadCount();
        OLog.d("Number of threads %s", threads);
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past `threads` and extra tasks wait in the queue.
        threadPool = new ThreadPoolExecutorErrors(threads, threads, KEEP_ALIVE_TIME, keepAliveTimeUnit,
                new LinkedBlockingQueue<Runnable>());
        schduledThreadPool = new ScheduledThreadPoolExecutor(1);
    }

    public Future<?> post(String tag, Runnable task) {
        OLog.d("threadPool.toString --> \n %s", threadPool.toString());
        return threadPool.submit(new DebugRunnable(tag, task));
    }

    public final ScheduledFuture<?> postDelayed(String tag, Runnable task, long delay) {
        OLog.d("schduledThreadPool.toString --> \n %s", schduledThreadPool.toString());
        // The delay is in milliseconds, and with one scheduler thread, delayed tasks run one at a
        // time.
        return schduledThreadPool.schedule(new DebugRunnable(tag, task), delay, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        // Stops post() from accepting new tasks; tasks already queued still run.
        threadPool.shutdown();
    }

    public class ThreadPoolExecutorErrors extends ThreadPoolExecutor {

        public ThreadPoolExecutorErrors(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, LinkedBlockingQueue<java.lang
                .Runnable> workQueue
        ) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Throwable throwable = t;
            // submit() wraps tasks in a FutureTask, which catches the task's exception, so t is
            // null here and the real failure is only reached through get(), which returns at once
            // because the task has finished.
            if (throwable == null && r instanceof Future<?>) {
                Future<?> future = (Future<?>) r;
                if (!future.isCancelled()) {
                    try {
                        future.get();
                    } catch (CancellationException e) {
                        throwable = e;
                    } catch (ExecutionException e) {
                        throwable = e.getCause();
                    } catch (InterruptedException e) { // ignore/reset
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (throwable != null) {
                // Keeps the cause's stack trace so the rethrown exception points at where the task
                // failed; it leaves the worker thread as an uncaught exception.
                RuntimeException e = new RuntimeException(throwable);
                e.setStackTrace(throwable.getStackTrace());
                throw e;
            }
        }
    }

    static class DebugRunnable implements Runnable {
        private String tag;
        private Runnable runnable;

        DebugRunnable(String tag, Runnable runnable) {
            this.tag = tag;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            OLog.d("beforeExecute - %s", tag);
            // If the task throws, the "afterExecute" log line is skipped.
            runnable.run();
            OLog.d("afterExecute - %s", tag);
        }

        @Override
        public String toString() {
            return tag;
        }
    }

    /**
     * Example: 8 processors and 8 cpuN entries give min(3, max(8, 8)) = 3; 2 processors and 4
     * entries give min(2, max(2, 4)) = 2, so the result never exceeds defaultThreadCount.
     */
    public int calculateBestThreadCount() {
        // allowThreadDiskReads returns the previous policy, which the finally block restores after
        // the directory listing.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads(); // bypass StrictMode "violation"
        int threadCount;
        File[] files = null;
        try {
            final File cpuInfo = new File(CPU_LOCATION);
            final Pattern cpuNamePattern = Pattern.compile(CPU_NAME_REGEX);
            files = cpuInfo.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return cpuNamePattern.matcher(filename).matches();
                }
            });
        } catch (Throwable t) {
            OLog.w(t, "Failed to calculate accurate cpu count");
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // A null listing or a failure counts as 0 entries, which leaves availableProcessors to
        // decide.
        threadCount = files != null ? files.length : 0;
        int availableProcessors = Math.max(1, Runtime.getRuntime().availableProcessors()); // Some devices lie, so do a
        // fallback.
        return Math.min(defaultThreadCount, Math.max(availableProcessors, threadCount)); // take the
        // max of available processors and cpu dir listing
        // approach
    }
}
