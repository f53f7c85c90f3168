/*
 * Adds zoom and pan to an ImageView by listening to its touches and layout. baseMatrix fits the
 * drawable into the view, suppMatrix holds the user's zoom and pan, and drawMatrix, their product,
 * is what the view shows. Gestures change suppMatrix and call apply, which also corrects
 * suppMatrix to keep the picture over the view. A size or drawable change calls update, which
 * refits and drops the zoom.
 */
package com.hs.weimob.image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture starts fitted to the view; pinch zooms (1x to 4x),
 * a drag pans the zoomed picture within its edges, a double tap switches between 1x and 2x.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Top of suppMatrix's scale; the bottom is 1, the fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * The drawable the base matrix was fitted to; onLayoutChange compares against it to notice a
	 * new picture.
	 */
	private Drawable fitted;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// Without MATRIX the view ignores setImageMatrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// No pan during a pinch, so the two gestures don't both move the picture.
				if (!scaleDetector.isInProgress()) {
					// Scroll distances run opposite to the finger, hence negated.
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1x (0.01 allows float error) it returns to exactly 1x; otherwise it zooms
				// to 2x around the tap.
				zoomBy(getScale() > 1.01f ? 1f / getScale() : 2f, e.getX(), e.getY());
				return true;
			}
		});
		// The view may not be laid out yet, so the fit can stay empty until a layout change calls
		// update again.
		update();
	}

	/** The zoom of the picture over its fitted size. */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// suppMatrix holds only uniform scales and translations, so MSCALE_X is the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Fits the picture to the view again (the view's size or picture changed: a new layout). */
	public void update() {
		Drawable d = imageView.getDrawable();
		fitted = d;
		int vw = imageView.getWidth(), vh = imageView.getHeight();
		// Resetting suppMatrix discards any zoom or pan.
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void zoomBy(float factor, float x, float y) {
		float scale = getScale();
		// Keeps the result within 1..4: at scale 3 a factor of 2 is cut to 4/3, and at scale 1.5 a
		// factor of 0.5 is raised to 1/1.5.
		factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
		suppMatrix.postScale(factor, factor, x, y);
		apply();
	}

	/** Keeps the picture over the view (centred where it is smaller) and shows it. */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = imageView.getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = fit(rect.left, rect.right, imageView.getWidth());
			float dy = fit(rect.top, rect.bottom, imageView.getHeight());
			// Added to suppMatrix so later gestures start from the corrected place, and to
			// drawMatrix so this frame shows it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Shift along one axis. A picture no bigger than the view is centred; a bigger one is pushed
	 * so no gap shows. View 100: span 40..120 gives -30 (10..90), 20..220 gives -20, and -50..150
	 * gives 0.
	 */
	private static float fit(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every touch so the detectors see whole sequences.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Refits only on a size change or a new drawable; a plain move keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop || imageView.getDrawable() != fitted) {
			update();
		}
	}
}
