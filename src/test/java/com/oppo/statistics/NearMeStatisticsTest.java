/*
 * Checks under Robolectric that resuming a page stores one app-start and one page-visit record and
 * uploads them to a local HTTP receiver, which answers with a status code the test chooses.
 * startReceiver starts the server and sets the upload URL property that the test relies on.
 * runUploads pumps the loopers so that pending uploads run. payload picks out the received body
 * for a record type. With answer 500 the records stay stored; after a 200 answer the stores give
 * null.
 */
package com.oppo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.database.StatisticsStore;
import com.oppo.statistics.net.UploadClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NearMeStatisticsTest {
    private HttpServer mServer;
    /**
     * Request bodies as UTF-8 text in order of arrival. The server's handler thread fills the
     * list, so every access locks on it.
     */
    private final List<String> mPayloads = new ArrayList<String>();
    /**
     * The status code the receiver sends for every request; set it before each resume, because it
     * is 0 until then.
     */
    private int mAnswer;

    @After
    public void tearDown() {
        // Clears the upload URL so that it does not carry over into other tests.
        System.clearProperty(UploadClient.URL_PROPERTY);
        mServer.stop(0);
    }

    private void startReceiver() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            synchronized (mPayloads) {
                mPayloads.add(body.toString("UTF-8"));
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(mAnswer, -1);
            exchange.close();
        });
        mServer.start();
        System.setProperty(UploadClient.URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/stat");
    }

    /** Lets the upload delay pass and the statistics thread finish its uploads. */
    private static void runUploads() {
        // Moves the main looper's clock five seconds ahead so that posts delayed up to that long
        // run. It then drains the queue of each looper whose thread is named NearMeStatistics.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("NearMeStatistics")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The last payload of a record type the receiver got. */
    private String payload(int type) {
        String found = null;
        synchronized (mPayloads) {
            for (String payload : mPayloads) {
                // The trailing comma stops type 4 from matching a payload of type 41. Because the
                // loop keeps going, the last match wins.
                if (payload.startsWith("{\"type\":" + type + ",")) {
                    found = payload;
                }
            }
        }
        assertTrue("no payload of type " + type + " in " + mPayloads, found != null);
        return found;
    }

    @Test
    public void resumeRecordsStartAndVisitAndUploadsThemClearedOnlyWhenAccepted() throws Exception {
        HostSetup.setUp();
        Context context = RuntimeEnvironment.getApplication();
        startReceiver();

        mAnswer = 500;
        NearMeStatistics.onResume(context);
        assertEquals(1, StatisticsStore.loadAppStarts(context).size());
        assertEquals(1, StatisticsStore.loadPageVisits(context).size());
        runUploads();
        assertTrue(payload(1).contains("\"ssoid\"") && payload(4).contains(context.getClass().getName()));
        // After the 500 answer, both records are still stored for a later upload.
        assertEquals(1, StatisticsStore.loadAppStarts(context).size());
        assertEquals(1, StatisticsStore.loadPageVisits(context).size());

        // a page resumed after the upload period, in a new session: both records of each kind go in one payload
        mAnswer = 200;
        mPayloads.clear();
        // 6 × 60000 = 360000 ms before now.
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60000L;
        PrefsStore.setUploadTime(context, sixMinutesAgo);
        PrefsStore.setActivityStartTime(context, sixMinutesAgo);
        NearMeStatistics.onResume(context);
        runUploads();
        String visits = payload(4);
        // Counts occurrences by splitting. A body with two "page" keys splits into three parts, so
        // 3 − 1 = 2.
        assertEquals(visits, 2, visits.split("\"page\"").length - 1);
        assertEquals(2, payload(1).split("\"start\"").length - 1);
        // After an accepted upload, the loaders give null rather than an empty list.
        assertNull(StatisticsStore.loadAppStarts(context));
        assertNull(StatisticsStore.loadPageVisits(context));
    }
}
