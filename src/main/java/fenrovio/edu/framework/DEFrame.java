/*
 * Adds nothing to DELabel: both constructors pass straight through, one with a scale factor and
 * one without.
 */
package fenrovio.edu.framework;

/**
 * A DELabel used as a plain frame, without a caption.
 */
public class DEFrame extends DELabel
{
	public DEFrame(int width, int height, String controlstring)
	{
		super(width, height, controlstring);
	}

	public DEFrame(int width, int height, String controlstring, Float scaleFactor)
	{
		super(width, height, controlstring, scaleFactor);
	}
}
