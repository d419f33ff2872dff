/*
 * Runs a five-step chained arithmetic exercise. Maakoefening builds the chain so that each step
 * starts from the previous step's result, and the player types each result on an on-screen keypad.
 * Control moves through the Gamestate machine. update() handles the start, the new-exercise
 * transition and touch input. handleTimer() advances the water, drip, correct-answer and
 * wrong-answer animations one tick at a time and moves the state on when an animation reports it
 * is finished. oefeningNr and animateWaterNumber are shared by both paths and select the active
 * step, labels and water section. After a result is shown, a touch or a sustained tilt starts the
 * next exercise, possibly in another scenario.
 */
package fenrovio.edu.william;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.List;
import java.util.Random;

/**
 * Implements DETouchInterface only so a DETouchControl can be built for this screen; every drag
 * callback below is a no-op.
 */
public class Scen9Screen extends ScaledScreen implements DETouchInterface {
    /**
     * Timer ids are the keys passed to this.timers and matched in handleTimer, so each value must
     * stay distinct from the others.
     */
    private static final int TIMER_ANIMATE_WATER = 4;
    private static final int TIMER_CORRECT_ANSWER = 6;
    private static final int TIMER_WRONG_ANSWER = 3;
    private static final int TIMER_ANIMATE_DRUPPEL = 7 ;
    private static final int TIMER_ANIMATE_DRUPPEL_DELAY = 8 ;
    /**
     * Pixels a water section moves per water-timer tick. A section closer to its end point than
     * this snaps onto it. For example, a rightward section 40 px wide moves to 24, then 8 px
     * short, and on the third tick 8 < 16 so it snaps.
     */
    private static final int WATERSPEED = 16;

    private static final int TIMER_PATTERN_DELAY = 5;
    /**
     * Zero-based index of this scenario. Settings.nextRandomScenario results are compared against
     * it, and ActionParams receives it plus one.
     */
    private static final int SCENARIO_IDX = 8;

    private DESnapManager snapManager;
    private DETouchControl touchControl;
    private DESprite decorSprite, foutSprite, drinkerSprite, bubbelsSprite, druppelSprite, bekerSprite1, bekerSprite2;
    private Pixmap border;

    /**
     * The five steps of the chain. The constructor fills every slot with a placeholder because
     * Maakoefening replaces entry 0 but changes entries 1 to 4 only through setters.
     */
    private Opgave opgave[] = new Opgave[5];

    /**
     * Indices 0 to 9 are digit keys, and each key's index is the digit it types; index 10 is the
     * clear key "C".
     */
    private DEPictureButton calcButton[] = new DEPictureButton[11];
    private DEPictureButton confirmButton;
    /**
     * opgaveLabel[k] shows step k's operator and right operand. antwoordLabel[0] shows the
     * starting value and antwoordLabel[k + 1] takes the answer to step k, which is why there is
     * one more answer label than steps.
     */
    private final DELabel opgaveLabel[] = new DELabel[5];
    private final DELabel antwoordLabel[] = new DELabel[6];

    /**
     * The 14 water sections in the order they are revealed; drawGUI draws only indices up to
     * animateWaterNumber.
     */
    private DESprite[] waterSprite = new DESprite[14];
    /**
     * For step number n (1 to 6), entry n - 1 is the index of the last water section to reveal.
     * Step 1 runs sections 0 to 2 before input is taken. Step 6, reached after the fifth correct
     * answer, runs up to section 13 and then plays the correct-answer animation.
     */
    private int waterElementen[] = { 2, 3, 5, 6, 10, 13 };
    /**
     * True while a drip animation runs, so the delay timer never starts a second drip on top of
     * it.
     */
    private boolean druppelAnimateRunning;
    private Random random;
    /**
     * waterEndPos holds scaled resting points. waterSize holds sizes at scale factor 1, which
     * createWaterSprite scales when it renders the pixmap.
     */
    private Point waterEndPos[], waterSize[];
    private Point[] opgaveLabelPos, antwoordLabelPos;
    private DELabel foutLabel;

    enum Gamestate {
        gsNone,
        gsFirstExercise,
        gsNewExercise,
        gsTouchControl,
        gsShowWrongAnswer,
        gsShowWrongAnswerDone,
        gsShowCorrectAnswer,
        gsShowcorrectAnswerDone,
        gsPosNotFree,
        gsAnimateWater,
        gsAnimateAppleDone,
        gsPatternDelay
    }

    /**
     * Changed only through setGameState. handleTimer throws if a state-bound timer fires in any
     * other state.
     */
    private Gamestate gameState = Gamestate.gsNone;
    /**
     * animateWaterNumber is the section currently animating and starts at -1, so no water is drawn
     * before the first exercise. accelerationCount counts updates with a strong Z reading.
     * oefeningNr is the current step: 1 to 5 during input and 6 after the last correct answer.
     */
    private int animateWaterNumber, accelerationZ, accelerationCount, oefeningNr;

    /**
     * While true, drawGUI paints nothing. It is set by initGame and by entering gsNewExercise
     * while the screen is being rebuilt.
     */
    private boolean lockscreen;


    public Scen9Screen(Game game) {
        super(game);
        druppelAnimateRunning = false;
        random = new Random();
        lockscreen = false;
        // waterpositions
        waterEndPos = new Point[14];
        // Points where each section comes to rest. setWaterSpritesOnStartPos offsets from them by
        // the section's full width or height, depending on its direction tag.
        waterEndPos[0] = new Point(scaleX(1), scaleY(4));
        waterEndPos[1] = new Point(scaleX(86), scaleY(13));
        waterEndPos[2] = new Point(scaleX(95), scaleY(88));
        waterEndPos[3] = new Point(scaleX(317), scaleY(88));
        waterEndPos[4] = new Point(scaleX(517), scaleY(88));
        waterEndPos[5] = new Point(scaleX(617), scaleY(97));
        waterEndPos[6] = new Point(scaleX(415), scaleY(199));
        waterEndPos[7] = new Point(scaleX(178), scaleY(197));
        waterEndPos[8] = new Point(scaleX(178), scaleY(144));
        waterEndPos[9] = new Point(scaleX(61), scaleY(133));
        waterEndPos[10] = new Point(scaleX(60), scaleY(144));
        waterEndPos[11] = new Point(scaleX(143), scaleY(246));
        waterEndPos[12] = new Point(scaleX(281), scaleY(246));
        waterEndPos[13] = new Point(scaleX(307), scaleY(283));

        // sizes default for scale-factor 1
        waterSize = new Point[14];
        // Passed unscaled to createWaterSprite together with the scale factor. A tag 0 or 2
        // section is wide and flat, a tag 1 or 3 section tall and narrow.
        waterSize[0] = new Point(98, 10);
        waterSize[1] = new Point(12, 85);
        waterSize[2] = new Point(140, 11);
        waterSize[3] = new Point(168, 11);
        waterSize[4] = new Point(115, 11);
        waterSize[5] = new Point(16, 114);
        waterSize[6] = new Point(114, 11);
        waterSize[7] = new Point(155, 13);
        waterSize[8] = new Point(13, 53);
        waterSize[9] = new Point(130, 13);
        waterSize[10] = new Point(13, 23);
        waterSize[11] = new Point(166, 13);
        waterSize[12] = new Point(28, 45);
        waterSize[13] = new Point(59, 11);

        // puntpos for label to read a value (it will be center-positioned)
        opgaveLabelPos = new Point[5];
        // Stored as centres; initGUI subtracts half the label's width and height to get its
        // top-left corner.
        opgaveLabelPos[0] = new Point(scaleX(274), scaleY(81));
        opgaveLabelPos[1] = new Point(scaleX(572), scaleY(20));
        opgaveLabelPos[2] = new Point(scaleX(572), scaleY(160));
        opgaveLabelPos[3] = new Point(scaleX(373), scaleY(204));
        opgaveLabelPos[4] = new Point(scaleX(95), scaleY(191));

        // puntpos for label to display the answer (it will be center-positioned)
        antwoordLabelPos = new Point[6];
        antwoordLabelPos[0] = new Point(scaleX(162), scaleY(35));
        antwoordLabelPos[1] = new Point(scaleX(273), scaleY(117));
        antwoordLabelPos[2] = new Point(scaleX(571), scaleY(52));
        antwoordLabelPos[3] = new Point(scaleX(571), scaleY(200));
        antwoordLabelPos[4] = new Point(scaleX(372), scaleY(235));
        antwoordLabelPos[5] = new Point(scaleX(94), scaleY(237));

        // init
        animateWaterNumber = -1;
        accelerationCount = 0;
        name = "Scenario 9";

        // Placeholders so that Maakoefening's setters on opgave[1..4] have objects to change. The
        // positions above must also be filled before initGUI reads them.
        for (int x = 0; x < opgave.length; x++) {
            opgave[x] = new Opgave(1, 1, 2, "+", 1);
        }
        initGUI();
        // The first update() call in this state runs initGame and starts the water from section 0.
        setGameState(Gamestate.gsFirstExercise);
    }

    /**
     * Called once per timer tick with the timer's id, and every tick repaints. The water, answer
     * and pattern timers throw when they fire outside their own state, so such a timer must be
     * cancelled before the state moves away. The drip timers run regardless of state.
     */
    @Override
    protected void handleTimer(int timerID)
    {
        invalidateScreen();

        switch(timerID) {

            case TIMER_WRONG_ANSWER: {
                if(gameState == Gamestate.gsShowWrongAnswer) {
                    // updateAnimateWrongAnswer always returns false, so the first tick shows the
                    // cross and ends the state.
                    if (!updateAnimateWrongAnswer(this.timers.getElapsedCounter(TIMER_WRONG_ANSWER))) {
                        this.timers.cancelTimer(TIMER_WRONG_ANSWER);
                        setGameState(Gamestate.gsShowWrongAnswerDone);
                    }
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
            }
            break;

            case TIMER_ANIMATE_WATER: {
                if(gameState == Gamestate.gsAnimateWater) {
                    // The section has reached its end point. Either the next section starts, or
                    // this step's animation is over and input or the finale begins.
                    if (!updateAnimateWater(this.timers.getElapsedCounter(TIMER_ANIMATE_WATER))) {
                        this.timers.cancelTimer(TIMER_ANIMATE_WATER);

                        // start animate druppel
                        if (oefeningNr == 1) {
                            // Each section finished during step 1 starts the drip delay timer;
                            // initGame cancels it when the exercise is rebuilt.
                            this.timers.createRepeatTimer(TIMER_ANIMATE_DRUPPEL_DELAY, 100);
                        }
                        // Restarting the water timer resets its elapsed counter to 1, and
                        // updateAnimateWater uses that to show the next section. Trace for step 1,
                        // with waterElementen[0] = 2: sections 0, 1 and 2 run in turn, then 2 < 2
                        // fails and input begins.
                        if (animateWaterNumber < waterElementen[oefeningNr-1] ) {
                            this.timers.createRepeatTimer(TIMER_ANIMATE_WATER, 1);
                            this.animateWaterNumber++;
                            setGameState(Gamestate.gsAnimateWater);
                        } else {
                            // oefeningNr 1 to 5 reveals the step and prompts for its answer.
                            // oefeningNr 6 means all five answers were correct, so the
                            // correct-answer animation plays.
                            if (oefeningNr < 6){
                                // The step's label shows its operand followed by y, for example
                                // "+" and 3 give "+3". The prompt goes into the answer label one
                                // index higher, because label 0 holds the starting value.
                                opgaveLabel[oefeningNr-1].setCaption(opgave[oefeningNr-1].getOperand() + String.valueOf(opgave[oefeningNr-1].getyValue()));
                                antwoordLabel[oefeningNr].setCaption("?");
                                setGameState(Gamestate.gsTouchControl);
                            } else {
                                this.timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 5, 20);
                                setGameState(Gamestate.gsShowCorrectAnswer);
                            }
                        }
                    }
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
            }
            break;

            case TIMER_CORRECT_ANSWER: {
                if(gameState == Gamestate.gsShowCorrectAnswer) {
                    if (!updateAnimateCorrectAnswer(this.timers.getElapsedCounter(TIMER_CORRECT_ANSWER))) {
                        this.timers.cancelTimer(TIMER_CORRECT_ANSWER);
                        setGameState(Gamestate.gsShowcorrectAnswerDone);
                    }
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
            }
            break;

            case TIMER_ANIMATE_DRUPPEL: {
                // A drip runs eight ticks; when it finishes, the flag is cleared so the delay
                // timer may start another.
                if (!updateAnimateDruppel(this.timers.getElapsedCounter(TIMER_ANIMATE_DRUPPEL))) {
                    this.timers.cancelTimer(TIMER_ANIMATE_DRUPPEL);
                    this.druppelAnimateRunning = false;
                }
            }
            break;

            case TIMER_ANIMATE_DRUPPEL_DELAY: {
                // About one chance in 30 per delay tick, and only while no drip is already
                // running.
                if (!this.druppelAnimateRunning && (this.random.nextInt(30) == 1))  {
                    this.druppelAnimateRunning = true;
                    this.timers.createRepeatTimer(TIMER_ANIMATE_DRUPPEL, 3);
                }
            }
            break;

            case TIMER_PATTERN_DELAY: {
                // Starts the water from section 0, the same way a new exercise does.
                if(gameState == Gamestate.gsPatternDelay) {
                    this.timers.cancelTimer(TIMER_PATTERN_DELAY);
                    this.timers.createRepeatTimer(TIMER_ANIMATE_WATER, 1);
                    animateWaterNumber = 0;
                    setGameState(Gamestate.gsAnimateWater);
                } else {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
            }
            break;
        }
    }

    /**
     * Called every frame. The first three states only perform a transition and return without
     * reading input. All other states read the tilt and dispatch touch events.
     */
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
            case gsFirstExercise: {
                invalidateScreen();
                initGame();
                this.timers.createRepeatTimer(TIMER_ANIMATE_WATER, 1);
                animateWaterNumber = 0;
                setGameState(Gamestate.gsAnimateWater);
                return;
            }

            case gsNewExercise: {
                // If Settings picks a different scenario, control is handed to it and this screen
                // is not rebuilt.
                int nextScenario = Settings.nextRandomScenario();
                // switch to another scenario if needed
                if (nextScenario != SCENARIO_IDX) {
                    game.activateScenario(nextScenario);
                    return;
                }
                // The same scenario was picked again, so a fresh chain is built and the water is
                // replayed from section 0.
                initGame();
                this.timers.createRepeatTimer(TIMER_ANIMATE_WATER, 1);
                animateWaterNumber = 0;
                setGameState(Gamestate.gsAnimateWater);
                return;
            }

            case gsAnimateAppleDone: {
                setGameState(Gamestate.gsTouchControl);
                return;
            }

            default:
                // The Z acceleration is truncated to an int before comparing.
                this.accelerationZ = (int)game.getInput().getAccelZ();

                if ((gameState == Gamestate.gsShowcorrectAnswerDone) || (gameState == Gamestate.gsShowWrongAnswerDone)) {
                    // Because of short-circuiting, the count only rises on updates where Z exceeds
                    // 12. The eleventh such update, where ++count gives 11 > 10, starts the next
                    // exercise. The count is not reset when the tilt stops, only by initGame.
                    if ((this.accelerationZ > 12) && (++this.accelerationCount > 10)) {
                        setGameState(Gamestate.gsNewExercise);
                    }
                }

                // The returned key events are not used by this screen.
                game.getInput().getKeyEvents();
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

                // Each touch is offered to the handlers in priority order for the current state.
                // Touches in any other state are ignored.
                for (int z = 0; z < touchEvents.size(); z++) {
                    Input.TouchEvent touchEvent = touchEvents.get(z);
                    switch (gameState) {

                        case gsTouchControl:
                            // The touch control sees the event first. Only when it reports tcrNone
                            // do the confirm button and then the keypad get the event.
                            switch (touchControl.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
                                case tcrNone:
                                    invalidateScreen();
                                    switch (confirmButton.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
                                        case berButtonEntry:
                                        case berButtonExit:
                                        case berButtonArmed:
                                            invalidateScreen();
                                            break;

                                        case berButtonShoot:
                                            invalidateScreen();
                                            // On a correct answer oefeningNr moves to the next
                                            // step and the water timer restarts.
                                            // animateWaterNumber is left unchanged, so the section
                                            // already shown runs once more, snaps on its first
                                            // tick, and then the next sections follow until
                                            // handleTimer prompts again or plays the finale at
                                            // step 6.
                                            if (evalueerAntwoord()) {
                                                if (oefeningNr < 6) {
                                                    oefeningNr += 1;
                                                    this.timers.createRepeatTimer(TIMER_ANIMATE_WATER, 1);
                                                    setGameState(Gamestate.gsAnimateWater);
                                                }
                                            } else {
                                                // On a wrong answer the chain ends. One tick of the
                                                // wrong-answer timer shows the cross, and the player
                                                // then moves on to the next exercise.
                                                SoundManager.playErrorSound();
                                                this.timers.createOneShotTimer(TIMER_WRONG_ANSWER, 25);
                                                setGameState(Gamestate.gsShowWrongAnswer);
                                            }
                                            break;

                                        default: {
                                            // stop at the first digit button that handles the event
                                            boolean calcButtonHandled = false;
                                            // The bound length - 1 leaves out index 10, so the
                                            // loop covers only the digit keys. The first key that
                                            // reports any event stops the loop.
                                            for (int x = 0; x < calcButton.length - 1 && !calcButtonHandled; x++) {
                                                switch (calcButton[x].handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {

                                                    case berButtonEntry:
                                                    case berButtonExit:
                                                    case berButtonArmed:
                                                        invalidateScreen();
                                                        calcButtonHandled = true;
                                                        break;

                                                    case berButtonShoot:
                                                        invalidateScreen();
                                                        SoundManager.playButtonClickSound();
                                                        sendInputToDisplay(x);
                                                        calcButtonHandled = true;
                                                        break;
                                                }
                                            }

                                            // The clear key puts back "?". evalueerAntwoord counts
                                            // "?" as wrong, and sendInputToDisplay clears it on
                                            // the next digit.
                                            if (!calcButtonHandled) {
                                                switch (calcButton[10].handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
                                                    case berButtonEntry:
                                                    case berButtonExit:
                                                    case berButtonArmed:
                                                        invalidateScreen();
                                                        break;

                                                    case berButtonShoot:
                                                        invalidateScreen();
                                                        SoundManager.playButtonClickSound();
                                                        antwoordLabel[oefeningNr].setCaption("?");
                                                        break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;

                                default:
                                    invalidateScreen();
                                    break;
                            }
                            break;

                        case gsShowcorrectAnswerDone:
                        case gsShowWrongAnswerDone:
                            // Any touch down after a result starts the next exercise.
                            if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                            }
                            break;

                    }
                }
                break;
        }
    }

    /**
     * Setting the state it already has is a no-op, so no entry action runs twice. gsNewExercise is
     * the only state with an entry action.
     */
    private void setGameState(Gamestate gamestate) {
        if (gameState == gamestate) {
            return;
        }

        switch (gamestate) {
            case gsNone:
                break;

            case gsFirstExercise:
                break;

            case gsNewExercise:
                // Nothing is drawn until initGame unlocks the screen, or until this screen gives
                // way to another scenario.
                lockscreen = true;
                break;

            case gsTouchControl:
                break;

            case gsShowWrongAnswer:
                break;

            case gsShowWrongAnswerDone:
                break;

            case gsShowCorrectAnswer:
                break;

            case gsShowcorrectAnswerDone:
                break;

            case gsPosNotFree:
            case gsAnimateWater:
                break;

            case gsAnimateAppleDone:
                break;

            case gsPatternDelay:
                break;

            default:
                throw new RuntimeException("unexpected default case");
        }

        gameState = gamestate;
    }

    /**
     * Builds every control and sprite once. loadPictures must run before the sprites are
     * positioned, before the answer-label colour is sampled from decorSprite, and before
     * createBorderPixmap, which takes decorSprite's bitmap config.
     */
    private void initGUI()
    {
        this.snapManager = new DESnapManager();
        this.touchControl = new DETouchControl(this.snapManager, this);

        // *** create the calculate buttons ***
        for (int x = 0;  x < 11; x++) {
            // Keys are 31×31 unscaled on a 32 px pitch, five per row. For example, digit 7 is in
            // the second row at left 56 + (7 - 5) * 32 = 120, top 332.
            calcButton[x] = new DEPictureButton(31, 31, "", getScaleFactor());

            calcButton[x].setLock(true);
            calcButton[x].setColorBorder(Color.BLACK);
            calcButton[x].setColorFrame(Color.DKGRAY);
            calcButton[x].setTxtColorUnSelected(Color.WHITE);
            calcButton[x].setTxtColorSelected(Color.WHITE);
            calcButton[x].setColorFrameSelected(Color.rgb(47, 125, 153));
            calcButton[x].setTextHeigth(scale(24));
            calcButton[x].setScaledOnDown(false);
            calcButton[x].setScaledTextOnDown(true);
            calcButton[x].setShowBorderOnDown(true);

            if (x < 5) {
                calcButton[x].setLeft(scaleX(56  + (x * 32)));
                calcButton[x].setTop(scaleY(300));
                calcButton[x].setCaption(Integer.toString(x));
            } else if (x < 10) {
                calcButton[x].setLeft(scaleX(56 + ((x - 5) * 32)));
                calcButton[x].setTop(scaleY(332));
                calcButton[x].setCaption(Integer.toString(x));
            } else {
                // "C" sits below digit 0. The confirm button continues the same row at 88 = 56 +
                // 32.
                calcButton[x].setLeft(scaleX(56));
                calcButton[x].setTop(scaleY(364));
                calcButton[x].setCaption("C");
            }

            calcButton[x].setLock(false);
        }
        // At 127 px wide starting at 88, the confirm button ends at 215, the right edge of the
        // keypad's fifth column (56 + 4 * 32 + 31).
        confirmButton = new DEPictureButton(127, 31, "", getScaleFactor());
        confirmButton.setLock(true);
        confirmButton.setLeft(scaleX(88));
        confirmButton.setTop(scaleY(364));
        confirmButton.setColorBorder(Color.BLACK);
        confirmButton.setColorFrame(Color.DKGRAY);
        // The factory's pixmap is cast to AndroidPixmap to reach the Bitmap that DEPictureButton
        // takes.
        AndroidPixmap confirmPixmap = (AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", getScaleFactor());
        confirmButton.setBitmap(confirmPixmap.bitmap);
        confirmButton.setLock(false);

        loadPictures();

        drinkerSprite.setLeft(scaleX(389));
        drinkerSprite.setTop(scaleY(224));
        bubbelsSprite.setLeft(scaleX(406));
        bubbelsSprite.setTop(scaleY(290));
        bubbelsSprite.setVisible(false);
        druppelSprite.setLeft(scaleX(183));
        druppelSprite.setTop(scaleY(100));
        druppelSprite.setVisible(false);
        border = createBorderPixmap();

        // Step labels are 46×11 unscaled, centred on opgaveLabelPos; the left edge is the centre x
        // minus half the width.
        for (int x = 0; x < 5; x++) {
            opgaveLabel[x] = new DELabel(46, 11, "", getScaleFactor());
            opgaveLabel[x].setLock(true);
            opgaveLabel[x].typeface = Typeface.DEFAULT_BOLD;

            opgaveLabel[x].setLeft(opgaveLabelPos[x].x - (opgaveLabel[x].getWidth() / 2));
            opgaveLabel[x].setTop(opgaveLabelPos[x].y - (opgaveLabel[x].getHeight() / 2));
            opgaveLabel[x].setColorFrame(Color.BLACK);
            opgaveLabel[x].setColorBorder(Color.BLACK);
            opgaveLabel[x].setColorShadow(Color.BLACK);
            opgaveLabel[x].setTextHeigth(scale(12));
            opgaveLabel[x].setTextColor(Color.RED);
            opgaveLabel[x].setCaption("");
            opgaveLabel[x].setVisible(true);
            opgaveLabel[x].setLock(false);
        }

        for (int x = 0; x < 6; x++) {
            antwoordLabel[x] = new DELabel(50, 26, "", getScaleFactor());

            antwoordLabel[x].setLock(true);
            antwoordLabel[x].setLeft(antwoordLabelPos[x].x - (antwoordLabel[x].getWidth() / 2));
            antwoordLabel[x].setTop(antwoordLabelPos[x].y - (antwoordLabel[x].getHeight() / 2));
            // Every answer box takes the decor's colour at the first answer position for its
            // frame, border and shadow, so only its white text stands out.
            antwoordLabel[x].setColorFrame(decorSprite.getPixel(scale(162), scale(35)));
            antwoordLabel[x].setColorBorder(antwoordLabel[x].getColorFrame());
            antwoordLabel[x].setColorShadow(antwoordLabel[x].getColorFrame());
            antwoordLabel[x].setTextHeigth(scale(28));
            antwoordLabel[x].setTextColor(Color.WHITE);
            antwoordLabel[x].setCaption("");
            antwoordLabel[x].setVisible(true);
            antwoordLabel[x].setLock(false);
        }

        // Positioned and captioned later by updateAnimateWrongAnswer; hidden until then.
        foutLabel = new DELabel(50, 14, "", getScaleFactor());

        foutLabel.setLock(true);
        foutLabel.setColorFrame(Color.TRANSPARENT);
        foutLabel.setColorBorder(foutLabel.getColorFrame());
        foutLabel.setColorShadow(foutLabel.getColorFrame());
        foutLabel.setTextHeigth(scale(16));
        foutLabel.setTextColor(Color.WHITE);
        foutLabel.setCaption("");
        foutLabel.setVisible(false);
        foutLabel.setLock(false);

        // The tag records the direction each section grows in: 0 rightward, 1 downward, 2
        // leftward, 3 upward. Every index 0 to 13 gets one, and setWaterSpritesOnStartPos and
        // updateAnimateWater both branch on it.
        for (int x = 0; x < 14; x++) {
            waterSprite[x] = createWaterSprite(waterSize[x]);
            switch (x) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 11:
                case 13:
                    waterSprite[x].setTag(0);
                    break;

                case 1:
                case 5:
                case 10:
                case 12:
                    waterSprite[x].setTag(1);
                    break;

                case 6:
                case 7:
                case 9:
                    waterSprite[x].setTag(2);
                    break;

                case 8:
                    waterSprite[x].setTag(3);
                    break;
            }
        }

        // Two-tone blocks whose top half takes the decor colour sampled at (40, 40) and whose
        // bottom half is blue. For example, 48 unscaled rows split into 24 and 24.
        bekerSprite1 = new DESprite(createWater(new Rect(0, 0, scale(22), scale(48)), decorSprite.getPixel(scale(40), scale(40)), Color.BLUE));
        bekerSprite1.setVisible(true);
        bekerSprite1.setLeft(scaleX(404));
        bekerSprite1.setTop(scaleY(314));

        bekerSprite2 = new DESprite(createWater(new Rect(0, 0, scale(36), scale(32)), decorSprite.getPixel(scale(40), scale(40)), Color.BLUE));
        bekerSprite2.setVisible(true);
        bekerSprite2.setLeft(scaleX(425));
        bekerSprite2.setTop(scaleY(265));
    }

    /**
     * Hides every section and places it one full length back from its end point, on the side it
     * flows from. Sliding it WATERSPEED per tick toward the end point then reveals it. For
     * example, a tag 0 section ending at x 95 with width 140 starts at left -45 at scale 1.
     */
    private void setWaterSpritesOnStartPos() {
        for (int x = 0; x < 14; x++) {
            if (waterSprite[x].getTag() == 0) {
                waterSprite[x].setLeft((waterEndPos[x].x - waterSprite[x].getWidth()));
                waterSprite[x].setTop(waterEndPos[x].y);
            }
            if (waterSprite[x].getTag() == 1) {
                waterSprite[x].setLeft(waterEndPos[x].x);
                waterSprite[x].setTop((waterEndPos[x].y - waterSprite[x].getHeight()));
            }
            if (waterSprite[x].getTag() == 2) {
                waterSprite[x].setLeft((waterEndPos[x].x + waterSprite[x].getWidth()));
                waterSprite[x].setTop(waterEndPos[x].y);
            }
            if (waterSprite[x].getTag() == 3) {
                waterSprite[x].setLeft(waterEndPos[x].x);
                waterSprite[x].setTop((waterEndPos[x].y + waterSprite[x].getHeight()));
            }
            waterSprite[x].setVisible(false);
        }
    }


    /**
     * The same colour change, white to grey 143, is applied to the decor, bubbles and drip. The
     * drinker, bubbles and drip each get a second frame that the animations switch to.
     */
    private void loadPictures() {
        SVGChangeColors colorChanges = new SVGChangeColors();
        colorChanges.addColorChange(Color.WHITE, Color.rgb(143, 143, 143));
        decorSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/decor.svg", colorChanges, getScaleFactor()));
        foutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/kruis.svg", null, getScaleFactor()));
        drinkerSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/drinker1.svg", null, getScaleFactor()));
        drinkerSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/drinker2.svg", null, getScaleFactor()));
        drinkerSprite.setActivePixmap(0);
        bubbelsSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/bubbels1.svg", colorChanges, getScaleFactor()));
        bubbelsSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/bubbels2.svg", colorChanges, getScaleFactor()));
        bubbelsSprite.setActivePixmap(0);
        druppelSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/druppel.svg", colorChanges, getScaleFactor()));
        druppelSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/splash.svg", colorChanges, getScaleFactor()));
        druppelSprite.setActivePixmap(0);
    }

    /**
     * Resets the sprites, hides the cross and result, and builds a new chain. Callers must then
     * start the water timer with animateWaterNumber at 0; both callers in update() do this.
     */
    private void initGame() {
        lockscreen = true;
        accelerationCount = 0;
        setWaterSpritesOnStartPos();
        this.timers.cancelTimer(TIMER_ANIMATE_DRUPPEL_DELAY);
        foutSprite.setVisible(false);
        foutLabel.setVisible(false);
        drinkerSprite.setActivePixmap(0);
        drinkerSprite.setLeft(scaleX(389));
        bekerSprite1.setLeft(scaleX(404));
        bekerSprite1.setTop(scaleY(314));
        bekerSprite2.setLeft(scaleX(425));
        bekerSprite2.setTop(scaleY(265));

        // The chain must exist before the captions below read opgave[0].
        oefeningNr = 1;
        Maakoefening();

        for (int x = 0; x < 5; x++) {
            opgaveLabel[x].setCaption("");
        }
        // Starts at 1 because label 0 receives the starting value just below.
        for (int x = 1; x < 6; x++) {
            antwoordLabel[x].setCaption("");
        }

        // init antwoordlabel 1
        antwoordLabel[0].setCaption(String.valueOf(opgave[0].getxValue()));

        lockscreen = false;
    }

    /**
     * Fills the top half of the bitmap with c1 and the bottom half with c2, using integer halving.
     * A height of 47 gives 23 rows of c1 and 24 of c2.
     */
    private Pixmap createWater(Rect dimensions, int c1, int c2) {

        Bitmap bitmap = Bitmap.createBitmap(dimensions.width(), dimensions.height(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = null;

        if (bitmap != null) {

            canvas = new Canvas(bitmap);

            paint.setColor(c1);
            canvas.drawRect(0, 0, dimensions.width(), dimensions.height() / 2, paint);

            paint.setColor(c2);
            canvas.drawRect(0, dimensions.height() / 2, dimensions.width(), dimensions.height(), paint);

            return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
        }
        return null;
    }

    /**
     * Paints back to front: water, cups, side strips, decor, drinker, keypad, labels, then the
     * cross, result label, bubbles and drip on top. The water comes before the decor, so the decor
     * is painted over it.
     */
    @Override
    protected void drawGUI()  {

        if (!lockscreen) {

            Graphics g = game.getGraphics();

            g.clear(Color.rgb(183, 183, 183));

            // The + 1 includes the section currently animating. The visibility check skips
            // sections that setWaterSpritesOnStartPos hid and whose first tick has not yet run.
            for (int x = 0; x < animateWaterNumber + 1; x++) {
                if (waterSprite[x].isVisible()) {
                    g.drawPixmap(waterSprite[x].getPixmap(), waterSprite[x].getLeft(), waterSprite[x].getTop());
                }
            }
            g.drawPixmap(bekerSprite1.getPixmap(), bekerSprite1.getLeft(), bekerSprite1.getTop());
            g.drawPixmap(bekerSprite2.getPixmap(), bekerSprite2.getLeft(), bekerSprite2.getTop());
            g.drawPixmap(border, 0, 0);
            g.drawPixmap(decorSprite.getPixmap(), scaleX(0), scaleY(0));
            g.drawPixmap(drinkerSprite.getPixmap(), drinkerSprite.getLeft(), drinkerSprite.getTop());

            for (int x = 0; x < 11; x++) {
                g.drawPixmap(calcButton[x].pixmap, calcButton[x].getLeft(), calcButton[x].getTop());
            }
            g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());

            for (DELabel label : opgaveLabel) {
                if (label.isVisible()) {
                    g.drawPixmap(label.pixmap, label.getLeft(), label.getTop());
                }
            }

            // draw labels for answers
            for (DELabel label : antwoordLabel) {
                if (label.isVisible()) {
                    g.drawPixmap(label.pixmap, label.getLeft(), label.getTop());
                }
            }

            // draw X (crossover)
            if (foutSprite.isVisible()) {
                g.drawPixmap(foutSprite.getPixmap(), foutSprite.getLeft(), foutSprite.getTop());
            }

            // draw errorlabel
            if (foutLabel.isVisible()) {
                g.drawPixmap(foutLabel.pixmap, foutLabel.getLeft(), foutLabel.getTop());
            }

            if (bubbelsSprite.isVisible()) {
                g.drawPixmap(bubbelsSprite.getPixmap(), bubbelsSprite.getLeft(), bubbelsSprite.getTop());
            }
            if (druppelSprite.isVisible()) {
                g.drawPixmap(druppelSprite.getPixmap(), druppelSprite.getLeft(), druppelSprite.getTop());
            }
        }
    }

    /**
     * Moves the current section WATERSPEED toward its end point along its tag's direction. On tick
     * 1 it shows the section and starts the flow sound. It returns false once the section has
     * snapped to its end point and the sound has stopped, which handleTimer takes as the signal to
     * cancel and advance.
     */
    boolean updateAnimateWater(int counter) {

        if (counter == 1) {
            SoundManager.playSound(Assets.s9_3_Sound);
            waterSprite[animateWaterNumber].setVisible(true);
        }

        if(waterSprite[animateWaterNumber].getTag() == 0) {
            if ((waterEndPos[animateWaterNumber].x - waterSprite[animateWaterNumber].getLeft()) < WATERSPEED) {
                waterSprite[animateWaterNumber].setLeft(waterEndPos[animateWaterNumber].x);
                SoundManager.stop(Assets.s9_3_Sound);
                return false;
            }
            waterSprite[animateWaterNumber].setLeft(waterSprite[animateWaterNumber].getLeft() + WATERSPEED);
            return true;
        }

        if(waterSprite[animateWaterNumber].getTag() == 1) {
            if ((waterEndPos[animateWaterNumber].y - waterSprite[animateWaterNumber].getTop()) < WATERSPEED) {
                waterSprite[animateWaterNumber].setTop(waterEndPos[animateWaterNumber].y);
                SoundManager.stop(Assets.s9_3_Sound);
                return false;
            }
            waterSprite[animateWaterNumber].setTop(waterSprite[animateWaterNumber].getTop() + WATERSPEED);
            return true;
        }

        if(waterSprite[animateWaterNumber].getTag() == 2) {
            if ((waterSprite[animateWaterNumber].getLeft() - waterEndPos[animateWaterNumber].x) < WATERSPEED) {
                waterSprite[animateWaterNumber].setLeft(waterEndPos[animateWaterNumber].x);
                SoundManager.stop(Assets.s9_3_Sound);
                return false;
            }
            waterSprite[animateWaterNumber].setLeft(waterSprite[animateWaterNumber].getLeft() - WATERSPEED);
            return true;
        }

        if(waterSprite[animateWaterNumber].getTag() == 3) {
            if ((waterSprite[animateWaterNumber].getTop() - waterEndPos[animateWaterNumber].y) < WATERSPEED) {
                waterSprite[animateWaterNumber].setTop(waterEndPos[animateWaterNumber].y);
                SoundManager.stop(Assets.s9_3_Sound);
                return false;
            }
            waterSprite[animateWaterNumber].setTop(waterSprite[animateWaterNumber].getTop() - WATERSPEED);
            return true;
        }

        return true;
    }

    /**
     * Tick 1 shows the drop, ticks 2 to 6 move it down scale(5) each (25 px unscaled in total),
     * tick 7 plays the splash sound and frame, and tick 8 hides it and restores its frame and top
     * so the next drip starts clean.
     */
    boolean updateAnimateDruppel(int counter) {

        switch(counter) {
            case 1:
                druppelSprite.setVisible(true);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                druppelSprite.setTop(druppelSprite.getTop() + scale(5));
                break;

            case 7:
                SoundManager.playSound(Assets.s9_2_Sound);
                druppelSprite.setActivePixmap(1);
                break;

            case 8:
                druppelSprite.setVisible(false);
                druppelSprite.setActivePixmap(0);
                druppelSprite.setTop(scaleY(100));
                return false;
        }
        return true;
    }


    /**
     * Ticks 1 to 5 raise the first cup scale(4) each (20 px) while the bubbles alternate frames:
     * frame 1 on even ticks 2 and 4, frame 0 on 3 and 5, with the sound on tick 2. Tick 6 resets
     * both cups and switches the drinker frame. Ticks 7 to 9 lower the second cup 12 px. Tick 10
     * restores it and ends the animation.
     */
    boolean updateAnimateCorrectAnswer(int counter) {

        switch(counter) {
            case 1:
                bubbelsSprite.setVisible(true);
                bekerSprite1.setTop(bekerSprite1.getTop() - scale(4));
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                if (counter == 2) {
                    SoundManager.playSound(Assets.s9_5_Sound);
                }
                bekerSprite1.setTop(bekerSprite1.getTop() - scale(4));
                if (counter % 2 == 0) {
                    bubbelsSprite.setActivePixmap(1);
                } else {
                    bubbelsSprite.setActivePixmap(0);
                }
                break;

            case 6:
                bubbelsSprite.setVisible(false);
                bekerSprite1.setTop(scaleY(313));
                bekerSprite2.setTop(scaleY(249));
                drinkerSprite.setActivePixmap(1);
                drinkerSprite.setLeft(scaleX(419));
                break;

            case 7:
            case 8:
            case 9:
                bekerSprite2.setTop(bekerSprite2.getTop() + scale(4));
                break;

            case 10:
                bekerSprite2.setTop(scaleY(265));
                return false;
        }
        return true;
    }

    /**
     * Ignores the counter and returns false, so one tick is enough. It shows the cross on the
     * current answer label and the correct result of step oefeningNr - 1 directly above it.
     */
    boolean updateAnimateWrongAnswer(int counter) {
        drinkerSprite.setActivePixmap(0);
        // Centres the cross on the answer label's centre point by subtracting half its height and
        // half its width.
        foutSprite.setTop(antwoordLabelPos[oefeningNr].y - (foutSprite.getHeight() / 2));
        foutSprite.setLeft(antwoordLabelPos[oefeningNr].x - (foutSprite.getWidth() / 2));

        // show the correct answer above the cross
        foutLabel.setCaption(Integer.toString(opgave[oefeningNr-1].getzValue()));
        foutLabel.setLeft(antwoordLabelPos[oefeningNr].x - (foutLabel.getWidth() / 2));
        foutLabel.setTop(foutSprite.getTop() - foutLabel.getHeight());

        foutSprite.setVisible(true);
        foutLabel.setVisible(true);

        return false;
    }

    /**
     * A screen-sized bitmap, left transparent apart from two black side strips, each scaleX(1) + 1
     * px wide. The strips are drawn only when the game reports a positive horizontal scale offset.
     */
    private Pixmap createBorderPixmap() {

        Bitmap b = Bitmap.createBitmap(game.getGraphics().getWidth(), game.getGraphics().getHeight(), ((AndroidPixmap)decorSprite.getPixmap()).bitmap.getConfig());
        Paint p = new Paint();
        Canvas canvas = new Canvas(b);

        p.setColor(Color.BLACK);

        if (game.getScaleOffsetX() > 0) {
            canvas.drawRect(0, 0, scaleX(1) + 1, game.getGraphics().getHeight(), p);
            canvas.drawRect(game.getGraphics().getWidth() - scaleX(1) - 1, 0, game.getGraphics().getWidth(), game.getGraphics().getHeight(), p);
        }
        return new AndroidPixmap(b, decorSprite.getPixmap().getFormat());
    }

    /**
     * Every section is the same SVG rendered at that section's own size.
     */
    private DESprite createWaterSprite(Point size) {
        return new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen9/vlak.svg", size.x, size.y, getScaleFactor()));
    }

    /**
     * Marks the active scenario and widens the session's operation set so each enabled operation's
     * inverse is also available. It then generates a chain until every step is valid and puts the
     * session settings back.
     */
    private void Maakoefening() {
        boolean retry;

        ActionParams.getInstance().setScenario(SCENARIO_IDX + 1);

        SessionParams.getInstance().backupSettings();

        // Each enabled operation enables its inverse in the same bridge variant. Because the
        // checks run in order on the growing set, a later check can see an operation added by an
        // earlier one; an addition enables subtraction, and the subtraction check then adds
        // addition again.
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeAdditionNoBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeSubtractionNoBridge);
        }

        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeAdditionBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeSubtractionBridge);
        }
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeSubtractionNoBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeAdditionNoBridge);
        }

        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeSubtractionBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeAdditionBridge);
        }

        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplaying)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeDivision);
        }
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeDivisionBridge);
        }
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingNoBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeDivisionNoBridge);
        }

        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivision)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeMultiplaying);
        }
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeMultiplayingBridge);
        }
        if(SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionNoBridge)) {
            SessionParams.getInstance().addOperation(SessionParams.Operation.opeMultiplayingNoBridge);
        }

        // Any invalid step sets retry, and the whole chain of five is generated again from a new
        // step 0.
        do {
            retry = false;
            // Step 0 is used as generated. Steps 1 to 4 take only the operation, operand and right
            // value from a fresh exercise and apply them to the previous step's result.
            this.opgave[0] = Opgave.genereerEenOpgave(9, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
            for (int x = 1; x < 5; x++) {

                Opgave opgave2 = Opgave.genereerEenOpgave(9, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());

                // regenerate until the second operand is not zero
                if (opgave2.getOperation() == 3) {
                    do {
                        opgave2 = Opgave.genereerEenOpgave(9, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
                    } while (opgave2.getyValue() == 0);
                }

                // Once a step in this pass has failed, later steps skip the arithmetic; the pass
                // is thrown away anyway.
                if (!retry) {
                    switch (opgave2.getOperation()) {
                        case 1:
                            // The arithmetic fixes the codes: 1 adds, 2 subtracts, 3 multiplies
                            // and 4 divides as integers. For example, a previous result of 6 with
                            // code 2 and y 4 gives 2.
                            this.opgave[x].setzValue(this.opgave[x - 1].getzValue() + opgave2.getyValue());
                            break;

                        case 2:
                            this.opgave[x].setzValue(this.opgave[x - 1].getzValue() - opgave2.getyValue());
                            break;

                        case 3:
                            this.opgave[x].setzValue(this.opgave[x - 1].getzValue() * opgave2.getyValue());
                            break;

                        case 4:
                            this.opgave[x].setzValue(this.opgave[x - 1].getzValue() / opgave2.getyValue());
                            break;
                    }
                }

                // check if the result is within range
                if ((this.opgave[x].getzValue() < 1)  || (this.opgave[x].getzValue() > SessionParams.getInstance().getTopLevel()) || (this.opgave[x].getzValue() == 100)) {
                    retry = true;
                }

                // division must have no remainder
                if ((opgave2.getOperation() == 4) && (this.opgave[x - 1].getzValue() % opgave2.getyValue() != 0)) {
                    retry = true;
                }

                // Chaining the left value makes antwoordLabel[k] show what step k starts from once
                // step k - 1 has been answered.
                this.opgave[x].setxValue(this.opgave[x - 1].getzValue());
                this.opgave[x].setyValue(opgave2.getyValue());
                this.opgave[x].setOperation(opgave2.getOperation());
                this.opgave[x].setOperand(opgave2.getOperand());
            }
        } while (retry);
        // Undoes the operation widening made above, using the backup taken before it.
        SessionParams.getInstance().restoreSettings();
    }

    /**
     * Compares the typed caption, parsed as an integer, with the result of step oefeningNr - 1.
     * The caption for step k is in antwoordLabel[k + 1], so label index oefeningNr pairs with step
     * oefeningNr - 1.
     */
    private boolean evalueerAntwoord() {
        // An unanswered "?" counts as wrong instead of reaching the number parse. Any other
        // caption holds one or two digits from sendInputToDisplay.
        if (antwoordLabel[oefeningNr].getCaption().equals("?")) {
            return false;
        }

        return (Integer.valueOf(antwoordLabel[oefeningNr].getCaption()) == opgave[oefeningNr - 1].getzValue());
    }

    /**
     * Builds at most two digits and drops a leading zero. For example, "?" then 4 gives "4", then
     * 2 gives "42", and a third digit is ignored; "0" then 5 gives "5".
     */
    private void sendInputToDisplay(int value) {

        if (antwoordLabel[oefeningNr].getCaption().equals("?")) {
            antwoordLabel[oefeningNr].setCaption("");
        }

        if(antwoordLabel[oefeningNr].getCaption().length() < 2) {
            if (antwoordLabel[oefeningNr].getCaption().isEmpty()) {
                antwoordLabel[oefeningNr].setCaption(String.valueOf(value));
            } else if (antwoordLabel[oefeningNr].getCaption().equals("0")) {
                antwoordLabel[oefeningNr].setCaption(String.valueOf(value));
            } else {
                antwoordLabel[oefeningNr].setCaption(antwoordLabel[oefeningNr].getCaption() + String.valueOf(value));
            }
        }
    }

    /**
     * Drag callbacks required by DETouchInterface. This screen supports no dragging:
     * startDragObject and dropDragObject return false, and the reply-returning callbacks return
     * null.
     */
    @Override
    public void moveDragObject(DESnappoint sourceObject, int x, int y) {

    }

    @Override
    public boolean startDragObject(DESnappoint sourceObject, int x, int y) {
        return false;
    }

    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint dragObject, DESnappoint snappoint) {
        return null;
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint sourceObject) {
        return null;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint sourceObject) {
        return null;
    }

    @Override
    public boolean dropDragObject(DESnappoint sourceObject) {
        return false;
    }
}
