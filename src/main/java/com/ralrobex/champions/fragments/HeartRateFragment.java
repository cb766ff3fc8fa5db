/*
 * Runs one pulse measurement at a time from the page's start button: it opens the first
 * back-facing camera and streams its preview, torch on, into mCameraView. It then hands that view,
 * the chart view and a main-thread Handler to a fresh OutputAnalyzer. The analyzer reports back
 * through mHandler; a result or an error closes the camera, while plain text leaves it running.
 * mCamera and mAnalyzer are shared by the camera callbacks and closeCamera, which runs before each
 * new start, on pause and on every camera error.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.OutputAnalyzer;

import java.util.Collections;

/**
 * Heart rate page: shows the back camera's preview of a fingertip lit by the flash, lets
 * OutputAnalyzer measure the pulse in it and shows the bpm it reports.
 */
public class HeartRateFragment extends Fragment {
    /**
     * Set in onAttach and used for the permission check, the camera service and the bpm string, so
     * startMeasuring needs the fragment attached first.
     */
    private Context mAppContext;
    private TextureView mCameraView;
    private TextureView mChartView;
    private TextView mValue;
    private OutputAnalyzer mAnalyzer;
    /**
     * Set in onOpened and cleared by closeCamera or the state callbacks; null means no camera is
     * held.
     */
    private CameraDevice mCamera;

    /**
     * OutputAnalyzer's messages: 1 carries text to show, 2 the measured bpm, 3 an error text.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 3 both show their object as text, but only code 1 keeps the camera open;
            // e.g. what=2 with obj 72 shows "72" plus the bpm string and then closes the camera.
            if (msg.what == 1 || msg.what == 3)
                mValue.setText(String.valueOf(msg.obj));
            if (msg.what == 2)
                mValue.setText(msg.obj + " " + mAppContext.getString(R.string.bpm));
            if (msg.what != 1)
                closeCamera();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_heart_rate, container, false);
        mCameraView = v.findViewById(R.id.heartRateCamera);
        mChartView = v.findViewById(R.id.heartRateChart);
        mValue = v.findViewById(R.id.heartRateValue);
        v.findViewById(R.id.heartRateStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMeasuring();
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    /**
     * Reached after requestPermissions in startMeasuring.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the start only for this fragment's camera request when it was granted; a denial
        // or an empty result array leaves the page as it is.
        if (requestCode == Defines.PERMISSION_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startMeasuring();
    }

    private void startMeasuring() {
        // Without the permission it asks for it and returns, and the start continues from
        // onRequestPermissionsResult once it is granted.
        if (mAppContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Defines.PERMISSION_REQUEST_CAMERA);
            return;
        }
        // Stops a running analyzer and releases a held camera before opening one again.
        closeCamera();
        try {
            CameraManager manager = (CameraManager) mAppContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            // Takes the first camera whose lens faces back; cameras that report no LENS_FACING are
            // skipped.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // No back camera is handled like any other camera failure.
            if (cameraId == null) {
                onCameraError();
                return;
            }
            // Opening is asynchronous: the device arrives in onOpened, and a null handler runs the
            // callbacks on the calling thread's looper.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCamera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The device is closed here and mCamera cleared, so a later closeCamera does
                    // not close it again.
                    camera.close();
                    mCamera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mCamera = null;
                    onCameraError();
                }
            }, null);
        } catch (Exception ex) {
            onCameraError();
        }
    }

    /**
     * Streams the camera into mCameraView with the torch on and starts the measurement, which
     * reads the frames from that view.
     */
    private void startPreview() {
        try {
            // The preview goes to the TextureView's SurfaceTexture, and any exception from here on
            // shows the no-camera text.
            Surface surface = new Surface(mCameraView.getSurfaceTexture());
            final CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            // Torch mode keeps the flash lit for the whole preview, not only for one capture.
            request.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            // The session callbacks are delivered on mHandler, which runs on the main thread.
            mCamera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera can be closed by a pause or an error while the session is
                    // configured; then nothing is started.
                    if (mCamera == null) return;
                    try {
                        session.setRepeatingRequest(request.build(), null, null);
                        // A new analyzer for each measurement, as one keeps the valleys it found.
                        mAnalyzer = new OutputAnalyzer(mAppContext, mChartView, mHandler);
                        // The session's only target is the preview surface, so the analyzer takes
                        // its frames from the TextureView.
                        mAnalyzer.measurePulse(mCameraView);
                    } catch (Exception ex) {
                        onCameraError();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    onCameraError();
                }
            }, mHandler);
        } catch (Exception ex) {
            onCameraError();
        }
    }

    /**
     * Releases whatever is held and shows the no-camera text in place of a reading.
     */
    private void onCameraError() {
        closeCamera();
        mValue.setText(R.string.heartRateNoCamera);
    }

    /**
     * Each part is skipped when it is already released, so this can run any number of times;
     * mAnalyzer is not cleared, so a later call stops the same analyzer again.
     */
    private void closeCamera() {
        if (mAnalyzer != null)
            mAnalyzer.stop();
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }
}
