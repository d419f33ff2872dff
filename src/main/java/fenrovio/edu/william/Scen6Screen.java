/*
 * Runs one arithmetic exercise screen: an exercise caption is shown with deurCount picture
 * buttons, each labelled with a candidate number, and only one of them equals the exercise's
 * result. update drives a Gamestate machine: build an exercise, wait for a button to fire, then
 * start a repeating timer whose ticks handleTimer passes to the correct-answer or wrong-answer
 * animation, then wait for a touch or a shake to move on. initGame rewrites the shared arrays of
 * sprites, labels and values that drawGUI paints, and lockscreen keeps drawGUI idle while they are
 * rebuilt.
 */
package fenrovio.edu.william;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements DETouchInterface only with empty drag handlers; all input goes through the picture
 * buttons' own touch handling in update.
 */
public class Scen6Screen extends ScaledScreen implements DETouchInterface {

     /**
      * In play the order is gsFirstExercise or gsNewExercise, then gsTouchControl, then
      * gsShowCorrectAnswer or gsShowWrongAnswer while the timer runs, then the matching Done state
      * until a touch or a shake.
      */
     enum Gamestate {
        gsNone,
        gsFirstExercise,
        gsNewExercise,
        gsTouchControl,
        gsShowWrongAnswer,
        gsShowWrongAnswerDone,
        gsShowCorrectAnswer,
        gsShowcorrectAnswerDone
    }

    /**
     * Compared with Settings.nextRandomScenario() so that drawing this same scenario regenerates
     * the exercise in place instead of activating another screen.
     */
    private static final int SCENARIO_IDX=5;


    /**
     * Top-left corners of the five buttons in scaled units: indexes 0 to 3 step 123 units right
     * from 147, and index 4 sits at the far left (24), so with three buttons slots 0 to 2 are used
     * and with five the extra two take the right and left ends.
     */
    private Point[] deurPos = {new Point(scaleX(147), scaleY(10)),
            new Point(scaleX(270), scaleY(10)),
            new Point(scaleX(393), scaleY(10)),
            new Point(scaleX(516), scaleY(10)),
            new Point(scaleX(24), scaleY(10))};
    /**
     * Each entry is the matching deurPos offset by 23 across and 41 down; boefPos is one unit
     * further right and down.
     */
    private Point[] traliePos = {new Point(scaleX(170), scaleY(51)),
            new Point(scaleX(293), scaleY(51)),
            new Point(scaleX(416), scaleY(51)),
            new Point(scaleX(539), scaleY(51)),
            new Point(scaleX(47), scaleY(51))};
    /**
     * Where tralieOpenSprite is moved for each slot: 58 units right of and 11 above the matching
     * traliePos.
     */
    private Point[] tralieOpenPos = {new Point(scaleX(228), scaleY(40)),
            new Point(scaleX(351), scaleY(40)),
            new Point(scaleX(474), scaleY(40)),
            new Point(scaleX(597), scaleY(40)),
            new Point(scaleX(105), scaleY(40))};
    private Point[] boefPos = {new Point(scaleX(171), scaleY(52)),
            new Point(scaleX(294), scaleY(52)),
            new Point(scaleX(417), scaleY(52)),
            new Point(scaleX(540), scaleY(52)),
            new Point(scaleX(48), scaleY(52))};
    /**
     * Also used to place foutSprite over the label of a wrongly chosen button.
     */
    private Point[] deurLabelPos = {new Point(scaleX(181), scaleY(17)),
            new Point(scaleX(306), scaleY(17)),
            new Point(scaleX(427), scaleY(17)),
            new Point(scaleX(550), scaleY(17)),
            new Point(scaleX(58), scaleY(17))};

    private Gamestate gameState = Gamestate.gsNone;

    /**
     * Timer IDs passed to timers and switched on in handleTimer.
     */
    private static final int TIMER_WRONG_ANSWER=1;
    private static final int TIMER_CORRECT_ANSWER=2;
    /**
     * Raised to 5 in initGUI when the top level exceeds 10; every per-button loop runs to this
     * count while the arrays always have room for 5.
     */
    private int deurCount = 3;
    private final DEPictureButton[] deurButton = new DEPictureButton[5];
    private final DESprite[] tralieSprite = new DESprite[5];
    private final DESprite[] boefSprite = new DESprite[5];
    private final Pixmap[] boefPixmap = new Pixmap[5];
    private final DELabel[] deurLabel = new DELabel[5];
    /**
     * Index of the button that fired, set in update before the timer starts and read by both
     * animations.
     */
    private int deurKeuze;
    /**
     * Index of the button whose label shows opgaveWaarde[0], set in initGame; the wrong-answer
     * animation marks this slot.
     */
    private int juisteDeur;
    private Pixmap decorSprite;
    private int accelerationCount = 0;
    private DESprite tralieOpenSprite;
    private DESprite foutSprite;
    private Random random = new Random();
    /**
     * While true drawGUI paints nothing; set by initGame and by a switch to gsNewExercise, cleared
     * at the end of initGame.
     */
    private boolean lockscreen = false;
    /**
     * Slot 0 holds the exercise result, slots 1 to deurCount-1 distinct random values, and any
     * unused slot -1.
     */
    Integer[] opgaveWaarde = new Integer[5];
    private DELabel opgaveLabel;
    private Opgave opgave;


    /**
     * Only queues gsFirstExercise; the first exercise is built on the first update, after initGUI
     * has created everything.
     */
    public Scen6Screen(Game game) {
        super(game);
        this.name = "Scenario 6";
        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }

    /**
     * Handles the two animation timers: one for a wrong answer and one for a correct answer.
     */
    @Override
    protected void handleTimer(int timerID) {
        // Each tick repaints; the elapsed counter is passed as the animation step, and a step that
        // returns false stops the timer and moves to the matching Done state.
        invalidateScreen();
        switch (timerID) {
            case TIMER_WRONG_ANSWER:
                // A tick arriving in any other state is treated as a logic error and throws.
                if (gameState != Gamestate.gsShowWrongAnswer)
                    throw new RuntimeException("unexpected gamestate for timer event");
                if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))) {
                    timers.cancelTimer(TIMER_WRONG_ANSWER);
                    setGameState(Gamestate.gsShowWrongAnswerDone);
                }
                break;
            case TIMER_CORRECT_ANSWER:
                if (gameState != Gamestate.gsShowCorrectAnswer)
                    throw new RuntimeException("unexpected gamestate for timer event");
                if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))) {
                    timers.cancelTimer(TIMER_CORRECT_ANSWER);
                    setGameState(Gamestate.gsShowcorrectAnswerDone);
                }
                break;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        List<Input.TouchEvent> touchEvents;

        int accZ;

        switch (gameState) {
            case gsFirstExercise:
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;

            case gsNewExercise:
                // Any index other than this scenario hands control to that scenario and returns,
                // leaving this screen in gsNewExercise with lockscreen set.
                int scenIdx = Settings.nextRandomScenario();
                if (scenIdx != SCENARIO_IDX) {
                    game.activateScenario(scenIdx);
                    return;
                }
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;

            default:
                // A shake only counts after an answer has been shown. More than 10 frames with Z
                // acceleration above 12 start a new exercise; initGame resets the counter.
                accZ = (int) game.getInput().getAccelZ();
                if ((gameState == Gamestate.gsShowcorrectAnswerDone) || (gameState == Gamestate.gsShowWrongAnswerDone)) {
                    if (accZ > 12) {
                        accelerationCount += 1;
                        if (accelerationCount > 10) {
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }
                }
                // Pending key events are fetched and discarded; only touch input is acted on.
                game.getInput().getKeyEvents();
                touchEvents = game.getInput().getTouchEvents();
                // The touchscreen has been touched see if something needs to be done.
                for (int t = 0; t < touchEvents.size(); t++) {
                    Input.TouchEvent touchEvent = touchEvents.get(t);
                    switch (gameState) {
                        case gsTouchControl:
                            // The label lets any button response end the scan, so one touch event
                            // reaches at most one button.
                            doorLoop:
                            for (int i = 0; i < deurCount; i++) {
                                if (deurButton[i].isEnabled()) {
                                    switch (deurButton[i].handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
                                        // Press feedback only needs a repaint.
                                        case berButtonArmed:
                                        case berButtonEntry:
                                        case berButtonExit:
                                            invalidateScreen();
                                            break doorLoop;
                                        // Firing disables every button first, so no second answer
                                        // can be given while the animation runs.
                                        case berButtonShoot:
                                            //disable all buttons
                                            for (int j = 0; j < deurCount; j++)
                                                deurButton[j].setEnabled(false);
                                            invalidateScreen();
                                            deurKeuze = i;
                                            if (evalueerAntwoord(deurKeuze)) {
                                                // The correct animation finishes on its second step,
                                                // while the wrong one blinks through step 6.
                                                timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 1, 1);
                                                setGameState(Gamestate.gsShowCorrectAnswer);
                                            } else {
                                                timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 1, 25);
                                                setGameState(Gamestate.gsShowWrongAnswer);
                                            }
                                            break doorLoop;
                                    }
                                }
                            }
                            break;
                        // just detect a touch on the screen
                        case gsShowcorrectAnswerDone:
                        case gsShowWrongAnswerDone:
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
     * Setting the current state again is a no-op; entering gsNewExercise also locks drawing until
     * initGame finishes, and every other value only updates gameState.
     */
    private void setGameState(Gamestate gStat) {
        if (gameState == gStat)
            return; // no change
        switch (gStat) {
            case gsNewExercise:
                lockscreen = true;
                break;
            case gsFirstExercise:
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
            case gsNone:
                break;
            default:
                throw new RuntimeException("unexpected default case");
        }
        gameState = gStat;
    }


    /**
     * Function that performs the default initialization for the visual items from the screen
     */
    private void initGUI() {
        // One pixmap is shared by all buttons.
        Pixmap deurPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/deur.svg", null, getScaleFactor());
        // deurCount must be settled here, before every loop below and before loadPictures, since
        // they size their work by it.
        if (SessionParams.getInstance().getTopLevel() > 10) {
            deurCount = 5;
        }
        for (int i = 0; i < deurCount; i++) {
            // Buttons start disabled; initGame enables them once values are on their labels.
            deurButton[i] = new DEPictureButton(100, 174, "", getScaleFactor());
            // Property setters are wrapped between setLock(true) and setLock(false), as for every
            // label here.
            deurButton[i].setLock(true);
            deurButton[i].setColorBorder(Color.TRANSPARENT);
            deurButton[i].setColorFrame(Color.TRANSPARENT);
            deurButton[i].setColorFrameSelected(Color.TRANSPARENT);
            deurButton[i].setScaledOnDown(false);
            deurButton[i].setScaledTextOnDown(false);
            deurButton[i].setSelected(false);
            deurButton[i].setEnabled(false);
            deurButton[i].setPixmap(deurPixmap);
            // drawGUI also draws the buttons at deurPos rather than reading these positions back.
            deurButton[i].setLeft(deurPos[i].x);
            deurButton[i].setTop(deurPos[i].y);
            deurButton[i].setLock(false);
            deurLabel[i] = new DELabel(40, 24, "+", getScaleFactor());
            deurLabel[i].setLock(true);
            deurLabel[i].typeface = Typeface.DEFAULT_BOLD;
            deurLabel[i].setColorFrame(Color.rgb(0, 32, 0));
            deurLabel[i].setColorBorder(Color.BLACK);
            deurLabel[i].setColorLight(Color.BLACK);
            deurLabel[i].setColorShadow(Color.BLACK);
            deurLabel[i].setTextHeigth(scale(20));
            deurLabel[i].setTextColor(Color.WHITE);
            deurLabel[i].setCaption("99");
            deurLabel[i].setVisible(true);
            deurLabel[i].setAutoSize(false);
            deurLabel[i].setLock(false);

        }

        opgaveLabel = new DELabel(83, 32, "", getScaleFactor());
        opgaveLabel.setLock(true);
        opgaveLabel.setLeft(scaleX(138));
        opgaveLabel.setTop(scaleY(288));
        opgaveLabel.typeface = Typeface.DEFAULT_BOLD;
        opgaveLabel.setColorFrame(Color.TRANSPARENT);
        opgaveLabel.setColorBorder(Color.TRANSPARENT);
        opgaveLabel.setColorShadow(Color.TRANSPARENT);
        opgaveLabel.setTextHeigth(scale(20));
        opgaveLabel.setTextColor(Color.WHITE);
        opgaveLabel.setCaption("99");
        opgaveLabel.setVisible(true);
        opgaveLabel.setAutoSize(false);
        opgaveLabel.setLock(false);

        for (int i = 0; i < deurCount; i++) {
            boefSprite[i] = new DESprite();
        }

        loadPictures();
    }

    private void loadPictures() {
        decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/decor.svg", null, getScaleFactor());
        foutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/fout.svg", null, getScaleFactor()));
        foutSprite.setVisible(false);
        for (int i = 0; i < deurCount; i++) {
            tralieSprite[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/toe.svg", null, getScaleFactor()));
            boefSprite[i] = new DESprite();
        }
        tralieOpenSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/open.svg", null, getScaleFactor()));
        tralieOpenSprite.setVisible(false);

        // All five pixmaps are loaded whatever deurCount is, because initGame picks deurCount of
        // them at random from all five.
        boefPixmap[0] = DEBitmapFactory.getInstance().createPixmapFromSVG_NA(game.getAssetManager(), "scen6/boef1.svg", getScaleFactor());
        boefPixmap[1] = DEBitmapFactory.getInstance().createPixmapFromSVG_NA(game.getAssetManager(), "scen6/boef2.svg", getScaleFactor());
        boefPixmap[2] = DEBitmapFactory.getInstance().createPixmapFromSVG_NA(game.getAssetManager(), "scen6/boef3.svg", getScaleFactor());
        boefPixmap[3] = DEBitmapFactory.getInstance().createPixmapFromSVG_NA(game.getAssetManager(), "scen6/boef4.svg", getScaleFactor());
        boefPixmap[4] = DEBitmapFactory.getInstance().createPixmapFromSVG_NA(game.getAssetManager(), "scen6/boef5.svg", getScaleFactor());
    }


    /**
     * Initialize the 'game' mechanics. It generates and sets the images and puzzle elements positions
     */
    private void initGame() {
        // Drawing stays off while the shared arrays change, so no frame shows a half-built
        // exercise.
        lockscreen = true;
        accelerationCount = 0;
        // Undoes what either animation left behind: shown open and fout sprites, a hidden
        // boefSprite or tralieSprite, a green label.
        foutSprite.setVisible(false);
                tralieOpenSprite.setVisible(false);
        for (int i = 0; i < deurCount; i++) {
                    boefSprite[i].setVisible(true);
                    tralieSprite[i].setVisible(true);
            deurLabel[i].setTextColor(Color.WHITE);
        }
        //hier ziet de puzzel het daglicht
        ArrayList<Integer> lijstPlekBoef = new ArrayList<Integer>();
        // Fills opgave and opgaveWaarde, which the caption loops below read.
        Maakoefening();

        // Shuffling all five indexes and taking the first deurCount gives each slot a different
        // boefPixmap.
        for (int i = 0; i < 5; i++) {
            lijstPlekBoef.add(i);
        }
        Collections.shuffle(lijstPlekBoef);

        for (int i = 0; i < deurCount; i++) {
            boefSprite[i].setPixmap(boefPixmap[lijstPlekBoef.get(i)]);
        }

        lijstPlekBoef.clear();

        //hier de waarde op de deuren
        for (int i = 0; i < deurCount; i++) {
            lijstPlekBoef.add(i);
        }
        Collections.shuffle(lijstPlekBoef);

        for (int i = 0; i < deurCount; i++) {
            if (lijstPlekBoef.get(i) == 0) {
                juisteDeur = i;
            }

            deurLabel[i].setCaption(Integer.toString(opgaveWaarde[lijstPlekBoef.get(i)]));
        }

        opgaveLabel.setCaption(opgave.getxValue() + " " + opgave.getOperand() + " " + opgave.getyValue());

        for (int i = 0; i < deurCount; i++) {
            deurButton[i].setEnabled(true);
        }

        lockscreen = false;
    }

    ////////////////////
    // The drawing routines

    @Override
    protected void drawGUI() {
        // Layers run back to front: decor, then per slot the button, its label, boefSprite and
        // tralieSprite over it, then the open and fout sprites, and the exercise label last.
        if (!lockscreen) {
            Graphics g = game.getGraphics();
            g.clear(Color.BLACK);

            g.drawPixmap(decorSprite, scaleX(0), scaleY(0));
            for (int i = 0; i < deurCount; i++) {
                g.drawPixmap(deurButton[i].pixmap, deurPos[i].x, deurPos[i].y);
                g.drawPixmap(deurLabel[i].pixmap, deurLabelPos[i].x, deurLabelPos[i].y);
                if (boefSprite[i].isVisible()) {
                    g.drawPixmap(boefSprite[i].getPixmap(), boefPos[i].x, boefPos[i].y);
                }
                if (tralieSprite[i].isVisible()) {
                    g.drawPixmap(tralieSprite[i].getPixmap(), traliePos[i].x, traliePos[i].y);
                }
            }

            if (tralieOpenSprite.isVisible()) {
                g.drawPixmap(tralieOpenSprite.getPixmap(), tralieOpenSprite.getLeft(), tralieOpenSprite.getTop());
            }

            if (foutSprite.isVisible()) {
                g.drawPixmap(foutSprite.getPixmap(), foutSprite.getLeft(), foutSprite.getTop());
            }

            g.drawPixmap(opgaveLabel.pixmap, opgaveLabel.getLeft(), opgaveLabel.getTop());

        }
    }

    /**
     * Step 1 turns the chosen label green, hides that slot's boefSprite and tralieSprite, shows
     * tralieOpenSprite at the slot's open position and plays a sound; every later step returns
     * false, so the animation ends on the second tick.
     */
    boolean updateAnimateCorrectAnswer(int idx)
    {
        switch (idx)
        {
            case 1:
                deurLabel[deurKeuze].setTextColor(Color.GREEN);
                boefSprite[deurKeuze].setVisible(false);
                tralieSprite[deurKeuze].setVisible(false);
                tralieOpenSprite.setLeft(tralieOpenPos[deurKeuze].x);
                tralieOpenSprite.setTop(tralieOpenPos[deurKeuze].y);
                tralieOpenSprite.setVisible(true);
                SoundManager.playSound(Assets.s6_3_Sound);
                return true;


            default:
                return (false);     // by default we are done with the animation. The timer is cancelled.
        }
    }

    /**
     * Step 1 plays a sound, recolours boefSprite at juisteDeur, swaps that slot's tralieSprite for
     * tralieOpenSprite and puts foutSprite over the chosen button's label.
     */
    boolean updateAnimateWrongAnswer(int idx) {
        switch (idx) {
            case 1:
                SoundManager.playSound(Assets.s6_4_Sound);
                //haal oogstuk boef
                boefSprite[juisteDeur].changeColor(boefSprite[juisteDeur].getPixel(scale(23),scale(39)), Color.RED);

                tralieSprite[juisteDeur].setVisible(false);
                tralieOpenSprite.setLeft(tralieOpenPos[juisteDeur].x);
                tralieOpenSprite.setTop(tralieOpenPos[juisteDeur].y);
                foutSprite.setVisible(true);
                foutSprite.setLeft(deurLabelPos[deurKeuze].x);
                foutSprite.setTop(deurLabelPos[deurKeuze].y);
                break;



            case 6: //twinkle completed
                tralieOpenSprite.setVisible(false);
                tralieSprite[juisteDeur].setVisible(true);
                return (false);     // we are done with the animation. The timer is cancelled.
        }
        // Steps 1 to 5 reach this line, so tralieOpenSprite shows on steps 1, 3 and 5 and hides on
        // 2 and 4 before step 6 ends the blinking.
        tralieOpenSprite.setVisible((idx % 2) == 1);
        return (true);
    }

    /**
     * ActionParams is set to scenario 6 with a random operation, and the exercise is generated for
     * that operation and the session's top level.
     */
    private void Maakoefening() {
        ActionParams aps = ActionParams.getInstance();
        aps.setScenario(6);
        aps.setOperation(SessionParams.getInstance().GetRandomOperation());
        opgave = Opgave.genereerEenOpgave(6, aps.getOperation(), SessionParams.getInstance().getTopLevel());
        // Reset to -1 so isAanwezig never matches values left from the previous exercise; drawn
        // values are always at least 1.
        for (int i = 0; i < 5; i++) {
            opgaveWaarde[i] = -1;
        }
        opgaveWaarde[0] = opgave.getzValue();
        int waarde = 0;
        // Each extra value is redrawn from 1..topLevel until it differs from the result and from
        // earlier draws, so all button values are distinct; nextInt needs a positive top level.
        for (int i = 1; i < deurCount; i++) {
            do {
                waarde = random.nextInt(SessionParams.getInstance().getTopLevel()) + 1;
            } while (isAanwezig(waarde));

            opgaveWaarde[i] = waarde;
        }
    }

    /**
     * Scans only the first deurCount slots, the ones shown on buttons.
     */
    private boolean isAanwezig(int waarde) {
        for (int i = 0; i < deurCount; i++) {
            if (waarde == opgaveWaarde[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judges by value: the chosen caption, always written by Integer.toString, is parsed back and
     * compared with opgaveWaarde[0]; since all values are distinct only juisteDeur matches.
     */
    private boolean evalueerAntwoord(int deurKeuze) {

        if (Integer.valueOf(deurLabel[deurKeuze].getCaption()).equals(opgaveWaarde[0])) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * No object here can be dragged, so these handlers accept nothing and return false or null.
     */
    @Override
    public boolean dropDragObject(DESnappoint desnappoint) {
        return false;
    }

    @Override
    public DETouchInterface.MoveMarkedReply moveMarkedObject(DESnappoint desnappoint, DESnappoint desnappoint1) {
        return null;
    }

    @Override
    public DETouchInterface.AutoMoveReply autoMoveObject(DESnappoint desnappoint) {
        return null;
    }

    @Override
    public DETouchInterface.RestoreObjectReply restoreDragObject(DESnappoint desnappoint) {
        return null;
    }

    @Override
    public boolean startDragObject(DESnappoint desnappoint, int x, int y) {
        return false;
    }

    @Override
    public void moveDragObject(DESnappoint desnappoint, int x, int y) {

    }


}
