/*
 * Shows an intro animation of five SVG images inside a drawn frame, stepping through them on a
 * repeating timer, and then hands control to the main screen. initGUI builds the sprite and frame
 * and enters gsShowAnimation, which starts the timer. handleTimer feeds the timer's elapsed count
 * to updateAnimatie. Once that reports the end, handleTimer cancels the timer and moves to
 * gsShowAnimationDone, which activates the main screen.
 */
package fenrovio.edu.william;

import android.content.Context;
import android.graphics.Color;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DESprite;

public class SplashScreen  extends ScaledScreen
{
	private final Context context;

	//
	// constants
	//
	private final static int TIMER_ANIMATE = 1;

	enum Gamestate {
		gsNone,
		gsShowAnimation,
		gsShowAnimationDone;
	}

    //
	// assets
	//
	private DESprite animatieSprite;

	//
	// controlls
	//
	private DEFrame frame;

	//
	// member vars
	//
	private Gamestate gameState;

	//
	// constructor
	//
	public SplashScreen(Game game)
	{
		super(game);
		name = "SplashScreen";
		// Starting at gsNone lets the move to gsShowAnimation in initGUI pass the same-state check
		// in setGameState.
		gameState = Gamestate.gsNone;

		context = game.getContext();

		this.displayScreenRefreshes = false;

		initGUI();
	}

	@Override
	protected void handleTimer(int timerID) {
		// the timers are handled here
		invalidateScreen();
		if (timerID == TIMER_ANIMATE) {
			// check for the correct game state
			if (gameState == Gamestate.gsShowAnimation) {
				// Example: elapsed counts 1 to 5 show images 0 to 4; at count 6 updateAnimatie
				// returns false, so the timer is cancelled and the screen switches.
				if (!updateAnimatie(timers.getElapsedCounter(TIMER_ANIMATE))) {
					//timer is done
					timers.cancelTimer(TIMER_ANIMATE);
					setGameState(Gamestate.gsShowAnimationDone);
				}
			} else {
				//todo: write log file
				throw new RuntimeException("unexpected gamestate for timer event");
			}
		}
	}

	private void initGUI()
	{
        // force a first repaint
        invalidateScreen();

		// The sprite must exist before setGameState below, since entering gsShowAnimation calls
		// startAnimate on it.
		animatieSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(),
				"splash/Intro1.svg",
				game.getScaleFactor()));
		animatieSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(),
				"splash/Intro2.svg",
				game.getScaleFactor()));
		animatieSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(),
				"splash/Intro3.svg",
				game.getScaleFactor()));
		animatieSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(),
				"splash/Intro4.svg",
				game.getScaleFactor()));
		animatieSprite.addPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(),
				"splash/Intro5.svg",
				game.getScaleFactor()));
		animatieSprite.setTop(scaleY(35));
		animatieSprite.setLeft(scaleX(100));

		setGameState(Gamestate.gsShowAnimation);

		// The frame sits two units below and right of the sprite's position, before scaling.
		frame = new DEFrame (scale(444),scale(334),"++--");
		frame.setTop(scaleY(37));
		frame.setLeft(scaleX(102));
		frame.setColorFrame(Color.rgb(135,222,170));
		frame.setColorLight(Color.rgb(178,178,178));
		frame.setColorShadow(Color.rgb(95,95,95));
	}

	@Override
	protected void drawGUI(){
		Graphics g = game.getGraphics();

		g.clear(0xFF868686);
		// The frame is drawn before the sprite so the image appears on top of it.
		g.drawPixmap(frame.pixmap,frame.getLeft(),frame.getTop());
		g.drawPixmap(animatieSprite.getPixmap(),animatieSprite.getLeft(),animatieSprite.getTop());
	}

	private void setGameState(Gamestate newGameState)
	{
		// check for change
		if (gameState == newGameState) {
			//do nothing
			return;
		}

		//==================================================================================================
		// initialize the newGameState and do special init stuff for the new state
		switch (newGameState) {
			case gsShowAnimation:
				gameState = newGameState;
				startAnimate();
				timers.createDelayedRepeatTimer(TIMER_ANIMATE, 10, 50);
				break;
			case gsShowAnimationDone:
				gameState = newGameState;
				game.activateMainScreen();
				break;
			case gsNone:
				gameState = newGameState;
				break;
		}
	}

	//================================================================================================
	//
	//  Animatie
	//
	private void startAnimate()
	{
		// show the first image
		animatieSprite.setActivePixmap(0);
	}

	boolean updateAnimatie(int count)
	{
		// counts 1 to 5 show the five images of the sprite

		if (count > 0 && count < 6) {
			animatieSprite.setActivePixmap(count - 1);
		}

		// Returning false is the only signal handleTimer uses to stop the timer and leave the
		// splash screen.
		if (count == 6) {
			// the animation is done
			return false;
		} else {
			return true;
		}
	}
}
