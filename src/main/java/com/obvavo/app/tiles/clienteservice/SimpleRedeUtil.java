package com.obvavo.app.tiles.clienteservice;

import com.obvavo.app.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleRedeUtil {

    /**
     * Each call starts its own thread and returns at once. The listener runs on that thread, not
     * on the caller's.
     */
    public void fazerPost(final String urlStr, final String bodyRequest, final String cookies, final RequisicaoListener requisicaoListener) {
        Util.log("fazerPost() " +
                "urlStr: " + urlStr +
                ", Cookie: " + cookies +
                ", bodyRequest: " + bodyRequest
        );
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Map<String, List<String>> headerRespose = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL urlToRequest = new URL(urlStr);
                    urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // conectar passes null, so its request carries no Cookie header.
                    if (cookies != null) {
                        urlConnection.addRequestProperty("Cookie", cookies);
                    }

                    urlConnection.setRequestProperty(
                            "Content-Type", "text/plain"
                    );

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(bodyRequest);
                    writer.flush();
                    writer.close();
                    os.close();

                    result = lerResponse(urlConnection);
                    headerRespose = urlConnection.getHeaderFields();

                    printResponseHeaders(urlConnection);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                Util.log("result: " + result);
                dispatchOnResponse(result, headerRespose, requisicaoListener);
            }
        }).start();

    }

    public String lerResponse(HttpURLConnection urlConnection) throws IOException {
        // This sends the request and waits for the status. getInputStream then throws IOException
        // for error statuses, so an error body is never read.
        urlConnection.getResponseCode();

        InputStream in = urlConnection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        StringBuffer result = new StringBuffer("");
        String line;
        // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        reader.close();

        return result.toString();
    }

    private void dispatchOnResponse(final String data, final Map<String, List<String>> map, final RequisicaoListener requisicaoListener) {

        if (requisicaoListener != null) {
            // Deixa isso rodar na mais thread mesmo
            requisicaoListener.onResponse(data, map);
        }
    }

    public static void printResponseHeaders(HttpURLConnection connection) {
        printResponseHeaders(connection.getHeaderFields());
    }

    public static void printResponseHeaders(Map<String, List<String>> headerFields) {
        Util.log("#### print headers ####");

        if (headerFields != null) {
            Set<Map.Entry<String, List<String>>> entries = headerFields.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                // HttpURLConnection puts the status line in this map under a null key.
                String k = entry.getKey();
                String k2 = Util.listToString(entry.getValue());
                Util.log("key: " + k + ", value: " + k2);
            }
        }

        Util.log("FIM #### print headers ####");
    }

    public interface RequisicaoListener {

        void onResponse(String data, Map<String, List<String>> map);

    }
}
