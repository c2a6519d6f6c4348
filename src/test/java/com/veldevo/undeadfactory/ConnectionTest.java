/*
 * Drives RootView's network calls against a MockWebServer that plays the game server, and checks
 * both the requests it records and what the game receives. Each test gets its own server, started
 * before and shut down after. Answers come back to the game as onConnectionFinished calls in the
 * log, which frameUntil waits for while playing frames. send posts a JSON body to the server's
 * /api path under a request type, and gzipTable builds the compressed table payloads the server
 * hands out.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.veldevo.undeadfactory.connection.ConnectionListener;
import com.veldevo.undeadfactory.connection.ConnectionManager;
import com.veldevo.undeadfactory.connection.HttpConnection;
import com.veldevo.undeadfactory.fcm.FCMManager;
import com.veldevo.undeadfactory.util.string.Base64;
import com.veldevo.undeadfactory.util.string.StringEncriptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The game server's part is played by a local server. */
public class ConnectionTest extends GameTestBase {
    /**
     * A new server per test, so queued responses and recorded requests never carry over from one
     * test to the next.
     */
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The type tags the request: the game hears it back as the first argument of
     * onConnectionFinished.
     */
    private void send(String json, int type) {
        rootView.sendData(server.url("/api").toString(), json.getBytes(StandardCharsets.UTF_8), type);
    }

    @Test
    public void postCarriesTheHeaderAndItsAnswerReachesTheGame() throws Exception {
        // The subscriber id and push id are set before createHeaderAuth builds the header, so the
        // head can carry them.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("440101234567890");
        FCMManager.setRegistrationID("push-id");
        rootView.createHeaderAuth(false);
        rootView.setConnectionToken("session-token");
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"data\":{\"gold\":5}}"));
        send("{\"x\":1}", 7);
        // The ret/data wrapper is unpacked: the game gets type 7, ret 1 and only the data object
        // as text.
        frameUntil("onConnectionFinished(7, 1, \"{\"gold\":5}\", 0)");

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        JSONObject head = sent.getJSONObject("head");
        assertEquals("session-token", head.getString("token"));
        // The cipher always gives the same text for the same input, so enciphering the id here
        // reproduces what the header sent.
        assertEquals(StringEncriptor.encript("440101234567890"), head.getString("imsi"));
        assertEquals("push-id", head.getString("fcm_token"));
        // The game's own JSON travels under body, beside the head.
        assertEquals(1, sent.getJSONObject("body").getInt("x"));
    }

    /**
     * Gzips json and returns it as Base64, writing the CRC-32 from the gzip trailer into crc[0] as
     * eight hex digits.
     */
    private static String gzipTable(String json, String[] crc) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = bytes.toByteArray();
        // A gzip stream ends with the CRC-32 and then the input size, 4 bytes each and
        // little-endian, so bytes -8 to -5 are the CRC in stored order. %02x prints a negative
        // byte as its unsigned value, giving two digits each.
        crc[0] = String.format("%02x%02x%02x%02x", b[b.length - 8], b[b.length - 7], b[b.length - 6], b[b.length - 5]);
        return Base64.encode(b);
    }

    @Test
    public void tablesAreImportedAndTheGameHearsOnceOfEachRequest() throws Exception {
        // A plain table object in data goes to parseTableJSON with false, and is removed from what
        // onConnectionFinished receives: only k remains.
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"data\":{\"table\":{\"t\":[1]},\"k\":2}}"));
        send("", 8);
        frameUntil("onConnectionFinished(8, 1, \"{\"k\":2}\", 0)");
        assertTrue(game.calls().contains("parseTableJSON(\"{\"t\":[1]}\", false)"));

        String[] crc = new String[1];
        String data = gzipTable("[{\"id\":1}]", crc);
        String[] badCrc = new String[1];
        String skipped = gzipTable("[{\"id\":2}]", badCrc);
        // Two gzip tables: items with its true CRC, and bad with a CRC that does not match. The
        // asserts below expect only items in the parsed JSON and in the CRC list.
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"data\":{\"gzip\":{\"items\":{\"crc\":\"" + crc[0] + "\",\"data\":\"" + data
                + "\"},\"bad\":{\"crc\":\"00000000\",\"data\":\"" + skipped + "\"}},\"k\":3}}"));
        send("", 9);
        frameUntil("onConnectionFinished(9, 1, \"{\"k\":3}\", 0)");
        // The decompressed items table reaches parseTableJSON wrapped under its name, with true.
        assertTrue(game.calls().contains("parseTableJSON(\"{\"items\":[{\"id\":1}]}\", true)"));
        assertTrue(game.calls().contains("updateCRC(\"[{\"tablename\":\"items\",\"crc\":\"" + crc[0] + "\"}]\")"));
        // Extra frames give any duplicate answer time to show up before the counts.
        frames(5);
        assertEquals(1, game.count("onConnectionFinished(9,"));
        assertEquals(1, game.count("onConnectionFinished(8,"));
    }

    @Test
    public void rangedResourceIsSavedAndTheSecondRequestIsNotModified() throws Exception {
        // A 206 answer covering bytes 0-9 of 20, with an ETag and a Last-Modified to remember.
        String url = server.url("/res/pack.bin").toString();
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-9/20")
                .setHeader("ETag", "\"v1\"").setHeader("Last-Modified", "Wed, 01 Jan 2025 00:00:00 GMT")
                .setBody(new Buffer().write("0123456789".getBytes(StandardCharsets.US_ASCII))));
        frames(1);
        // Asks for bytes 0 to 9 under request type 1000.
        rootView.requestResource(0, url, 1000, true, 0, 9);
        frameUntil("onConnectionFinished(1000, 1, \"\", 0)");
        assertEquals("bytes=0-9", server.takeRequest().getHeader("Range"));
        // saveResource gets the 10 body bytes, their count, the range 0 and 9, and 20, the total
        // from Content-Range.
        assertTrue(game.calls().contains("saveResource(\"" + url + "\", 1000, [10 bytes], 10, 0, 9, 20, 0)"));
        // The body is written under files/downloaded, named after the URL's last path segment.
        File saved = new File(new File(activity.getFilesDir(), "downloaded"), "pack.bin");
        assertEquals("0123456789", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));

        // A second request for the same resource sends the kept ETag; a 304 answer ends with code
        // 3 rather than 1.
        server.enqueue(new MockResponse().setResponseCode(304));
        rootView.requestResource(0, url, 1000, true, 0, 9);
        frameUntil("onConnectionFinished(1000, 3, \"\", 0)");
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));

        // After clearLastModified for type 1000, the next request carries no If-None-Match.
        rootView.clearLastModified(1000);
        server.enqueue(new MockResponse().setResponseCode(304));
        rootView.requestResource(0, url, 1000, true, 0, 9);
        // Only the request is checked here, so frames are played without waiting for an answer;
        // takeRequest blocks until the request arrives.
        frames(3);
        assertNull(server.takeRequest().getHeader("If-None-Match"));
    }

    @Test
    public void failuresReachTheGameAsErrorCodes() {
        // A 504 gateway timeout reaches the game as -300.
        server.enqueue(new MockResponse().setResponseCode(504));
        send("", 7);
        frameUntil("onConnectionFinished(7, -300, \"connection timed out\", 0)");

        // A body that is not JSON, and a JSON answer without data, both end as -400.
        server.enqueue(new MockResponse().setBody("not json"));
        send("", 6);
        frameUntil("onConnectionFinished(6, -400, \"unknown error\", 0)");

        server.enqueue(new MockResponse().setBody("{\"ret\":1}"));
        send("", 4);
        frameUntil("onConnectionFinished(4, -400, \"unknown error\", 0)");

        // A 206 whose body is shorter than its Content-Range claims also fails with -400; the
        // trailing 1 matches the first argument given to requestResource, as 0 did above.
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-9/20").setBody("short"));
        rootView.requestResource(1, server.url("/res/a.bin").toString(), 1001, false, 0, 9);
        frameUntil("onConnectionFinished(1001, -400, \"unknown error\", 1)");

        // With no active network the request fails with -600 on the main looper alone, without
        // frames, and no success is reported for type 5.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("", 5);
        game.await("onConnectionFinished(5, -600, \"device is offline\", 0)");
        assertFalse(game.calls().contains("onConnectionFinished(5, 1"));
    }

    @Test
    public void aRequestQueuedFromAnAnswerIsSentAndEachAnswerComesOnce() throws Exception {
        // Reads the first HttpConnection from ConnectionManager's private asyncHttpConnection
        // array, to drive it without RootView or the game.
        Field slots = ConnectionManager.class.getDeclaredField("asyncHttpConnection");
        slots.setAccessible(true);
        HttpConnection http = ((HttpConnection[]) slots.get(rootView.getConnectionManager()))[0];
        String url = server.url("/api").toString();
        server.enqueue(new MockResponse().setBody("{\"ret\":1}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":2}"));
        List<Integer> answers = new ArrayList<>();
        ConnectionListener[] listener = new ConnectionListener[1];
        // The listener records the ret of each answer's third argument, and from inside its first
        // call it queues a second request on the same connection.
        listener[0] = (ConnectionListener) Proxy.newProxyInstance(ConnectionListener.class.getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    answers.add(((JSONObject) args[2]).getInt("ret"));
                    if (answers.size() == 1) {
                        http.execute(0, url, "{}", 4, null, 0, -1, -1, HttpConnection.ConnectionProtocol.POST, listener[0]);
                    }
                    return null;
                });
        http.execute(0, url, "{}", 4, null, 0, -1, -1, HttpConnection.ConnectionProtocol.POST, listener[0]);
        // update is pumped until both answers are in; one more update then shows that neither
        // answer is delivered a second time.
        Game.until(() -> answers.size() >= 2, http::update);
        http.update();
        assertEquals(Arrays.asList(1, 2), answers);
    }

    @Test
    public void timestampsAreReadInTheDeviceZone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        // In UTC, midnight on the day after the epoch is 86400000 ms, one day.
        assertEquals(86400000.0, rootView.timestampToMilliseconds("1970-01-02 00:00:00"), 0);
    }
}
