/*
 * Shows call statistics for one contact: a nested BaseContactInfoView for the contact, then the
 * total, outgoing, incoming and missed call counts, then the total, outgoing and incoming talk
 * times. setCallCounts and setCallTimes only store numbers in fields, and nothing on screen
 * changes until refreshView runs. setContact calls refreshView after passing the contact down.
 * Callers should therefore set counts and times before setContact, or call refreshView themselves
 * afterwards.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.ui.view.BaseResLinearLayout;

/** 
 * @ClassName CallLogSummaryView
 * 
 * @Description 通话记录统计显示
 */
public class CallLogSummaryView extends BaseResLinearLayout {
	// 联系人基本信息
	private BaseContactInfoView contactInfo = null;
	// 通话总次数显示
	private TextView totalCountView = null;
	/**
	 * Outgoing, incoming and missed count views, each filled from its matching long field in
	 * refreshView.
	 */
	private TextView totalOutCountView = null;
	private TextView totalInCountView = null;
	private TextView totalMissedCountView = null;
	
	// 通话时长显示
	private TextView totalTimeView = null;
	/**
	 * Outgoing and incoming time views, each filled through setDurationText in refreshView.
	 */
	private TextView totalOutTimeView = null;
	private TextView totalInTimeView = null;
	
	// 总次数
	private long totalCount = 0;
	// 拨出次数
	private long totalOutCount = 0;
	// 接听次数
	private long totalInCount = 0;
	// 未接次数
	private long totalMissedCount = 0;
	// 通话总时长
	private long totalTime = 0;
	// 拨出总时长
	private long totalOutTime = 0;
	// 接听总时长
	private long totalInTime = 0;
	
	/**
	 * 配置参数
	 * @param context
	 * 
	 */
	public CallLogSummaryView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * 初始化
	 * 
	 */
	public void initView() {
		int layoutId = getResLayout("view_calllog_contact_info");
		View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The result is cast to BaseContactInfoView, so the layout must declare that view type
		// under this id or the cast throws.
		contactInfo = (BaseContactInfoView)getRView(contentView, "contact_info");
		totalCountView = (TextView)getRView(contentView, "tv_total_count");
		totalOutCountView = (TextView)getRView(contentView, "tv_total_out_count");
		totalInCountView = (TextView)getRView(contentView, "tv_total_in_count");
		totalMissedCountView = (TextView)getRView(contentView, "tv_total_missed_count");
		totalTimeView = (TextView)getRView(contentView, "tv_total_time");
		totalOutTimeView = (TextView)getRView(contentView, "tv_total_out_time");
		totalInTimeView = (TextView)getRView(contentView, "tv_total_in_time");
	}
	
	/**
	 * 设置总通话次数统计数据
	 * @param totalCount
	 * @param totalOutCount
	 * @param totalInCount
	 * @param totalMissedCount
	 * 
	 */
	public void setCallCounts(long totalCount, long totalOutCount, long totalInCount, long totalMissedCount) {
		// Only stores the four counts; call refreshView or setContact afterwards to show them.
		setTotalCount(totalCount);
		setTotalOutCount(totalOutCount);
		setTotalInCount(totalInCount);
		setTotalMissedCount(totalMissedCount);
	}
	
	/**
	 * 设置总通话时长统计数据
	 * @param totalTime
	 * @param totalOutTime
	 * @param totalInTime
	 * 
	 */
	public void setCallTimes(long totalTime, long totalOutTime, long totalInTime) {
		// Only stores the three times; they appear on screen at the next refreshView.
		setTotalTime(totalTime);
		setTotalOutTime(totalOutTime);
		setTotalInTime(totalInTime);
	}
	
	/**
	 * 设置总数
	 * @param totalCount
	 * 
	 */
	private void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * 设置总拨出数
	 * @param totalOutCount
	 * 
	 */
	private void setTotalOutCount(long totalOutCount) {
		this.totalOutCount = totalOutCount;
	}
	
	/**
	 * 设置总接听数
	 * @param totalInCount
	 * 
	 */
	private void setTotalInCount(long totalInCount) {
		this.totalInCount = totalInCount;
	}
	
	/**
	 * 设置总未接数
	 * @param totalMissedCount
	 * 
	 */
	private void setTotalMissedCount(long totalMissedCount) {
		this.totalMissedCount = totalMissedCount;
	}
	
	/**
	 * 设置总时长
	 * @param totalTime
	 * 
	 */
	private void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	
	/**
	 * 设置拨出总时长
	 * @param totalOutTime
	 * 
	 */
	private void setTotalOutTime(long totalOutTime) {
		this.totalOutTime = totalOutTime;
	}
	
	/**
	 * 设置接听总时长
	 * @param totalInTime
	 * 
	 */
	private void setTotalInTime(long totalInTime) {
		this.totalInTime = totalInTime;
	}
	
	/**
	 * 设置联系人信息
	 * @param value
	 * @param bean
	 * 
	 */
	public void setContact(String value, ContactBean bean) {
		// The nested contact view is updated first, then the counts and times are redrawn from the
		// stored fields.
		contactInfo.setContact(value, bean);
		refreshView();
	}
	
	/**
	 * 更新显示
	 * 
	 */
	public void refreshView() {
		// Counts are shown as plain decimal text, so 12 shows as "12".
		totalCountView.setText(String.valueOf(totalCount));
		totalOutCountView.setText(String.valueOf(totalOutCount));
		totalInCountView.setText(String.valueOf(totalInCount));
		totalMissedCountView.setText(String.valueOf(totalMissedCount));
		
		setDurationText(totalTimeView, totalTime);
		setDurationText(totalOutTimeView, totalOutTime);
		setDurationText(totalInTimeView, totalInTime);
	}
	
	/**
	 * 设置通话时长显示内容
	 * @param textView
	 * @param duration
	 * 
	 */
	private void setDurationText(TextView textView, long duration) {
		// duration is taken as seconds. It is cast to int and split into whole minutes and
		// leftover seconds, so 125 gives minute 2 and second 5.
		int minute = (int)duration / 60;
		int second = (int)duration % 60;
		
		StringBuffer sb = new StringBuffer();
		// The minute part is left out under one minute, so 45 shows only the seconds. A duration
		// of 0 still shows 0 followed by the second unit.
		if (minute > 0) {
			sb.append(minute);
			// Unit text comes from string resources and is appended with no spaces, so 125 renders
			// as 2, the minute unit, 5, then the second unit.
			sb.append(getContext().getString(getResString("time_minute")));
		}
		sb.append(second);
		sb.append(getContext().getString(getResString("time_second")));
		
		textView.setText(sb.toString());
	}
}
