package fenrovio.edu.william;

import com.badlogic.androidgames.framework.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class Settings
{
	public static final boolean[] scenSelected = { true, true, true, true, true, true, true, true, true, true};
	public static final int[] scenLevel = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public static boolean soundEnabled = true;

    // todo: consider moving randomFunctions from settings to a new randomClass
	private static final ArrayList<Integer> randomScenarioList = new ArrayList<Integer>();
	private static int previousScenario = -1;

	public static int selectedScenarioCount() {
		// calculate how many scenario's there are selected
		int selectedCount = 0;
		for(int i = 0; i < Settings.scenSelected.length; i++ ) {
			if (Settings.scenSelected[i]) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	/**
	 * Throws when no scenario is selected. With two or more, reshuffles until the first entry
	 * differs from previousScenario, so the same scenario never plays twice across a list refill;
	 * with exactly one it repeats.
	 */
	private static void shuffleScenarios (int previousScenario)
	{
		// reset the list
		randomScenarioList.clear();

		// add the selected items
		int selectedCount = 0;
		for(int i = 0; i < Settings.scenSelected.length; i++ ) {
			if (Settings.scenSelected[i]) {
				randomScenarioList.add(i);
				selectedCount++;
			}
		}

		// there should be at least one selected
		if (selectedCount == 0)
			throw new RuntimeException("selectedCount == 0");

		//check for more than one selected too many because when only one only one available scenario is left
		if (selectedCount > 1) {
			// shuffle and if the first one is the same as the last selected scenario, shuffle again
			do {
				Collections.shuffle(randomScenarioList);
			} while (randomScenarioList.get(0) == previousScenario);
		}

	}

	public static int firstRandomScenario()
	{
		// -1 matches no index, so any scenario may come first.
		shuffleScenarios(-1);
		previousScenario = randomScenarioList.remove(0);
		return previousScenario;
	}

	// Get the next scenario, already removed from the list
	public static int nextRandomScenario()
	{
		// if the stack is empty, make a new list that does not start with the previous scenario.
		if (randomScenarioList.isEmpty())
			shuffleScenarios(previousScenario);

		previousScenario = randomScenarioList.remove(0);
		return previousScenario;
	}

	/**
	 * Line order must match save: ten booleans, ten levels, then sound. A missing line reads as
	 * null, which parses as false but makes parseInt throw, leaving earlier values already
	 * updated.
	 */
	public static void load(FileIO fileIO) {

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(fileIO.readFile("/.william")));
			for (int i = 0; i < scenSelected.length; i++) {
				scenSelected[i] = Boolean.parseBoolean(in.readLine());
			}
			for (int i = 0; i < scenLevel.length; i++) {
				scenLevel[i] = Integer.parseInt(in.readLine());
			}
			soundEnabled = Boolean.parseBoolean(in.readLine());
		} catch (IOException e)
		{
			// :( It's ok we have defaults
		} catch (NumberFormatException e)
		{
            // :/ It's ok we have defaults
		} finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			} catch (IOException e)
			{
			}
		}
	}

	public static void save(FileIO fileIO) {
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("/.william")));
			for (int i = 0; i < scenSelected.length; i++) {
				out.write(Boolean.toString(scenSelected[i]));
				out.write("\n");
			}
			for (int i = 0; i < scenLevel.length; i++) {
				out.write(Integer.toString(scenLevel[i]));
				out.write("\n");
			}
			out.write(Boolean.toString(soundEnabled));
			out.write("\n");
		} catch (IOException e)
		{
		} finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
			}
		}
	}
}
