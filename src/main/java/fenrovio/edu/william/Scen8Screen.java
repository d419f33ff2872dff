/*
 * Runs an arithmetic puzzle screen: four number tiles start on source slots, and the player drags
 * or moves them into the four number places of a row laid out as number, operator, number, equals
 * sign, number, operator, number, then presses the confirm button to have both sides compared. A
 * Gamestate field gates what update and handleTimer accept; states are entered through
 * setGameState, except the two sliding states, which only setStateSliding sets. DETouchControl
 * turns touches into the DETouchInterface callbacks here. Tile slides, error pauses and the right
 * and wrong animations run off numbered timers whose events come back through handleTimer. After a
 * correct answer, a touch or a shake leads to gsNewExercise, which either rebuilds the exercise
 * with initGame or hands over to another scenario.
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
import fenrovio.edu.william.SessionParams.Operation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scen8Screen extends ScaledScreen implements DETouchInterface {
	/**
	 * Compared with Settings.nextRandomScenario() in update: the same value means this screen
	 * rebuilds itself instead of activating another scenario.
	 */
	private static final int SCENARIO_IDX = 7;
	/**
	 * Timer ids; handleTimer throws if an id arrives while gameState is not a state that started
	 * its timer.
	 */
	private static final int TIMER_POS_NOT_FREE = 1;
	private static final int TIMER_OBJECT_SLIDING = 2;
	private static final int TIMER_WRONG_ANSWER = 3;
	private static final int TIMER_PATTERN_DELAY = 4;
	private static final int TIMER_CORRECT_ANSWER = 5;
	private Pixmap decorSprite;
	private DESprite williamSprite;
	private DESprite goedFoutSprite;

	/**
	 * Outline pixmaps are cached together with the snappoint they were made for, so drawGUI
	 * rebuilds one only when the marked or error snappoint changes.
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;

	private Gamestate gameState = Gamestate.gsNone;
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
		gsPatternDelay
	}
	
	/**
	 * Ides 1 to 7 are the answer row and 8 to 11 the source slots, so a test of ide <
	 * SNAP_IDE_SOURCE tells which row a snappoint belongs to.
	 */
	private final static int SNAP_IDE_TARGET = 1;
	private final static int SNAP_IDE_SOURCE = 8;
	
	/**
	 * Indexes 0 to 3 are the number tiles, 4 and 6 the operator tiles and 5 the equals tile;
	 * steenSprite1 and steenSprite2 are only drawn as the bar of the correct-answer animation.
	 */
	private final DESprite steenSprites[] = new DESprite[7];
	private DESprite steenSprite1;
	private DESprite steenSprite2;
	/**
	 * Number of bar pieces drawGUI shows during the correct-answer animation, from 0 to 8.
	 */
	private int steenNr = 0;
	/**
	 * Counts update calls with a strong Z acceleration in gsShowcorrectAnswerDone; initGame resets
	 * it.
	 */
	private int accelerationCount = 0;

	private Opgave opgave1;
	private Opgave opgave2;

	/**
	 * Slide parameters set by startObjectSliding and read on every TIMER_OBJECT_SLIDING tick by
	 * updateSliding.
	 */
	private DESnappoint slideToSnappoint;
	private int slidingXStart = 0;
	private int slidingXDelta = 0;
	private int slidingYStart = 0;
	private int slidingYDelta = 0;
	private int slidingMaxTime = 100;
	private DESprite slidingSprite = null;
	/**
	 * While true, drawGUI paints nothing, so a half-built exercise never reaches the screen.
	 */
	private boolean lockscreen = false;

	private DESnapManager snapManager;
	private DETouchControl touchControl;
	private DESprite dragSprite;
	private DEPictureButton confirmButton;
	private int accelerationZ;
	
	private Sound wrongAnswerSound;

	public Scen8Screen(Game game) {
		super(game);
		name = "Scenario 8"; 
		// Loaded once per screen and disposed in update before another scenario is activated.
		wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(8));
		initGUI();
		// Only records the state; the first update call then builds the exercise.
		setGameState(Gamestate.gsFirstExercise);
	}

	@Override
	protected void handleTimer(int timerID) {
		invalidateScreen();
		switch (timerID) {
		case TIMER_POS_NOT_FREE:
			if (gameState != Gamestate.gsPosNotFree) {
				throw new RuntimeException("unexpected gamestate for timer event");
			} else {
				// Lets the touch control drop its rejected-move display before touches are
				// accepted again.
				touchControl.rejectedTimingEvent();
				setGameState(Gamestate.gsTouchControl);
			}
			break;
		case TIMER_OBJECT_SLIDING:
			if ((gameState != Gamestate.gsObjectSliding) && (gameState != Gamestate.gsRestoreSliding)) {
				throw new RuntimeException("unexpected gamestate for timer event");
			} else {
				boolean continueTimer = updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING),
						timers.getElapsedCounter(TIMER_OBJECT_SLIDING));
				if (!continueTimer) {
					timers.cancelTimer(TIMER_OBJECT_SLIDING);
					if (gameState == Gamestate.gsObjectSliding) {
						// A slide that ends on the answer row clears the tag of that snappoint and
						// plays the placing sound; one ending on a source slot plays the other
						// sound.
						if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) {
							slideToSnappoint.setTag(-1);
  						    SoundManager.playSound(Assets.s8_2_Sound);
							setGameState(Gamestate.gsTouchControl);						
						} else {
							SoundManager.playSound(Assets.s1_1_Sound);
							setGameState(Gamestate.gsTouchControl);
						}
					} else if (gameState == Gamestate.gsRestoreSliding) {
						SoundManager.playSound(Assets.s1_1_Sound);
						setGameState(Gamestate.gsTouchControl);
					}
					// Called after the new state is set, so the touch control resumes in
					// gsTouchControl.
					touchControl.slidingCompleteEvent();
				}
			}
			break;
		case TIMER_WRONG_ANSWER:
			if (gameState != Gamestate.gsShowWrongAnswer) {
				throw new RuntimeException("unexpected gamestate for timer event");
			} else {
				boolean continueTimer = updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER));
				if (!continueTimer) {
					timers.cancelTimer(TIMER_WRONG_ANSWER);
					// A wrong answer sends every tile back: the four number places are emptied,
					// and each source slot is refilled with the tile whose index initGame stored
					// in that slot's tag.
					for (int i = 0; i < 8; i += 2) {
						snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).unlinkSprite();
					}
					for (int i = 0; i < 4; i++) {
						snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setSprite(steenSprites[snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).getTag()]);
					}
					goedFoutSprite.setVisible(false);
					williamSprite.setVisible(true);
					setGameState(Gamestate.gsTouchControl);
				}
			}
			break;
        case TIMER_PATTERN_DELAY:
            if (gameState != Gamestate.gsPatternDelay)  {
                throw new RuntimeException("unexpected gamestate for timer event");
            } else {
                // The repeat timer is cancelled on its first event, so it acts as a single delay.
                timers.cancelTimer(TIMER_PATTERN_DELAY);
				setGameState(Gamestate.gsTouchControl);
            }
            break;
        case TIMER_CORRECT_ANSWER:
            if (gameState != Gamestate.gsShowCorrectAnswer)  {
                throw new RuntimeException("unexpected gamestate for timer event");
            } else {
                boolean continueTimer = updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER));
                if (!continueTimer) {
                    timers.cancelTimer(TIMER_CORRECT_ANSWER);
                    // The bar stays drawn in gsShowcorrectAnswerDone, where update waits for a
                    // touch or a shake.
                    setGameState(Gamestate.gsShowcorrectAnswerDone);
                }
            }
            break;
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		switch (gameState) {
		case gsNewExercise:
			// Leaving this scenario frees the wrong-answer sound; staying rebuilds the tiles and
			// the exercise in place.
			int nextScenario = Settings.nextRandomScenario();
			if (nextScenario!=SCENARIO_IDX) {
				wrongAnswerSound.dispose();
				game.activateScenario(nextScenario);
			} else {
				invalidateScreen();
				initGame();
				setGameState(Gamestate.gsTouchControl);
			}
			// Returns before touch handling, so this frame handles no input.
			return;
		case gsFirstExercise:
			invalidateScreen();				
			initGame();
			setGameState(Gamestate.gsTouchControl);
			return;
		default:
			break;
		}

		// Each update in which Z acceleration exceeds 12 adds one; the counter is not reset when
		// the value drops, so the eleventh such frame, consecutive or not, starts a new exercise.
		accelerationZ = (int)game.getInput().getAccelZ();
	    if ((gameState == Gamestate.gsShowcorrectAnswerDone) && (accelerationZ>12)) {
	    	accelerationCount ++;
	    	if (accelerationCount>10) {
	    		setGameState(Gamestate.gsNewExercise);
	    	}
	    }

		// Key events are fetched and ignored; this screen reacts only to touches.
		game.getInput().getKeyEvents();
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			Input.TouchEvent touchEvent = touchEvents.get(i);
			switch (gameState) {
			case gsTouchControl:
				// The touch control gets each event first; only when it reports tcrNone is the
				// event offered to the confirm button.
				switch (touchControl.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
				case tcrNone:
					invalidateScreen();
					switch (confirmButton.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
					case berButtonArmed:
					case berButtonEntry:
					case berButtonExit: 
			            invalidateScreen();
			            break;
					case berButtonShoot:
			            invalidateScreen();
				        if (evalueerAntwoord()) {
			                // Right and wrong answers run from separate timers; the state set next
			                // is the one handleTimer requires for that timer id.
			                timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 10);
			                setGameState(Gamestate.gsShowCorrectAnswer);
				        } else {
			                timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 5, 50);
			        	    setGameState(Gamestate.gsShowWrongAnswer);
				        }
                        break;
					default:
						break;
					}
					break;
				default:
		            invalidateScreen();
					break;
				}
				break;
			case gsShowcorrectAnswerDone:
				if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN) {
					invalidateScreen();
					setGameState(Gamestate.gsNewExercise);
				}
				break;
			default:
				break;
			}
		}
	}

	private void setGameState(Gamestate newGamestate) {
		// Setting the current state again does nothing, so the side effects below run once per
		// change.
		if (gameState == newGamestate) return;
		switch (newGamestate) {
		case gsNewExercise:
			// Keeps drawGUI from painting while initGame rebuilds the tiles; initGame clears it at
			// the end. The answer's figure and stones give way to William, whether a touch or a
			// shake asked for the new exercise.
			lockscreen = true;
			goedFoutSprite.setVisible(false);
			williamSprite.setVisible(true);
			steenSprite1.setVisible(false);
			steenSprite2.setVisible(false);
			for (int j = 0; j < 7; j++) {
				steenSprites[j].setVisible(false);
			}
			break;
		case gsNone:
		case gsFirstExercise:
		case gsTouchControl:
		case gsShowWrongAnswer:
		case gsShowCorrectAnswer:
		case gsShowcorrectAnswerDone:
		case gsPosNotFree:    
		case gsPatternDelay:
	    	// Every non-sliding state drops any drag or slide sprite, so drawGUI no longer paints
	    	// a floating tile.
	    	dragSprite = null;
	    	slidingSprite = null;
			break;
		default:
			// gsObjectSliding and gsRestoreSliding reach this branch; they are entered only
			// through setStateSliding, which also stores the sprite to animate.
			throw new RuntimeException("unexpected default case");
		}
		gameState = newGamestate;
	}

	private void setStateSliding(Gamestate newState, DESprite sprite) {
		if (sprite == null) throw new RuntimeException("Sprite is null");
		if (gameState == newState) return;
		switch (newState) {
        case gsObjectSliding:
        case gsRestoreSliding:
	    	dragSprite = null;
	    	// The sprite moves from the drag field to the slide field, so drawGUI paints it as
	    	// sliding instead of dragged.
	    	this.slidingSprite = sprite;
	    	gameState = newState;
	    	return;
		default:
			throw new RuntimeException("unexpected default case");
		}
	}

	@Override
	public boolean startDragObject(DESnappoint snappoint, int x, int y) {
	    // The sprite leaves its snappoint and is centred on the touch point: a 92-wide sprite
	    // touched at x = 200 gets left 154. An empty snappoint returns false, as there is nothing
	    // to drag.
	    if (snappoint.getSprite() != null) {
	    	dragSprite = snappoint.unlinkSprite();
	    	dragSprite.setLeft(x - dragSprite.getWidth()/2);
	    	dragSprite.setTop(y - dragSprite.getHeight()/2);
   		    SoundManager.playSound(Assets.s8_1_Sound);
	    	return true;
	    } else {
	    	return false;
	    }
	}

	@Override
	public void moveDragObject(DESnappoint snappoint, int x, int y) {
	    if (snappoint != null) {
	    	dragSprite.setLeft(x - dragSprite.getWidth()/2);
	    	dragSprite.setTop(y - dragSprite.getHeight()/2);
	    }
	}

	@Override
	public boolean dropDragObject(DESnappoint snappoint) {
	    // Drops only onto an empty snappoint; the sound tells the answer row apart from the source
	    // slots. On false, dragSprite is kept so it can still be restored.
	    if (snappoint.getSprite() == null) {
	    	snappoint.linkSprite(dragSprite);
   		    if (snappoint.getIde() < SNAP_IDE_SOURCE) {
			    SoundManager.playSound(Assets.s8_2_Sound);
   		    } else {
			    SoundManager.playSound(Assets.s1_1_Sound);
   		    }
	    	dragSprite = null;
	    	return true;
		} else {
		    SoundManager.playErrorSound();
	    	return false;
	    }
	}

	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint fromSnapPoint, DESnappoint toSnapPoint) {
	    // An occupied destination starts a one-shot error pause; TIMER_POS_NOT_FREE later returns
	    // to gsTouchControl.
	    if (toSnapPoint.getSprite() != null) {
		    timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);
		    SoundManager.playErrorSound();
		    setGameState(Gamestate.gsPosNotFree);
		    return MoveMarkedReply.mmrRejectedTiming;
	    } else {
			// The sprite is unlinked before startObjectSliding reads its position, and
			// setStateSliding comes last to hand it to the slide.
			DESprite sprite = fromSnapPoint.unlinkSprite();
			startObjectSliding(sprite, toSnapPoint);
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			return MoveMarkedReply.mmrSliding;
		}
	}

	@Override
	public DETouchInterface.AutoMoveReply autoMoveObject(DESnappoint snappoint) {
		// Tiles never move on their own on this screen.
		return AutoMoveReply.amrNone;
	}
	
	@Override
	public RestoreObjectReply restoreDragObject(DESnappoint snappoint) {
    	// Slides the dragged tile back to the given snappoint; dragSprite must still be set here,
    	// since setStateSliding receives it before clearing the field.
    	startObjectSliding(dragSprite, snappoint);
	    timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
	    setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
	    return RestoreObjectReply.rorSliding;
	}

	/**
	 * Slide duration is the distance divided by 10, in the timer's elapsed-time units: a move of
	 * 300 across and 400 down is 500 long, so it takes 50.
	 */
	private void startObjectSliding(DESprite sprite, DESnappoint destinationSnappoint) {
		slideToSnappoint = destinationSnappoint;
		slidingXStart = sprite.getLeft();
    	slidingXDelta = slideToSnappoint.getxPos() - slidingXStart; 
    	slidingYStart = sprite.getTop();
    	slidingYDelta = slideToSnappoint.getyPos() - slidingYStart; 
    	slidingMaxTime = (int)Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;		
	}

	private boolean updateSliding(int elapsedTime, int callNr) {
		// A negative elapsed time ends the slide without linking the sprite anywhere.
		if (elapsedTime < 0) return false;
		if (slidingSprite == null) {
			throw new RuntimeException("slidingSprite == null");
		}
		// Straight-line motion in proportion to time: at elapsed 25 of 50, the 300 by 400 move
		// sits at start + 150, start + 200. A move shorter than 10 gives slidingMaxTime 0 and
		// finishes on the first tick without dividing; at the end the sprite is linked into the
		// destination and false stops the timer.
		if (elapsedTime < slidingMaxTime) {
	 		slidingSprite.setLeft(slidingXStart + (slidingXDelta * elapsedTime) / slidingMaxTime );
	 		slidingSprite.setTop(slidingYStart + (slidingYDelta * elapsedTime) / slidingMaxTime );
			return true;
		} else {
			if (slideToSnappoint == null) {
				throw new RuntimeException("slideToSnappoint == null");
			}
			slideToSnappoint.linkSprite(slidingSprite);
			slidingSprite = null;
			return false;
		}		
	}

	private void initGUI() {
		snapManager = new DESnapManager();
 		dragSprite = new DESprite();

		DEBitmapFactory bitmapFactory = DEBitmapFactory.getInstance();
		// The button is locked while its look is set up and unlocked once its bitmap is in place.
		confirmButton = new DEPictureButton(66, 41, "..", getScaleFactor());
		confirmButton.setLock(true);
		confirmButton.setLeft(scaleX(287));
		confirmButton.setTop(scaleY(362));
		confirmButton.setColorBorder(Color.TRANSPARENT);
		confirmButton.setColorFrame(Color.TRANSPARENT);
		confirmButton.setColorFrameSelected(Color.TRANSPARENT);
		confirmButton.setBitmap(((AndroidPixmap) bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", getScaleFactor())).bitmap);
		confirmButton.setLock(false);
		makeSnappoints();
		loadPictures();
	}

	private void makeSnappoints() {
		int[] steenXPos=  {22, 404, 292, 535, 393};
		int[] steenYPos = {3, 2, 64, 73, 77};
		touchControl = new DETouchControl(snapManager, this);
		DESnappoint tmpSnappoint = new DESnappoint(0, 0, scale(92), scale(50));
		for (int i = 0; i < 7; i++) {
			// Seven answer slots, 87 units apart from x = 12 (slot 3 starts at 273), all of the
			// template's 92 by 50 size. Every slot is both source and target, so tiles can also
			// move between slots of the same row.
			snapManager.addSnapPoint(new DESnappoint(tmpSnappoint, i + SNAP_IDE_TARGET, scaleX(12 + (87 * i)), scaleY(219)));
			touchControl.addTarget(i + SNAP_IDE_TARGET);
			touchControl.addSource(i + SNAP_IDE_TARGET);
		}		
		for (int i = 0; i < 4; i++) {
			// Four source slots placed at the first four entries of the position tables.
			snapManager.addSnapPoint(new DESnappoint(tmpSnappoint, i + SNAP_IDE_SOURCE, scaleX(steenXPos[i]), scaleY(steenYPos[i])));
			touchControl.addSource(i + SNAP_IDE_SOURCE);
			touchControl.addTarget(i + SNAP_IDE_SOURCE);
		}		
	}

	private void loadPictures() {
		DEBitmapFactory bitmapFactory = DEBitmapFactory.getInstance();
		decorSprite = bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/decor.svg", null, getScaleFactor());
		// Pixmap 0 of this figure is shown for a correct answer and pixmap 1 for a wrong one.
		goedFoutSprite = new DESprite(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/man2.svg", null, getScaleFactor()));
		goedFoutSprite.addPixmap(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/man3.svg", null, getScaleFactor()));
		goedFoutSprite.setLeft(scaleX(116));
		goedFoutSprite.setTop(scaleY(21));
		goedFoutSprite.setVisible(false);
		williamSprite = new DESprite(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/man1.svg", null, getScaleFactor()));
		williamSprite.setLeft(scaleX(116));
		williamSprite.setTop(scaleY(21));
		williamSprite.setVisible(true);
		for (int i = 0; i < 7; i++) {
			// Each tile has two pixmaps; initGame replaces index 1 every exercise and draws the
			// number or sign on it.
			steenSprites[i] = new DESprite(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/steen1.svg", null, getScaleFactor()));
			steenSprites[i].addPixmap(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/steen1.svg", null, getScaleFactor()));
			// initGame overwrites these tags for the four number tiles.
			steenSprites[i].setTag(i + 1);
			steenSprites[i].setActivePixmap(0);
			steenSprites[i].setVisible(true);
		}
		steenSprites[1].setEnabled(false);
		steenSprites[3].setEnabled(false);
		steenSprites[5].setEnabled(false);
		steenSprite1 = new DESprite(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/steen1.svg", null, getScaleFactor()));
		steenSprite2 = new DESprite(bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen8/steen2.svg", null, getScaleFactor()));
	}

	private void initGame() {
		lockscreen = true;
		accelerationCount = 0;
		int stIndex = 0; 
		int[] indexList;
		List<Integer> list5 = new ArrayList<Integer>();

		// clear all sprites on snappoints at row 1
		steenNr = 0;
		for (int i = 0; i < 7; i++) {
			// Swapping in a blank pixmap at index 1 wipes the text of the previous exercise, since
			// setTextOnPixmap writes into that pixmap's bitmap.
			steenSprites[i].clearPixmap(1);
			steenSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/steen1.svg", null, getScaleFactor()));
			snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).unlinkSprite();
			steenSprites[i].setActivePixmap(1);
		}

		for (int i = 0; i < 5; i++) list5.add(i);
		Collections.shuffle(list5);
		
		// clear and enable the number positions (ide 1, 3, 5, 7) on row 1
		for (int i = 0; i < 8; i += 2) {
			snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).unlinkSprite();
			snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).setEnabled(true);
		}

		// put the number sprites on the source snappoints in shuffled order
		int num = 4, defaultval = -1;
		List<Integer> list4 = new ArrayList<Integer>();
		for (int i = 0; i < num; i++) {
			list4.add(i);
		}
		Collections.shuffle(list4);
		indexList = new int[list5.size()];
		for (int i = 0; i < num; i++) {
			indexList[i] = list4.get(i);
		}
		for (int i = num; i < indexList.length; i++) {
		  indexList[i] = defaultval;
		}
		
		// Each source slot gets a distinct number tile, in the shuffled order of list4, enabled
		// together with its slot.
		for (int i = 0; i < 4; i++) {
			int j = indexList[stIndex++];
			snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setSprite(steenSprites[j]);
			snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).getSprite().setEnabled(true);
			snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setEnabled(true);
			// The tile index kept in the source slot's tag is what handleTimer uses to put tiles
			// back after a wrong answer.
			snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setTag(j);
		}

		// fix the operator and equals sign sprites between the numbers
		for (int i = 4; i < 7; i++) {
			// Operator and equals tiles and their slots are disabled, so only places 1, 3, 5 and 7
			// take tiles.
			steenSprites[i].setEnabled(false);
		}
		snapManager.getSnappointByIde(2).setSprite(steenSprites[4]);
		snapManager.getSnappointByIde(2).setEnabled(false);
		snapManager.getSnappointByIde(4).setSprite(steenSprites[5]);
		snapManager.getSnappointByIde(4).setEnabled(false);
		snapManager.getSnappointByIde(6).setSprite(steenSprites[6]);
		snapManager.getSnappointByIde(6).setEnabled(false);

		// generate exercise
		Maakoefening();
		// Tags carry the values evalueerAntwoord computes with, while the drawn text is what the
		// player sees; tiles 0 and 1 come from the first exercise, 2 and 3 from the second.
		setTextOnPixmap(Integer.toString(opgave1.getxValue()), steenSprites[0].getPixmap(1));
		steenSprites[0].setTag(opgave1.getxValue());
		setTextOnPixmap(Integer.toString(opgave1.getyValue()), steenSprites[1].getPixmap(1));
		steenSprites[1].setTag(opgave1.getyValue());
		setTextOnPixmap(Integer.toString(opgave2.getxValue()), steenSprites[2].getPixmap(1));
		steenSprites[2].setTag(opgave2.getxValue());
		setTextOnPixmap(Integer.toString(opgave2.getyValue()), steenSprites[3].getPixmap(1));
		steenSprites[3].setTag(opgave2.getyValue());
		setTextOnPixmap(opgave1.getOperand(), steenSprites[4].getPixmap(1));
		setTextOnPixmap("=", steenSprites[5].getPixmap(1));
		setTextOnPixmap(opgave2.getOperand(), steenSprites[6].getPixmap(1));

		// show all steen sprites
		for (int i = 0; i < 7; i++) {
			steenSprites[i].setVisible(true);
		}
		lockscreen = false;
	}

	private Pixmap createMarker(Rect rect, int strokeWidth, int color, Paint.Style style) {
		Paint paint;
		Pixmap pixmap;
		// One pixel larger than the rectangle in each direction, so the stroke along the right and
		// bottom edges, drawn at width and height, still fits.
		Bitmap bitmap = Bitmap.createBitmap(rect.width()+1, rect.height()+1, Bitmap.Config.ARGB_8888); 
    	paint = new Paint();
   		paint.setStrokeWidth(strokeWidth);
   		paint.setStyle(style);
   		paint.setColor(color);     
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
			pixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
		} else {
			pixmap = null;
		}
		return pixmap;
	}

	@Override
	protected void drawGUI() {
        if (lockscreen) return;
	    Graphics g = game.getGraphics();
	    g.clear(Color.BLACK);
		g.drawPixmap(decorSprite, scaleX(1), scaleY(1));
		if (williamSprite.isVisible()) {
			g.drawPixmap(williamSprite.getPixmap(), williamSprite.getLeft(), williamSprite.getTop());
		}
		if (goedFoutSprite.isVisible()) {
			g.drawPixmap(goedFoutSprite.getPixmap(), goedFoutSprite.getLeft(), goedFoutSprite.getTop());
		}
		g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
		// Painting order puts snapped tiles over the backdrop and figures, outlines over the
		// tiles, and the dragged or sliding tile last, on top of everything.
		snapManager.paintSprites(g);
		if (touchControl.getDraggedSnappoint() != null) {
			snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE);
		} else if (touchControl.getRestoreSnappoint() != null) {
			snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE);
		}
		DESnappoint snappoint = touchControl.getMarkedSnappoint();
		if (snappoint != null) {
			// Rebuilt only when the marked snappoint changes; otherwise the cached outline is
			// reused.
			if (snappoint != displayedMarker) {
				markerPixmap = createMarker(snappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE); 
				displayedMarker = snappoint;
			}
			g.drawPixmap(markerPixmap, snappoint.getxPos(), snappoint.getyPos());
		}
		snappoint = touchControl.getErrorSnappoint();
		if (snappoint != null) {
			if (snappoint != displayedError) {
				errorPixmap = createMarker(snappoint.getRect(), 5, Color.YELLOW, Paint.Style.STROKE); 
				displayedError = snappoint;
			}
			g.drawPixmap(errorPixmap, snappoint.getxPos(), snappoint.getyPos());
		}
		
		// The bar across the answer row grows with steenNr: a left end at x = 12, then steenNr - 1
		// middle pieces from x = 55 in steps of 87, capped at six, and a right end at x = 577 only
		// when steenNr is 8. With steenNr 3 that is the end plus pieces at 55 and 142.
		if (gameState.equals(Gamestate.gsShowCorrectAnswer) || gameState.equals(Gamestate.gsShowcorrectAnswerDone)) {
			if (steenNr > 0)
				g.drawPixmap(steenSprite2.getPixmap(), scaleX(12), scaleY(173));
			int eindsteenNr = steenNr;
			if (eindsteenNr > 7) {
				eindsteenNr = 7;
			}
			for (int i = 0; i < (eindsteenNr-1); i++) {
				g.drawPixmap(steenSprite1.getPixmap(), scaleX(55 + (87 * i)), scaleY(173));
			}
			if (steenNr == 8) {
				g.drawPixmap(steenSprite2.getPixmap(), scaleX(577), scaleY(173));
			}
		}

		if (dragSprite != null) {
		    g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
		} else if (slidingSprite != null) {
		    g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
		}
	}
	
	/**
	 * Driven by the timer counter: call 1 swaps William for figure pixmap 0, calls 1 to 8 play a
	 * sound and set steenNr to callNr - 1, and call 9 sets 8, the full bar, and ends the timer.
	 */
	boolean updateAnimateCorrectAnswer(int callNr) {
		if (callNr == 1) {
			goedFoutSprite.setActivePixmap(0);
			williamSprite.setVisible(false);
			goedFoutSprite.setVisible(true);
		}
		if (callNr == 2) { steenSprite2.setVisible(true); }
		if (callNr == 3) { steenSprite1.setVisible(true); }
		if (callNr == 9) {
			steenNr = 8;
			return false;
		}
		SoundManager.playSound(Assets.s8_5_Sound);
		steenNr = callNr - 1;
		return true;
	}

	/**
	 * Shows figure pixmap 1 and plays the sound on the first call; the second call returns false,
	 * after which handleTimer returns the tiles, so the figure stays up for one timer period.
	 */
	boolean updateAnimateWrongAnswer(int callNr) {
		if (callNr == 1) {
			SoundManager.playSound(wrongAnswerSound);
			goedFoutSprite.setActivePixmap(1);
			williamSprite.setVisible(false);
			goedFoutSprite.setVisible(true);
			return true;
		}
		return false;
	}

	/**
	 * Draws text into the given pixmap's own bitmap: its pixels are copied through a buffer sized
	 * at 4 bytes per pixel into a fresh ARGB_8888 bitmap, drawn on, and copied back, so every
	 * sprite holding that pixmap shows the text.
	 */
	void setTextOnPixmap(String tekst, Pixmap pixmap) {
   		AndroidPixmap amap;
   		amap = (AndroidPixmap) pixmap;
		Rect bounds = new Rect();
		Bitmap bmp = Bitmap.createBitmap(amap.bitmap.getWidth(), amap.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
		ByteBuffer bb = ByteBuffer.allocate(amap.bitmap.getHeight() * amap.bitmap.getWidth() * 4);
		amap.bitmap.copyPixelsToBuffer(bb);
		// copyPixelsToBuffer and copyPixelsFromBuffer advance the buffer position, so it is
		// rewound before each copy.
		bb.position(0);
		bmp.copyPixelsFromBuffer(bb);
        Canvas canvas = new Canvas(bmp);
		paint.setTypeface(game.getTypeface());
        paint.setTextSize(scale(26));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.getTextBounds(tekst, 0, tekst.length(), bounds);
        // Centres the text's bounding box: in a 92-wide pixmap, 30-wide text starts at x = 31.
        // Subtracting bounds.left and bounds.top turns the box corner into the drawText origin,
        // and y adds a scaled 6 below the vertical centre.
        int x = (bmp.getWidth() - bounds.width()) / 2;
		int y = scale(6);
        y = y + (bmp.getHeight() - bounds.height()) / 2;
        canvas.drawText(tekst, -bounds.left + x, -bounds.top + y, paint);
		bb.position(0);
		bmp.copyPixelsToBuffer(bb);
		bb.position(0);
		amap.bitmap.copyPixelsFromBuffer(bb);
	}
	
	/**
	 * Picks two exercises with equal results for the two sides of the row.
	 */
	private void Maakoefening() {
		ActionParams ap = ActionParams.getInstance();
		ap.setScenario(8);
		SessionParams sp = SessionParams.getInstance();
		// Session operations are widened only for the length of this method: a bridge operation
		// also allows its no-bridge form, multiplication adds no-bridge addition and subtraction,
		// and division adds those plus multiplication.
		sp.backupSettings();
		if ((sp.containsOperation(Operation.opeAdditionBridge)) || (sp.containsOperation(Operation.opeSubtractionBridge)) || 
				(sp.containsOperation(Operation.opeMultiplayingNoBridge)) || (sp.containsOperation(Operation.opeMultiplayingBridge)) || 
				(sp.containsOperation(Operation.opeDivisionNoBridge)) || (sp.containsOperation(Operation.opeDivisionBridge))) {
			if (sp.containsOperation(Operation.opeAdditionBridge)) {
				sp.addOperation(Operation.opeAdditionNoBridge);
			}
			if (sp.containsOperation(Operation.opeSubtractionBridge)) {
				sp.addOperation(Operation.opeSubtractionNoBridge);
			}
			if ((sp.containsOperation(Operation.opeMultiplayingNoBridge)) || (sp.containsOperation(Operation.opeMultiplayingBridge))) {
				sp.addOperation(Operation.opeAdditionNoBridge);
				sp.addOperation(Operation.opeSubtractionNoBridge);
				sp.addOperation(Operation.opeMultiplaying);
			}
			if ((sp.containsOperation(Operation.opeDivisionNoBridge)) || (sp.containsOperation(Operation.opeDivisionBridge))) {
				sp.addOperation(Operation.opeAdditionNoBridge);
				sp.addOperation(Operation.opeSubtractionNoBridge);
				sp.addOperation(Operation.opeMultiplaying);
				sp.addOperation(Operation.opeDivision);
			}
		}
		boolean check;
		// Draws pairs until both results (z values) match; the loop has no limit, so it ends only
		// when the generator yields such a pair.
		do {
			// The operation is stored in ActionParams first, because opgave1 is generated from
			// ap.getOperation(); opgave2 uses its own random draw.
			Operation generateOperation = SessionParams.getInstance().GetRandomOperation();
			ActionParams.getInstance().setOperation(generateOperation);
			opgave1 = Opgave.genereerEenOpgave(8, ap.getOperation(), sp.getTopLevel());
			generateOperation = SessionParams.getInstance().GetRandomOperation();
			opgave2 = Opgave.genereerEenOpgave(8, generateOperation, sp.getTopLevel());
			if (opgave1.getzValue() == opgave2.getzValue()) {
	            check = false;
			} else {
	            check = true;
			}
		} while (check); 
		sp.restoreSettings();
	}

	private boolean evalueerAntwoord() {
		float antwoord1, antwoord2;
		
		// Any empty number place makes the answer wrong at once, which also keeps the getSprite
		// calls below from returning null.
		for (int iCheck=0; iCheck<8; iCheck += 2) { if (snapManager.getSnappointByIde(iCheck + SNAP_IDE_TARGET).getSprite() == null) return false; }
		antwoord1 = 0;
		antwoord2 = 0;
		// Codes 1 to 4 add, subtract, multiply and divide the tags in places 1 and 3, and in 5 and
		// 7 for the right side; any arrangement whose sides agree counts, not only the generated
		// one. Division is done in float, so 7 / 2 gives 3.5, and a zero divisor gives Infinity or
		// NaN instead of an exception.
		switch(opgave1.getOperation()) {
			case 1: antwoord1 = (snapManager.getSnappointByIde(1).getSprite().getTag() + snapManager.getSnappointByIde(3).getSprite().getTag()); break;
			case 2: antwoord1 = (snapManager.getSnappointByIde(1).getSprite().getTag() - snapManager.getSnappointByIde(3).getSprite().getTag()); break;
			case 3: antwoord1 = (snapManager.getSnappointByIde(1).getSprite().getTag() * snapManager.getSnappointByIde(3).getSprite().getTag()); break;
			case 4: antwoord1 = ((float) snapManager.getSnappointByIde(1).getSprite().getTag() / snapManager.getSnappointByIde(3).getSprite().getTag()); break;
		}
		switch(opgave2.getOperation()) {
			case 1: antwoord2 = (snapManager.getSnappointByIde(5).getSprite().getTag() + snapManager.getSnappointByIde(7).getSprite().getTag()); break;
			case 2: antwoord2 = (snapManager.getSnappointByIde(5).getSprite().getTag() - snapManager.getSnappointByIde(7).getSprite().getTag()); break;
			case 3: antwoord2 = (snapManager.getSnappointByIde(5).getSprite().getTag() * snapManager.getSnappointByIde(7).getSprite().getTag()); break;
			case 4: antwoord2 = ((float) snapManager.getSnappointByIde(5).getSprite().getTag() / snapManager.getSnappointByIde(7).getSprite().getTag()); break;
		}
		// Without negatives and decimals enabled, a fractional or negative side is wrong even when
		// both sides match, so 3 - 5 = 1 - 3 fails; otherwise the two floats must compare exactly
		// equal.
		if (SessionParams.getInstance().isScen8UseNegAndDecimals()) {
	    	return (Float.compare(antwoord1, antwoord2) == 0);
		} else {
			if ((antwoord1 % 1 != 0) || (antwoord2 % 1 != 0) || (antwoord1 < 0) || (antwoord2 < 0)) {
				return false;
			} else {
		    	return (Float.compare(antwoord1, antwoord2) == 0);
			}
		}
	}

}
