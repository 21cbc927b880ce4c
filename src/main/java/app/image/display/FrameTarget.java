package app.image.display;

/**
 * What a ThrottledTask refreshes after every tick.
 */
public interface FrameTarget {
	/** Repaints the target and waits until the paint is done. */
	public void refresh();
}
