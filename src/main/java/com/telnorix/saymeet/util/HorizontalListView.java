package com.telnorix.saymeet.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out side by side and scrolls them horizontally, by drag
 * and by fling. Only the views on screen are children; views that leave the screen go back to
 * the adapter as convert views. A tap on a view calls performItemClick, so the
 * OnItemClickListener set through AdapterView hears it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	// Adapter position of the first child; the children hold consecutive positions.
	private int mFirstPosition;
	// Left edge of the first child to restore when the children are built again.
	private int mFirstLeft;
	private boolean mDataChanged;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private int mLastFlingX;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mFirstPosition = 0;
			mFirstLeft = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				moveBy((int) -distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
		// Without double-tap detection a quick second tap is a tap too, and a drag right after a
		// tap scrolls.
		mGesture.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position is the first one. */
	@Override
	public void setSelection(int position) {
		mFirstPosition = Math.max(position, 0);
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height, the list is as high as its first item.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(unspecified, unspecified);
			mRecycled.add(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (getChildCount() > 0) {
			mFirstLeft = getChildAt(0).getLeft();
		}
		if (mDataChanged) {
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			if (mFirstPosition >= mAdapter.getCount()) {
				mFirstPosition = 0;
				mFirstLeft = 0;
			}
			if (mAdapter.getCount() > 0) {
				addChild(mFirstPosition, 0);
			}
		}
		// Measure and place the children again, side by side from the first one's left edge.
		int x = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child);
			place(child, x);
			x = child.getRight();
		}
		fill();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			int dx = x - mLastFlingX;
			mLastFlingX = x;
			if (moveBy(dx)) {
				mScroller.forceFinished(true);
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		mGesture.onTouchEvent(ev);
		return true;
	}

	/** Moves the children dx pixels to the right; returns true when an end of the list stopped them. */
	private boolean moveBy(int dx) {
		if (mAdapter == null || getChildCount() == 0) {
			return true;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		boolean stopped = fill();
		invalidate();
		return stopped;
	}

	/**
	 * Adds views at both ends until the width is covered, keeps the first item from leaving the
	 * left edge and the last from leaving the right edge, and recycles views off the screen.
	 * Returns true when an end had to be held back.
	 */
	private boolean fill() {
		if (getChildCount() == 0) {
			return false;
		}
		int width = getWidth();
		int count = mAdapter.getCount();
		boolean stopped = false;
		while (true) {
			while (mFirstPosition > 0 && getChildAt(0).getLeft() > 0) {
				View child = addChild(mFirstPosition - 1, 0);
				int right = getChildAt(1).getLeft();
				place(child, right - child.getMeasuredWidth());
				mFirstPosition--;
			}
			View last = getChildAt(getChildCount() - 1);
			while (mFirstPosition + getChildCount() < count && last.getRight() < width) {
				View child = addChild(mFirstPosition + getChildCount(), getChildCount());
				place(child, last.getRight());
				last = child;
			}
			View first = getChildAt(0);
			int shift = 0;
			if (mFirstPosition == 0 && first.getLeft() > 0) {
				shift = -first.getLeft();
			} else if (mFirstPosition + getChildCount() == count && last.getRight() < width) {
				shift = width - last.getRight();
				if (mFirstPosition == 0) {
					shift = Math.min(shift, -first.getLeft());
				}
			}
			if (shift == 0) {
				break;
			}
			stopped = true;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(shift);
			}
		}
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			recycle(0);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			recycle(getChildCount() - 1);
		}
		mFirstLeft = getChildAt(0).getLeft();
		return stopped;
	}

	private View addChild(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, lp, true);
		measureChild(child);
		return child;
	}

	private void measureChild(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	private void place(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mRecycled.add(child);
	}
}
