/*
 * Answers the counter endpoint from a local HttpServer on a free port. Before each test it points
 * the appcounter.baseUrl system property at that server and clears RetrofitHolder.retrofit, and
 * after each test it restores the property and clears the holder again, so every test builds its
 * client against the current URL. The server records each request as one line and answers with
 * whatever reply holds. The tests check the body posted when MainActivity starts, the handling of
 * a reply without Message, failure without a network, refusal of a malformed base URL and the
 * 30-second network poll.
 */
package app.spray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.prirelor.SpraySimulator.Idle;
import com.prirelor.SpraySimulator.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppCounterTest {

    HttpServer server;
    /**
     * A thread-safe list, because the server handler adds to it on server threads while the test
     * thread reads it.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Written by a test on its own thread and read by the server handler, hence volatile. Its
     * Message value "1" is the text that replyLogged looks for.
     */
    volatile String reply = "{\"Message\":\"1\"}";
    String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apicounter/apicounterinsert", exchange -> {
            // Each request becomes "method content-type body", for example the POST line expected
            // by the first test.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent first, and closing the response stream completes the
            // exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The previous value is kept so that stopServer can restore it.
        baseUrl = System.getProperty("appcounter.baseUrl");
        System.setProperty("appcounter.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Clearing the holder forces the next send to build a client against the new server URL.
        RetrofitHolder.retrofit = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setProperty("appcounter.baseUrl", baseUrl);
        RetrofitHolder.retrofit = null;
    }

    static boolean replyLogged() {
        // Matches only an ERROR entry under tag ClsCommon whose text is exactly "1", the Message
        // of the default reply.
        return ShadowLog.getLogsForTag("ClsCommon").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("1"));
    }

    @Test
    public void startPostsTheCounterAndLogsTheReplyMessage() throws Exception {
        // setup() runs create, start and resume; the test expects that alone to post the counter.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idle.until steps the main looper as well as real time, which lets the reply handling
        // that reaches the main thread run within the 5-second default.
        Idle.until(() -> received.size() == 1 && replyLogged());
        assertEquals("POST application/json; charset=utf-8 {\"appname\":\"Spray\"}", received.get(0));
    }

    @Test
    public void replyWithoutMessageIsDropped() throws Exception {
        reply = "{\"Other\":\"1\"}";
        AppCounterReporter.sendAppCounter(RuntimeEnvironment.getApplication());
        Idle.until(() -> received.size() == 1);
        // A short real wait and a looper pass give any late reply handling a chance to run, so the
        // check that nothing was logged means something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(replyLogged());
    }

    @Test
    public void withoutConnectedNetworkTheRequestFailsFastAndNothingIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device reads as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppCounterReporter.sendAppCounter(app);
        // The test expects the holder to be filled even without a network, and builds its own API
        // from it. execute() must throw NoConnectionException, and the empty received list shows
        // that no request reached the server.
        AppCounterApi api = RetrofitHolder.retrofit.create(AppCounterApi.class);
        assertThrows(NoConnectionException.class,
                () -> api.insertCounter(RequestBody.create(MediaType.parse("application/json"), "{}")).execute());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void baseUrlNotEndingInSlashIsRefusedAndLeavesTheHolderEmpty() {
        // Appending "api" after the trailing slash gives a base URL that does not end in "/".
        // Retrofit's builder rejects such a URL with IllegalArgumentException, and the holder must
        // stay null.
        System.setProperty("appcounter.baseUrl", System.getProperty("appcounter.baseUrl") + "api");
        assertThrows(IllegalArgumentException.class,
                () -> AppCounterReporter.sendAppCounter(RuntimeEnvironment.getApplication()));
        assertNull(RetrofitHolder.retrofit);
    }

    @Test
    public void pollLogsEvery30SecondsWhetherANetworkIsConnected() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.pollThread.isAlive());
        // The wait allows 35 seconds because the poll runs every 30 seconds; the first poll is
        // expected to log under tag "1".
        Idle.until(35000, () -> !ShadowLog.getLogsForTag("1").isEmpty());
        // The poll thread is interrupted before the single check below runs by hand.
        activity.pollThread.interrupt();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            // Every network the shadow knows is marked disconnected before the check runs.
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ShadowLog.clear();
        // Runs one check synchronously on the test thread. The test expects it to log under
        // isNetworkAvailable and to write nothing under "1" while disconnected.
        new NetworkCheckTask((NetworkPollThread) activity.pollThread).run();
        assertFalse(ShadowLog.getLogsForTag("isNetworkAvailable").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("1").isEmpty());
    }
}
