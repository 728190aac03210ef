/*
 * Lists backed-up conversations in a JSON-backed list built on BaseJsonListFragment. The overrides
 * supply a cache key, the JSON array names "message" and "conv", and a ConversationBean factory.
 * updateList orders the items by date, and a tap opens the detail screen with request code 1026.
 */
package com.mellenia.android.backup.ui.conversation;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.comparator.ConversationDateComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 短信备份列表界面
 */

public class ConversationBackupFragment extends BaseJsonListFragment {
    @Override
    protected void setupView() {
        super.setupView();
        
        // Loading starts only after the base setup has run, and the JsonLoadTask is handed to
        // MelleniaAPI.runTask instead of being run inline.
        MelleniaAPI.runTask(new JsonLoadTask());
    }
    
    @Override
    public String getCacheKey() {
        // The key comes from the string resource named backup_message through MRes, so it follows
        // that resource and is not a fixed literal.
        return MRes.getResString(mContext, "backup_message");
    }
    
    @Override
    public String getArrayName() {
        return "message";
    }
    
    @Override
    public String getSubArrayName() {
        return "conv";
    }
    
    @Override
    public IBackupBean createBean() {
        return new ConversationBean();
    }
    
    /**
     * Sorts items in place and returns nothing, so callers see the new order through the same
     * list.
     */
    @Override
    public void updateList() {
        // 按日期排序
        Collections.sort(items, new ConversationDateComparator());
    }
    
    @Override
    public void onItemClick(int position, IBackupBean bean) {
        BackupDetailFragActivity.startForResult(getActivity(), 
                2, 
                3, 
                bean, 
                1026);
    }

    @Override
    public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
        BaseBackupItemView.bindConversationItem(mContext, holder, bean, searchKeyword);
        // Clearing the long-click listener on the reused row layout leaves a long press with no
        // handler on this screen.
        holder.itemLayout.setOnLongClickListener(null);
    }

    @Override
    public void onSelectContextMenu(int position) {
        
    }

    @Override
    public void onIdsLoaded(ArrayList<Long> ids) {
        
    }
}
