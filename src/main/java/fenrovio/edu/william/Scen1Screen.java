/*
 * Runs one arithmetic exercise screen. It shows a left and a right number and a row of 3 or 5
 * boards, each printed with an operator and a number, and the player drags a board, or moves it by
 * marking, onto a single target slot. Only the board built from opgave[0] is correct. update
 * drives a Gamestate machine and hands touches to a DETouchControl, which calls back into the
 * drag, drop, move and restore methods. Slides and feedback animations run on timers that land in
 * handleTimer. After the worked answer is shown, a touch or a shake leads to the next exercise,
 * either a fresh round here or another scenario.
 */
package fenrovio.edu.william;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scen1Screen extends ScaledScreen implements DETouchInterface {

    /**
     * Compared with Settings.nextRandomScenario(): an equal result restarts this screen, and any
     * other value hands over to that scenario. ActionParams receives this value plus one.
     */
    private static final int SCENARIO_IDX = 0;
    /**
     * Timer ids, each created through timers and dispatched in handleTimer; as switch case labels
     * they must stay distinct.
     */
    private static final int TIMER_OBJECT_SLIDING = 2;
    private static final int TIMER_PATTERN_DELAY = 5;
    private static final int TIMER_POS_NOT_FREE = 1;
    private static final int TIMER_SHOW_ANSWER = 7;
    private static final int TIMER_CORRECT_ANSWER = 6;
    private static final int TIMER_WRONG_ANSWER = 3;
    /**
     * Ide of the one answer slot. Source slots take ides from SNAP_IDE_SOURCE up to
     * SNAP_IDE_SOURCE + bordCount - 1, so an ide below SNAP_IDE_SOURCE identifies the target.
     */
    private static final int SNAP_IDE_TARGET = 1;
    private static final int SNAP_IDE_SOURCE = 4;
    private DETouchControl touchControl;
    /**
     * The marker pixmap is cached together with the snappoint it was built for, and it is rebuilt
     * in drawGUI only when the marked snappoint changes; the error pair below works the same way.
     */
    private Pixmap markerPixmap = null;
    private DESnappoint displayedMarker = null;
    private Pixmap errorPixmap = null;
    private DESnappoint displayedError = null;
    private DESprite dragSprite;
    private DESnapManager snapManager;
    /**
     * Indexed by board tag. Entry 0 is the exercise whose x and z values appear in the side
     * labels, and its board is the only correct answer; entries 1 to bordCount - 1 are
     * distractors.
     */
    private Opgave[] opgave = new Opgave[5];
    private Gamestate gameState = Gamestate.gsNone;
    /**
     * Five slots, but loadPictures fills only the first bordCount; the rest stay null.
     */
    private final DESprite[] opgaveSprites = new DESprite[5];
    private DESprite decorSprite;
    private DELabel opgaveLabelL;
    private DELabel opgaveLabelR;
    /**
     * Either 3 or 5, fixed in initGUI before any snappoint or board is made. It cannot exceed 5
     * because opgave, opgaveSprites and the slot x table in makeSnappoints all hold five entries.
     */
    private int bordCount = 3;
    /**
     * Counts updates with strong Z acceleration during gsShowAnswer; it is reset only by initGame.
     */
    private int accelerationCount = 0;
    /**
     * While true, drawGUI paints nothing. It is set during initGame and on entering gsNewExercise,
     * and cleared at the end of initGame.
     */
    private boolean lockscreen = false;
    /**
     * Set only by setStateSliding, and cleared by setGameState for every non-sliding state and by
     * updateSliding on arrival.
     */
    private DESprite slidingSprite = null;
    /**
     * Target and straight-line path of the current slide, all filled in by startObjectSliding from
     * the sprite's position when the slide starts.
     */
    private DESnappoint slideToSnappoint;
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    /**
     * Slide duration in the timer's elapsed-time units; startObjectSliding recomputes it for each
     * slide from the distance.
     */
    private int slidingMaxTime = 100;
    private DESprite foutSpriteL;
    private DESprite foutSpriteR;
    private DELabel antwoordLabel;
    private DELabel voorbeeldLabel;
    private DESprite goedSprite;
    private Sound wrongAnswerSound;
    private Sound correctAnswerSound;
    private DESprite flashSprite;

    /**
     * Game setup is deferred: gsFirstExercise makes the first update call initGame, so the
     * constructor only builds the GUI and snappoints.
     */
    public Scen1Screen(Game game) {
        super(game);
        name = "Scenario 1";
        // These two sounds are disposed only when update switches to another scenario.
        wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(1));
        correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(1));
        for (int i = 0; i < opgave.length; i++) {
            // Placeholders only; Maakoefening overwrites the entries in use before any board text
            // is drawn.
            opgave[i] = new Opgave(1, 1, 2, "+", 1);
        }

        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }

    @Override
    protected void handleTimer(int id) {
        // Every tick repaints. Each timer id accepts only the states it belongs to and throws
        // otherwise, so a timer has to be cancelled before its state is left.
        invalidateScreen();
        switch (id) {
            case TIMER_POS_NOT_FREE:
                if (gameState == Gamestate.gsPosNotFree) {
                    touchControl.rejectedTimingEvent();
                    setGameState(Gamestate.gsTouchControl);
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;
            case TIMER_OBJECT_SLIDING:
                if ((gameState == Gamestate.gsObjectSliding) || (gameState == Gamestate.gsRestoreSliding)) {
                    // updateSliding returns false once the sprite has been linked to its target
                    // snappoint, and the repeat timer is stopped at that point.
                    if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
                        timers.cancelTimer(TIMER_OBJECT_SLIDING);
                        if (gameState == Gamestate.gsObjectSliding) {
                            // A slide that ends on the target is scored just like a drop in
                            // dropDragObject. A slide that ends on a source slot simply returns
                            // control to the touch handling.
                            if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) {
                                slideToSnappoint.getSprite().setVisible(false);
                                // The board is hidden and antwoordLabel, placed near the target
                                // slot, shows its text instead, for example "+ 3", taken from the
                                // opgave at the board's tag.
                                antwoordLabel.setCaption(opgave[slideToSnappoint.getSprite().getTag()].getOperand() + " " + opgave[slideToSnappoint.getSprite().getTag()].getyValue());
                                if (evalueerAntwoord()) {
                                    antwoordLabel.setTextColor(Color.GREEN);
                                    timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 15);
                                    setGameState(Gamestate.gsShowCorrectAnswer);
                                } else {
                                    antwoordLabel.setTextColor(Color.RED);
                                    timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 5, 15);
                                    setGameState(Gamestate.gsShowWrongAnswer);
                                }
                                antwoordLabel.setVisible(true);
                            } else setGameState(Gamestate.gsTouchControl);
                        } else {
                            if (gameState == Gamestate.gsRestoreSliding)
                                setGameState(Gamestate.gsTouchControl);
                        }
                        // The touch control is told after the new state is set, and this happens
                        // for both moving and restoring slides.
                        touchControl.slidingCompleteEvent();
                    }
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;
            case TIMER_PATTERN_DELAY:
                if (gameState == Gamestate.gsPatternDelay) {
                    timers.cancelTimer(TIMER_PATTERN_DELAY);
                    setGameState(Gamestate.gsTouchControl);
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;

            case TIMER_CORRECT_ANSWER:
                if (gameState == Gamestate.gsShowCorrectAnswer) {
                    // The correct-answer animation finishes on its second tick, and the
                    // worked-answer sequence then starts on a fresh timer.
                    if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))) {
                        timers.cancelTimer(TIMER_CORRECT_ANSWER);
                        timers.createDelayedRepeatTimer(TIMER_SHOW_ANSWER, 1, 25);
                        setGameState(Gamestate.gsShowAnswer);
                    }

                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;
            case TIMER_SHOW_ANSWER:
                if (gameState == Gamestate.gsShowAnswer) {
                    // After the five build-up steps updateAnimateAnswer returns false, and the
                    // screen then waits in gsShowAnswerDone for a touch.
                    if (!updateAnimateAnswer(timers.getElapsedCounter(TIMER_SHOW_ANSWER))) {
                        timers.cancelTimer(TIMER_SHOW_ANSWER);
                        setGameState(Gamestate.gsShowAnswerDone);
                    }

                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;
            case TIMER_WRONG_ANSWER:
                if (gameState == Gamestate.gsShowWrongAnswer) {
                    // After the warning blinks finish, the wrong path joins the same worked-answer
                    // sequence as the correct one.
                    if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))) {
                        timers.cancelTimer(TIMER_WRONG_ANSWER);
                        timers.createDelayedRepeatTimer(TIMER_SHOW_ANSWER, 1, 25);
                        setGameState(Gamestate.gsShowAnswer);
                    }

                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                break;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
            // The first exercise is set up here rather than in the constructor, which runs before
            // the first frame.
            case gsFirstExercise:
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;

            case gsNewExercise:
                // The next scenario is drawn only when leaving an exercise. If it is this one, the
                // screen reinitialises in place and keeps lockscreen set until initGame clears it.
                int nextid = Settings.nextRandomScenario();
                if (nextid == SCENARIO_IDX) {
                    invalidateScreen();
                    initGame();
                    setGameState(Gamestate.gsTouchControl);
                } else {
                    // The sounds are released only on this branch, right before control passes to
                    // the other scenario.
                    correctAnswerSound.dispose();
                    wrongAnswerSound.dispose();
                    game.activateScenario(nextid);
                }
                break;
            default:
                // Acceleration is read on every update, but it counts only in gsShowAnswer. The
                // qualifying updates need not be consecutive: the eleventh update with Z above 12
                // cancels the answer animation and moves on.
                int acc = (int) game.getInput().getAccelZ();
                if (gameState == Gamestate.gsShowAnswer) {
                    if (acc > 12) {
                        accelerationCount++;
                        if (accelerationCount > 10) {
                            timers.cancelTimer(TIMER_SHOW_ANSWER);
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }
                }

                // Key events are fetched and ignored.
                game.getInput().getKeyEvents();
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

                for (int i = 0; i < touchEvents.size(); i++) {
                    Input.TouchEvent event = touchEvents.get(i);

                    // Touches reach touchControl only in gsTouchControl. In gsShowAnswerDone a
                    // touch-down starts the next exercise, and touches in every other state are
                    // dropped.
                    switch (gameState) {
                        case gsTouchControl:
                            switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
                                case tcrNone:
                                    invalidateScreen();
                                    break;
                                default:
                                    invalidateScreen();
                                    break;
                            }
                            break;

                        case gsShowAnswerDone:
                            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                            }
                            break;

                        default:
                            //do nothing
                    }
                }
                break;

        }
    }

    /**
     * Re-entering the current state does nothing. Every non-sliding state ends any drag or slide
     * by clearing both sprite references, so drawGUI stops painting them.
     */
    private void setGameState(Gamestate newState) {
        if (gameState == newState) return;
        switch (newState) {
            case gsTouchControl:
            case gsNone:
            case gsShowWrongAnswer:
            case gsShowWrongAnswerDone:
            case gsShowCorrectAnswer:
            case gsShowcorrectAnswerDone:
            case gsShowAnswer:
            case gsShowAnswerDone:
            case gsPatternDelay:
            case gsPosNotFree:
            case gsFirstExercise:
                dragSprite = null;     //sprite is no longer dragged
                slidingSprite = null;  //sprite is no longer sliding
                break;

            // Sprites are kept and the screen is locked; the next update either rebuilds the
            // exercise or switches scenario.
            case gsNewExercise:
                lockscreen = true;
                break;

            // The two sliding states land here and throw, so they must be entered through
            // setStateSliding, which also records the moving sprite.
            default:
                throw new RuntimeException("unexpected default case");
        }
        gameState = newState;
    }

    /**
     * A null sprite throws before the state check. If the screen is already in newState,
     * slidingSprite is left unchanged.
     */
    private void setStateSliding(Gamestate newState, DESprite sprite) {
        if (sprite == null) throw new RuntimeException("Sprite is null");
        if (gameState == newState) return;
        switch (newState) {
            case gsObjectSliding:
            case gsRestoreSliding:
                dragSprite = null;
                slidingSprite = sprite;
                gameState = newState;
                break;
            default:
                throw new RuntimeException("unexpected default case");
        }
    }

    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint markedSnappoint, DESnappoint targetSnappoint) {
        // The move is allowed only into an empty snappoint. An occupied one plays the error sound,
        // and the one-shot error timer returns control to gsTouchControl.
        if (targetSnappoint.getSprite() == null) {
            // The sprite leaves the marked slot and is drawn by drawGUI through slidingSprite
            // until updateSliding links it to the target. startObjectSliding must run first,
            // because it reads the sprite's current position.
            DESprite sprite = markedSnappoint.unlinkSprite();
            startObjectSliding(sprite, targetSnappoint);
            timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            setStateSliding(Gamestate.gsObjectSliding, sprite);
            return MoveMarkedReply.mmrSliding;
        } else {
            // The one-shot timer ends gsPosNotFree: handleTimer then reports the rejection to the
            // touch control and restores gsTouchControl.
            timers.createOneShotTimer(TIMER_POS_NOT_FREE, CompileParams.ERROR_DISPLAY_TIME);
            SoundManager.playErrorSound();
            setGameState(Gamestate.gsPosNotFree);
            return MoveMarkedReply.mmrRejectedTiming;
        }
    }

    @Override
    public boolean startDragObject(DESnappoint snappoint, int x, int y) {
        // An empty snappoint refuses the drag.
        if (snappoint.getSprite() == null) {
            return false;
        } else {
            //Detach sprite, will be moved in a little while
            DESprite sprite = snappoint.unlinkSprite();
            dragSprite = sprite;
            // The sprite is centred on the finger: a sprite 106 wide touched at x = 300 gets left
            // = 300 - 53 = 247.
            sprite.setLeft(x - sprite.getWidth() / 2);
            sprite.setTop(y - sprite.getHeight() / 2);
            SoundManager.playSound(Assets.s1_2_Sound);
            return true;
        }
    }

    @Override
    public void moveDragObject(DESnappoint snappoint, int x, int y) {
        // Relies on startDragObject having set dragSprite; a null snappoint leaves the sprite
        // where it is.
        if (snappoint != null) {
            dragSprite.setLeft(x - dragSprite.getWidth() / 2);
            dragSprite.setTop(y - dragSprite.getHeight() / 2);
        }
    }

    @Override
    public boolean dropDragObject(DESnappoint snappoint) {
        // A drop on the target is linked and scored at once, with no slide. The board's tag picks
        // the opgave shown in antwoordLabel, and the state then moves to the correct or wrong
        // feedback.
        if (snappoint.getIde() == SNAP_IDE_TARGET) {
            snappoint.linkSprite(dragSprite);
            antwoordLabel.setCaption(opgave[dragSprite.getTag()].getOperand() + " " + opgave[dragSprite.getTag()].getyValue());
            dragSprite = null;
            snappoint.getSprite().setVisible(false);
            if (evalueerAntwoord()) {
                antwoordLabel.setTextColor(Color.GREEN);
                timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 15);
                setGameState(Gamestate.gsShowCorrectAnswer);
            } else {
                antwoordLabel.setTextColor(Color.RED);
                timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 5, 15);
                setGameState(Gamestate.gsShowWrongAnswer);
            }
            antwoordLabel.setVisible(true);
            return true;
        } else {
            // A source slot accepts the board only when it is empty.
            if (snappoint.getSprite() == null) {
                snappoint.linkSprite(dragSprite);
                dragSprite = null;
                return true;
            } else {
                // Returning false keeps dragSprite set, so restoreDragObject can still slide it
                // back.
                SoundManager.playErrorSound();
                return false;
            }
        }
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint marked) {
        // Automatic moves are never offered.
        return AutoMoveReply.amrNone;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint snappoint) {
        // Both startObjectSliding and setStateSliding read dragSprite, and setStateSliding clears
        // it while handing the sprite to slidingSprite. When this slide arrives, updateSliding
        // plays s1_1_Sound and handleTimer restores gsTouchControl.
        startObjectSliding(dragSprite, snappoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
        return RestoreObjectReply.rorSliding;
    }

    /**
     * Example: a sprite at (100, 300) sliding to a snappoint at (204, 114) gives deltas 104 and
     * -186, a distance of sqrt(45412) = 213.1, and a duration of 213 / 10 = 21 units.
     */
    private void startObjectSliding(DESprite sprite, DESnappoint snappoint) {
        slideToSnappoint = snappoint;
        slidingXStart = sprite.getLeft();
        slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
        // The int cast applies to the square root, and the division by 10 is then integer
        // division. Any distance under 10 yields 0, and updateSliding then links the sprite on its
        // first non-negative tick without dividing.
        slidingMaxTime = (int) Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
    }

    private boolean updateSliding(int elapsedTime, int elapsedCounter) {
        if (elapsedTime < 0)
            return false;  //time is not yet due

        if (slidingSprite == null) throw new RuntimeException("slidingSprite == null");

        // Linear interpolation, multiplying before dividing: with the example above, at elapsed
        // time 10 left = 100 + 104 * 10 / 21 = 149.
        if (elapsedTime < slidingMaxTime) {
            slidingSprite.setLeft(slidingXStart + slidingXDelta * elapsedTime / slidingMaxTime);
            slidingSprite.setTop(slidingYStart + slidingYDelta * elapsedTime / slidingMaxTime);
        } else {
            if (slideToSnappoint == null) throw new RuntimeException("slideToSnappoint == null");
            // Linking hands the sprite to its new snappoint, and clearing slidingSprite stops
            // drawGUI from painting it separately.
            slideToSnappoint.linkSprite(slidingSprite);
            slidingSprite = null;
            if (gameState.equals(Gamestate.gsRestoreSliding))
                SoundManager.playSound(Assets.s1_1_Sound);
            return false;
        }
        return true;
    }

    private void initGUI() {
        // The order matters: bordCount must be known before makeSnappoints and loadPictures, and
        // the labels below sample colours from decorSprite and position flashSprite, both created
        // in loadPictures.
        SessionParams sessionParams = SessionParams.getInstance();

        // Sessions above top level 10 get five boards; all others keep three.
        if (sessionParams.getTopLevel() > 10) bordCount = 5;
        //create manager to handle all snappoints
        snapManager = new DESnapManager();
        //empty sprite, used for dragging
        dragSprite = new DESprite();

        //create snappoints
        makeSnappoints();

        //Load pictures from assets
        loadPictures();


        //create top part
        opgaveLabelL = new DELabel(60, 26, "", getScaleFactor());
        opgaveLabelL.setLock(true);
        opgaveLabelL.typeface = Typeface.DEFAULT_BOLD;
        opgaveLabelL.setLeft(scaleX(44));
        opgaveLabelL.setTop(scaleY(247));
        // The frame colour is sampled from the background at a scaled (50, 250), and the label's
        // border and shadow reuse it.
        opgaveLabelL.setColorFrame(decorSprite.getPixel(scale(50), scale(250)));
        opgaveLabelL.setColorBorder(opgaveLabelL.getColorFrame());
        opgaveLabelL.setColorShadow(opgaveLabelL.getColorFrame());
        opgaveLabelL.setTextHeigth(this.scale(28));
        opgaveLabelL.setTextColor(Color.WHITE);

        opgaveLabelL.setCaption("");
        opgaveLabelL.setVisible(true);
        opgaveLabelL.setLock(false);

        opgaveLabelR = new DELabel(60, 26, "", getScaleFactor());
        opgaveLabelR.setLock(true);
        opgaveLabelR.typeface = Typeface.DEFAULT_BOLD;
        opgaveLabelR.setLeft(scaleX(514));
        opgaveLabelR.setTop(scaleY(247));
        opgaveLabelR.setColorFrame(opgaveLabelL.getColorFrame());
        opgaveLabelR.setColorShadow(opgaveLabelR.getColorFrame());
        opgaveLabelR.setColorBorder(opgaveLabelR.getColorFrame());
        opgaveLabelR.setTextHeigth(this.scale(28));
        opgaveLabelR.setTextColor(Color.WHITE);

        opgaveLabelR.setCaption("");
        opgaveLabelR.setVisible(true);
        opgaveLabelR.setLock(false);


        antwoordLabel = new DELabel(60, 26, "", getScaleFactor());
        antwoordLabel.setLock(true);
        antwoordLabel.typeface = Typeface.DEFAULT_BOLD;
        antwoordLabel.setLeft(scaleX(229));
        antwoordLabel.setTop(scaleY(131));
        antwoordLabel.setColorFrame(opgaveLabelL.getColorFrame());
        antwoordLabel.setColorShadow(antwoordLabel.getColorFrame());
        antwoordLabel.setColorBorder(antwoordLabel.getColorFrame());
        antwoordLabel.setTextHeigth(this.scale(28));
        antwoordLabel.setTextColor(Color.GREEN);

        antwoordLabel.setCaption("");
        antwoordLabel.setVisible(true);
        antwoordLabel.setLock(false);

        voorbeeldLabel = new DELabel(50, 26, "", getScaleFactor());
        voorbeeldLabel.setLock(true);
        voorbeeldLabel.typeface = Typeface.DEFAULT_BOLD;
        voorbeeldLabel.setLeft(scaleX(50));
        voorbeeldLabel.setTop(scaleY(40));
        voorbeeldLabel.setColorFrame(decorSprite.getPixel(scale(25), scale(25)));
        voorbeeldLabel.setColorShadow(antwoordLabel.getColorFrame());
        voorbeeldLabel.setColorBorder(antwoordLabel.getColorFrame());
        voorbeeldLabel.setColorLight(antwoordLabel.getColorFrame());
        voorbeeldLabel.setTextHeigth(this.scale(28));
        voorbeeldLabel.setTextColor(Color.WHITE);

        // Placeholder caption; the label stays hidden until updateAnimateAnswer writes the worked
        // answer into it.
        voorbeeldLabel.setCaption("99");
        voorbeeldLabel.setVisible(false);
        voorbeeldLabel.setAutoSize(true);
        voorbeeldLabel.setLock(false);
        // Centres the flash vertically on the example label's midline. Its horizontal position is
        // set per step by berekenVoorbeeldlabelXPos.
        flashSprite.setTop((voorbeeldLabel.getTop() + voorbeeldLabel.getHeight() / 2) - (flashSprite.getHeight() / 2));

    }

    private void makeSnappoints() {
        // Unscaled x positions of the source slots. Three boards use the first three entries, and
        // five boards also use 523 and 11.
        int[] snappointXpos = {139, 267, 395, 523, 11};

        touchControl = new DETouchControl(snapManager, this);

        DESnappoint prototype = new DESnappoint(0, 0, scale(106), scale(60));
        // The one target slot is registered as both a target and a source, so the touch control
        // can also pick a board up from it.
        snapManager.addSnapPoint(new DESnappoint(prototype, SNAP_IDE_TARGET, scaleX(204), scaleY(114)));
        touchControl.addTarget(SNAP_IDE_TARGET);
        touchControl.addSource(SNAP_IDE_TARGET);

        prototype = new DESnappoint(0, 0, scale(106), scale(60));
        for (int i = 0; i < bordCount; i++) {
            // Source slot i gets ide SNAP_IDE_SOURCE + i, with all slots on the row at unscaled y
            // 318.
            snapManager.addSnapPoint(new DESnappoint(prototype, i + SNAP_IDE_SOURCE, scaleX(snappointXpos[i]), scaleY(318)));
            touchControl.addSource(i + SNAP_IDE_SOURCE);
            touchControl.addTarget(i + SNAP_IDE_SOURCE);
        }
    }

    private void loadPictures() {
        Pixmap plaatje;

        //Load background sprite
        plaatje = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/decor.svg", null, getScaleFactor());
        decorSprite = new DESprite(plaatje);

        //Load foutSpriteL
        plaatje = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/foutL.svg", null, getScaleFactor());
        foutSpriteL = new DESprite(plaatje);
        foutSpriteL.setLeft(scaleX(33));
        foutSpriteL.setTop(scaleY(98));
        foutSpriteL.setVisible(false);

        //Load foutSpriteR
        plaatje = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/foutR.svg", null, getScaleFactor());
        foutSpriteR = new DESprite(plaatje);
        foutSpriteR.setLeft(scaleX(515));
        foutSpriteR.setTop(scaleY(125));
        foutSpriteR.setVisible(false);

        //Load goedSprite
        plaatje = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/goed.svg", null, getScaleFactor());
        goedSprite = new DESprite(plaatje);
        goedSprite.setLeft(scaleX(314));
        goedSprite.setTop(scaleY(80));
        goedSprite.setVisible(false);

        //Load flashSprite
        plaatje = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/flash.svg", null, getScaleFactor());
        flashSprite = new DESprite(plaatje);
        flashSprite.setLeft(scaleX(0));
        flashSprite.setVisible(false);
        // Each board's tag is its index into opgave. Tag 0 marks the correct board, and
        // evalueerAntwoord checks for it.
        for (int i = 0; i < bordCount; i++) {
            opgaveSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/bord.svg", null, getScaleFactor()));
            opgaveSprites[i].setActivePixmap(0);
            opgaveSprites[i].setVisible(false);
            opgaveSprites[i].setTag(i);
        }
    }

    private void initGame() {
        // Drawing is suppressed while boards, slots and texts are rebuilt, and accelerationCount
        // starts again for this exercise.
        lockscreen = true;
        accelerationCount = 0;

        ArrayList<Integer> imagePool = new ArrayList<Integer>();

        foutSpriteL.setVisible(false);
        foutSpriteR.setVisible(false);
        antwoordLabel.setVisible(false);
        voorbeeldLabel.setVisible(false);
        // The flash's tag holds the running right edge for berekenVoorbeeldlabelXPos, and it
        // starts at the example label's left edge.
        flashSprite.setTag(voorbeeldLabel.getLeft());
        goedSprite.setVisible(false);

        for (int i = 0; i < bordCount; i++) {
            opgaveSprites[i].setVisible(true);
            // Each board gets a fresh blank pixmap because setTextOnPixmap paints into the
            // pixmap's bitmap in place, so old text would otherwise stay.
            opgaveSprites[i].clearPixmaps();
            opgaveSprites[i].addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/bord.svg", null, getScaleFactor()));
        }
        //fill imagepool with numbers 0,1,2
        for (int i = 0; i < 3; i++) imagePool.add(i);
        Collections.shuffle(imagePool);

        // Clears the board left on the target by the previous round and reopens the slot.
        snapManager.getSnappointByIde(SNAP_IDE_TARGET).unlinkSprite();
        snapManager.getSnappointByIde(SNAP_IDE_TARGET).setEnabled(true);

        ArrayList<Integer> shuffleImagePool = new ArrayList<Integer>();
        for (int i = 0; i < bordCount; i++)
            shuffleImagePool.add(i);
        // Random slot assignment for the boards: with three boards and order [2, 0, 1], slot ide 4
        // gets board 2, ide 5 gets the correct board 0, and ide 6 gets board 1.
        Collections.shuffle(shuffleImagePool);

        for (int i = 0; i < bordCount; i++) {
            int j = shuffleImagePool.get(i);
            snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setSprite(opgaveSprites[j]);
            snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).getSprite().setEnabled(true);
            snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setEnabled(true);
            // The snappoint's tag records which board index it was given.
            snapManager.getSnappointByIde(i + SNAP_IDE_SOURCE).setTag(j);
        }
        // The exercises must exist before the labels and board texts below read them.
        Maakoefening();

        // The left label shows x and the right label shows z of the real exercise; the missing
        // operator and y are on the boards.
        opgaveLabelL.setCaption(String.valueOf(opgave[0].getxValue()));
        opgaveLabelR.setCaption(String.valueOf(opgave[0].getzValue()));
        for (int i = 0; i < bordCount; i++) {
            setTextOnPixmap(opgave[i].getOperand() + " " + opgave[i].getyValue(), opgaveSprites[i].getPixmap());
        }
        lockscreen = false;
    }

    /**
     * The bitmap is one pixel larger than the rectangle in each direction, so the stroke drawn at
     * x = width and y = height still lands inside it. The result is null if createBitmap returns
     * null.
     */
    private Pixmap createMarker(Rect rect, int strokewidth, int color, Paint.Style style) {
        Bitmap markerBitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
        Paint markerPainter = new Paint();
        markerPainter.setStrokeWidth(strokewidth);
        markerPainter.setStyle(style);
        markerPainter.setColor(color);
        Canvas c;
        if (markerBitmap != null) {
            c = new Canvas(markerBitmap);
            c.drawRect(0, 0, rect.width(), rect.height(), markerPainter);
            return new AndroidPixmap(markerBitmap, Graphics.PixmapFormat.ARGB8888);
        }
        return null;
    }


    @Override
    protected void drawGUI() {
        // Painting order sets what is on top: background, labels and feedback first, then the
        // boards held by snappoints, then the markers, and last the sprite being dragged or slid.
        if (!lockscreen) {
            Graphics g = game.getGraphics();
            g.clear(Color.BLACK);
            g.drawPixmap(decorSprite.getPixmap(), scaleX(0), scaleY(0));
            g.drawPixmap(opgaveLabelL.pixmap, opgaveLabelL.getLeft(), opgaveLabelL.getTop());
            g.drawPixmap(opgaveLabelR.pixmap, opgaveLabelR.getLeft(), opgaveLabelR.getTop());
            if (foutSpriteL.isVisible())
                g.drawPixmap(foutSpriteL.getPixmap(), foutSpriteL.getLeft(), foutSpriteL.getTop());
            if (foutSpriteR.isVisible())
                g.drawPixmap(foutSpriteR.getPixmap(), foutSpriteR.getLeft(), foutSpriteR.getTop());
            if (goedSprite.isVisible())
                g.drawPixmap(goedSprite.getPixmap(), goedSprite.getLeft(), goedSprite.getTop());
            if (antwoordLabel.isVisible())
                g.drawPixmap(antwoordLabel.pixmap, antwoordLabel.getLeft(), antwoordLabel.getTop());
            if (voorbeeldLabel.isVisible())
                g.drawPixmap(voorbeeldLabel.pixmap, voorbeeldLabel.getLeft(), voorbeeldLabel.getTop());
            if (flashSprite.isVisible())
                g.drawPixmap(flashSprite.getPixmap(), flashSprite.getLeft(), flashSprite.getTop());
            snapManager.paintSprites(g);


            DESnappoint tempSnapPoint = touchControl.getErrorSnappoint();
            DESnappoint actionSnappoint = touchControl.getMarkedSnappoint();

            if (actionSnappoint != null) {
                // The marker cache compares snappoints by identity, so a new pixmap is built only
                // when a different snappoint becomes marked.
                if (actionSnappoint != displayedMarker) {
                    markerPixmap = createMarker(actionSnappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
                    displayedMarker = actionSnappoint;
                }
                g.drawPixmap(markerPixmap, actionSnappoint.getxPos(), actionSnappoint.getyPos());
            }
            if (tempSnapPoint != null) {
                if (tempSnapPoint != displayedError) {
                    errorPixmap = createMarker(tempSnapPoint.getRect(), 5, Color.RED, Paint.Style.STROKE);
                    displayedError = tempSnapPoint;
                }
                g.drawPixmap(errorPixmap, tempSnapPoint.getxPos(), tempSnapPoint.getyPos());
            }
            // Only one of these is drawn, and setStateSliding clears dragSprite when a slide
            // starts.
            if (dragSprite != null)
                g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
            else if (slidingSprite != null) {
                g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
            }
        }
    }

    /**
     * The sound plays and the check sprite appears on tick 1. Any later tick returns false, which
     * ends this phase.
     */
    boolean updateAnimateCorrectAnswer(int time) {
        if (time == 1) {
            SoundManager.playSound(correctAnswerSound);
            goedSprite.setVisible(true);
            return true;
        } else return false;
    }


    /**
     * The cross sprites are shown on odd ticks and hidden on even ones, so ticks 1, 3 and 5 show
     * them and 2 and 4 hide them. Tick 6 hides both and ends the phase.
     */
    boolean updateAnimateWrongAnswer(int time) {
        if (time == 1) {
            SoundManager.playSound(wrongAnswerSound);
        }
        if (time == 6) {
            foutSpriteL.setVisible(false);
            foutSpriteR.setVisible(false);
            return false;
        } else {
            foutSpriteL.setVisible(time % 2 == 1);
            foutSpriteR.setVisible(time % 2 == 1);
            return true;
        }
    }

    /**
     * Builds the worked answer one part per tick, for example "4", "4 +", "4 + 3", "4 + 3 =", "4 +
     * 3 = 7", with a sound on steps 1, 3 and 5. Tick 6 or later hides the flash and ends the
     * sequence.
     */
    boolean updateAnimateAnswer(int time) {
        switch (time) {
            case 1:
                SoundManager.playSound(Assets.s1_3_Sound);
                voorbeeldLabel.setCaption(Integer.toString(opgave[0].getxValue()));
                voorbeeldLabel.setVisible(true);
                berekenVoorbeeldlabelXPos();
                flashSprite.setVisible(true);
                return true;
            case 2:
                voorbeeldLabel.setCaption(voorbeeldLabel.getCaption() + " " + opgave[0].getOperand());
                berekenVoorbeeldlabelXPos();
                return true;
            case 3:
                SoundManager.playSound(Assets.s1_3_Sound);
                voorbeeldLabel.setCaption(voorbeeldLabel.getCaption() + " " + Integer.toString(opgave[0].getyValue()));
                berekenVoorbeeldlabelXPos();
                return true;
            case 4:
                voorbeeldLabel.setCaption(voorbeeldLabel.getCaption() + " =");
                berekenVoorbeeldlabelXPos();
                return true;
            case 5:
                SoundManager.playSound(Assets.s1_3_Sound);
                voorbeeldLabel.setCaption(voorbeeldLabel.getCaption() + " " + Integer.toString(opgave[0].getzValue()));
                berekenVoorbeeldlabelXPos();
                return true;
            default:
                flashSprite.setVisible(false);
                return false;
        }
    }

    public void berekenVoorbeeldlabelXPos() {
        //the tag of flashSprite holds the previous right edge of the label
        int x;
        // x is half the width added since the last step, so the flash is centred over the newly
        // appended text. Example: left 50 and width 30 after step 1 with tag 50 give x = 15 and a
        // centre at 65. A width of 60 at step 2 then gives x = (110 - 80) / 2 = 15 and a centre at
        // 95.
        x = (voorbeeldLabel.getLeft() + voorbeeldLabel.getWidth() - flashSprite.getTag()) / 2;
        flashSprite.setLeft(flashSprite.getTag() + x - (flashSprite.getWidth() / 2));
        // Stores the new right edge for the next step. This relies on the label's width already
        // reflecting the new caption.
        flashSprite.setTag(voorbeeldLabel.getLeft() + voorbeeldLabel.getWidth());
    }

    void setTextOnPixmap(String text, Pixmap pixmap) {
        Rect textrect = new Rect();
        int x, y;
        // The cast fails with a ClassCastException for any Pixmap that is not an AndroidPixmap.
        AndroidPixmap apixmap = (AndroidPixmap) pixmap;
        Bitmap labelBitmap = Bitmap.createBitmap(apixmap.bitmap.getWidth(), apixmap.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1;

        Paint myPaint = new Paint();
        // Sized at four bytes per pixel, matching the ARGB_8888 copy. The pixels go through the
        // buffer into a new bitmap, the text is drawn there, and the result is written back into
        // the pixmap's own bitmap, so every sprite holding that pixmap shows the text.
        ByteBuffer buffer = ByteBuffer.allocate(apixmap.bitmap.getHeight() * apixmap.bitmap.getWidth() * 4);
        apixmap.bitmap.copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer advances the buffer position, so it is rewound before every read or
        // write of the whole buffer.
        buffer.position(0);
        labelBitmap.copyPixelsFromBuffer(buffer);

        canvas1 = new Canvas(labelBitmap);

        myPaint.setTypeface(game.getTypeface());
        myPaint.setTextSize(this.scale(28));
        myPaint.setFakeBoldText(true);
        myPaint.setColor(Color.WHITE);
        myPaint.setAntiAlias(true);
        myPaint.getTextBounds(text, 0, text.length(), textrect);
        // Centres the glyph box. Text bounds are measured from the baseline, so subtracting left
        // and top moves the box to (x, y). Example: a 106 x 60 bitmap and bounds left 2, top -20,
        // width 40, height 20 give x = 33, y = 20, and the text is drawn at (31, 40).
        x = (labelBitmap.getWidth() - textrect.width()) / 2;
        y = (labelBitmap.getHeight() - textrect.height()) / 2;
        canvas1.drawText(text, -textrect.left + x, -textrect.top + y, myPaint);
        buffer.position(0);
        labelBitmap.copyPixelsToBuffer(buffer);
        buffer.position(0);
        apixmap.bitmap.copyPixelsFromBuffer(buffer);

    }




    private void Maakoefening() {

        ActionParams currentActionParams = ActionParams.getInstance();
        // ActionParams takes the scenario number counting from 1.
        currentActionParams.setScenario(SCENARIO_IDX + 1);

        // The real exercise comes first, because each distractor is checked against it.
        opgave[0] = Opgave.genereerEenOpgave(1,
                SessionParams.getInstance().GetRandomOperation(),
                SessionParams.getInstance().getTopLevel());

        // Distractors fill entries 1 to bordCount - 1. Each candidate is regenerated until it
        // passes the checks against opgave[0]; candidates are not compared with each other.
        for (int i = 1; i < bordCount; i++) {
            boolean takenAlreadyOrInvalid;
            Opgave tempOpgave;
            do {
                takenAlreadyOrInvalid = false;
                tempOpgave = Opgave.genereerEenOpgave(1,
                        SessionParams.getInstance().GetRandomOperation(),
                        SessionParams.getInstance().getTopLevel());
                // Rejects a candidate whose board text would match the correct board, meaning the
                // same operand and the same y.
                if (opgave[0].getOperand().equals(tempOpgave.getOperand()) && opgave[0].getyValue() == tempOpgave.getyValue())
                    takenAlreadyOrInvalid = true;
                //reject alternatives that also lead to the correct answer
                int operation = tempOpgave.getOperation();
                // Operation codes 1 to 4 are checked as +, -, * and /. A candidate is rejected if
                // applying its y to the real x would also give z, for example y = 3 with x = 4 and
                // z = 7 under code 1.
                if (operation == 1) {
                    if (opgave[0].getxValue() + tempOpgave.getyValue() == opgave[0].getzValue())
                        takenAlreadyOrInvalid = true;
                } else if (operation == 2) {
                    if (opgave[0].getxValue() - tempOpgave.getyValue() == opgave[0].getzValue())
                        takenAlreadyOrInvalid = true;
                } else if (operation == 3) {
                    if ((opgave[0].getxValue() * tempOpgave.getyValue()) == opgave[0].getzValue())
                        takenAlreadyOrInvalid = true;
                } else if (operation == 4) {
                    if (Float.compare(opgave[0].getxValue() / tempOpgave.getyValue(), opgave[0].getzValue()) == 0)
                        takenAlreadyOrInvalid = true;
                }
            } while (takenAlreadyOrInvalid);
            opgave[i] = tempOpgave;
        }
    }

    private boolean evalueerAntwoord() {
        // The answer is right only when the board on the target has tag 0.
        DESnappoint temp = snapManager.getSnappointByIde(SNAP_IDE_TARGET);
        // getSprite() must not be null here; both callers link a board to the target before
        // calling.
        if (temp.getSprite().getTag() == 0)
            return true;
        return false;

    }

    /**
     * Answering runs through gsShowCorrectAnswer or gsShowWrongAnswer, then gsShowAnswer and
     * gsShowAnswerDone, then gsNewExercise. gsObjectSliding and gsRestoreSliding are entered only
     * through setStateSliding.
     */
    enum Gamestate {gsNone, gsFirstExercise, gsNewExercise, gsTouchControl, gsObjectSliding, gsRestoreSliding, gsShowWrongAnswer, gsShowWrongAnswerDone, gsShowCorrectAnswer, gsShowcorrectAnswerDone, gsShowAnswer, gsShowAnswerDone, gsPosNotFree, gsPatternDelay}
}
