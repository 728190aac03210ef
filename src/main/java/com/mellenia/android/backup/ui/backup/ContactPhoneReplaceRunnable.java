/*
 * Rewrites contact phone numbers by applying from/to rules and writes any changed rows back.
 * setReplacement or setReplacements must be called before run. run queries the phone rows through
 * ContactPhoneQuery, reads each row into a bean, and applies every rule to its number in list
 * order. When a row needs it, run writes the bean back through the same query object. The row
 * cursor is kept in the inherited cursor field and released by closeCursor at the end.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;

import com.android.common.MRes;
import com.android.module.log.Logger;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.db.dao.ContactPhoneQuery;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.sync.list.ProgressTracker;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneReplaceRunnable extends BaseCursorRunnable implements Runnable {

	private List<String> replaceFrom = null;
	
	private List<String> replaceTo = null;
	
	private ProgressTracker progressHelper = null;
	
	private ContactPhoneQuery contactQuery = null;
	
    public ContactPhoneReplaceRunnable(Context context){
        super(context);
        progressHelper = new ProgressTracker();
        contactQuery = new ContactPhoneQuery(0, -1L);
    }
    
    /**
     * Wraps a single rule into one-element lists, so run handles both setters the same way.
     */
    public void setReplacement(ProgressTracker.ProgressListener listener, String from, String to){
        state = 1;// 已开始
        
        progressHelper.setListener(listener);
        
        this.replaceFrom = new ArrayList<String>();
        this.replaceTo = new ArrayList<String>();
        this.replaceFrom.add(from);
        this.replaceTo.add(to);
    }
    
    public void setReplacements(ProgressTracker.ProgressListener listener, List<String> from, List<String> to){
        state = 1;// 已开始
        
        progressHelper.setListener(listener);
        
        // The caller's lists are used as given, so later changes to them show up in a run that has
        // not yet started.
        this.replaceFrom = from;
        this.replaceTo = to;
    }

    @Override
    public void run(){
        if(context == null){
            progressHelper.complete();
            return;
        }
        if(replaceFrom == null && replaceTo == null){
            progressHelper.complete();
            return;
        }
        // With no rules, or lists of unequal length, the task ends without touching any row.
        if(replaceFrom == null || replaceFrom.size() <= 0 ||
        		replaceFrom.size() != replaceTo.size()){
            progressHelper.complete();
            return;
        }
        
        state = 2;// 运行中
        
        final String title = MRes.getResString(context, "backup_contact_phone");
        
        // Shown until the query returns; it is replaced by per-row steps once rows are read.
        progressHelper.setStep(1, 1);
        progressHelper.setProgress(title, title, 0);
        
        cursor = contactQuery.query(context);
        if(cursor != null && cursor.moveToFirst()){
        	int size = cursor.getCount();
        	int position = 0;
        	
            do{
                position = cursor.getPosition();
                ContactPhoneBean bean = contactQuery.readBean(context, cursor);
                String phone = bean.getNumber();
                
            	progressHelper.setStep(position + 1, size);
            	// For example, row position 5 of 20 reports 250.
            	progressHelper.setProgress(title, bean.getBTitle(), (int)((float)position/size * 1000.0F));
                
                boolean needUpdate = false;
                
                int replaceSize = replaceFrom.size();
                // Rules apply in order, each to the output of the previous one. With "+86" then
                // "17951", "+8617951123" becomes "17951123" and then "123". In the reverse order
                // it becomes only "17951123", because "17951" is not a prefix of the original
                // number.
                for(int index = 0; index < replaceSize; index++){
                	String from = replaceFrom.get(index);
                	String to = replaceTo.get(index);
                	// A null replacement makes the rule a deletion.
                	if(to == null){
                		to = "";
                	}
                	
                	// These two entries are literal prefixes, removed once from the start. Any
                	// other entry is literal text removed wherever it occurs.
                	if(from.equals("17951")){
                		// For the two prefix entries, the paired replacement text is ignored and
                		// the prefix is simply dropped.
                		if(phone.startsWith("17951")){
                			phone = phone.substring("17951".length());
                			needUpdate = true;
                		}
                	}else if(from.equals("+86")){
                		if(phone.startsWith("+86")){
                			phone = phone.substring("+86".length());
                			needUpdate = true;
                		}
                	}else{
                		phone = phone.replace(from, to);
                		// Set even when nothing matched, so every row is written back whenever such
                		// an entry exists.
                		needUpdate = true;
                	}
                }
                
                // bean.getNumber still returns the old number here, because setNumber runs later,
                // so the log shows old and new side by side.
                Logger.v("ContactPhoneReplaceRunnable", "number: " + bean.getNumber() + ", " + phone);
                if(needUpdate){
                    bean.setNumber(phone);
                    contactQuery.update(context, bean);
                }
            }while(state != 0 && cursor.moveToNext());
        }
        
        state = 3;// 已完成
        
        // The cursor is closed before the listener is told the task is complete.
        closeCursor();
        progressHelper.complete();
    }
}
