/*
 * Draws the ImageView's drawable as a filled circle centred in the view, with optional rings
 * around it. The constructor reads the ring thickness and two colours once; onDraw then draws each
 * ring as a full circle, shrinking the radius by the thickness after each one. Next, toBitmap
 * turns the drawable into a bitmap, and a BitmapShader with a scale-and-translate matrix fills the
 * circle that remains. The fields mDrawnDrawable and mDrawnBitmap carry a rendered bitmap from one
 * onDraw to the next, so a drawable that is not a BitmapDrawable is not rendered again on every
 * frame.
 */
package com.telnorix.saymeet.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telnorix.saymeet.R;

/**
 * An ImageView that draws its picture cropped to the largest centred circle, inside up to two
 * rings of border_thickness each: border_outside_color outermost, then border_inside_color. A
 * colour left out draws no ring.
 */
public class RoundImageView extends ImageView {

	private final int mBorderThickness;
	private final int mBorderInsideColor;
	private final int mBorderOutsideColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	// The last drawable that had to be drawn into a bitmap, and that bitmap.
	private Drawable mDrawnDrawable;
	private Bitmap mDrawnBitmap;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here. A missing attribute reads as 0, so a thickness of 0
	 * draws no rings, and a colour value of 0 skips that ring.
	 */
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		// The paint still holds the previous frame's picture shader, which would paint the rings
		// with the picture instead of their plain colour.
		mPaint.setShader(null);
		if (mBorderThickness > 0) {
			if (mBorderOutsideColor != 0) {
				mPaint.setColor(mBorderOutsideColor);
				canvas.drawCircle(cx, cy, radius, mPaint);
				// For example, a 100x80 view with thickness 4 and both colours draws the outer
				// ring at radius 40 and the inner ring at 36, and leaves 32 for the picture.
				radius -= mBorderThickness;
			}
			if (mBorderInsideColor != 0) {
				mPaint.setColor(mBorderInsideColor);
				canvas.drawCircle(cx, cy, radius, mPaint);
				radius -= mBorderThickness;
			}
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		// When the rings use up the whole radius, no picture is drawn.
		if (radius <= 0 || bitmap == null) {
			return;
		}
		// Centre-crop the picture onto the circle.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// For example, a 200x100 bitmap with radius 32 gives scale max(64/200, 64/100) = 0.64, or
		// 128x64. The height fills the diameter, and the translation centres the bitmap, so the
		// sides are cut off.
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		// An opaque colour resets the paint's alpha, which a ring colour may have lowered, so the
		// shader's pixels are drawn at full opacity.
		mPaint.setColor(0xFF000000);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, which reports -1, is rendered at the view's size
		// instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// A new bitmap is made only when the drawable or the target size changes; otherwise the
		// one from the last frame is reused.
		if (drawable != mDrawnDrawable || mDrawnBitmap == null || mDrawnBitmap.getWidth() != w || mDrawnBitmap.getHeight() != h) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			mDrawnDrawable = drawable;
			mDrawnBitmap = bitmap;
		}
		return mDrawnBitmap;
	}
}
