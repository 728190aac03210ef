/*
 * Shows the strings from the intent extra "list" as a popup menu in one of two styles. Style 0, or
 * any value other than 1, shows plain rows that respond to row clicks. Style 1 shows each entry as
 * a button. Either kind of click returns the chosen position as extra "index" with RESULT_OK and
 * finishes. Tapping the outer layout "ll_main" finishes without setting a result, so the caller
 * gets the default RESULT_CANCELED.
 */
package com.mellenia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.base.BaseMResActivity;

import java.util.ArrayList;

/**
 * 类 ContextMenuActivity 用于显示弹出菜单
 */
public class ContextMenuActivity extends BaseMResActivity {

	/**
	 * 弹出方式 0:列表 1:按钮
	 */
	private int style = 1;
	/**
	 * 内容
	 */
	private ArrayList<String> items = null;
	/**
	 * 列表对象
	 */
	private ListView listView = null;
	/**
	 * 适配器
	 */
	private MenuAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_context_menu"));
		
		listView = (ListView)findViewById(getResId("listview"));
		
		// With no intent, items stays null and style stays 1, so the list shows zero rows.
		Intent intent = getIntent();
		if(intent != null){
			// 获取内容
			items = intent.getStringArrayListExtra("list");
			// 获取样式
			style = intent.getIntExtra("style", 1);
		}
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		
		// Only the row styles attach itemClickListener. In style 1 the rows get a transparent
		// selector and no divider, and clicks are taken by each row's button instead.
		switch (style) {
		case 0:
			listView.setSelector(getRDraw("list_item_press"));
			listView.setDivider(getRDraw("ic_devider_level"));
			listView.setOnItemClickListener(itemClickListener);
			break;
		case 1:
			listView.setSelector(getRDraw("transparent"));
			listView.setDivider(null);
			break;
		default:
			listView.setSelector(getRDraw("list_item_press"));
			listView.setDivider(getRDraw("ic_devider_level"));
			listView.setOnItemClickListener(itemClickListener);
			break;
		}
		findViewById(getResId("ll_main")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 类 MenuAdapter 用于列表数据显示
	 */
	private class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView and getText are never called and never
			// index into null.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getText(position);
		}

		/**
		 * 获取文字内容
		 */
		public String getText(int position){
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused and rebound below.
			ItemHolder holder = null;
			if(convertView == null){
				holder = new ItemHolder();
				convertView = getRLayout("list_item_context_menu");
				holder.normalLayout = getRView(convertView, "ll_normal");
				holder.buttonLayout = getRView(convertView, "ll_button");
				holder.titleText = (TextView)getRView(convertView, "tv_line1");
				holder.button = (Button)getRView(convertView, "button");
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder)convertView.getTag();
			}
			
			// 根据弹出方式判断是否显示列表或按钮
			switch (style) {
			case 0:
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.buttonLayout.setVisibility(View.GONE);
				break;
			case 1:
				holder.normalLayout.setVisibility(View.GONE);
				holder.buttonLayout.setVisibility(View.VISIBLE);
				break;
			default:
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.buttonLayout.setVisibility(View.GONE);
				break;
			}
			
			// 获取文字
			String text = items.get(position);
			
			holder.titleText.setText(text);
			holder.button.setText(text);
			// The position is stored on the button on every bind because recycled buttons move
			// between rows. The shared buttonClickListener reads it back.
			holder.button.setTag(position);
			holder.button.setOnClickListener(buttonClickListener);
			return convertView;
		}
		
		/**
		 * 类 ItemHolder 用于复用
		 *
		 */
		private class ItemHolder{
			/**
			 * 列表布局
			 */
			View normalLayout;
			/**
			 * 按钮布局
			 */
			View buttonLayout;
			/**
			 * 文字
			 */
			TextView titleText;
			/**
			 * 按钮
			 */
			Button button;
		}
		
	}
	
	/**
	 * 事件 列表点击
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Because getItemId returns the position, "index" is the same as the entry's index in
			// the "list" extra the caller sent.
			intent.putExtra("index", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * 事件 按钮点击
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This unboxes the Integer tag set in getView, for example 2 for the third entry.
			int position = (Integer)v.getTag();
			Intent intent = new Intent();
			intent.putExtra("index", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
}
