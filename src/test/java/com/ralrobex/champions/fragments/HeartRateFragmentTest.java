/*
 * Robolectric test of the camera pulse reading. A shadow TextureView returns frames whose red
 * level follows a sine wave at BPM beats a minute, timed by the wall clock. The test registers a
 * back camera, grants the camera permission, opens fragment 22 and starts a measurement. It then
 * sleeps and advances the looper in 45 ms steps until the value ends in " bpm" or 30 s pass, and
 * accepts a result within 3 of BPM.
 */
package com.ralrobex.champions.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextureView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartRateFragmentTest.FingertipFrames.class)
public class HeartRateFragmentTest {
    /**
     * 75 beats a minute is 1.25 Hz, one beat every 0.8 s.
     */
    static final int BPM = 75;

    /** The camera preview: each frame's red level follows a pulse of BPM beats a minute. */
    @Implements(TextureView.class)
    public static class FingertipFrames extends ShadowTextureView {
        @RealObject
        TextureView view;

        @Implementation
        protected Bitmap getBitmap() {
            // Each call fills the whole view with one colour. Red is 160 + 40·sin(2π·1.25·t), so
            // it swings between 120 and 200, while green and blue stay at 20.
            Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            double t = System.currentTimeMillis() / 1000.0;
            b.eraseColor(Color.rgb((int) (160 + 40 * Math.sin(2 * Math.PI * BPM / 60.0 * t)), 20, 20));
            return b;
        }
    }

    @Test
    public void pulseInFramesGivesBpm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One camera with LENS_FACING_BACK is registered under id "0", because the shadow camera
        // manager starts with none.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(back)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.loadCurrentFragment(22);
        shadowOf(Looper.getMainLooper()).idle();
        TextureView camera = a.findViewById(R.id.heartRateCamera);
        camera.setSurfaceTexture(new SurfaceTexture(0));
        a.findViewById(R.id.heartRateStart).performClick();
        TextView value = a.findViewById(R.id.heartRateValue);
        // OutputAnalyzer stamps frames with the wall clock, so the looper's clock follows it.
        long end = System.currentTimeMillis() + 30000;
        // With 45 ms steps, each 0.8 s beat is sampled about 18 times.
        while (!value.getText().toString().endsWith(" bpm") && System.currentTimeMillis() < end) {
            Thread.sleep(45);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45));
        }
        int bpm = Integer.parseInt(value.getText().toString().replace(" bpm", ""));
        assertTrue(value.getText() + " for a pulse of " + BPM, Math.abs(bpm - BPM) <= 3);
    }
}
