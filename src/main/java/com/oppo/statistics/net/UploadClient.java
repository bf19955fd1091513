/*
 * Sends statistics payloads to the server as HTTP POST bodies, with every upload method ending in
 * post. The page visit, app log and exception methods take a payload PayloadBuilder already built.
 * The app start and user action methods build theirs from a record list here, and uploadConfig
 * sends the settings JSON of ConfigProvider. post returns false for an unset URL, a null payload,
 * an I/O failure or a non-200 answer.
 */
package com.oppo.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.oppo.statistics.model.ConfigProvider;
import com.oppo.statistics.model.EventRecord;
import com.oppo.statistics.payload.PayloadBuilder;
import com.oppo.statistics.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts the statistics to the server at the URL in the system property URL_PROPERTY; while it is unset
 * nothing is sent and the records stay in the database. An upload is accepted when the server answers 200.
 */
public class UploadClient {
    public static final String URL_PROPERTY = "nearme.statistics.url";

    /**
     * Serves as both the connect and the read timeout, in milliseconds, so either step fails after
     * 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    public static boolean uploadExceptions(Context context, String payload) {
        return post(payload);
    }

    public static boolean uploadAppLogs(Context context, String payload) {
        return post(payload);
    }

    public static boolean uploadPageVisits(Context context, String payload) {
        return post(payload);
    }

    public static boolean uploadAppStarts(Context context, List list) {
        return post(PayloadBuilder.build(context, EventRecord.TYPE_APP_START, list));
    }

    public static boolean uploadUserActions(Context context, List list) {
        return post(PayloadBuilder.build(context, EventRecord.TYPE_USER_ACTION, list));
    }

    public static boolean uploadConfig(Context context, ConfigProvider config) {
        return post(config.toString());
    }

    private static boolean post(String payload) {
        String url = System.getProperty(URL_PROPERTY);
        // PayloadBuilder.build returns null after a JSON error, so such a batch is reported as not
        // sent instead of being posted.
        if (TextUtils.isEmpty(url) || payload == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // The body must be written and the stream closed before getResponseCode, which then
            // reads the server's answer.
            OutputStream out = connection.getOutputStream();
            out.write(payload.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 counts as a failed upload, including other success codes
            // such as 201 or 204.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Logger.logException("NearMeStatistics", e);
            return false;
        } finally {
            // Runs on success and failure alike, so the connection is released after either an
            // answer or an error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
