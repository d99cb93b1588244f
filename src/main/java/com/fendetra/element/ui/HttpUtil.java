/*
 * Fetches a URL with 10 s connect and read limits and reads the whole body into memory in 4 KB
 * chunks before decoding it as UTF-8. The connection is disconnected in finally on every path, so
 * failures and non-200 answers release it too.
 */
package com.fendetra.element.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final int TIMEOUT = 10000;

    /**
     * Returns the body as UTF-8 text, or "" when the request fails or the status is not 200.
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Redirects or errors stop here with "", so an empty 200 body and a failed request
            // look the same to the caller.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
    }
}
