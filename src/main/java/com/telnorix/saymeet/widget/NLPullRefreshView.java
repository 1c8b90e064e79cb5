package com.telnorix.saymeet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telnorix.saymeet.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A vertical LinearLayout around the chat list: pulling down at the top of the list shows
 * refresh_top_item and calls RefreshListener (older messages); finishRefresh() hides it.
 */
public class NLPullRefreshView extends PullRefreshLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private RefreshListener mRefreshListener;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.refresh_top_item, 0);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void finishRefresh() {
		if (complete(mHeader)) {
			TextView time = (TextView) mHeader.findViewById(R.id.refresh_time);
			time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
			time.setVisibility(View.VISIBLE);
		}
	}

	@Override
	void showState(View part, int state) {
		View indicator = part.findViewById(R.id.indicator);
		indicator.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns over once letting go would refresh.
		indicator.setRotation(state == RELEASE ? 180 : 0);
		part.findViewById(R.id.progress).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		int label = state == PULL ? R.string.pull_to_refresh_pull_label
				: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_refreshing_label;
		((TextView) part.findViewById(R.id.refresh_hint)).setText(label);
	}

	@Override
	void refresh(View part) {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}
}
