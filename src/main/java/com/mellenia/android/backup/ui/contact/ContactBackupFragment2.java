/*
 * Shows the device's contacts as a selectable list and runs bulk actions on them: opening details,
 * merging, editing the first pick, deleting, exporting to a vcf file, and stripping text out of
 * phone numbers. Long work goes through runTask on task objects that setupData builds once and
 * that are then reused. Each task reports to the shared progressDialog through a
 * VcardExportListener. Deletion runs in a fixed order: the control bar starts PermissionCheckTask,
 * which posts code 224 or 225 to messageHandler, whose dialog then calls startDeleteContacts. The
 * inherited selectedItems map feeds every bulk path and is emptied when a delete run ends.
 */
package com.mellenia.android.backup.ui.contact;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.provider.contact.ContactBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BackupListFragment2;
import com.mellenia.android.backup.ui.backup.ContactPhoneReplaceRunnable;
import com.mellenia.android.backup.ui.backup.ExportVcardTask;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.sync.list.ProgressTracker;
import com.mellenia.android.ui.dialog.ClearOptionsDialog;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.listener.DialogActionListener;
import com.mellenia.android.ui.view.ListControlView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人备份与恢复界面
 *
 */
public class ContactBackupFragment2 extends BackupListFragment2 {
	/**
	 * Rebuilt on each showClearOptions call; its confirm callback reads the selection back from
	 * this field.
	 */
	private ClearOptionsDialog clearOptionsDialog = null;
	/**
	 * Shared by the export, clear and delete runs, so only one of them can show progress at a
	 * time; its back action is stopListener.
	 */
	private ProgressDialog progressDialog = null;
	private ContactPhoneReplaceRunnable clearNumberTask = null;
	private ExportVcardTask exportVcardTask = null;
    private DeleteContactsTask deleteContactsTask = null;

	/**
	 * Builds the data provider, the context menu and the reusable tasks, so it must run before any
	 * menu or control action.
	 */
	@Override
    protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		dataProvider = new ContactBackup();
		((ContactBackup)dataProvider).setMode(1);
        ArrayList<String> contextMenuList = new ArrayList<String>();
        // Menu order fixes the indices used in onSelectContextMenu: 0 clears numbers, 1 exports,
        // and 2 (cancel) has no case and does nothing.
        contextMenuList.add(getRString("backup_contact_clear_number")); // 清理号码
        contextMenuList.add(getRString("backup_contact_export_vcard"));// 导出vcard
        contextMenuList.add(getRString("cancel"));
        setContextMenuList(contextMenuList);
		exportVcardTask = new ExportVcardTask(mContext);
        deleteContactsTask = new DeleteContactsTask(mContext);
		clearNumberTask = new ContactPhoneReplaceRunnable(mContext);
        progressDialog = new ProgressDialog(mContext,stopListener);
    }

	/**
	 * Shows only the share, merge, select-all and delete buttons, whose ids are OR-ed together as
	 * flag bits.
	 */
	@Override
	protected void setupView() {
		super.setupView();
        listControlView.initView(SHARE | MERGE | ALL_SELECT | DELETE, controlListener);
	}

    @Override
    public Uri getContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    /**
     * Null means no filter on the contacts URI; the sort order below lists names A to Z.
     */
    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String getSortOrder() {
        return ContactsContract.Contacts.DISPLAY_NAME + " ASC";
    }

    @Override
    public void onItemClick(int position, IBackupBean bean) {
        if(!isEditCheck()) {
            ContactBackup contactBackup = new ContactBackup();
            IBackupBean info = contactBackup.loadBean(mContext, bean.getId());
            BackupDetailFragActivity.startForResult(getActivity(), 0, 1, info,1026);
        }
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder viewHolder, int position, IBackupBean bean) {
        BaseBackupItemView.bindContactItem(mContext, viewHolder, bean, defaultSortOrder, true);
        // The arrow hints that a tap opens details, so it is hidden while rows are being checked.
        viewHolder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSelectContextMenu(int which) {
        switch (which) {
            case 0:
                showClearOptions();
                break;
            case 1:
                // The file name is appended straight to the configured path, so that path is
                // expected to end with a separator.
                String backupPath = BackupConfig.getInstance().getPath();
                final String exportFile = backupPath + "contacts.vcf";
                String resultFormat = getRString("backup_contact_export_vcard_path_format");
                // Set up before the dialog appears; false means no follow-up prompt once the
                // export finishes.
                exportVcardTask.setup(new VcardExportListener(false),exportFile);
                final ConfirmDialog dialog = new ConfirmDialog(mContext,
                        new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                MelleniaAPI.runTask(exportVcardTask);
                                progressDialog.show();
                                progressDialog.reset();
                                progressDialog.startProgress();
                            }
                        });
                dialog.show();
                String tips = String.format(resultFormat, exportFile);
                dialog.setMessage(tips);
                break;
        }
    }

    /**
     * Item order must match selection.type in applyClearOption: five fixed removals, then the
     * custom entry, which takes typed text.
     */
    private void showClearOptions() {
        clearOptionsDialog = new ClearOptionsDialog(mContext, new ConfirmListener() {
            @Override
            public void onConfirm() {
                ClearOptionsDialog.Selection selection = clearOptionsDialog.getSelection();
                applyClearOption(selection);
            }
        });
        clearOptionsDialog.show();

        String title = getRString("backup_contact_clear_number");
        String operateTitle = getRString("backup_contact_clear_custom_hint");
        List<ClearOptionsDialog.Item> clearItems = new ArrayList<ClearOptionsDialog.Item>();
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_17951")));
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_86")));
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_horizontal")));
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_space")));
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_number_all")));
        clearItems.add(new ClearOptionsDialog.Item(getRString("backup_contact_clear_custom"), true, null));
        clearOptionsDialog.setItems(title, operateTitle, 3,
                clearItems);
    }

    /**
     * Each case strips a text fragment from numbers by replacing it with an empty string; listener
     * true shows the follow-up prompt after the run.
     */
    private void applyClearOption(ClearOptionsDialog.Selection selection) {
        VcardExportListener listener = new VcardExportListener(true);
        switch (selection.type) {
            case 0:
                clearNumberTask.setReplacement(listener,"17951","");
                break;
            case 1:
                clearNumberTask.setReplacement(listener,"+86","");
                break;
            case 2:
                clearNumberTask.setReplacement(listener,"-","");
                break;
            case 3:
                clearNumberTask.setReplacement(listener," ","");
                break;
            case 4:
                // The two lists pair up by index, so each source needs a matching target at the
                // same position; here all four removals run in one pass.
                List<String> srcNumbers = new ArrayList<String>();
                List<String> desNumbers = new ArrayList<String>();
                srcNumbers.add("17951");
                desNumbers.add("");
                srcNumbers.add("+86");
                desNumbers.add("");
                srcNumbers.add("-");
                desNumbers.add("");
                srcNumbers.add(" ");
                desNumbers.add("");
                clearNumberTask.setReplacements(listener,srcNumbers,desNumbers);
                break;
            case 5:
                // Empty custom text returns before the task starts, so no progress dialog appears.
                if(!TextUtils.isEmpty(selection.text)) {
                    String srcNumber = selection.text;
                    clearNumberTask.setReplacement(listener,srcNumber,"");
                }else{
                    return;
                }
                break;
        }
        MelleniaAPI.runTask(clearNumberTask);
        progressDialog.show();
        progressDialog.reset();
        progressDialog.startProgress();
    }
    
    /**
     * Message-only dialog: the button row is hidden and confirming does nothing.
     */
    private void showRecloudPrompt() {
    	ConfirmDialog dialog = new ConfirmDialog(mContext,new ConfirmListener() {
			@Override
			public void onConfirm() { }
		});
        dialog.show();
        dialog.setMessage(getRString("backup_contact_recloud_backup"));
        dialog.setButtonVisibility(View.GONE);
    }

    /**
     * Only the first entry is used, and which contact comes first follows the map's iteration
     * order.
     */
    private void openFirstContact() {
	    for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
		    CalllogActions.editContact(mContext, (ContactBean)entry.getValue());
	        break; // 只处理第一个选中的联系人
	    }
    }


    ////////////////////////////////////////////////////////////////
    // 权限检查

    private class PermissionCheckTask implements Runnable {
        @Override
        public void run() {
            // 1. 判断是否登录了小米账号
            if(!XiaomiAccountUtils.hasAccount(mContext)) {
                messageHandler.sendEmptyMessage(224);
                return;
            }
            // 2. 判断是否激活了小米账号
            if(!XiaomiAccountUtils.isActivated(mContext)) {
                messageHandler.sendEmptyMessage(224);
                return;
            }
            // 3. 判断选择的记录是否是小米账号
            if(XiaomiAccountUtils.hasAccountContacts(mContext,selectedItems.entrySet())) {
                messageHandler.sendEmptyMessage(225);
            }else{
                messageHandler.sendEmptyMessage(224);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so these
     * dialogs are created there and not on the worker thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 224:// 直接确认删除
                    loadingView.onHideView();
                    // Both branches hide the loading view that the DELETE control turned on.
                    ConfirmDialog dialog = new ConfirmDialog(mContext,new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            startDeleteContacts();
                        }
                    });
                    dialog.show();
                    // The confirm text is built from the current selection size.
                    dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
                    break;
                case 225:// 需要激活小米帐号
                    loadingView.onHideView();
                    // Primary button opens account settings without deleting; the secondary button
                    // deletes anyway.
                    final ConfirmDialog accountDialog = new ConfirmDialog(mContext,new DialogActionListener() {
                        @Override
                        public void onConfirm() {
                            XiaomiAccountUtils.openAccountSettings(mContext);
                        }

                        @Override
                        public void onSecondary() {
                            startDeleteContacts();
                        }
                    });
                    accountDialog.show();
                    accountDialog.setMessage(getRString("backup_contact_account_xiaomi"));
                    accountDialog.setButton(getRString("account"),View.VISIBLE);
                    accountDialog.setSecondButtonText(getRString("delete"));

                    break;
            }
        }
    };

    private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener()
    {
		@Override
		public void onClick(int id) {
			switch (id) {
                case MERGE:
                    ContactBackup contactBackup = new ContactBackup();
                    List<IBackupBean> beans = new ArrayList<IBackupBean>();
                    for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
                        // Each contact is reloaded by its map key rather than taken from the list
                        // bean, so the detail screen gets the full record.
                        beans.add(contactBackup.loadBean(mContext, entry.getKey()));
                    }
                    // The ArrayList is serializable, so the whole list goes to the detail screen
                    // in one extra, with request code 1027.
                    BackupDetailFragActivity.startForResult(getActivity(), 0, 10, (Serializable) beans, 1027);
                    break;
                // The map is cleared first so the redraw and the count both show nothing selected.
                case ALL_CANCEL:
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                    refreshSelectionCount();
                    break;
				case DELETE:
                    // The loading view stays up until messageHandler gets the check result.
                    loadingView.onShowLoadView();
                    MelleniaAPI.runTask(new PermissionCheckTask());
					break;
				case ALL_SELECT:
                    loadingView.onShowLoadView();
                    MelleniaAPI.runTask(new SelectAllTask());
                    break;
				case SHARE:
					openFirstContact();
					break;
			}
		}
		
	};

    /**
     * Passes 0 to every task at once, because the back key does not know which one is running.
     */
    private BackListener stopListener = new BackListener() {

        @Override
        public void onClick() {
            clearNumberTask.setStoped(0);
            exportVcardTask.setStoped(0);
            deleteContactsTask.setStoped(0);
        }
    };
	
	/**
	 * Also used for delete and number clearing, not only export; the flag decides whether the
	 * follow-up prompt appears.
	 */
	private class VcardExportListener implements ProgressTracker.ProgressListener {
        private boolean refreshOnFinish = true;

        public VcardExportListener(boolean refreshOnFinish) {
            this.refreshOnFinish = refreshOnFinish;
        }

        @Override
        public void onProgress(String title, String message, int progress, int current, int count) {
            progressDialog.setStatus(8, title);
            progressDialog.setMessage(message);
            progressDialog.updateView();
            progressDialog.setTitleText(title);
            // Without a known total the title is left plain; for example current 2 and count 5
            // give "title(2/5)".
            if (count <= 0) {
                progressDialog.setTitleText(String.format("%s", title));
            } else {
                progressDialog.setTitleText(String.format("%s(%d/%d)",
                        title, current, count));
            }
            progressDialog.setProgress(progress);

        }

        @Override
        public void onFinish() {
            progressDialog.dismiss();
            // Redraws the list so rows changed or removed by the run show up.
            adapter.notifyDataSetChanged();
            if(refreshOnFinish) {
                showRecloudPrompt();
            }
        }
    }

    /**
     * Passes 1 to setStoped before each run because the same task instance is reused and
     * stopListener may have passed 0 during an earlier run.
     */
    private void startDeleteContacts() {
        progressDialog.show();
        progressDialog.reset();
        progressDialog.startProgress();
        loadingView.onShowLoadView();
        deleteContactsTask.setStoped(1);
        MelleniaAPI.runTask(deleteContactsTask);
    }

    private class DeleteContactsTask extends BaseRunnable {
        /**
         * One tracker per task, wired in the constructor to a listener that shows no prompt when
         * finished.
         */
        private ProgressTracker tracker = new ProgressTracker();
        public DeleteContactsTask(Context context) {
            super(context);
            tracker.setListener(new VcardExportListener(false));
        }

        @Override
        public void run() {
            // With zero selected the loop body never runs, so the division below never sees a zero
            // size.
            final int size = selectedItems != null ? selectedItems.size() : 0;
            String title = MRes.getResString(mContext, "backup_contact");
            String detail = MRes.getResString(mContext, "delete");
            String defaultNotitle = MRes.getResString(context, "backup_contact_no_name");
            String msg;
            state = 2;
            int count = 0;
            tracker.setIndex(0, size);
            tracker.update(title, title, 0);
            ContactBackup contactBackup = new ContactBackup();
            for (Map.Entry<Long, IBackupBean> entry : selectedItems.entrySet()) {
                // Checked at the top of each pass, so the contact being deleted when a stop
                // arrives is still finished.
                if(state == 0) {
                    break;
                }
                IBackupBean info = entry.getValue();
                if(!TextUtils.isEmpty(info.getBTitle())) {
                    msg = String.format("%s(%s)", detail,info.getBTitle());
                }else{
                    msg = String.format("%s(%s)", detail,defaultNotitle);
                }
                // Progress is per mille of items already done: with 3 of 12 done it is 250, and it
                // never reaches 1000 inside the loop.
                int progress = (int)(((float)count / (float)size) * 1000);
                // The index is one-based for display, so the first contact shows as 1 of size.
                tracker.setIndex(count + 1, size);
                tracker.update(title, msg, progress);
                contactBackup.delete(mContext,entry.getKey());
                // The pause runs after each delete, so N contacts take at least N times 300 ms.
                twait(300);
                ++ count;
            }
            state = 3;
            // Cleared even after an early stop, so any contacts not yet deleted are also dropped
            // from the selection.
            selectedItems.clear();
            tracker.finish();
            // Message 3 goes to the inherited handler, not to messageHandler.
            handler.sendEmptyMessage(3);
        }
    }
}
