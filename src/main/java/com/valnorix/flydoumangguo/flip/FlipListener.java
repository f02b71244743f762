package com.valnorix.flydoumangguo.flip;

/**
 * Receives the interpolated time of every frame while a flip runs.
 */
public interface FlipListener{
	/**
	 * Method called on flip transition.
	 * 
	 * @param interpolatedTime
	 *            The interpolation time.
	 */
	void onProgress(float interpolatedTime);
}
