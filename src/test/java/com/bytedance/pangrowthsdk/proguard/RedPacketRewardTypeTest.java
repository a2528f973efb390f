package com.bytedance.pangrowthsdk.proguard;

import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.smart.app.jijia.novel.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import start.ScreenDump;
import stubs.server.StubServer;

/** Job 9, in its own process because it changes the server's answer: the reward's type is the one the server gives. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketRewardTypeTest {

    @Test
    public void aRewardPaidInAnotherTypeIsNotShownAsCoins() throws Exception {
        MainActivity activity = launchAgreed();
        LuckyCatToBConfigManager.getInstance().init(activity);
        StubServer.get().route("/luckycat/open/v1/task/done/redpack_popup", request -> StubServer.Response.json(
                "{\"err_no\":0,\"data\":{\"reward_no\":0,\"reward_tips\":\"\",\"reward_type\":\"cash\",\"reward_amount\":5,\"is_ad\":false}}"));
        RedPacketManager.INSTANCE.init(activity);
        RedPacketManager.INSTANCE.receiveRedPacketAndShowDialog(activity);
        List<String> texts = new ArrayList<>();
        // init pops the new-user packet too, which may come over it, so every dialog shown is read
        waitFor(() -> {
            texts.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) texts.addAll(ScreenDump.visibleTexts(dialog.getWindow().getDecorView()));
            }
            return texts.stream().anyMatch(t -> t.startsWith("恭喜获得"));
        });
        assertEquals("恭喜获得 5 ", texts.stream().filter(t -> t.startsWith("恭喜获得")).findFirst().orElse(null));
    }
}
