package com.mellenia.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.MelleniaServerAPI;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.api.parse.MelleniaServerParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.view.adv.AdvSplashView;

import java.util.Calendar;

/**
 * 类 SplashActivity 用于显示启动页
 */
public class SplashActivity extends BaseMResActivity implements MelleniaAPIUtils.Defs {

	/**
	 * 版式 1:顶部图片 0:背景图片
	 */
	private int layoutMode = 1;
	/**
	 * 图片配置 顶部
	 */
	private AdvSplashView topAdView = null;
	/**
	 * 图片配置 背景
	 */
	private AdvSplashView fullAdView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_splash"));
		
		// 显示版权信息
		Calendar now = Calendar.getInstance();
		String copyrightFormat = getRString("about_copyright");
		TextView tvCopyRight = (TextView)findViewById(getResId("tvCopyRight"));
		// The "about_copyright" format string gets the current year from Calendar as its argument.
		tvCopyRight.setText(String.format(copyrightFormat, now.get(Calendar.YEAR)));

		topAdView = (AdvSplashView) findViewById(getResId("ivTopBG"));
		fullAdView = (AdvSplashView) findViewById(getResId("ivFullBG"));
		
		// 显示配置图片
		showSplash();
		
		// 获取配置数据
		MelleniaServerAPI.getServerVerInfo(new CommonHttpHandler(this, 257, null, httpListener));

		// 如果不需要显示详细信息则隐藏
		if(!AboutFragment.showDetails) findViewById(getResId("llVerInfo")).setVisibility(View.GONE);
	}

	/**
	 * Back is swallowed, so the splash ends only through the animation's end or a non-normal
	 * server status.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽回退事件
	}
	
	/**
	 * 显示图片
	 */
	private void showSplash(){
		// layoutMode 0 animates the full background view. Any other value, including the initial
		// 1, animates the top view. The reply handlers pick the same view by the same test.
		switch (layoutMode) {
		case 0:
			// 显示背景图
			fullAdView.onStartAnimation(animListener);
			// 隐藏顶部图
			findViewById(getResId("llTop")).setVisibility(View.VISIBLE);
			findViewById(getResId("llSoftName")).setVisibility(View.INVISIBLE);
			topAdView.setVisibility(View.INVISIBLE);
			fullAdView.setVisibility(View.VISIBLE);
			break;
		default:
			// 显示顶部图
			topAdView.onStartAnimation(animListener);
			// 隐藏背景图
			findViewById(getResId("llSoftNameUp")).setVisibility(View.INVISIBLE);
			findViewById(getResId("llSoftName")).setVisibility(View.VISIBLE);
			topAdView.setVisibility(View.VISIBLE);
			fullAdView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 事件 动画结束后销毁当前页面
	 */
	private AdvSplashView.AnimListener animListener = new AdvSplashView.AnimListener() {
		@Override
		public void onEnd() {
			// Finishing here makes the splash last exactly as long as the AdvSplashView animation.
			finish();
		}
	};
	
	/**
	 * 事件 HTTP结束监听
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object code, Object tag, String data) {
			switch ((Integer) code) {
			// 257 is the request code passed in onCreate. Other codes are ignored.
			case 257:
				// 获取版本信息结束
				ServerInfoBean serverInfo = MelleniaServerParseAPI.getServerInfo(data);
				// The parse result is stored even when it is null.
				BaseApplication.getApplication().setServerInfo(serverInfo);
				if (serverInfo != null) {
					TextView tvPrompt = (TextView) findViewById(getResId("tvPrompt"));
					if (!TextUtils.isEmpty(serverInfo.getPrompt()) && tvPrompt != null) {
						tvPrompt.setText(serverInfo.getPrompt());
					}
					// 初始化连接地址
					MelleniaAPIConfig.initPref(getApplicationContext());
					MelleniaAPIConfig.getInstance().initServerAddr(serverInfo.getApiUrl(), serverInfo.getFileUrl());
					
					// Any status other than SERVER_STATUS_NORMAL closes the splash at once,
					// without showing the image.
					if(serverInfo.getStatus() == SERVER_STATUS_NORMAL){
						// 显示图片
						if(layoutMode == 0){
							fullAdView.onShowView();
						}else{
							topAdView.onShowView();
						}
					}else{
						// 状态非0则直接关闭当前页面
						finish();
					}
				} else {
					// An answer that cannot be read goes the failure path, so the splash still ends.
					onHttpFailed(code, tag, 0, data);
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object code, Object tag, int status, String desc) {
			// On failure the server addresses are left unchanged; only the preferences are set up
			// and the image is shown.
			MelleniaAPIConfig.initPref(getApplicationContext());
			// 显示图片
			if(layoutMode == 0){
				fullAdView.onShowView();
			}else{
				topAdView.onShowView();
			}
		}
	};
}
