/*
 * Draws the app's first screen against the local backend into a PNG and asserts nothing. The
 * launcher intent comes from the package manager, so whichever activity the manifest marks as
 * launcher is the one built. The backend is never stopped and keeps serving until the JVM exits.
 */
package com.talrinor.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talrinor.launch.backend.LaunchBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, outside the default test run: runs the backend replacement, points the app at
 * it, starts the manifest's launcher activity in Robolectric and writes its screen to
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchStart {

    @Test
    public void start() throws Exception {
        new LaunchBackend().pointAppHere();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher class is not an Activity. setup brings the activity to
        // resumed and visible, so the layout pass gives the decor view its size.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // idle runs only the tasks already due and does not advance the clock, so work posted with
        // a delay is not on the drawn screen.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The NATIVE graphics mode on the class makes draw produce real pixels in this ARGB
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If the target folder is
        // missing, FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch: " + activity.getClass().getSimpleName() + " drawn to target/launch.png");
    }
}
