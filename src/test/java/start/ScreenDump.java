/*
 * Walks a view tree depth-first and collects the text of each visible TextView in tree order. dump
 * prints that list, renders the decor view into an ARGB bitmap and writes it as a PNG under
 * target/screens, relative to the working directory.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Prints the texts visible in an activity's window and saves the window as target/screens/NAME.png. */
public final class ScreenDump {
    private ScreenDump() {}

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside a hidden
        // group are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Prints the visible texts and writes the PNG; returns the texts. */
    public static List<String> dump(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = visibleTexts(decor);
        System.out.println("== " + name + ": texts on screen");
        for (String text : texts) System.out.println("  " + text);
        // Before layout the decor can be 0 wide or high, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; a later dump with the same
            // name overwrites the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": window saved as " + file.getPath());
        return texts;
    }
}
