/*
 * Shows one bookmark taken from the fragment arguments under key "object". setupData reads the
 * bean, and setupView finds the views, configures the title bar and calls bindBookmark.
 * bindBookmark fills in the title, the created and last-visit times, the URL, the bookmark flag,
 * the visit count and the icon. The icon comes from the favicon URL (cached or downloaded), else
 * from embedded favicon bytes, else the default drawable. Bytes decoded into faviconBitmap are
 * recycled in onDestroyView. The right title button calls the abstract showMoreMenu, which each
 * subclass fills with its own menu or leaves empty.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.MRes;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.helper.ShareHelper;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 书签详细Fragment类
 */
public abstract class BookmarkDetailFragment extends BaseV4ContextMenuFragment {
	
	/**
	 * Favicon图片异步加载回调接口。
	 */
	private static HttpFileCacheWork.DownFileCallBack imageLoadCallback = new HttpFileCacheWork.DownFileCallBack() {

		@Override
		public void onSuccess(HttpFileCacheParam param) {
			// The target ImageView travels in the param's second slot. The image is set only while
			// the view's tag still equals the URL, so a late download cannot replace an icon bound
			// after the request.
			ImageView fixIcon = (ImageView) param.getParam2();
			// 从缓存中读取图片
			Bitmap iconBitmap = BitmapCache.Instance().get(param.getUrl());
			// The bitmap is read back from BitmapCache rather than from the param. If the cache no
			// longer holds it, or it was recycled, nothing is shown.
			if (fixIcon != null && iconBitmap != null && !iconBitmap.isRecycled()) {
				if (param.getUrl().equals(fixIcon.getTag())) {
					fixIcon.setImageBitmap(iconBitmap);
				}
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_backup_browser_bookmark_detail"), container, false);
	}
	
	protected HeadTitleView headTitleView = null;
	
	private TextView titleView = null;
	private ImageView iconView = null;
	private TextView createdView = null;
	private TextView lastVisitView = null;
	private TextView urlView = null;
	private View checkView = null;
	private TextView visitCountView = null;
	
	private Bitmap faviconBitmap = null;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// If the "object" argument is missing, bookmark stays null and bindBookmark leaves every
		// view unfilled.
		bookmark = (BrowserBookmarkBean) getArguments().getSerializable("object");
	}

	@Override
	protected void setupView() {
		// Every view must be looked up before bindBookmark runs at the end of this method, because
		// it writes to all of them.
		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		
		titleView = (TextView) getRView(mView, "title");
		iconView = (ImageView) getRView(mView, "ivIcon");
		createdView = (TextView) getRView(mView, "createdate");
		lastVisitView = (TextView) getRView(mView, "lastvisit");
		urlView = (TextView) getRView(mView, "url");
		checkView = getRView(mView, "chbBookmark");
		visitCountView = (TextView) getRView(mView, "visitnumber");
		
		headTitleView.setTitle(getResString("backup_browser_detail"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		// This button reaches showMoreMenu through HeadTitleListener.onClickRight.
		// BookmarkDetailReadOnlyFragment hides it again after this call.
		headTitleView.setButtonRight(getRDraw("ic_more"), View.VISIBLE);
		
		bindBookmark();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Only the bitmap decoded from embedded bytes is held by this fragment. Favicons taken
		// from BitmapCache are not recycled here.
		if (faviconBitmap != null && !faviconBitmap.isRecycled()) {
			faviconBitmap.recycle();
		}
		faviconBitmap = null;
	}

	protected BrowserBookmarkBean bookmark = null;
	
	private void bindBookmark() {
		
		if (bookmark != null) {
			
			titleView.setText(bookmark.getBTitle());
			
			// Both timestamps are formatted by DateUtils as milliseconds, showing weekday, date,
			// year and 24-hour time.
			String created = DateUtils.formatDateTime(mContext, bookmark.getCreated(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_24HOUR);
			String lastVisit = DateUtils.formatDateTime(mContext, bookmark.getDate(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_24HOUR);
			
			createdView.setText(created);
			lastVisitView.setText(lastVisit);
			
			int iDefaultIcon = MRes.getId(mContext, "drawable", "ic_browser_bookmark");

			// A non-positive id from MRes.getId skips the resize, and the layout's own icon size
			// stays.
			if (iDefaultIcon > 0) {
				Drawable defaultDrawable = mContext.getResources().getDrawable(iDefaultIcon);
				// The icon view is sized to the default drawable's intrinsic width and height, so
				// favicons and the default icon fill the same box.
				ViewGroup.LayoutParams lp = iconView.getLayoutParams();
				lp.width = defaultDrawable.getIntrinsicWidth();
				lp.height = defaultDrawable.getIntrinsicHeight();
				iconView.setLayoutParams(lp);
			}
			
			if (!TextUtils.isEmpty(bookmark.getFaviconUrl())) {
				// The converted URL is both the BitmapCache key and the download address, and
				// imageLoadCallback matches the view's tag against it.
				String iconUrl = BaseHttpAPI.getFileUrl(bookmark.getFaviconUrl());
				// 从缓存中读取图片
				Bitmap iconBitmap = BitmapCache.Instance().get(iconUrl);
				
				if (iconBitmap != null && !iconBitmap.isRecycled()) {
					iconView.setImageBitmap(iconBitmap);
				} else {
					// 缓存中没有图片则去网站上载入。
					iconView.setTag(iconUrl);
					iconView.setImageResource(getResDraw("ic_browser_bookmark"));
					HttpFileCacheParam objParam = new HttpFileCacheParam(imageLoadCallback, iconUrl, null, iconView);
					HttpFileCacheWork.Instance().offer(objParam, false);
				}
			} else if (bookmark.getFavicon() != null && bookmark.getFavicon().length > 0) {
				// Embedded favicon bytes are used only when the favicon URL is empty.
				faviconBitmap = BitmapFactory.decodeByteArray(bookmark.getFavicon(), 0, bookmark.getFavicon().length);
				iconView.setImageBitmap(faviconBitmap);
			} else {
				iconView.setImageResource(getResDraw("ic_browser_bookmark"));
			}
			
			// Wrapping the URL in <u> tags and passing it through Html.fromHtml draws it
			// underlined.
			urlView.setText(Html.fromHtml("<u>" + bookmark.getUrl() + "</u>" ));
			urlView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The URL to open is the bookmark's own, not the text rendered from it.
					String url = bookmark.getUrl();
					ShareHelper.openUrl(mContext, url);
				}
			});
			
			// Any nonzero getBookmark value shows the checked box; zero shows the unchecked one.
			if (bookmark.getBookmark() != 0) {
				int iCheckedIcon = getResDraw("box_check");
				checkView.setBackgroundResource(iCheckedIcon);
			} else {
				int iUncheckedIcon = getResDraw("box_uncheck");
				checkView.setBackgroundResource(iUncheckedIcon);
			}
			
			visitCountView.setText(String.valueOf(bookmark.getVisits()));
		}
	}
	
	/**
	 * 当点击右侧菜单按钮之后执行的动作，这个方法根据不同情况，在具体的实现Fragment中实现。
	 */
	public abstract void showMoreMenu();
	
	/**
	 * This initializer runs when the fragment is constructed, before setupView passes the listener
	 * to headTitleView.
	 */
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleListener();
	
	private class HeadTitleListener implements HeadTitleView.OnHeadTitleListener {

		@Override
		public void onClickLeft() {
			// getActivity returns null once the fragment is detached, so finish is guarded.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void onClickTitle() {
			
		}

		@Override
		public void onClickRight() {
			showMoreMenu();
		}
		
	}
}
