/*
 * Shows one contact, passed as a serialized bean in the arguments, as rows grouped into one layout
 * per field type, and lets subclasses switch those rows between viewing and editing. Each field
 * type has an integer key from 0 to 11 that refreshFields, addItems, the add-fields menu and
 * onSelectContextMenu all share, so a key must name the same layout everywhere. refreshFields
 * fills the layouts from contact, setEditMode switches the header and every row, and
 * buildContactFromViews reads the rows back into a clone for subclasses to save. Subclasses supply
 * onRightAction and onDeleteAction, which the title's right button and the delete button call.
 */
package com.mellenia.android.backup.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.view.ContactHeaderInfoView;
import com.mellenia.android.backup.ui.view.ContactItemView;
import com.mellenia.android.base.BaseV4ContextMenuFragment;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.view.LoadingMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set editMode themselves and must then call setEditMode, because changing the field
 * alone updates no view.
 */
public abstract class ContactDetailFragment extends BaseV4ContextMenuFragment implements ListControlView.Mode {
	/*---------------------------View---------------------------*/
	protected HeadTitleView headTitleView = null;
	protected LoadingMessageView loadingMessageView = null;
	protected ContactHeaderInfoView headerInfoView = null;
	protected ConfirmDialog dialog = null;
	private LinearLayout accountLayout = null;
	private LinearLayout phoneLayout = null;
	private LinearLayout emailLayout = null;
	private LinearLayout imLayout = null;
	private LinearLayout organizationLayout = null;
	private LinearLayout relationLayout = null;
	private LinearLayout eventLayout = null;
	private LinearLayout postalLayout = null;
	private LinearLayout webLayout = null;
	private LinearLayout structuredNameLayout = null;
	private LinearLayout nickLayout = null;
	private LinearLayout noteLayout = null;
	private LinearLayout moreLayout = null;
	private Button addFieldsButton = null;
	private ImageView shareImageView = null;
	/*---------------------------Data---------------------------*/
	protected ContactBean contact = null;
	/**
	 * Holds the last value passed to setEditMode by this class and its subclasses;
	 * onSelectContextMenu gives it to every row it adds from the menu.
	 */
	protected boolean editMode = false;
	/**
	 * Runs parallel to menuTitles: the entry at index i is the field key for the title at index i,
	 * which is how onSelectContextMenu maps a picked position back to a field.
	 */
	private ArrayList<Integer> menuIds = null;
	private ArrayList<String> menuTitles = null;
	
	public ContactDetailFragment() {
		super();
	}
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_contact_detail"), container, false);
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The contact comes from the "object" argument; if that entry is absent, contact stays
		// null and refreshFields adds no rows.
		contact = (ContactBean)getArguments().getSerializable("object");
		// Both menu lists must exist before updateAddFieldsMenu runs, since it clears them first.
		menuIds = new ArrayList<Integer>();
		menuTitles = new ArrayList<String>();
	}
	
	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		loadingMessageView = (LoadingMessageView)getRView(mView, "load_msg_view");
		headerInfoView = (ContactHeaderInfoView)getRView(mView, "contact_header");
		accountLayout = (LinearLayout)getRView(mView, "ll_account");
		phoneLayout = (LinearLayout)getRView(mView, "ll_phone");
		emailLayout = (LinearLayout)getRView(mView, "ll_email");
		imLayout = (LinearLayout)getRView(mView, "ll_im");
		organizationLayout = (LinearLayout)getRView(mView, "ll_organization");
		relationLayout = (LinearLayout)getRView(mView, "ll_relation");
		eventLayout = (LinearLayout)getRView(mView, "ll_event");
		postalLayout = (LinearLayout)getRView(mView, "ll_postal");
		webLayout = (LinearLayout)getRView(mView, "ll_web");
		structuredNameLayout = (LinearLayout)getRView(mView, "ll_structured_name");
		nickLayout = (LinearLayout)getRView(mView, "ll_nick");
		noteLayout = (LinearLayout)getRView(mView, "ll_note");
		moreLayout = (LinearLayout)getRView(mView, "ll_more");
		addFieldsButton = (Button)getRView(mView, "btn_addfields");
		shareImageView = (ImageView)getRView(mView, "iv_share");
		
		// 初始化界面
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setTitle(getResString("backup_contact_detail"));
		// 初始化数据
		refreshFields();
		
		// 设置控件监听器
		shareImageView.setOnClickListener(shareClickListener);
		addFieldsButton.setOnClickListener(addFieldsClickListener);
		// The delete button is looked up only to attach its listener, which passes the click to
		// the subclass's onDeleteAction.
		getRView(mView, "btn_delete").setOnClickListener(deleteClickListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The header's bitmap is released along with the view hierarchy; headerInfoView is looked
		// up again by the next setupView.
		headerInfoView.recycleBitmap();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the header view without a check of the request code, so the header
		// decides which results belong to it.
		headerInfoView.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("unchecked")
	private void refreshFields() {
		if (contact != null) {
			removeItemViews(accountLayout);
			removeItemViews(phoneLayout);
			removeItemViews(emailLayout);
			removeItemViews(imLayout);
			removeItemViews(organizationLayout);
			removeItemViews(relationLayout);
			removeItemViews(eventLayout);
			removeItemViews(postalLayout);
			removeItemViews(webLayout);
			removeItemViews(structuredNameLayout);
			removeItemViews(nickLayout);
			removeItemViews(noteLayout);
			
			// 添加列表字段（第一个参数为字段类型）
			addItems(0, accountLayout, contact.getAccountList());
			addItems(1, phoneLayout, contact.getPhoneList());
			addItems(2, emailLayout, contact.getMailList());
			addItems(3, imLayout, contact.getImList());
			addItems(4, organizationLayout, contact.getOrgList());
			addItems(5, relationLayout, contact.getRelaList());
			addItems(6, eventLayout, contact.getEventList());
			addItems(7, postalLayout, contact.getPostalList());
			addItems(8, webLayout, contact.getWebList());
			addItems(9, structuredNameLayout, contact.getStruNameList());
			addItems(10, nickLayout, contact.getNickList());
			addItems(11, noteLayout, contact.getNoteList());
			
			// 添加一个默认字段，以便用户随时快速添加
			ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, phoneLayout, 1, new ContactPhoneBean(1), false);
			ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, emailLayout, 2, new ContactEmailBean(1), false);
			ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, imLayout, 3, new ContactImBean(0), false);
		}
	}
	
	/**
	 * Adds one row per bean, binds each one to the shared change callback and to its layout, and
	 * starts it in view mode. A null or empty list hides the whole layout instead; for example, a
	 * contact with no notes leaves noteLayout GONE.
	 */
	private void addItems(int key, LinearLayout layout, List<IBackupBean> list) {
		if (layout == null || list == null || list.size() <= 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		
		layout.setVisibility(View.VISIBLE);
		for (IBackupBean t : list) {
			ContactItemView itemView = ContactItemView.create(mContext, key);
			layout.addView(itemView);
			itemView.bind(contactChangeListener, loadingMessageView, layout, key, t);
			itemView.setEditing(false);
		}
	}
	
	/**
	 * Applies editMode to the header, the extra-fields area, the share icon (hidden while editing)
	 * and every item row. The add-fields menu is rebuilt only when entering edit mode; leaving
	 * edit mode keeps the old lists until the next entry.
	 */
	protected void setEditMode(boolean editMode) {
		headerInfoView.setEditMode(editMode);
		if (editMode == true) {
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
		}
		shareImageView.setVisibility(editMode?View.GONE:View.VISIBLE);
		setLayoutEditMode(editMode, accountLayout);
		setLayoutEditMode(editMode, phoneLayout);
		setLayoutEditMode(editMode, emailLayout);
		setLayoutEditMode(editMode, imLayout);
		setLayoutEditMode(editMode, organizationLayout);
		setLayoutEditMode(editMode, relationLayout);
		setLayoutEditMode(editMode, eventLayout);
		setLayoutEditMode(editMode, postalLayout);
		setLayoutEditMode(editMode, webLayout);
		setLayoutEditMode(editMode, structuredNameLayout);
		setLayoutEditMode(editMode, nickLayout);
		setLayoutEditMode(editMode, noteLayout);
		if (editMode) {
			updateAddFieldsMenu();
		}
	}
	
	/**
	 * Only ContactItemView children change; any other child of the layout is left as it is.
	 */
	private void setLayoutEditMode(boolean editMode, LinearLayout layout) {
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = layout.getChildAt(i);
			if (view == null || !(view instanceof ContactItemView)) {
				continue;
			}
			((ContactItemView)view).setEditing(editMode);
		}
	}
	
	/**
	 * Walks from the last child to the first because removeViewAt shifts later children down, and
	 * a forward loop would skip the child after each removed one. Children that are not
	 * ContactItemView stay: with children [other, row, row], index 2 and then index 1 are removed,
	 * and the first child is kept.
	 */
	private void removeItemViews(LinearLayout layout) {
		int childCount = layout.getChildCount();
		if (childCount == 0) {
			return;
		}
		for (int i = childCount - 1; i >= 0; --i) {
			View view = layout.getChildAt(i);
			if (!(view instanceof ContactItemView)) {
				continue;
			}
			layout.removeViewAt(i);
		}
	}
	
	/**
	 * Returns true as soon as any ContactItemView child exists, whether visible or not; the menu
	 * uses this to offer a field type only while that type has no rows.
	 */
	private boolean hasItems(LinearLayout layout) {
		boolean hasItems = false;
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = layout.getChildAt(i);
			if (!(view instanceof ContactItemView)) {
				continue;
			}
			hasItems = true;
			break;
		}
		return hasItems;
	}
	
	/**
	 * Works like hasItems but counts only rows whose visibility is VISIBLE, so a layout whose rows
	 * are all GONE or INVISIBLE counts as empty.
	 */
	private boolean hasVisibleItems(LinearLayout layout) {
		boolean hasItems = false;
		
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = layout.getChildAt(i);
			if (!(view instanceof ContactItemView)) {
				continue;
			}
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			hasItems = true;
			break;
		}
		return hasItems;
	}
	
	/**
	 * Makes every row in the layout visible; the structured-name menu entry uses this instead of
	 * adding a new row.
	 */
	private void showHiddenItems(LinearLayout layout) {
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = layout.getChildAt(i);
			if (!(view instanceof ContactItemView)) {
				continue;
			}
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the edited result on a clone, so saveContact can compare it with this.contact. Each
	 * list but the accounts (rows that cannot be edited; the clone keeps them) is replaced by the
	 * valid rows, and the photo only when the header has new bytes. Returns null if cloning fails.
	 */
	@SuppressWarnings("unchecked")
	protected ContactBean buildContactFromViews() {
		ContactBean contact = null;
		try {
			contact = (ContactBean)this.contact.clone();
			if (headerInfoView.getNewByte() != null) {
				contact.setPhoto(headerInfoView.getNewByte());
			}
			contact.setPhoneList(collectBeans(phoneLayout));
			contact.setMailList(collectBeans(emailLayout));
			contact.setImList(collectBeans(imLayout));
			contact.setOrgList(collectBeans(organizationLayout));
			contact.setRelaList(collectBeans(relationLayout));
			contact.setEventList(collectBeans(eventLayout));
			contact.setPostalList(collectBeans(postalLayout));
			contact.setWebList(collectBeans(webLayout));
			contact.setStruNameList(collectBeans(structuredNameLayout));
			contact.setNickList(collectBeans(nickLayout));
			contact.setNoteList(collectBeans(noteLayout));
			contact.sortComparator();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	/**
	 * Keeps only rows that have a bean and whose isValid returns true, and stores a clone of each
	 * bean rather than the row's own object. A bean whose clone throws is left out after its stack
	 * trace is printed, so the list can be shorter than the number of valid rows.
	 */
	private List<IBackupBean> collectBeans(LinearLayout layout) {
		List<IBackupBean> beanList = new ArrayList<IBackupBean>();
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = layout.getChildAt(i);
			if (!(view instanceof ContactItemView)) {
				continue;
			}
			ContactItemView itemView = (ContactItemView)view;
			IBackupBean bean = itemView.getBean();
			if (bean == null || !itemView.isValid()) {
				continue;
			}
			try {
				bean = (IBackupBean)bean.clone();
				beanList.add(bean);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return beanList;
	}
	
	/**
	 * Refills the parallel menu lists with one entry for each optional field type that has no rows
	 * yet; the structured name counts only visible rows. Entries go in the order 9, 4, 5, 7, 6, 8,
	 * 10, 11. So if the name is visible and organization has a row, the menu is [5, 7, 6, 8, 10,
	 * 11], and position 0 means relation. Keys 0 to 3 are never offered here, and when no entry is
	 * left the add-fields button is hidden.
	 */
	private void updateAddFieldsMenu() {
		menuIds.clear();
		menuTitles.clear();
		
		if (hasVisibleItems(structuredNameLayout) == false) {
			menuIds.add(9);
			menuTitles.add(getRString("backup_contact_name_pinyin"));
		}
		
		if (hasItems(organizationLayout) == false) {
			menuIds.add(4);
			menuTitles.add(getRString("backup_contact_organization_company"));
		}
		
		if (hasItems(relationLayout) == false) {
			menuIds.add(5);
			menuTitles.add(getRString("backup_contact_relation"));
		}
		
		if (hasItems(postalLayout) == false) {
			menuIds.add(7);
			menuTitles.add(getRString("backup_contact_address"));
		}
		
		if (hasItems(eventLayout) == false) {
			menuIds.add(6);
			menuTitles.add(getRString("backup_contact_event"));
		}
		
		if (hasItems(webLayout) == false) {
			menuIds.add(8);
			menuTitles.add(getRString("backup_contact_web"));
		}
		
		if (hasItems(nickLayout) == false) {
			menuIds.add(10);
			menuTitles.add(getRString("backup_contact_nick"));
		}
		
		if (hasItems(noteLayout) == false) {
			menuIds.add(11);
			menuTitles.add(getRString("backup_contact_note"));
		}
		
		addFieldsButton.setVisibility(menuIds.size() == 0 ? View.GONE : View.VISIBLE);
	}
	
	// ----------------以下是方法重写/实现----------------
	@Override
	public void onSelectContextMenu(int index) {
		super.onSelectContextMenu(index);
		int menuId = menuIds.get(index);
		switch (menuId) {
			case 4: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, organizationLayout, 4, new ContactOrganizationBean(1), editMode);
			} break;
			case 5: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, relationLayout, 5, new ContactRelationBean(1), editMode);
			} break;
			case 7: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, postalLayout, 7, new ContactStructuredPostalBean(1), editMode);
			} break;
			case 6: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, eventLayout, 6, new ContactEventBean(1), editMode);
			} break;
			case 8: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, webLayout, 8, new ContactWebsiteBean(2), editMode);
			} break;
			case 9: {
				showHiddenItems(structuredNameLayout);
			} break;
			case 10: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, nickLayout, 10, new ContactNicknameBean(1), editMode);
			} break;
			case 11: {
				ContactItemView.attachTo(mContext, contactChangeListener, loadingMessageView, noteLayout, 11, new ContactNoteBean(), editMode);
			} break;
		}
		updateAddFieldsMenu();
	}
	// ----------------以上是方法重写/实现----------------
	
	public abstract void onRightAction();
	/**
	 * Called from the delete button.
	 */
	public abstract void onDeleteAction();
	
	private android.view.View.OnClickListener shareClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (contact != null) {
				// Shares the contact as loaded or as a subclass last stored it, not the unsaved
				// contents of the rows.
				CalllogActions.shareContact(mContext, contact);
			}
		}
	};
	
	private android.view.View.OnClickListener deleteClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onDeleteAction();
		}
	};
	
	/**
	 * Each row receives this callback; on onRemove the menu is rebuilt, so a field type whose last
	 * row is gone can be offered again.
	 */
	private ContactItemView.Callback contactChangeListener = new ContactItemView.Callback() {
		@Override
		public void onRemove() {
			updateAddFieldsMenu();
		}
	};
	
	private android.view.View.OnClickListener addFieldsClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The lists are rebuilt just before the menu is shown, so a picked position indexes
			// the same menuIds that onSelectContextMenu reads.
			updateAddFieldsMenu();
			onStartContextMenu(menuTitles, 0);
		}
	};
	
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleView.OnHeadTitleListener() {
		@Override
		public void onClickTitle() {
			
		}
		
		@Override
		public void onClickRight() {
			onRightAction();
		}
		
		@Override
		public void onClickLeft() {
			// In edit mode the left button cancels: the header is reset and redrawn, the rows are
			// rebuilt from the unchanged contact (which discards the edits), and view mode
			// returns. Outside edit mode the button closes the activity.
			if (editMode) {
				headTitleView.setTextLeft(null, View.GONE);
				headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
				headerInfoView.reset();
				headerInfoView.updateView();
				refreshFields();
				editMode = false;
				setEditMode(editMode);
			} else {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}
	};
}
