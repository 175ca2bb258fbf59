/*
 * Builds a multipart/form-data body in memory. Each addBinaryPart appends one delimited part to
 * the buffer, getContentType reports the boundary that separates parts, and getBody returns the
 * buffer plus the closing delimiter without changing the buffer, so it can be called more than
 * once.
 */
package com.evtanex.communication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * multipart/form-data 请求体，分隔符随机生成。
 */
public class MultipartEntity {
    /**
     * Four dashes plus a UUID with its dashes removed give a 36-character boundary that is new for
     * each entity.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * 添加一个文件部分（application/octet-stream）
     */
    public void addBinaryPart(String name, byte[] data, String fileName) {
        write("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n");
        // Raw bytes go in unchanged between the part headers and the trailing CRLF that ends the
        // part.
        out.write(data, 0, data.length);
        write("\r\n");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 已添加的各部分加上结束分隔符
     */
    public byte[] getBody() {
        // The closing delimiter is 2 + 36 + 4 = 42 bytes, so parts totalling 100 bytes give a
        // 142-byte body; with no parts the body is only this delimiter.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] parts = out.toByteArray();
        byte[] body = new byte[parts.length + end.length];
        System.arraycopy(parts, 0, body, 0, parts.length);
        System.arraycopy(end, 0, body, parts.length, end.length);
        return body;
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
