/*
 * A camera screen that writes one photo to a fixed path and returns it. The path comes from the
 * "path" extra, or is a timestamped .jpg in the HTTP cache directory, and any file already there
 * is deleted. The take button captures the photo and plays a click sound. Success pauses the
 * preview and shows the retake and use controls. Use returns the file Uri with RESULT_OK, and
 * retake deletes the file and restarts the preview. The path survives recreation as the retained
 * non-configuration instance, and configuration changes rebind the layout while keeping the camera
 * index.
 */
package com.mellenia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.view.CameraView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhotoCameraActivity extends BaseMResActivity {

	private CameraView cameraView;
	private TextView remakeText, cancelText, usePhotoText;
	private ImageView switchButton, takeButton;
	
	/**
	 * The absolute path of the file the camera writes and the result returns. It is set once in
	 * getInstanceStateData.
	 */
	private String photoPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of the steps below matters. The path must be resolved before initData gives it
		// to cameraView, and views must be bound before initData uses them. initView gets -1 here,
		// while onConfigurationChanged passes the saved camera index.
		setContentView(getResLayout("activity_take_photo"));

		// 初始化数据
		getInstanceStateData(getLastNonConfigurationInstance());
		// 绑定控件
		bindViews();
		// 绑定数据
		initData();
		// 初始化视图
		cameraView.initView(-1);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The path returned here comes back through getLastNonConfigurationInstance after
		// recreation.
		return photoPath;
	}
	
	/**
	 * 初始化数据
	 * @param instance 横竖切换前保存的图片路径
	 */
	private void getInstanceStateData(Object instance){
		// 如果是横竖切换
		if(instance != null){
			// A restored path returns early, so a photo already taken is not deleted below.
			photoPath = (String)instance;
			return;
		}
		
		// 获取数据
		Intent intent = getIntent();
		if(intent != null){
			photoPath = intent.getStringExtra("path");
		}
		// 生成路径
		if(TextUtils.isEmpty(photoPath)){
			// 格式化当前时间
			Date date = new Date(System.currentTimeMillis());
			// The file name takes the form yyyyMMdd_HHmmss.jpg in the default locale, so two shots
			// in the same second share a name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			String fileName = sdf.format(date) + ".jpg";
			String path = BaseApplication.getApplication().getHttpCachePath();
			photoPath = new File(path, fileName).getAbsolutePath();
		}
		// 删除旧图片
		File file = new File(photoPath);
		// An old file at the path is removed before capture, so "use" can only return a photo
		// taken in this session.
		if(file.isFile()) file.delete();
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews(){
		cameraView = (CameraView)findViewById(getResId("cv_camera"));
		remakeText = (TextView)findViewById(getResId("tv_remake_photo"));
		cancelText = (TextView)findViewById(getResId("tv_cancel"));
		usePhotoText = (TextView)findViewById(getResId("tv_use_photo"));
		switchButton = (ImageView)findViewById(getResId("iv_camera_switch"));
		takeButton = (ImageView)findViewById(getResId("iv_take_photo"));
	}
	
	/**
	 * 数据绑定
	 */
	private void initData(){
		cameraView.setPhotoPath(photoPath);
		cameraView.setListener(cameraListener);
		
		remakeText.setOnClickListener(remakeListener);
		cancelText.setOnClickListener(cancelListener);
		usePhotoText.setOnClickListener(useListener);
		switchButton.setOnClickListener(switchListener);
		takeButton.setOnClickListener(takeListener);
	}

	/**
	 * 事件 数据重新拍
	 */
	private View.OnClickListener remakeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File file = new File(photoPath);
			if(file.isFile()) file.delete();
			// The old file is deleted first, then the preview restarts, then the capture controls
			// come back.
			cameraView.onStartPreview();
			setControlsVisible(true);
		}
	};
	
	/**
	 * 事件 数据取消
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 事件 数据使用
	 */
	private View.OnClickListener useListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File file = new File(photoPath);
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * 事件 数据切换
	 */
	private View.OnClickListener switchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.onSwitchFBCamera();
		}
	};

	/**
	 * 事件 数据拍照
	 */
	private View.OnClickListener takeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.onTakenPicture();
			// A new MediaPlayer is created on each tap. create returns null when the sound file
			// cannot be opened.
			clickSound = MediaPlayer.create(getApplicationContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			// 系统中没有该声音文件时不播放
			if(clickSound != null) {
				// Each player releases itself when the click finishes playing.
				clickSound.setOnCompletionListener(MediaPlayer::release);
				clickSound.start();
			}
		}
	};
	
	/**
	 * 事件 拍摄结果监听
	 */
	private CameraView.CameraListener cameraListener = new CameraView.CameraListener() {
		@Override
		public void onTakePhotoSucc(String path) {
			// 拍照成功显示按钮，并暂停预览
			cameraView.onPausePreview();
			setControlsVisible(false);
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The camera index is read before setContentView replaces cameraView, so the same front or
		// back camera is reopened.
		int camIndex = cameraView.getCameraIndex();
		setContentView(getResLayout("activity_take_photo"));
		bindViews();
		initData();
		cameraView.initView(camIndex);
	}
	
	/**
	 * 设置控件显示状态
	 * @param visible true 显示预览控件 false 显示操作控件
	 */
	private void setControlsVisible(boolean visible){
		remakeText.setVisibility(visible ? View.GONE : View.VISIBLE);
		usePhotoText.setVisibility(visible ? View.GONE : View.VISIBLE);
		// INVISIBLE keeps the take button's space in the layout, while the other controls use
		// GONE.
		takeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		
		switchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		cancelText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Holds the most recently created click player.
	 */
	private MediaPlayer clickSound = null;
}
