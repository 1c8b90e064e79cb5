package com.telnorix.saymeet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telnorix.saymeet.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A vertical LinearLayout around a list, grid or ScrollView: pulling down at its top shows
 * refresh_header and calls OnHeaderRefreshListener, pulling up at its end shows refresh_footer and
 * calls OnFooterRefreshListener. onHeaderRefreshComplete() and onFooterRefreshComplete() hide them.
 */
public class PullToRefreshView extends PullRefreshLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.refresh_header, R.layout.refresh_footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		if (complete(mHeader)) {
			TextView updatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
			updatedAt.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
			updatedAt.setVisibility(View.VISIBLE);
		}
	}

	public void onFooterRefreshComplete() {
		complete(mFooter);
	}

	@Override
	void refresh(View part) {
		if (part == mHeader) {
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}
}
