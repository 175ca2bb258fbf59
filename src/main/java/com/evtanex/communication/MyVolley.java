/*
 * Creates a Volley request queue that caches on disk under the app cache's "volley" folder and
 * sends through the given HttpStack with the given number of network threads.
 */
package com.evtanex.communication;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

/**
 * 创建 Volley 请求队列：缓存放在应用缓存目录，网络走给定的 HttpStack，可指定线程数。
 */
public class MyVolley {

    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
                new BasicNetwork(stack), threadPoolSize);
        // Started before returning, so requests added by the caller are dispatched at once.
        queue.start();
        return queue;
    }
}
