package com.telvovex.dxs.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载更多：滑动到ListView最后一行时回调一次OnLoadListener.onLoad()，
 * 直到setLoading(false)；setNoMoreData()后不再回调，下拉刷新后恢复
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private ListView listView;
	private OnLoadListener onLoadListener;
	private boolean loading;
	private boolean noMoreData;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setNoMoreData() {
		noMoreData = true;
		loading = false;
	}

	@Override
	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				noMoreData = false;
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					listView = (ListView) getChildAt(i);
					listView.setOnScrollListener(scrollListener);
				}
			}
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int scrollState = SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			scrollState = state;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// 只在用户滑动时判断，布局时不触发
			if (scrollState != SCROLL_STATE_IDLE && total > 0 && first + visible >= total
					&& !loading && !noMoreData && !isRefreshing() && onLoadListener != null) {
				loading = true;
				onLoadListener.onLoad();
			}
		}
	};
}
