/*
 * Uploads a multipart form as a Volley POST and hands back the reply as text. The request owns one
 * MultipartEntity; callers add parts through getMultiPartEntity before queueing, because Volley
 * reads getBodyContentType and getBody when it sends. The reply is decoded as UTF-8 and delivered
 * to the listener.
 */
package com.evtanex.communication;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * 以 multipart/form-data 方式上传（POST）的请求，响应按 UTF-8 文本返回。
 * 通过 getMultiPartEntity() 添加要上传的部分。
 */
public class MultipartRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final MultipartEntity entity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Uploads are not cached, so a repeated request always reaches the server.
        setShouldCache(false);
    }

    public MultipartEntity getMultiPartEntity() {
        return entity;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return entity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset headers say, and passes a null cache entry so nothing
        // is stored.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
