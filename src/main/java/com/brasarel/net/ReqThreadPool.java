/*
 * Caps concurrent HTTP requests at five. Requests wait in a FIFO queue list, move to the active
 * list when started, and run on a fixed five-thread executor. Both addReq overloads drop a request
 * whose api+param string matches one already queued or active. When a request ends,
 * HttpRequest.run calls taskRunFinish, which frees its slot and starts the next queued request.
 * Every change to the two lists happens under the instance lock.
 */
package com.brasarel.net;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 请求线程池
 */
public class ReqThreadPool {

    /**
     * Static and created by the constructor, so it exists only after getInstance has been called.
     */
    private static ExecutorService threadPool;
    /**
     * Caps both the executor's thread count and the size of active.
     */
    private final int MAXTASK = 5;  // 最大并发请求数
    private ArrayList<HttpRequest> active;    // 正在运行的请求
    private ArrayList<HttpRequest> queue; //等待队列
    private static ReqThreadPool instance;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper, and every callback runs on it.
     */
    private Handler handler = new Handler();

    private ReqThreadPool() {
        active = new ArrayList<HttpRequest>();
        queue = new ArrayList<HttpRequest>();
        threadPool = Executors.newFixedThreadPool(MAXTASK);//创建5个线程池(并发)
    }

    /**
     * 获取唯一实例
     */
    public static synchronized ReqThreadPool getInstance() {
        // Lazily created under the class lock.
        if (null == instance) {
            instance = new ReqThreadPool();
        }
        return instance;
    }


    /**
     * 添加请求
     */
    public HttpRequest addReq(RequestManager mg, String url, String param, RequestCallback callBack) {
        // Returns the queued request, or null when its key matches one already waiting or running.
        // Example: url "u" with param "p=1" gives key "up=1".
        HttpRequest hr;
        synchronized (this) {
            String key = url;
            if (param != null) {
                // A null param leaves the key as the url alone, matching toString, which skips an
                // empty param.
                key += param;
            }
            boolean contain = false;

            Iterator<HttpRequest> it1 = queue.iterator();
            while (it1.hasNext()) {
                if (key.equals(it1.next().toString())) {
                    contain = true;
                    break;
                }
            }

            Iterator<HttpRequest> it2 = active.iterator();
            while (it2.hasNext()) {
                if (key.equals(it2.next().toString())) {
                    contain = true;
                    break;
                }
            }

            if (!contain) {
                hr = new HttpRequest(handler, mg, url, param, callBack);
                queue.add(hr);
            } else {
                return null;
            }
        }
        // Starts at most one task per add; runNextTask checks the limit again under the lock.
        if (active.size() < MAXTASK) {
            runNextTask();
        }

        return hr;
    }

    /**
     * 添加HttpRequest
     */
    public synchronized boolean addReq(HttpRequest request) {
        // Same duplicate check as the other overload, but returns false instead of null.
        if (request == null) {
            return false;
        }

        String key = request.toString();
        boolean contain = false;

        Iterator<HttpRequest> it1 = queue.iterator();
        while (it1.hasNext()) {
            if (key.equals(it1.next().toString())) {
                contain = true;
                break;
            }
        }

        Iterator<HttpRequest> it2 = active.iterator();
        while (it2.hasNext()) {
            if (key.equals(it2.next().toString())) {
                contain = true;
                break;
            }
        }

        if (!contain) {
            queue.add(request);
        } else {
            return false;
        }

        if (active.size() < MAXTASK) {
            runNextTask();
        }

        return true;
    }


    /**
     * 启动下一个任务
     */
    private void runNextTask() {
        synchronized (this) {
            // Takes the head of the queue, so requests start in the order they were added.
            if (queue.size() > 0 && active.size() < MAXTASK) {
                HttpRequest hr = queue.get(0);
                queue.remove(0);
                active.add(hr);

                threadPool.execute(hr);
            }
        }
    }

    /**
     * 任务结束，删除结束的任务
     */
    public void taskRunFinish(Runnable run) {
        synchronized (this) {
            // The contains guard covers a request already removed by stopReq; runNextTask still
            // runs either way.
            if (active.contains(run)) {
                active.remove(run);
            }
        }

        runNextTask();
    }

    /**
     * 停止请求
     */
    public void stopReq(HttpRequest request) {
        // A queued request is dropped before it runs; an active one is disconnected and removed.
        // This frees a slot but starts nothing; the next task starts when the stopped request's
        // run() calls taskRunFinish.
        synchronized (this) {
            if (queue.contains(request)) {
                queue.remove(request);
            }
            if (active.contains(request)) {
                request.stop();
                active.remove(request);
            }
        }
    }

    /**
     * 等待所有请求后关闭
     */
    public static void shutdown() {
        // Tasks already submitted still finish, but the executor accepts no new ones.
        if (threadPool != null) {
            threadPool.shutdown();
        }
    }

    /**
     * 停止正在执行的任务(运行时调用)
     */
    public static void shutdownRightnow() {
        // Interrupts running tasks, discards any that have not started, and waits at most one
        // microsecond.
        if (threadPool != null) {
            threadPool.shutdownNow();
            try {
                threadPool.awaitTermination(1, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
