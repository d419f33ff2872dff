/*
 * Keeps timers by id in insertion order and advances them only when updateTimers is called with
 * the frame time. Fired ids wait in elapsedTimers until the screen drains them with
 * getElapsedTimer. Every waiting id is also a key in timers, because cancelTimer removes an id
 * from both and creating a timer cancels its id first. While a timer's fire is still waiting, it
 * does not fire again, though its age keeps growing.
 */
package fenrovio.edu.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Timers counted in hundredths of a second. updateTimers collects the timers that fired, and
 * getElapsedTimer hands them out one by one; ids start at 1, 0 means none left.
 */
public class DETimers {
	private final LinkedHashMap<Integer, Timer> timers = new LinkedHashMap<Integer, Timer>();
	private final ArrayList<Integer> elapsedTimers = new ArrayList<Integer>();

	private static class Timer {
		float age;				// units since the timer was created
		float delay;			// units before it starts counting
		/**
		 * Age at which the timer fires next; Float.MAX_VALUE once a one-shot has fired.
		 */
		float nextFire;
		int interval;			// 0 for a one-shot timer
		int counter;
	}

	private void createTimer(int id, int delay, int firstFire, int interval) {
		// A reused id starts over at age 0, and any fire it still had waiting is dropped.
		cancelTimer(id);
		Timer timer = new Timer();
		timer.delay = delay;
		timer.nextFire = firstFire;
		timer.interval = interval;
		timers.put(id, timer);
	}

	public void createOneShotTimer(int id, int time) {
		createTimer(id, 0, time, 0);
	}

	public void createRepeatTimer(int id, int interval) {
		createTimer(id, 0, interval, interval);
	}

	public void createDelayedRepeatTimer(int id, int delay, int interval) {
		// The first fire comes at the delay, then one every interval: delay 10 and interval 50
		// fire at ages 10, 60 and 110.
		createTimer(id, delay, delay, interval);
	}

	/** An unknown id does nothing. */
	public void cancelTimer(int id) {
		timers.remove(id);
		elapsedTimers.remove(Integer.valueOf(id));
	}

	/** Each timer fires at most once per call, so its counter never skips a value. */
	public void updateTimers(float seconds) {
		Iterator<Integer> ids = timers.keySet().iterator();
		while (ids.hasNext()) {
			int id = ids.next();
			Timer timer = timers.get(id);
			// Example: 0.05 seconds adds 5 to age.
			timer.age += seconds * 100;
			// Example for interval 10: an update that takes age from 10 to 60 fires once, and
			// nextFire moves only to 20, so the next update fires again.
			if (timer.age >= timer.nextFire && !elapsedTimers.contains(id)) {
				timer.counter++;
				elapsedTimers.add(id);
				if (timer.interval == 0)
					timer.nextFire = Float.MAX_VALUE;
				else
					timer.nextFire += timer.interval;
			}
		}
	}

	/** A one-shot timer is gone once it is handed out. */
	public int getElapsedTimer() {
		if (elapsedTimers.isEmpty())
			return 0;
		int id = elapsedTimers.remove(0);
		if (timers.get(id).interval == 0)
			timers.remove(id);
		return id;
	}

	public int getElapsedCounter(int id) {
		Timer timer = timers.get(id);
		return timer == null ? 0 : timer.counter;
	}

	/** Negative while a delay runs. */
	public int getElapsedTime(int id) {
		Timer timer = timers.get(id);
		return timer == null ? 0 : (int) (timer.age - timer.delay);
	}
}
