/*
 * Compile-time feature switches. Each flag is DEBUG_MODE & false or SCREEN_REFRESH | false, and
 * both DEBUG_MODE and SCREEN_REFRESH are false, so every boolean here is false.
 */
package fenrovio.edu.william;

public class CompileParams {
	private static final boolean DEBUG_MODE = false;
	public static final boolean SUPPRESS_FLASH_SCREEN = DEBUG_MODE & false;
	public static final boolean SUPPRESS_MENU_BITMAPS = DEBUG_MODE & false;
	public static final boolean SYSTEM_LOGGINGS = DEBUG_MODE & false;
	public static final boolean DISPLAY_MEMORY_USE = DEBUG_MODE & false;
	public static final String DATA_DIRECTORY = "/fenrovio/william";
	public static final int ERROR_DISPLAY_TIME = 100;
	private static final boolean SCREEN_REFRESH = DEBUG_MODE & false;
	/**
	 * Each refresh display flag is true only if SCREEN_REFRESH is.
	 */
	public static final boolean DISPLAY_SCREEN_REFRESH_SCENARIO = SCREEN_REFRESH | false;
	public static final boolean DISPLAY_SCREEN_REFRESH_MAINMENU = SCREEN_REFRESH | false;
	public static final boolean DISPLAY_SCREEN_REFRESH_FLASH = SCREEN_REFRESH | false;
}
