/*
 * Keeps one shared Volley request queue whose HttpClient stores cookies through a
 * PreferencesCookieStore, so cookies persist across requests. initCommunication must run before
 * postForJSONObject, which gives each request a retry policy and queues it.
 */
package com.evtanex.communication;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationOut {

    private static RequestQueue requestQueue = null;

    /**
     * 初始化通信模块
     *
     * @param context 用于创建Cookie存储和请求队列
     */
    public static void initCommunication(Context context) {
        // Later calls reuse the first queue and ignore their context.
        if (requestQueue == null) {
            //采用HttpClient的方式去实现，Cookie保存在Preferences中
            DefaultHttpClient httpclient = new DefaultHttpClient();
            CookieStore cookieStore = new PreferencesCookieStore(context);
            httpclient.setCookieStore(cookieStore);
            HttpStack httpStack = new HttpClientStack(httpclient);
            requestQueue = MyVolley.newRequestQueue(context, httpStack, 1);
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 请求体：由成对的参数名和值组成的 JSON 对象，用于不应出现在 URL 里的密码和验证码
     *
     * @param namesAndValues 参数名, 值, 参数名, 值...
     */
    public static JSONObject jsonBody(String... namesAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException,
            // and a repeated name keeps its last value.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    public static void postForJSONObject(JsonObjectRequest request) {
        // 10000 ms timeout, one retry, multiplier 1.0: the retry waits 10000 + 10000 × 1.0 = 20000
        // ms. Throws NullPointerException if the queue was never initialised.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(request);
    }
}
