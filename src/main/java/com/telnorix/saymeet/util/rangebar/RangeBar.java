package com.telnorix.saymeet.util.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.telnorix.saymeet.R;

/**
 * A bar of tickCount ticks with two thumbs that select the ticks from getLeftIndex() to
 * getRightIndex(), at first the whole bar. A thumb follows the finger between the bar's left end
 * (or the left thumb) and its right end (or the right thumb), and snaps to the nearest tick when
 * let go. The listener hears every change of the indexes. Bar draws the track, the ticks and
 * their labels; the part between the thumbs is drawn as a connecting line.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private static final int DEFAULT_TICK_COUNT = 8;

	private final int mTickCount;
	private final float mTickHeightDP;
	private final float mBarWeight;
	private final int mBarColor;
	private final Paint mConnectingLinePaint;
	private final Thumb mLeftThumb;
	private final Thumb mRightThumb;
	private Bar mBar;
	private int mLeftIndex;
	private int mRightIndex;
	private OnRangeBarChangeListener mListener;
	private Thumb mDragging;
	// Both thumbs sit under the finger: the first move picks the one to drag.
	private boolean mBothTouched;
	private float mDownX;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
		int tickCount = a.getInt(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
		mTickCount = tickCount >= 2 ? tickCount : DEFAULT_TICK_COUNT;
		// Bar takes the tick height in dp.
		mTickHeightDP = a.getDimension(R.styleable.RangeBar_tickHeight, 24 * density) / density;
		mBarWeight = a.getDimension(R.styleable.RangeBar_barWeight, 2 * density);
		mBarColor = a.getColor(R.styleable.RangeBar_barColor, 0xFFCCCCCC);
		mConnectingLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mConnectingLinePaint.setStrokeWidth(a.getDimension(R.styleable.RangeBar_connectingLineWeight, 4 * density));
		mConnectingLinePaint.setColor(a.getColor(R.styleable.RangeBar_connectingLineColor, 0xFF3AACF4));
		mConnectingLinePaint.setStrokeCap(Paint.Cap.ROUND);
		float radius = a.getDimension(R.styleable.RangeBar_thumbRadius, 12 * density);
		int colorNormal = a.getColor(R.styleable.RangeBar_thumbColorNormal, 0xFF3AACF4);
		int colorPressed = a.getColor(R.styleable.RangeBar_thumbColorPressed, 0xFF1E88C8);
		// A thumb colour draws the thumbs as circles; otherwise they are the thumb images.
		boolean circles = a.hasValue(R.styleable.RangeBar_thumbColorNormal);
		int imageNormal = a.getResourceId(R.styleable.RangeBar_thumbImageNormal, R.drawable.huaganbt);
		int imagePressed = a.getResourceId(R.styleable.RangeBar_thumbImagePressed, imageNormal);
		a.recycle();
		mLeftThumb = newThumb(circles, imageNormal, imagePressed, colorNormal, colorPressed, radius, density);
		mRightThumb = newThumb(circles, imageNormal, imagePressed, colorNormal, colorPressed, radius, density);
		mLeftIndex = 0;
		mRightIndex = mTickCount - 1;
	}

	private Thumb newThumb(boolean circles, int imageNormal, int imagePressed, int colorNormal, int colorPressed, float radius, float density) {
		Drawable normal = circles ? null : getResources().getDrawable(imageNormal);
		Drawable pressed = circles ? null : getResources().getDrawable(imagePressed);
		return new Thumb(normal, pressed, colorNormal, colorPressed, radius, 24 * density);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	public int getLeftIndex() {
		return mLeftIndex;
	}

	public int getRightIndex() {
		return mRightIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())
				: MeasureSpec.getSize(widthMeasureSpec);
		// The thumb in the middle, the tick labels below it.
		int height = (int) (6 * mLeftThumb.getHalfHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float halfWidth = mLeftThumb.getHalfWidth();
		float left = getPaddingLeft() + halfWidth;
		float length = w - getPaddingLeft() - getPaddingRight() - 2 * halfWidth;
		float y = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		mBar = new Bar(getContext(), left, y, length, mTickCount, mTickHeightDP, mBarWeight, mBarColor);
		mBar.leftIndex = mLeftIndex;
		mBar.rightIndex = mRightIndex;
		float tickDistance = length / (mTickCount - 1);
		mLeftThumb.setX(left + mLeftIndex * tickDistance);
		mLeftThumb.setY(y);
		mRightThumb.setX(left + mRightIndex * tickDistance);
		mRightThumb.setY(y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBar == null) {
			return;
		}
		mBar.draw(canvas);
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(mLeftThumb.getX(), y, mRightThumb.getX(), y, mConnectingLinePaint);
		mLeftThumb.draw(canvas);
		mRightThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mBar == null) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean left = mLeftThumb.isInTargetZone(x, event.getY());
			boolean right = mRightThumb.isInTargetZone(x, event.getY());
			mDownX = x;
			mBothTouched = left && right;
			if (mBothTouched) {
				mDragging = null;
			} else if (left) {
				press(mLeftThumb);
			} else if (right) {
				press(mRightThumb);
			} else {
				return false;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == null && mBothTouched && x != mDownX) {
				mBothTouched = false;
				press(x > mDownX ? mRightThumb : mLeftThumb);
			}
			if (mDragging != null) {
				float min = mDragging == mLeftThumb ? mBar.getLeftX() : mLeftThumb.getX();
				float max = mDragging == mLeftThumb ? mRightThumb.getX() : mBar.getRightX();
				mDragging.setX(Math.max(min, Math.min(max, x)));
				updateIndexes();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBothTouched = false;
			if (mDragging != null) {
				mDragging.setX(mBar.getNearestTickCoordinate(mDragging));
				mDragging.setPressed(false);
				mDragging = null;
				updateIndexes();
				invalidate();
			}
			return true;
		}
		return true;
	}

	private void press(Thumb thumb) {
		mDragging = thumb;
		thumb.setPressed(true);
		invalidate();
	}

	/** Takes the indexes from the ticks nearest the thumbs, telling Bar and the listener of a change. */
	private void updateIndexes() {
		int left = mBar.getNearestTickIndex(mLeftThumb);
		int right = mBar.getNearestTickIndex(mRightThumb);
		if (left == mLeftIndex && right == mRightIndex) {
			return;
		}
		mLeftIndex = left;
		mRightIndex = right;
		mBar.leftIndex = left;
		mBar.rightIndex = right;
		if (mListener != null) {
			mListener.onIndexChangeListener(this, left, right);
		}
	}
}
