package cn.dorralin.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingFinished() method is called when the wheel stopped scrolling
 * after it have been scrolled.
 * <p>
 * The onScrollingStarted() method is called when the wheel scrolling is started
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling finished.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
