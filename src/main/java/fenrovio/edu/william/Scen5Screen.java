/*
 * Runs a maths round in which a target value is shown and the player selects every picture button
 * whose caption (x, operand, y) carries that value, then presses confirm. The constructor loads
 * the sounds and builds the widgets once through initGUI and loadPictures. update() then drives a
 * Gamestate machine: initGame fills the buttons from Maakoefening, touches select buttons or
 * confirm, and evalueerAntwoord checks the choice. handleTimer steps the flash, correct and wrong
 * animations, each tied to its own state, and drawGUI paints everything unless lockscreen is set.
 */
package fenrovio.edu.william;

import android.graphics.Color;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Scen5Screen extends ScaledScreen implements DETouchInterface {
    /**
     * Index this screen answers to in Settings.nextRandomScenario(): any other result leaves for
     * that scenario instead of building a new exercise here.
     */
    private static final int SCENARIO_IDX = 4;
    /**
     * Each timer id is valid only in its paired state (wrong answer, correct answer, flash);
     * handleTimer throws if it fires in any other state.
     */
    private static final int TIMER_WRONG_ANSWER = 1, TIMER_CORRECT_ANSWER = 2, TIMER_SHOW_FLASH = 3;

    /**
     * gsShowWrongAnswerDone and gsShowcorrectAnswerDone wait for a touch after an animation;
     * gsFirstExercise and gsNewExercise are handled in a single update() pass.
     */
    enum Gamestate {
        gsNone,
        gsFirstExercise,
        gsNewExercise,
        gsTouchControl,
        gsShowWrongAnswer,
        gsShowWrongAnswerDone,
        gsShowCorrectAnswer,
        gsShowcorrectAnswerDone,
        gsShowFlash}

    private Gamestate gameState = Gamestate.gsNone;
    /**
     * Sized for the largest grid, but initGUI creates only the first pictureCount entries, so
     * every loop over buttons must stop at pictureCount rather than at the array length.
     */
    private DEPictureButton[] pictureButton = new DEPictureButton[12];
    private DEPictureButton confirmButton;

    private Pixmap confirmButtonDisabledPixmap,confirmButtonEnabledPixmap;
    /**
     * Cross markers drawn over wrong picks by displayEvaluation; like fotoFoutSprites, only the
     * first pictureCount slots are created.
     */
    private final DESprite[] kruisSprites = new DESprite[12];
    private final DESprite[] fotoFoutSprites = new DESprite[12];
    private Sound wrongAnswerSound,correctAnswerSound;
    private Pixmap decorSprite;
    private DESprite opgaveSprite,goedFoutSprite,flitsSprite1,flitsSprite2;
    private DELabel opgaveLabel;
    /**
     * Replaced in initGUI by 6, 9 or 12 depending on the session top level, and fixed for the life
     * of the screen after that.
     */
    private int pictureCount = 12;
    /**
     * Counts update() frames with a Z acceleration above 12 while the correct answer is shown;
     * initGame resets it.
     */
    private int accelerationCount = 0;
    private Random random = new Random();
    /**
     * While true, drawGUI paints nothing; it is set while initGame rebuilds the buttons and on
     * entering gsNewExercise.
     */
    private boolean lockscreen = false;

    /**
     * Target problem: only its zValue is shown in opgaveLabel and compared against the button
     * tags.
     */
    private Opgave opgave;
    /**
     * A HashSet, so an Opgave equal to one already present is not added a second time; initGame
     * shuffles positions anyway, so its iteration order does not matter.
     */
    protected Set<Opgave> opgaven = new HashSet<Opgave>();
    /**
     * Number of buttons whose tag equals the target zValue; a correct answer must select exactly
     * these and no others.
     */
    private int aantalTeZoeken;

    /**
     * The sounds are taken from index 5 of the asset lists and disposed in update() only when
     * another scenario is activated. Starting in gsFirstExercise makes the first update() build
     * the exercise, after initGUI has created the widgets.
     */
    public Scen5Screen(Game game) {
        super( game);
        name = "Scenario 5";

        wrongAnswerSound = game.getAudio().newSound(Assets.soundWrongAnswerList.get(5));
        correctAnswerSound = game.getAudio().newSound(Assets.soundCorrectAnswerList.get(5));

        initGUI(); // create screen elements
        setGameState(Gamestate.gsFirstExercise);
    }

    @Override
    protected void handleTimer(int timerId) {
        // Every tick forces a redraw, because each step of an animation changes what is visible.
        invalidateScreen();
        switch (timerId){
            case TIMER_WRONG_ANSWER:
                if (gameState == Gamestate.gsShowWrongAnswer){
                    // The update methods return false once the tick counter has passed their last
                    // step. The timer is then cancelled and the state moves on. Example: the
                    // correct-answer timer shows pixmap 1 at count 1, and at the next count
                    // returns false, which gives gsShowcorrectAnswerDone.
                    if (! updateAnimateWrongAnswer(timers.getElapsedCounter(TIMER_WRONG_ANSWER))){
                        timers.cancelTimer(TIMER_WRONG_ANSWER);
                        setGameState(Gamestate.gsShowWrongAnswerDone);
                    }
                } else throw new RuntimeException("unexpected gamestate for timer event");
                break;
            case TIMER_CORRECT_ANSWER:
                if (gameState == Gamestate.gsShowCorrectAnswer){
                    if (! updateAnimateCorrectAnswer(timers.getElapsedCounter(TIMER_CORRECT_ANSWER))){
                        timers.cancelTimer(TIMER_CORRECT_ANSWER);
                        setGameState(Gamestate.gsShowcorrectAnswerDone);
                    }
                } else throw new RuntimeException("unexpected gamestate for timer event");
                break;
            case TIMER_SHOW_FLASH:
                if (gameState == Gamestate.gsShowFlash){
                    if (!updateShowFlash(timers.getElapsedCounter(TIMER_SHOW_FLASH))){
                        timers.cancelTimer(TIMER_SHOW_FLASH);
                        // Ending the flash hands control back to touch input; the selected button
                        // stays selected.
                        setGameState(Gamestate.gsTouchControl);
                    }
                } else throw new RuntimeException("unexpected gamestate for timer event");
                break;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        // The two exercise-building states return to gsTouchControl in the same pass; every other
        // state goes through the default branch for input.
        switch (gameState){
            case gsFirstExercise:
            {
                invalidateScreen();
                initGame(); //set screen elements
                confirmButton.setPixmap(confirmButtonEnabledPixmap);
                confirmButton.setEnabled(true);
                setGameState(Gamestate.gsTouchControl);
                break;
            }
            case gsNewExercise:
            {
                int scenario = Settings.nextRandomScenario();
                if (scenario != SCENARIO_IDX){
                    // Both sounds are released before another scenario is activated; this screen's
                    // state is left as it is.
                    correctAnswerSound.dispose();
                    wrongAnswerSound.dispose();
                    game.activateScenario(scenario);
                } else {
                    invalidateScreen();
                    initGame(); //set screen elements
                    confirmButton.setPixmap(confirmButtonEnabledPixmap);
                    confirmButton.setEnabled(true);
                    setGameState(Gamestate.gsTouchControl);
                }
                break;
            }
            default:
            {
                // The reading is cast to int, so it is truncated. Counting happens only in
                // gsShowcorrectAnswerDone, and the count is not reset by lower readings, so the
                // eleventh frame above 12 moves on, even if the frames are not consecutive.
                int accelZ = (int)game.getInput().getAccelZ();
                if (gameState == Gamestate.gsShowcorrectAnswerDone) {
                    if (accelZ > 12) {
                        accelerationCount++;
                        if (accelerationCount > 10) {
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }
                }

                // Key events are read and not used on this screen.
                game.getInput().getKeyEvents();
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

                for (int i = 0; i < touchEvents.size(); i++) {
                    Input.TouchEvent event = touchEvents.get(i);

                    switch (gameState) {
                        case gsTouchControl:
                            // The confirm button gets the event first; only a result outside its
                            // four handled cases reaches the picture buttons in default.
                            switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                                case berButtonShoot:
                                    invalidateScreen();
                                    // evalueerAntwoord returns -1 on any wrong pick and 0 when
                                    // nothing is selected, and aantalTeZoeken is at least 1, so
                                    // neither matches. Example: with aantalTeZoeken 2, picking one
                                    // matching button returns 1 and counts as wrong.
                                    if (evalueerAntwoord() == aantalTeZoeken) {
                                        confirmButton.setPixmap(confirmButtonDisabledPixmap);
                                        confirmButton.setEnabled(false);
                                        SoundManager.playSound(correctAnswerSound);
                                        timers.createDelayedRepeatTimer(TIMER_CORRECT_ANSWER, 1, 50);
                                        setGameState(Gamestate.gsShowCorrectAnswer);
                                    } else {
                                        // The confirm button gets its grey pixmap but stays
                                        // enabled. Its touches are not handled anyway until the
                                        // state returns to gsTouchControl.
                                        confirmButton.setPixmap(confirmButtonDisabledPixmap);
                                        SoundManager.playSound(wrongAnswerSound);
                                        timers.createDelayedRepeatTimer(TIMER_WRONG_ANSWER, 1, 10);
                                        setGameState(Gamestate.gsShowWrongAnswer);
                                    }
                                    break;
                                case berButtonEntry:
                                    //intentionally fall through
                                case berButtonExit:
                                    //intentionally fall through
                                case berButtonArmed:
                                    invalidateScreen();
                                    break;
                                default:
                                    boolean eventWasHandled = false;
                                    // Only enabled buttons are asked. Because a break inside the
                                    // inner switch leaves only the switch, the flag is needed to
                                    // end this for loop at the first button that handled the
                                    // event.
                                    for (int j=0;j<pictureCount;j++) { //geen continue gebruiken bij switch
                                        if (pictureButton[j].isEnabled()) {
                                            switch (pictureButton[j].handleTouchEvent(event.type, event.x, event.y)) {
                                                case berButtonShoot:
                                                    invalidateScreen();
                                                    // Selecting a button centres flitsSprite2 on it and
                                                    // starts the flash; deselecting only plays a
                                                    // different sound. Example: a button with left 100
                                                    // and width 90 and a flash 40 wide gives a flash
                                                    // left of 100 + 45 - 20 = 125.
                                                    pictureButton[j].setSelected(!pictureButton[j].isSelected());
                                                    if (pictureButton[j].isSelected()) {
                                                        flitsSprite2.setLeft(pictureButton[j].getLeft() + pictureButton[j].getWidth() / 2 - flitsSprite2.getWidth() / 2);
                                                        flitsSprite2.setTop(pictureButton[j].getTop() + pictureButton[j].getHeight() / 2 - flitsSprite2.getHeight() / 2);
                                                        SoundManager.playSound(Assets.s5_1_Sound);
                                                        timers.createDelayedRepeatTimer(TIMER_SHOW_FLASH, 1,10);
                                                        // Once the state is gsShowFlash, any touch events
                                                        // left in this frame fall through the state switch
                                                        // unhandled.
                                                        setGameState(Gamestate.gsShowFlash);
                                                    }else{
                                                        SoundManager.playSound(Assets.s5_2_Sound);
                                                    }
                                                    eventWasHandled = true;
                                                    break;
                                                case berButtonEntry:
                                                    //intentionally fall through
                                                case berButtonExit:
                                                    //intentionally fall through
                                                case berButtonArmed:
                                                    invalidateScreen();
                                                    eventWasHandled = true;
                                                    break;
                                            }
                                        }
                                        if (eventWasHandled){
                                            break;
                                        }
                                    }
                                    break;
                            }
                            break;
                        case gsShowcorrectAnswerDone:
                            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                                break;
                            }
                            break;
                        // The markers and the man pixmap are reset, but the button selections are
                        // kept, so the player can adjust the previous choice and confirm again.
                        case gsShowWrongAnswerDone:
                            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                goedFoutSprite.setActivePixmap(0);
                                resetEvaluation();
                                confirmButton.setPixmap(confirmButtonEnabledPixmap);
                                confirmButton.setEnabled(true);
                                setGameState(Gamestate.gsTouchControl);
                                break;
                            }
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Setting the current state again does nothing. Entering gsNewExercise blanks drawing through
     * lockscreen until initGame clears it. Any enum constant not listed here reaches the throwing
     * default case, so new states must be added to this switch.
     */
    private void setGameState(Gamestate newGameState){
        if (gameState != newGameState) {
            switch (newGameState){
                case gsNewExercise:
                    lockscreen = true;
                    break;
                case gsFirstExercise:
                case gsTouchControl:
                case gsShowcorrectAnswerDone:
                case gsShowWrongAnswerDone:
                case gsNone:
                case gsShowWrongAnswer:
                case gsShowCorrectAnswer:
                case gsShowFlash:
                    break;
                default:
                    throw new RuntimeException("unexpected default case");
            }
            gameState = newGameState;
        }
    }

    private void initGUI(){
        // Top level up to 10 gives 6 pictures, 11 to 20 gives 9, and above 20 gives 12; for
        // example, level 15 gives 9.
        if (SessionParams.getInstance().getTopLevel() < 11) {pictureCount = 6;}
        if ((SessionParams.getInstance().getTopLevel() > 10) && (SessionParams.getInstance().getTopLevel() < 21)) {pictureCount = 9;}
        if (SessionParams.getInstance().getTopLevel() > 20) {pictureCount = 12;}

        confirmButtonEnabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"common/Confirm.svg", getScaleFactor());
        // Same SVG as the enabled pixmap, with its green recoloured to grey.
        confirmButtonDisabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"common/Confirm.svg", new SVGChangeColors(Color.rgb(0,152,0), Color.rgb(152,153,153)), getScaleFactor());

        // The confirm button starts with the disabled pixmap; update() switches it to the enabled
        // one when the first exercise is built.
        confirmButton = new DEPictureButton(66,41,"..",getScaleFactor()); // create confirm button
        confirmButton.setLock(true);
        confirmButton.setLeft(scaleX(303));
        confirmButton.setTop(scaleY(352));
        confirmButton.setColorBorder(Color.TRANSPARENT);
        confirmButton.setColorFrame(Color.TRANSPARENT);
        confirmButton.setColorFrameSelected(Color.TRANSPARENT);
        confirmButton.setPixmap(confirmButtonDisabledPixmap);
        confirmButton.setLock(false);

        for (int i = 0;i<pictureCount;i++) { //create pictureButtons
            pictureButton[i] = new DEPictureButton(93,71,"",getScaleFactor());
            pictureButton[i].setLock(true);
            pictureButton[i].setColorBorder(Color.TRANSPARENT);
            // Every button shares the same background picture; only its caption, set in initGame,
            // tells them apart.
            pictureButton[i].setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/foto1.svg", getScaleFactor()));
            pictureButton[i].setColorFrame(Color.TRANSPARENT);
            pictureButton[i].setColorFrameSelected(Color.TRANSPARENT);
            pictureButton[i].setTextHeigth(scale(23));
            pictureButton[i].typeface = Typeface.DEFAULT_BOLD;
            pictureButton[i].setTxtColorSelected(Color.rgb(255,150,0));
            pictureButton[i].setTxtColorUnSelected(Color.WHITE);
            pictureButton[i].setScaledOnDown(false);
            pictureButton[i].setScaledTextOnDown(false);
            pictureButton[i].setSelected(false);
            pictureButton[i].setEnabled(false);
            pictureButton[i].setLock(false);
        }
        // Needs pictureCount already set and the buttons already created, because it positions
        // only those.
        calcPicturePos();

        opgaveLabel = new DELabel(60, 32, "", getScaleFactor()); // opgave veld
        opgaveLabel.setLock(true);
        opgaveLabel.setLeft(scaleX(27));
        opgaveLabel.setTop(scaleY(144));
        opgaveLabel.typeface = Typeface.DEFAULT_BOLD;
        opgaveLabel.setColorFrame(Color.TRANSPARENT);
        opgaveLabel.setColorBorder(Color.TRANSPARENT);
        opgaveLabel.setColorShadow(Color.TRANSPARENT);
        opgaveLabel.setTextHeigth(scale(32));
        opgaveLabel.setTextColor(Color.WHITE);
        // initGame overwrites this caption with the target zValue before the first frame is drawn.
        opgaveLabel.setCaption("99");
        opgaveLabel.setVisible(true);
        opgaveLabel.setLock(false);

        loadPictures();
    }

    /**
     * goedFoutSprite holds three pixmaps: 0 is reset at each exercise and after a wrong answer, 1
     * is shown on a correct answer, and 2 on a wrong one. flitsSprite2 is the flash recoloured
     * from white to yellow and is repositioned on every selection. The marker rows step 52 px from
     * left to right; each cross sits 13 px right of its photo, for example at 24 against 11 for
     * slot 0.
     */
    private void loadPictures(){
        decorSprite = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/decor.svg", null, getScaleFactor());
        opgaveSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/foto1.svg", null, getScaleFactor()));
        opgaveSprite.setLeft(scaleX(11));
        opgaveSprite.setTop(scaleY(125));

        goedFoutSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/man1.svg", null, getScaleFactor()));
        goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/man2.svg", null, getScaleFactor()));
        goedFoutSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/man3.svg", null, getScaleFactor()));
        goedFoutSprite.setLeft(scaleX(61));
        goedFoutSprite.setTop(scaleY(150));
        goedFoutSprite.setActivePixmap(0);
        goedFoutSprite.setVisible(true);

        flitsSprite1 = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/flash.svg", null, getScaleFactor()));
        flitsSprite1.setLeft(scaleX(27));
        flitsSprite1.setTop(scaleY(263));
        flitsSprite1.setVisible(false);

        flitsSprite2 = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/flash.svg",new SVGChangeColors(Color.rgb(255,255,255), Color.rgb(255,255,0)), getScaleFactor()));
        flitsSprite2.setLeft(scaleX(27));
        flitsSprite2.setTop(scaleY(263));
        flitsSprite2.setVisible(false);

        for (int i = 0; i < pictureCount; i++) {
            kruisSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen7/kruis.svg", null, getScaleFactor()));
            kruisSprites[i].setVisible(false);
            kruisSprites[i].setLeft(scaleX(24 + i * 52));
            kruisSprites[i].setTop(scaleY(11));
        }
        for (int i = 0; i < pictureCount; i++) {
            fotoFoutSprites[i] = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(),"scen5/foto2.svg", null, getScaleFactor()));
            fotoFoutSprites[i].setVisible(false);
            fotoFoutSprites[i].setLeft(scaleX(11 + i * 52));
            fotoFoutSprites[i].setTop(scaleY(11));
        }
    }

    /**
     * lockscreen is raised first so drawGUI skips frames while the captions and tags are half
     * replaced.
     */
    private void initGame(){
        lockscreen = true;
        accelerationCount = 0;
        resetEvaluation();
        goedFoutSprite.setActivePixmap(0);


        ArrayList<Integer> lijstPos = new ArrayList();
        // Maakoefening must run before the loops below, since it sets opgave and fills opgaven
        // with exactly pictureCount entries, one for each shuffled position.
        Maakoefening();
        for (int i = 0; i < pictureCount; i++) {
            lijstPos.add(i);
        }

        // The position list is shuffled, so the matching problems land on random buttons rather
        // than the first slots.
        Collections.shuffle(lijstPos);

        int i=0;
        for (Opgave o: opgaven) {
            pictureButton[lijstPos.get(i)].setCaption(Integer.toString(o.getxValue()) + o.getOperand() + Integer.toString(o.getyValue()));
            // The tag keeps the problem's zValue, which evalueerAntwoord and displayEvaluation
            // compare against the target.
            pictureButton[lijstPos.get(i)].setTag(o.getzValue());
            i+=1;
        }
        opgaveLabel.setCaption(Integer.toString(opgave.getzValue()));

        // Selections left from the previous exercise are cleared and every button is enabled for
        // input.
        for (i = 0; i<pictureCount;i++) {
            pictureButton[i].setSelected(false);
            pictureButton[i].setEnabled(true);
        }
        lockscreen = false;
    }

    @Override
    protected void drawGUI() {
        if (!lockscreen) {
            Graphics g = game.getGraphics();
            g.clear(Color.BLACK);
            g.drawPixmap(decorSprite, scaleX(0), scaleY(0));
            for (int i=0; i < pictureCount;i++) {
                g.drawPixmap(pictureButton[i].pixmap, pictureButton[i].getLeft(), pictureButton[i].getTop());
            }
            g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
            g.drawPixmap(opgaveSprite.getPixmap(), opgaveSprite.getLeft(), opgaveSprite.getTop());
            g.drawPixmap(goedFoutSprite.getPixmap(), goedFoutSprite.getLeft(), goedFoutSprite.getTop());
            g.drawPixmap(opgaveLabel.pixmap, opgaveLabel.getLeft(), opgaveLabel.getTop());

            if (flitsSprite1.isVisible()) {
                g.drawPixmap(flitsSprite1.getPixmap(), flitsSprite1.getLeft(), flitsSprite1.getTop());
            }
            if (flitsSprite2.isVisible()) {
                g.drawPixmap(flitsSprite2.getPixmap(), flitsSprite2.getLeft(), flitsSprite2.getTop());
            }
            for (int i = 0; i < pictureCount; i++) {
                if (!fotoFoutSprites[i].isVisible()) {
                    continue;
                }
                g.drawPixmap(fotoFoutSprites[i].getPixmap(), fotoFoutSprites[i].getLeft(), fotoFoutSprites[i].getTop());
            }
            for (int i = 0; i < pictureCount; i++) {
                if (!kruisSprites[i].isVisible()) {
                    continue;
                }
                g.drawPixmap(kruisSprites[i].getPixmap(), kruisSprites[i].getLeft(), kruisSprites[i].getTop());
            }
        }
    }
    /**
     * Count 1 switches the man to his correct-answer pixmap and keeps the timer running; any other
     * count returns false to end it.
     */
    boolean updateAnimateCorrectAnswer(int count){
        switch (count) {
            case 1: {
                goedFoutSprite.setActivePixmap(1);
                break;
            }
            default:{return false;}
        }
        return true;
    }
    /**
     * Count 1 shows the error markers and the wrong-answer pixmap; any other count ends the
     * animation.
     */
    boolean updateAnimateWrongAnswer(int count){
        switch (count) {
            case 1: // show error message
            {
                displayEvaluation();
                goedFoutSprite.setActivePixmap(2);
                break;
            }
            default:{return false;}
        }
        return true;
    }

    /**
     * Count 1 shows both flashes; any other count hides them and returns false, so handleTimer
     * restores gsTouchControl.
     */
    boolean updateShowFlash(int count){
        switch (count) {
            case 1: // show flash
            {
                flitsSprite1.setVisible(true);
                flitsSprite2.setVisible(true);
                return true;
            }
         }
        flitsSprite1.setVisible(false);
        flitsSprite2.setVisible(false);
        return false;
    }

    /**
     * The session operations are saved so that the easier operations added below can be undone by
     * restoreSettings at the end. Those additions give the filler problems, and the target itself,
     * a wider mix than the session's own harder operations.
     */
    private void Maakoefening() {
        SessionParams.getInstance().backupSettings();
        SessionParams.getInstance().backupSettings();

        if (SessionParams.getInstance().containsOperation(SessionParams.Operation.opeAdditionBridge) 	|| SessionParams.getInstance().containsOperation(SessionParams.Operation.opeSubtractionBridge) ||
            SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingNoBridge) || SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingBridge) ||
            SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionNoBridge) || SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionBridge)) {
            if (SessionParams.getInstance().containsOperation(SessionParams.Operation.opeAdditionBridge)) SessionParams.getInstance().addOperation(SessionParams.Operation.opeAdditionNoBridge);
            if (SessionParams.getInstance().containsOperation(SessionParams.Operation.opeSubtractionBridge)) SessionParams.getInstance().addOperation(SessionParams.Operation.opeSubtractionNoBridge);

            // Both multiplication variants pull in addition and subtraction without bridge plus
            // plain multiplication; the division block below adds division as well.
            if (SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingNoBridge) || SessionParams.getInstance().containsOperation(SessionParams.Operation.opeMultiplayingBridge)) {
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeAdditionNoBridge);
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeSubtractionNoBridge);
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeMultiplaying);
            }

            if ( SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionNoBridge) || SessionParams.getInstance().containsOperation(SessionParams.Operation.opeDivisionBridge)) {
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeAdditionNoBridge);
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeSubtractionNoBridge);
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeMultiplaying);
                SessionParams.getInstance().addOperation(SessionParams.Operation.opeDivision);
            }
        }

        ActionParams.getInstance().setScenario(5);
        // The operation is drawn after the additions above, so the target may itself use one of
        // the operations added for this exercise.
        ActionParams.getInstance().setOperation(SessionParams.getInstance().GetRandomOperation());
        opgave = Opgave.genereerEenOpgave(5, ActionParams.getInstance().getOperation(), SessionParams.getInstance().getTopLevel());

        // nextInt(2) + 1 gives 1 or 2 and nextInt(3) + 1 gives 1 to 3. Squares (x equal to y) keep
        // 1 for plain multiplication and division. For subtraction, x = 47 (units 7 > 3) may give
        // 2, while x = 42 keeps 1.
        aantalTeZoeken = 1;
        switch (ActionParams.getInstance().getOperation()) {
            case opeDivisionBridge:
                aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeDivision:
                if (opgave.getxValue() != opgave.getyValue()) // not a square
                    aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeDivisionNoBridge:
                aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeMultiplayingBridge:
                aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeMultiplayingNoBridge:
                aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeMultiplaying:
                if (opgave.getxValue() != opgave.getyValue()) // not a square
                    aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeSubtractionBridge:
                if ((opgave.getxValue() % 10) > 3)
                    aantalTeZoeken = random.nextInt(2) + 1;
                break;
            case opeSubtractionNoBridge:
                if ((opgave.getxValue() % 10) > 3) {
                    aantalTeZoeken = random.nextInt(2) + 1;
                }
                // Subtraction without bridge is forced back to 1 when zValue is above 97 or equals
                // the top level, whatever was drawn above.
                if (opgave.getzValue() > 97) aantalTeZoeken = 1;
                if (opgave.getzValue() == SessionParams.getInstance().getTopLevel()) aantalTeZoeken = 1;
                break;
            case opeAdditionNoBridge:
                // Addition without bridge tests the units of zValue rather than x; for example, z
                // = 38 may ask for up to 3 matches.
                if ((opgave.getzValue() % 10) > 3) {
                    aantalTeZoeken = random.nextInt(3) + 1;
                }
                break;
            case opeAdditionBridge:
                aantalTeZoeken = random.nextInt(3) + 1;
                break;
        }

        // The first loop stops as soon as the set reaches aantalTeZoeken, and it grows by at most
        // one per add, so it holds exactly aantalTeZoeken matching problems. The second loop then
        // tops it up with non-matching ones until it holds pictureCount entries. A small top level
        // may hold too few of either: after 10000 draws the first loop asks for the matching ones
        // it found, and the second also takes matching ones, each of which is then asked for too.
        opgaven.clear();
        int pogingen = 0;
        while (true) {
            Opgave o = Opgave.genereerEenOpgave(5, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
            if (o.getzValue() == opgave.getzValue()) {
                opgaven.add(o);
                if (opgaven.size() >= aantalTeZoeken) {
                    break;
                }
            }
            // The cap applies only once at least one match is in the set; before that, the loop
            // keeps drawing.
            if (++pogingen > 10000 && !opgaven.isEmpty()) {
                aantalTeZoeken = opgaven.size();
                break;
            }
        }
        pogingen = 0;
        while (true) {
            Opgave o = Opgave.genereerEenOpgave(5, SessionParams.getInstance().GetRandomOperation(), SessionParams.getInstance().getTopLevel());
            // Because of short-circuit evaluation, pogingen grows only on draws that match the
            // target, so matches are accepted here only after 10000 of them. add() returns false
            // for an equal problem, so only new matching entries raise aantalTeZoeken.
            if (o.getzValue() != opgave.getzValue() || ++pogingen > 10000) {
                if (opgaven.add(o) && o.getzValue() == opgave.getzValue()) {
                    aantalTeZoeken++;
                }
                if (opgaven.size() >= pictureCount) {
                    break;
                }
            }
        }
        // Restores the operations saved at the start, dropping the ones added for this exercise.
        SessionParams.getInstance().restoreSettings();
    }

    /**
     * Returns the number of selected matching buttons when no selected button is wrong, otherwise
     * -1. Example: with tags 12, 12 and 7, target 12, and the first and third selected,
     * foutGekozen is 1 and the result is -1.
     */
    private int evalueerAntwoord() {
        int foutGekozen = 0;
        int goedGekozen = 0;
        for (int i = 0; i < pictureCount; i++) {
            if (pictureButton[i].isSelected() && pictureButton[i].getTag() != opgave.getzValue()) {
                foutGekozen++;
            }
            if (pictureButton[i].isSelected() && pictureButton[i].getTag() == opgave.getzValue()) {
                goedGekozen++;
            }
        }
        if (foutGekozen == 0) {
            return goedGekozen;
        } else {
            return -1; //fout bij selectie
        }
    }

    /**
     * Nothing on this screen is draggable: starts and drops are refused, and the reply callbacks
     * below return null.
     */
    @Override
    public boolean startDragObject(DESnappoint snappoint, int x, int y) {
        return false;
    }

    @Override
    public void moveDragObject(DESnappoint snappoint, int x, int y) {

    }

    @Override
    public boolean dropDragObject(DESnappoint snappoint) {
        return false;
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint snappoint) {
        return null;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint snappoint) {
        return null;
    }

    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint snappoint, DESnappoint snappoint1) {
        return null;
    }
    /**
     * Lays the buttons out in rows 101 px apart horizontally and 79 px vertically. 6 gives two
     * rows of 3 from (334,125), 9 gives three rows of 3 from (334,85), and 12 gives three rows of
     * 4 from (233,85). For example, with 6 pictures, button 3 starts the second row at (334,204).
     * Other counts leave the buttons unplaced, but initGUI produces only these three.
     */
    private void calcPicturePos() {
        switch (pictureCount) {
            case 6:
                int yPos = 125;
                int xPos = 334;
                for (int i = 0; i < pictureCount; i++) {
                    pictureButton[i].setLeft(scaleX(xPos));
                    pictureButton[i].setTop(scaleY(yPos));
                    xPos = xPos + 101;
                    if ((i == 2) ) {
                        xPos = 334;
                        yPos = yPos + 79;
                    }
                }
                break;
            case 9:
                yPos = 85;
                xPos = 334;
                for (int i = 0; i < pictureCount; i++) {
                    pictureButton[i].setLeft(scaleX(xPos));
                    pictureButton[i].setTop(scaleY(yPos));
                    xPos = xPos + 101;
                    if ((i == 2) || (i == 5)) {
                        xPos = 334;
                        yPos = yPos + 79;
                    }
                }
                break;
            case 12:
                yPos = 85;
                xPos = 233;
                for (int i = 0; i < pictureCount; i++) {
                    pictureButton[i].setLeft(scaleX(xPos));
                    pictureButton[i].setTop(scaleY(yPos));
                    xPos = xPos + 101;
                    if ((i == 3) || (i == 7)) {
                        xPos = 233;
                        yPos = yPos + 79;
                    }
                }
                break;
        }
    }
    /**
     * Fills the marker slots from the left: first a photo alone for each missed match, then a
     * photo plus a cross for each wrong pick. Example: aantalTeZoeken 2, one right and two wrong
     * picks give slot 0 a photo and slots 1 and 2 both markers. The total stays within
     * pictureCount, because aantalTeZoeken equals the number of matching buttons.
     */
    private void displayEvaluation() {
        int foutGekozen = 0;
        int goedGekozen = 0;
        for (int i = 0; i < pictureCount; i++) {
            if (pictureButton[i].isSelected() && pictureButton[i].getTag() != opgave.getzValue()) {
                foutGekozen++;
            }
            if (pictureButton[i].isSelected() && pictureButton[i].getTag() == opgave.getzValue()) {
                goedGekozen++;
            }
        }
        int counter = 0;
        for (int i = 0; i < (aantalTeZoeken - goedGekozen); i++) {
            fotoFoutSprites[i].setVisible(true);
            counter++;
        }
        for (int i = 0; i < foutGekozen; i++) {
            fotoFoutSprites[counter + i].setVisible(true);
            kruisSprites[counter + i].setVisible(true);
        }
    }
    /**
     * Only hides the markers; button selections are left unchanged.
     */
    private void resetEvaluation(){
        for (int i=0;i < pictureCount;i++) {
            kruisSprites[i].setVisible(false);
            fotoFoutSprites[i].setVisible(false);
        }
    }
}
