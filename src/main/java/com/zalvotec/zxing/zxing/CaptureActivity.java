/*
 * Scans a QR code from the camera preview and returns its text. The camera opens only once both
 * the preview surface exists and a decode thread is running, whichever becomes true last. Frames
 * are requested one at a time with a one-shot callback and passed to the decode thread. A failed
 * decode posts back to the main thread, which requests the next frame, so at most one frame is in
 * flight. A success returns the result and finishes. onPause releases the camera and stops the
 * decode thread; onResume rebuilds both.
 */
package com.zalvotec.zxing.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvotec.caputure.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. Camera preview frames are decoded on a worker thread; the decoded text is
 * returned with result code 1 in the extra SCAN_CODE_VALUE.
 * A plain Activity: it is also used while registering, before any login, where BaseActivity's
 * session check would send it back to the start page.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    public static final int RESULT_SCAN = 1;
    public static final String SCAN_CODE_VALUE = "SCAN_CODE_VALUE";
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; with decodeHandler it decides whether startCamera may run.
     */
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only on the decode thread; reset after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /** main thread: results of the decode thread */
    private final Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                Intent data = new Intent();
                data.putExtra(SCAN_CODE_VALUE, (String) msg.obj);
                setResult(RESULT_SCAN, data);
                finish();
            } else if (msg.what == R.id.decode_failed) {
                // Requesting the next frame only after a failure keeps decoding serial.
                requestFrame();
            }
            return true;
        }
    });

    /** one preview frame at a time goes to the decode thread */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Frames that arrive after pause, when the handler is cleared, are dropped.
            if (camera == null || decodeHandler == null || data == null) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            // arg1 carries the width and arg2 the height.
            decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_new);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission nothing is started; after the dialog, onResume runs again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
            return;
        }
        // A new thread is made on each resume because onPause quits the previous one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == R.id.quit) {
                    // The quit message is queued after any pending frames, so those frames are
                    // decoded first.
                    Looper.myLooper().quit();
                }
                return true;
            }
        });
        if (hasSurface) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first so no more frames are sent to the handler being stopped.
        stopCamera();
        if (decodeHandler != null) {
            decodeHandler.obtainMessage(R.id.quit).sendToTarget();
            // Clearing the handler makes the preview callback and surfaceCreated treat the scanner
            // as stopped.
            decodeHandler = null;
            decodeThread = null;
        }
        // Drops queued failure messages so no frame is requested after pause.
        mainHandler.removeMessages(R.id.decode_failed);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted: onResume runs again and opens the camera
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, com.telvovex.dxs.R.string.screens_camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (decodeHandler != null) {
                startCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause does that.
        hasSurface = false;
    }

    private void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Only the on-screen preview is rotated; the frames stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Starts the frame → decode → request loop.
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-opened camera before leaving.
            stopCamera();
            Toast.makeText(this, com.telvovex.dxs.R.string.screens_camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** decode thread: a QR code anywhere in the frame (QR decoding does not depend on rotation) */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The luminance plane of the whole frame is used, with no crop to the viewfinder.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            // Runs on both success and failure, so each frame starts clean.
            reader.reset();
        }
        if (result != null) {
            mainHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } else {
            mainHandler.obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }
}
