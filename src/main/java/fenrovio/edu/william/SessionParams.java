/*
 * Holds the session's exercise settings in static fields: the enabled arithmetic operations, a top
 * level value and a flag for scenario 8. Every instance, including the one from getInstance,
 * therefore sees the same values. load fills them from a key=value settings file and falls back to
 * defaults when nothing usable is read, and save writes the same keys back. Validate checks the
 * operation set against the top level, GetRandomOperation picks one enabled operation, and
 * backupSettings/restoreSettings take and put back a snapshot.
 */
package fenrovio.edu.william;

import android.os.Environment;

import com.badlogic.androidgames.framework.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionParams
{
    /**
     * Bridge and NoBridge variants of one operation map to the same sign in GetOperationAsOperand,
     * but each is stored as its own key in the settings file.
     */
    public enum Operation {
        opeNone,
        opeAdditionNoBridge,
        opeAdditionBridge,
        opeSubtractionNoBridge,
        opeSubtractionBridge,
        opeMultiplaying,
        opeMultiplayingNoBridge,
        opeMultiplayingBridge,
        opeDivision,
        opeDivisionNoBridge,
        opeDivisionBridge
    }
	/**
	 * Enabled operations, each at most once when added through addOperation; GetRandomOperation
	 * reorders this list in place, so its order carries no meaning.
	 */
	private static final List<Operation> operationList = new ArrayList<Operation>();
    public static List<Operation> getOperationList(){return operationList;}

    private static int topLevel;

    //backup these settings
    private static final List<Operation> operationListBackup = new ArrayList<Operation>();
    /**
     * Snapshot values for restoreSettings; these two are per instance, while operationListBackup
     * is static.
     */
    private int topLevelBackup;
    private boolean scen8UseNegAndDecimalsBackup;

	public int getTopLevel(){ return topLevel; }
	public void setTopLevel(int value){ topLevel = value; }
	/**
	 * Constructor.
	 */
    public SessionParams()
    {
        // SetDefaults writes the static fields, so each new instance resets the settings for every
        // caller, including values already loaded.
        SetDefaults();
    }

    private static SessionParams sessionParams = null;
    /**
     * Creates the shared instance on the first call; that construction resets the settings to
     * defaults, so a load done before the first call is overwritten.
     */
    public static SessionParams getInstance()
    {
        if (sessionParams == null)
        {
            sessionParams = new SessionParams();
        }
        return sessionParams;
    }

    private static boolean scen8UseNegAndDecimals;
    public boolean isScen8UseNegAndDecimals() {
        return scen8UseNegAndDecimals;
    }
    public void setScen8UseNegAndDecimals(boolean value) {
        scen8UseNegAndDecimals = value;
    }

    /**
     * Returns the sign shown in the exercise; opeNone reaches the default and gives an empty
     * string.
     */
    public String GetOperationAsOperand(Operation operation)
    {
	    // todo: change to normal "x" and ":"
        switch (operation)
        {
            case opeAdditionBridge:
            case opeAdditionNoBridge: return "+";
            case opeSubtractionBridge:
            case opeSubtractionNoBridge: return "-";
            case opeMultiplaying:
            case opeMultiplayingNoBridge:
            case opeMultiplayingBridge: return "x";
            case opeDivision:
            case opeDivisionBridge:
            case opeDivisionNoBridge: return ":";
            default: return "";
        }
    }

    public int GetOperationsCount(){return operationList.size();}
	/**
	 * Shuffles the shared list and returns its first entry, so each enabled operation is equally
	 * likely; the list must not be empty, since get(0) then throws IndexOutOfBoundsException.
	 */
	public Operation GetRandomOperation()
	{
        Collections.shuffle(operationList);
        return  operationList.get(0);
    }

    /**
     * Returns false for an empty list; otherwise the first matching group, checked in order, sets
     * the limit, so NoBridge addition or subtraction takes precedence over the Bridge variants.
     * Example: the defaults hold opeAdditionNoBridge with top level 100, which passes (100 >= 5);
     * a list with only opeMultiplaying needs 40 to 100, so a top level of 30 fails.
     */
    public boolean Validate()
    {
        //do some validations
        if (operationList.isEmpty()) return false;

        if (operationList.contains(Operation.opeAdditionNoBridge) || operationList.contains(Operation.opeSubtractionNoBridge))
        {
            if(topLevel < 5) return false;
        }
        else if (operationList.contains(Operation.opeAdditionBridge) || operationList.contains(Operation.opeSubtractionBridge))
        {
            if(topLevel < 10) return false;
        }
        else
        {
            // Only this branch, reached when no addition or subtraction is enabled, also caps the
            // top level at 100.
            if(topLevel < 40 || topLevel > 100) return false;
        }

        return true;
    }

	/**
	 * Skips operations already present, keeping each one at most once in the list.
	 */
	public static void addOperation(Operation operation)
	{ 
		if (!operationList.contains(operation))
			operationList.add(operation);
	}
    public void removeOperation(Operation operation){operationList.remove(operation);}
    public static boolean containsOperation(Operation operation) {
        for (Operation op : operationList ) {
            if(op==operation)
                return true;
        }
        return false;
    }
	
	/**
	 * Replaces the operations with the defaults, so a file that failed halfway leaves none of its
	 * own behind.
	 */
	private static void SetDefaults()
	{
        //start setting
        operationList.clear();
        operationList.add(Operation.opeAdditionNoBridge);
        operationList.add(Operation.opeSubtractionNoBridge);
        operationList.add(Operation.opeMultiplaying);
        operationList.add(Operation.opeDivision);
        topLevel = 100;
        scen8UseNegAndDecimals = false;
    }

    /**
     * Copies the list contents rather than the reference, so later edits to operationList leave
     * the snapshot unchanged.
     */
    public void backupSettings() {

        operationListBackup.clear();
        operationListBackup.addAll(operationList);

        topLevelBackup = topLevel;
        scen8UseNegAndDecimalsBackup = scen8UseNegAndDecimals;
    }

    /**
     * Puts back the last snapshot; before any backupSettings call this gives an empty list, a top
     * level of 0 and false.
     */
    public void restoreSettings() {

        operationList.clear();
        operationList.addAll(operationListBackup);

        topLevel = topLevelBackup;
        scen8UseNegAndDecimals = scen8UseNegAndDecimalsBackup;

    }

    /**
     * Reads only when external storage is mounted and the data directory exists; otherwise the
     * list stays empty and the check at the end applies the defaults. An IOException or
     * NumberFormatException resets everything to defaults, discarding lines already read.
     */
    public static void load(FileIO fileIO) {
        // if operationList is empty then defaults are set after loading
        operationList.clear();

        BufferedReader in = null;
        try
        {
            File externalDirectory;
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                externalDirectory = new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY);
                if(externalDirectory.exists()) {

                    in = new BufferedReader(new InputStreamReader(fileIO.readFile("/settings")));

                    String line = "";
                    while ((line = in.readLine()) != null) {
                        // Each line splits on "=" into key and value; keys must match exactly, and
                        // an operation is enabled only for the value "true", so "Division=false"
                        // just leaves it out.
                        String[] tokens = line.split("=");
                        if (tokens[0].equals("AdditionBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeAdditionBridge);
                        }
                        if (tokens[0].equals("AdditionNoBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeAdditionNoBridge);
                        }
                        if (tokens[0].equals("SubtractionNoBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeSubtractionNoBridge);
                        }
                        if (tokens[0].equals("SubtractionBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeSubtractionBridge);
                        }
                        if (tokens[0].equals("Multiplaying") && tokens[1].equals("true")) {
                            addOperation(Operation.opeMultiplaying);
                        }
                        if (tokens[0].equals("MultiplayingNoBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeMultiplayingNoBridge);
                        }
                        if (tokens[0].equals("MultiplayingBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeMultiplayingBridge);
                        }
                        if (tokens[0].equals("Division") && tokens[1].equals("true")) {
                            addOperation(Operation.opeDivision);
                        }
                        if (tokens[0].equals("DivisionNoBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeDivisionNoBridge);
                        }
                        if (tokens[0].equals("DivisionBridge") && tokens[1].equals("true")) {
                            addOperation(Operation.opeDivisionBridge);
                        }
                        // Boolean.parseBoolean gives false for anything other than "true" ignoring
                        // case, so this key never throws.
                        if (tokens[0].equals("Scen8UseNegAndDecimals")) {
                            scen8UseNegAndDecimals = Boolean.parseBoolean(tokens[1]);
                        }
                        if (tokens[0].equals("Toplevel")) {
                            // A non-numeric value throws NumberFormatException, caught below,
                            // which resets all settings to defaults.
                            topLevel = Integer.valueOf(tokens[1]);
                        }
                    }
                }
            }
        } catch (IOException e)
        {
            SetDefaults();
            // :( It's ok we have defaults
        } catch (NumberFormatException e)
        {
            SetDefaults();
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

        //if operationList is still empty then no settings could be read succesfully
        if(operationList.isEmpty())
            SetDefaults();
    }

    /**
     * Writes only when external storage is mounted, creating the data directory first if needed.
     * Every operation gets a true or false key, so load can rebuild the exact set in any line
     * order. Write errors are ignored, and close runs in finally either way.
     */
    public static void save(FileIO fileIo) {
        BufferedWriter out = null;
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {

            File dir = new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            try
            {
                out = new BufferedWriter(new OutputStreamWriter(fileIo.writeFile("/settings")));

                out.write("AdditionBridge="+Boolean.toString(containsOperation(Operation.opeAdditionBridge)) + "\n");
                out.write("AdditionNoBridge="+Boolean.toString(containsOperation(Operation.opeAdditionNoBridge)) + "\n");
                out.write("SubtractionNoBridge="+Boolean.toString(containsOperation(Operation.opeSubtractionNoBridge)) + "\n");
                out.write("SubtractionBridge="+Boolean.toString(containsOperation(Operation.opeSubtractionBridge)) + "\n");
                out.write("Multiplaying=" + Boolean.toString(containsOperation(Operation.opeMultiplaying)) + "\n");
                out.write("MultiplayingNoBridge=" + Boolean.toString(containsOperation(Operation.opeMultiplayingNoBridge)) + "\n");
                out.write("MultiplayingBridge=" + Boolean.toString(containsOperation(Operation.opeMultiplayingBridge)) + "\n");
                out.write("Division=" + Boolean.toString(containsOperation(Operation.opeDivision)) + "\n");
                out.write("DivisionNoBridge=" + Boolean.toString(containsOperation(Operation.opeDivisionNoBridge)) + "\n");
                out.write("DivisionBridge=" + Boolean.toString(containsOperation(Operation.opeDivisionBridge)) + "\n");
                out.write("Scen8UseNegAndDecimals=" + Boolean.toString(scen8UseNegAndDecimals) + "\n");
                out.write("Toplevel=" + Integer.toString(topLevel) + "\n");
            } catch (IOException ignored) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

}
