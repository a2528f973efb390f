/*
 * Clears the recorded event lists of both analytics agents and launches the main screen with the
 * agreement accepted. It then finds the last "recommend_expo" event in each list and checks that
 * both carry the same "user_ope" value and that the two lists end up the same length.
 */
package com.smart.app.jijia.novel.analysis;

import static com.smart.app.jijia.novel.NovelTestSupport.launchAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the app's events reach both analytics services with their id and map. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void theRecommendTabsExposureReachesBothServices() throws Exception {
        // Both lists are static and shared by every test in the run, so they are emptied first;
        // otherwise events from an earlier launch would be matched and counted.
        MobclickAgent.EVENTS.clear();
        TCAgent.EVENTS.clear();
        launchAgreed();
        MobclickAgent.Event umeng = null;
        for (MobclickAgent.Event e : MobclickAgent.EVENTS) if (e.id.equals("recommend_expo")) umeng = e;
        TCAgent.Event talking = null;
        for (TCAgent.Event e : TCAgent.EVENTS) if (e.id.equals("recommend_expo")) talking = e;
        assertEquals("onResume", umeng.map.get("user_ope"));
        assertEquals("onResume", talking.map.get("user_ope"));
        assertEquals("", talking.label);
        assertTrue(MobclickAgent.EVENTS.size() == TCAgent.EVENTS.size());
    }
}
