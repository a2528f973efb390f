package start;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ListenDebug {
    static void tree(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?" + v.getId(); }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " y=" + v.getTop()
            + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void debug() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.ximalaya.ting.android.miyataopensdk.support.Logger2.isDebug = true;
        System.setProperty("listen.noads", "1");
        Context app = ListenStart.setUpHost();
        Intent in = new Intent(app, MainActivity.class); if (System.getenv("DL") != null) in.setData(android.net.Uri.parse(System.getenv("DL")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        ListenStart.waitFor(() -> false);
        ListenStart.waitFor(() -> false);
        tree(activity.getWindow().getDecorView(), "");
        android.widget.ListView lv = activity.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.main_listview);
        System.out.println("ADAPTER " + lv.getAdapter() + " count=" + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()));
        for (stubs.server.StubServer.Request r : stubs.server.StubServer.get().received("")) System.out.println("REQ " + r.method + " " + r.path + " " + r.query);
    }
}
