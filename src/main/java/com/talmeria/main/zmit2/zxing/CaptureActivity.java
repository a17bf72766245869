/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. The preview starts once both the camera and the surface exist, whichever arrives
 * second. Each preview frame goes to the QR reader. The first decoded text is returned in the
 * extra "result" with RESULT_OK, and the activity then finishes.
 */
package com.talmeria.main.zmit2.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmeria.dianping.R;

import java.io.IOException;

/**
 * 扫描二维码: decodes the camera's preview frames until one holds a QR code, then returns its
 * text in the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open can throw when the camera is in use, and returns null when there is no
			// back-facing camera. Both cases close the screen with a message.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Rotates only the on-screen preview; the frame data passed to onPreviewFrame stays in the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// After a pause the surface may still exist, so the preview starts here. Otherwise
		// surfaceCreated starts it.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Clearing holder makes onResume wait for a new surfaceCreated before starting the
		// preview.
		holder = null;
	}

	/** Each NV21 frame is read as luminance only; a frame without a code waits for the next. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Skips frames that arrive after onPause has released and nulled the camera.
		if (camera == null || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			// Finishing leads to onPause, which releases the camera.
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// frame smaller than the preview size
		} finally {
			// The reader is reset after every frame, whether or not a code was found.
			reader.reset();
		}
	}
}
