/*
 * Runs a sum exercise: fourteen number buttons are placed on a decor picture, a target sum is
 * shown in a label, and the player selects buttons whose values add up to the target and then
 * presses confirm. Each frame, update drives a small state machine. The first or a new exercise
 * goes through initGame, which builds the values with Maakoefening and shuffles them onto the
 * buttons, and then touch control is active. Confirm checks the selected captions and starts a
 * repeat timer whose ticks in handleTimer show the good or wrong sprite. After a correct answer, a
 * touch-down or enough tilt frames ask for a new exercise, which may hand control to another
 * scenario.
 */
package fenrovio.edu.william;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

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

/*
 * Scenario 2: de gebruiker selecteert getallen waarvan de som gelijk is aan de opgave
 * en bevestigt met de bevestigknop.
 * - bij correct antwoord: goed-sprite en correctAnswerSound
 * - zoniet: fout-sprite en wrongAnswerSound
 */

public class Scen2Screen extends ScaledScreen implements DETouchInterface {


    /**
     * Timer ids used as keys for timers.createDelayedRepeatTimer, getElapsedCounter and
     * cancelTimer, and dispatched on in handleTimer.
     */
    private static final int TIMER_CORRECT_ANSWER=2;
    private static final int TIMER_WRONG_ANSWER=1;
    /**
     * Compared with Settings.nextRandomScenario() in update; any other result makes this screen
     * give up control.
     */
    private static final int SCENARIO_IDX=1;

    /**
     * gsFirstExercise and gsNewExercise are passing states that the next update consumes.
     * gsShowcorrectAnswerDone waits for a touch or for tilt.
     */
    enum Gamestate {
        gsNone,
        gsFirstExercise,
        gsNewExercise,
        gsTouchControl,
        gsShowWrongAnswer,
        gsShowCorrectAnswer,
        gsShowcorrectAnswerDone
    }

    /**
     * Design coordinates passed through scaleX/scaleY. Entry i places opgaveButton[i], so this
     * array must keep exactly as many entries as opgaveButton.
     */
    private Point opgavePos[] = {new Point(scaleX(205), scaleY(58)),
                                        new Point(scaleX(271), scaleY(93)),
                                        new Point(scaleX(339), scaleY(71)),
                                        new Point(scaleX(413), scaleY(47)),
                                        new Point(scaleX(188), scaleY(122)),
                                        new Point(scaleX(329), scaleY(138)),
                                        new Point(scaleX(403), scaleY(123)),
                                        new Point(scaleX(169), scaleY(194)),
                                        new Point(scaleX(268), scaleY(178)),
                                        new Point(scaleX(354), scaleY(191)),
                                        new Point(scaleX(433), scaleY(174)),
                                        new Point(scaleX(232), scaleY(228)),
                                        new Point(scaleX(311), scaleY(244)),
                                        new Point(scaleX(415), scaleY(235))};


    /**
     * Starts at gsNone so that the constructor's setGameState(gsFirstExercise) is not skipped by
     * the equality guard.
     */
    private Gamestate gameState = Gamestate.gsNone;
    private Pixmap decorSprite;
    private DESprite goedSprite;
    private DESprite foutSprite;
    private Sound wrongAnswerSound;
    private Sound correctAnswerSound;

    /**
     * The array length is also the loop bound for the distractor values in Maakoefening.
     */
    private DEPictureButton opgaveButton[] = new DEPictureButton[14];
    private DEPictureButton confirmButton;
    private DELabel opgaveLabel;

    /**
     * Counts frames with Z acceleration above the threshold while in gsShowcorrectAnswerDone. It
     * is reset only in initGame, so the counted frames need not be consecutive.
     */
    private int accelerationCount = 0;
    private Random random = new Random();
    /**
     * While true, drawGUI paints nothing. setGameState(gsNewExercise) and initGame set it, and
     * initGame clears it again once the buttons have their new captions.
     */
    private boolean lockscreen=false;

    /**
     * Values in generated order: the first two or three are the addends and the rest are
     * distractors. The shuffle in initGame decides which button shows each value.
     */
    Integer opgaveWaarde[] = new Integer [14];
    int opgaveResult;

    /**
     * initGUI must run first, because the first update in gsFirstExercise calls initGame, which
     * uses the buttons, label and sprites it creates.
     */
    public Scen2Screen(Game game) {
        super(game);
        name="Scenario 2";
        // Both sounds are disposed only in update, when another scenario is activated.
        wrongAnswerSound=game.getAudio().newSound(Assets.soundWrongAnswerList.get(2));
        correctAnswerSound=game.getAudio().newSound(Assets.soundCorrectAnswerList.get(2));
        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }


    /**
     * Each tick passes the timer's elapsed counter to the matching animation method. When that
     * method returns false, the timer is cancelled and the state moves on. For a wrong answer,
     * counter 1 shows the wrong sprite and returns true, and a later counter hides it and returns
     * false, so play goes back to touch control with the selections kept for a retry. For a
     * correct answer, the good sprite stays visible and the state becomes done.
     */
    @Override
    protected void handleTimer(int id) {
        invalidateScreen();
        switch (id){
            case TIMER_WRONG_ANSWER:
                // A tick that arrives while the screen is not showing the wrong answer throws
                // instead of being ignored.
                if (gameState!= Gamestate.gsShowWrongAnswer)
                    throw new RuntimeException("unexpected gamestate for timer event");
                if (!updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))){
                    timers.cancelTimer(TIMER_WRONG_ANSWER);
                    setGameState(Gamestate.gsTouchControl);
                }
                break; 
            case TIMER_CORRECT_ANSWER:
                if (gameState!= Gamestate.gsShowCorrectAnswer)
                    throw new RuntimeException("unexpected gamestate for timer event");
                if (!updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))){
                    timers.cancelTimer(TIMER_CORRECT_ANSWER);
                    setGameState(Gamestate.gsShowcorrectAnswerDone);
                 }
                break;
        }
    }


    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        int sensLevel;
        switch (gameState){
            case gsNewExercise:
                // Before every exercise except the first, a scenario is drawn. If it differs from
                // SCENARIO_IDX, this screen's sounds are released and the game switches screens,
                // and the return keeps this update from touching the state again.
                int nextScenario = Settings.nextRandomScenario();
                // check if a scenario change is neccessary
                if (nextScenario != SCENARIO_IDX){
                    correctAnswerSound.dispose();
                    wrongAnswerSound.dispose();
                    game.activateScenario(nextScenario);
                    return;
                }
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;
            // The first exercise skips the scenario draw and always starts here.
            case gsFirstExercise:
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;
            default:
                // The Z acceleration is truncated to int before being compared with 12, so a
                // reading of 12.9 does not count.
                sensLevel = 12;
                int accy = (int) game.getInput().getAccelZ();
                // Example: on the eleventh counted frame above 12, accelerationCount becomes 11,
                // which is more than 10, so a new exercise is requested.
                if (gameState == Gamestate.gsShowcorrectAnswerDone) {
                    if (accy > sensLevel) {
                        accelerationCount++;
                        if (accelerationCount > 10) {
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }
                }
                // key events worden niet gebruikt, enkel geleegd
                game.getInput().getKeyEvents();

                // lees touch events en voer uit indien touch control
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
                // Events are handled in order, and gameState is checked again for each one. After
                // confirm fires, later events in the same batch match neither case unless the
                // state is done, so they are dropped.
                for (int i = 0; i < touchEvents.size(); i++) {
                    Input.TouchEvent event = touchEvents.get(i);
                    switch (gameState) {
                        case gsTouchControl:
                            // The confirm button sees each event first. Number buttons are offered
                            // the event only when confirm returns a result not listed here.
                            switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                                case berButtonExit:
                                case berButtonEntry:
                                case berButtonArmed:
                                    invalidateScreen();
                                    break;
                                case berButtonShoot:
                                    invalidateScreen();
                                    // The timer is started with the state set to match, because
                                    // handleTimer throws on a tick in any other state.
                                    if (this.evalueerAntwoord()){
                                        SoundManager.playSound(correctAnswerSound);
                                        timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 1, 50);
                                        setGameState(Gamestate.gsShowCorrectAnswer);
                                    } else {
                                        SoundManager.playSound(wrongAnswerSound);
                                        timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 1, 50);
                                        setGameState(Gamestate.gsShowWrongAnswer);
                                    }
                                    break;
                                default:
                                    // enkel de eerste knop die op het event reageert wordt behandeld
                                    buttonLoop:
                                    for (DEPictureButton button : opgaveButton){
                                        // Disabled buttons are skipped. The labelled breaks stop
                                        // at the first button that reacts, so a touch over
                                        // overlapping buttons changes only one of them.
                                        if (button.isEnabled()) {
                                            switch (button.handleTouchEvent(event.type, event.x, event.y)) {
                                                case berButtonExit:
                                                case berButtonEntry:
                                                case berButtonArmed:
                                                    invalidateScreen();
                                                    break buttonLoop;
                                                case berButtonShoot:
                                                    invalidateScreen();
                                                    // Each shoot toggles the selection, and the sound
                                                    // played tells the player whether the button is now
                                                    // selected or deselected.
                                                    button.setSelected(!button.isSelected());
                                                    if (button.isSelected()){
                                                        SoundManager.playSound(Assets.s2_2_Sound);
                                                    } else {
                                                        SoundManager.playSound(Assets.s2_1_Sound);
                                                    }
                                                    break buttonLoop;
                                            }
                                        }
                                    }
                                    break;
                            }
                           break;
                        // After a correct answer, a touch-down also starts a new exercise, as an
                        // alternative to tilting.
                        case gsShowcorrectAnswerDone:
                            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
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
     * State machine with state entry actions.
     *
     * @param newState the state to enter
     */
    private void setGameState(Gamestate newState) {
        // Entry actions run only on a real change, and setting the current state again does
        // nothing.
        if (gameState==newState) return;
        switch (newState){
            // Locking here keeps drawGUI from painting the old exercise until initGame has rebuilt
            // the buttons and unlocks.
            case gsNewExercise: lockscreen=true; break;
            case gsFirstExercise:
            case gsTouchControl:
            case gsShowcorrectAnswerDone:
            case gsShowWrongAnswer:
            case gsShowCorrectAnswer:
            case gsNone: break;
            // Throws for any enum value not listed above.
            default: throw new RuntimeException("unexpected default case");
        }
        gameState = newState;
    }

    /**
     * Creates the widgets once per screen. Each widget is configured between setLock(true) and
     * setLock(false), and the exercise content is filled in later by initGame.
     */
    private void initGUI(){
        confirmButton = new DEPictureButton(66, 41, "..", getScaleFactor());
        confirmButton.setLock(true);
        confirmButton.setLeft(scaleX(530));
        confirmButton.setTop(scaleY(343));
        confirmButton.setColorBorder(Color.TRANSPARENT);
        confirmButton.setColorFrame(Color.TRANSPARENT);
        confirmButton.setColorFrameSelected(Color.TRANSPARENT);
        confirmButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "common/Confirm.svg", getScaleFactor())).bitmap);
        confirmButton.setLock(false);

        // Buttons start unselected and disabled, so they ignore touches until initGame enables
        // them.
        for (int i=0; i<14; i++){
            opgaveButton[i] = new DEPictureButton(60, 32, "", getScaleFactor());
            opgaveButton[i].setLock(true);
            opgaveButton[i].setColorBorder(Color.TRANSPARENT);
            opgaveButton[i].setColorFrame(Color.TRANSPARENT);
            opgaveButton[i].setColorFrameSelected(Color.TRANSPARENT);
            opgaveButton[i].setTextHeigth(scale(32));
            opgaveButton[i].typeface = Typeface.DEFAULT_BOLD;
            opgaveButton[i].setTxtColorSelected(Color.rgb(255,150,0));
            opgaveButton[i].setTxtColorUnSelected(Color.WHITE);
            opgaveButton[i].setLeft(opgavePos[i].x);
            opgaveButton[i].setTop(opgavePos[i].y);
            opgaveButton[i].setScaledOnDown(false);
            opgaveButton[i].setScaledTextOnDown(false);
            opgaveButton[i].setSelected(false);
            opgaveButton[i].setEnabled(false);
            opgaveButton[i].setLock(false);
        }
        opgaveLabel = new DELabel(60, 32, "", getScaleFactor());
        opgaveLabel.setLock(true);
        opgaveLabel.setLeft(scaleX(108));
        opgaveLabel.setTop(scaleY(113));
        opgaveLabel.typeface = Typeface.DEFAULT_BOLD;
        opgaveLabel.setColorFrame(Color.TRANSPARENT);
        opgaveLabel.setColorBorder(Color.TRANSPARENT);
        opgaveLabel.setColorShadow(Color.TRANSPARENT);
        opgaveLabel.setTextHeigth(scale(32));
        opgaveLabel.setTextColor(Color.WHITE);
        // This caption is replaced with the target sum by initGame before the label is first
        // drawn.
        opgaveLabel.setCaption("99");
        opgaveLabel.setVisible(true);
        opgaveLabel.setLock(false);

        loadPictures();
    }

    /**
     * Both result sprites start hidden. handleTimer's animations show them and initGame hides them
     * again.
     */
    private void loadPictures(){
        decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen2/decor.svg", null, getScaleFactor());
        goedSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen2/goed.svg", null, getScaleFactor()));
        goedSprite.setLeft(scaleX(64));
        goedSprite.setTop(scaleY(148));
        goedSprite.setVisible(false);
        foutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen2/fout.svg", null, getScaleFactor()));
        foutSprite.setLeft(scaleX(61));
        foutSprite.setTop(scaleY(150));
        foutSprite.setVisible(false);
    }

    /**
     * Maakoefening must run before the captions are set, because it fills opgaveWaarde and
     * opgaveResult.
     */
    private void initGame(){
        int i;
        lockscreen=true;
        accelerationCount = 0;
        goedSprite.setVisible(false);
        foutSprite.setVisible(false);
        // maak een lijst van ints en schud die
        ArrayList<Integer> intList = new ArrayList<>();
        Maakoefening();
        // Example: if the shuffled list begins [5, 0, …], value opgaveWaarde[0] becomes the
        // caption of button 5 and opgaveWaarde[1] the caption of button 0. Because the list is a
        // permutation of 0 to 13, every button is cleared and gets a caption.
        for (i=0; i<14; i++)intList.add(i);
        Collections.shuffle(intList);
        for (i=0; i<14; i++){
            opgaveButton[i].setSelected(false);
            opgaveButton[intList.get(i)].setCaption(Integer.toString(opgaveWaarde[i]));
        }
        opgaveLabel.setCaption(Integer.toString(opgaveResult));
        for (DEPictureButton button : opgaveButton){
            button.setEnabled(true);
        }
        lockscreen=false;
    }

    /**
     * Drawing order sets the layering: decor first, then the result sprites, the number buttons,
     * the target label and confirm on top.
     */
    @Override
    protected void drawGUI() {
        if (lockscreen) return;
        Graphics g = game.getGraphics();
        g.clear(Color.BLACK);
        g.drawPixmap(decorSprite, scaleX(0), scaleY(0));
        if (goedSprite.isVisible()) { g.drawPixmap(goedSprite.getPixmap(), goedSprite.getLeft(), goedSprite.getTop()); }
        if (foutSprite.isVisible()) { g.drawPixmap(foutSprite.getPixmap(), foutSprite.getLeft(), foutSprite.getTop()); }
        for (DEPictureButton button : opgaveButton){
            g.drawPixmap(button.pixmap, button.getLeft(), button.getTop());
        }
        g.drawPixmap(opgaveLabel.pixmap, opgaveLabel.getLeft(), opgaveLabel.getTop());
        g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
    }

    /**
     * Returns true only at phase 1. The good sprite is not hidden here and stays visible until
     * initGame.
     */
    boolean updateAnimateCorrectAnswer(int animationPhase) {
        boolean hasMoreToDo=false;
        switch(animationPhase){
            case 1:
                hasMoreToDo=true;
                goedSprite.setVisible(true);
                break;
        }
        return hasMoreToDo;
    }


    /**
     * Phase 1 shows the wrong sprite and keeps the timer running. Any other phase hides it and
     * ends the animation.
     */
    boolean updateAnimateWrongAnswer(int animationPhase) {
        boolean hasMoreToDo=false;
        switch(animationPhase){
            case 1:
                hasMoreToDo=true;
                foutSprite.setVisible(true);
                break;
            default:
                foutSprite.setVisible(false);
                break;
        }
        return hasMoreToDo;
    }

    /**
     * Picks 2 or 3 addends, each from 1 to getTopLevel(), and redraws all three values until the
     * sum is at most getTopLevel(). Example with a top level of 10 and three addends: 4, 3 and 5
     * give 12, so they are redrawn, while 2, 3 and 4 give 9, which is kept. The smallest possible
     * sum is the number of addends, so the loop can only end with a top level at least that large.
     * With two addends, the third drawn value is overwritten by the distractor loop.
     */
    private void Maakoefening() {
        // opgave: som van 2 of 3 waarden

        // Acties
        ActionParams.getInstance().setScenario(2);
        // nextInt(2) yields 0 or 1, so actie is 2 or 3.
        int actie=2+random.nextInt(2);

        do {
            opgaveWaarde[0] = 1+random.nextInt(SessionParams.getInstance().getTopLevel());
            opgaveWaarde[1] = 1+random.nextInt(SessionParams.getInstance().getTopLevel());
            opgaveWaarde[2] = 1+random.nextInt(SessionParams.getInstance().getTopLevel());
            // bereken het resultaat
            switch (actie){
                case 2:
                    opgaveResult=opgaveWaarde[0] + opgaveWaarde[1];
                    break;
                case 3:
                    opgaveResult=opgaveWaarde[0] + opgaveWaarde[1] + opgaveWaarde[2];
                    break;
            }
        } while (opgaveResult > SessionParams.getInstance().getTopLevel());
        // vul de overige opgaves met waarden verschillend van het resultaat
        for (int i = actie; i < opgaveButton.length; i++) {
            // Distractors are redrawn until they differ from the target, so no single button shows
            // the answer by itself. A combination of distractors can still reach it.
            do {
                opgaveWaarde[i] = 1 + random.nextInt(SessionParams.getInstance().getTopLevel());
            } while (opgaveWaarde[i] == opgaveResult);
        }

    }

    /**
     * Adds the parsed captions of all selected buttons and compares the total with the target as a
     * number. Any selection with the right total counts, not only the generated addends. Example:
     * for target 9 built as 4 + 5, selecting distractors 2 and 7 is also accepted. An empty
     * selection sums to 0, which never equals a target of at least 2.
     */
    private boolean evalueerAntwoord(){
        Integer sum=0;
        for (DEPictureButton button : opgaveButton){
            if (button.isSelected()){
                sum+=Integer.parseInt(button.getCaption());
            }
        }
        return sum==opgaveResult;
    }

    /**
     * This screen has no dragging or moving of objects, so each drag callback refuses the action
     * or returns null.
     */
    @Override
    public boolean startDragObject(DESnappoint startPoint, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void moveDragObject(DESnappoint dropPoint, int offsetX, int offsetY) {
    }

    @Override
    public boolean dropDragObject(DESnappoint dropPoint) {
        return false;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint returnPoint) {
        return null;
    }

    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint fromPoint, DESnappoint toPoint) {
        return null;
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint objectPoint) {
        return null;
    }

}
