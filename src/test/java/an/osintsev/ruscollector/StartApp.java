/*
 * Runs the app once on a fresh install and prints the main screen's title, each tile label, every
 * text and the latest toast. It then measures and lays out the decor view at 480 by 800 pixels,
 * draws it into a bitmap and saves it as target/screens/main.png.
 */
package an.osintsev.ruscollector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app on a fresh install under Robolectric. It prints what the
 * main screen shows and writes target/screens/main.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        System.out.println("Title: " + main.getTitle());
        MainActivity.myAdapter tiles = (MainActivity.myAdapter) ((GridView) main.findViewById(R.id.gvMain)).getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) System.out.println("Tile " + (i + 1) + ": " + tiles.getString(i));
        System.out.println("Texts: " + texts(root));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // The view must be measured and laid out before drawing, otherwise it has no size and the
        // bitmap stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is created first because FileOutputStream does not create missing
        // directories.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screens/main.png");
    }
}
