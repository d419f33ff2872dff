/*
 * Runs one arithmetic exercise screen. Five apple sprites are labelled with the two operands, the
 * operation sign, "=" and the result, and they appear one by one in five source slots; the child
 * arranges them in five holes to form a true equation. Touch input goes through DETouchControl,
 * which calls back into the DETouchInterface methods here to tap-move, drag, drop or restore
 * apples, and each move is animated by a repeating sliding timer. The gameState field drives
 * everything: update() reads touch and tilt input per frame, handleTimer() advances the apple,
 * sliding, correct and wrong animations, and each timer handler throws if it fires in any other
 * state. Pressing the confirm button compares the tag sequence in the holes with the accepted
 * orders for the current operation.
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

public class Scen3Screen extends ScaledScreen implements DETouchInterface {
	/**
	 * Index this screen has in Settings.nextRandomScenario(); when a new exercise draws a
	 * different index, the screen hands over to that scenario.
	 */
	private static final int SCENARIO_IDX = 2;
	
	/**
	 * Marker and error outlines are cached together with the snappoint they were built for, so
	 * drawGUI only rebuilds a pixmap when the marked or error snappoint changes identity.
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;
	
	/**
	 * Every state except gsObjectSliding and gsRestoreSliding is entered through setGameState;
	 * those two go through setStateSliding, and setGameState throws for them.
	 */
	enum Gamestate {
		gsNone,
		gsFirstExercise,
		gsNewExercise,
		gsTouchControl,
		gsObjectSliding,
		gsRestoreSliding,
		gsShowWrongAnswer,
		gsShowCorrectAnswer,
		gsShowcorrectAnswerDone, 
		gsPosNotFree,
		gsAnimateApple,
		gsAnimateAppleDone,
		gsPatternDelay
	}

	private Gamestate gameState = Gamestate.gsNone;
	
	
	/**
	 * The five holes that form the answer row; their positions are also the positions of target
	 * snappoints 1 to 5.
	 */
	private final DESprite [] 	holeSprites = new DESprite[5];					
	/**
	 * Apple i carries the term with tag i+1: 1 first operand, 2 sign, 3 second operand, 4 "=", 5
	 * result. Frames 0 to 7 are the growing animation and frame 8 holds the text.
	 */
	private final DESprite [] 	appelSprites = new DESprite[5];					
	/**
	 * Feedback sprite with frames 0 and 1 for a correct answer and frame 2 for a wrong one.
	 */
	private DESprite  	goedFoutSprite;					
	
	/**
	 * Source slot being animated, 0 to 4, added to SNAP_IDE_SOURCE to find its snappoint.
	 */
	private int animateAppleNumber = 0;
	/**
	 * Frames with a strong Z acceleration seen while the correct answer is on screen; reset by
	 * initGame.
	 */
	private int accelerationCount = 0;
	
	private DESnapManager 	 snapManager;
	private DETouchControl	 touchControl;
	private DESprite 		 dragSprite;
	private Pixmap 			 decorSprite;	 
	private DEPictureButton  confirmButton;
	private Opgave			 opgave;
	
	private int accelerationZ;
	
	///////////////////////////////////////////////////////////////////////
	//
	// Timing events for animation of snap point sprites
	//
	///////////////////////////////////////////////////////////////////////
	private static final int TIMER_POS_NOT_FREE			=	1;
	/**
	 * Each timer ID is valid in only one state (the sliding timer in two), and handleTimer throws
	 * a RuntimeException when an ID fires in any other state.
	 */
	private static final int TIMER_CORRECT_ANSWER		=	6;
	private static final int TIMER_OBJECT_SLIDING		=	2;
	private static final int TIMER_WRONG_ANSWER			=	3;
	private static final int TIMER_ANIMATE_APPLE        =   4;
	private static final int TIMER_PATTERN_DELAY        =   5;	
	
	/**
	 * While true, drawGUI paints nothing; it is set from gsNewExercise until initGame has finished
	 * building the next exercise.
	 */
	private boolean lockscreen = false;
	
	
	private DESprite slidingSprite = null;					// sprite actually sliding
	private DESnappoint slideToSnappoint;					// destination
	/**
	 * Snappoint ides 1 to 5 are the holes and 6 to 10 the source slots, so an ide below
	 * SNAP_IDE_SOURCE means a hole.
	 */
	private static final int SNAP_IDE_TARGET = 1;
	private static final int SNAP_IDE_SOURCE = 6;
	
	/**
	 * Start point and offset of the current slide, plus its duration, computed by
	 * startObjectSliding and read by updateSliding.
	 */
	private int slidingXStart = 0;
	private int slidingXDelta = 0;
	private int slidingYStart = 0;
	private int slidingYDelta = 0;
	private int slidingMaxTime  = 100;
	
	private Sound wrongAnswerSound;
	private Sound correctAnswerSound;
	
	/**
	 * Loads the correct and wrong sounds at index 3 of the Assets lists, builds all sprites and
	 * snappoints, then sets gsFirstExercise so the first update call creates the exercise. Leaving
	 * gsNone also clears the placeholder dragSprite made by initGUI.
	 */
	public Scen3Screen(Game game) {
		super(game);
		
		name = "Scenario 3";
		
		wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(3));
		correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(3));
		initGUI();
		setGameState(Gamestate.gsFirstExercise);
	}
	
	///////////////////////////////////////////////////////////////////////
	//
	//  handleTimer
	//   
	//////////////////////////////////////////////////////////////////////
	@Override
	protected void handleTimer(int timerID) {
	    invalidateScreen();									// timer event means repaint

		switch (timerID) {
			// Starts the apple animation from the first slot, the same way update does for a new
			// exercise.
			case TIMER_PATTERN_DELAY:
				if (gameState != Gamestate.gsPatternDelay)
					throw new RuntimeException("unexpected gamestate for timer event");
			    timers.cancelTimer(TIMER_PATTERN_DELAY);
			    
			    timers.createRepeatTimer(TIMER_ANIMATE_APPLE,10);
			    animateAppleNumber = 0;
			    setGameState(Gamestate.gsAnimateApple);
			break;	
			
			case TIMER_WRONG_ANSWER:

				if (gameState != Gamestate.gsShowWrongAnswer)
					throw new RuntimeException("unexpected gamestate for timer event");
				else if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))){
					timers.cancelTimer(TIMER_WRONG_ANSWER);					

					for (int i = 0; i < 5; i++)
						snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).unlinkSprite();					// unlink from targets
					for (int i = 0; i < 5; i++)
						snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setSprite(appelSprites[snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getTag()]);  // back to source position
					setGameState(Gamestate.gsTouchControl);
				}
				
			break;
			case TIMER_ANIMATE_APPLE:

			if (gameState != Gamestate.gsAnimateApple)
				throw new RuntimeException("unexpected gamestate for timer event");
			else if (!updateAnimateApple(timers.getElapsedCounter(TIMER_ANIMATE_APPLE))){
				timers.cancelTimer(TIMER_ANIMATE_APPLE);					

				if(animateAppleNumber < 4)
				{
					animateAppleNumber ++;
					timers.createRepeatTimer(TIMER_ANIMATE_APPLE,10);
				}
				else
				{
					setGameState(Gamestate.gsTouchControl);
				}
			}
			break;
			case TIMER_CORRECT_ANSWER:
			if (gameState != Gamestate.gsShowCorrectAnswer)
				throw new RuntimeException("unexpected gamestate for timer event");
			else if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))){
				timers.cancelTimer(TIMER_CORRECT_ANSWER);					

				setGameState(Gamestate.gsShowcorrectAnswerDone);

			}
			
			break;
			
			case TIMER_POS_NOT_FREE:
				if (gameState != Gamestate.gsPosNotFree)
					throw new RuntimeException("unexpected gamestate for timer event");
				// The one-shot error delay is over, and touch control is told through
				// rejectedTimingEvent before input resumes.
				touchControl.rejectedTimingEvent();
				setGameState(Gamestate.gsTouchControl);
			break;
		
			case TIMER_OBJECT_SLIDING:
				if (gameState != Gamestate.gsObjectSliding && gameState != Gamestate.gsRestoreSliding)
					throw new RuntimeException("unexpected gamestate for timer event");
				// updateSliding returns false once the slide time has passed and the sprite is
				// linked to its destination.
				if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
					timers.cancelTimer(TIMER_OBJECT_SLIDING);					// sliding is complete
					if (gameState == Gamestate.gsObjectSliding) {				// MoveMarkedObject
						// A tap-move into a hole sets that hole's tag to -1 and plays the clack
						// sound; a move into a source slot returns to touch control without
						// either.
						if(slideToSnappoint.getIde() < SNAP_IDE_SOURCE)
						{
							slideToSnappoint.setTag(-1);
							SoundManager.playClackSound();
						    setGameState(Gamestate.gsTouchControl);
						}
						else
						{
							setGameState(Gamestate.gsTouchControl);
						}
						
					} else if (gameState == Gamestate.gsRestoreSliding) {		// RestoreDragObject
						setGameState(Gamestate.gsTouchControl);
					} 
					// Sent after every completed slide, tap-move or restore alike, once the state
					// is back to gsTouchControl.
					touchControl.slidingCompleteEvent();
				}
			break;	
			

	    default:
	    	
	    } // end switch
	} // end TimerEvent
	
	///////////////////////////////////////////////////////////////////////
	//
	//  update
	//   
	//////////////////////////////////////////////////////////////////////
	@Override 
	public void update(float deltaTime) {
		// The two exercise-setup states and gsAnimateAppleDone are handled without reading input;
		// every other state samples the accelerometer and drains the key and touch queues.
		super.update(deltaTime);
	    switch (gameState) {
	    	case gsAnimateAppleDone:
	    		setGameState(Gamestate.gsTouchControl);
	    		break;
	    	case gsNewExercise:
	    		// Both sounds are disposed before activateScenario and the method returns at once;
	    		// only when the draw gives this screen's own index is the next exercise built
	    		// here.
	    		int scenario = Settings.nextRandomScenario();
	    		if(scenario != SCENARIO_IDX)
	    		{
	    			correctAnswerSound.dispose();
	    			wrongAnswerSound.dispose();
	    			game.activateScenario(scenario);
	    			return;
	    		}
	    		initGame();
	    		
	    		
			    timers.createRepeatTimer(TIMER_ANIMATE_APPLE,10);
			    animateAppleNumber = 0;
			    setGameState(Gamestate.gsAnimateApple);
	    		break;
	    	case gsFirstExercise:
	    		invalidateScreen();
	    		initGame();
	    		
			    timers.createRepeatTimer(TIMER_ANIMATE_APPLE,10);
			    animateAppleNumber = 0;
			    setGameState(Gamestate.gsAnimateApple);
	    		break;
	    		
	    	default:
	    		accelerationZ = (int) game.getInput().getAccelZ();
	    		// Frames with Z acceleration above 12 are counted only while the correct answer is
	    		// shown. The count is not reset on frames below the threshold, so the eleventh
	    		// such frame in total, not in a row, starts a new exercise.
	    		if(gameState == Gamestate.gsShowcorrectAnswerDone && 
	    		    accelerationZ > 12)
	    		{
	    			accelerationCount++; 
	    			if(accelerationCount > 10)
	       		    	setGameState(Gamestate.gsNewExercise);
	    		}
	   		
	    		// Key events are read and ignored on this screen.
	    		game.getInput().getKeyEvents();
	    		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();  // read touch events from queue

	    		// Touches in states other than gsTouchControl and gsShowcorrectAnswerDone are
	    		// consumed and ignored; once a touch changes the state, the rest of the batch
	    		// falls through the same way.
	    		for (int touchIdx = 0; touchIdx < touchEvents.size(); touchIdx++) {
	    			Input.TouchEvent event = touchEvents.get(touchIdx);
	 				switch (gameState) {
	 					case gsTouchControl:					    		
	 						// The confirm button only sees events that touch control reports as
	 						// tcrNone.
	 						switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
	 							case tcrNone:							// no change of screen
									invalidateScreen();
									switch(confirmButton.handleTouchEvent(event.type, event.x, event.y))
					                {
						                case berButtonEntry:
						                	invalidateScreen();
						                    break;
						                case berButtonArmed:
						                	invalidateScreen();
						                    break;
						                case berButtonShoot:
						                	invalidateScreen();
						                	
						                	// evaluate the answer
						                	if(evalueerAntwoord()){
						                		
						                		
						                	   timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 10);  
						                       setGameState(Gamestate.gsShowCorrectAnswer);
						                	}
						                	else
						                	{
							            	   timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 5, 50);  
						                	   setGameState(Gamestate.gsShowWrongAnswer);
						                	}
						                	 
						                    break;
						                case berButtonExit:	
						                	invalidateScreen();
						                    break;
						                default:
					                } 
	 								break;
	 							default:											// all other change screen
	 								invalidateScreen();
	 						} // end switch result
	 						break;
	 					case gsShowcorrectAnswerDone:
	 				    	if (event.type == Input.TouchEvent.TOUCH_DOWN) {
						    	invalidateScreen();
	 				    		setGameState(Gamestate.gsNewExercise);
	 				    	}
	 						break;
	 				} // end switch state
	    		} // end for
	    	
	    } // end switch			    	
	} // end update
	
	
	/**
	 * Ignores a repeat of the current state. Entering gsNewExercise locks drawing and leaves
	 * dragSprite and slidingSprite as they are; every other listed state drops both, so drawGUI
	 * stops painting a dragged or sliding apple.
	 */
	private void setGameState(Gamestate newState) {
		if (gameState == newState)
			return;
		switch (newState) {											// new state
			case gsNewExercise:
				lockscreen = true;
				break;
			case gsFirstExercise:
			case gsAnimateAppleDone:
			case gsTouchControl:									// object may be replaced by user
			case gsShowcorrectAnswerDone:
			case gsNone:
			case gsShowWrongAnswer:
			case gsShowCorrectAnswer:
			case gsAnimateApple:
			case gsPatternDelay:
			case gsPosNotFree:
				dragSprite    = null;
			    slidingSprite = null;
				break;
		    default:												// sliding states are set by setStateSliding
				throw new RuntimeException("unexpected default case");
		}
		gameState = newState;
	} // end setGameState
	
	
	/**
	 * Requires a non-null sprite and throws otherwise. Entering a sliding state moves the apple
	 * from dragSprite to slidingSprite, so drawGUI paints it through the sliding branch while the
	 * timer moves it.
	 */
	private void setStateSliding(Gamestate state, DESprite sprite) {		// "virtual" state of sprite during siliding
		if (sprite == null)
			throw new RuntimeException("Sprite is null");
		if (gameState == state)
			return;
		switch (state) {
			case gsObjectSliding:									// an object is moved from slot to slot
			case gsRestoreSliding:									// a free marked object is put back into slot
				dragSprite = null;									// no dragging of object in this mode
				slidingSprite = sprite;
				gameState = state;									// ... , but awaiting time event for animation
			break;
		default:
		throw new RuntimeException("unexpected default case");		
		}
	}
	///////////////////////////////////////////////////////////////////////
	//
	//  implements callbacks from DETouchInterface
	//   
	//////////////////////////////////////////////////////////////////////
	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint source, DESnappoint target) {		// move to empty snappoint (Tap)
		MoveMarkedReply result;
		DESprite sprite;
		
		if (target.getSprite() != null) {							// target occupied -> correction
			timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);		// set timer
			SoundManager.playErrorSound();
			setGameState(Gamestate.gsPosNotFree);					// at least state have to be set for wait of timer
			result = MoveMarkedReply.mmrRejectedTiming;
		} else {								// position is free -> sliding to target							
			// startObjectSliding reads the sprite's current left and top, so the slide begins
			// where the apple sits in its source.
			sprite = source.unlinkSprite();							// unlink from source
			
			startObjectSliding(sprite, target);
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);			// drive sliding timer
			SoundManager.playClickSound();
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			result = MoveMarkedReply.mmrSliding;
		} // end if posFree
		return result;
	} // end MoveMarkedObject

	
	
	@Override
	public boolean startDragObject(DESnappoint source, int x, int y) {		// start drag a marked object to {x, y}
		boolean result;
		if (source.getSprite() != null) {	
			dragSprite = source.unlinkSprite();					// unlink to prevent another move					
			dragSprite.setLeft(x - dragSprite.getWidth() / 2);
			dragSprite.setTop(y - dragSprite.getHeight() / 2);
			
			result = true;
			SoundManager.playPickupSound();
		} else
			result = false;
		return result;
	} // end startDragObject


	@Override
	public void moveDragObject(DESnappoint source, int x, int y) {			// dragging a marked object
		if (source != null) {
			dragSprite.setLeft(x - dragSprite.getWidth() / 2);
			dragSprite.setTop(y - dragSprite.getHeight() / 2);
		}				
	} // end MoveDragObject


	@Override
	public boolean dropDragObject (DESnappoint target) {					// drop a dragged object on target 
		boolean result;
		if (target.getSprite() == null) {									// free position
			target.linkSprite(dragSprite);
			SoundManager.playClickSound();
			dragSprite = null;
			result = true;
		} else {
			SoundManager.playErrorSound();
			result = false;												// occupied position 
		}
		return result;
	} // end DropDragObject
	
		
	@Override
	public AutoMoveReply autoMoveObject(DESnappoint antwoord) {				// automatic move is not used
		return AutoMoveReply.amrNone;
	}
	
	///////////////////////////////////////////////////////////////////////
	//
	//  restoreDragObject
	//   
	//////////////////////////////////////////////////////////////////////
	@Override
	public RestoreObjectReply restoreDragObject (DESnappoint target) {
		// startObjectSliding must read dragSprite before setStateSliding clears it and hands the
		// sprite over to slidingSprite.
		startObjectSliding(dragSprite, target);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);			// start sliding to initial snapPoint
		setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
		return RestoreObjectReply.rorSliding;
	}

	
	/**
	 * Duration is the straight-line distance divided by 10 and truncated: a move of 300 across and
	 * 400 down gives distance 500 and slidingMaxTime 50. A move shorter than 10 gives 0, and
	 * updateSliding then links the sprite at once without dividing.
	 */
	private void startObjectSliding(DESprite sprite, DESnappoint target) {
		slideToSnappoint = target;									// destination
		slidingXStart = sprite.getLeft();
		
		slidingXDelta = target.getxPos() - slidingXStart;
		
		slidingYStart = sprite.getTop();
		slidingYDelta = target.getyPos() - slidingYStart;
		
		slidingMaxTime = (int) Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
	}
	
	/**
	 * Interpolates linearly with integer maths, multiplying before dividing: start 100, delta 200,
	 * max 50 and elapsed 25 give 100 + 200*25/50 = 200. Returns true while the slide runs, and
	 * false after linking the sprite to its destination or when elapsedTime is negative.
	 */
	private boolean updateSliding(int elapsedTime, int elapsedCounts) {
		boolean result = false;
		if (elapsedTime >= 0) {
			if (slidingSprite == null)
				throw new RuntimeException("slidingSprite == null");
			if (elapsedTime < slidingMaxTime) {
				slidingSprite.setLeft(slidingXStart + slidingXDelta * elapsedTime / slidingMaxTime);
				slidingSprite.setTop(slidingYStart + slidingYDelta * elapsedTime / slidingMaxTime);
				result = true;	// continue sliding, needs more update of position
			} else {		
				if (slideToSnappoint == null)
					throw new RuntimeException("slideToSnappoint == null");
				slideToSnappoint.linkSprite(slidingSprite);
				slidingSprite = null;
			}
		} 		
		return result;
	}

		
	
	
	///////////////////////////////////////////////////////////////////////
	//
	//  initGUI
	//   
	//////////////////////////////////////////////////////////////////////
	private void initGUI() {
		// makeTargets must run before makeSnappoints, since the hole snappoints copy their
		// positions from holeSprites. The confirm button is locked while its look is set and
		// unlocked afterwards.
		snapManager  = new DESnapManager();
		dragSprite   = new DESprite();

		confirmButton = new DEPictureButton(66, 41, "..", getScaleFactor());
		confirmButton.setLock(true);
		confirmButton.setLeft(scaleX(287));
		confirmButton.setTop(scaleY(343));
		confirmButton.setColorBorder(Color.TRANSPARENT);
		confirmButton.setColorFrame(Color.TRANSPARENT);
		confirmButton.setColorFrameSelected(Color.TRANSPARENT);
		confirmButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", getScaleFactor())).bitmap);
		confirmButton.setLock(false);
		
		
		
		makeTargets();
		makeSnappoints();
		loadPictures();
		
	} // end InitGUI
	
	/**
	 * All snappoints share the 65 by 65 scaled size of placemarker. Holes and source slots are
	 * each registered as both source and target, so an apple can be moved from a hole back to any
	 * slot or between holes.
	 */
	private void makeSnappoints() {
		
		// Unscaled top-left corners of source slots 6 to 10, passed through scaleX and scaleY.
		int xPositions[] = {  17, 174, 249, 308, 393, }; // source positions
		int yPositions[] = {  15, 2, 144, 31, 77, };
	
	    touchControl = new DETouchControl(snapManager, this);
	    
	    
		//	
		// Define snappoints and GUI objects here
		// add source and target lists to touch control
		//
		DESnappoint placemarker = new DESnappoint(0,0,scale(65), scale(65));
		
		for (int i = 0; i < 5; i++) {
			snapManager.addSnapPoint(new DESnappoint(placemarker, i+SNAP_IDE_TARGET, 
					holeSprites[i].getLeft(), holeSprites[i].getTop())); 
			touchControl.addTarget(i + SNAP_IDE_TARGET);
			touchControl.addSource(i + SNAP_IDE_TARGET);								
			
		}
		
		for (int i = 0; i < 5; i++) {
			snapManager.addSnapPoint(new DESnappoint(placemarker, i+SNAP_IDE_SOURCE,
			 scaleX(xPositions[i] ), scaleY( yPositions[i])));
			touchControl.addSource(i + SNAP_IDE_SOURCE);								
			touchControl.addTarget(i + SNAP_IDE_SOURCE);
		}
		
	} // end makeSnappoints
	
	/**
	 * Holes sit in one row at scaled y 250, with x at 260, 330, 400, 470 and 540.
	 */
	private void makeTargets() {
		for(int i = 0; i < 5; i++)
		{
			holeSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/target.svg", null, getScaleFactor() )); 
			holeSprites[i].setTop(scaleY(250));
			holeSprites[i].setLeft(scaleX(260 + i * 70));
			

		}
	}

	private void loadPictures()
	{

		decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/decor.svg", null, getScaleFactor() ); 
	
		// Frames 0 and 1 alternate during the correct-answer animation; frame 2 is shown for a
		// wrong answer.
		goedFoutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/goed1.svg", null, getScaleFactor() ));
		goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/goed2.svg", null, getScaleFactor() ));
		goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/fout.svg", null, getScaleFactor() ));
		goedFoutSprite.setLeft(scaleX(126));
		goedFoutSprite.setTop(scaleY(197));
		goedFoutSprite.setVisible(false);
		
		
		for(int i = 0; i < 5 ; i++)
		{
			appelSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A01.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A02.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A03.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A04.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A05.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A06.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A07.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A08.svg", null, getScaleFactor() ));
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A09.svg", null, getScaleFactor() ));
			// Tag i+1 is the digit evalueerAntwoord writes for this apple. Apples start hidden on
			// frame 0, and updateAnimateApple reveals them.
			appelSprites[i].setTag(i + 1);
			appelSprites[i].setActivePixmap(0);
			appelSprites[i].setVisible(false);
		}
	}
	
	/**
	 * Builds a new exercise while drawing is locked: resets the tilt count, empties the holes,
	 * deals the apples to the source slots in random order, then writes the new terms onto each
	 * apple's text frame and unlocks drawing.
	 */
	private void initGame() {
		lockscreen = true;
		accelerationCount = 0;
		
		List<Integer> appelIndex = new ArrayList<Integer>();
		
		for (int i = 0; i < 5; i++) {
			appelSprites[i].setVisible(false);
			// setTextOnPixmap draws into frame 8's bitmap in place, so a fresh A09 pixmap is added
			// each round before the new text is written.
			appelSprites[i].clearPixmap(8);
			appelSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/A09.svg", null, getScaleFactor() ));
			snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).unlinkSprite();
		}
		
		
		for (int i = 0; i < 5; i++) {
			appelIndex.add(i);										// 0...4
		}
		Collections.shuffle(appelIndex);									// randomize
		
		List<Integer> colorIndex = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			colorIndex.add(i);										// 0...4
		}
		Collections.shuffle(colorIndex);									// randomize
		
		// Source slot i gets apple colorIndex[i] and stores that index as its tag: with colorIndex
		// [3, 0, 4, 1, 2], slot ide 6 holds the "=" apple with tag 3. The wrong-answer reset reads
		// these tags to put every apple back.
		for (int i = 0; i < 5; i++) {
			int appel    = colorIndex.get(i);		
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setSprite(appelSprites[appel]);
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getSprite().setEnabled(true);
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setEnabled(true);
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setTag(appel);
		}

	
		
		// Maakoefening must run first, since it picks the operation and the opgave whose values
		// are written below.
		Maakoefening();
		String expression = Integer.toString(this.opgave.getxValue());
		// Apple 0 gets x, 1 the sign, 2 y, 3 "=" and 4 z, matching the tags 1 to 5 used in the
		// answer codes.
		setTextOnPixmap(expression, appelSprites[0].getPixmap(8));
		
		expression = SessionParams.getInstance().GetOperationAsOperand(ActionParams.getInstance().getOperation());
		setTextOnPixmap(expression, appelSprites[1].getPixmap(8));
		
		expression = Integer.toString(this.opgave.getyValue());
		setTextOnPixmap(expression, appelSprites[2].getPixmap(8));
		
		expression = "=";
		setTextOnPixmap(expression, appelSprites[3].getPixmap(8));
		
		expression = Integer.toString(this.opgave.getzValue());
		setTextOnPixmap(expression, appelSprites[4].getPixmap(8));
		
		for(int i = 0; i < 5; i++)
		{
			snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).setEnabled(true);
		}
		lockscreen = false;
	}
	
	/**
	 * Returns an outline pixmap one pixel wider and taller than the rectangle, drawn from 0,0 to
	 * its width and height, or null if the bitmap cannot be created.
	 */
	private Pixmap createMarker(Rect rectangle, int penThickness, int color, Paint.Style style) {
		int width  = rectangle.width()  + 1;					// sourrounding rectangle
		int height = rectangle.height() + 1;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Paint paint2 = new Paint();
		paint2.setStrokeWidth(penThickness);
		paint2.setStyle(style);
		paint2.setColor(color);
		Pixmap pixmap = null;
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			int margin = 0;
			canvas.drawRect(0 + margin, 0 + margin, 
					rectangle.width() - margin, rectangle.height() - margin, paint2);
			pixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
		}
		return pixmap;
	}
	///////////////////////////////////////////////////////////////////////
	//
	//  DrawGUI
	//   
	//////////////////////////////////////////////////////////////////////
	@Override
	protected void drawGUI() {
		// Paints nothing while lockscreen is set. Layers go from back to front: background,
		// feedback sprite, holes, placeholders, button, snapped apples, crosses and markers, and
		// the dragged or sliding apple last so it stays above everything.
		if(!lockscreen)
		{
			Graphics g = game.getGraphics();
			g.clear(Color.BLACK);  
			
			// Draw the background
			g.drawPixmap(decorSprite,  scaleX(1), scaleY(1));
			
			
			if(goedFoutSprite.isVisible())
				g.drawPixmap(goedFoutSprite.getPixmap(), goedFoutSprite.getLeft(), goedFoutSprite.getTop());
			
			
			for(int i = 0; i < 5; i++)
			{
				g.drawPixmap(holeSprites[i].getPixmap(), holeSprites[i].getLeft(), holeSprites[i].getTop());
			}
					    
			for(int i = 0; i < 5; i++)
			{
				// The first apple's frame 0 is drawn centred in every source slot as a
				// placeholder; with slot x 100, width 65 and frame width 45, it lands at 100 + 32
				// - 22 = 110.
				g.drawPixmap(appelSprites[0].getPixmap(0), snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getxPos() + snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getWidth() / 2 - appelSprites[0].getPixmap(0).getWidth() / 2, snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getyPos() + snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getHeight() / 2 - appelSprites[0].getPixmap(0).getHeight() / 2);
			}
		    g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
			snapManager.paintSprites(g);

			// Only one cross is painted, and the dragged snappoint wins over the restore
			// snappoint.
			if (touchControl.getDraggedSnappoint() != null) {
				snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE);
			} else if (touchControl.getRestoreSnappoint() != null) {
				snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE);
			}

			DESnappoint marked = touchControl.getMarkedSnappoint();
			if (marked != null) {
				// Rebuilt only when a different snappoint is marked; the comparison is by
				// identity.
				if (marked != displayedMarker) {
					markerPixmap = createMarker(marked.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
					displayedMarker = marked;
				}
				g.drawPixmap(markerPixmap, marked.getxPos(), marked.getyPos());
			}
			DESnappoint error = touchControl.getErrorSnappoint();
			if (error != null) {
				if (error != displayedError) {
					errorPixmap = createMarker(error.getRect(), 5, Color.RED, Paint.Style.STROKE);
					displayedError = error;
				}
				g.drawPixmap(errorPixmap, error.getxPos(), error.getyPos());
			}
			if (dragSprite != null) {
				g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
			} else if (slidingSprite != null) {
				g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
			}
		}
	}
	
	
	/**
	 * Returns true while the current apple needs more ticks. handleTimer cancels its timer on
	 * false, so one apple's counter does not go past 9.
	 */
	boolean updateAnimateApple(int counter)
	{

		if(counter == 1)
		{
			// Each apple takes nine ticks: frames 0 to 7 on counters 1 to 8, then frame 8, the one
			// carrying the text, on counter 9, which ends this apple. animateAppleNumber picks
			// source slot 6 to 10, so apples appear in slot order, not in value order.
			snapManager.getSnappointByIde(animateAppleNumber + SNAP_IDE_SOURCE).getSprite().setVisible(true);
		}
		if(counter < 9)
		{
			snapManager.getSnappointByIde(animateAppleNumber + SNAP_IDE_SOURCE).getSprite().setActivePixmap(counter - 1);
		    snapManager.getSnappointByIde(animateAppleNumber + SNAP_IDE_SOURCE).reAlignSprite();
		}
		if(counter == 9)
		{
			SoundManager.playSound(Assets.s3_5_Sound);
			snapManager.getSnappointByIde(animateAppleNumber + SNAP_IDE_SOURCE).getSprite().setActivePixmap(8);
		    snapManager.getSnappointByIde(animateAppleNumber + SNAP_IDE_SOURCE).reAlignSprite();
			return false;
		}
		return true;
	}	
		
	/**
	 * Ticks 1 to 10 bounce the holes' apples in turn: an odd tick lifts the apple in hole
	 * counter/2+1 by 20, and the next even tick lowers the apple in hole counter/2 and plays a
	 * sound, so tick 3 lifts hole 2 and tick 4 drops it. Every hole is filled, since
	 * evalueerAntwoord checked that first. Ticks 11 to 16 alternate goed frames 0 and 1, tick 12
	 * adds the correct sound, and tick 17 hides the sprite and returns false.
	 */
	boolean updateAnimateCorrectAnswer(int counter)
	{
		if(counter < 11)
		{
			if(counter%2 == 1)
			{
				snapManager.getSnappointByIde(counter / 2 + 1).getSprite().setTop(snapManager.getSnappointByIde(counter / 2 + 1).getSprite().getTop() - 20);
			}
			else
			{
				SoundManager.playSound(Assets.s3_5_Sound);
				snapManager.getSnappointByIde(counter / 2 + 0).getSprite().setTop(snapManager.getSnappointByIde(counter / 2 + 0).getSprite().getTop() + 20);
			}
		}
		switch(counter)
		{
		case 12:
		case 14:
		case 16:
		goedFoutSprite.setVisible(true);
		goedFoutSprite.setActivePixmap(1);
		break;
		case 11:
		case 13:
		case 15:
		goedFoutSprite.setVisible(true);
		goedFoutSprite.setActivePixmap(0);
		break;
		}
		
		if(counter == 12)
		{
			SoundManager.playSound(correctAnswerSound);
		}
		
		if(counter == 17)
		{
			goedFoutSprite.setVisible(false);
			return false;
		}
		return true;
	}	
		
	/**
	 * Shows the fout frame with its sound on the first tick and hides it on any later tick,
	 * returning false so handleTimer resets the board.
	 */
	boolean updateAnimateWrongAnswer(int counter)
	{
		if(counter == 1)
		{
			goedFoutSprite.setActivePixmap(2);
			goedFoutSprite.setVisible(true);
			SoundManager.playSound(wrongAnswerSound);
			return true;
		}
		else
			goedFoutSprite.setVisible(false);
		return false;
	}	
	


    /**
     * Copies the pixmap's pixels into a new ARGB_8888 bitmap through a buffer of width*height*4
     * bytes, draws white bold text on that copy and copies the result back into the same bitmap,
     * so the pixmap is changed in place.
     */
    void setTextOnPixmap(String text, Pixmap pixmap)
    {
        	Rect bounds = new Rect();
            AndroidPixmap androidPixmap = (AndroidPixmap) pixmap;
			Bitmap  temp_bitmap = Bitmap.createBitmap(androidPixmap.bitmap.getWidth(), androidPixmap.bitmap.getHeight(), Bitmap.Config.ARGB_8888);

	        Paint textPaint = new Paint();
	        ByteBuffer buffer = ByteBuffer.allocate(androidPixmap.bitmap.getHeight() * androidPixmap.bitmap.getWidth() * 4);
	        androidPixmap.bitmap.copyPixelsToBuffer(buffer);
	        buffer.position(0);
	        temp_bitmap.copyPixelsFromBuffer(buffer);
	        
	        
	        Canvas canvas = new Canvas(temp_bitmap);
			textPaint.setTypeface(game.getTypeface());
			textPaint.setTextSize(scale(25));
			textPaint.setFakeBoldText(true);
	        textPaint.setAntiAlias(true);
	        textPaint.setColor(Color.WHITE);
	        
	        textPaint.getTextBounds(text, 0, text.length(), bounds);
	        
			// Centres the text box: an 80-pixel-wide frame and 30-pixel-wide text give x = 25. The
			// text is moved down by scale(6), and subtracting bounds.left and bounds.top turns the
			// box's top-left corner into the baseline origin drawText expects.
			int x = (temp_bitmap.getWidth() - bounds.width()) / 2;
			int y = (temp_bitmap.getHeight() - bounds.height()) / 2 + scale(6);
	        
	        canvas.drawText(text, -bounds.left + x, -bounds.top + y, textPaint);
	        
	        buffer.position(0);
	        temp_bitmap.copyPixelsToBuffer(buffer);
	        buffer.position(0);
	        androidPixmap.bitmap.copyPixelsFromBuffer(buffer);
	    	
    }
    
    /**
     * Stores scenario 3 and a random operation in ActionParams, then generates the opgave for that
     * operation at the session's top level. initGame and evalueerAntwoord both read the operation
     * back from ActionParams.
     */
    private void Maakoefening()
    {
    	ActionParams.getInstance().setScenario(3);
    	ActionParams.getInstance().setOperation(SessionParams.getInstance().GetRandomOperation());
    	
		opgave = Opgave.genereerEenOpgave(3,ActionParams.getInstance().getOperation(),SessionParams.getInstance().getTopLevel());
    }
    
   
    
  
    
    /**
     * Any empty hole means a wrong answer. Otherwise the five apple tags, read left to right, form
     * a code that must equal one of the accepted orders.
     */
    private boolean evalueerAntwoord() {
    	int answersCount = 6;
    	
		String [] answers = new String[answersCount];
		
		// test if all places are filled
		for(int i = 0; i < 5; i++)
			if(snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite() == null) {return false;}
			
	
		String code = "";
		// collect the sequence of tags on the targets
		for(int i = 0; i < 5; i++)
		{
			code = code + String.valueOf(snapManager.getSnappointByIde(i+SNAP_IDE_TARGET).getSprite().getTag());
		}
			
		switch ( ActionParams.getInstance().getOperation() ) {
		// For these operations, terms may swap: 12345 is x op y = z, 54123 is z = x op y, 32145 is
		// y op x = z and 54321 is z = y op x. "-1" can never match a five-digit code.
		case opeAdditionBridge:						// addition with bridge : 45+36 
		case opeAdditionNoBridge:					// addition without bridge : 12+45
		case opeMultiplaying:						// multiplication : 4*5=20
		case opeMultiplayingBridge:					// multiplication with bridge : 8*7=56
		case opeMultiplayingNoBridge:				// multiplication without bridge : 3* 2=6
		   	answers[0] = "12345";
		   	answers[1] = "54123";
		   	answers[2] = "32145";
		   	answers[3] = "54321";
		   	answers[4] = "-1";
		   	answers[5] = "-1";
		    break;
		// Here 34125 (y = x op z) and 12543 (x op z = y) replace the swapped forms, which are
		// added only when x equals y.
		case opeSubtractionBridge:					// subtraction with bringdown : 42-39 
		case opeSubtractionNoBridge:				// subtraction without bringdown : 45-32
		case opeDivision:							// division : 24:4=6
		case opeDivisionBridge:						// division with brigdown : 32:2=16
		case opeDivisionNoBridge:					// division without bringdown:  18:6= 3
		   	answers[0] = "12345";
		   	answers[1] = "54123";
		   	answers[2] = "34125";
		   	answers[3] = "12543";
		   	answers[4] = "-1";
		   	answers[5] = "-1";
		    if(opgave.getxValue() == opgave.getyValue())
		    {
		      	answers[4] = "32145";
		    	answers[5] = "54321";
		    }
		    break;
	    // Any other operation leaves every entry null, and equals(null) is false, so the answer is
	    // rejected.
	    default:
	    	   	
	}
		
		
	for(int i = 0; i < answersCount; i++)
	{
		if (code.equals(answers[i])){
			return true;
			}
		
	}
		
	return false;
	}   
 
    
}
