package start;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.smart.app.jijia.novel.NovelTestSupport;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.system.advertisement.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The ad library from the novel app's start: MyApplication inits it (the config comes from the
 * stand-in server), and the recommend page's bottom banner F433 shows the ad of its first source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaggStart {

    @Test
    public void start() throws Exception {
        AdTestSupport.settle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog is agreed only when it shows; otherwise the test goes on without it.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.positive_btn).performClick();
        }
        // Waits for the banner's text before dumping, so both the PNG and the assertion see the
        // ad.
        NovelTestSupport.waitFor(() -> ScreenDump.visibleTexts(activity.getWindow().getDecorView()).contains("Baidu ad bmob_banner_433"));
        List<String> texts = ScreenDump.dump(activity, "adagg");
        // The texts are the failure message, so a failure prints what was on screen.
        assertTrue(texts.toString(), texts.contains("Baidu ad bmob_banner_433"));
    }
}
