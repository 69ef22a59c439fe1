/*
 * Saves an image of Spark's window after opening the page named by the "page" system property.
 * Native graphics mode makes the drawing produce real pixels.
 */
package org.bitspark.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command of the README (not a test): Spark on the stand-in server, its window saved as target/spark.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowSpark extends ServerTestBase {
    @Test
    public void show() throws Exception {
        startSpark();
        // "live", the default, stays on the start tab, while "vod" and "user" click their tabs.
        // Any other value also stays on the live page but names the file after it.
        String page = System.getProperty("page", "live");
        if (page.equals("vod"))
            spark.vodButton.performClick();
        else if (page.equals("user"))
            spark.menuTab.performClick();
        waitFor(() -> true);
        // Idle, sleep, then idle again: this lets background loads finish and their results reach
        // the views before drawing.
        Thread.sleep(500);
        waitFor(() -> true);
        View window = spark.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window is captured.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The file is target/spark-<page>.png, so the target folder must already exist when the
        // test runs.
        try (FileOutputStream out = new FileOutputStream("target/spark-" + page + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
