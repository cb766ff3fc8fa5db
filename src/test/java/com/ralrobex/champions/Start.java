/*
 * Runs the app once outside a normal test run. It starts the stub server on the port given as the
 * first argument (0 when none is given) and points the app's two base URLs at it through system
 * properties. It then runs the nested Screen test through JUnitCore. Screen resolves the launcher
 * activity from the package manager, brings it to visible, draws its decor view into
 * target/start.png and prints every shown text or hint. The process exits with 0 when the test
 * passes and 1 otherwise.
 */
package com.ralrobex.champions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/** The start command: server stand-in, then MyApplication and the launcher activity under Robolectric; screen to target/start.png. */
public class Start {
    public static void main(String[] args) throws Exception {
        // Set before anything else so Robolectric builds its sandbox from the plain android jars
        // rather than the pre-instrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // java.library.path=target/native comes from .mvn/jvm.config: the JVM reads it only at its start.
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // Both URLs share the one server and differ only in their path prefix, so the base URL
        // plus "app-server/ios/" and plus "algo/api/" reach separate routes on the same port.
        System.setProperty("champions.server", server.baseUrl() + "app-server/ios/");
        System.setProperty("champions.oop", server.baseUrl() + "algo/api/");
        System.out.println("Server stand-in: " + server.baseUrl());
        // Runs Screen synchronously, and test failures go into Result rather than being thrown, so
        // the server is stopped on every outcome.
        Result result = JUnitCore.runClasses(Screen.class);
        server.stop();
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);    // the sandbox's main looper and AsyncTask threads never end
    }

    /**
     * Native graphics mode makes draw produce real pixels, and the qualifiers fix a 360x640 dp
     * screen at xhdpi (density 2), so the bitmap is 720x1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        @Test
        public void show() throws Exception {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // The launcher is looked up from the manifest's intent filters rather than named, so
            // the screenshot follows whichever activity is declared; get(0) throws when none
            // matches.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            // setup() drives the activity through create, start, post-create and resume, and
            // visible() attaches its window so the decor view has something to draw.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                    .asSubclass(Activity.class), main).setup().visible().get();
            System.out.println("Activity: " + activity.getClass().getName());

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            View decor = activity.getWindow().getDecorView();
            // Measures and lays out the decor view at exactly the display's pixel size, so the
            // tree matches the 720x1280 bitmap it is drawn into.
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target directory must already
            // exist or FileOutputStream throws.
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen (" + dm.widthPixels + "x" + dm.heightPixels + ") written to target/start.png; texts:");
            printTexts(decor);
        }

        /**
         * Walks depth first and skips any view that isn't shown, along with its whole subtree; a
         * TextView prints its text, or its hint in brackets when the text is empty and a hint is
         * set.
         */
        private static void printTexts(View v) {
            if (!v.isShown()) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.getText().length() > 0) System.out.println("  " + t.getText());
                else if (t.getHint() != null) System.out.println("  [" + t.getHint() + "]");
            }
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
