/*
 * Fetches a URL over HTTP GET with URL-encoded query parameters and returns the status code
 * together with the body as text. get builds the address through buildQuery, opens the connection
 * with 15-second read and connect timeouts, and reads the whole body into memory only on status
 * 200. Every exception is caught, so callers always receive a str_http_response and never an
 * exception.
 */
package com.fenritix.notification.ringtones.api;

import android.util.Log;

import com.fenritix.notification.ringtones.classes.str_http_response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpFetcher {

    /**
     * Returns code 0 with an empty body when anything throws before a status arrives. That
     * includes a null parameter map, because buildQuery runs inside the try. A status other than
     * 200 returns that code with an empty body.
     */
    public static str_http_response get(String url, HashMap<String, String> parameters) {

        int responseCode = 0;

        HttpURLConnection urlConnection;

        String result = null;

        try {
            URL url_ = new URL(url + '?' + buildQuery(parameters));
            urlConnection = (HttpURLConnection) url_.openConnection();
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream input = urlConnection.getInputStream();
                byte[] buffer = new byte[8 * 1024];
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                try {
                    int bytesRead;
                    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                        byteBuffer.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Decoded with the platform default charset, not a charset taken from the response
                // headers.
                result = new String(byteBuffer.toByteArray());

                // A failure while closing keeps the body already read
                try {
                    byteBuffer.close();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result = "";
                Log.i("responseCode", responseCode + "");
            }

        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        Log.i("HTTP", result + " ");

        return new str_http_response(responseCode, result);
    }

    /**
     * Joins entries as key=value pairs separated by '&', encoding both sides as UTF-8 form data.
     * For example, {"q":"a b","n":"1"} can yield "q=a+b&n=1" or the reverse, because HashMap
     * iteration order is not insertion order. An empty map gives an empty string.
     */
    public static String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> e : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(e.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
