/*
 * Runs a still-capture screen on the deprecated android.hardware.Camera API. The camera is opened
 * in onResume and released in onPause. The SurfaceHolder callbacks attach it to the preview
 * surface and start or stop the preview, so they rely on onResume having opened it first. The
 * shutter button shows the focus frame, runs autofocus, marks the frame with the outcome and then
 * always takes the picture. The JPEG callback writes the bytes, starts FabuActivity and closes
 * this screen.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: preview, the shutter focuses and takes the picture into bailingooh/temp.jpg, then
 * the publish screen opens.
 */
@SuppressWarnings("deprecation")
public class CannerviewActivity extends Activity implements SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceView m_surface;
	private FocusRectangle mFocusRectangle;
	private Button m_back;
	private Button m_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cannerview1);
		
		m_surface = (SurfaceView) findViewById(R.id.ls_camerview);
		// Registering this activity as the holder callback is what drives preview start and stop;
		// nothing else calls startPreview.
		m_surface.getHolder().addCallback(this);
		
		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		
		m_back = (Button) findViewById(R.id.top_camera_left);
		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		m_ok = (Button) findViewById(R.id.scanner_btnOk);
		m_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFocusRectangle.showStart();
				// Uses mCamera, which is non-null only between onResume and onPause.
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							mFocusRectangle.showSuccess();
						} else {
							mFocusRectangle.showFail();
						}
						// The picture is taken whether or not focus succeeded; only the frame's
						// look differs. With null shutter and raw callbacks, only the JPEG
						// callback runs.
						camera.takePicture(null, null, jpegCallback);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps a second open from running if onResume arrives without a matching
		// release in onPause.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera while the screen is paused, and clearing the field makes
		// onResume open it again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the preview to the surface. An IOException is only logged, which leaves the
			// preview without a display.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Called after surfaceCreated and again on every size change, so the preview starts here
		// rather than in surfaceCreated.
		mCamera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check covers the surface going away after onPause has already released the
		// camera.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// The directory is created on first use. The result of mkdirs is not checked, so a
			// failed creation shows up only as the IOException below.
			File dir = new File(Environment.getExternalStorageDirectory() + "/bailingooh");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				// Overwrites any earlier temp.jpg, so each capture replaces the last one.
				FileOutputStream out = new FileOutputStream(new File(dir, "temp.jpg"));
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The publish screen opens whether or not the write succeeded.
			startActivity(new Intent(CannerviewActivity.this, FabuActivity.class));
			// Finishing removes the camera screen from the back stack, so pressing back on the
			// next screen returns to the tool screen.
			finish();
		}
	};
}
