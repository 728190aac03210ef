/*
 * Base for layouts that show a picture the user can replace. A subclass calls onCreateView with
 * the host activity, a scene tag, a listener and the target size, then onStartMenuActivity; the
 * host must forward its onActivityResult here, because every step is started through the host
 * activity. The chain runs from the menu to the camera or the gallery to saveImage, which samples,
 * centre-crops, scales to the exact size and writes a JPEG into the http cache folder. Its path is
 * kept in photoPath and given to the listener with the scene. After an upload, onRenameFile moves
 * that file to the cache name that the uploaded file's URL maps to.
 */
package com.mellenia.android.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;

import com.android.common.Md5Util;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.activity.ContextMenuActivity;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.ui.view.BaseResLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 可更换图片的布局: takes a photo or picks one, scales and centre-crops it to the given size and
 * hands the saved JPEG path to the listener. The host forwards onActivityResult here.
 */
public abstract class UpdateImageLayout extends BaseResLinearLayout {

	public interface IResultListener {
		/**
		 * scene is the value given to onCreateView, so one listener can tell several layouts
		 * apart.
		 */
		public void onResult(int scene, String path);
	}
	
	// Below 0x10000 and different from the context menu code 8 of the hosting fragments.
	private static final int REQ_IMAGE_MENU		= 0x31;
	/**
	 * Requests go through the host activity, so its onActivityResult must pass these codes on.
	 */
	private static final int REQ_TAKE_PHOTO		= 0x32;
	private static final int REQ_PICK_IMAGE		= 0x33;
	
	private Activity activity = null;
	/**
	 * scene, listener, width and height stay at their defaults until onCreateView runs.
	 */
	private int scene = 0;
	private IResultListener listener = null;
	private int width = 0;
	private int height = 0;
	
	/** 最近生成的图片 */
	private String photoPath = null;
	/** 拍照的临时文件 */
	private String cameraPath = null;
	
	public UpdateImageLayout(Context context) {
		super(context);
	}
	
	public UpdateImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UpdateImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * listener may be null; width and height are the size of the saved picture in pixels.
	 */
	protected void onCreateView(Activity activity, int scene, IResultListener listener, int width, int height) {
		// activity stays null until this is called, and onStartMenuActivity and onActivityResult
		// return early while it is null.
		this.activity = activity;
		this.scene = scene;
		this.listener = listener;
		this.width = width;
		this.height = height;
	}
	
	public abstract void updateView();
	
	/**
	 * 选择拍照或图库
	 */
	protected void onStartMenuActivity() {
		if (activity == null) {
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		list.add(getRString("take_photo"));
		list.add(getRString("choose_photo"));
		Intent intent = new Intent(activity, ContextMenuActivity.class);
		intent.putStringArrayListExtra("list", list);
		intent.putExtra("style", 0);
		activity.startActivityForResult(intent, REQ_IMAGE_MENU);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results of every step are ignored.
		if (resultCode != Activity.RESULT_OK || activity == null) {
			return;
		}
		switch (requestCode) {
			case REQ_IMAGE_MENU:
				// index is the position chosen in the menu list: 0 for the first item, the camera,
				// 1 for the gallery; -1 when no data came back is ignored.
				int index = data != null ? data.getIntExtra("index", -1) : -1;
				if (index == 0) {
					// The temporary path is chosen before the camera starts, so it can be passed
					// to the camera and read again when the result arrives.
					cameraPath = newCacheFile("camera_");
					Intent camera = new Intent(activity, TakePhotoCameraActivity.class);
					camera.putExtra("path", cameraPath);
					activity.startActivityForResult(camera, REQ_TAKE_PHOTO);
				} else if (index == 1) {
					Intent pick = new Intent(Intent.ACTION_PICK);
					pick.setType("image/*");
					activity.startActivityForResult(pick, REQ_PICK_IMAGE);
				}
				break;
			case REQ_TAKE_PHOTO:
			case REQ_PICK_IMAGE:
				Uri uri = data != null ? data.getData() : null;
				// A camera result that carries no URI falls back to the file the camera was told
				// to write.
				if (uri == null && requestCode == REQ_TAKE_PHOTO && cameraPath != null) {
					uri = Uri.fromFile(new File(cameraPath));
				}
				String path = uri != null ? saveImage(uri) : null;
				// The temporary camera file is deleted once saveImage has run, whether or not the
				// save worked.
				if (requestCode == REQ_TAKE_PHOTO && cameraPath != null) {
					new File(cameraPath).delete();
				}
				// A failed save calls nothing and keeps the previous photoPath.
				if (path != null) {
					photoPath = path;
					if (listener != null) {
						listener.onResult(scene, path);
					}
				}
				break;
		}
	}
	
	/**
	 * After the upload: moves the kept picture to the cache file of the uploaded path's URL, so
	 * the next display finds it without a download.
	 */
	public void onRenameFile(String photoPath) {
		// Does nothing unless a picture is kept and an uploaded path is given.
		if (this.photoPath == null || photoPath == null) {
			return;
		}
		String url = BaseHttpAPI.getFileUrl(photoPath);
		// The extension comes from the URL's last segment; for a URL ending in "/a/b.jpg" the
		// target is the MD5 of the whole URL plus ".jpg", and a last segment with no dot gives no
		// extension.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		File target = new File(BaseApplication.getApplication().getHttpCachePath(),
				Md5Util.md5CodeCommon(url) + (dot >= 0 ? name.substring(dot) : ""));
		// An existing target is removed first, because File.renameTo does not reliably replace an
		// existing file.
		if (target.isFile()) {
			target.delete();
		}
		// photoPath is cleared only on a successful rename; otherwise it is kept and a later call
		// can try again.
		if (new File(this.photoPath).renameTo(target)) {
			this.photoPath = null;
		}
	}
	
	private String newCacheFile(String prefix) {
		// Named by prefix and the current time in milliseconds, always with a .jpg extension.
		return new File(BaseApplication.getApplication().getHttpCachePath(),
				prefix + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}
	
	/**
	 * Decodes the picture, scales and centre-crops it to width x height and writes a JPEG into
	 * the http cache folder. Returns its path, or null on failure.
	 */
	private String saveImage(Uri uri) {
		Bitmap source = null;
		Bitmap scaled = null;
		FileOutputStream out = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the picture's size.
			opts.inJustDecodeBounds = true;
			decode(uri, opts);
			int sample = 1;
			// Doubles the sample size while the next halving still covers the target in both
			// directions; for 4000x3000 into 400x300 it stops at 8, decoding 500x375. If the
			// bounds could not be read the loop does not run and the sample stays 1.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			// New options, so the second decode is not bounds-only.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			source = decode(uri, opts);
			if (source == null) {
				return null;
			}
			// Keeps the largest centred area with the target's aspect ratio.
			int w = source.getWidth(), h = source.getHeight();
			int cropW = w, cropH = h;
			// Compares the aspect ratios by cross-multiplying in long so large sizes cannot
			// overflow int; for 600x300 into 400x300, 180000 > 120000 gives cropW 400 and a left
			// offset of 100, while 500x375 keeps its full area.
			if ((long) w * height > (long) h * width) {
				cropW = h * width / height;
			} else {
				cropH = w * height / width;
			}
			Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
			scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
			// createBitmap and createScaledBitmap may return their input unchanged, so the crop is
			// recycled only when it is a separate bitmap.
			if (cropped != scaled && cropped != source) {
				cropped.recycle();
			}
			String path = newCacheFile("photo_");
			out = new FileOutputStream(path);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed and the bitmaps recycled on every path; scaled is skipped when
			// it is the source itself, so nothing is recycled twice.
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (scaled != null && scaled != source) scaled.recycle();
			if (source != null) source.recycle();
		}
	}
	
	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
		// A new stream is opened for each decode, because a decode uses up the stream.
		InputStream in = activity.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			if (in != null) in.close();
		}
	}
}
