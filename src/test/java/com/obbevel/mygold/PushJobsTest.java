/*
 * Robolectric tests that feed GetuiIntentService the callbacks the Getui push SDK would deliver: a
 * new client id, alias-bind command results, and transmitted JSON payloads. Each test except P5
 * logs in through LoginJobsTest helpers, hands the callback to a fresh service, idles, then checks
 * MMKV, AppServer state, the server's user record, or the screen a notice opens.
 */
package com.obbevel.mygold;

import static org.junit.Assert.*;

import static com.obbevel.mygold.LoginJobsTest.loggedIn;
import static com.obbevel.mygold.LoginJobsTest.sees;
import static com.obbevel.mygold.LoginJobsTest.serverUser;
import static com.obbevel.mygold.LoginJobsTest.tap;

import android.content.Intent;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.GetuiIntentService;
import com.tencent.mmkv.MMKV;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push jobs (P1-P5): what the push SDK hands the app's GetuiIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    final AppHarness h = new AppHarness();

    @Before
    public void setUp() {
        // Uses the same per-test setup and teardown as LoginJobsTest, whose static helpers this
        // class also imports.
        LoginJobsTest.fresh();
    }

    @After
    public void tearDown() {
        LoginJobsTest.end(h);
    }

    static GetuiIntentService push() {
        // Each call sets up a new service instance, so no instance state carries from one callback
        // to the next.
        return Robolectric.setupService(GetuiIntentService.class);
    }

    static void receive(String json) {
        // The double-brace subclass fills the message's payload field; the JSON is encoded as
        // UTF-8 bytes so the Chinese titles survive.
        push().onReceiveMessageData(RuntimeEnvironment.getApplication(), new GTTransmitMessage() {{
            payload = json.getBytes(StandardCharsets.UTF_8);
        }});
        AppHarness.idle(300);
    }

    static void aliasResult(String result) {
        push().onReceiveCommandResult(RuntimeEnvironment.getApplication(), new BindAliasCmdMessage() {{
            // The action and sn values are fixed and passed as they stand; only the result code
            // varies between calls. The 1000 ms idle gives the server round trip time to finish.
            action = 10010;
            sn = "1";
            code = result;
        }});
        AppHarness.idle(1000);
    }

    @Test
    public void P1_newClientIdReachesTheServer() {
        loggedIn(h, "i10-P1");
        push().onReceiveClientId(RuntimeEnvironment.getApplication(), "i10-cid-P1");
        AppHarness.idle(1000);
        // The client id must be stored under pushcid in the multi-process default MMKV and also be
        // sent to the server's user record.
        assertEquals("i10-cid-P1", MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushcid", ""));
        assertEquals("i10-cid-P1", serverUser(AppServer.getUid(), "cid"));
    }

    @Test
    public void P2_onlyABoundAliasTurnsPushOn() {
        loggedIn(h, "i10-P2");
        aliasResult("30001"); // the push service refused
        assertFalse(AppServer.getPush());
        // Code "0" is the one that turns push on, and the server must then count exactly one push
        // open.
        aliasResult("0");
        assertTrue(AppServer.getPush());
        assertEquals(1L, serverUser(AppServer.getUid(), "pushOpens"));
    }

    @Test
    public void P3_chatMessageRefreshesChatsAndItsNoticeOpensTheRoom() {
        loggedIn(h, "i10-P3");
        tap("消息");
        receive("{\"msgType\":\"message\",\"icon\":2,\"title\":\"i10 群聊\",\"desc\":\"有新消息\",\"roomType\":\"group\",\"roomId\":\"i10\"}");
        // Five seconds of app time pass before the chat list must show the pushed room's title and
        // text.
        AppHarness.advance(5000);
        assertTrue(sees("i10 群聊") && sees("有新消息"));
        tap("有新消息");
        // Tapping the notice opens the room, whose type and id extras come from the payload's
        // roomType and roomId.
        Intent room = h.follow().getIntent();
        assertEquals("group", room.getStringExtra("type"));
        assertEquals("i10", room.getStringExtra("id"));
    }

    @Test
    public void P4_noticeFromPushOpensItsPage() {
        loggedIn(h, "i10-P4");
        receive("{\"msgType\":"); // a broken payload is dropped
        receive("{\"msgType\":\"notice\",\"icon\":0,\"title\":\"i10 金币到账\",\"desc\":\"+100 金币\",\"action\":\"setting\"}");
        assertTrue(sees("i10 金币到账") && sees("+100 金币"));
        tap("i10 金币到账");
        // The action "setting" opens HelpActivity, the same screen GotoPageEvent("setting") starts
        // in MainJobsTest.
        assertTrue(h.follow() instanceof HelpActivity);
    }

    @Test
    public void P5_noticeOpensNotificationSettings() {
        h.startApp();
        // Runs without a login; the action "push" leads outside the app to the system's
        // app-details settings for the package.
        receive("{\"msgType\":\"notice\",\"icon\":3,\"title\":\"i10 打开通知\",\"desc\":\"不错过红包\",\"action\":\"push\"}");
        tap("i10 打开通知");
        h.follow();
        Intent settings = h.outside.get(h.outside.size() - 1);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obbevel.duoduo", settings.getDataString());
    }
}
