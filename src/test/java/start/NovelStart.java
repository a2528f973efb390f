package start;

import static com.smart.app.jijia.novel.NovelTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The novel app's start: the launcher through MyApplication (whose test subclass points the
 * settings at the stand-in server), the privacy dialog agreed through its own button, then the
 * main screen with its tabs once the recommended books have come in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // A first start must show the dialog; the test fails here otherwise.
        assertNotNull("the privacy dialog shows on a first start", privacy);
        System.out.println("== privacy dialog: " + ScreenDump.visibleTexts(privacy.getWindow().getDecorView()));
        // Agreeing through the dialog's own button runs the app's own agreement path.
        privacy.findViewById(R.id.positive_btn).performClick();

        // Waits for a recommended book's title, which shows only once the books have come in.
        waitFor(() -> ScreenDump.visibleTexts(activity.getWindow().getDecorView()).contains("山海长歌"));
        List<String> texts = ScreenDump.dump(activity, "novel");
        // All three tabs must be on screen.
        assertTrue(texts.contains("书架") && texts.contains("推荐") && texts.contains("书城"));
        assertTrue(texts.contains("精选好书"));
        assertTrue(texts.contains("山海长歌"));
    }
}
