/*
 * Loads the shared game assets on its first update. Every sound and the music go into the Assets
 * fields, the feedback sound paths are generated and shuffled, and the typeface is stored. The
 * screen then hands over to the splash screen or straight to the main menu. present draws nothing,
 * and the lifecycle methods are empty.
 */
package fenrovio.edu.william;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.Collections;

public class LoadingScreen extends Screen {
    public LoadingScreen(Game game) {
        super(game);
		name="LoadingScreen";
    }

	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	public String stringWithLeadingZero(int n) {
		return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
	}
	
    @Override
    public void update(float deltaTime) {
		game.getGraphics();
		Assets.pickupSound = game.getAudio().newSound("sounds/Pickup.ogg");
		Assets.clickSound = game.getAudio().newSound("sounds/Click.ogg");
		Assets.clackSound = game.getAudio().newSound("sounds/Clack.ogg");
		Assets.errorSound = game.getAudio().newSound("sounds/Error.ogg");
		Assets.buttonClickSound = game.getAudio().newSound("sounds/ButtonClick.ogg");
		
		Assets.s1_1_Sound = game.getAudio().newSound("sounds/S1_1.ogg");
		Assets.s1_2_Sound = game.getAudio().newSound("sounds/S1_2.ogg");
		Assets.s1_3_Sound = game.getAudio().newSound("sounds/S1_3.ogg");
		Assets.s2_1_Sound = game.getAudio().newSound("sounds/S2_1.ogg");
		Assets.s2_2_Sound = game.getAudio().newSound("sounds/S2_2.ogg");
		Assets.s3_5_Sound = game.getAudio().newSound("sounds/S3_5.ogg");
		Assets.s4_1_Sound = game.getAudio().newSound("sounds/S4_1.ogg");
		Assets.s4_2_Sound = game.getAudio().newSound("sounds/S4_2.ogg");
		Assets.s5_1_Sound = game.getAudio().newSound("sounds/S5_1.ogg");
		Assets.s5_2_Sound = game.getAudio().newSound("sounds/S5_2.ogg");
		Assets.s6_3_Sound = game.getAudio().newSound("sounds/S6_3.ogg");
		Assets.s6_4_Sound = game.getAudio().newSound("sounds/S6_4.ogg");
		Assets.s7_1_Sound = game.getAudio().newSound("sounds/S7_1.ogg");
		Assets.s7_2_Sound = game.getAudio().newSound("sounds/S7_2.ogg");
		Assets.s8_1_Sound = game.getAudio().newSound("sounds/S8_1.ogg");
		Assets.s8_2_Sound = game.getAudio().newSound("sounds/S8_2.ogg");
		Assets.s8_5_Sound = game.getAudio().newSound("sounds/S8_5.ogg");
		Assets.s9_2_Sound = game.getAudio().newSound("sounds/S9_2.ogg");
		Assets.s9_3_Sound = game.getAudio().newSound("sounds/S9_3.ogg");
		Assets.s9_5_Sound = game.getAudio().newSound("sounds/S9_5.ogg");
		Assets.s10_1_Sound = game.getAudio().newSound("sounds/S10_1.ogg");
		Assets.s10_2_Sound = game.getAudio().newSound("sounds/S10_2.ogg");

		// Only one Music stream is kept, and it is loaded here without being started.
		Assets.testActionsMusic = game.getAudio().newMusic("sounds/TestActionSound.ogg");

		// Builds the paths sounds/G01.ogg to sounds/G25.ogg, appending them to the static list
		// without clearing it first.
		String localePrependCorrect = "G";
		for(int i=1; i<26; i++) {
			Assets.soundCorrectAnswerList.add("sounds/" + localePrependCorrect + stringWithLeadingZero(i) + ".ogg");
		}
		// Shuffled once per load so the feedback sounds come in a different order each run.
		Collections.shuffle(Assets.soundCorrectAnswerList);
		
		// Uses the same scheme for sounds/F01.ogg to sounds/F30.ogg.
		String localePrependFailed = "F";
		for(int i=1; i<31; i++) {
			Assets.soundWrongAnswerList.add("sounds/" + localePrependFailed + stringWithLeadingZero(i) + ".ogg");
		}
		Collections.shuffle(Assets.soundWrongAnswerList);
		
		Assets.typeface = game.getTypeface();
	
		// Either flag skips the splash screen. CompileParams.SUPPRESS_FLASH_SCREEN is false, so
		// AndroidGame's flag decides.
		if (CompileParams.SUPPRESS_FLASH_SCREEN | AndroidGame.SUPPRESS_FLASH_SCREEN) {
	        game.setScreen(new MainMenuScreen(game));
		}
		else {
	        game.setScreen(new SplashScreen(game));	
		}
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

	@Override
	public void invalidateScreen() {
		
	}

	@Override
	public boolean present (float deltaTime) {
		return false;
	}
	
    @Override
    public void dispose() {

    }	
	
}
