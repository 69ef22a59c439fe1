/* Stand-in for OkGo (not served by a registry): runs GetRequests on a thread pool and cancels them by tag. */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Object, List<Future<?>>> running = new HashMap<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public synchronized void submit(Object tag, FutureTask<?> task) {
        List<Future<?>> list = running.get(tag);
        if (list == null)
            running.put(tag, list = new ArrayList<>());
        list.add(task);
        executor.execute(task);
    }

    /** Forgets a finished request; false when its tag was cancelled, so its answer is dropped. */
    public synchronized boolean finish(Object tag, Future<?> future) {
        List<Future<?>> list = running.get(tag);
        boolean live = list != null && list.remove(future);
        if (list != null && list.isEmpty())
            running.remove(tag);
        return live;
    }

    public synchronized void cancelTag(Object tag) {
        List<Future<?>> list = running.remove(tag);
        if (list != null)
            for (Future<?> future : list)
                future.cancel(true);
    }
}
