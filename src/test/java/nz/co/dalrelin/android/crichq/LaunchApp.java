/*
 * A single test that acts as a launcher. It starts StandInServer, builds the app's launcher
 * activity with Robolectric, draws the window into a bitmap and writes it to a PNG file, then
 * stops the server.
 */
package nz.co.dalrelin.android.crichq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app the way its users do, with Robolectric as its host: the stand-in server runs, the
 * launcher activity named by the manifest's MAIN/LAUNCHER intent is built with the real
 * application, and the screen it shows is saved as target/start-screen.png.
 * Run with: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // the ports that the app's LOCAL server entry names by default
        StandInServer server = StandInServer.start(8089);
        // The finally stops the server even when launching or drawing throws, so its port is
        // freed.
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Null when the manifest names no launcher activity, and the next line then throws
            // NullPointerException.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup takes the activity through create, start and resume and makes it visible, so
            // its views are laid out before the draw.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size. NATIVE graphics mode makes the draw put real
            // pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the JVM's working directory.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + " against the stand-in server at http://localhost:"
                    + server.getPort() + "; its screen is in " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
