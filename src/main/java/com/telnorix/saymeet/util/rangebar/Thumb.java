package com.telnorix.saymeet.util.rangebar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * One handle of the RangeBar, centred on (x, y): a drawable, or a filled circle of a colour when
 * no drawable is given, each in a normal and a pressed look.
 */
class Thumb {

	private final Drawable mImageNormal;
	private final Drawable mImagePressed;
	private final Paint mPaintNormal;
	private final Paint mPaintPressed;
	private final float mRadius;
	// Touches this far from the centre grab the thumb.
	private final float mTargetRadius;
	private float mX;
	private float mY;
	private boolean mPressed;

	Thumb(Drawable imageNormal, Drawable imagePressed, int colorNormal, int colorPressed, float radius, float minTargetRadius) {
		mImageNormal = imageNormal;
		mImagePressed = imagePressed;
		mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintNormal.setColor(colorNormal);
		mPaintPressed = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintPressed.setColor(colorPressed);
		mRadius = radius;
		mTargetRadius = Math.max(getHalfWidth(), minTargetRadius);
	}

	float getHalfWidth() {
		return mImageNormal != null && mImageNormal.getIntrinsicWidth() > 0 ? mImageNormal.getIntrinsicWidth() / 2f : mRadius;
	}

	float getHalfHeight() {
		return mImageNormal != null && mImageNormal.getIntrinsicHeight() > 0 ? mImageNormal.getIntrinsicHeight() / 2f : mRadius;
	}

	float getX() {
		return mX;
	}

	void setX(float x) {
		mX = x;
	}

	void setY(float y) {
		mY = y;
	}

	boolean isPressed() {
		return mPressed;
	}

	void setPressed(boolean pressed) {
		mPressed = pressed;
	}

	boolean isInTargetZone(float x, float y) {
		return Math.abs(x - mX) <= mTargetRadius && Math.abs(y - mY) <= mTargetRadius;
	}

	void draw(Canvas canvas) {
		Drawable image = mPressed && mImagePressed != null ? mImagePressed : mImageNormal;
		if (image == null) {
			canvas.drawCircle(mX, mY, mRadius, mPressed ? mPaintPressed : mPaintNormal);
			return;
		}
		int halfWidth = (int) getHalfWidth();
		int halfHeight = (int) getHalfHeight();
		image.setBounds((int) mX - halfWidth, (int) mY - halfHeight, (int) mX + halfWidth, (int) mY + halfHeight);
		image.draw(canvas);
	}
}
