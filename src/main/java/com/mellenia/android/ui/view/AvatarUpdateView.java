/*
 * Each public method sets a default picture and then calls load. load turns the path into a file
 * URL and stores that URL as the view's tag. It then either shows a bitmap from BitmapCache or
 * queues a download on HttpFileCacheWork with the view as the second parameter. On success,
 * showLoaded reads the bitmap back from the cache by URL. The instance callback also redraws the
 * adapter, while the static one touches only the view.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.MRes;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;

/**
 * 头像加载帮助类 (not a View). A default image is shown first, then the cached or downloaded
 * picture. The ImageView's tag holds the URL it waits for, so a late download for a view since
 * rebound elsewhere is ignored.
 */
public class AvatarUpdateView {

	/**
	 * May be null; then finished downloads update only the view.
	 */
	private BaseAdapter adapter = null;
	
	public AvatarUpdateView(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * For list rows: a finished download redraws the adapter.
	 */
	public void onUserIcon(Context context, ImageView view, int sex, FileAvatarBean avatar) {
		view.setImageResource(getUserDefault(context, sex));
		load(view, avatar != null ? avatar.getUrl() : null, mAdapterCallBack);
	}
	
	public static void onShowUser(Context context, ImageView view, int sex, FileAvatarBean avatar) {
		view.setImageResource(getUserDefault(context, sex));
		load(view, avatar != null ? avatar.getUrl() : null, mViewCallBack);
	}
	
	/**
	 * photoPath goes through the same file URL mapping as avatars; an empty path leaves the
	 * contact default.
	 */
	public static void onShowContact(ImageView view, String photoPath) {
		view.setImageResource(MRes.getId(view.getContext(), "drawable", "ic_contact_unknown"));
		load(view, photoPath, mViewCallBack);
	}
	
	private static int getUserDefault(Context context, int sex) {
		// Man and trans man get the man image; every other value gets the woman image.
		boolean man = sex == MelleniaAPIUtils.Defs.USER_SEX_MAN || sex == MelleniaAPIUtils.Defs.USER_SEX_TRANS_MAN;
		return MRes.getId(context, "drawable", man ? "ic_user_man" : "ic_user_woman");
	}
	
	private static void load(ImageView view, String path, HttpFileCacheWork.DownFileCallBack callBack) {
		String url = TextUtils.isEmpty(path) ? null : BaseHttpAPI.getFileUrl(path);
		// The tag is set before the empty check. A view rebound to an item without an avatar
		// therefore drops its old URL, and a late download for that URL is ignored.
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bm = BitmapCache.Instance().get(url);
		// A recycled cached bitmap is treated as missing and downloaded again.
		if (bm != null && !bm.isRecycled()) {
			view.setImageBitmap(bm);
		} else {
			HttpFileCacheWork.Instance().offer(new HttpFileCacheParam(callBack, url, null, view), false);
		}
	}
	
	private static void showLoaded(HttpFileCacheParam param) {
		// load put the view in as the second parameter.
		ImageView view = (ImageView) param.getParam2();
		Bitmap bm = BitmapCache.Instance().get(param.getUrl());
		// A tag that no longer matches the URL, or a missing or recycled bitmap, leaves the view
		// as it is.
		if (view != null && param.getUrl().equals(view.getTag()) && bm != null && !bm.isRecycled()) {
			view.setImageBitmap(bm);
		}
	}
	
	/**
	 * Static, so onShowUser and onShowContact need no instance.
	 */
	private static HttpFileCacheWork.DownFileCallBack mViewCallBack = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			showLoaded(param);
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};
	
	private HttpFileCacheWork.DownFileCallBack mAdapterCallBack = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			showLoaded(param);
			// Redrawing rebinds rows whose views were reused meanwhile, so those rows also find
			// the bitmap in the cache.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};
}
