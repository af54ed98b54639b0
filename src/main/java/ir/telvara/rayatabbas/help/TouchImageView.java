/*
 * Lets the user pinch-zoom an image between 1x and 4x and drag it with one finger while zoomed in.
 * Every touch event goes to the ScaleGestureDetector first. Its onScale callback clamps the
 * running scale and post-scales the shared matrix about the pinch focus, while onTouchEvent
 * translates that same matrix for one-finger moves. Both paths call startMatrix before changing
 * the matrix.
 */
package ir.telvara.rayatabbas.help;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers (1x to 4x) and drags with one.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// factor is the step that keeps the total scale inside 1 to 4. For
						// example, at scale 3 with a gesture factor of 2, min(4, 6) is 4, so
						// factor is 4/3 and scale becomes 4. At scale 1 a pinch-in gives max(1,
						// 0.5) / 1, so factor is 1 and nothing shrinks.
						float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
						scale *= factor;
						startMatrix();
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	/**
	 * On the first zoom or drag this copies the transform the view is already drawing with and
	 * switches to MATRIX, so the image does not jump. Later calls do nothing, and matrix alone
	 * holds the transform from then on.
	 */
	private void startMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// A drag needs exactly one pointer and a zoom above 1x, so an unzoomed image cannot be
		// pushed out of place.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& scale > 1f) {
			startMatrix();
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// These are updated on every event, including down and two-finger events. A one-finger
		// move therefore shifts the image by the distance from the previous event.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
