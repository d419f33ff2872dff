/*
 * Runs an ordering exercise in which three blocks, each printed with a generated problem and
 * tagged with that problem's z value, start in three source slots and must be placed in three
 * target slots so the tags rise from left to right. DETouchControl turns touches into calls to the
 * DETouchInterface methods here, which drag, drop, tap-move or restore a block; tap moves and
 * restores are animated by a repeating sliding timer handled in handleTimer. The confirm button
 * checks the order and starts a short correct or wrong feedback timer. After a wrong answer the
 * blocks go back to their starting slots; after a correct one, a touch or enough large Z
 * acceleration readings start a new exercise, which may switch to another scenario. The gameState
 * field drives this flow: only setGameState and setStateSliding change it, and each timer case
 * checks it before acting.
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
import java.util.Set;

public class Scen10Screen extends ScaledScreen implements DETouchInterface{

    // Timer ids
    private static final int TIMER_POS_NOT_FREE = 1;
    /**
     * Each id selects one case in handleTimer and is used to create and cancel that timer, so the
     * values must stay distinct.
     */
    private static final int TIMER_OBJECT_SLIDING = 2;
    private static final int TIMER_WRONG_ANSWER = 3;
    private static final int TIMER_CORRECT_ANSWER = 6;
    private static final int TIMER_PATTERN_DELAY = 5;

    // Snappoint ids
    private static final int SNAP_IDE_TARGET = 1;
    /**
     * Targets get ides 1 to 3 and sources ides 4 to 6, in the order makeSnappoints creates them;
     * several methods tell a target from a source by testing whether its ide is below
     * SNAP_IDE_SOURCE.
     */
    private static final int SNAP_IDE_SOURCE = 4;

    // scenario index
    private static final int SCENARIO_IDX = 9;

    // screen states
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

    private Pixmap decorSprite;
    private DESnapManager snapManager;
    private DESprite dragSprite;

    /**
     * Cached outline for the marked snappoint; drawGUI rebuilds it only when the marked snappoint
     * differs from displayedMarker.
     */
    private Pixmap markerPixmap = null;
    private DESnappoint displayedMarker = null;
    /**
     * Cached red outline for the error snappoint, rebuilt by drawGUI only when the error snappoint
     * differs from displayedError.
     */
    private Pixmap errorPixmap = null;
    private DESnappoint displayedError = null;
    private DETouchControl touchControl;
    private Set<Opgave> opgaven;

    /**
     * Feedback sprite: pixmap 0 is shown after a wrong answer and pixmap 1 after a correct one.
     */
    private DESprite goedFoutSprite;
    private DEPictureButton confirmButton;
    private Gamestate gameState = Gamestate.gsNone;
    /**
     * The three blocks, reused by every exercise; initGame sets each sprite's tag to its problem's
     * z value, and evalueerAntwoord compares those tags.
     */
    private final DESprite[] opgaveSprites = new DESprite[3];
    /**
     * Counts update frames in gsShowcorrectAnswerDone whose Z acceleration is above 12; the frames
     * need not be consecutive, and only initGame resets the count.
     */
    private int accelerationCount = 0;
    /**
     * While true, drawGUI returns without painting, so a half-built exercise is never shown.
     */
    private boolean lockscreen = false;
    private DESprite slidingSprite = null;
    private DESnappoint slideToSnappoint;
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    /**
     * Duration of the current slide in the sliding timer's elapsed-time units, one unit per ten
     * pixels of distance, set by startObjectSliding.
     */
    private int slidingMaxTime = 100;
    private Sound wrongAnswerSound;
    private Sound correctAnswerSound;

    /**
     * Loads this scenario's feedback sounds and builds the GUI, then enters gsFirstExercise so
     * that the first update call runs initGame.
     */
    public Scen10Screen(Game game) {
        super(game);
        this.name = "Scenario 10";
        wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(10));
        correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(10));
        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }

    /**
     * Called on each timer tick. Each case first checks that the screen is in the state that
     * created the timer and throws if not, then advances that state and cancels the timer once its
     * animation reports it is finished.
     */
    @Override
    protected void handleTimer(int timerEvent) {
    	
        this.invalidateScreen();
        switch (timerEvent) {
            case TIMER_POS_NOT_FREE:
                if (gameState != Gamestate.gsPosNotFree) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                touchControl.rejectedTimingEvent();
                setGameState(Gamestate.gsTouchControl);
                break;
            case TIMER_WRONG_ANSWER: {
                if (gameState != Gamestate.gsShowWrongAnswer) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // The first tick shows the wrong feedback and the second returns false. The
                // targets are then emptied and each source slot gets back the block named by its
                // tag, which initGame set to the block index it first held.
                if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))) {
                    timers.cancelTimer(TIMER_WRONG_ANSWER);
                    int index;
                    
                    for (index = 1; index <= 3; index++) {
                    	snapManager.getSnappointByIde(index).unlinkSprite();
                    }
                    
                    for (index = 0; index < 3; index++) {
                        // For example, if source ide 5 has tag 2, opgaveSprites[2] is placed back
                        // in that slot.
                        snapManager.getSnappointByIde(SNAP_IDE_SOURCE + index).setSprite(opgaveSprites[snapManager.getSnappointByIde(SNAP_IDE_SOURCE + index).getTag()]);
                    }
                    
                    setGameState(Gamestate.gsTouchControl);
                }
                break;
            }
            case TIMER_CORRECT_ANSWER: {
                if (gameState != Gamestate.gsShowCorrectAnswer) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // The first tick plays the sound and shows pixmap 1; the second ends the
                // animation, and the feedback sprite stays visible until initGame hides it.
                if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))) {
                    timers.cancelTimer(TIMER_CORRECT_ANSWER);
                    setGameState(Gamestate.gsShowcorrectAnswerDone);
                }
                break;
            }
            case TIMER_PATTERN_DELAY: {
                if (gameState != Gamestate.gsPatternDelay) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // A single tick ends the delay, so the timer is cancelled at once.
                timers.cancelTimer(TIMER_PATTERN_DELAY);
                setGameState(Gamestate.gsTouchControl);
                break;
            }
            case TIMER_OBJECT_SLIDING:
                if ((gameState != Gamestate.gsObjectSliding) && (gameState != Gamestate.gsRestoreSliding)) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // updateSliding returns false once the slide time has passed and the sprite has
                // been linked to its snappoint; only then is the timer cancelled and the state
                // left.
                if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
                    timers.cancelTimer(TIMER_OBJECT_SLIDING);
                    if (gameState == Gamestate.gsObjectSliding) {
                         // A block that lands in a target slot plays the target sound and the
                         // slot's tag is reset to -1; a slot with ide 4 to 6 gets the source
                         // sound.
                         if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE)
                         {

                             slideToSnappoint.setTag(-1);
                             SoundManager.playSound(Assets.s10_2_Sound);
                             setGameState(Gamestate.gsTouchControl);
                         }
                         else 
                         {
                             SoundManager.playSound(Assets.s1_1_Sound);
                             setGameState(Gamestate.gsTouchControl);

                         }
 
                    }
                    else if (gameState == Gamestate.gsRestoreSliding)
                    {
                          SoundManager.playSound(Assets.s1_1_Sound);
                          setGameState(Gamestate.gsTouchControl);

                    }
                    // Touch control is told about the end of the slide only after the sprite is
                    // linked and the state is back in gsTouchControl.
                    touchControl.slidingCompleteEvent();
                }
                break;
           }
        }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
            case gsNewExercise:
                // Settings picks the next scenario; if it picks this one, the round is rebuilt on
                // this screen instead of switching.
                int scid = Settings.nextRandomScenario();
                // When another scenario is chosen, both sounds are released before leaving, and
                // the early return keeps this screen from touching them afterwards.
                if (scid != SCENARIO_IDX) // find a new one ....
                {
                    correctAnswerSound.dispose();
                    wrongAnswerSound.dispose();
                    game.activateScenario(scid);
                    return;
                }
                else {
                    this.invalidateScreen();
                    initGame(); //re-init
                    setGameState(Gamestate.gsTouchControl);
                    return;
                }
            case gsFirstExercise:
                this.invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                return;
            default:
                int accelZ = (int) game.getInput().getAccelZ();
                // Only in gsShowcorrectAnswerDone, a reading above 12 adds one to the count, and
                // the eleventh such frame starts a new exercise.
                if (gameState == Gamestate.gsShowcorrectAnswerDone && accelZ > 12 ) // let's go for the next one ...
                    {
                        accelerationCount++;
                        if (accelerationCount > 10) {
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }

                // The result is discarded; this screen has no key handling.
                game.getInput().getKeyEvents();
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
                for (int i = 0; i < touchEvents.size(); i++) {
                    Input.TouchEvent event = touchEvents.get(i);

                    switch (gameState) {
                        case gsTouchControl:
                            // Touch control gets each event first, and only events it does not
                            // consume (tcrNone) go on to the confirm button.
                            switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
                                case tcrNone:
                                    this.invalidateScreen();
                                    switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                                        case berButtonEntry:
                                        case berButtonExit:
                                        case berButtonArmed:
                                            this.invalidateScreen();
                                            break;
                                        case berButtonShoot:
                                            this.invalidateScreen();
                                            // Confirming starts the feedback timer for the result;
                                            // handleTimer then plays the animation tick by tick.
                                            if (evalueerAntwoord()) {
                                                timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 50);
                                                setGameState(Gamestate.gsShowCorrectAnswer);
                                                break;
                                            }
                                            else {
                                                timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 5, 50);
                                                setGameState(Gamestate.gsShowWrongAnswer);
                                                break;
                                            }
                                    }
                                    break;
                                default:
                                    this.invalidateScreen();
                                    break;
                            }
                            break;
                        case gsShowcorrectAnswerDone:
                            // A touch down starts the next exercise; the case then falls through
                            // into the sliding cases, which do nothing.
                            switch (event.type) {
                                case Input.TouchEvent.TOUCH_DOWN:

                                    this.invalidateScreen();
                                    setGameState(Gamestate.gsNewExercise);
                                    break;
                            }
                        case gsObjectSliding:
                        case gsRestoreSliding:
                            break;
                        default:
                            break;
                    }
                }
        }
    }

    /**
     * Setting the current state again does nothing. Entering gsNewExercise locks painting; the
     * other allowed states drop any drag and sliding sprite.
     */
    private void setGameState(Gamestate value) {
        if (gameState == value) {
            return;
        }
        switch (value) {
            case gsNewExercise:
                lockscreen = true;
                break;
            case gsFirstExercise:
            case gsTouchControl:
            case gsShowcorrectAnswerDone:
            case gsNone:
            case gsShowWrongAnswer:
            case gsShowCorrectAnswer:
            case gsPatternDelay: {
                dragSprite = null;
                slidingSprite = null;
                break;
            }
            case gsPosNotFree:
                dragSprite = null;
                slidingSprite = null;
                break;
            // The two sliding states land here and throw, because they must be entered through
            // setStateSliding, which also records the sliding sprite.
            default:
                throw new RuntimeException("unexpected default case");
        }
        gameState = value;
    }

    /**
     * Enters a sliding state with the sprite that is moving; it throws if the sprite is null or
     * the state is not a sliding state, and does nothing if that state is already set.
     */
    private void setStateSliding(Gamestate value, DESprite sprite) {
        if (sprite == null) {
            throw new RuntimeException("Sprite is null");
        }
        if (gameState == value) {
            return;
        }
        switch (value) {
            case gsRestoreSliding:
            case gsObjectSliding: {
                dragSprite = null;
                slidingSprite = sprite;
                gameState = value;
                break;
            }
            default:
                throw new RuntimeException("unexpected default case");
        }
    }
//=======================================================================================
    // implementation of the snap action interface
    //=======================================================================================

    @Override
    public DETouchInterface.MoveMarkedReply moveMarkedObject(DESnappoint source, DESnappoint target) {
        // Tap-to-move: an empty target takes the source's sprite through an animated slide, with a
        // repeating timer of period 1 calling updateSliding.
        if (target.getSprite() == null) {
            DESprite sprite = source.unlinkSprite(); // remove sprite from source
            startObjectSliding(sprite, target);
            timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            setStateSliding(Gamestate.gsObjectSliding, sprite);
            return DETouchInterface.MoveMarkedReply.mmrSliding;
        } else {
            // An occupied target is refused: an error sound plays and a one-shot error timer holds
            // gsPosNotFree, after which handleTimer returns to touch control.
            timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);
            SoundManager.playErrorSound();
            setGameState(Gamestate.gsPosNotFree);
            return DETouchInterface.MoveMarkedReply.mmrRejectedTiming;
        }
    }

    @Override
    public boolean startDragObject(DESnappoint source, int touchX, int touchY) {
        // An empty source cannot be dragged. Otherwise the sprite leaves its snappoint and is
        // drawn by drawGUI as dragSprite until it is dropped or restored.
        if (source.getSprite() == null) {
            return false;
        } else {
            DESprite sprite = source.unlinkSprite();
            dragSprite = sprite;
            // Centers the sprite under the finger: with a width of 84 and touchX 200, the left
            // edge becomes 158.
            sprite.setLeft(touchX - sprite.getWidth() / 2);
            sprite.setTop(touchY - sprite.getHeight() / 2);
            SoundManager.playSound(Assets.s10_1_Sound);
            return true;
        }
    }

    @Override
    public void moveDragObject(DESnappoint source, int touchX, int touchY) {
        // A null source ends the call early; otherwise the current dragSprite follows the finger,
        // centered as in startDragObject.
        if (source == null) {
            return;
        }
        DESprite sprite = dragSprite;
        sprite.setLeft(touchX - sprite.getWidth() / 2);
        sprite.setTop(touchY - sprite.getHeight() / 2);
    }

    @Override
    public boolean dropDragObject(DESnappoint target) {
        // Only an empty target accepts the drop. The sprite is linked there and dragSprite is
        // cleared, so drawGUI no longer draws it on its own.
        if (target.getSprite() == null) {
            target.linkSprite(dragSprite);
            // Ides below SNAP_IDE_SOURCE are target slots, which have their own drop sound.
            if (target.getIde() < SNAP_IDE_SOURCE)
                SoundManager.playSound(Assets.s10_2_Sound);
            else
                SoundManager.playSound(Assets.s1_1_Sound);
            
            dragSprite = null;
            return true;
        } else {
            // On refusal dragSprite stays set, and restoreDragObject uses it to slide the block
            // back to its source.
            SoundManager.playErrorSound();
            return false;

        }
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint source) {
        // No automatic moves are offered; every source gets amrNone.
        return DETouchInterface.AutoMoveReply.amrNone;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint source) {
        // Slides the dragged block from where it was released back to its source, using the same
        // timer and updateSliding path as a tap move.
        startObjectSliding(dragSprite, source);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
        return DETouchInterface.RestoreObjectReply.rorSliding;
    }

    /**
     * Records the start position and the distance to the target and derives the slide time from
     * the straight-line distance.
     */
    private void startObjectSliding(DESprite sprite, DESnappoint target) {
        slideToSnappoint = target;
        slidingXStart = sprite.getLeft();
        slidingXDelta = target.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = target.getyPos() - slidingYStart;
        // Example: a delta of (30, 40) gives a distance of 50 and a slide time of 5; a distance
        // under 10 gives 0, so the first tick links the sprite at once.
        slidingMaxTime = (int) Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
    }

    /**
     * Moves the sprite along a straight line from its start toward the target; after the slide
     * time it links the sprite to the target and returns false so the caller can stop the timer.
     */
    private boolean updateSliding(int elapsedTime, int elapsedCounter) {
        if (elapsedTime >= 0) {
            DESprite sprite = slidingSprite;
            if (sprite == null) {
                throw new RuntimeException("slidingSprite == null");
            }
            if (elapsedTime < slidingMaxTime) {
                // Linear interpolation: with xStart 100, xDelta 30, slide time 5 and elapsed time
                // 2, left becomes 100 + 60 / 5 = 112.
                sprite.setLeft(slidingXStart + (slidingXDelta * elapsedTime) / slidingMaxTime);
                sprite.setTop(slidingYStart + (slidingYDelta * elapsedTime) / slidingMaxTime);
                return true;
            } else {
                DESnappoint target = slideToSnappoint;
                if (target == null) {
                    throw new RuntimeException("slideToSnappoint == null");
                }
                target.linkSprite(sprite);
                slidingSprite = null;
            }
        }
        return false;
    }

    private void initGUI() {
        this.snapManager = new DESnapManager();

        this.dragSprite = new DESprite();
        confirmButton = new DEPictureButton(66, 41, "..", this.getScaleFactor());
        // The button is locked while its position, colors and bitmap are set, then unlocked for
        // use.
        confirmButton.setLock(true);
        confirmButton.setLeft(scaleX(287));
        confirmButton.setTop(scaleY(343));
        confirmButton.setColorBorder(Color.TRANSPARENT);
        confirmButton.setColorFrame(Color.TRANSPARENT);
        confirmButton.setColorFrameSelected(Color.TRANSPARENT);
        Bitmap bmp = ((AndroidPixmap) DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", this.getScaleFactor())).bitmap;
        confirmButton.setBitmap(bmp);
        confirmButton.setLock(false);
        
        makeSnappoints();
        loadPictures();
    }
    
    /**
     * Creates the three target slots (ides 1 to 3) and the three source slots (ides 4 to 6); each
     * slot is registered with touch control as both source and target, so a block can move between
     * any two slots.
     */
    private void makeSnappoints() {
        //snappoint id's
        int ide = 1;
        
        //x and y values for sources
        int sourcesX[] = {35, 35, 35};
        int sourcesY[] = {15, 60 , 105};
        
        //x and y values for targets
        int targetsX[] = {223, 309, 408};
        int targetsY[] = {130, 103, 72};
        
        touchControl = new DETouchControl(this.snapManager, this);
        
        //Create array and add snappoints
        DESnappoint initSnap = new DESnappoint(0,0,scale(84), scale(84));
        for (int i = 0; i<3;i++) {
            // Each target is 84 by 84 and centered near its design point minus half of 80; for
            // example, the first one's left edge is scaleX(223) - scale(80) / 2.
            this.snapManager.addSnapPoint(new DESnappoint(initSnap, ide++, scaleX(targetsX[i]) - scale(80) / 2, scaleY(targetsY[i]) - scale(80)/2));
            touchControl.addTarget(i + SNAP_IDE_TARGET);
            touchControl.addSource(i + SNAP_IDE_TARGET);
        }
      
        initSnap = new DESnappoint(0,0,scale(84), scale(40));
        
        //Create array and add sources
        for (int i = 0; i<3;i++) {
            // Sources are 84 by 40 strips, placed by their top-left corner in one column.
            this.snapManager.addSnapPoint(new DESnappoint(initSnap, ide++, scaleX(sourcesX[i]), scaleY(sourcesY[i])));
            touchControl.addSource(i + SNAP_IDE_SOURCE);
            touchControl.addTarget(i + SNAP_IDE_SOURCE);
        }
        
    }

    private void loadPictures() {
        //Decor
        decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/decor10.svg", null, this.getScaleFactor());
        //Correct/fault
        goedFoutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/vlieg1.svg", null, this.getScaleFactor()));
        // Adds the second feedback pixmap, index 1, which updateAnimateCorrectAnswer selects for a
        // correct answer.
        goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/vlieg2.svg", null, this.getScaleFactor()));
        goedFoutSprite.setLeft(scaleX(453));
        goedFoutSprite.setTop(scaleY(23));
        goedFoutSprite.setVisible(false);

        //opgaveSprites
        for (int i = 0; i < 3; i++) {
            opgaveSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/blok.svg", null, this.getScaleFactor()));
            // Blocks start hidden with tag -1; initGame makes them visible and gives them real
            // tags.
            opgaveSprites[i].setTag(-1);
            opgaveSprites[i].setActivePixmap(0);
            opgaveSprites[i].setVisible(false);
        }
    }
    
    /**
     * Builds a new round with painting locked: it clears the feedback and the target slots, deals
     * the blocks into the source slots in random order, then generates problems and prints them
     * onto the blocks.
     */
    private void initGame() {
        lockscreen = true; // Don't paint
        accelerationCount = 0;
        
    	ArrayList<Integer> kleuren = new ArrayList<>();
    	int index;

        goedFoutSprite.setVisible(false);
    	
        for (index = 0; index < 3; index++) 
        {
        	opgaveSprites[index].setVisible(true);
        	// Each block gets a fresh base pixmap, because setTextOnPixmap draws onto the pixmap
        	// in place and the previous problem's text would otherwise remain.
        	opgaveSprites[index].clearPixmaps();
        	opgaveSprites[index].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/blok.svg", null, this.getScaleFactor()));
       		snapManager.getSnappointByIde(index + SNAP_IDE_TARGET).unlinkSprite();
        }
    	
    	for(index = 0; index < 3; index++)
        {
    		kleuren.add(index);
        }

    	Collections.shuffle(kleuren);
    	
    	
        for(int j=1;j<4;j++)
        {
        	snapManager.getSnappointByIde(j).unlinkSprite();
            snapManager.getSnappointByIde(j).setEnabled(true);
        }

        ArrayList<Integer> spriteColors = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            spriteColors.add(i);
        }
        // A shuffled permutation of 0 to 2 decides which block each source slot holds; for
        // example, [2, 0, 1] puts block 2 in ide 4, block 0 in ide 5 and block 1 in ide 6.
        Collections.shuffle(spriteColors);
        
        for(int j = 0; j < 3; j++)
        {
           index = spriteColors.get(j);
           snapManager.getSnappointByIde(j + SNAP_IDE_SOURCE).setSprite(opgaveSprites[index]);
           snapManager.getSnappointByIde(j + SNAP_IDE_SOURCE).getSprite().setEnabled(true);
           snapManager.getSnappointByIde(j + SNAP_IDE_SOURCE).setEnabled(true);
           // The source slot's tag keeps the index of the block it started with, so handleTimer
           // can restore the layout after a wrong answer.
           snapManager.getSnappointByIde(j + SNAP_IDE_SOURCE).setTag(index);
           
        }
        // Must run before the loop below, which reads the opgaven it creates.
        Maakoefening();

        index = 0;
        for (Opgave next : opgaven) {
            // Problems are assigned to blocks in the set's iteration order; each block shows the x
            // value, the operation symbol and the y value, and its tag becomes the z value.
            setTextOnPixmap(next.getxValue() + SessionParams.getInstance().GetOperationAsOperand(ActionParams.getInstance().getOperation()) + next.getyValue(),opgaveSprites[index].getPixmap());
            opgaveSprites[index++].setTag(next.getzValue());
        }

        lockscreen = false;
    }

    private Pixmap createMarker(Rect rect, int penSize, int color, Paint.Style style) {
        // The bitmap is one pixel wider and taller than the rectangle so that the stroke drawn at
        // its right and bottom edges fits; the result is null if no bitmap was created.
        Bitmap bmp = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
        Paint pen = new Paint();
        Pixmap pxm = null;
        pen.setStrokeWidth(penSize);
        pen.setStyle(style);
        pen.setColor(color);
        if (bmp != null) {
            Canvas c = new Canvas(bmp);
            c.drawRect(0, 0, rect.width(), rect.height(), pen);
            pxm = new AndroidPixmap(bmp, Graphics.PixmapFormat.ARGB8888);
        }
        return pxm;
    }

    @Override
    protected void drawGUI() {
        // Painting order: the decor, the feedback sprite, the button, the snapped blocks, the
        // marker and error outlines, and last any dragged or sliding block, so a moving block
        // appears above everything else.
        if (lockscreen)
            return;

    	Graphics g = game.getGraphics();
    	g.clear(Color.BLACK);
    	g.drawPixmap(decorSprite, scaleX(0), scaleY(0));
        if (goedFoutSprite.isVisible()) {
            g.drawPixmap(goedFoutSprite.getPixmap(), goedFoutSprite.getLeft(), goedFoutSprite.getTop());
        }
        g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
        snapManager.paintSprites(g);

        DESnappoint errorSnappoint = touchControl.getErrorSnappoint();
        DESnappoint markedSnappoint = touchControl.getMarkedSnappoint();
        if (markedSnappoint != null) {
            if (markedSnappoint != displayedMarker) {
                markerPixmap = createMarker(markedSnappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
                displayedMarker = markedSnappoint;
            }
            g.drawPixmap(markerPixmap, markedSnappoint.getxPos(), markedSnappoint.getyPos());
        }
        if (errorSnappoint != null) {
            if (errorSnappoint != displayedError) {
                errorPixmap = createMarker(errorSnappoint.getRect(), 5, Color.RED, Paint.Style.STROKE);
                displayedError = errorSnappoint;
            }
            g.drawPixmap(errorPixmap, errorSnappoint.getxPos(), errorSnappoint.getyPos());
        }
        
        // A dragged sprite takes precedence; the two cannot both be set, since setStateSliding
        // clears dragSprite.
        if (dragSprite != null) {
            g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
        } else if (slidingSprite != null) {
            g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
        }
    }

    /**
     * Called with the tick count: the first tick plays the sound and shows pixmap 1, and any later
     * tick ends the animation.
     */
    boolean updateAnimateCorrectAnswer(int n) {
        if (n == 1) {
            SoundManager.playSound(correctAnswerSound);
            goedFoutSprite.setActivePixmap(1);
            goedFoutSprite.setVisible(true);
            return true; // stay in this state for next call
        } else {
            return false;
        }
    }

    /**
     * The first tick plays the sound and shows pixmap 0; the next tick hides the sprite again and
     * ends the animation.
     */
    boolean updateAnimateWrongAnswer(int n) {
        if (n == 1) {
            SoundManager.playSound(wrongAnswerSound);
            goedFoutSprite.setActivePixmap(0);
            goedFoutSprite.setVisible(true);
            return true; // stay in this state for next call
        }
        else {
            goedFoutSprite.setVisible(false);
            return false;
        }
    }

    /**
     * Draws the text centered onto a copy of the pixmap's bitmap, then copies the result back, so
     * the given pixmap itself changes.
     */
    void setTextOnPixmap(String txt, Pixmap pixmap) {
        Rect bounds = new Rect();        
        AndroidPixmap basis = (AndroidPixmap) pixmap;

        Bitmap txtBitmap = Bitmap.createBitmap(basis.bitmap.getWidth(),
                                                                                 basis.bitmap.getHeight(),
                                                                                 Bitmap.Config.ARGB_8888);
        Paint txtPaint = new Paint();
        // Four bytes per pixel fit the ARGB_8888 format; for example, an 84 by 40 bitmap needs
        // 13,440 bytes.
        ByteBuffer buff = ByteBuffer.allocate(basis.bitmap.getHeight() * basis.bitmap.getWidth() * 4);
    	basis.bitmap.copyPixelsToBuffer(buff);
    	// The copy advances the buffer position, so it is reset before every read or write of the
    	// buffer.
    	buff.position(0);
    	txtBitmap.copyPixelsFromBuffer(buff);
        Canvas txtCanvas = new Canvas(txtBitmap);

        txtPaint.setTypeface(game.getTypeface());
        txtPaint.setTextSize(scale(24));
        txtPaint.setFakeBoldText(true);
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.WHITE);
        txtPaint.getTextBounds(txt, 0, txt.length(), bounds);

        int xTxtPos = (txtBitmap.getWidth() - bounds.width()) / 2;
        int yTxtPos = (txtBitmap.getHeight() - bounds.height()) / 2;
        // Subtracting the bounds' offsets places the glyphs in the middle: with height 80, text
        // height 20 and bounds.top -18, yTxtPos is 30 and the baseline falls at 48.
        txtCanvas.drawText(txt, xTxtPos - bounds.left, yTxtPos - bounds.top, txtPaint);

    	buff.position(0);
    	txtBitmap.copyPixelsToBuffer(buff);
    	buff.position(0);
    	basis.bitmap.copyPixelsFromBuffer(buff);
    }
    
    /**
     * Picks a random operation for this exercise and stores it, with the scenario value 3, in
     * ActionParams, then generates the three problems for that operation and the session's top
     * level.
     */
    private void Maakoefening() {
        ActionParams.getInstance().setOperation(SessionParams.getInstance().GetRandomOperation());
        ActionParams.getInstance().setScenario(3);

        opgaven = Opgave.genereerOpgaven(10, ActionParams.getInstance().getOperation(), SessionParams.getInstance().getTopLevel(), 3);
    }

    /**
     * True only if all three target slots hold a block and the tags rise strictly from ide 1 to
     * ide 3; for example, 3, 7, 12 passes, while 7, 3, 12 or 5, 5, 9 fails.
     */
    private boolean evalueerAntwoord() {
        for (int i = 0; i < 3; i++)
        {
            if (snapManager.getSnappointByIde(i + SNAP_IDE_TARGET).getSprite() == null)
                return false;

        }

        return (snapManager.getSnappointByIde(1).getSprite().getTag() < snapManager.getSnappointByIde(2).getSprite().getTag() &&
                snapManager.getSnappointByIde(2).getSprite().getTag() < snapManager.getSnappointByIde(3).getSprite().getTag() );
    }

}
