// Stand-in for the vendored pull-to-refresh widget library (com.mellenia.android.pulltorefresh.library).
package com.mellenia.android.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

/** A ListView with pull-to-refresh; the XML attributes (divider, selector, ...) go to the ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The widget itself keeps the layout's id (e.g. "listview").
		listView.setId(android.R.id.list);
		// The pull indicator stands as the list's first (header) row, as the callers' positions count it.
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
