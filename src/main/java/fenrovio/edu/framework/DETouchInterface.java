/*
 * The screen's side of the touch gestures. Each callback reports its outcome as a boolean or a
 * reply enum, and DETouchControl keeps input blocked after a sliding or timing reply until the
 * screen calls it back.
 */
package fenrovio.edu.framework;

/**
 * Callbacks from DETouchControl to the screen. The screen moves the sprites itself: it unlinks,
 * links and slides them, the control only decides which callback is due.
 */
public interface DETouchInterface {

	/**
	 * mmrSliding clears the mark and blocks input until slidingCompleteEvent. mmrRejectedTiming
	 * keeps the mark and exposes the target as the error snappoint until rejectedTimingEvent.
	 */
	public enum MoveMarkedReply {mmrSliding, mmrRejectedTiming};
	public enum RestoreObjectReply {rorSliding};
	/**
	 * It has a single value, so DETouchControl ignores what autoMoveObject returns.
	 */
	public enum AutoMoveReply {amrNone};

	/**
	 * The first move of a drag from a source holding a sprite. x and y are the finger position.
	 * False refuses the drag.
	 */
	boolean startDragObject(DESnappoint source, int x, int y);

	/**
	 * Every later move of an accepted drag.
	 */
	void moveDragObject(DESnappoint source, int x, int y);

	/**
	 * Finger lifted over an enabled target. False refuses the drop, and restoreDragObject follows.
	 */
	boolean dropDragObject(DESnappoint target);

	/**
	 * Puts the dragged sprite back on its source. rorSliding makes the control wait for
	 * slidingCompleteEvent.
	 */
	RestoreObjectReply restoreDragObject(DESnappoint home);

	/**
	 * Tap on a target while marked holds a sprite; the target may be occupied.
	 */
	MoveMarkedReply moveMarkedObject(DESnappoint marked, DESnappoint target);

	/**
	 * Second tap on the marked snappoint. The mark is dropped afterwards.
	 */
	AutoMoveReply autoMoveObject(DESnappoint marked);
}
