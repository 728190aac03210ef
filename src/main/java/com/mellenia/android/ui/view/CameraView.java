/*
 * Shows a live camera preview in this SurfaceView and saves a still picture to a file. initView
 * must run first, because it picks the camera index and registers the view as its own surface
 * callback. surfaceCreated then opens that camera and starts the preview, and surfaceDestroyed
 * releases it. surfaceReady lets onSwitchFBCamera reopen a camera at once only while the surface
 * exists. camera is non-null only while a device is open, so the public preview and picture
 * methods do nothing when it is null.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.FileOutputStream;

/**
 * 相机预览及拍照. The camera is opened when the surface exists and released when it goes away.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	public interface CameraListener {
		void onTakePhotoSucc(String path);
	}
	
	private Camera camera = null;
	private int cameraIndex = -1;
	private String photoPath = null;
	private CameraListener listener = null;
	private boolean surfaceReady = false;
	
	public CameraView(Context context) {
		super(context);
	}
	
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * -1 selects the default back camera.
	 */
	public void initView(int cameraIndex) {
		// findCamera falls back to index 0 when there is no back camera, and gives -1 when the
		// device has no camera at all; openCamera then never opens anything.
		this.cameraIndex = cameraIndex >= 0 ? cameraIndex : findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		getHolder().addCallback(this);
	}
	
	public void setPhotoPath(String path) {
		photoPath = path;
	}
	
	public void setListener(CameraListener listener) {
		this.listener = listener;
	}
	
	public int getCameraIndex() {
		return cameraIndex;
	}
	
	public void onStartPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}
	
	public void onPausePreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
	/**
	 * Closes the current camera and opens the one facing the other way, if there is one.
	 */
	public void onSwitchFBCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		if (cameraIndex < 0) {
			return;
		}
		Camera.getCameraInfo(cameraIndex, info);
		int other = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		// findCamera may fall back to index 0, which can be the current camera; in that case this
		// check leaves everything unchanged.
		if (other >= 0 && other != cameraIndex) {
			cameraIndex = other;
			// The old device is released before the new one is opened. When the surface does not
			// exist yet, surfaceCreated opens the new index later.
			releaseCamera();
			if (surfaceReady) {
				openCamera(getHolder());
			}
		}
	}
	
	/**
	 * Takes a JPEG, writes it to the photo path and reports it.
	 */
	public void onTakenPicture() {
		if (camera == null) {
			return;
		}
		// With the Camera API the preview stops after a picture is taken, so onStartPreview has to
		// be called to show it again.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(photoPath);
					out.write(data);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed open or write, including a null photoPath, returns here once the
					// finally block has closed the stream, so the listener is never told.
					return;
				} finally {
					try {
						if (out != null) out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (listener != null) {
					listener.onTakePhotoSucc(photoPath);
				}
			}
		});
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera(holder);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		releaseCamera();
	}
	
	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return Camera.getNumberOfCameras() > 0 ? 0 : -1;
	}
	
	private void openCamera(SurfaceHolder holder) {
		if (cameraIndex < 0) {
			return;
		}
		try {
			camera = Camera.open(cameraIndex);
			setDisplayOrientation();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
	}
	
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Turns the preview and the saved picture to match the screen rotation.
	 */
	private void setDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front preview is mirrored, so the angle is counted the other way. Example:
			// orientation 270 with the screen at ROTATION_90 gives (270 + 90) % 360 = 0, then (360
			// - 0) % 360 = 0.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Back camera example: orientation 90 at ROTATION_0 gives (90 - 0 + 360) % 360 = 90.
			// The + 360 keeps the result non-negative when degrees exceed the orientation.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
		Camera.Parameters params = camera.getParameters();
		// The saved JPEG uses the unmirrored sum for the front camera, for example (270 + 0) % 360
		// = 270, and the display angle for the back camera.
		params.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (info.orientation + degrees) % 360 : result);
		camera.setParameters(params);
	}
}
