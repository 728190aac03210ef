/*
 * Shows a contact's header together with four message counters for that contact. setCounts only
 * stores the totals; they reach the screen when updateTexts runs, which setContact also calls
 * after passing the contact to the embedded info view. Counts set after setContact therefore stay
 * hidden until updateTexts is called again.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.ui.view.BaseResLinearLayout;

public class MessageContactStatsView extends BaseResLinearLayout {
	private BaseContactInfoView	contactInfoView		= null;
	
	private TextView            totalCountText      = null;
	private TextView            totalSentCountText  = null;
	private TextView            totalInCountText    = null;
	private TextView            totalFailedCountText= null;
	
	/**
	 * The four counters start at 0, so calling setContact before setCounts displays "0" in every
	 * field.
	 */
	private long				totalCount			= 0;
	private long				totalSentCount		= 0;
	private long				totalInCount		= 0;
	private long				totalFailedCount	= 0;
	
	public MessageContactStatsView(Context context) {
		super(context);
		
		this.initViews();
	}
	
	public void initViews(){
		View contentView = LayoutInflater.from(this.getContext()).inflate(this.getResLayout("view_message_contact_info"), null);
		
		this.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.contactInfoView = (BaseContactInfoView)this.getRView(contentView, "contact_info");
		
		this.totalCountText = (TextView)this.getRView(contentView, "tv_total_count");
		this.totalSentCountText = (TextView)this.getRView(contentView, "tv_total_sent_count");
		this.totalInCountText = (TextView)this.getRView(contentView, "tv_total_in_count");
		this.totalFailedCountText = (TextView)this.getRView(contentView, "tv_total_failed_count");
	}
	
	/**
	 * Stores the values without touching the texts; for example, setCounts(10, 4, 5, 1) followed
	 * by updateTexts shows "10", "4", "5" and "1".
	 */
	public void setCounts(long totalCount, long totalSentCount, long totalInCount, long totalFailedCount){
		this.setTotalCount(totalCount);
		this.setTotalSentCount(totalSentCount);
		this.setTotalInCount(totalInCount);
		this.setTotalFailedCount(totalFailedCount);
	}
	
	private void setTotalCount(long totalCount){
		this.totalCount = totalCount;
	}
	
	private void setTotalSentCount(long totalSentCount){
		this.totalSentCount = totalSentCount;
	}
	
	private void setTotalInCount(long totalInCount){
		this.totalInCount = totalInCount;
	}
	
	private void setTotalFailedCount(long totalFailedCount){
		this.totalFailedCount = totalFailedCount;
	}
	
	/**
	 * Forwards the number and bean to the info view, then redraws the counters from the values
	 * already stored.
	 */
	public void setContact(String contactMobile, ContactBean contactBean){
		this.contactInfoView.setContact(contactMobile, contactBean);
		this.updateTexts();
	}
	
	/**
	 * Each long is written in decimal with String.valueOf; no formatting or grouping is applied.
	 */
	public void updateTexts(){
		this.totalCountText.setText(String.valueOf(this.totalCount));
		this.totalSentCountText.setText(String.valueOf(this.totalSentCount));
		this.totalInCountText.setText(String.valueOf(this.totalInCount));
		this.totalFailedCountText.setText(String.valueOf(this.totalFailedCount));
	}
}
