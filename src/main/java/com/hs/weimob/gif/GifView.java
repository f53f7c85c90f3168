/*
 * Plays a GIF decoded with Movie. setGifImage decodes it and asks for layout, and onMeasure sizes
 * to the movie or still drawable. onDraw picks the frame from elapsed uptime and posts the next
 * frame while visible, so the loop runs as long as the view keeps drawing.
 */
package com.hs.weimob.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop (android.graphics.Movie), scaled to fit the view. A
 * resource that is no GIF is drawn as a still picture.
 */
public class GifView extends View {

	/** How the frames are decoded; Movie decodes the whole GIF at once for every type. */
	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private GifImageType gifImageType = GifImageType.SYNC_DECODER;
	private Movie movie;
	private Drawable still;
	/**
	 * Uptime of the first drawn frame; 0 means the next draw restarts playback.
	 */
	private long movieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		gifImageType = type;
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		movie = Movie.decodeStream(in);
		// Loaded only when decodeStream returns null.
		still = movie == null ? getResources().getDrawable(resId) : null;
		movieStart = 0;
		// Movie is drawn on a software layer, since hardware-accelerated canvases may not render
		// it.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Nothing loaded gives 0; Math.max turns a drawable's -1 "no intrinsic size" into 0.
		int w = movie != null ? movie.width() : still != null ? still.getIntrinsicWidth() : 0;
		int h = movie != null ? movie.height() : still != null ? still.getIntrinsicHeight() : 0;
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (still != null) {
			still.setBounds(0, 0, getWidth(), getHeight());
			still.draw(canvas);
			return;
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A GIF reporting no duration loops at 1000 ms, so the modulo never divides by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		// E.g. duration 800 ms and 1900 ms elapsed show the frame at 300 ms.
		movie.setTime((int) ((now - movieStart) % duration));
		// Keeps the aspect ratio, drawn from the top-left: a 300x150 view with a 100x100 movie
		// gives min(3, 1.5) = 1.5, so 150x150.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
