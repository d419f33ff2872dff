/*
 * Runs a 3x3 number-grid exercise in which each of the three rows reads "x op y = z" and the three
 * columns form a second set of equations, with four cells fixed and five number tiles waiting in a
 * tray below the grid. update turns touches into DETouchControl events, and DETouchControl calls
 * back the DETouchInterface methods here to drag, move or restore tiles between snappoints. Tile
 * slides are animated step by step in handleTimer through TIMER_OBJECT_SLIDING. gameState is
 * shared by every path and is written only through setGameState and setStateSliding. When the grid
 * is full the confirm button is enabled, and pressing it runs evalueerAntwoord and starts a timed
 * reaction of the figure sprite. A touch or a shake then rebuilds the puzzle through Maakoefening
 * and initGame, or switches to another scenario, while drawGUI paints everything unless lockscreen
 * is set.
 */
package fenrovio.edu.william;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements DETouchInterface so that the DETouchControl built in makeSnappoints can call back
 * into this screen whenever a tile is dragged, dropped, moved to a marked position or sent back to
 * where it started.
 */
public class Scen7Screen extends ScaledScreen implements DETouchInterface {

	/**
	 * setStateSliding is the only way into gsObjectSliding and gsRestoreSliding, because
	 * setGameState throws for those two states. setGameState handles every other state.
	 */
	enum Gamestate {
		gsNone,
		gsFirstExercise,
		gsNewExercise,
		gsTouchControl,
		gsObjectSliding,
		gsRestoreSliding,
		gsShowWrongAnswer,
		gsShowWrongAnswerDone,
		gsShowCorrectAnswer,
		gsShowcorrectAnswerDone,
		gsPosNotFree,
		gsPatternDelay,
	};

	private Pixmap confirmButtonDisabledPixmap;
	private Pixmap confirmButtonEnabledPixmap;
	private DEPictureButton confirmButton;
	/**
	 * Cached outline for the marked snappoint. drawGUI rebuilds it only when displayedMarker
	 * differs from the snappoint currently marked by touchControl.
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;

	/**
	 * Cached red outline for the error snappoint, rebuilt only when displayedError no longer
	 * matches touchControl's error snappoint.
	 */
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;


	/**
	 * Timer ids passed to timers and matched in handleTimer, which throws if an id arrives while
	 * gameState is not the state that id belongs to.
	 */
	private final static int TIMER_CORRECT_ANSWER = 6;
	private final static int TIMER_OBJECT_SLIDING = 2;
	private final static int TIMER_WRONG_ANSWER = 3;
	private final static int TIMER_POS_NOT_FREE = 1;
	private final static int TIMER_PATTERN_DELAY = 5;
	/**
	 * Compared with Settings.nextRandomScenario(). An equal value keeps this screen and rebuilds
	 * the puzzle, and any other value hands control to game.activateScenario.
	 */
	private final static int SCENARIO_IDX = 6;
	/**
	 * Grid cells use ides 1 to 9, one per cell, and the tray uses ides 10 to 14. A test of "ide <
	 * SNAP_IDE_SOURCE" therefore tells a grid cell apart from a tray slot.
	 */
	private final static int SNAP_IDE_TARGET = 1;
	private final static int SNAP_IDE_SOURCE = 10;

	private DETouchControl touchControl;
	private DESnapManager snapManager;

	/**
	 * One entry per grid row: x, y and z fill the row's three cells and getOperation picks the
	 * row's check in checkSum. opgave[2] is created once in initGUI and only mutated afterwards,
	 * because Maakoefening replaces only entries 0 and 1.
	 */
	private Opgave [] opgave = new Opgave[3];
	/**
	 * Operator symbol shown between rows 0 and 1 of each column. bewValueOf turns it into the
	 * checkSum code that evalueerAntwoord uses for that column.
	 */
	String [] colbewerking = new String[3];

	private Gamestate gameState = Gamestate.gsNone;

	/**
	 * Unscaled top-left corner of each cell, with cell i at row i/3 and column i%3. Steps of 106
	 * leave a 53-pixel gap between cells, where the operator and "=" blocks sit (x 217 and 323, y
	 * 80 and 186).
	 */
	private Point []targetPos={
			new Point(164,   27),new Point(270,   27),new Point(376,   27),
			new Point(164,  133),new Point(270,  133),new Point(376,  133),
			new Point(164,  239),new Point(270,  239),new Point(376,  239) };

	/**
	 * Number tiles indexed like the cells. Each tile's tag holds the value written on it, and
	 * checkSum reads those tags.
	 */
	private final DESprite [] opgaveSpeelSprites = new DESprite[9];
	/**
	 * One marker per cell, centred on it. evalueerAntwoord shows a marker when its cell fails, and
	 * the marker is hidden again by a new exercise or by a touch after a wrong answer.
	 */
	private final DESprite [] kruisSprites = new DESprite[9];

	private Pixmap decorSprite;
	/**
	 * Shows pixmap 0 at rest, pixmap 1 after a right answer and pixmap 2 after a wrong answer.
	 */
	private DESprite goedFoutSprite;
	private DESprite dragSprite;
	/**
	 * Counts qualifying shake frames in the right-answer state. initGame resets it.
	 */
	private int accelerationCount = 0;
	/**
	 * While true, drawGUI paints nothing, so a half-rebuilt puzzle never appears on screen. It is
	 * set by gsNewExercise and initGame, and cleared at the end of initGame.
	 */
	private boolean lockscreen=false;

	/**
	 * Index 0 to 2 are the row "=" blocks and 3 to 5 the column "=" blocks. Their text is drawn
	 * once in loadPictures.
	 */
	private DESprite [] isTekenSprites = new DESprite[6];
	/**
	 * Index 0 to 2 hold the row operators and 3 to 5 the column operators. They are redrawn for
	 * every exercise in initGame.
	 */
	private DESprite [] bewerkingsSprites = new DESprite[6];

	// SLiding sprite implementation
	private DESnappoint slideToSnappoint;
	/**
	 * Non-null only during a slide. drawGUI paints it on top, and updateSliding links it into
	 * slideToSnappoint on arrival.
	 */
	private DESprite slidingSprite = null;
	/**
	 * Start corner and total offset of the current slide, set by startObjectSliding.
	 */
	private int slidingXStart = 0;
	private int slidingXDelta = 0;
	private int slidingYStart = 0;
	private int slidingYDelta = 0;
	/**
	 * Length of the slide in timer time units, equal to the distance divided by 10. The initial
	 * 100 is always replaced before a slide starts.
	 */
	private int slidingMaxTime = 100;
	private Sound wrongAnswerSound;
	private Sound correctAnswerSound;

	private Random random = new Random();

	public Scen7Screen(Game game) {
		super(game);
		name="Scenario 7";

		// Index 7 of the shared sound lists is used. Both sounds are disposed when update switches
		// to another scenario.
		wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(7));
		correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(7));

		// initGUI must run first, because setGameState reads the grid snappoints and sets
		// confirmButton.
		initGUI();
		setGameState(Gamestate.gsFirstExercise);
	}

	@Override
	protected void handleTimer(int timerId) {
		// Every tick requests a redraw, which is how each step of a slide becomes visible.
		invalidateScreen();
		switch(timerId) {
			case TIMER_POS_NOT_FREE:	{
				if (gameState != Gamestate.gsPosNotFree)
					throw new RuntimeException("unexpected gamestate for timer event");
				// Lets touchControl clear its rejected move before input is accepted again in
				// gsTouchControl.
				touchControl.rejectedTimingEvent();
				setGameState(Gamestate.gsTouchControl);
				break;
			}

			case TIMER_OBJECT_SLIDING: {
				if (gameState == Gamestate.gsObjectSliding || gameState == Gamestate.gsRestoreSliding) {
					// The timer's elapsed time drives the slide position. A false result means the
					// tile has landed or the slide has ended.
					if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
						timers.cancelTimer(TIMER_OBJECT_SLIDING);
						if (gameState == Gamestate.gsObjectSliding) {
							// A landing on a grid cell (ide 1 to 9) plays a different sound from a
							// landing back in the tray (ide 10 to 14). A restore slide always uses
							// the tray sound.
							if ( slideToSnappoint.getIde() < SNAP_IDE_SOURCE ) {
								SoundManager.playSound(Assets.s7_1_Sound);
								setGameState(Gamestate.gsTouchControl);
							}
							else {
								SoundManager.playSound(Assets.s1_1_Sound);
								setGameState(Gamestate.gsTouchControl);
							}
						}
						else if (gameState == Gamestate.gsRestoreSliding) {
							SoundManager.playSound(Assets.s1_1_Sound);
							setGameState(Gamestate.gsTouchControl);
						}
						// Called after setGameState, so touchControl is told the slide is over
						// only once the screen already accepts touches again.
						touchControl.slidingCompleteEvent();
					}
				}
				else
					throw new RuntimeException("unexpected gamestate for timer event");
				break;
			}

			case TIMER_WRONG_ANSWER:
			{

				if (gameState != Gamestate.gsShowWrongAnswer)
					throw new RuntimeException("unexpected gamestate for timer event");

				// updateAnimateWrongAnswer keeps the timer running only for counter 1, so the
				// first tick with any other counter cancels the timer and waits for a touch.
				if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))) {
					timers.cancelTimer(TIMER_WRONG_ANSWER);
					setGameState(Gamestate.gsShowWrongAnswerDone);
				}
				break;
			}

			case TIMER_CORRECT_ANSWER:
			{

				if (gameState != Gamestate.gsShowCorrectAnswer)
					throw new RuntimeException("unexpected gamestate for timer event");

				// Same pattern as the wrong answer: the tick with counter 1 shows pixmap 1 and
				// plays the sound, and the next tick ends the animation.
				if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))) {
					timers.cancelTimer(TIMER_CORRECT_ANSWER);
					setGameState(Gamestate.gsShowcorrectAnswerDone);
				}
				break;
			}

			case TIMER_PATTERN_DELAY:	{
				if (gameState != Gamestate.gsPatternDelay)
					throw new RuntimeException("unexpected gamestate for timer event");
				// Single-step delay: the first tick cancels its own timer and hands input back to
				// touchControl.
				timers.cancelTimer(TIMER_PATTERN_DELAY);
				setGameState(Gamestate.gsTouchControl);
				break;
			}


		}
	}


	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		List<Input.TouchEvent> events;

		// Setup states rebuild the puzzle and return before any touch is read in this frame.
		switch(gameState) {
			case gsFirstExercise:
				invalidateScreen();
				initGame();
				setGameState(Gamestate.gsTouchControl);
				return;

			case gsNewExercise:
				// Any other scenario index disposes this screen's two sounds before activating the
				// new screen. The same index only rebuilds the puzzle here.
				int newScenario = Settings.nextRandomScenario();
				if (newScenario != SCENARIO_IDX) {
					correctAnswerSound.dispose();
					wrongAnswerSound.dispose();
					game.activateScenario(newScenario);
					return;
				}
				invalidateScreen();
				initGame();
				setGameState(Gamestate.gsTouchControl);
				return;

			default:
		}

		// Shaking the device after a correct answer starts a new exercise
		float accelZ = game.getInput().getAccelZ();
		// Counts frames with Z acceleration above 12 while a correct answer is shown. initGame
		// resets the count for each exercise.
		if (gameState == Gamestate.gsShowcorrectAnswerDone && (int)accelZ > 12) {
			// The count is not reset when a frame falls below the threshold, so qualifying frames
			// need not be consecutive. The 11th one switches to gsNewExercise.
			if (++accelerationCount > 10)
				setGameState(Gamestate.gsNewExercise);
		}

		// Key events are fetched and ignored, so only touch events drive this screen.
		game.getInput().getKeyEvents();
		events = game.getInput().getTouchEvents();

		// gameState is re-read for each event, so once an event changes the state, the remaining
		// events of the same batch are handled under the new state. For example, events after a
		// confirm press fall into the default branch and are dropped.
		for (int i = 0; i < events.size(); i++) {
			Input.TouchEvent event = events.get(i);

			switch (gameState) {
				case gsTouchControl:
				{
					// tcrNone means touchControl did not take the event, so it goes on to the
					// confirm button. The button only gets it while enabled, which means the nine
					// cells are full.
					switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
						case tcrNone: {
							invalidateScreen();
							if (confirmButton.isEnabled()) {
								switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
									case berButtonEntry:
									case berButtonExit:
									case berButtonArmed:
										invalidateScreen();
										break;
									case berButtonShoot:
										invalidateScreen();
										// A right grid disables the button and its picture before
										// the state change, and setGameState leaves the button
										// alone for the right-answer states.
										if ( evalueerAntwoord() ) {
											confirmButton.setPixmap(confirmButtonDisabledPixmap);
											confirmButton.setEnabled(false);
											timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 50);
											setGameState(Gamestate.gsShowCorrectAnswer);
										}
										else {
											// A wrong answer leaves the button enabled.
											// evalueerAntwoord has already shown markers on the
											// failing cells.
											timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 1, 10);
											setGameState(Gamestate.gsShowWrongAnswer);
										}
										break;
									default:
								}
							}
							break;
						}

						default:
							invalidateScreen();
					}
					break;
				}

				case gsShowcorrectAnswerDone:
				{
					switch (event.type) {
						case Input.TouchEvent.TOUCH_DOWN:
							invalidateScreen();
							// Any touch down after a right answer requests a new exercise, which
							// update handles in its next frame.
							setGameState(Gamestate.gsNewExercise);
							break;
						default:
					}
					break;
				}

				case gsShowWrongAnswerDone:
				{
					switch (event.type) {
						case Input.TouchEvent.TOUCH_DOWN:
							invalidateScreen();
							// Tiles stay where the player put them. Only the figure and the
							// markers are reset so that the grid can be corrected.
							goedFoutSprite.setActivePixmap(0);
							for (int j = 0; j < 9; j++)
							{
								kruisSprites[j].setVisible(false);
							}
							setGameState(Gamestate.gsTouchControl);
							break;
						default:
					}
					break;
				}

				default: {
				}
			}
		}

	}

	// ====================================================================
	// =====================  Snappointd and Sliding   ====================
	// ====================================================================

	private void setGameState(Gamestate state) {
		// Entering the current state again does nothing, so its side effects such as clearing
		// sprites or setting the button are not repeated.
		if (gameState == state)
			return;

		switch(state) {
			case gsTouchControl:
			case gsFirstExercise:
			case gsShowcorrectAnswerDone:
			case gsShowWrongAnswerDone:
			case gsNone:
			case gsShowWrongAnswer:
			case gsShowCorrectAnswer:
			case gsPatternDelay:
			case gsPosNotFree:
				// Leaving a drag or slide clears both sprites and recomputes whether all nine
				// cells are filled; a right grid keeps the button off until the next exercise.
				dragSprite = null;
				slidingSprite = null;
				if (state != Gamestate.gsShowCorrectAnswer && state != Gamestate.gsShowcorrectAnswerDone)
					confirmButton.setEnabled(setconfirmButtonStatus());
				break;

			case gsNewExercise:
				// Locks drawing until update runs initGame for the next frame, or until another
				// scenario takes over.
				lockscreen=true;
				break;

			default:
				// The sliding states land here and throw, because they need a sprite and must go
				// through setStateSliding.
				throw new RuntimeException("unexpected default case");
		}
		gameState = state;
	}
	// ====================================================================
	private void setStateSliding(Gamestate state, DESprite sprite) {
		// A slide without a sprite would make updateSliding throw on the first tick, so the error
		// is raised here instead.
		if (sprite == null)
			throw new RuntimeException("Sprite is null");

		if (gameState == state)
			return;

		switch(state) {
			case gsObjectSliding:
			case gsRestoreSliding:
				// Drag and slide exclude each other, so drawGUI paints at most one of the two.
				dragSprite = null;
				slidingSprite = sprite;
				gameState = state;
				break;
			default:	throw new RuntimeException("unexpected default case");
		}
	}
	// ====================================================================
	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint oldPos, DESnappoint newPos) {
		// The target holds a tile, so the move is refused. The error sound plays and gsPosNotFree
		// lasts until the one-shot TIMER_POS_NOT_FREE returns control to touchControl.
		if (newPos.getSprite() != null) {	// just to check if sprite in snappoint
			timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);
			SoundManager.playErrorSound();
			setGameState(Gamestate.gsPosNotFree);
			return MoveMarkedReply.mmrRejectedTiming;
		}
		// prepare for sliding
		DESprite sprite = oldPos.unlinkSprite();

		// The tile is detached from its old snappoint before the slide, so it is drawn only as
		// slidingSprite until updateSliding links it to newPos.
		startObjectSliding(sprite, newPos);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		// handleTimer throws unless a sliding state is active when a TIMER_OBJECT_SLIDING tick
		// arrives, so the state is set together with the timer.
		setStateSliding(Gamestate.gsObjectSliding, sprite);
		return MoveMarkedReply.mmrSliding;
	}

	// ====================================================================
	@Override
	public boolean startDragObject(DESnappoint snappoint, int x, int y) {
		// An empty snappoint cannot start a drag, and returning false tells touchControl that
		// nothing is being dragged.
		if (snappoint.getSprite() == null) {
			return false;
		}
		// Prepare dragSprite
		dragSprite = snappoint.unlinkSprite();
		dragSprite.setLeft(x- dragSprite.getWidth()/2);
		dragSprite.setTop(y- dragSprite.getHeight()/2);
		SoundManager.playSound(Assets.s7_1_Sound);
		return true;
	}
	// ====================================================================
	@Override
	public void moveDragObject(DESnappoint snappoint, int x, int y) {
		// The tile follows the finger centred on it, but only while touchControl reports a
		// snappoint under the finger.
		if ( snappoint != null ) {
			dragSprite.setLeft(x- dragSprite.getWidth()/2);
			dragSprite.setTop(y- dragSprite.getHeight()/2);
		}
	}
	// ====================================================================
	@Override
	public boolean dropDragObject(DESnappoint snappoint) {
		// Only a free snappoint accepts the tile. The sound depends on whether it is a grid cell
		// or a tray slot.
		if (snappoint.getSprite() == null) {
			snappoint.linkSprite(dragSprite);
			if ( snappoint.getIde() < SNAP_IDE_SOURCE )
				SoundManager.playSound(Assets.s7_2_Sound);
			else
				SoundManager.playSound(Assets.s1_1_Sound);
			dragSprite = null;

			// Each drop can fill or empty the grid, so the button and its picture are recomputed.
			confirmButton.setEnabled(setconfirmButtonStatus());

			return true;
		}
		else {
			// A taken snappoint refuses the drop. dragSprite is kept so that restoreDragObject can
			// slide it back.
			SoundManager.playErrorSound();
			return false;
		}
	}
	// ====================================================================
	@Override
	public AutoMoveReply autoMoveObject(DESnappoint snappoint) {
		// No automatic moves: every tile move comes from the player.
		return AutoMoveReply.amrNone;
	}
	// ====================================================================
	@Override
	public RestoreObjectReply restoreDragObject(DESnappoint snappoint) {
		// Slides the dragged tile back to the given snappoint along the same path as a marked
		// move. It ends in gsTouchControl with the tray sound.
		startObjectSliding(dragSprite, snappoint);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		setStateSliding( Gamestate.gsRestoreSliding , dragSprite);
		return RestoreObjectReply.rorSliding;
	}

	// ====================================================================
	private void startObjectSliding(DESprite sprite, DESnappoint snappoint) {
		// prepare for sliding
		slideToSnappoint = snappoint;	// save for when landing
		// Start and offset in screen pixels, for example from (100,100) to (160,180) gives deltas
		// 60 and 80, a distance of 100 and slidingMaxTime 10.
		slidingXStart = sprite.getLeft();
		slidingXDelta = snappoint.getxPos() - slidingXStart;
		slidingYStart = sprite.getTop();
		slidingYDelta = snappoint.getyPos() - slidingYStart;
		int distance = (int)Math.sqrt(
				slidingXDelta * slidingXDelta +
						slidingYDelta * slidingYDelta);

		// A distance below 10 gives slidingMaxTime 0, and updateSliding then lands the tile on its
		// first tick without dividing by zero.
		slidingMaxTime = distance / 10;
	}

	// ====================================================================
	private boolean updateSliding(int elapsedTime, int elapsedCounter) {
		// A negative elapsed time ends the slide at once. Otherwise the tile is interpolated while
		// elapsed time is below slidingMaxTime, and from then on it is linked into its
		// destination.
		if (elapsedTime < 0)
			return false;
		// Controles
		if (slidingSprite == null)
			throw new RuntimeException("slidingSprite == null");

		// move
		if (elapsedTime < slidingMaxTime) {
			// change during movement
			slidingSprite.setLeft(slidingXStart + slidingXDelta * elapsedTime / slidingMaxTime);
			// Linear interpolation with the multiplication done before the integer division. With
			// start 100, delta 60, slidingMaxTime 10 and elapsed 5, the left edge is 100 + 300/10
			// = 130.
			slidingSprite.setTop(slidingYStart + slidingYDelta * elapsedTime / slidingMaxTime);
			return true;
		}
		else {
			// arrived at final destination
			if (slideToSnappoint == null)
				throw new RuntimeException("slideToSnappoint == null");
			// Landing gives the tile to the target snappoint and clears slidingSprite, so from now
			// on the tile is painted by snapManager.
			slideToSnappoint.linkSprite(slidingSprite);
			slidingSprite = null;
			return false;
		}
	}

	private void initGUI() {

		snapManager = new DESnapManager();
		// Placeholder only. The constructor's setGameState call sets dragSprite back to null.
		dragSprite = new DESprite();

		confirmButtonEnabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", getScaleFactor());
		// The same Confirm.svg drawn with an SVGChangeColors built from rgb(0,152,0) and
		// rgb(152,153,153). It is used whenever the grid is not full.
		confirmButtonDisabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", new SVGChangeColors(Color.rgb(0, 152, 0), Color.rgb(152, 153, 153)), getScaleFactor());

		// Placeholders so that every row entry exists. Maakoefening replaces entries 0 and 1 but
		// only mutates entry 2.
		for (int i=0; i<3; i++) {
			opgave[i] = new Opgave(0,0,0,"",1);
		}

		confirmButton = new DEPictureButton(66,41,"..", getScaleFactor());
		confirmButton.setLock(true);
		confirmButton.setLeft(scaleX(20));
		confirmButton.setTop(scaleY(340));
		confirmButton.setColorBorder(Color.TRANSPARENT);
		confirmButton.setColorFrame(Color.TRANSPARENT);
		confirmButton.setColorFrameSelected(Color.TRANSPARENT);
		confirmButton.setPixmap(confirmButtonDisabledPixmap);
		confirmButton.setLock(false);

		makeSnappoints();
		loadPictures();
	}

	// ====================================================================
	private void makeSnappoints() {

		// touchControl works on snapManager's snappoints and reports every drag, drop and move
		// back to this screen through DETouchInterface.
		touchControl = new DETouchControl(snapManager,this);

		// Template giving every cell the same scaled 53x53 touch area.
		DESnappoint t = new DESnappoint(0,0,scale(53),scale(53));

		// Each cell is registered as both a target and a source, so a tile placed in the grid can
		// be picked up again. The tag set here is replaced in initGame.
		for (int i = 0; i < 9; i++) {
			snapManager.addSnapPoint(new DESnappoint(t, i + SNAP_IDE_TARGET, scaleX(targetPos[i].x), scaleY(targetPos[i].y)));
			touchControl.addTarget(i + SNAP_IDE_TARGET);
			touchControl.addSource(i + SNAP_IDE_TARGET);
			snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setTag(i);
		}

		t = new DESnappoint(0,0,scale(53),scale(53));

		// Five tray slots side by side, 53 apart so that they touch, at unscaled y 340 below the
		// grid. Like the cells, each is both a source and a target, so tiles can go back to the
		// tray.
		for (int i = 0; i < 5; i++) {
			snapManager.addSnapPoint(new DESnappoint(t, i+SNAP_IDE_SOURCE, scaleX(164 + (i*53)), scaleY(340)));
			touchControl.addSource(i + SNAP_IDE_SOURCE);
			touchControl.addTarget(i + SNAP_IDE_SOURCE);
		}
	}

	private void loadPictures() {
		// Unscaled positions of the "=" blocks: the first three sit between columns 1 and 2 of
		// each row, the last three between rows 1 and 2 of each column.
		Point[] isTekenPos = {
				new Point(323,  27), new Point(323, 133), new Point(323, 239),
				new Point(164, 186), new Point(270, 186), new Point(376, 186) };

		// Unscaled positions of the operator blocks: the first three sit between columns 0 and 1
		// of each row, the last three between rows 0 and 1 of each column.
		Point[] operandPos = {
				new Point(217,   27),new Point(217,  133),new Point(217,  239),
				new Point(164,   80),new Point(270,   80),new Point(376,   80) };

		decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/decor.svg", null, getScaleFactor());

		// Three pixmaps in a fixed order. The answer animations select index 1 or 2, and initGame
		// and a touch after a wrong answer go back to 0.
		goedFoutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/man1.svg", null, getScaleFactor()));
		goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/man2.svg", null, getScaleFactor()));
		goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/man3.svg", null, getScaleFactor()));
		goedFoutSprite.setLeft(scaleX(465));
		goedFoutSprite.setTop(scaleY(168));
		goedFoutSprite.setActivePixmap(0);
		goedFoutSprite.setVisible(true);

		for (int i=0; i < 9; i++) {
			opgaveSpeelSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/blok.svg", null, getScaleFactor()));
			opgaveSpeelSprites[i].setTag(i);
			opgaveSpeelSprites[i].setActivePixmap(0);
			opgaveSpeelSprites[i].setVisible(true);

			kruisSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/kruis.svg", null, getScaleFactor()));
			kruisSprites[i].setVisible(true);
			// Adding 26 to the cell corner gives the centre of a 53-pixel cell, and subtracting
			// half the sprite size centres the marker there.
			kruisSprites[i].setLeft(scaleX(targetPos[i].x + 26) - kruisSprites[i].getWidth()/2);
			kruisSprites[i].setTop(scaleY(targetPos[i].y + 26) - kruisSprites[i].getHeight()/2);
		}

		for (int i=0; i<6; i++) {
			isTekenSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/blok.svg", null, getScaleFactor()));
			isTekenSprites[i].setLeft(scaleX(isTekenPos[i].x));
			isTekenSprites[i].setTop(scaleY(isTekenPos[i].y));
			// "=" is written once into these pixmaps, because setTextOnPixmap changes them in
			// place and they are never replaced.
			setTextOnPixmap("=", isTekenSprites[i].getPixmap());

			bewerkingsSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/blok.svg", null, getScaleFactor()));

			bewerkingsSprites[i].setLeft(scaleX(operandPos[i].x));
			bewerkingsSprites[i].setTop(scaleY(operandPos[i].y));
		}
	}
	// ====================================================================

	private void initGame()
	{
		// Rebuilds the puzzle with drawing locked: it resets tiles and cells, generates new rows
		// in Maakoefening, writes their values onto fresh pixmaps, then fixes four cells and puts
		// the other five tiles in random tray slots.
		lockscreen=true;
		accelerationCount = 0;

		goedFoutSprite.setActivePixmap(0);

		confirmButton.setEnabled(false);
		confirmButton.setPixmap(confirmButtonDisabledPixmap);

		// Each tile gets a fresh blank pixmap, because setTextOnPixmap and changeColor alter a
		// pixmap in place and the old number or colour would otherwise remain.
		for (int i = 0; i < 9; i++) {
			opgaveSpeelSprites[i].setVisible(true);
			opgaveSpeelSprites[i].clearPixmaps();
			opgaveSpeelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/blok.svg", null, getScaleFactor()));
			opgaveSpeelSprites[i].setEnabled(false);

			// Every cell is emptied and re-enabled here. The fixed cells are disabled again
			// further down.
			snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).unlinkSprite();
			snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setEnabled(true);
			kruisSprites[i].setVisible(false);
		}

		for (int i = 0; i < 6; i++) {
			bewerkingsSprites[i].clearPixmaps();
			bewerkingsSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/blok.svg", null, getScaleFactor()));
		}

		Maakoefening();

		// Tile k+j takes value j of row k/3, so tile index and cell index match. For example row 1
		// fills tiles 3, 4 and 5 with x, y and z.
		int k=0;
		for (int i = 0; i < 3; i++) {
			setTextOnPixmap("" + opgave[i].getxValue(), opgaveSpeelSprites[k].getPixmap());
			opgaveSpeelSprites[k].setTag(opgave[i].getxValue());
			setTextOnPixmap("" + opgave[i].getyValue(), opgaveSpeelSprites[k+1].getPixmap());
			opgaveSpeelSprites[k+1].setTag(opgave[i].getyValue());
			setTextOnPixmap("" + opgave[i].getzValue(), opgaveSpeelSprites[k+2].getPixmap());
			opgaveSpeelSprites[k+2].setTag(opgave[i].getzValue());
			k += 3;
		}

		// Row operators go to blocks 0 to 2 and the column operators from colbewerking to blocks 3
		// to 5.
		int c=3;
		for (int i=0; i<3; i++) {
			setTextOnPixmap(opgave[i].getOperand(), bewerkingsSprites[i].getPixmap());
			setTextOnPixmap(colbewerking[i], bewerkingsSprites[c].getPixmap());
			c++;
		}

		// Shuffled order 0 to 4 deciding which tray slot each movable tile lands in.
		ArrayList<Integer> traySlots = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			traySlots.add(i);
		}
		Collections.shuffle(traySlots);

		// one fixed position per row plus one extra position stay on the board
		ArrayList<Integer> fixedCells = new ArrayList<>();
		// One random column in each row is fixed, so every row shows at least one given value.
		fixedCells.add(random.nextInt(3));
		fixedCells.add(random.nextInt(3)+3);
		fixedCells.add(random.nextInt(3)+6);
		int l;
		do {
			l = random.nextInt(9);
		} while (fixedCells.contains(l));
		// A fourth fixed cell different from the other three. That leaves exactly five movable
		// tiles, one for each tray slot. For example fixed cells {1,3,8} and l = 4 leave tiles 0,
		// 2, 5, 6 and 7 in the tray.
		fixedCells.add(l);

		c=0;
		for (int i=0; i < 9; i++) {
			if (fixedCells.contains(i)) {
				// A fixed cell keeps its own tile and is disabled together with it, so
				// touchControl cannot move it. Tag -1 tells evalueerAntwoord to skip the value
				// check for this cell.
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setSprite(opgaveSpeelSprites[i]);
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite().setEnabled(false);
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setEnabled(false);
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setTag(-1);
			}
			else
			{
				// The tile goes to the next shuffled tray slot and its colour is changed from the
				// pixel at scaled (5,5) to rgb(0,75,0). This gives movable tiles a different look
				// from fixed ones.
				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + traySlots.get(c)).setSprite(opgaveSpeelSprites[i]);
				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + traySlots.get(c)).getSprite().changeColor(snapManager.getSnappointByIde(SNAP_IDE_SOURCE + traySlots.get(c)).getSprite().getPixel(scale(5), scale(5)), Color.rgb(0, 75, 0));
				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + traySlots.get(c)).setEnabled(true);
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setEnabled(true);
				// The empty cell remembers the value that belongs in it. evalueerAntwoord compares
				// this tag with the tag of the tile dropped there.
				snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setTag(opgaveSpeelSprites[i].getTag());
				c++;
			}
		}

		// Drawing resumes only after every tile and snappoint is in place.
		lockscreen=false;
	}

	// ====================================================================

	private Pixmap createMarker(Rect r, int thickness, int color, Paint.Style style) {
		// The bitmap is one pixel larger than the rectangle in both directions, so a stroke drawn
		// along the right and bottom edges still falls inside it.
		Bitmap b = Bitmap.createBitmap(r.width()+1,r.height()+1, Bitmap.Config.ARGB_8888);
		Paint stroke = new Paint();
		stroke.setStrokeWidth(thickness);
		stroke.setStyle(style);
		stroke.setColor(color);

		if(b == null) {
			return null;
		}
		new Canvas(b).drawRect(0, 0,r.width(),r.height(), stroke);
		return new AndroidPixmap(b, Graphics.PixmapFormat.ARGB8888);
	}


	// ====================================================================
	@Override
	protected void drawGUI() {
		// Paint order decides what is on top: background and figure, operator and "=" blocks,
		// button, tiles in snappoints, markers, marked and error outlines, and finally the dragged
		// or sliding tile above everything.
		if (!lockscreen) {
			Graphics g = game.getGraphics();
			g.clear(Color.BLACK);

			g.drawPixmap(decorSprite, scaleX(0), scaleY(0));
			if (goedFoutSprite.isVisible())
				g.drawPixmap(goedFoutSprite.getPixmap(), goedFoutSprite.getLeft(), goedFoutSprite.getTop());

			for (int i = 0; i < 6; i++) {
				g.drawPixmap(isTekenSprites[i].getPixmap(), isTekenSprites[i].getLeft(), isTekenSprites[i].getTop());
				g.drawPixmap(bewerkingsSprites[i].getPixmap(), bewerkingsSprites[i].getLeft(), bewerkingsSprites[i].getTop());
			}
			g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
			snapManager.paintSprites(g);
			for (int i = 0; i < 9; i++) {
				if( kruisSprites[i].isVisible() )
					g.drawPixmap(kruisSprites[i].getPixmap(), kruisSprites[i].getLeft(), kruisSprites[i].getTop());
			}
			// there might be error or mark objects that need drawing
			DESnappoint errorObject = touchControl.getErrorSnappoint();
			DESnappoint markedObject = touchControl.getMarkedSnappoint();

			// A marked snappoint gets a thin white outline, and a new pixmap is built only when
			// the marked snappoint changes.
			if (markedObject != null) {

				if (markedObject != displayedMarker) {
					markerPixmap = createMarker(markedObject.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
					displayedMarker = markedObject;
				}
				g.drawPixmap(markerPixmap, markedObject.getxPos(), markedObject.getyPos());

			}

			// The error snappoint gets a thick red outline, cached the same way as the marker.
			if (errorObject != null) {
				if (errorObject != displayedError) {
					errorPixmap = createMarker(errorObject.getRect(), 5, Color.RED, Paint.Style.STROKE);
					displayedError = errorObject;
				}
				g.drawPixmap(errorPixmap, errorObject.getxPos(), errorObject.getyPos());
			}


			// if there is a drag or sliding item, paint it now
			if (dragSprite != null) {
				// A dragged or sliding tile is not linked to any snappoint, so snapManager does
				// not paint it and it is drawn here.
				g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
			} else if (slidingSprite != null) {
				g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
			}

		}
	}
	// ====================================================================

	boolean updateAnimateCorrectAnswer(int counter)
	{
		// Only counter 1 triggers the sound and pixmap 1 and keeps the timer alive. Any other
		// counter returns false, and handleTimer then stops the timer.
		switch( counter ) {
			case 1:
				SoundManager.playSound(correctAnswerSound);
				goedFoutSprite.setActivePixmap(1);
				goedFoutSprite.setVisible(true);
				return true;
		}
		return false;
	}

	// ====================================================================
	boolean updateAnimateWrongAnswer(int counter)
	{
		// Counter 1 plays the wrong-answer sound and selects pixmap 2. Any other counter ends the
		// animation.
		switch( counter ) {
			case 1:
				SoundManager.playSound(wrongAnswerSound);
				goedFoutSprite.setActivePixmap(2);
				goedFoutSprite.setVisible(true);
				return true;
		}
		return false;
	}

	/**
	 * The text is drawn on an ARGB_8888 copy, and the pixels are then written back into
	 * pixmap, so the caller's pixmap changes in place. The buffer holds 4 bytes per pixel, so
	 * the source bitmap must have that layout too.
	 */
	void setTextOnPixmap(String text, Pixmap pixmap)
	{
		Rect bounds = new Rect();

		Bitmap bitmap = Bitmap.createBitmap(((AndroidPixmap) pixmap).bitmap.getWidth(),
				((AndroidPixmap)pixmap).bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		ByteBuffer buffer = ByteBuffer.allocate(((AndroidPixmap)pixmap).bitmap.getHeight()
						* ((AndroidPixmap)pixmap).bitmap.getWidth() * 4);

		((AndroidPixmap) pixmap).bitmap.copyPixelsToBuffer(buffer);
		// Bitmap pixel copies move the buffer position forward, so it is reset to 0 before each
		// copy.
		buffer.position(0);
		bitmap.copyPixelsFromBuffer(buffer);

		Canvas canvas = new Canvas(bitmap);

		paint.setTypeface(game.getTypeface());
		paint.setTextSize(scale(24));
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		paint.getTextBounds(text, 0, text.length(), bounds);

		// Centres the text's visible bounds. For a 53-pixel tile and text 27 wide, x = (53 - 27)/2
		// = 13.
		int x = (bitmap.getWidth() - bounds.width())/2;
		int y = (bitmap.getHeight() - bounds.height())/2;
		// Bounds are relative to the baseline origin, and top is negative for text above the
		// baseline. Subtracting left and top therefore puts the glyphs' top-left corner at (x, y).
		canvas.drawText(text, -bounds.left + x, -bounds.top + y, paint);

		buffer.position(0);
		bitmap.copyPixelsToBuffer(buffer);

		buffer.position(0);
		((AndroidPixmap)pixmap).bitmap.copyPixelsFromBuffer(buffer);
	}

	// ====================================================================

	private void Maakoefening() {

		// Fills the three rows so that the columns work out as well. Session operations are
		// widened for the duration of generation, and the loop repeats until every value is in
		// range. topniveau is the highest value allowed.
		int topniveau = SessionParams.getInstance().getTopLevel();
		SessionParams.getInstance().backupSettings();
		ActionParams actionParams = ActionParams.getInstance();
		SessionParams sessionParams = SessionParams.getInstance();

		// The session settings are backed up before companion operations are added, and
		// restoreSettings at the end undoes those additions.
		sessionParams.backupSettings();

		// Each bridge or no-bridge variant pulls in a related operation, so GetRandomOperation
		// below may also choose it.
		if (sessionParams.containsOperation(SessionParams.Operation.opeAdditionBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeAdditionNoBridge);
		}

		if (sessionParams.containsOperation(SessionParams.Operation.opeSubtractionBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeSubtractionNoBridge);
		}

		if (sessionParams.containsOperation(SessionParams.Operation.opeMultiplayingNoBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeMultiplaying);
		}
		else if (sessionParams.containsOperation(SessionParams.Operation.opeMultiplayingBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeMultiplaying);
		}

		if (sessionParams.containsOperation(SessionParams.Operation.opeDivisionBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeDivision);
		}
		else if (sessionParams.containsOperation(SessionParams.Operation.opeDivisionNoBridge)) {
			sessionParams.addOperation(SessionParams.Operation.opeDivision);
		}

		actionParams.setOperation(sessionParams.GetRandomOperation());
		actionParams.setScenario(7);

		boolean[] herhalencue;
		// Regenerates the whole grid until no row is flagged. The flags are rebuilt on every pass.
		do {

			// Entries 0 and 1 are replaced on each pass, and some branches keep values from them,
			// such as opgave[1]'s x in the subtraction grids.
			opgave[0] = Opgave.genereerEenOpgave(7, actionParams.getOperation(), sessionParams.getTopLevel());
			opgave[1] = Opgave.genereerEenOpgave(7, actionParams.getOperation(), sessionParams.getTopLevel());

			herhalencue = new boolean[]{false, false, false};

			int x;
			switch (actionParams.getOperation()) {
				case opeAdditionNoBridge:
				case opeAdditionBridge:
					int v;
					// When subtraction is also enabled, v is 1 or 2 with equal chance. Otherwise
					// it is always the all-addition grid.
					if (sessionParams.containsOperation(SessionParams.Operation.opeSubtractionBridge)) {
						v = 1 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeSubtractionNoBridge)) {
						v = 1 + random.nextInt(2);
					}
					else {
						v = 1;
					}
					if (v == 1) 			{
						// All-addition grid: rows 0 and 1 are random sums, and row 2 adds the two
						// rows column by column. For example 3+4=7 and 5+2=7 give 8+6=14, with
						// columns 3+5=8, 4+2=6 and 7+7=14.
						opgave[0].setxValue(1 + random.nextInt(topniveau));
						opgave[0].setyValue(1 + random.nextInt(topniveau));
						opgave[0].setzValue(opgave[0].getxValue() + opgave[0].getyValue());

						opgave[1].setxValue(1 + random.nextInt(topniveau));
						opgave[1].setyValue(1 + random.nextInt(topniveau));
						opgave[1].setzValue(opgave[1].getxValue() + opgave[1].getyValue());

						opgave[2].setxValue(opgave[0].getxValue() + opgave[1].getxValue());
						opgave[2].setyValue(opgave[0].getyValue() + opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() + opgave[1].getzValue());

						for (int i=0; i<3; i++) {
							opgave[i].setOperation(1);
							opgave[i].setOperand("+");
							colbewerking[i] = "+";
						}
					}
					else  if (v==2) {
						do
						{
							// Starts from the bottom row: x2 lies in the top third of the range.
							// For topniveau 20 that is 13 + nextInt(8), so 13 to 20.
							opgave[2].setxValue((topniveau*2)/3 + random.nextInt(topniveau/3+2));
							do {
								// y2 stays below x2 and differs from x1, so the rows built below
								// can use it.
								opgave[2].setyValue(random.nextInt(opgave[2].getxValue()));
							} while (opgave[2].getyValue() == opgave[1].getxValue() );

							// y1 stays below both x1 and y2, which keeps y1 and y0 = y2 - y1 from
							// going negative. When the minimum is 0, y1 is 0.
							x = (Math.min(opgave[1].getxValue(), opgave[2].getyValue()));
							if (x>0)
								opgave[1].setyValue(random.nextInt(x));
							else
								opgave[1].setyValue(0);

							// Row 0 is the difference of rows 2 and 1, so each row reads x - y = z
							// and each column reads row0 + row1 = row2. For example x2 15, y2 6,
							// x1 4 and y1 2 give 11-4=7, 4-2=2 and 15-6=9. The loop repeats when
							// z0 equals z1.
							opgave[0].setxValue(opgave[2].getxValue() - opgave[1].getxValue());
							opgave[0].setyValue(opgave[2].getyValue() - opgave[1].getyValue());
							opgave[0].setzValue(opgave[0].getxValue() - opgave[0].getyValue());
							opgave[1].setzValue(opgave[1].getxValue() - opgave[1].getyValue());
							opgave[2].setzValue(opgave[2].getxValue() - opgave[2].getyValue());
						} while (opgave[0].getzValue() == opgave[1].getzValue());

						for (int i=0; i<3; i++) {
							opgave[i].setOperation(2);
							opgave[i].setOperand("-");
							colbewerking[i] = "+";
						}
					}
					break;
				case opeSubtractionBridge:
				case opeSubtractionNoBridge:
					// With addition also enabled, v is 1 (subtraction rows, addition columns) or
					// 2. Otherwise it is always 2, the all-subtraction grid.
					if (sessionParams.containsOperation(SessionParams.Operation.opeAdditionBridge)) {
						v = 1 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeAdditionNoBridge)) {
						v = 1 + random.nextInt(2);
					}
					else {
						v = 2;
					}
					if (v == 1)
					{
						do
						{
							opgave[2].setxValue((topniveau*2)/3 + random.nextInt(topniveau/3+2));
							do {
								opgave[2].setyValue(random.nextInt(opgave[2].getxValue()));
							} while (opgave[2].getyValue() == opgave[1].getxValue() );

							x = (Math.min(opgave[1].getxValue(), opgave[2].getyValue()));
							if (x>0)
								opgave[1].setyValue(random.nextInt(x));
							else
								opgave[1].setyValue(0);

							opgave[0].setxValue(opgave[2].getxValue() - opgave[1].getxValue());
							opgave[0].setyValue(opgave[2].getyValue() - opgave[1].getyValue());
							opgave[0].setzValue(opgave[0].getxValue() - opgave[0].getyValue());
							opgave[1].setzValue(opgave[1].getxValue() - opgave[1].getyValue());
							opgave[2].setzValue(opgave[2].getxValue() - opgave[2].getyValue());
						} while (opgave[0].getzValue() == opgave[1].getzValue());

						for (int i=0; i<3; i++) {
							opgave[i].setOperation(2);
							opgave[i].setOperand("-");
							colbewerking[i] = "+";
						}
					}
					else if (v==2) {

						// All-subtraction grid: row 2 is row 0 minus row 1 column by column. For
						// example 9-3=6 and 4-1=3 give 5-2=3, with columns 9-4=5, 3-1=2 and 6-3=3.
						// Negative results are caught by the range check.
						opgave[0].setxValue(1 + random.nextInt(topniveau));
						opgave[0].setyValue(1 + random.nextInt(topniveau));
						opgave[0].setzValue(opgave[0].getxValue() - opgave[0].getyValue());

						opgave[1].setxValue(1 + random.nextInt(topniveau));
						opgave[1].setyValue(1 + random.nextInt(topniveau));
						opgave[1].setzValue(opgave[1].getxValue() - opgave[1].getyValue());

						opgave[2].setxValue(opgave[0].getxValue() - opgave[1].getxValue());
						opgave[2].setyValue(opgave[0].getyValue() - opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() - opgave[1].getzValue());

						for (int i=0; i<3; i++) {
							opgave[i].setOperation(2);
							opgave[i].setOperand("-");
							colbewerking[i] = "-";
						}
					}
					break;
				case opeMultiplayingNoBridge:
				case opeMultiplayingBridge:
				case opeMultiplaying:
					// With any division variant enabled, v is 3 or 4. Otherwise it is always the
					// all-multiplication grid.
					if (sessionParams.containsOperation(SessionParams.Operation.opeDivision)) {
						v = 3 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeDivisionBridge)) {
						v = 3 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeDivisionNoBridge)) {
						v = 3 + random.nextInt(2);
					}
					else {
						v = 3;
					}
					if (v == 3) 			// "vermenigvuldigen"
					{
						// Factors from 2 to 11. Row 2 multiplies rows 0 and 1 column by column, so
						// products over 100 or topniveau are rejected by the range check. For
						// example 2x3=6 and 4x5=20 give 8x15=120 and force another pass.
						opgave[0].setxValue(2 + random.nextInt(10));
						opgave[0].setyValue(2 + random.nextInt(10));
						opgave[0].setzValue(opgave[0].getxValue() * opgave[0].getyValue());

						opgave[1].setxValue(2 + random.nextInt(10));
						opgave[1].setyValue(2 + random.nextInt(10));
						opgave[1].setzValue(opgave[1].getxValue() * opgave[1].getyValue());

						opgave[2].setxValue(opgave[0].getxValue() * opgave[1].getxValue());
						opgave[2].setyValue(opgave[0].getyValue() * opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() * opgave[1].getzValue());

						for (int i = 0; i < 3; i++) {
							opgave[i].setOperation(3);
							opgave[i].setOperand("x");
							colbewerking[i] = "x";
						}
					}
					else  if (v==4) {

						// Mixed grid built from three factors a = z0, b = y1 and c = x1. For
						// example a 2, b 3 and c 4 give rows 12:6=2, 4x3=12 and 48:2=24, with
						// columns 12x4=48, 6:3=2 and 2x12=24.
						opgave[0].setzValue(2 + random.nextInt(10));
						opgave[1].setyValue(2 + random.nextInt(10));
						opgave[0].setyValue(opgave[0].getzValue() * opgave[1].getyValue());

						opgave[1].setxValue(2 + random.nextInt(10));
						opgave[0].setxValue(opgave[0].getzValue() * opgave[0].getyValue());

						opgave[1].setzValue(opgave[1].getxValue() * opgave[1].getyValue());

						opgave[2].setxValue(opgave[0].getxValue() * opgave[1].getxValue());
						// y0 is a multiple of y1 by construction, so this integer division is
						// exact and returns z0.
						opgave[2].setyValue(opgave[0].getyValue() / opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() * opgave[1].getzValue());

						opgave[0].setOperation(4);
						opgave[1].setOperation(3);
						opgave[2].setOperation(4);

						opgave[0].setOperand(":");
						opgave[1].setOperand("x");
						opgave[2].setOperand(":");
						colbewerking[0] = "x";
						colbewerking[1] = ":";
						colbewerking[2] = "x";
					}
					break;

				case opeDivision:
				case opeDivisionNoBridge:
				case opeDivisionBridge:
					// With any multiplication variant enabled, v is 3 (the mixed grid) or 4.
					// Otherwise it is always the all-division grid.
					if (sessionParams.containsOperation(SessionParams.Operation.opeMultiplaying)) {
						v = 3 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeMultiplayingBridge)) {
						v = 3 + random.nextInt(2);
					}
					else if (sessionParams.containsOperation(SessionParams.Operation.opeMultiplayingNoBridge)) {
						v = 3 + random.nextInt(2);
					}
					else {
						v = 4;
					}
					if (v == 3)
					{
						opgave[0].setzValue(2 + random.nextInt(10));
						opgave[1].setyValue(2 + random.nextInt(10));
						opgave[0].setyValue(opgave[0].getzValue() * opgave[1].getyValue());

						opgave[1].setxValue(2 + random.nextInt(10));
						opgave[0].setxValue(opgave[0].getzValue() * opgave[0].getyValue());

						opgave[1].setzValue(opgave[1].getxValue() * opgave[1].getyValue());

						opgave[2].setxValue(opgave[0].getxValue() * opgave[1].getxValue());
						opgave[2].setyValue(opgave[0].getyValue() / opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() * opgave[1].getzValue());

						opgave[0].setOperation(4);
						opgave[1].setOperation(3);
						opgave[2].setOperation(4);

						opgave[0].setOperand(":");
						opgave[1].setOperand("x");
						opgave[2].setOperand(":");
						colbewerking[0] = "x";
						colbewerking[1] = ":";
						colbewerking[2] = "x";
					}
					else  if (v==4) {
						// All-division grid: each of the first two rows starts as x times y equals
						// z.
						opgave[0].setxValue(2 + random.nextInt(10));
						opgave[0].setyValue(2 + random.nextInt(10));
						opgave[1].setxValue(2 + random.nextInt(10));
						opgave[1].setyValue(2 + random.nextInt(10));

						opgave[0].setzValue(opgave[0].getxValue() * opgave[0].getyValue());
						opgave[1].setzValue(opgave[1].getxValue() * opgave[1].getyValue());

						// Swapping x and z turns a product into a division with the same y. For
						// example 2 and 3 give 6:3=2.
						x = opgave[0].getxValue();
						opgave[0].setxValue(opgave[0].getzValue());
						opgave[0].setzValue(x);
						x = opgave[1].getxValue();
						opgave[1].setxValue(opgave[1].getzValue());
						opgave[1].setzValue(x);

						// Row 2 multiplies rows 0 and 1 column by column and is still a valid
						// division. For example 6:3=2 and 20:5=4 give 120:15=8.
						opgave[2].setxValue(opgave[0].getxValue() * opgave[1].getxValue());
						opgave[2].setyValue(opgave[0].getyValue() * opgave[1].getyValue());
						opgave[2].setzValue(opgave[0].getzValue() * opgave[1].getzValue());

						// Swapping rows 0 and 2 puts the product row on top, so every column reads
						// row0 : row1 = row2. In the example 120:20=6, 15:5=3 and 8:4=2, and the
						// range check would then reject 120.
						x = opgave[0].getxValue();
						opgave[0].setxValue(opgave[2].getxValue());
						opgave[2].setxValue(x);
						x = opgave[0].getyValue();
						opgave[0].setyValue(opgave[2].getyValue());
						opgave[2].setyValue(x);
						x = opgave[0].getzValue();
						opgave[0].setzValue(opgave[2].getzValue());
						opgave[2].setzValue(x);

						for (int i=0; i<3; i++) {
							opgave[i].setOperation(4);
							opgave[i].setOperand(":");
							colbewerking[i] = ":";
						}
					}

					break;
				default: break;
			}

			// repeat when a value is out of range or more than one value is zero
			int c=0;
			// c counts zeros over all nine values. A row is flagged when any of its values is
			// negative, above topniveau or above 100.
			for (int i=0; i<3; i++) {
				if (opgave[i].getxValue()==0) c++;
				if (opgave[i].getyValue()==0) c++;
				if (opgave[i].getzValue()==0) c++;

				if (herhalencue[i]==false)
					herhalencue[i] = (opgave[i].getxValue() < 0 || opgave[i].getyValue() < 0 || opgave[i].getzValue() < 0);

				if (herhalencue[i]==false)
					herhalencue[i] = (opgave[i].getxValue() > topniveau || opgave[i].getyValue() > topniveau || opgave[i].getzValue() > topniveau);

				if (herhalencue[i]==false)
					herhalencue[i] = (opgave[i].getxValue() > 100 || opgave[i].getyValue() > 100 || opgave[i].getzValue() > 100);
			}
			// More than one zero anywhere in the grid flags row 1, which is enough to force
			// another pass.
			herhalencue = new boolean[]{ herhalencue[0],( herhalencue[1] || (c > 1) ), herhalencue[2]};
		} while ( herhalencue[0] || herhalencue[1] || herhalencue[2] );

		// Restores the settings saved before the companion operations were added.
		SessionParams.getInstance().restoreSettings();
	}

	// ====================================================================

	private boolean evalueerAntwoord() {
		boolean retval = true;
		boolean gevuld = true;

		// A cell fails when it is empty, or when it is movable and holds a tile whose value
		// differs from the one generated for it. Each failing cell gets a cross. A full grid that
		// differs is still right when its three rows and three columns are true sums; its
		// crosses are then cleared.
		for (int i = 0; i < 9; i++) {
			if (snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite() == null) {
				kruisSprites[i].setVisible(true);
				retval = false;
				gevuld = false;
			}
			// Tag -1 marks a fixed cell, which is never checked against a value. Any other cell
			// holding a tile is compared with the value generated for it.
			if (snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getTag() != -1) {
				if (snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite() != null) {
					if (snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).getTag() != snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).getSprite().getTag()) {
						kruisSprites[i].setVisible(true);
						retval = false;
					}
				}
			}
		}

		// Every cell holds its generated value, so the answer is right and no marker was shown.
		if (retval) {
			return retval;
		}
		// An empty cell makes the answer wrong at once. Only a full grid goes on to the equation
		// checks.
		retval = gevuld;

		// Row i covers ides 3i+1 to 3i+3, for example ides 4, 5 and 6 for row 1, checked with that
		// row's operation code.
		for (int i = 0; i < 3; i++) {
			if (retval)
				retval = checkSum(snapManager.getSnappointByIde(SNAP_IDE_TARGET + (i * 3)), snapManager.getSnappointByIde(SNAP_IDE_TARGET + (i * 3) + 1), snapManager.getSnappointByIde(SNAP_IDE_TARGET + (i * 3) + 2), opgave[i].getOperation());
		}

		// Column i covers ides i+1, i+4 and i+7, for example 3, 6 and 9 for column 2, checked with
		// the code of that column's operator symbol.
		for (int i = 0; i < 3; i++) {
			if (retval)
				retval = checkSum(snapManager.getSnappointByIde(SNAP_IDE_TARGET + i), snapManager.getSnappointByIde(SNAP_IDE_TARGET + i + 3), snapManager.getSnappointByIde(SNAP_IDE_TARGET + i + 6), bewValueOf(colbewerking[i]));
		}

		if (retval) {
			for (int j = 0; j < kruisSprites.length; j++) {
				kruisSprites[j].setVisible(false);
			}
		}
		return retval;
	}

	private boolean checkSum(DESnappoint snappointA,  DESnappoint snappointB, DESnappoint snappointC, int bewerking) {

		// Defaults stand in for empty cells. evalueerAntwoord calls this only for a full grid,
		// where every tile tag replaces them.
		float x = 0f;
		float getal1 = -1f;
		float getal2 = -1f;
		float getal3 = 1f;
		boolean retval = true;


		if (snappointA.getSprite() != null) {
			getal1 = snappointA.getSprite().getTag();
		}
		if (snappointB.getSprite() != null) {
			getal2 = snappointB.getSprite().getTag();
		}
		if (snappointC.getSprite() != null) {
			getal3 = snappointC.getSprite().getTag();
		}


		// Codes match bewValueOf: 1 adds, 2 subtracts, 3 multiplies and 4 divides. An unknown code
		// leaves x at 0.
		switch (bewerking) {
			case 1:
				x = getal1 + getal2;
				break;
			case 2:
				x = getal1 - getal2;
				break;
			case 3:
				x = getal1 * getal2;
				break;
			case 4:
				// A zero divisor leaves x at 0, so the check passes only when the third cell also
				// holds 0.
				if (getal2 != 0) {
					x = getal1 / getal2;
				}
				break;
		}
		// The result is compared exactly as a float, so a division must come out whole. For
		// example 7:2 gives 3.5 and does not match 3.
		if (Float.compare(x, getal3)!=0) {
			retval = false;
		}
		return retval;
	}

	/**
	 * Maps the operator symbols used in colbewerking to the checkSum codes. Any other string gives
	 * 0.
	 */
	private int bewValueOf(String s) {
		if (s.equals("+")) {
			return 1;
		}
		else if (s.equals("-")) {
			return 2;
		}
		else if (s.equals("x")) {
			return 3;
		}
		else if (s.equals(":")) {
			return 4;
		}
		else return 0;
	}

	/**
	 * Returns true only when all nine cells hold a tile, and switches the button picture to match.
	 * Callers pass the result to setEnabled, so the button works only on a full grid.
	 */
	private boolean setconfirmButtonStatus()
	{
		boolean gevuld = true;
		for (int i = 0; i < 9; i++) {
			if (snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite() == null)
				gevuld = false;
		}
		if (gevuld)
			confirmButton.setPixmap(confirmButtonEnabledPixmap);
		else
			confirmButton.setPixmap(confirmButtonDisabledPixmap);
		return gevuld;
	}
}
