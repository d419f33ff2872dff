/*
 * Shows the main menu: ten scenario toggle buttons in two rows of five, with settings, sound,
 * setup, manual and start buttons below them. update reads touch events. A TOUCH_DOWN over a
 * button marks it pressed, and a TOUCH_UP over it toggles or triggers it and clears the pressed
 * state. Selections move between the buttons and the static Settings through getButtonStatus and
 * setButtonStatus, on start, pause and resume. The start button is enabled only while at least one
 * scenario is selected, and drawGUI paints a frame behind each pressed scenario button before the
 * buttons themselves.
 */
package fenrovio.edu.william;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DEPictureButton;

import java.util.List;

// Java class for MainMenuScreen

// The MainMenuScreen is the screen which displays the menu buttons

// Any input (touch) is handled by this module
// It contains functions 
//   - public void update(float deltaTime)
//   - private boolean inBounds(Input.TouchEvent event, int x, int y, int width, int height)
//   - protected void drawGUI()
//   - public void pause()
//   - public void resume()
//   - public void dispose()
//
// for the gui:
//   - methods to show the gui
//   - variables for colors, background and gui elements 


public class MainMenuScreen extends ScaledScreen {
	/**
	 * Index i of scenButton matches Settings.scenSelected[i] and the asset main/MenuNN.svg, where
	 * NN is i+1; scenFrame[i] is drawn behind scenButton[i] while it is pressed.
	 */
	private final DEPictureButton[] scenButton = new DEPictureButton[10];
	private final DEFrame[] scenFrame = new DEFrame[10];

	private DEPictureButton settingsButton;
	private DEPictureButton soundButton;
	private DEPictureButton setupButton;
	private DEPictureButton manualButton;
	private DEPictureButton startButton;

	/**
	 * Both start pixmaps are rendered once in initGUI, so setStartButtonState only swaps
	 * references and never re-renders the SVG.
	 */
	private Pixmap startEnabledPixmap;
	private Pixmap startDisabledPixmap;

	private Intent intent;
	private final Context context;

	public MainMenuScreen(Game game) {
		super(game);
		name = "MainMenu";
		context = game.getContext();

		displayScreenRefreshes = false;

		// Every button is created here, and update, drawGUI and resume use them without null
		// checks, so initGUI has to finish inside the constructor.
		initGUI();
	}

	@Override
	public void invalidateScreen() {
		super.invalidateScreen();
	}

	@Override
	public void update(float deltaTime) {
		// Keep the sound button in sync with the settings
		if (soundButton.isSelected() != Settings.soundEnabled) {
			soundButton.setSelected(Settings.soundEnabled);
		}
        List<Input.TouchEvent> touchEvents = this.game.getInput().getTouchEvents();
        // Key events are fetched but not handled on this screen
        this.game.getInput().getKeyEvents();

		int scenSelectedCount;
        // Events are handled in list order; a successful start returns at once, and any events
        // after it in this list are not processed.
        for (Input.TouchEvent event : touchEvents) {
			if (event.type == Input.TouchEvent.TOUCH_UP) {
				invalidateScreen();
				for (int i = 0; i < 10; i++) {
					// A touch-up toggles a scenario only when it is released over that button; a
					// release anywhere else just clears the pressed state, which cancels the
					// press.
					if (scenButton[i].isClicked(event.x, event.y)) {
						scenButton[i].setSelected(!scenButton[i].isSelected());
						scenButton[i].setDown(false);
						SoundManager.playButtonClickSound();
					} else if (scenButton[i].isDown()) {
						scenButton[i].setDown(false);
					}
				}
				if (settingsButton.isClicked(event.x, event.y)) {
					settingsButton.setDown(false);
					SoundManager.playButtonClickSound();
					showSettingsScreen();
				} else if (settingsButton.isDown()) {
					settingsButton.setDown(false);
				}
				if (soundButton.isClicked(event.x, event.y)) {
					soundButton.setSelected(!soundButton.isSelected());
					soundButton.setDown(false);
					// Settings is written at once, because the sync check at the top of update
					// would otherwise reset the button to the old value on the next frame.
					Settings.soundEnabled = soundButton.isSelected();
					SoundManager.playButtonClickSound();
				} else if (soundButton.isDown()) {
					soundButton.setDown(false);
				}
				if (setupButton.isClicked(event.x, event.y)) {
					setupButton.setDown(false);
					SoundManager.playButtonClickSound();
					showSetupScreen();
				} else if (setupButton.isDown()) {
					setupButton.setDown(false);
				}
				if (manualButton.isClicked(event.x, event.y)) {
					manualButton.setDown(false);
					SoundManager.playButtonClickSound();
					// OpenPdfManual copies the bundled manual to external storage and passes it to
					// an external PDF viewer.
					intent = new Intent(context, OpenPdfManual.class);
					context.startActivity(intent);
				} else if (manualButton.isDown()) {
					manualButton.setDown(false);
				}
				if (startButton.isClicked(event.x, event.y)) {
					scenSelectedCount = 0;
					startButton.setDown(false);
					// The button selections are copied into Settings first, so that
					// selectedScenarioCount and firstRandomScenario read the current choice. With
					// zero selected, nothing starts and no click sound plays.
					getButtonStatus();
					scenSelectedCount = Settings.selectedScenarioCount();
					if (scenSelectedCount > 0) {
						SoundManager.playButtonClickSound();
						int scen = Settings.firstRandomScenario();
						this.game.activateScenario(scen);
						// Returning here skips setStartButtonState and the rest of the event list,
						// because a scenario is now active.
						return;
					}
				} else if (startButton.isDown()) {
					startButton.setDown(false);
				}
				// This runs after every touch-up, because a scenario toggle above may have changed
				// whether any scenario is selected.
				setStartButtonState();
			}
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {
				invalidateScreen();
				for (int i = 0; i < 10; i++) {
					// Scenario and sound buttons play the click sound here and again on a touch-up
					// over them, so one full tap plays it twice.
					if (scenButton[i].isClicked(event.x, event.y)) {
						scenButton[i].setDown(true);
						SoundManager.playButtonClickSound();
					}
				}
				if (settingsButton.isClicked(event.x, event.y)) {
					settingsButton.setDown(true);
				}
				if (soundButton.isClicked(event.x, event.y)) {
					soundButton.setDown(true);
					SoundManager.playButtonClickSound();
				}
				if (setupButton.isClicked(event.x, event.y)) {
					setupButton.setDown(true);
				}
				if (manualButton.isClicked(event.x, event.y)) {
					manualButton.setDown(true);
				}
				// A disabled start button never shows as pressed.
				if (startButton.isEnabled()) {
					if (startButton.isClicked(event.x, event.y)) {
						startButton.setDown(true);
					}
				}
			}
		}
	}

	private boolean inBounds(Input.TouchEvent event, int x, int y, int width,
			int height) {
		// The bounds are strict on both sides. For x=10 and width=5, only event.x values 11, 12
		// and 13 count as inside.
		if (event.x > x && event.x < x + width - 1 && event.y > y
				&& event.y < y + height - 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void pause() {
		// The current button states are copied into Settings before saving, so the saved file
		// holds the latest selection; SessionParams is saved next to it.
		getButtonStatus();
		Settings.save(this.game.getFileIO());
		SessionParams.save(this.game.getFileIO());
	}

	@Override
	public void resume() {
		invalidateScreen();

		// The buttons are reloaded from Settings rather than kept as they were, so Settings
		// decides what the screen shows after a resume.
		setButtonStatus();
	}

	@Override
	public void dispose() {
	}

	private void initGUI() {
		int i;
		int fXPos;

		invalidateScreen();

		// These two colours go to SVGChangeColors to render a second version of Start.svg, which
		// is used as the disabled start image.
		int start = Color.rgb(0, 117, 0);
		int end = Color.rgb(152, 153, 153);

		Pixmap ppm;
		DEBitmapFactory df = DEBitmapFactory.getInstance();

		startEnabledPixmap = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Start.svg", getScaleFactor());
		startDisabledPixmap = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Start.svg",	new SVGChangeColors(start, end), getScaleFactor());

		int fYPos;
		// fXPos starts at scaleX(23) and moves right by scale(119) for each button. After index 4
		// it resets, so buttons 5 to 9 form a second row at scaleY(182); for example, i=1 sits at
		// scaleX(23)+scale(119) and i=5 is back at scaleX(23).
		fXPos = scaleX(23);

		for(i = 0; i < 10; i++) {
			scenButton[i] = new DEPictureButton(115, 114, this.getScaleFactor());
			scenButton[i].setLock(true);
			scenButton[i].setScaledOnDown(false);
			scenButton[i].setLeft(fXPos);
			scenButton[i].typeface = Assets.typeface;
			scenButton[i].setColorFrame(Color.rgb(140, 140, 140));
			scenButton[i].setRoundedBorder(true);
			scenButton[i].setBorderRadius(scale(5));
			
			fXPos += scale(119);
			if (i == 4) {
				fXPos = scaleX(23);
			}
			if (i < 5) {
				fYPos = scaleY(22);
			} else {
				fYPos = scaleY(182);
			}
			scenButton[i].setTop(fYPos);
			scenButton[i].setLock(false);
		}
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu01.svg", getScaleFactor());
		scenButton[0].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu02.svg", getScaleFactor());
		scenButton[1].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu03.svg", getScaleFactor());
		scenButton[2].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu04.svg", getScaleFactor());
		scenButton[3].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu05.svg", getScaleFactor());
		scenButton[4].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu06.svg", getScaleFactor());
		scenButton[5].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu07.svg", getScaleFactor());
		scenButton[6].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu08.svg", getScaleFactor());
		scenButton[7].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu09.svg", getScaleFactor());
		scenButton[8].setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Menu10.svg", getScaleFactor());
		scenButton[9].setBitmap(((AndroidPixmap) ppm).bitmap);
		// One 40x48 check bitmap is shared by all ten scenario buttons; the sound button later
		// gets its own 15x15 rendering.
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Check.svg", 40, 48, getScaleFactor());
		Bitmap bm = ((AndroidPixmap) ppm).bitmap;

		for (i = 0; i < 10; i++) {
			scenButton[i].setCheckBitmap(bm);
			scenButton[i].setShowCircleOnDown(false);
		}
		fXPos = scaleX(23);
		settingsButton = new DEPictureButton(63, 43, "..", getScaleFactor());
		settingsButton.setLeft(scaleX(67));
		settingsButton.setTop(scaleY(346));
		settingsButton.setColorBorder(Color.LTGRAY);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Profpetje.svg", getScaleFactor());
		settingsButton.setBitmap(((AndroidPixmap) ppm).bitmap);
		soundButton = new DEPictureButton(63, 43, "..", getScaleFactor());
		soundButton.setLeft(scaleX(291));
		soundButton.setTop(scaleY(346));
		soundButton.setColorBorder(Color.LTGRAY);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Geluid.svg", getScaleFactor());
		soundButton.setBitmap(((AndroidPixmap) ppm).bitmap);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Check.svg", 15, 15, getScaleFactor());
		soundButton.setCheckBitmap(((AndroidPixmap) ppm).bitmap);
		setupButton = new DEPictureButton(63, 43, "..", getScaleFactor());
		setupButton.setLeft(scaleX(358));
		setupButton.setTop(scaleY(346));
		setupButton.setColorBorder(Color.LTGRAY);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Settings.svg", getScaleFactor());
		setupButton.setBitmap(((AndroidPixmap) ppm).bitmap);
		manualButton = new DEPictureButton(63, 43, "..", getScaleFactor());
		manualButton.setLeft(scaleX(425));
		manualButton.setTop(scaleY(346));
		manualButton.setColorBorder(Color.LTGRAY);
		ppm = df.createPixmapFromSVG(this.game.getAssetManager(), "main/Manual.svg", getScaleFactor());
		manualButton.setBitmap(((AndroidPixmap) ppm).bitmap);
		startButton = new DEPictureButton(63, 43, "..", getScaleFactor());
		startButton.setLeft(scaleX(559));
		startButton.setTop(scaleY(346));
		startButton.setColorBorder(Color.LTGRAY);
		// The start button begins disabled with the recoloured pixmap; setStartButtonState at the
		// end of initGUI and setButtonStatus on resume enable it when a scenario is selected.
		startButton.setEnabled(false);
		startButton.setPixmap(startDisabledPixmap);

		// Each frame is slightly larger than its button (117x118 against 115x114) and starts one
		// or two scaled units up and left, so it shows as a border around the pressed button.
		fXPos = scaleX(22);
		for (i = 0; i < 10; i++) {
			scenFrame[i] = new DEFrame(117, 118, "..", getScaleFactor());
			scenFrame[i].setColorFrame(0xFF868686);
			scenFrame[i].setColorBorder(Color.LTGRAY);
			scenFrame[i].setLeft(fXPos);
			fXPos += scale(119);
			if (i == 4) {
				fXPos = scaleX(22);
			}
			if (i < 5)
				fYPos = scaleY(20);
			else
				fYPos = scaleY(180);

			scenFrame[i].setTop(fYPos);
		}
		setStartButtonState();

	}

	@Override
	protected void drawGUI() {
		int i;
		Graphics g = this.game.getGraphics();
		// The background uses the same grey as the frame colour, 0xFF868686.
		g.clear(0xFF868686);

		for (i = 0; i < 10; i++) {
			// The frame is drawn before its button, so the button image covers its middle and only
			// the border stays visible.
			if (scenButton[i].isDown()) {
				g.drawPixmap(scenFrame[i].pixmap, scenFrame[i].getLeft(),
						scenFrame[i].getTop());
			}
			g.drawPixmap(scenButton[i].pixmap, scenButton[i].getLeft(),
					scenButton[i].getTop());
		}

		g.drawPixmap(settingsButton.pixmap, settingsButton.getLeft(),
				settingsButton.getTop());
		g.drawPixmap(soundButton.pixmap, soundButton.getLeft(),
				soundButton.getTop());
		g.drawPixmap(setupButton.pixmap, setupButton.getLeft(),
				setupButton.getTop());
		g.drawPixmap(manualButton.pixmap, manualButton.getLeft(),
				manualButton.getTop());
		g.drawPixmap(startButton.pixmap, startButton.getLeft(),
				startButton.getTop());
	}

	/**
	 * This is the reverse of getButtonStatus; both walk Settings.scenSelected in parallel with
	 * scenButton, so that array needs at least ten entries.
	 */
	private void setButtonStatus() {
		int i;

		for (i = 0; i < 10; i++) {
			scenButton[i].setSelected(Settings.scenSelected[i]);
		}

		soundButton.setSelected(Settings.soundEnabled);
		setStartButtonState();

	}

	private void getButtonStatus() {
		int i;

		for (i = 0; i < 10; i++) {
			Settings.scenSelected[i] = scenButton[i].isSelected();
		}
		Settings.soundEnabled = soundButton.isSelected();
	}

	@SuppressWarnings("unused")
	private void selectAllScenario() {
		int i;
		for (i = 0; i < 10; i++) {
			scenButton[i].setSelected(true);
			Settings.scenSelected[i] = true;
		}

	}

	@SuppressWarnings("unused")
	private void selectNoneScenario() {
		int i;
		for (i = 0; i < 10; i++) {
			scenButton[i].setSelected(false);
			Settings.scenSelected[i] = false;
		}
	}

	private void setStartButtonState() {
		int i;

		// The first selected button found enables start; only when none is selected does the code
		// below switch to the disabled pixmap.
		for (i = 0; i < 10; i++) {
			if (scenButton[i].isSelected()) {
                startButton.setPixmap(startEnabledPixmap);
				startButton.setEnabled(true);
				return;
			}
		}
		if (startButton.isEnabled()) { //While necessary, setting pixmap each time a button has changed slows things down
            startButton.setPixmap(startDisabledPixmap);
			startButton.setEnabled(false);
		}
	}

	private void showSetupScreen() {
		// The setup screen is opened by a receiver of the SHOW_SETUP broadcast, not started
		// directly; afterwards the sound button is re-read from Settings.
		Intent i = new Intent("SHOW_SETUP");
		context.sendBroadcast(i);
		soundButton.setSelected(Settings.soundEnabled);
	}

	private void showSettingsScreen() {
		// Works like showSetupScreen but sends SHOW_SETTINGS, and likewise re-reads the sound
		// button from Settings afterwards.
		Intent i = new Intent("SHOW_SETTINGS");
		context.sendBroadcast(i);
		soundButton.setSelected(Settings.soundEnabled);

	}

}
