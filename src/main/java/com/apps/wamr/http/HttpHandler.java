/*
 * Performs a plain GET and reads the whole body as UTF-8 text, logging and returning null when any
 * step throws.
 */
package com.apps.wamr.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /** GETs the URL and returns the body, or null on any failure. */
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            // getInputStream throws IOException for error statuses such as 404, so those also end
            // in null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                // Runs after the stream closes, whether reading succeeded or threw.
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("HttpHandler", "GET " + reqUrl + " failed: " + e);
            return null;
        }
    }
}
