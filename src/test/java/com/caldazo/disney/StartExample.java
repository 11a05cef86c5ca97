/*
 * Starts the launcher activity under Robolectric with native graphics and prints every visible,
 * non-empty text in its window. It then draws the whole decor view into a bitmap and writes it as
 * a PNG under target/screenshots. The device setup must run before the activity starts. The bus is
 * cleared at the end so its subscribers do not outlive the run.
 */
package com.caldazo.disney;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.disney.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the launcher under Robolectric, its texts printed and a screenshot written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.setUpDevice();
        HomeActivity activity = TestSupport.startHome().get();
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size, so the activity must already be set up
        // and idle. ARGB_8888 keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        TestSupport.clearBus();
    }

    private static void printTexts(View view) {
        // The walk is depth-first in child order. Hidden or empty texts are skipped silently, and
        // a view that is neither a TextView nor a group prints nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
