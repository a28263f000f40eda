/*
 * Runs one subclass-supplied job off the main thread and reports its outcome on the main thread.
 * execute hands doInBackground to a two-thread executor. The job is expected to fill the shared
 * result field and call sendMessage with successWhat or failWhat. The main-looper handler then
 * passes result to the callback's onSuccess or onError. Each instance is single-use, since both
 * the executor and the handler are retired after their first use.
 */
package com.ixsalia.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 一个简单的后台任务工具类，非常适合执行那种不耗时，或者feature开发阶段，不需要很严格的多线程控制的后台任务。（开发者可自行应用）
 * @param <T> 回调onError和onSuccess泛型
 */
public abstract class BackgroundTask<T> {
    public T result;
    public int successWhat=1;
    public int failWhat=0;
    Callback callback;

    ScheduledThreadPoolExecutor executor;
    int poolSize = 2;
    Handler handler;
    String tag;

    public BackgroundTask(Callback callback) {
        this.callback=callback;
        executor = new ScheduledThreadPoolExecutor(poolSize);
        handler =new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only an exact match with successWhat counts as success; failWhat and any other
                // what value go to onError.
                if (msg.what == successWhat) {
                    BackgroundTask.this.callback.onSuccess(result);
                } else {
                    BackgroundTask.this.callback.onError(result);
                }
                handler.removeMessages(failWhat);
                handler.removeMessages(successWhat);
                // Nulling the field releases the handler after its one delivery, so sendMessage
                // may be called at most once per task.
                handler = null;
            }
        };
    }
    public void execute() {
        Runnable runnable =new Runnable() {
            @Override
            public void run() {
                doInBackground(BackgroundTask.this,tag);
            }
        };
        executor.execute(runnable);
        // shutdown lets the submitted job finish but makes the executor refuse further tasks, so a
        // second execute call is rejected.
        executor.shutdown();

    }
    
    /**
     * 执行后台任务
     */
    public abstract void doInBackground(BackgroundTask backgroundTask,String tag);

    public void sendMessage(int whatMessage) {
        handler.sendEmptyMessage(whatMessage);
    }

    /**
     * 后台任务回调接口（不传{@link #result}就传递{NaN}，看各自情况了）
     * @param <T> {@link #onSuccess(T)}和{@link #onError(T)}泛型
     */
    public interface Callback<T>{
    	/**
    	 * 执行成功，ui线程回调
    	 */
        void onSuccess(T result);

        /**
    	 * 执行失败，ui线程回调
    	 */
        void onError(T result);
    }

    public BackgroundTask(Callback callback,String tag) {
        this.callback=callback;
        this.tag=tag;
        executor = new ScheduledThreadPoolExecutor(poolSize);
        handler =new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == successWhat) {
                    BackgroundTask.this.callback.onSuccess(result);
                } else {
                    BackgroundTask.this.callback.onError(result);
                }
                handler.removeMessages(failWhat);
                handler.removeMessages(successWhat);
                handler = null;
            }
        };
    }
}
