/*
 * Interprets one finger's gestures on snappoints. A down is matched to an enabled snappoint
 * through the ide lists. A move beyond the slop turns a down on a filled source into a drag. The
 * up then either drops on a target or counts as a tap, which marks, auto-moves or moves the marked
 * sprite. The screen is told through DETouchInterface and reads the dragged, marked, error and
 * restore snappoints back to paint them. After a sliding or rejected reply, all input is refused
 * until the screen calls the matching event method.
 */
package fenrovio.edu.framework;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Turns touches on registered snappoints into drag, tap-to-mark and tap-to-move calls on a
 * DETouchInterface. Only enabled snappoints are hit. Touches that start elsewhere give tcrNone
 * and change nothing, so the screen can pass them on to its buttons.
 */
public class DETouchControl {

	public enum TouchControlResult {tcrNone, tcrHandled};

	private final DESnapManager snapManager;
	private final DETouchInterface touchInterface;
	/**
	 * Holds ides, not snappoints; they are resolved through the snap manager on every hit test,
	 * and list order decides which of two overlapping snappoints wins.
	 */
	private final ArrayList<Integer> sources = new ArrayList<Integer>();
	private final ArrayList<Integer> targets = new ArrayList<Integer>();

	// current gesture, from down to up
	private DESnappoint downSnappoint;
	private int downX;
	private int downY;
	private boolean moved;

	/**
	 * Non-null from an accepted startDragObject until the up that ends the drag.
	 */
	private DESnappoint draggedSnappoint;
	private DESnappoint markedSnappoint;
	/**
	 * Set on mmrRejectedTiming and blocks input until rejectedTimingEvent.
	 */
	private DESnappoint errorSnappoint;
	/**
	 * Set when a refused drop's restore slides, and blocks input until slidingCompleteEvent.
	 */
	private DESnappoint restoreSnappoint;
	private boolean sliding;

	public DETouchControl(DESnapManager snapManager, DETouchInterface touchInterface) {
		this.snapManager = snapManager;
		this.touchInterface = touchInterface;
	}

	public void addSource(int ide) {
		sources.add(ide);
	}

	public void addTarget(int ide) {
		targets.add(ide);
	}

	/**
	 * type is MotionEvent.ACTION_DOWN, ACTION_UP or ACTION_MOVE. While a slide or an error is
	 * pending every event is ignored and gives tcrNone, and so does an up or move whose down was
	 * not taken here.
	 */
	public TouchControlResult handleTouchEvent(int type, int x, int y) {
		if (sliding || restoreSnappoint != null || errorSnappoint != null)
			return TouchControlResult.tcrNone;
		switch (type) {
			case MotionEvent.ACTION_DOWN:
				// A second down during a drag belongs to that drag.
				if (draggedSnappoint != null)
					return TouchControlResult.tcrHandled;
				// Sources are searched first, so a snappoint listed in both lists counts as a
				// source.
				downSnappoint = findSnappoint(sources, x, y);
				if (downSnappoint == null)
					downSnappoint = findSnappoint(targets, x, y);
				if (downSnappoint == null)
					return TouchControlResult.tcrNone;
				downX = x;
				downY = y;
				moved = false;
				return TouchControlResult.tcrHandled;

			case MotionEvent.ACTION_MOVE:
				if (downSnappoint == null)
					return TouchControlResult.tcrNone;
				if (draggedSnappoint != null) {
					touchInterface.moveDragObject(draggedSnappoint, x, y);
				} else if (!moved && isMoved(x, y)) {
					// Only the move that leaves the slop starts a drag; a refused drag stays refused.
					moved = true;
					// Only a listed source that holds a sprite can start a drag. A down on a
					// target that then moves is swallowed: its up neither taps nor drops.
					if (sources.contains(downSnappoint.getIde()) && downSnappoint.getSprite() != null
							&& touchInterface.startDragObject(downSnappoint, x, y)) {
						draggedSnappoint = downSnappoint;
						// An accepted drag ends any pending mark.
						markedSnappoint = null;
					}
				}
				return TouchControlResult.tcrHandled;

			case MotionEvent.ACTION_UP:
				if (downSnappoint == null)
					return TouchControlResult.tcrNone;
				DESnappoint tapped = downSnappoint;
				// Cleared before drop or tap runs, so the next down starts a fresh gesture
				// whatever the callbacks do.
				downSnappoint = null;
				if (draggedSnappoint != null)
					drop(x, y);
				else if (!moved)
					tap(tapped);
				return TouchControlResult.tcrHandled;
		}
		// Any other action gives tcrNone without touching the gesture fields.
		return TouchControlResult.tcrNone;
	}

	/**
	 * Ends a mmrRejectedTiming: the error frame goes, the mark stays.
	 */
	public void rejectedTimingEvent() {
		errorSnappoint = null;
	}

	/**
	 * Ends a mmrSliding or rorSliding.
	 */
	public void slidingCompleteEvent() {
		sliding = false;
		restoreSnappoint = null;
	}

	/**
	 * Null as well when the screen has emptied or disabled the marked snappoint since.
	 */
	public DESnappoint getMarkedSnappoint() {
		if (markedSnappoint != null && (markedSnappoint.getSprite() == null || !markedSnappoint.isEnabled()))
			markedSnappoint = null;
		return markedSnappoint;
	}

	public DESnappoint getErrorSnappoint() {
		return errorSnappoint;
	}

	public DESnappoint getDraggedSnappoint() {
		return draggedSnappoint;
	}

	public DESnappoint getRestoreSnappoint() {
		return restoreSnappoint;
	}

	/**
	 * The screen links the sprite on an accepted drop; otherwise it is sent home.
	 */
	private void drop(int x, int y) {
		DESnappoint source = draggedSnappoint;
		// Cleared before the callbacks run, so getDraggedSnappoint returns null while the screen
		// links or restores the sprite.
		draggedSnappoint = null;
		DESnappoint target = findSnappoint(targets, x, y);
		// When no enabled target is under the finger, dropDragObject is not called at all and the
		// sprite goes straight home.
		if (target == null || !touchInterface.dropDragObject(target)) {
			if (touchInterface.restoreDragObject(source) == DETouchInterface.RestoreObjectReply.rorSliding)
				restoreSnappoint = source;
		}
	}

	private void tap(DESnappoint snappoint) {
		// A tap on a snappoint that is neither the marked one nor a target leaves the mark as it
		// is.
		DESnappoint marked = getMarkedSnappoint();
		if (marked == null) {
			if (sources.contains(snappoint.getIde()) && snappoint.getSprite() != null)
				markedSnappoint = snappoint;
		} else if (snappoint == marked) {
			// amrNone is the only reply, so nothing moved.
			touchInterface.autoMoveObject(marked);
			markedSnappoint = null;
		} else if (targets.contains(snappoint.getIde())) {
			DETouchInterface.MoveMarkedReply reply = touchInterface.moveMarkedObject(marked, snappoint);
			if (reply == DETouchInterface.MoveMarkedReply.mmrSliding) {
				markedSnappoint = null;
				sliding = true;
			} else if (reply == DETouchInterface.MoveMarkedReply.mmrRejectedTiming) {
				errorSnappoint = snappoint;
			}
		}
	}

	/**
	 * More than an eighth of the snappoint's smaller side away from the down, so a shaky tap
	 * stays a tap at any scale.
	 */
	private boolean isMoved(int x, int y) {
		// Example: a 90 by 60 snappoint gives slop 60 / 8 = 7, so a drift of 7 px is still a tap
		// and 8 px starts a drag. When the smaller side is below 8 px, the slop is 0 and any drift
		// counts.
		int slop = Math.min(downSnappoint.getWidth(), downSnappoint.getHeight()) / 8;
		return Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
	}

	private DESnappoint findSnappoint(ArrayList<Integer> ides, int x, int y) {
		for (int ide : ides) {
			DESnappoint snappoint = snapManager.getSnappointByIde(ide);
			// Ides unknown to the snap manager are skipped as well as disabled snappoints.
			if (snappoint != null && snappoint.isEnabled() && snappoint.getRect().contains(x, y))
				return snappoint;
		}
		return null;
	}
}
