/*
 * Draws a horizontal range bar: a line from the left x over the given length at a fixed y, with
 * one dot and one label at each of the evenly spaced ticks. The caller sets leftIndex and
 * rightIndex, and draw paints the ticks in that inclusive range with the selection paint and the
 * others with the bar or default text paint. getNearestTickIndex and getNearestTickCoordinate snap
 * a Thumb's x to the closest tick. setTickCount recomputes the spacing while the bar's ends stay
 * fixed.
 */
package com.telnorix.saymeet.util.rangebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.telnorix.saymeet.R;

class Bar {

    private static final int DEFAULT_TEXT_LINE_COLOR = 0xFF5E5D5D;

    private static final int SELECT_TEXT_LINE_COLOR = 0xFF3AACF4;

    /**
     * Tick labels are read by tick index in drawTicks, so tick 0 shows the first entry and the
     * labels run in order along the bar.
     */
    String[] values = { "18", "25", "30", "35", "40", "45", "50", "55+" };

    private final float mY;
    private final float mLeftX;
    private final float mRightX;
    private final float mTickStartY;
    private final float mTickEndY;
    private final float mTickHeight;
    private final Paint mPaint;
    private final Paint textPaint;
    private final Paint textSelectPaint;
    private float textSize;
    private float pointSize;
    public int leftIndex = 0;
    /**
     * Together with leftIndex this is the inclusive range of selected ticks; it starts at the last
     * tick, so every tick begins selected.
     */
    public int rightIndex;
    private int mNumSegments;
    private float mTickDistance;
    private float textPadding;
    private Bitmap mImageNormal;

    Bar(Context ctx, float x, float y, float barLength, int tickCount, float tickHeightDP, float barWeight, int barColor) {

        rightIndex = tickCount - 1;

        mLeftX = x;

        mRightX = x + barLength;

        mY = y;

        mImageNormal = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.huaganbt);

        // Labels sit this far below the bar and are shifted left by half of it, so their place
        // follows the pixel height of the thumb bitmap.
        textPadding = mImageNormal.getHeight();

        mNumSegments = tickCount - 1;

        // For example, 8 ticks over 700 px give 7 segments and a spacing of 100 px.
        mTickDistance = barLength / mNumSegments;

        mTickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tickHeightDP, ctx.getResources().getDisplayMetrics());

        mTickStartY = mY - mTickHeight / 2;

        mTickEndY = mY + mTickHeight / 2;

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, ctx.getResources().getDisplayMetrics());

        // barWeight is in pixels already (RangeBar reads it with getDimension, 2 dp by default).

        pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, ctx.getResources().getDisplayMetrics());

        mPaint = new Paint();

        mPaint.setColor(barColor);

        mPaint.setStrokeWidth(barWeight);

        mPaint.setAntiAlias(true);

        textPaint = new Paint();

        textPaint.setColor(DEFAULT_TEXT_LINE_COLOR);

        textPaint.setStrokeWidth(barWeight);

        textPaint.setAntiAlias(true);

        textPaint.setTextSize(textSize);

        textSelectPaint = new Paint();

        textSelectPaint.setColor(SELECT_TEXT_LINE_COLOR);

        textSelectPaint.setStrokeWidth(barWeight);

        textSelectPaint.setAntiAlias(true);

        textSelectPaint.setTextSize(textSize);

    }

    void draw(Canvas canvas) {
        canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
        drawTicks(canvas);
    }

    float getLeftX() {
        return mLeftX;
    }

    float getRightX() {
        return mRightX;
    }

    /**
     * Returns the x-coordinate of the tick nearest to the thumb.
     *
     * @param thumb the Thumb whose nearest tick is looked up.
     */
    float getNearestTickCoordinate(Thumb thumb) {
        // get thumb's nearest tick
        int nearestTickIndex = getNearestTickIndex(thumb);
        // x-coordinate of the nearest tick
        float nearestTickCoordinate = mLeftX + (nearestTickIndex * mTickDistance);
        return nearestTickCoordinate;
    }

    int getNearestTickIndex(Thumb thumb) {
        // Adding half a spacing before the truncating cast rounds to the nearest tick: with left x
        // 0 and spacing 100, x 140 gives 1.9, so 1, and x 160 gives 2.1, so 2.
        return (int) ((thumb.getX() - mLeftX + mTickDistance / 2) / mTickDistance);
    }

    void setTickCount(int tickCount) {
        // Both ends stay where they are and only the spacing changes; leftIndex and rightIndex
        // keep their values.
        float barLength = mRightX - mLeftX;
        mNumSegments = tickCount - 1;
        mTickDistance = barLength / mNumSegments;
    }

    private void drawTicks(Canvas canvas) {
        // Runs mNumSegments + 1 times, from the left end to the right end, with one dot and one
        // label per tick.
        for (int i = 0; i <= mNumSegments; i++) {
            float x = i * mTickDistance + mLeftX;
            canvas.drawCircle(x, mY, pointSize, (i >= leftIndex && i <= rightIndex) ? textSelectPaint : mPaint);
            // Recovers the index from x with the same rounding as getNearestTickIndex, which gives
            // back i.
            int val = (int) ((x - mLeftX + mTickDistance / 2) / mTickDistance);
            // The last label gets a smaller right shift, a quarter rather than a third of the text
            // size, so it sits further left than the others.
            if (i == mNumSegments) {
                canvas.drawText(values[val], x - textPadding / 2 + textSize / 4, mY + textPadding, (i >= leftIndex && i <= rightIndex) ? textSelectPaint : textPaint);
            } else {
                canvas.drawText(values[val], x - textPadding / 2 + textSize / 3, mY + textPadding, (i >= leftIndex && i <= rightIndex) ? textSelectPaint : textPaint);
            }
        }
    }
}
