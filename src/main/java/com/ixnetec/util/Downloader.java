/*
 * Fetches a URL over HTTP into memory, and separately reads a URL's Last-Modified header. The
 * constructor fixes the url, optional request headers and optional body, and each call to start or
 * getLastModifed opens its own connection with a 20 s connect and 15 s read timeout. start sends
 * POST when postData is non-null and GET otherwise, and returns the whole body only on status 200.
 * getLastModifed sends a HEAD request. Both methods print and swallow any exception, return null,
 * and disconnect in finally.
 */
package com.ixnetec.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Downloader {
    protected String url;
    protected Map<String,String> headers;
    protected byte[] postData;

    /**
     * Written only when start succeeds, so read it after start returns; a failed call leaves the
     * previous value, null at first.
     */
    public String lastModifiedTime;

    public Downloader(String url, Map<String,String> headers, byte[] postData) {
        this.url = url;
        this.headers = headers;
        this.postData = postData;
    }

    /**
     * 开始同步下载到内存，下载完成后返回下载好的数据，如果下载失败则返回null
     * @return 下载到的数据或null
     */
    public byte[] start() {
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            // 准备连接
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            // Request properties must be set before getOutputStream or getResponseCode open the
            // connection, because setting them afterwards throws.
            if (headers != null) {
                for (String name : headers.keySet()) {
                    String value = headers.get(name);
                    connection.setRequestProperty(name, value);
                }
            }
            // 准备请求
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(postData);
                output.close();
            } else {
                connection.setRequestMethod("GET");
            }
            // 得到输入流
            int code = connection.getResponseCode();
            // Any other status, such as 204 or 304, returns null without reading the body.
            if (code == 200) {
                input = connection.getInputStream();
            } else {
                return null;
            }
            // 缓冲读取直达结束
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int cnt;
            byte[] tmp = new byte[1024];
            // Loops until read reports -1 at end of stream; a zero count writes nothing.
            while ((cnt = input.read(tmp)) >= 0) {
                if (cnt == 0) continue;
                buffer.write(tmp, 0, cnt);
            }
            lastModifiedTime = connection.getHeaderField("Last-Modified");
            return buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close errors are swallowed so they cannot replace the value already being returned.
            if (input != null) try { input.close(); } catch (Exception e1) { }
            if (connection != null) try { connection.disconnect(); } catch (Exception e2) { }
        }
    }

    public String getLastModifed() {
        HttpURLConnection connection = null;
        try {
            // 准备连接
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            // Only the url is used here; the constructor's headers and postData are not sent with
            // the HEAD request.
            connection.setRequestMethod("HEAD");
            // 等待
            int code = connection.getResponseCode();
            if (code == 200) {
                return connection.getHeaderField("Last-Modified");
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) try { connection.disconnect(); } catch (Exception e2) { }
        }
    }

}
