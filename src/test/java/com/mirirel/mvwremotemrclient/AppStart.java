package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mirirel.mvwremotemrclient.stubs.ShadowPdfDocument;
import com.mirirel.mvwremotemrclient.stubs.StubSuppliersServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the launcher activity as a tap on the icon does, with the
 * stand-ins of the distributor's server and the suppliers directory running, follows the screen it
 * opens, and writes that screen to target/screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubDistributorServer server = StubDistributorServer.start(54321);
        StubSuppliersServer.start(StubSuppliersServer.DEFAULT_PORT);
        try {
            Activity screen = AppDriver.launch();
            Intent opened;
            while ((opened = shadowOf(screen).getNextStartedActivity()) != null) {
                screen = AppDriver.start(opened);
            }
            View view = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen shown (" + screen.getClass().getSimpleName() + "): " + png);
        } finally {
            StubSuppliersServer.stop();
            server.stop();
        }
    }
}
