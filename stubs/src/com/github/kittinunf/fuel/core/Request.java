/*
 * Stand-in for Fuel 1.x's Request: a real HTTP GET off the main thread, its body handed to the
 * handler on the main looper; an I/O error or an answer outside 2xx is a failure.
 */
package com.github.kittinunf.fuel.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public void responseString(final com.github.kittinunf.fuel.core.Handler<String> handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                FuelError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    if (status / 100 != 2) {
                        error = new FuelError("HTTP " + status, null);
                    }
                } catch (IOException e) {
                    error = new FuelError(e.getMessage(), e);
                }
                // The response handed to the handler has no status, headers or body here, whereas
                // Fuel's Response carries them. The body reaches the handler only as the value on
                // success.
                final Response response = new Response();
                final String value = body;
                final FuelError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            handler.success(Request.this, response, value);
                        } else {
                            handler.failure(Request.this, response, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
