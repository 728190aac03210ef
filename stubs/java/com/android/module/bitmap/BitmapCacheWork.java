// Stand-in for the maker's base library (com.android.module.bitmap): URL image loader for ImageViews.
package com.android.module.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;

/**
 * Works through the app's own HttpFileCacheWork (memory, disk, download) and BitmapCache.
 */
public class BitmapCacheWork {

	private final HttpFileCacheWork.DownFileCallBack mCallBack = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onSuccess(HttpFileCacheParam param) {
			ImageView view = (ImageView) param.getParam2();
			Bitmap bitmap = BitmapCache.Instance().get(param.getUrl());
			// The tag check keeps a reused view from showing an older request's image.
			if (null != view && null != bitmap && !bitmap.isRecycled() && param.getUrl().equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};

	BitmapCacheWork() {
	}

	/** Shows the URL's image at once when cached, otherwise once it has been fetched. */
	public void loadFormCache(String url, ImageView view) {
		view.setTag(url);
		Bitmap bitmap = BitmapCache.Instance().get(url);
		if (null != bitmap && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
		} else {
			HttpFileCacheWork.Instance().offer(new HttpFileCacheParam(mCallBack, url, null, view), false);
		}
	}
}
