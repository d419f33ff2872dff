/*
 * Runs a balance-scale exercise. A weight on the left pan shows the value of one generated
 * exercise, and three or five packages on a bench each show an expression whose computed value is
 * stored as the sprite's tag. The player drags a package, or moves a marked one, onto the right
 * pan, where its tag is compared with the weight's value and a correct, too-low or too-high
 * animation is stepped by a repeating timer. All flow goes through gameState: update handles
 * startup, new exercises, shake detection and touch routing; the DETouchInterface callbacks start
 * drags, drops and slides; handleTimer advances slides and animations. Drawing is suppressed while
 * lockscreen is set, which covers the time an exercise is being rebuilt.
 */
package fenrovio.edu.william;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own DETouchInterface: the DETouchControl built in makeSnappoints calls back into the
 * drag, drop, move and restore methods below, and their replies tell it whether the object slides,
 * is rejected or is placed.
 */
public class Scen4Screen extends ScaledScreen implements DETouchInterface
{

	/**
	 * Ide of the right-pan snappoint. Bench slots start at SNAP_IDE_SOURCE, so any ide below
	 * SNAP_IDE_SOURCE can only be the pan.
	 */
	final private static int SNAP_IDE_TARGET = 1;
	/**
	 * Bench slot i gets ide SNAP_IDE_SOURCE + i, so ides 4 to 6 with three packages and 4 to 8
	 * with five.
	 */
	final private static int SNAP_IDE_SOURCE = 4;
	/**
	 * Timer ids, each handled by one case in handleTimer, which throws if its timer fires while
	 * gameState is not the state that belongs to it.
	 */
	final private static int TIMER_POS_NOT_FREE = 1;
	final private static int TIMER_OBJECT_SLIDING = 2;
	final private static int TIMER_WRONG_ANSWER_TO_LOW = 3;
	final private static int TIMER_WRONG_ANSWER_TO_HIGH = 4;
	final private static int TIMER_PATTERN_DELAY = 5;
	final private static int TIMER_CORRECT_ANSWER = 6;
	/**
	 * Compared with Settings.nextRandomScenario() in update: the same value rebuilds an exercise
	 * on this screen, any other value switches scenario.
	 */
	final private static int SCENARIO_IDX = 3;


	/**
	 * Package fill colours, indexed through a shuffled list so that packages on one bench never
	 * share a colour. TEXTCOLORMAP at the same index gives the text colour drawn on that fill:
	 * white on red and blue, black on the other three.
	 */
	private static final int[] COLORMAP = new int[]
	{
			Color.RED,
			Color.BLUE,
			Color.YELLOW,
			Color.GREEN,
			Color.CYAN
	};

	private static final int[] TEXTCOLORMAP = new int[]
	{
			Color.WHITE,
			Color.WHITE,
			Color.BLACK,
			Color.BLACK,
			Color.BLACK
	};

	private DESnapManager snapManager;
	private DETouchControl touchControl;
	/**
	 * Each marker pixmap is cached together with the snappoint it was made for, and drawGUI
	 * rebuilds it only when a different snappoint object is marked.
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;
	/**
	 * Filled with defaults in the constructor so every entry exists before the first exercise.
	 * opgave[0] is the exercise whose value the weight shows, and opgave[i] belongs to
	 * opgaveSprites[i].
	 */
	private Opgave[] opgave = new Opgave[5];
	private Gamestate gameState = Gamestate.gsNone;
	/**
	 * Colour sampled from the uncoloured package image in initGUI; initGame swaps it for a
	 * COLORMAP colour in each new package pixmap.
	 */
	private int vervangKleur;

	// sprites
	private DESprite decorSprite;
	private DESprite weegschaalSprite;
	/**
	 * Four frames: 0 at the start of an exercise, 1 after a too-low answer, 2 after a too-high
	 * answer, 3 after a correct one.
	 */
	private DESprite weegschaalEvalSprite;
	private DESprite foutSprite;
	private DESprite handSprite;
	private DESprite schaalSpriteL;
	private DESprite schaalSpriteR;
	private DESprite gewichtSprite;

	/**
	 * Sized for five, but only the first bordCount entries are created and used.
	 */
	private final DESprite[] opgaveSprites = new DESprite[5];
	private final DESprite[] decorpakjeSprites = new DESprite[5];
	private DESprite dragSprite;

	/**
	 * Raised to 5 in initGUI when the top level is above 10. It must be final before loadPictures
	 * and makeSnappoints run, because both loop over it.
	 */
	private int bordCount = 3;//aantal pakjes op de tafel
	/**
	 * Unscaled x of each bench slot, used for both the grey decor packages and the source
	 * snappoints. Index 4 is only used when bordCount is 5.
	 */
	private int[] homePosX = new int[] {139,267,395,523,11};//ontwerp positie van pakjes (gecentreerd)

	/**
	 * Counts update ticks with accelZ above 12 while a result is shown; more than 10 start a new
	 * exercise. It is reset only in initGame, so the ticks need not be consecutive.
	 */
	private int accelerationCount=0;
	private  boolean lockscreen=false; // true gedurende een delay tussen het maken van twee opgaven, gebruikt om de start van een tekening te vertragen

	// Sliding
	private DESprite slidingSprite=null;
	/**
	 * Set by startObjectSliding: the start position, the distance to the destination snappoint and
	 * the slide duration derived from that distance.
	 */
	private int slidingXStart=0;
	private int slidingXDelta=0;
	private int slidingYStart=0;
	private int slidingYDelta=0;
	private int slidingMaxTime= 100;

	private DESnappoint slideToSnappoint;

	/**
	 * Loaded in the constructor and disposed in update just before another scenario is activated.
	 */
	private Sound wrongAnswerSound=null;
	private Sound correctAnswerSound=null;


	/**
	 * The two sliding states may only be entered through setStateSliding, because setGameState
	 * throws on them.
	 */
	enum Gamestate {gsNone,gsFirstExercise, gsNewExercise, gsTouchControl,
		gsObjectSliding, gsRestoreSliding,
		gsShowWrongAnswerToLow, gsShowWrongAnswerToLowDone, gsShowWrongAnswerToHigh, gsShowWrongAnswerToHighDone, gsShowCorrectAnswer, gsShowcorrectAnswerDone, gsShowAnswer, gsShowAnswerDone, gsPosNotFree, gsPatternDelay};

	public Scen4Screen(Game game)
	{
		// gameState starts as gsNone, so the request for gsFirstExercise at the end is a real
		// change. It clears dragSprite, which initGUI set to a placeholder, and update builds the
		// exercise on its first tick.
		super(game);
		name="Scenario 4";
		wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(4));
		correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(4) );
		for (int i=0; i<opgave.length; i++)
			opgave[i] = new Opgave(1,1,2,"+",1); // default

		initGUI();
		setGameState(Gamestate.gsFirstExercise);
	}

	// onTimer event handler. Central event handler for timer events. Behavior depends on timer ID.
	@Override
	protected void handleTimer(int timerID)
	{
		// Every timer event forces a redraw, whatever its id.
		invalidateScreen();
		switch (timerID)
		{
			case TIMER_POS_NOT_FREE: 
				if (gameState == Gamestate.gsPosNotFree)
				{
					// The rejection delay is over; touch control is told so and input resumes.
					touchControl.rejectedTimingEvent();
					setGameState(Gamestate.gsTouchControl);
				}
				else throw new RuntimeException("unexpected gamestate for timer event");
				break;

			case TIMER_OBJECT_SLIDING:
				if (gameState==Gamestate.gsObjectSliding || gameState == Gamestate.gsRestoreSliding)
				{
					// updateSliding returns false once the slide has ended and the sprite has been
					// linked to its destination.
					if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) 
					{
						SoundManager.playSound(Assets.s4_2_Sound);
						timers.cancelTimer(TIMER_OBJECT_SLIDING);
						if (gameState == Gamestate.gsObjectSliding)
						{	// normaal snelle slide animatie
							// Reaching the pan counts as an answer and is evaluated. A slide to a
							// bench slot just gives control back to the player.
							if (slideToSnappoint.getIde()<SNAP_IDE_SOURCE) //check of we in de goede positie zijn geslid of naar de bordAnchor
							{
								int resultaatEvaluatie =evalueerAntwoord();
								switch (resultaatEvaluatie)
								{
									// Each result starts its own animation timer. The matching
									// updateAnimate method returns false on its last step, which
									// cancels the timer and moves to the Done state.
									case -1: timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER_TO_LOW, 2, 5);
											 setGameState(Gamestate.gsShowWrongAnswerToLow);
									break;
									case  0: timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 2, 5);
										 	 setGameState(Gamestate.gsShowCorrectAnswer);
									break;
									case  1: timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER_TO_HIGH, 2, 5);
											 setGameState(Gamestate.gsShowWrongAnswerToHigh);
									break;
									default: break;		// prevent a compiler warning
								}
							}
							else // maak het pakje zichtbaar
							{
								setGameState(Gamestate.gsTouchControl);
							}

						}
						else
						if (gameState == Gamestate.gsRestoreSliding)
						{
							setGameState(Gamestate.gsTouchControl);
						}
						// Sent after the new state is set, for both normal and restore slides.
						touchControl.slidingCompleteEvent();
					}
				}
				else
					throw new RuntimeException("unexpected gamestate for timer event");
			break;

			case TIMER_WRONG_ANSWER_TO_LOW:
				if (gameState == Gamestate.gsShowWrongAnswerToLow)
				{
					if (!updateAnimateWrongAnswerToLow(timers.getElapsedCounter(TIMER_WRONG_ANSWER_TO_LOW)))
					{
						timers.cancelTimer(TIMER_WRONG_ANSWER_TO_LOW);
						setGameState(Gamestate.gsShowWrongAnswerToLowDone);
					}
				}
				else throw new RuntimeException("unexpected gamestate for timer event");
			break;
			case TIMER_WRONG_ANSWER_TO_HIGH:
				if (gameState == Gamestate.gsShowWrongAnswerToHigh)
				{
					if (!updateAnimateWrongAnswerToHigh(timers.getElapsedCounter(TIMER_WRONG_ANSWER_TO_HIGH)))
					{
						timers.cancelTimer(TIMER_WRONG_ANSWER_TO_HIGH);
						setGameState(Gamestate.gsShowWrongAnswerToHighDone);
					}
				}
				else throw new RuntimeException("unexpected gamestate for timer event");
			break;
			case TIMER_PATTERN_DELAY:
				if (gameState == Gamestate.gsPatternDelay)
				{
					timers.cancelTimer(TIMER_PATTERN_DELAY);
					setGameState(Gamestate.gsTouchControl);

				}
				else throw new RuntimeException("unexpected gamestate for timer event");
			break;
			case TIMER_CORRECT_ANSWER:
				if (gameState == Gamestate.gsShowCorrectAnswer)
				{
					// A correct answer ends in gsShowAnswerDone, one of the three states in which
					// update waits for a touch or a shake.
					if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER)))
					{
						timers.cancelTimer(TIMER_CORRECT_ANSWER);
						setGameState(Gamestate.gsShowAnswerDone);
					}
				}
				else throw new RuntimeException("unexpected gamestate for timer event");
			default: break;
		}

	}

	/**
	 * Runs the state machine once per tick after the base class has advanced its timers. The two
	 * exercise-building states are handled directly; every other state checks for a shake and then
	 * routes touch events.
	 */
	@Override
	public void update(float deltaTime)
	{
		// elke update tick wordt de doorlooptijd van de timer bijgewerkt, bepaald de framerate van de timers.
		super.update(deltaTime);

		switch (gameState)
		{
			case gsFirstExercise:       // 1. Show first exercise on start up
				invalidateScreen();
				initGame();
				setGameState(Gamestate.gsTouchControl);
			break;
			case gsNewExercise:			// 8. present a new random exercise with a new scenario, or a new random exercise for same scenario
				// Either releases this screen's sounds and leaves for another scenario, or
				// rebuilds an exercise here.
				int nroNextOpdracht = Settings.nextRandomScenario();
				if (nroNextOpdracht != SCENARIO_IDX) 
				{   

					correctAnswerSound.dispose();
					wrongAnswerSound.dispose();
					game.activateScenario(nroNextOpdracht);
				}
				else 
				{
					invalidateScreen();
					initGame();
					setGameState(Gamestate.gsTouchControl);
				}
			break;
			default:
				// test if phone/tablet is shaked sufficiently for new exercise
				int accelZ = (int) game.getInput().getAccelZ();
				// Shaking only counts while one of the three Done states is shown.
				if ( (gameState == Gamestate.gsShowAnswerDone)||(gameState == Gamestate.gsShowWrongAnswerToLowDone)||(gameState == Gamestate.gsShowWrongAnswerToHighDone))
				{	if( accelZ > 12)
					{
						accelerationCount ++;
						if (accelerationCount>10)
							setGameState(Gamestate.gsNewExercise);
					}
				}

				// Key events are fetched and discarded.
				game.getInput().getKeyEvents();

				// Touch events
				List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
				// The touch event loop
				for (int j = 0; j < touchEvents.size(); j++)
				{
					Input.TouchEvent tEvent = touchEvents.get(j);
					switch (gameState)
					{
						///*** Navigate game states ***///
						case gsTouchControl: 
							// The touch control interprets the event and calls back into the
							// DETouchInterface methods; the screen is redrawn whatever the reply.
							switch (touchControl.handleTouchEvent(tEvent.type, tEvent.x, tEvent.y))
							{
								case tcrNone:
									invalidateScreen(); 
								break;
								default: 
									invalidateScreen(); 
								break;
							}
						break;
						case gsShowAnswerDone:
						case gsShowWrongAnswerToHighDone:
						case gsShowWrongAnswerToLowDone:
							// In a Done state a touch down asks for the next exercise, just as a
							// shake does.
							if(tEvent.type==Input.TouchEvent.TOUCH_DOWN)
							{
								invalidateScreen();
								setGameState(Gamestate.gsNewExercise);
							}
						break;
						default: break;
					}	
				}
		}
	}

	/**
	 * Setting the current state again does nothing. gsNewExercise sets lockscreen so nothing is
	 * drawn until initGame clears it. Each other listed state drops the drag and sliding sprite
	 * references, so drawGUI stops drawing them on top. The sliding states reach the default case
	 * and throw.
	 */
	private void setGameState(Gamestate gameState)
	{
		if (gameState == this.gameState) return; // no change
		switch (gameState)
		{
			case gsNewExercise:			lockscreen=true;
				break;
			case gsFirstExercise:
			case gsTouchControl:
			case gsNone:
			case gsPosNotFree:
			case gsPatternDelay: 
			case gsShowWrongAnswerToLow:
			case gsShowWrongAnswerToHigh:
			case gsShowCorrectAnswer:
			case gsShowcorrectAnswerDone:
			case gsShowAnswer:
			case gsShowWrongAnswerToHighDone:
			case gsShowWrongAnswerToLowDone:
			case gsShowAnswerDone:			dragSprite = null;	// stuur de gemarkeerde sprite binnen de game engine terug
										    slidingSprite = null;
				break;
			default: throw new RuntimeException ("unexpected default case");
		}
		this.gameState = gameState;
	}

	/**
	 * The null check runs before the no-change check. If the state is already the requested
	 * sliding state, slidingSprite is left as it was. Clearing dragSprite here does not affect
	 * restoreDragObject, because it passes dragSprite as the argument, which is read before the
	 * field is cleared.
	 */
	private void setStateSliding (Gamestate gameState, DESprite sprite)
	{
		if (sprite==null) throw new RuntimeException ("Sprite is null");
		if (gameState == this.gameState) return; // no change

		switch (gameState)
		{
			case gsObjectSliding:
			case gsRestoreSliding:
				dragSprite = null;	
				slidingSprite = sprite;
				this.gameState = gameState;
			break;
			default: 
				throw new RuntimeException ("unexpected default case");
		}
	}

	// public interface part of DETouchinterface

	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint markedSnappoint, DESnappoint newSnapPoint)
	{
		if (newSnapPoint.getSprite()==null)
		{	// den snappoint is free
			// The pan or slot is free. The sprite is detached and startObjectSliding reads its
			// current position, so the slide starts where the sprite is drawn.
			DESprite sprite=markedSnappoint.unlinkSprite();

			startObjectSliding(sprite, newSnapPoint);
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			return MoveMarkedReply.mmrSliding;
		}
		else
		{// den snappoint is NOT free
			// The destination is occupied. The one-shot timer holds gsPosNotFree for
			// ERROR_DISPLAY_TIME, after which handleTimer returns to touch control.
			timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);
			SoundManager.playErrorSound();
			setGameState(Gamestate.gsPosNotFree);
			return MoveMarkedReply.mmrRejectedTiming;
		}
	}

	@Override
	public boolean startDragObject(DESnappoint markedSnappoint, int x, int y)
	{
		// Only an occupied snappoint starts a drag. The sprite is detached and centred on the
		// touch point; for example, a sprite 110 wide touched at x 300 gets left 245.
		if (markedSnappoint.getSprite() != null)
		{
			dragSprite = markedSnappoint.unlinkSprite();
			dragSprite.setLeft(x - (dragSprite.getWidth() / 2));
			dragSprite.setTop(y - (dragSprite.getHeight() / 2));
			SoundManager.playSound(Assets.s4_1_Sound); // pak sound
			return true;
		}
		else return false;
	}

	@Override
	public void moveDragObject(DESnappoint markedSnappoint, int x, int y)
	{	if (markedSnappoint != null)  // only reposition object if current location is over BORD space
		{
			dragSprite.setLeft(x - (dragSprite.getWidth() / 2));
			dragSprite.setTop(y - (dragSprite.getHeight() / 2));
		}

	}

	@Override
	public boolean dropDragObject(DESnappoint snapPoint)
	{
		// A drop on the pan is always accepted and evaluated at once, with no slide.
		if(snapPoint.getIde() == SNAP_IDE_TARGET)
		{
			snapPoint.linkSprite(dragSprite);
			SoundManager.playSound(Assets.s4_2_Sound);
			dragSprite = null;
			int resultaatEvaluatie = evalueerAntwoord();
			switch (resultaatEvaluatie)
			{
				case -1: timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER_TO_LOW, 2, 5);
						 setGameState(Gamestate.gsShowWrongAnswerToLow);
						 break;
				case  0: timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 2, 5);
					 	 setGameState(Gamestate.gsShowCorrectAnswer);
						 break;
				case  1: timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER_TO_HIGH, 2, 5);
						 setGameState(Gamestate.gsShowWrongAnswerToHigh);
						 break;
				default: break;		// prevent a compiler warning
			}

			return true;
		}
		else if (snapPoint.getSprite() == null)
		{	// snappoint is free ==> just drop object
			// A free bench slot takes the package without any evaluation.
			snapPoint.linkSprite(dragSprite);
			SoundManager.playSound(Assets.s4_2_Sound);
			dragSprite = null;
			return true;
		}
		else
		{
			// The reply false is the only case where the drop is refused.
			SoundManager.playErrorSound();
			return false;
		} // reject drop ==> DropApi will make sure marker sprite is relinked
	}

	@Override
	public AutoMoveReply autoMoveObject(DESnappoint snappoint) 
	{
		// Automatic moves are never offered.
		return AutoMoveReply.amrNone;
	}


	@Override
	public RestoreObjectReply restoreDragObject(DESnappoint homeSnappoint)
	{

		// dragSprite slides back to its home slot. When the slide completes in handleTimer, the
		// state goes back to touch control without an evaluation.
		startObjectSliding(dragSprite, homeSnappoint);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
		return RestoreObjectReply.rorSliding;

	}


	// Sliding

	private void startObjectSliding(DESprite sprite, DESnappoint slideToSnappoint)
	{
		this.slideToSnappoint = slideToSnappoint;
		slidingXStart = sprite.getLeft();
		slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
		slidingYStart = sprite.getTop();
		slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
		// Duration is the straight-line distance divided by 10. For example, deltas of 300 and 400
		// give 500, so slidingMaxTime is 50. Any distance under 10 gives 0, and the next
		// updateSliding call finishes the slide at once.
		slidingMaxTime = (int)Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
	}

	private boolean updateSliding(int time, int counter)
	{
		if (time<0) return false;
		if (slidingSprite==null) throw new RuntimeException("slidingSprite == null");

		// Linear interpolation with the multiplication done first to keep integer precision. For
		// example, start 100, delta 300, maxTime 50 and time 25 give 100 + 7500 / 50 = 250.
		if (time < slidingMaxTime) // is sliding still active
		{
			slidingSprite.setLeft(slidingXStart + slidingXDelta * time / slidingMaxTime);
			slidingSprite.setTop(slidingYStart + slidingYDelta * time / slidingMaxTime);

			return true;
		}
		else
		{
			if (slideToSnappoint == null) throw new RuntimeException("slideToSnappoint == null");
			// The final position is set by linking the sprite to the snappoint, not by the
			// interpolation.
			slideToSnappoint.linkSprite(slidingSprite);
			slidingSprite = null;
			SoundManager.playSound(Assets.s4_2_Sound);
			return false;
		}
	}


	private void initGUI()
	{
		if (SessionParams.getInstance().getTopLevel() > 10)
			bordCount = 5;

		snapManager = new DESnapManager();
		dragSprite = new DESprite();

		// loadPictures must run first: makeSnappoints places the pan snappoint from schaalSpriteR,
		// and the sampling below reads opgaveSprites[0].
		loadPictures();
		makeSnappoints();

		vervangKleur = opgaveSprites[0].getPixel(scale(5), scale(5));
	}

	/**
	 * Builds the touch control and its snappoints, all 110 by 60 scaled. The pan snappoint is
	 * centred horizontally over the right pan, with its bottom edge on the pan's top edge. It is
	 * registered as both source and target, so a package on the pan can be picked up again.
	 */
	private void makeSnappoints()
	{
		// create touch control
		touchControl = new DETouchControl(snapManager, this);
		// Snap sprite template
		DESnappoint snapSourcePoint = new DESnappoint(0, 0, scale(110), scale(60));

		// --- Bord ANCHOR IDE = 1--- //
		DESnappoint anchorTarget = new DESnappoint(snapSourcePoint, SNAP_IDE_TARGET, schaalSpriteR.getLeft() + (schaalSpriteR.getWidth() - scale(110)) / 2, schaalSpriteR.getTop() - scale(60));

		snapManager.addSnapPoint(anchorTarget);
		touchControl.addTarget(SNAP_IDE_TARGET);
		touchControl.addSource(SNAP_IDE_TARGET);

		DESnappoint pakjeSourcePoint = new DESnappoint(0, 0, scale(110), scale(60));

		for (int i = 0; i < bordCount; i++)
		{
			// Slot i lies at homePosX[i], y 318 unscaled, the same spot as decorpakjeSprites[i].
			// For example, i = 0 gives ide 4 at scaleX(139).
			DESnappoint pakjeAnchor = new DESnappoint(pakjeSourcePoint, SNAP_IDE_SOURCE + i, scaleX(homePosX[i]), scaleY(318));
			snapManager.addSnapPoint(pakjeAnchor);
			touchControl.addSource(SNAP_IDE_SOURCE + i);
			touchControl.addTarget(SNAP_IDE_SOURCE + i);
		}
	}

	private void loadPictures()
	{
		SVGChangeColors changeColors = new SVGChangeColors();
		// These colour changes apply only to the decor copies of the package, which are drawn in
		// greys under the bench slots.
		changeColors.addColorChange(Color.rgb(255, 0, 0), Color.rgb(153, 153, 153));
		changeColors.addColorChange(Color.rgb(0, 0, 0), Color.rgb(179, 179, 179));

		decorSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/decor.svg", null, getScaleFactor()));

		weegschaalSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/weegschaal.svg", null, getScaleFactor()));
		weegschaalSprite.setLeft(scaleX(205));
		weegschaalSprite.setTop(scaleY(20));
		weegschaalSprite.setVisible(true);


		schaalSpriteL = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/schaal.svg", null, getScaleFactor()));
		schaalSpriteL.setLeft(scaleX(205));
		schaalSpriteL.setTop(scaleY(193));
		schaalSpriteL.setVisible(true);


		schaalSpriteR = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/schaal.svg", null, getScaleFactor()));
		schaalSpriteR.setLeft(scaleX(489));
		schaalSpriteR.setTop(scaleY(123));
		schaalSpriteR.setVisible(true);


		gewichtSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/gewicht.svg", null, getScaleFactor()));
		gewichtSprite.setLeft(schaalSpriteL.getLeft()+((schaalSpriteL.getWidth() - gewichtSprite.getWidth())/2));
		gewichtSprite.setTop(schaalSpriteL.getTop()-gewichtSprite.getHeight());
		gewichtSprite.setVisible(true);

		foutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/neen.svg", null, getScaleFactor()));
		foutSprite.setLeft(scaleX(39));
		foutSprite.setTop(scaleY(0));
		foutSprite.setVisible(false);

		weegschaalEvalSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/w01.svg", null, getScaleFactor()));
		weegschaalEvalSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/w02.svg", null, getScaleFactor()));
		weegschaalEvalSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/w03.svg", null, getScaleFactor()));
		weegschaalEvalSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/w04.svg", null, getScaleFactor()));
		weegschaalEvalSprite.setLeft(scaleX(357));
		weegschaalEvalSprite.setTop(scaleY(41));
		weegschaalEvalSprite.setActivePixmap(0);
		weegschaalEvalSprite.setVisible(true);

		handSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/handen.svg", null, getScaleFactor()));
		handSprite.setLeft(scaleX(60));
		handSprite.setTop(scaleY(141));
		handSprite.setVisible(true);



		for (int i = 0; i < bordCount; i++)
		{
			// Created uncoloured and hidden. initGame replaces the pixmap with a coloured one,
			// makes the sprite visible and overwrites this tag with the answer value.
			opgaveSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/pakje.svg", null, getScaleFactor()));
			opgaveSprites[i].setActivePixmap(0);
			opgaveSprites[i].setVisible(false);
			opgaveSprites[i].setTag(i);

			decorpakjeSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/pakje.svg", changeColors, getScaleFactor()));
			decorpakjeSprites[i].setTop(scaleY(318));
			decorpakjeSprites[i].setLeft(scaleX(homePosX[i]));
			decorpakjeSprites[i].setVisible(true);
		}
	}

	private void initGame()
	{

		lockscreen =true;// voorkomt teken de nog niet in oplossing gerealiseerde specificatie zoals pakjes op de bank van de decor of schalen niet op de juiste plek
		accelerationCount = 0;

		List<Integer> positionList = new ArrayList<>();
		List<Integer> colorList = new ArrayList<>();


		// Puts the pans back at their start heights, since the answer animations move them.
		schaalSpriteR.setTop(scaleY(123));
		schaalSpriteL.setTop(scaleY(193));

		// A fresh pixmap is needed because setTextOnPixmap paints into the bitmap itself; reusing
		// it would leave the previous number underneath.
		gewichtSprite.clearPixmaps();
		gewichtSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/gewicht.svg", null, getScaleFactor()));
		gewichtSprite.setTop(schaalSpriteL.getTop()-gewichtSprite.getHeight()); // needs to be initialized every time the size of gewicht is changed.

		weegschaalEvalSprite.setActivePixmap(0);

		foutSprite.setVisible(false);

		// object sprites
		for (int i=0; i < 5; i++)
		{
			colorList.add(i);
		}
		// Only the first bordCount shuffled indexes are used, so each package gets a distinct
		// colour.
		Collections.shuffle(colorList);

		for(int i = 0; i < bordCount; i++)
		{
			opgaveSprites[i].setVisible(true);
			// Replaced for the same reason as the weight pixmap: the previous expression text is
			// painted into the old one.
			opgaveSprites[i].clearPixmaps();

			SVGChangeColors changeColors = new SVGChangeColors(vervangKleur, COLORMAP[colorList.get(i)]);
			opgaveSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/pakje.svg", changeColors, getScaleFactor()));
		}


		// Opvullen van de lijst met willekeurige volgordes van plaatsing op de bank
		for (int i=0; i<3; i++)
		{
			positionList.add(i);
		}
		Collections.shuffle(positionList);

		// Empties the pan left over from the previous round.
		snapManager.getSnappointByIde(SNAP_IDE_TARGET).unlinkSprite();
		snapManager.getSnappointByIde(SNAP_IDE_TARGET).setEnabled(true);

		List<Integer> myList = new ArrayList<>();
		for (int i=0; i<bordCount; i++)
		{
			myList.add(i);
		}
		// Slot i receives sprite myList.get(i), and the snappoint tag records that index, so
		// sprite 0, which carries opgave[0], lands in a random slot. For example, with three
		// packages [2, 0, 1] puts sprite 2 at ide 4, sprite 0 at ide 5 and sprite 1 at ide 6.
		Collections.shuffle(myList);

		for(int i=0; i< bordCount; i++)
		{
			int iPos=myList.get(i);
			snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setSprite(opgaveSprites[iPos]);
			snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).getSprite().setEnabled(true);
			snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setEnabled(true);
			snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setTag(iPos);
		}

		// Must run before the text below is drawn, which reads the new opgave values.
		Maakoefening();

		// The weight's number is centred on the scaled point (45, 65), in black.
		setTextOnPixmap(String.valueOf(opgave[0].getzValue()), gewichtSprite.getPixmap(), scale(45), scale(65),TEXTCOLORMAP[3]);

		for (int i=0; i<bordCount; i++)
		{
			// An x of -1 centres the expression horizontally. The text colour uses the same
			// shuffled index as the fill. The tag set next is the value that evalueerAntwoord
			// compares with the weight.
			setTextOnPixmap(opgave[i].getxValue()+" "+opgave[i].getOperand()+" "+opgave[i].getyValue(), opgaveSprites[i].getPixmap(), scale(41), -1, TEXTCOLORMAP[colorList.get(i)]);
			opgaveSprites[i].setTag(opgave[i].getzValue()); // berekend antwoord van teken sprite
		}
		lockscreen =false;
	}

	// Create marker pixmap for touch control
	private Pixmap createMarker(Rect rect, int lineWidth, int lineColor, Paint.Style style)
	{
		// One extra pixel in each direction, so the rectangle edges drawn at x = width and y =
		// height fall inside the bitmap.
		Bitmap markerBitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(style);
		paint.setColor(lineColor);

		if (markerBitmap != null)
		{
			Canvas canvas = new Canvas(markerBitmap);
			canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
			return new AndroidPixmap(markerBitmap, Graphics.PixmapFormat.ARGB8888);
		}
		return null;
	}

	@Override
	protected void drawGUI()
	{
		// While an exercise is being built, nothing is drawn and the previous frame stays on
		// screen.
		if (!lockscreen)
		{
			Graphics gfx = game.getGraphics();
			gfx.clear(Color.BLACK);
			gfx.drawPixmap(decorSprite.getPixmap(), scaleX(0), scaleY(0));

			for (int i = 0; i < bordCount; i++)
			{
				// The grey decor packages are drawn before any sprite, so packages sitting in
				// their slots cover them.
				gfx.drawPixmap(decorpakjeSprites[i].getPixmap(), decorpakjeSprites[i].getLeft(), decorpakjeSprites[i].getTop());
			}

			gfx.drawPixmap(weegschaalSprite.getPixmap(), weegschaalSprite.getLeft(), weegschaalSprite.getTop());
			gfx.drawPixmap(schaalSpriteL.getPixmap(), schaalSpriteL.getLeft(), schaalSpriteL.getTop());
			gfx.drawPixmap(schaalSpriteR.getPixmap(), schaalSpriteR.getLeft(), schaalSpriteR.getTop());
			if (gewichtSprite.isVisible()) gfx.drawPixmap(gewichtSprite.getPixmap(), gewichtSprite.getLeft(), gewichtSprite.getTop());
			if (foutSprite.isVisible()) gfx.drawPixmap(foutSprite.getPixmap(), foutSprite.getLeft(), foutSprite.getTop());
			if (weegschaalEvalSprite.isVisible()) gfx.drawPixmap(weegschaalEvalSprite.getPixmap(), weegschaalEvalSprite.getLeft(), weegschaalEvalSprite.getTop());

			// Snappoint sprites are painted after the pans, so a package on the pan lies over it.
			// handSprite is painted after them and covers them.
			snapManager.paintSprites(gfx);
			if (handSprite.isVisible()) gfx.drawPixmap(handSprite.getPixmap(), handSprite.getLeft(), handSprite.getTop());

			// paint markers
			DESnappoint errorSnappoint = touchControl.getErrorSnappoint();
			DESnappoint markerSnappoint = touchControl.getMarkedSnappoint();
			if (markerSnappoint != null)
			{
				// Marker pixmaps are rebuilt only when the marked snappoint object changes.
				if (markerSnappoint != displayedMarker)
				{
					markerPixmap = createMarker(markerSnappoint.getRect(),1, Color.WHITE, Paint.Style.STROKE);
					displayedMarker = markerSnappoint;
				}
				gfx.drawPixmap(markerPixmap, markerSnappoint.getxPos(), markerSnappoint.getyPos());
			}
			if (errorSnappoint != null)
			{
				if (errorSnappoint != displayedError)
				{
					// The error frame is 5 pixels wide.
					errorPixmap = createMarker(errorSnappoint.getRect(),5,Color.RED, Paint.Style.STROKE);
					displayedError = errorSnappoint;

				}
				gfx.drawPixmap(errorPixmap, errorSnappoint.getxPos(), errorSnappoint.getyPos());
			}

			if (dragSprite!=null)  // Leave this at the end of this routine, that the drag sprite appears on top of the snap sprites
			{
				gfx.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
			}
			else if (slidingSprite != null)
			{
				gfx.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
			}
		}
	} // fin draw

	/**
	 * While counter is below 8, each step lowers the right pan and its package by 5 scaled pixels
	 * and raises the left pan and the weight by the same amount. After that it plays the sound,
	 * shows frame 3 and returns false, so handleTimer cancels the timer.
	 */
	boolean updateAnimateCorrectAnswer(int counter)
	{
		if (counter < 8)
		{
			schaalSpriteR.setTop(schaalSpriteR.getTop() + scale(5));
			// The package on the pan moves with it. This requires a sprite on the pan, which the
			// drop or slide has just linked.
			snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().setTop(snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTop() + scale(5));

			schaalSpriteL.setTop(schaalSpriteL.getTop() - scale(5));
			gewichtSprite.setTop(gewichtSprite.getTop() - scale(5));
			return true;
		}
		else
		{
			SoundManager.playSound(correctAnswerSound);
			weegschaalEvalSprite.setActivePixmap(3);
			return false;
		}
	}

	/**
	 * Tilts the pans for counter 0 and 1, then blinks foutSprite on at 2, off at 6, on at 10 and
	 * off at 14, with the sound at 5. At 14 it shows frame 1 and returns false.
	 */
	boolean updateAnimateWrongAnswerToLow(int counter)
	{
		if (counter < 2)
		{
			schaalSpriteR.setTop(schaalSpriteR.getTop() + scale(5));
			snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().setTop(snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTop() + scale(5));

			schaalSpriteL.setTop(schaalSpriteL.getTop() - scale(5));
			gewichtSprite.setTop(gewichtSprite.getTop() - scale(5));
		}
		if (counter == 2) foutSprite.setVisible(true);
		if (counter == 5) SoundManager.playSound(wrongAnswerSound);
		if (counter == 6) foutSprite.setVisible(false);
		if (counter == 10) foutSprite.setVisible(true);
		if (counter == 14)
		{
			foutSprite.setVisible(false);
			weegschaalEvalSprite.setActivePixmap(1);
			// The sprite carrying opgave[0], whose value equals the weight, is moved next to
			// handSprite's position.
			opgaveSprites[0].setTop(scaleY(142));
			opgaveSprites[0].setLeft(scaleX(40));

			return false;

		}
		else
			return true;
	}

	/**
	 * Keeps lowering the right pan while counter is below 14. At 14 the pan snaps to the left
	 * pan's start height and the sound plays. foutSprite shows at 13, hides at 17 and shows at 21.
	 * At 25 frame 2 is shown, opgave[0]'s sprite moves next to the hands and the method returns
	 * false.
	 */
	boolean updateAnimateWrongAnswerToHigh(int counter)
	{

		if (counter < 14)
		{
			schaalSpriteR.setTop(schaalSpriteR.getTop() + scale(5));
			snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().setTop(snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTop() + scale(5));

			schaalSpriteL.setTop(schaalSpriteL.getTop() - scale(5));
			gewichtSprite.setTop(gewichtSprite.getTop() - scale(5));
		}
		if (counter == 14)
		{
			schaalSpriteR.setTop(scaleY(193));
			// Rests the package on top of the pan: its top is the pan top minus its own height.
			snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().setTop(schaalSpriteR.getTop() - snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getHeight());

			SoundManager.playSound(wrongAnswerSound);
		}
		if (counter == 13) foutSprite.setVisible(true);
		if (counter == 17) foutSprite.setVisible(false);
		if (counter == 21) foutSprite.setVisible(true);

		if (counter == 25)
		{
			foutSprite.setVisible(false);
			weegschaalEvalSprite.setActivePixmap(2);
			opgaveSprites[0].setTop(scaleY(142));
			opgaveSprites[0].setLeft(scaleX(40));
			return false;
		}
		else
			return true;
	}



	/**
	 * Draws text into the pixmap's own bitmap by copying its pixels into a new ARGB_8888 bitmap,
	 * drawing on that with a Canvas, and copying the result back. The pixmap must be an
	 * AndroidPixmap, or the cast throws.
	 */
	void setTextOnPixmap(String text, Pixmap pixmap, int xPosText, int yPosText, int textColor)
	{
		Rect textBounds = new Rect();

		// draw on a mutable copy of the pixmap bitmap, then copy the pixels back
		AndroidPixmap androidPixmap = (AndroidPixmap) pixmap;
		Bitmap renderBitmap = Bitmap.createBitmap(androidPixmap.bitmap.getWidth(), androidPixmap.bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Paint paint = new Paint() ;

		// Four bytes per pixel, which matches ARGB_8888 and assumes the source bitmap uses that
		// format.
		ByteBuffer buffer = ByteBuffer.allocate(androidPixmap.bitmap.getHeight() * androidPixmap.bitmap.getWidth() * 4);
		androidPixmap.bitmap.copyPixelsToBuffer(buffer);
		((Buffer) buffer).position(0);

		// A pixel copy moves the buffer position past the data, so the buffer is rewound before
		// each copy. The cast to Buffer calls Buffer.position, which exists on every Java runtime.
		renderBitmap.copyPixelsFromBuffer(buffer);

		Canvas canvas = new Canvas(renderBitmap);

		paint.setTypeface(game.getTypeface());
		paint.setTextSize(scale(21));
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.getTextBounds(text, 0, text.length(), textBounds);

		int xPos=0;
		int yPos=0;

		// A value of -1 centres the text on that axis; any other value is the centre point. For
		// example, a bitmap 110 wide with text 50 wide gives xPos 30, and xPosText 45 with the
		// same text gives 20.
		if (xPosText == -1)
		{
			xPos = ((renderBitmap.getWidth() - textBounds.width()) / 2);
		}
		else
		{
			xPos = xPosText - (textBounds.width() / 2);
		}
		if (yPosText == -1)
		{
			yPos = ((renderBitmap.getHeight() - textBounds.height()) / 2);
		}
		else
		{
			yPos = yPosText - (textBounds.height() / 2);
		}
		// For text above the baseline, textBounds.top is negative. Subtracting left and top places
		// the top-left of the text's bounds at (xPos, yPos).
		canvas.drawText(text, -textBounds.left + xPos, -textBounds.top + yPos, paint);

		((Buffer) buffer).position(0);
		renderBitmap.copyPixelsToBuffer(buffer);

		((Buffer) buffer).position(0);
		// Writing back into the original bitmap makes the text part of the sprite's pixmap.
		androidPixmap.bitmap.copyPixelsFromBuffer(buffer);

	}

	/**
	 * Generates opgave[0], the exercise the weight shows, then regenerates each other exercise
	 * until the check below passes. The distractors are compared only with opgave[0], not with
	 * each other.
	 */
	private void Maakoefening()
	{
		ActionParams.getInstance().setScenario(4);
		// Genereer opgave nummero 0
		opgave[0] =Opgave.genereerEenOpgave(4, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());

		//controleer of de volgende opgaven niet eenzelfde patroon hebben.
		boolean bGelijkeOpgave;
		for(int i =1; i < bordCount; i++)
		{
			// opgave[i] is regenerated while it has the same operand and y as opgave[0], or while
			// its operation applied to opgave[0]'s x and its own y also gives opgave[0]'s z.
			do
			{
				bGelijkeOpgave=false;
				opgave[i] =Opgave.genereerEenOpgave(4, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
				if((opgave[0].getOperand().equals(opgave[i].getOperand())  // controleer de operand
						&&(opgave[0].getyValue()==opgave[i].getyValue())))  // en controleer y
				{
					bGelijkeOpgave = true;
				}
				else
				{
					// The four cases apply addition, subtraction, multiplication and division to
					// opgave[0]'s x and the candidate's y. For example, if opgave[0] is 2 times 3
					// giving 6, a candidate using addition with y 4 is rejected because 2 + 4 is
					// 6.
					switch (opgave[i].getOperation())
					{
						case 1:		// optellen
							if((opgave[0].getxValue()+opgave[i].getyValue())==opgave[0].getzValue())
							{
								bGelijkeOpgave = true;
							}
							break;
						case 2:
							if((opgave[0].getxValue()-opgave[i].getyValue())==opgave[0].getzValue())
							{
								bGelijkeOpgave = true;
							}
							break;
						case 3:
							if((opgave[0].getxValue()*opgave[i].getyValue())==opgave[0].getzValue())
							{
								bGelijkeOpgave = true;
							}
							break;
						case 4:
							if (Float.compare((float)(opgave[0].getxValue() / opgave[i].getyValue()), (float)opgave[0].getzValue())==0) //gehele deling
							{
								bGelijkeOpgave = true;
							}
							break;
					}
				}
			}
			while(bGelijkeOpgave);
		}
	}

	/**
	 * Compares the tag of the sprite on the pan with opgave[0]'s value and returns 0 if equal, -1
	 * if lower and 1 if higher. For example, weight 7 and tag 5 give -1, the too-low animation. A
	 * sprite must be linked to the pan.
	 */
	private int evalueerAntwoord()
	{
		int resultaatEvaluatie = 0; //0 is juist; -1 is te laag; 1 is te hoog.
		if (snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTag() == opgave[0].getzValue())
			resultaatEvaluatie = 0;
		else
		{
			if (snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTag() < opgave[0].getzValue())
				resultaatEvaluatie = -1;
			else if (snapManager.getSnappointByIde(SNAP_IDE_TARGET).getSprite().getTag() > opgave[0].getzValue())
				resultaatEvaluatie = 1;


		}
		return resultaatEvaluatie;
	}
}
