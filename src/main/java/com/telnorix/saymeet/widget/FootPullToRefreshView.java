package com.telnorix.saymeet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telnorix.saymeet.R;

/**
 * The footer half of PullToRefreshView: pulling up at the end of the wrapped list or grid shows
 * refresh_footer and calls OnFooterRefreshListener; onFooterRefreshComplete() hides it.
 */
public class FootPullToRefreshView extends PullRefreshLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(FootPullToRefreshView view);
	}

	private OnFooterRefreshListener mOnFooterRefreshListener;

	public FootPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs, 0, R.layout.refresh_footer);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onFooterRefreshComplete() {
		complete(mFooter);
	}

	@Override
	void refresh(View part) {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}
}
