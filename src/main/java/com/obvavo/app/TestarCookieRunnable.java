/*
 * Runnable that sends a plain GET to /testcookie on the current server and logs every response
 * header, then logs the body on HTTP 200 or an "ERRO: resCode" string otherwise. The network call
 * is synchronous, so it has to run off the Android main thread.
 */
package com.obvavo.app;

import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

class TestarCookieRunnable implements Runnable {
    final GerenciadorTiles gerenciadorTiles;

    TestarCookieRunnable(GerenciadorTiles gerenciadorTiles) {
        this.gerenciadorTiles = gerenciadorTiles;
    }

    @Override
    public void run() {
        String res = null;

        try {
            URL cookieURL = new URL(DevUtils.urlBaseServidorAtual + "/testcookie");

            Util.log("url: "+cookieURL);

            HttpURLConnection urlConnection = (HttpURLConnection) cookieURL.openConnection();
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            // Headers are read before the status check, so they are logged for error responses
            // too; HttpURLConnection puts the status line under a null key in this map.
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                Util.log("key: " + entry.getKey() +
                        ", value: " + Util.listToString(entry.getValue()));
            }

            List cookies = headers.get("Set-Cookie");

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = urlConnection.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }

                    res = builder.toString();
                } finally {
                    inputStream.close();
                    urlConnection.disconnect();
                }

            } else {
                res = "ERRO: resCode: " + responseCode;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Util.log("result: "+res);
    }
}
