/*
 * Runs one blocking HTTP request per call through a shared instance. get, post, put and delete all
 * funnel into request, which sets the timeouts and a JSON Accept header, writes a UTF-8 JSON body
 * when one is given, and reads the reply as text. The outcome comes back as an HttpResult instead
 * of an exception, and callers parse the body themselves.
 */
package com.selnotro.atwork.api.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking JSON requests over HttpURLConnection; call it off the main thread.
 */
public class HttpRequester {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private static final HttpRequester sInstance = new HttpRequester();

    public static HttpRequester getInstance() {
        return sInstance;
    }

    public HttpResult get(String url) {
        return request("GET", url, null);
    }

    public HttpResult post(String url, String body) {
        return request("POST", url, body);
    }

    public HttpResult put(String url, String body) {
        return request("PUT", url, body);
    }

    public HttpResult delete(String url) {
        return request("DELETE", url, null);
    }

    private HttpResult request(String method, String url, String body) {
        HttpResult httpResult = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            httpResult.statusCode = connection.getResponseCode();
            // Non-2xx replies come on the error stream, which can be null when there is no body;
            // in that case result stays null.
            InputStream in = httpResult.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
            httpResult.result = null == in ? null : read(in);

        } catch (IOException e) {
            // Timeouts and refused connections land here too, and this is the only place error is
            // set.
            httpResult.statusCode = -1;
            httpResult.error = e.toString();

        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return httpResult;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
