package com.telnorix.saymeet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that also reports, in its own coordinates, a sideways swipe over a row
 * (filpperDelete, at the point where the finger went down) and a tap (filpperOnclick). A swipe
 * cancels the touch for the list and its rows, so no item click follows it; a tap still reaches
 * them and the OnItemClickListener as usual.
 */
public class MyListView extends ListView {

	public interface SildeDeleteListener {
		void filpperOnclick(float x, float y);

		void filpperDelete(float x, float y);
	}

	private final int mTouchSlop;
	private SildeDeleteListener mListener;
	private float mDownX;
	private float mDownY;
	// The finger left the slop (so no tap), and whether it went sideways (a swipe).
	private boolean mMoved;
	private boolean mSwiping;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setFilpperDeleteListener(SildeDeleteListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSwiping) {
				return true;
			}
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (!mMoved && (dx > mTouchSlop || dy > mTouchSlop)) {
				mMoved = true;
				if (dx > dy) {
					mSwiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				mSwiping = false;
				if (mListener != null) {
					mListener.filpperDelete(mDownX, mDownY);
				}
				return true;
			}
			if (!mMoved) {
				boolean handled = super.dispatchTouchEvent(ev);
				if (mListener != null) {
					mListener.filpperOnclick(ev.getX(), ev.getY());
				}
				return handled;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
