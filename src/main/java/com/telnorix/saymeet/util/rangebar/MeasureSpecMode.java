/*
 * Wraps the three View.MeasureSpec mode constants in an enum; getMode extracts the mode bits from
 * a packed measure spec and returns the matching constant, or null if none matches.
 */
package com.telnorix.saymeet.util.rangebar;

import android.view.View;

public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(final int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(final int measureSpec) {
        final int modeValue = View.MeasureSpec.getMode(measureSpec);
        for (final MeasureSpecMode measureSpecMode : MeasureSpecMode.values()) {
            if (measureSpecMode.getModeValue() == modeValue) return measureSpecMode;
        }

        return null;
    }
}
