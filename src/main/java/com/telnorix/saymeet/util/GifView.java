/*
 * Decodes a GIF into a Movie and sizes the view to the movie plus padding. On each draw it picks
 * the frame from the time elapsed since the first draw. Every new movie goes through setMovie,
 * which resets that clock and requests layout and drawing. While playing, onDraw invalidates
 * itself to keep the animation going.
 */
package com.telnorix.saymeet.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.telnorix.saymeet.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF with android.graphics.Movie, from a resource (attribute gif or
 * setMovieResource) or from a file (setMoviePaht). The attribute paused holds the first frame.
 * The movie is scaled to fit the view and centred; a GIF that can't be had shows nothing.
 */
public class GifView extends View {

	private Movie mMovie;
	private boolean mPaused;
	/**
	 * Uptime of the first drawn frame; 0 means not started yet.
	 */
	private long mStart;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		int gif = a.getResourceId(R.styleable.GifView_gif, 0);
		mPaused = a.getBoolean(R.styleable.GifView_paused, false);
		a.recycle();
		// 0 means the gif attribute was not given.
		if (gif != 0) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int resId) {
		// Resource id 0 clears the movie.
		setMovie(resId == 0 ? null : decode(getResources().openRawResource(resId)));
	}

	public void setMoviePaht(String path) {
		Movie movie = null;
		File file = new File(path);
		// A missing path, or one that is not a file, clears the view; a read error does the same.
		if (file.isFile()) {
			try {
				movie = decode(new FileInputStream(file));
			} catch (IOException e) {
				movie = null;
			}
		}
		setMovie(movie);
	}

	private static Movie decode(InputStream in) {
		InputStream stream = new BufferedInputStream(in, 16 * 1024);
		try {
			// decodeStream may return null for data it cannot read, and onDraw then draws nothing.
			return Movie.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private void setMovie(Movie movie) {
		mMovie = movie;
		// The clock restarts for the new movie, and layout is requested because the measured size
		// depends on it.
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a movie, a wrap_content GifView takes no room.
		int width = (mMovie == null ? 0 : mMovie.width()) + getPaddingLeft() + getPaddingRight();
		int height = (mMovie == null ? 0 : mMovie.height()) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact spec win and caps the size at an at-most spec.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie movie = mMovie;
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = movie.duration();
		// Example: a 1200 ms movie drawn 3000 ms after start shows 3000 % 1200 = 600 ms. When
		// paused, or when the duration is 0, the movie holds at frame 0.
		movie.setTime(mPaused || duration <= 0 ? 0 : (int) ((now - mStart) % duration));

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 200x100 content area and a 100x100 movie give min(2, 1) = 1, and the x offset
		// is (200 - 100) / 2 = 50.
		float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2, getPaddingTop() + (height - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Each frame schedules the next, so playback runs until paused; a single-frame movie stops
		// here.
		if (!mPaused && duration > 0) {
			invalidate();
		}
	}
}
