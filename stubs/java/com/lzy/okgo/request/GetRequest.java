/* Stand-in for OkGo's GetRequest (OkGo is not served by a registry): a real HTTP GET with java.net,
   run off the main thread, its answer posted to the main looper unless its tag was cancelled. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class GetRequest<T> {
    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    Object tag;
    FutureTask<Void> task;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> removeHeader(String name) {
        headers.remove(name);
        return this;
    }

    /** A header without a name is not sent. */
    public GetRequest<T> headers(String name, String value) {
        if (name != null && !name.isEmpty() && value != null)
            headers.put(name, value);
        return this;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> cacheMode(CacheMode mode) {
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                Response<String> answer;
                boolean success;
                try {
                    answer = new Response<>(fetch(), null);
                    success = true;
                } catch (IOException | RuntimeException e) {
                    answer = new Response<>(null, e);
                    success = false;
                }
                final Response<String> response = answer;
                final boolean ok = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!OkGo.getInstance().finish(tag, task))
                            return;
                        if (ok)
                            callback.onSuccess(response);
                        else
                            callback.onError(response);
                    }
                });
            }
        }, null);
        OkGo.getInstance().submit(tag, task);
    }

    String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
