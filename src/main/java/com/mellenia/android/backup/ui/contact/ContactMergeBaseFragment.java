/*
 * Shows one or more contacts, passed as a list in the fragment arguments, as one editable contact
 * and builds the merged result that subclasses save. populateLayouts fills one LinearLayout per
 * field section with ContactItemView rows from every contact and skips duplicates. The name and
 * account sections come only from the contact chosen in the header view, and headerListener swaps
 * them when that choice changes. setEditMode switches every row and the add-field menu between
 * viewing and editing, and the menu adds a new row to a section that has none. On save, subclasses
 * call buildMergedBean, which clones the chosen contact and replaces its lists with the valid rows
 * shown at that moment.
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
 * Section codes passed to ContactItemView pair with the layouts as follows: 0 account, 1 phone, 2
 * email, 3 IM, 4 organization, 5 relation, 6 event, 7 postal, 8 web, 9 structured name, 10
 * nickname, 11 note.
 */
public abstract class ContactMergeBaseFragment extends BaseV4ContextMenuFragment implements ListControlView.Mode
{
	/**
	 * Subclasses use these to update the title buttons, header, loading view and confirmation
	 * dialog after a save.
	 */
	protected HeadTitleView       headTitleView = null;
	protected LoadingMessageView  loadingView = null;
	protected ContactHeaderInfoView headerInfoView = null;
	protected ConfirmDialog		  confirmDialog = null;
	
	private LinearLayout		  accountLayout	= null;
	private LinearLayout		  phoneLayout 	= null;
	private LinearLayout		  emailLayout 	= null;
	private LinearLayout		  imLayout 		= null;
	private LinearLayout		  organizationLayout 	= null;
	private LinearLayout		  relationLayout = null;
	private LinearLayout		  eventLayout 	= null;
	private LinearLayout		  postalLayout 	= null;
	private LinearLayout		  webLayout 	= null;
	private LinearLayout		  structuredNameLayout 		= null;
	private LinearLayout		  nickLayout 				= null;
	private LinearLayout		  noteLayout 				= null;
	private LinearLayout		  moreLayout        		= null;
	private Button		  		  addFieldsButton			= null;
	private Button		  		  deleteButton				= null;
	private ImageView			  shareImageView			= null;
	
	/**
	 * Set by buildMergedBean to the contact chosen in the header; subclasses compare the merged
	 * result with it to tell whether anything changed.
	 */
	protected IBackupBean		  originalBean 	= null;
	/**
	 * Contacts being merged, read from the "object" argument in setupData. After a confirmed save,
	 * subclasses reduce it to the merged contact alone, so a single-entry list means a plain edit
	 * rather than a merge.
	 */
	protected List<IBackupBean>	  beans			= null;
	/**
	 * Ids of the contacts removed by a merge; only the server subclass fills it.
	 */
	protected List<Long>		  deletedIds	= null;
	/**
	 * Starts true, so setupView opens the screen in edit mode with save and cancel shown.
	 */
	protected boolean			  editMode 		= true;
	
	/**
	 * Kept parallel with menuTitles: the context-menu position the user picks indexes menuTypes to
	 * find the section to add.
	 */
	private ArrayList<Integer>	  menuTypes		= null;
	private ArrayList<String>	  menuTitles	= null;

	/* HeadTitle View Listener */
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleView.OnHeadTitleListener()
	{
		@Override
		public void onClickLeft()
		{
			// In edit mode with a single contact, the left button cancels the edit: rows are
			// rebuilt from the unchanged beans and the screen returns to view mode. With several
			// contacts, or outside edit mode, it closes the activity instead.
			if (editMode)
			{
				if (beans == null || beans.size() <= 1)
				{
					headTitleView.setTextLeft(null, View.GONE);
					headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
					headerInfoView.reset();
					headerInfoView.updateView();
					populateLayouts();
					editMode = false;
					setEditMode(editMode);
					return;
				}
			}
			if (getActivity() != null)
			{
				getActivity().finish();
			}
		}

		@Override
		public void onClickRight()
		{
			onSaveOrEdit();
		}

		@Override
		public void onClickTitle()
		{
		}
	};
	
	/* Add Fields Click Listener */
	private View.OnClickListener addFieldsClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Rebuilt before the menu is shown, so it lists only sections that still have no rows.
			updateMenuItems();
			onStartContextMenu(menuTitles, 0);
		}
	};
	
	/* field View Listener*/
	private ContactItemView.Callback  fieldListener = new ContactItemView.Callback()
	{
		@Override
		public void onRemove()
		{
			// Removing a row can leave a section empty, so the add-field menu is recomputed to
			// offer that section again.
			updateMenuItems();
		}
	};
	
	private ContactHeaderInfoView.PositionListener headerListener = new ContactHeaderInfoView.PositionListener()
	{
		@Override
		public void onPositionChanged(int position)
		{
			int nCount = beans != null ? beans.size() : 0;
			// Ignores positions outside the list, and any position when beans is null.
			if (position < 0 || position >= nCount)
			{
				return ;
			}
			ContactBean bean = (ContactBean)beans.get(position);
			// Only the name and account sections follow the chosen contact; the other sections
			// already merge rows from every contact. Passing true clears the previous contact's
			// rows first, and the new rows then get the current edit state.
			addFieldViews(true, 9, structuredNameLayout, bean.getStruNameList());
			addFieldViews(true, 0, accountLayout, bean.getAccountList());
			setLayoutEditMode(editMode, structuredNameLayout);
			setLayoutEditMode(editMode, accountLayout);

		}
	};
	
	@Override
	protected View setupContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate)
	{
		return layoutinflater.inflate(getResLayout("fragment_contact_detail"), viewgroup, false);
	}

	@Override
	protected void setupData(Bundle savedinstancestate)
	{
		// The "object" argument must hold a List whose elements are ContactBean, since
		// populateLayouts and headerListener cast each one.
		beans = (List<IBackupBean>)getArguments().getSerializable("object");
		menuTypes = new ArrayList<Integer>();
		menuTitles = new ArrayList<String>();
	}
	

	@Override
	protected void setupView()
	{
		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		loadingView = (LoadingMessageView)getRView(mView, "load_msg_view");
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
		deleteButton = (Button)getRView(mView, "btn_delete");
		shareImageView = (ImageView)getRView(mView, "iv_share");
		
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setTitle(getResString("backup_contact_merge"));
		headerInfoView.setListener(headerListener);
		
		// Delete and share start hidden; setEditMode later shows the share icon, but only outside
		// edit mode.
		deleteButton.setVisibility(View.GONE);
		shareImageView.setVisibility(View.GONE);
		addFieldsButton.setOnClickListener(addFieldsClickListener);
		
		// Rows are built before setEditMode so it can switch them to editing; setEditMode also
		// fills the add-field menu.
		populateLayouts();
		if(editMode)
		{
			setEditMode(editMode);
			headTitleView.setTextRight(getRString("save"), View.VISIBLE);
			headTitleView.setTextLeft(getRString("cancel"), View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Frees the header's bitmap once the views are destroyed.
		headerInfoView.recycleBitmap();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		headerInfoView.onActivityResult(requestCode, resultCode, data);
	}
	
	private void populateLayouts() 
	{
		// With no contacts nothing is rebuilt, so any existing rows stay as they are.
		if (beans == null || beans.size() <= 0)
		{
			return;
		}
		
		int nCount = beans != null ? beans.size() : 0;
		for (int i = 0; i < nCount; i++)
		{
			// Only the first contact clears the sections; rows from later contacts are appended,
			// and addFieldViews skips a field equal to one already shown. Example: three contacts
			// sharing one phone number end up with a single row for it.
			boolean bClear = i == 0 ? true : false;
			ContactBean bean = (ContactBean)beans.get(i);
			addFieldViews(bClear, 1, phoneLayout, bean.getPhoneList());
			addFieldViews(bClear, 2, emailLayout, bean.getMailList());
			addFieldViews(bClear, 3, imLayout, bean.getImList());
			addFieldViews(bClear, 4, organizationLayout, bean.getOrgList());
			addFieldViews(bClear, 5, relationLayout, bean.getRelaList());
			addFieldViews(bClear, 6, eventLayout, bean.getEventList());
			addFieldViews(bClear, 7, postalLayout, bean.getPostalList());
			addFieldViews(bClear, 8, webLayout, bean.getWebList());
			// Name and account come from the first contact only; headerListener replaces them when
			// another contact is chosen.
			if (i == 0)
			{
				addFieldViews(bClear, 9, structuredNameLayout, bean.getStruNameList());
				addFieldViews(bClear, 0, accountLayout, bean.getAccountList());
			}
			addFieldViews(bClear, 10, nickLayout, bean.getNickList());
			addFieldViews(bClear, 11, noteLayout, bean.getNoteList());
		}
		// Attaches a row backed by a newly constructed bean to each of the phone, email and IM
		// sections, passing false where onSelectContextMenu passes editMode; setEditMode applies
		// the real state afterwards.
		ContactItemView.attachTo(mContext, fieldListener, loadingView, phoneLayout, 1, new ContactPhoneBean(1), false);
		ContactItemView.attachTo(mContext, fieldListener, loadingView, emailLayout, 2, new ContactEmailBean(1), false);
		ContactItemView.attachTo(mContext, fieldListener, loadingView, imLayout, 3, new ContactImBean(0), false);

	}

	/**
	 * Adds a row for each bean the section does not already show, optionally clearing the old rows
	 * first, and makes the section visible when it has rows. New rows start read-only, so callers
	 * apply the edit state afterwards. The beans parameter shadows the field of the same name.
	 */
	private void addFieldViews(boolean bClear, int nType, LinearLayout parent, List<IBackupBean> beans)
	{
		if(bClear && parent != null)
		{
			removeFieldViews(parent);
		}
		
		if(parent != null && beans  !=  null && beans.size() > 0)
		{
			parent.setVisibility(View.VISIBLE);
			for(IBackupBean bean:beans)
			{
				// The check covers every row already in the section, including rows added earlier
				// in this loop, so repeats within one list are skipped as well.
				if(!containsBean(parent, bean))
				{
					ContactItemView view = ContactItemView.create(mContext, nType);
					parent.addView(view);
					view.bind(fieldListener, loadingView, parent, nType, bean);
					view.setEditing(false);
				}
			}
		}
		else
		{
			// An empty list keeps the section visible only if rows remain, for example rows from
			// an earlier contact when bClear is false.
			if(parent.getChildCount() > 0)
			{
				parent.setVisibility(View.VISIBLE);
			}
			else
			{
				parent.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Applied to every section, so rows added while in the other mode are brought in line. The
	 * add-field menu is rebuilt only when entering edit mode.
	 */
	protected void setEditMode(boolean mode)
	{
		headerInfoView.setEditMode(mode);
		moreLayout.setVisibility(mode ? View.VISIBLE : View.GONE);
		shareImageView.setVisibility(!mode ? View.VISIBLE : View.GONE);
		setLayoutEditMode(mode, accountLayout);
		setLayoutEditMode(mode, phoneLayout);
		setLayoutEditMode(mode, emailLayout);
		setLayoutEditMode(mode, imLayout);
		setLayoutEditMode(mode, organizationLayout);
		setLayoutEditMode(mode, relationLayout);
		setLayoutEditMode(mode, eventLayout);
		setLayoutEditMode(mode, postalLayout);
		setLayoutEditMode(mode, webLayout);
		setLayoutEditMode(mode, structuredNameLayout);
		setLayoutEditMode(mode, nickLayout);
		setLayoutEditMode(mode, noteLayout);
		if(mode)
		{
			updateMenuItems();
		}
		
	}

	/**
	 * Only ContactItemView children change; any other children of the layout are left as they are.
	 */
	private void setLayoutEditMode(boolean mode, LinearLayout parent)
	{
		int nCount = parent.getChildCount();
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				((ContactItemView)view).setEditing(mode);
			}
		}
	}
	
	private void removeFieldViews(LinearLayout parent)
	{
		int nCount = parent.getChildCount();
		
		if(nCount ==  0)
		{
			return ;
		}
		
		// Walks backwards so a removal does not shift the indexes still to be visited; children
		// that are not ContactItemView are kept.
		for(int i = (nCount - 1);i >= 0; i--)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				parent.removeViewAt(i);
			}
		}
	}
	
	/**
	 * True as soon as one ContactItemView child exists, whether it is visible or not.
	 */
	private boolean hasFieldViews(LinearLayout parent)
	{
		int nCount = parent.getChildCount();
		boolean bContain = false;
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				bContain = true;
				break;
			}
		}
		return bContain;
	}
	
	private boolean containsBean(LinearLayout parent, IBackupBean bean)
	{
		if(parent == null || bean == null)
		{
			return false;
		}
		
		int nCount = parent.getChildCount();
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				// Rows are matched with equals(false, ...) on each row's bean, the same comparison
				// the subclasses use to detect changes.
				if(bean.equals(false, ((ContactItemView)view).getBean()))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Is there are some fieldViews are visible?
	 * 
	 * @param parent
	 * @return
	 */
	private boolean hasVisibleFieldViews(LinearLayout parent)
	{
		int nCount = parent.getChildCount();
		boolean bContain = false;
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				if(view.getVisibility() == View.VISIBLE)
				{
					bContain = true;
					break;
				}
			}
		}
		return bContain;
	}
	
	/**
	 * Makes every field view in the layout visible.
	 * 
	 * @param parent
	 */
	private void showFieldViews(LinearLayout parent)
	{
		int nCount = parent.getChildCount();
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns null when the header position is out of range or the chosen contact cannot be
	 * cloned; otherwise returns the clone with its photo and field lists taken from the screen. It
	 * also sets originalBean, so callers must call it before reading that field.
	 */
	protected ContactBean buildMergedBean()
	{
		ContactBean bean  = null;
		
		int position = headerInfoView.getPosition();
		int nCount = beans != null ? beans.size() : 0;
		if (position < 0 || position >= nCount)
		{
			return bean;
		}
		
		try
		{
			originalBean = beans.get(position);
			bean = (ContactBean)originalBean.clone();
			
			// A newly picked photo wins over the original one; when the header holds neither, the
			// clone keeps the photo it already had.
			if(headerInfoView.getNewByte() != null)
			{
				bean.setPhoto(headerInfoView.getNewByte());
			}
			else if(headerInfoView.getOldByte() != null)
			{ 
				bean.setPhoto(headerInfoView.getOldByte());
			}
			
			// Every list but the accounts (not editable; the clone of the chosen contact keeps them)
			// is replaced with what the layouts show now, so a row removed in the UI is dropped.
			bean.setPhoneList(collectBeans(phoneLayout));
			bean.setMailList(collectBeans(emailLayout));
			bean.setImList(collectBeans(imLayout));
			bean.setOrgList(collectBeans(organizationLayout));
			bean.setRelaList(collectBeans(relationLayout));
			bean.setEventList(collectBeans(eventLayout));
			bean.setPostalList(collectBeans(postalLayout));
			bean.setWebList(collectBeans(webLayout));
			bean.setStruNameList(collectBeans(structuredNameLayout));
			bean.setNickList(collectBeans(nickLayout));
			bean.setNoteList(collectBeans(noteLayout));
			bean.sortComparator();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Collects the clone() results of the beans of valid rows, in screen order; rows without a
	 * bean or failing isValid are left out. A bean that fails to clone is skipped after its stack
	 * trace is printed.
	 */
	private List<IBackupBean> collectBeans(LinearLayout parent)
	{
		List<IBackupBean> results = new ArrayList<IBackupBean>();
		int nCount = parent.getChildCount();
		for(int i=0;i<nCount;i++)
		{
			View view = parent.getChildAt(i);
			if(view instanceof ContactItemView)
			{
				IBackupBean bean = ((ContactItemView)view).getBean();
				if(bean != null && ((ContactItemView)view).isValid())
				{
					try
					{
						results.add((IBackupBean) bean.clone());
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return results;
	}
	
	
	
	/**
	 * The structured-name section is offered while none of its rows is visible, because its rows
	 * can exist yet be hidden, and picking it only shows them; every other section is offered only
	 * when it has no rows. Phone, email and IM are never offered. Example: if only the
	 * organization and note sections are empty, menuTypes becomes [4, 11].
	 */
	private void updateMenuItems()
	{
		menuTypes.clear();
		menuTitles.clear();
		if(!hasVisibleFieldViews(structuredNameLayout))
		{
			menuTypes.add(9);
			menuTitles.add(getRString("backup_contact_name_pinyin"));
		}
		if(!hasFieldViews(organizationLayout))
		{
			menuTypes.add(4);
			menuTitles.add(getRString("backup_contact_organization_company"));
		}
		if(!hasFieldViews(relationLayout))
		{
			menuTypes.add(5);
			menuTitles.add(getRString("backup_contact_relation"));
		}
		if(!hasFieldViews(postalLayout))
		{
			menuTypes.add(7);
			menuTitles.add(getRString("backup_contact_address"));
		}
		if(!hasFieldViews(eventLayout))
		{
			menuTypes.add(6);
			menuTitles.add(getRString("backup_contact_event"));
		}
		if(!hasFieldViews(webLayout))
		{
			menuTypes.add(8);
			menuTitles.add(getRString("backup_contact_web"));
		}
		if(!hasFieldViews(nickLayout))
		{
			menuTypes.add(10);
			menuTitles.add(getRString("backup_contact_nick"));
		}
		if(!hasFieldViews(noteLayout))
		{
			menuTypes.add(11);
			menuTitles.add(getRString("backup_contact_note"));
		}
		
		// With nothing left to add, the button is hidden.
		addFieldsButton.setVisibility(menuTypes.size() != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by the right title button; subclasses either switch to edit mode or save.
	 */
	public abstract void onSaveOrEdit();
	
	@Override
	public void onSelectContextMenu(int position)
	{
		super.onSelectContextMenu(position);
		// The position indexes menuTypes, which updateMenuItems filled in the same order as the
		// titles shown; if menuTypes is [4, 11], position 1 maps to 11 and adds a note row.
		switch (menuTypes.get(position))
		{
		case 9:
			showFieldViews(structuredNameLayout);
			break;
			
		case 4:
			// New rows take the current edit state, unlike the rows added by populateLayouts.
			ContactItemView.attachTo(mContext, fieldListener, loadingView, organizationLayout, 4, new ContactOrganizationBean(1), editMode);
			break;

		case 5:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, relationLayout, 5, new ContactRelationBean(1), editMode);
			break;

		case 7:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, postalLayout, 7, new ContactStructuredPostalBean(1), editMode);
			break;

		case 6:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, eventLayout, 6, new ContactEventBean(1), editMode);
			break;

		case 8:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, webLayout, 8, new ContactWebsiteBean(2), editMode);
			break;

		case 10:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, nickLayout, 10, new ContactNicknameBean(1), editMode);
			break;

		case 11:
			ContactItemView.attachTo(mContext, fieldListener, loadingView, noteLayout, 11, new ContactNoteBean(), editMode);
			break;

		default:
			break;
		}
		// Rebuilt so the section just filled drops out of the menu.
		updateMenuItems();
	}
	

}
