package com.obbevel.mygold;

import static org.junit.Assert.assertTrue;

import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void newUserAgreesAndReachesMainScreenWithServerTabs() {
        AppHarness h = new AppHarness();
        MainActivityV2 main = h.startApp();
        java.util.List<String> texts = AppHarness.texts();
        assertTrue(texts.toString(), texts.contains("消息") && texts.contains("我的"));
        h.loginWithWechat("wx-startup");
        assertTrue(AppServer.hasBaseLogged());
    }
}
