/*
 * Runs StubServer on local port 18097 around each test and drives it over HttpURLConnection,
 * checking public config, device login, joining a room and a red packet split into two shares.
 * Each call stores the HTTP status in code and returns the body as JSON. Later steps reuse the
 * tokens, uids and ids taken from earlier answers.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Checks the backend stand-in over HTTP: auth, a room, a red packet split among openers. */
public class StubServerTest {
    private StubServer server;
    /**
     * Status of the latest call(); each call overwrites it, so it must be read right after the
     * call in question.
     */
    private int code;

    @Before
    public void setUp() throws Exception {
        // The port must match the one in call()'s URL; tearDown stops the server so the next test
        // can bind the port again.
        server = StubServer.start(18097);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String token, String uuid, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18097" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (uuid != null) c.setRequestProperty("uuid", uuid);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        code = c.getResponseCode();
        // For status 400 and above, HttpURLConnection throws on getInputStream, so the error
        // stream is read instead; it can be null when there is no body.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        // An empty or non-JSON body becomes an empty object, so calls checked only by code, such
        // as the 401 case, do not fail while parsing.
        return body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    @Test
    public void roomAndRedPacket() throws Exception {
        // Without a token the public config reports uid 0, and /users/my answers 401.
        assertEquals("0", call("GET", "/mychat/configs/public", null, null, null).get("uid").getAsString());
        call("GET", "/mychat/users/my", null, null, null);
        assertEquals(401, code);

        // Each device uuid gets its own token and uid, and a's token then makes the config report
        // a's uid.
        JsonObject a = call("POST", "/auth/device/public", null, "dev-a", null);
        String ta = a.get("token").getAsString(), ua = a.get("uid").getAsString();
        String tb = call("POST", "/auth/device/public", null, "dev-b", null).get("token").getAsString();
        assertEquals(ua, call("GET", "/mychat/configs/public", ta, null, null).get("uid").getAsString());

        String room = call("POST", "/mychat/rooms/create", ta, null, "{\"type\":\"chat\",\"name\":\"群一\"}").get("roomId").getAsString();
        String ref = "\"roomType\":\"room\",\"roomId\":\"" + room + "\"";
        // b asks to join the room, owner a then allows b's uid, and both calls must answer error
        // 0.
        assertEquals(0, call("POST", "/mychat/rooms/request", tb, null, "{" + ref + "}").get("error").getAsInt());
        JsonObject b = call("GET", "/mychat/users/my", tb, null, null);
        assertEquals(0, call("POST", "/mychat/rooms/allow", ta, null, "{" + ref + ",\"member\":\"" + b.get("uid").getAsString() + "\"}").get("error").getAsInt());

        JsonObject sent = call("POST", "/mychat/red-packet/send", ta, null, "{" + ref + ",\"amount\":\"0.2\",\"count\":\"2\",\"orderId\":\"o1\"}");
        String id = sent.get("id").getAsString();
        JsonObject ob = call("POST", "/mychat/red-packet/open?id=" + id + "&adCompleted=false", tb, null, null);
        JsonObject oa = call("POST", "/mychat/red-packet/open?id=" + id + "&adCompleted=false", ta, null, null);
        assertEquals(0, ob.get("state").getAsInt());
        // However the packet splits, the two rewards add up to 0.20; multiplying by 100 and
        // rounding to 20 absorbs floating error, for example 0.13 + 0.07.
        assertEquals(20, Math.round((Double.parseDouble(ob.get("reward").getAsString()) + Double.parseDouble(oa.get("reward").getAsString())) * 100));
        // A second open by b gets state 1 instead of another share, and the detail lists exactly
        // two records.
        assertEquals(1, call("POST", "/mychat/red-packet/open?id=" + id + "&adCompleted=false", tb, null, null).get("state").getAsInt());
        assertTrue(call("GET", "/mychat/red-packet/public?id=" + id + "&withDetail=true", ta, null, null).get("recodes").getAsJsonArray().size() == 2);
    }
}
