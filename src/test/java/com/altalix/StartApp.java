/*
 * Runs the app's launch under Robolectric with native graphics and renders the screen it reaches.
 * After the intro is set up, the LoginActivity it leads to is laid out at exactly 320 by 470
 * pixels, drawn into a bitmap of that size and saved as a PNG, and the screen's class and texts
 * are printed.
 */
package com.altalix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, with Robolectric as the host: opens IntroActivity, runs it
 * past the store check and the push registration, and shows the screen it reaches.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        Activity screen = AppHost.open(LoginActivity.class);
        View root = screen.getWindow().getDecorView();
        // Both measure and layout must run before draw; without them the views have no size and
        // nothing is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(AppHost.texts(root));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
