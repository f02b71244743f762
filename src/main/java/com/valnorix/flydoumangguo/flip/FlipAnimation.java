package com.valnorix.flydoumangguo.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn around a chosen centre, pushing it away from the camera until the
 * midpoint.
 */
public final class FlipAnimation extends Animation {
	private Camera camera;

	private final float centerX;
	private final float centerY;
	private FlipListener listener;
	private final boolean clockwise;
	private boolean horizontal = true;

	/**
	 * Creates a 3D flip animation.
	 * 
	 * @param centerX
	 *            X coordinate of the animation center.
	 * @param centerY
	 *            Y coordinate of the animation center.
	 * @param clockwise
	 *            Flip direction.
	 * @param horizontal
	 *            Flip orientation.
	 */
	public FlipAnimation(float centerX, float centerY, boolean clockwise,
			boolean horizontal) {
		// Assign parameters.
		this.horizontal = horizontal;
		this.centerX = centerX;
		this.centerY = centerY;
		this.clockwise = clockwise;

		// Initialize animation duration.
		setDuration(800);
	}

	/**
	 * Sets a progress listener.
	 */
	public final void setListener(FlipListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		// Notify progress listener.
		if (listener != null) {
			listener.onProgress(interpolatedTime);
		}

		// Reset angle.
		float angle = 0.0f;

		// Determine animation direction.
		if (clockwise) {
			angle = 180.0f * interpolatedTime;
		} else if (!clockwise) {
			angle = -180.0f * interpolatedTime;
		}

		// Past the halfway point the back face is showing, so the angle is shifted to keep it
		// facing forward.
		boolean backSide = interpolatedTime > 0.5f;

		// Shift rotation by half a turn on the back side.
		if (backSide) {
			angle -= 180.0f;
		}

		// Depth reference. High value will rotate object on the edges.
		final float depth = 310f;

		// The depth change peaks at interpolated time .5f, where the view
		// is warped at its extreme.
		float deeperTime = 0.5f - Math.abs(interpolatedTime - 0.5f);

		float scale = depth * deeperTime;

		// Apply actual transformation.
		Matrix matrix = transformation.getMatrix();
		// The camera must be created by initialize before the first frame, or this throws.
		camera.save();
		camera.translate(0.0f, 0.0f, scale);
		if (horizontal) {
			camera.rotateY(angle);
		} else {
			camera.rotateX(angle);
		}

		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin and back makes the turn happen about centerX and
		// centerY.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		// Initialize inherited class.
		super.initialize(width, height, parentWidth, parentHeight);

		// Create camera.
		camera = new Camera();
	}
}
