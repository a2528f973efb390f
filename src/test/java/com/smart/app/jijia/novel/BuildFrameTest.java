package com.smart.app.jijia.novel;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildFrameTest {
    @Test
    public void linkedResourcesKeepTheGivenIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(androidx.cardview.R.color.cardview_dark_background,
                context.getResources().getIdentifier("cardview_dark_background", "color", context.getPackageName()));
        assertEquals(0x7f08001a, com.ximalaya.ting.android.miyataopensdk.R.id.accessibility_action_clickable_span);
    }
}
