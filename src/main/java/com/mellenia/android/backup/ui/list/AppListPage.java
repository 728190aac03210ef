/*
 * Lists backed-up apps one page at a time from HTTP requests and lets the user select rows or
 * install apps that are missing from the device. setupData starts the image loader and records
 * whether the device is on a mobile network. setupView wires the search and message listeners and
 * requests the current page through onRefreshPage. createHttpHandler shows the loading view and
 * tags each request with type 258; httpListener then fills items from the subclass's parseItems,
 * updates the count and sets the pull mode from the page counters. Icons come from BitmapCache or
 * from a queued HttpFileCacheWork download that is matched back to its row by a URL tag.
 */
package com.mellenia.android.backup.ui.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.loader.ImageLoader;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序界面
 */
public abstract class AppListPage extends BackupListFragment {
	
	/**
	 * One callback is shared by every row. On success it reads the bitmap for the URL from
	 * BitmapCache and shows it only if the ImageView's tag still equals that URL, because a
	 * recycled row may now belong to another app.
	 */
	private static HttpFileCacheWork.DownFileCallBack thumbnailCallback = new HttpFileCacheWork.DownFileCallBack() {
		@Override
		public void onFailed(HttpFileCacheParam params) {
		}
		@Override
		public void onSuccess(HttpFileCacheParam params) {
			ImageView imageView = (ImageView)params.getParam2();
			Bitmap bitmap = BitmapCache.Instance().get(params.getUrl());
			if(imageView != null && bitmap != null && !bitmap.isRecycled()
					// 防止异步和复用IMAGE错位
					&& params.getUrl().equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};
	
	/**
	 * Started in setupData and stopped in onDestroyView; each image it loads triggers a full
	 * adapter refresh through loaderListener.
	 */
	private ImageLoader imageLoader = null;
	
	/**
	 * When false, a long press on a row neither enters edit mode nor consumes the event.
	 */
	protected boolean longPressEnabled = true;
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);

		imageLoader = new ImageLoader(mContext, loaderListener);
		imageLoader.start();
		
		// Read once at setup, so a later network change is not seen until the fragment is set up
		// again.
		onMobileNetwork = MobileUtils.is3G(mContext);
	}
	
	/**
	 * The initializer runs at construction, before setupData assigns the value, so the assignment
	 * is not overwritten.
	 */
	private boolean onMobileNetwork = false;
	
	@Override
	protected void setupView() {
		super.setupView();
		searchHeaderView.setListener(searchListener);
		messageView.setMsgListener(messageListener);
		
		// Pull refresh stays off until a response shows that more pages remain.
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);

		onRefreshPage(mPage.getCurrentPage());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imageLoader.stop();
	}

	private ImageLoader.Callback loaderListener = new ImageLoader.Callback() {
		@Override
		public void onLoaded(String data) {
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onFailed(String data) {
		}
	};

	@Override
	public void bindItemView(ViewHolder holder, int position, final IBackupBean backup) {
		BaseBackupItemView.bindAppItem(mContext, holder, backup, searchKeyword, false);
		
		AppsBean app = (AppsBean)backup;
		
		// A reused row drops its earlier URL tag, so a late download of the previous icon is ignored.
		holder.fixIcon.setTag(null);
		// Because && binds tighter than ||, the default icon is used when the app has no icon
		// path, or, whatever the path, when on a mobile network with the 2G/3G photo setting off.
		if(app != null && TextUtils.isEmpty(app.getIconPath())
				|| onMobileNetwork && !MelleniaAPIConfig.getInstance().is2G3GPhoto()) {
			// 将图片设置为默认的图片
			holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));
		}else {
			if(app != null) {
				// 加载网络图片
				String iconPath = BaseHttpAPI.getFileUrl(app.getIconPath());
				Bitmap bitmap = BitmapCache.Instance().get(iconPath);
				if(bitmap != null && !bitmap.isRecycled()) {
					holder.fixIcon.setImageBitmap(bitmap);
				}else {
					// The tag records which URL this row is waiting for; thumbnailCallback
					// compares against it before setting the bitmap.
					holder.fixIcon.setTag(iconPath);
					holder.fixIcon.setImageResource(getResDraw("ic_app_installer"));
					HttpFileCacheParam param = new HttpFileCacheParam(thumbnailCallback, iconPath, null, holder.fixIcon);
					HttpFileCacheWork.Instance().offer(param, false);
				}
			}
		}
		
		updateLastItemView(holder, position);

		holder.arrowIcon.setVisibility(View.GONE);
		holder.itemLayout.setTag(position);
		// Replaces the long-click listener that getView set, adding the longPressEnabled check.
		// The position comes from the tag set just above, so a recycled row reports its current
		// position.
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				if(longPressEnabled) {
					enterEditMode();
					setItemSelected((Integer)v.getTag(), true);
				}
				return longPressEnabled;
			}
		});
		
		holder.checkBox.setTag(position);
		holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		// Selection is keyed by bean id, so the check state follows the item rather than the
		// reused row.
		holder.checkBox.setChecked(selectedItems.containsKey(backup.getId()));
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				setItemSelected(position, ((CheckBox)v).isChecked());
			}
		});
		
		// The install button appears only for packages not installed on the device, and it is
		// hidden in edit mode.
		if(!MobileUtils.checkApkExist(mContext, app.getPackages())) {
			holder.button.setText(MRes.getResString(mContext, "install"));
			if(isEditCheck()) {
				holder.button.setVisibility(View.GONE);
			}else {
				holder.button.setVisibility(View.VISIBLE);
			}
			holder.button.setTag(backup);
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppsBean backup = (AppsBean)v.getTag();
					openMarket(backup);
				}
			});
		}else {
			holder.button.setVisibility(View.GONE);
		}
	}

	protected void openMarket(final IBackupBean backup) {
		// Opens the store's details page for the package through a market: URI.
		Uri uri = Uri.parse("market://details?id=" + ((AppsBean)backup).getPackages());
		startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 240);
	}

	private void updateLastItemView(final ViewHolder holder, int position) {

		// The end footer shows only on the last row of the last page, and only when there is more
		// than one page. For example, on page 3 of 3 with 45 items it shows at position 44, while
		// a single-page result never shows it.
		if(mPage.getCurrentPage() > 1 && mPage.getCurrentPage() == mPage.getTotalPage() && items.size()-1 == position) {
			holder.endLayout.setVisibility(View.VISIBLE);
		}else {
			holder.endLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelectContextMenu(int position) {

	}

	private LoadingMessageView.OnClickListener messageListener = new LoadingMessageView.OnClickListener() {
		
		@Override
		public void onClick() {
			
			// With items already shown, the next page is requested; with an empty list, the
			// current page is retried. For example, 20 items on page 2 loads page 3, while a
			// failed first load with nothing shown retries page 1.
			int newPage = items.size();
			if(newPage > 0) {
				newPage = mPage.getCurrentPage()+1;
			}else {
				newPage = mPage.getCurrentPage();
			}
			onRefreshPage(newPage);
		}

		@Override
		public void onLogin() {
			// The request code 1025 is matched in onActivityResult below.
			startActivityForResult(new Intent(mContext, UserLoginActivity.class), 1025);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the login that the no-login message offers: a login loads the page.
		if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
			onRefreshPage(mPage.getCurrentPage());
		}
	}
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {
		@Override
		public void onSearch(String search) {
			searchKeyword = search;
			// Both a new search and closing the search reset to page 1, so the success handler
			// clears the old results instead of appending to them.
			mPage.setCurrentPage(1);
			onRefreshPage(mPage.getCurrentPage());
		}
		@Override
		public void onClose() {
			searchKeyword = null;
			mPage.setCurrentPage(1);
			onRefreshPage(mPage.getCurrentPage());
		}
	};
	
	/**
	 * Each call shows the loading view first; 258 is the type that httpListener switches on.
	 */
	protected CommonHttpHandler createHttpHandler(int page) {
		messageView.onShowLoadView();
		return new CommonHttpHandler(mContext, false, 258, page, httpListener);
	}
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object type, Object userData, String json) {
			switch((Integer)type) {
			case 258:
				List<IBackupBean> list = parseItems(json);
				if(list != null) {
					// Page 1 or lower replaces the list; later pages are appended.
					if(mPage.getCurrentPage() <= 1) {
						items.clear();
					}
					items.addAll(list);
					adapter.notifyDataSetChanged();
				}
				messageView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// The count is the size of this response's page, not the total held in items.
				countView.showCount(list != null ? list.size() : 0);
				if(items == null || items.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					messageView.onShowNotDataMsgView();
				}
				if(mPage.getCurrentPage() >= mPage.getTotalPage()) {
					// 不能刷新
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else {
					// 只能下拉底部刷新
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			}
		}

		@Override
		public void onHttpFailed(Object type, Object userData, int code, String message) {
			switch((Integer)type) {
			case 258:
				// 未登录时网络错误则提示登录
				if(BaseApplication.getApplication().getUserInfo() == null) {
					messageView.onCheckNoLoginMsgView();
				}else {
					messageView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {

	}

	/**
	 * A null result leaves items unchanged, but the loading view is still hidden and a count of 0
	 * is shown.
	 */
	public abstract List<IBackupBean> parseItems(String json);
	
}
