/*
 * Drives DETimers with explicit update times and checks when ids come out, how counters grow, and
 * what elapsed time reads.
 */
package fenrovio.edu.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DETimersTest {
	/**
	 * JUnit creates a new test instance per method, so each test starts with an empty DETimers.
	 */
	private final DETimers timers = new DETimers();

	@Test
	public void repeatTimerFiresEveryIntervalAndAtMostOncePerUpdate() {
		timers.createRepeatTimer(1, 10);
		// 0.05 seconds adds 5 units; age 5 is below the first fire at 10.
		timers.updateTimers(0.05f);
		assertEquals(0, timers.getElapsedTimer());
		timers.updateTimers(0.05f);
		assertEquals(1, timers.getElapsedTimer());
		assertEquals(0, timers.getElapsedTimer());
		assertEquals(1, timers.getElapsedCounter(1));
		// Age jumps from 10 to 60 but the timer fires only once: the counter becomes 2 and
		// nextFire 30.
		timers.updateTimers(0.5f);
		assertEquals(1, timers.getElapsedTimer());
		assertEquals(2, timers.getElapsedCounter(1));
	}

	@Test
	public void oneShotTimerFiresOnceAndIsGone() {
		timers.createOneShotTimer(2, 100);
		timers.updateTimers(0.99f);
		assertEquals(0, timers.getElapsedTimer());
		timers.updateTimers(0.01f);
		assertEquals(2, timers.getElapsedTimer());
		// The one-shot left the map when it was handed out, so nothing fires and its counter reads
		// 0.
		timers.updateTimers(2f);
		assertEquals(0, timers.getElapsedTimer());
		assertEquals(0, timers.getElapsedCounter(2));
	}

	@Test
	public void delayedTimerCountsFromItsDelay() {
		timers.createDelayedRepeatTimer(3, 10, 50);
		// Age 4 minus delay 10 gives an elapsed time of -6.
		timers.updateTimers(0.04f);
		assertTrue(timers.getElapsedTime(3) < 0);
		timers.updateTimers(0.06f);
		assertEquals(3, timers.getElapsedTimer());
		assertEquals(0, timers.getElapsedTime(3));
		// Age 59 is just short of the second fire at 10 + 50.
		timers.updateTimers(0.49f);
		assertEquals(0, timers.getElapsedTimer());
		timers.updateTimers(0.01f);
		assertEquals(3, timers.getElapsedTimer());
		assertEquals(2, timers.getElapsedCounter(3));
		assertEquals(50, timers.getElapsedTime(3));
	}

	@Test
	public void timersCreatedOrCancelledWhileHandlingAreNotHandedOutThatRound() {
		timers.createRepeatTimer(1, 1);
		timers.createRepeatTimer(2, 1);
		timers.createRepeatTimer(3, 1);
		timers.updateTimers(0.01f);
		assertEquals(1, timers.getElapsedTimer());
		timers.cancelTimer(2);
		// Recreating id 3 drops its waiting fire and resets its counter, just as cancelling 2
		// dropped that fire.
		timers.createRepeatTimer(3, 1);
		timers.cancelTimer(99);
		assertEquals(0, timers.getElapsedTimer());
		assertEquals(0, timers.getElapsedCounter(3));
		// Timer 1 reaches its next fire at 2, and the new timer 3 reaches its first at 1; 2 is
		// gone.
		timers.updateTimers(0.01f);
		assertEquals(1, timers.getElapsedTimer());
		assertEquals(3, timers.getElapsedTimer());
		assertEquals(0, timers.getElapsedTimer());
	}
}
