/*
 * Defines the abstract base for one contact-detail row that can switch between a read-only line
 * pair and an edit form; subclasses fill the row in refresh and handle clicks, edits and label
 * choices through the abstract hooks. Callers normally use attachTo, which picks a subclass by
 * view type, adds it to the container, binds a cloned bean and sets the editing mode, which
 * triggers refresh. The phone lookup icon runs a background LoadContactTask that reads or fetches
 * a stored result and posts it to resultHandler, which hides the loading view and shows the result
 * in a dialog. queryTask is shared by the click listener and the task, so clicks are ignored while
 * a lookup is pending.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.util.contact.ContactTypeLabels;
import com.mellenia.android.db.MobileXJBean;
import com.mellenia.android.db.MobileXJDao;
import com.mellenia.android.parse.backup.DetailHtmlParser;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.LoadingMessageView;

public abstract class ContactItemView extends BaseResLinearLayout {
	protected LoadingMessageView		 loadingView		= null;
	protected ViewGroup					 container			= null;
	
	protected View						 specIcon			= null;
	protected View						 itemView			= null;
	protected ImageView					 saveIcon			= null;
	protected ImageView					 phoneXjIcon		= null;
	protected ImageView					 messageIcon		= null;
	protected ImageView					 callIcon			= null;
	protected ImageView					 emailIcon			= null;
	protected TextView					 line1Text			= null;
	protected TextView					 line2Text			= null;
	
	protected View						 itemEditView		= null;
	protected View						 deleteIcon			= null;
	
	protected View						 labelLayout		= null;
	protected View						 downIcon			= null;
	protected TextView					 labelText			= null;
	
	protected View						 contentLayout		= null;
	protected EditText					 contentEdit		= null;
	
	protected TextView					 contentText		= null;
	protected TextView					 contentText1		= null;
	protected TextView					 contentText2		= null;
	
	private ClearOptionsDialog			 labelDialog		= null;
	
	/**
	 * Starts true and is only read by the label click listener; while false the label dialog does
	 * not open.
	 */
	protected boolean					 editable			= true;
	protected boolean					 editing			= false;
	
	/**
	 * Defaults to 1 until bind stores the type the row was created with.
	 */
	protected int						 viewType			= 1;
	protected IBackupBean				 bean				= null;
	protected Callback					 removeCallback		= null;
	
	/**
	 * Non-null only while a lookup runs; the task clears it after posting its result.
	 */
	private LoadContactTask				 queryTask			= null;
	
	public ContactItemView(Context context) {
		super(context);
		
		this.initViews();
	}
	
	/**
	 * Inflates the shared row layout and wires every listener once, so subclasses only have to
	 * fill texts and visibility in refresh.
	 */
	protected  void initViews(){
		View contentView = LayoutInflater.from(this.getContext()).inflate(this.getResLayout("list_item_contact"), null);
		this.addView(contentView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.itemView = this.getRView(contentView, "item");
		this.specIcon = this.getRView(contentView, "iv_spec");
		
		this.saveIcon = (ImageView)this.getRView(contentView, "iv_contact_save");
		this.phoneXjIcon = (ImageView)this.getRView(contentView, "iv_phone_xj");
		this.messageIcon = (ImageView)this.getRView(contentView, "iv_message");
		this.callIcon = (ImageView)this.getRView(contentView, "iv_call");
		this.emailIcon = (ImageView)this.getRView(contentView, "iv_email");
		
		this.line1Text = (TextView)this.getRView(contentView, "tv_line1");
		this.line2Text = (TextView)this.getRView(contentView, "tv_line2");
		
		this.itemEditView = this.getRView(contentView, "item_edit");
		this.deleteIcon = this.getRView(contentView, "iv_delete");
		
		this.labelLayout = this.getRView(contentView, "ll_label");
		this.downIcon = this.getRView(contentView, "iv_down");
		this.labelText = (TextView)this.getRView(contentView, "tv_label");
		
		this.contentLayout = this.getRView(contentView, "ll_content");
		this.contentEdit = (EditText)this.getRView(contentView, "et_content");
		
		this.contentText = (TextView)this.getRView(contentView, "tv_content");
		this.contentText1 = (TextView)this.getRView(contentView, "tv_content1");
		this.contentText2 = (TextView)this.getRView(contentView, "tv_content2");
		
		this.itemView.setOnClickListener(this.itemClickListener);
		this.phoneXjIcon.setOnClickListener(this.phoneXjClickListener);
		this.messageIcon.setOnClickListener(this.messageClickListener);
		this.callIcon.setOnClickListener(this.callClickListener);
		this.emailIcon.setOnClickListener(this.emailClickListener);
		
		this.deleteIcon.setOnClickListener(this.deleteClickListener);
		this.labelLayout.setOnClickListener(this.labelClickListener);
		
		this.contentEdit.addTextChangedListener(this.textWatcher);
		
		this.contentLayout.setOnClickListener(this.contentClickListener);
	}
	
	/**
	 * Stores the result of bean.clone() rather than the caller's bean; if cloning throws, the
	 * field keeps its previous value, which is null on a first bind, and setEditing then does
	 * nothing.
	 */
	public void bind(Callback removeCallback, LoadingMessageView loadingView, ViewGroup container, int viewType, IBackupBean bean){
		this.removeCallback = removeCallback;
		this.loadingView = loadingView;
		this.container = container;
		
		this.viewType = viewType;
		
		if(bean != null){
			try {
				this.bean = (IBackupBean)bean.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The selection index is content's length, so content must be the text actually in the
	 * EditText or setSelection can go out of range.
	 */
	protected void setCursorEnd(EditText editText, String content) {
		if (editText != null && content != null) {
			editText.setSelection(content.length());
		}
	}
	
	public IBackupBean getBean(){
		return this.bean;
	}
	
	/**
	 * Ignored until a bean is bound; in both modes it hides the save and action icons before
	 * refresh runs, so any icon a row needs must be shown again by the subclass.
	 */
	public void setEditing(boolean editing){
		if(this.bean != null){
			this.editing = editing;
			
			this.itemView.setVisibility(editing ? View.GONE : View.VISIBLE);
			this.itemEditView.setVisibility(editing ? View.VISIBLE : View.GONE);
			this.labelLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
			this.saveIcon.setVisibility(View.GONE);
			this.phoneXjIcon.setVisibility(View.GONE);
			this.messageIcon.setVisibility(View.GONE);
			this.callIcon.setVisibility(View.GONE);
			this.emailIcon.setVisibility(View.GONE);
			
			this.refresh();
		}
	}
	
	protected abstract void refresh();
	
	public abstract boolean isValid();
	
	protected abstract void onItemClick();
	
	protected abstract void onContentTextChanged(String text);
	protected abstract void onLabelSelected(ClearOptionsDialog.Selection result);
	protected abstract void showLabelDialog(ClearOptionsDialog dialog);
	
	/**
	 * Row taps are dropped while editing.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {			
			if(!editing){
				onItemClick();
			}
		}
	};
	
	private OnClickListener phoneXjClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The icon's tag must be a String holding the number; any other tag type throws
			// ClassCastException here.
			String content = (String)v.getTag();
			
			// A second tap while a lookup is pending starts nothing and leaves the loading view as
			// it is.
			if(queryTask == null){
				if(loadingView != null){
					loadingView.onShowLoadView();
				}
				
				queryTask = new LoadContactTask(content);
				MelleniaAPI.runTask(queryTask);
			}
		}
	};
	
	private OnClickListener messageClickListener = new OnClickListener() {
		public void onClick(View v) {
			String content = (String)v.getTag();
			ContactTypeLabels.sendMessage(getContext(), content);
		}
	};
	
	private OnClickListener callClickListener = new OnClickListener() {
		public void onClick(View v) {
			String content = (String)v.getTag();
			ContactTypeLabels.call(getContext(), content);
		}
	};
	
	private OnClickListener emailClickListener = new OnClickListener() {
		public void onClick(View v) {
			String content = (String)v.getTag();
			ContactTypeLabels.sendEmail(getContext(), content);
		}
	};
	
	/**
	 * Unlike the row listener, this one calls onItemClick even while editing.
	 */
	private OnClickListener contentClickListener = new OnClickListener() {
		public void onClick(View v) {
			onItemClick();
		}
	};
	
	/**
	 * Detaches the row from its container first, then tells the owner through the callback; either
	 * step is skipped when its target is null.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(container != null){
				container.removeView(ContactItemView.this);
			}
			if(removeCallback != null){
				removeCallback.onRemove();
			}
		}
	};
	
	private OnClickListener labelClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(editable){
				// The dialog is kept in a field so the confirm callback can read its selection
				// when it fires.
				labelDialog = new ClearOptionsDialog(getContext(), new ConfirmListener(){
					public void onConfirm(){
						onLabelSelected(labelDialog.getSelection());
					}
				});
				
				// The dialog is shown before showLabelDialog fills in its title and options.
				labelDialog.show();
				showLabelDialog(labelDialog);
			}
		}
	};
	
	/**
	 * Every change to the EditText, including setText calls inside refresh, passes the full
	 * current text to onContentTextChanged.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		public void afterTextChanged(Editable s) {
			final String text = s.toString();
			
			onContentTextChanged(text);
		}
	};
	
	// Looks up the stored result for the number, fetching and saving it when none is stored yet.
	private class LoadContactTask implements Runnable {
		private String mobile = null;
		
		private LoadContactTask(String mobile){
			this.mobile = mobile;
		}

		/**
		 * Returns a stored result when one exists; otherwise fetches the detail and saves it only
		 * when it is non-blank, so a blank fetch posts null and the dialog shows no content.
		 */
		public void run() {
			MobileXJBean result = MobileXJDao.queryByMobile(this.mobile);
			if(result == null){
				String detail = DetailHtmlParser.fetchDetailHtml(this.mobile);
				
				if(detail != null && detail.trim().length() > 0){
					result = new MobileXJBean(this.mobile, detail);
					MobileXJDao.save(null, result);
				}
			}
			
			// The result goes through resultHandler so the dialog is built on the thread that owns
			// the handler, not on the task's thread.
			Message message = resultHandler.obtainMessage();
			message.obj = result;
			resultHandler.sendMessage(message);
			
			queryTask = null;
		}
	}
	
	/**
	 * Maps the view types 0 through 11 to one subclass each; any other value returns null.
	 */
	public static ContactItemView create(Context context, int viewType){
		ContactItemView result = null;
		
		switch(viewType){
		case 0:
			result = new ContactAccountView(context);
			break;
		case 1:
			result = new PhoneEditView(context);
			break;
		case 2:
			result = new ContactEmailView(context);
			break;
		case 3:
			result = new ContactImView(context);
			break;
		case 4:
			result = new OrganizationEditView(context);
			break;
		case 5:
			result = new RelationEditView(context);
			break;
		case 6:
			result = new ContactEventView(context);
			break;
		case 7:
			result = new PostalEditView(context);
			break;
		case 8:
			result = new ContactWebsiteItemView(context);
			break;
		case 9:
			result = new StructuredNameEditView(context);
			break;
		case 10:
			result = new NicknameEditView(context);
			break;
		case 11:
			result = new NoteEditView(context);
			break;
		default:
		}
		
		return result;
	}
	
	/**
	 * Returns without doing anything when the context, the container or the bean is null; the
	 * container is made visible before the row is added.
	 */
	public static void attachTo(Context context, Callback removeCallback, LoadingMessageView loadingView, ViewGroup container, int viewType, IBackupBean bean, boolean editing){
		if(context == null || container == null || bean == null){
			return;
		}
		
		ContactItemView view = ContactItemView.create(context, viewType);
		container.setVisibility(View.VISIBLE);
		container.addView(view);
		
		// bind must run before setEditing, because setEditing does nothing without a bean.
		view.bind(removeCallback, loadingView, container, viewType, bean);
		
		view.setEditing(editing);
	}
	
	public interface Callback {
		public void onRemove();
	}
	
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the view.
	 */
	private Handler resultHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		if(loadingView != null){
    			loadingView.onHideView();
    		}
    		
    		MobileXJBean result = (MobileXJBean)msg.obj;
    		
    		ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new ConfirmListener(){
				public void onConfirm() {
				}});
    		
    		confirmDialog.show();
    		confirmDialog.setDialogTitle(getRString("mobile_test_ji_ent"));
    		// A null result leaves the dialog with null content text under the title.
    		confirmDialog.setContentText(result != null ? result.result : null);
		}};
}
