/*
 * Runs doInBackground with the params given to execute on a private single-thread executor, then
 * hands onSuccess or onFailure to AsyncUtils.postTaskOnMainThread. isRunning is set in execute and
 * cleared in the callable's finally block, so it is false again before either result callback
 * runs. The result and e fields are filled only through notifySelfOnSuccess and
 * notifySelfonFailure, which also wake threads blocked in waitSelf. dispose shuts the executor
 * down, after which it rejects the work execute submits.
 */
package com.bellazo.common.async;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.utils.AsyncUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 文件描述：异步执行加回调
 */
public abstract class AsyncCallable<Result> implements IDispose
{

    protected Result result;
    protected Exception e;
    protected boolean isRunning = false;
    protected Object[] params;
    private Object objLock = new Object();
    /**
     * One thread, so runs of the same instance never overlap; each instance owns its executor,
     * which only dispose shuts down.
     */
    protected ListeningExecutorService service = MoreExecutors
            .listeningDecorator(Executors.newSingleThreadExecutor());
    private Callable<Result> callable = new Callable<Result>()
    {
        @Override
        public Result call() throws Exception
        {
            try
            {
                // Clears result and e from the previous run before doInBackground starts, so their
                // values are not read as this run's.
                isRunning = true;
                result = null;
                e = null;
                return doInBackground(params);
            } finally
            {
                isRunning = false;
            }
        }
    };
    private FutureCallback<Result> callback = new FutureCallback<Result>()
    {
        @Override
        public void onFailure(final Throwable throwable)
        {
            // Called on the worker thread because of directExecutor below; throwable is what
            // doInBackground threw.
            AsyncUtils.postTaskOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AsyncCallable.this.onFailure(throwable);
                }
            });
        }

        @Override
        public void onSuccess(final Result result)
        {
            // Receives doInBackground's return value, not the result field.
            AsyncUtils.postTaskOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AsyncCallable.this.onSuccess(result);
                }
            });
        }
    };

    protected void onPreExecute()
    {
    }

    protected abstract Result doInBackground(Object... params) throws Exception;

    protected void onSuccess(Result result)
    {
    }

    protected void onFailure(Throwable t)
    {
    }

    @Override
    public void dispose()
    {
        if (!service.isShutdown())
        {
            service.shutdown();
            try
            {
                // Waits at most 200 ms for a running doInBackground; if it is still running it is
                // left to finish, and only an interrupt during the wait forces shutdownNow.
                service.awaitTermination(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {
                service.shutdownNow();
            }

        }

    }

    /**
     * 异步是否正在运行
     *
     * @return boolean
     */
    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * 执行
     *
     * @param params the params
     */
    public void execute(Object... params)
    {
        // Ignored while a run is in progress or queued: isRunning is set here already, so a second
        // call can neither queue a run nor change the params the first run reads.
        if (!isRunning)
        {
            this.params = params;
            // onPreExecute runs on the caller's thread, before the work is submitted.
            onPreExecute();
            isRunning = true;
            ListenableFuture<Result> future = service.submit(callable);
            // directExecutor runs the callback on the worker thread that completes the future, and
            // the callback then re-posts to the main thread.
            Futures.addCallback(future, callback, MoreExecutors.directExecutor());
        }
    }

    /**
     * 其他线程等待当前线程
     *
     * @param timeout
     * @throws InterruptedException
     */
    protected void waitSelf(final long timeout) throws InterruptedException
    {
        synchronized (objLock)
        {
            // Returns after a notifySelf, after timeout milliseconds, or on a spurious wakeup; 0
            // waits with no limit, and nothing records which of these happened.
            objLock.wait(timeout);
        }
    }

    /**
     * doInBackground()执行完毕后通知其他线程
     */
    protected void notifySelf()
    {
        synchronized (objLock)
        {
            objLock.notifyAll();
        }
    }

    /**
     * 保存结果并通知等待的线程
     * <br>在doInBackground()中调用
     *
     * @param result
     */
    protected void notifySelfOnSuccess(Result result)
    {
        this.result = result;
        notifySelf();
    }

    /**
     * 保存异常并通知等待的线程
     * <br>在doInBackground()中调用
     *
     * @param e the e
     */
    protected void notifySelfonFailure(Exception e)
    {
        this.e = e;
        notifySelf();
    }
}
