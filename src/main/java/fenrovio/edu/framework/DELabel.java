/*
 * Renders a rectangular label into an off-screen Pixmap: a filled frame, nested one-pixel border
 * rings chosen by a control string, and an optional caption. Each setter that changes the look
 * stores the value and calls redraw, which disposes the current pixmap and builds a new ARGB8888
 * one through buildPixmap, unless lock is set. Setting lock, changing several properties and then
 * clearing lock rebuilds only once. Position and visibility setters only store values, which
 * getRect and callers that draw the pixmap read. Assigning the public typeface field takes effect
 * at the next rebuild.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class DELabel 
{
	private int left;
	private int top;
	private int width;
	private int height;
	
	private int colorBorder = 0xff8f8f8f;
	private int colorShadow = 0xff676767;
	private int colorLight = 0xffb7b7b7;
	private int colorFrame = 0xff8f8f8f;
	
	/**
	 * When true the frame is filled with fully transparent colour and no border rings are drawn,
	 * so only the caption shows.
	 */
	private boolean transparent = false;
	/**
	 * When true every rebuild first resizes the label to the caption's measured bounds, replacing
	 * any width and height set before.
	 */
	private boolean autoSize = false;
	/**
	 * Starts false and is only stored and returned; the drawing code never reads it.
	 */
	private boolean visible = false;
	
	/**
	 * One border ring per character, outermost first: '+' puts colorLight on the left and top and
	 * colorShadow on the right and bottom, '-' swaps them, and '.' uses colorBorder on all four
	 * sides. Its length is also the inset of the filled frame.
	 */
	private String controlstring = "";
    private String caption = "";
            
    private int textColor = 0xff000000;
    /**
     * Passed to Paint.setTextSize, so it is a text size in pixels, not the measured height of the
     * glyphs.
     */
    private int textHeigth = 10;
    
    private boolean lock = false;

    public Pixmap pixmap;

    public Typeface typeface; 

	/**
	 * A null control string becomes "+.-", three rings. The pixmap is built at once with the
	 * default colours and an empty caption.
	 */
	public DELabel(int width, int height, String controlsstring) 
	{
		if (controlsstring!=null)
			this.controlstring=controlsstring;
		else
			this.controlstring="+.-";
		
		this.width=width;
		this.height=height;
		
		this.redraw();
	}
	
    private Float scaleFactor;
    
	public DELabel(int width, int height, String controlsstring, Float scaleFactor) 
	{
		
		if (controlsstring!=null)
			this.controlstring=controlsstring;
		else
			this.controlstring="+.-";
		
		// A factor of 0 counts as 1. Sizes are rounded to whole pixels, e.g. width 100 with 1.5f
		// gives 150 and width 33 with 1.5f gives Math.round(49.5) = 50.
		if (scaleFactor==0) scaleFactor=1.0f;
		this.width=Math.round(width  * scaleFactor);
		this.height=Math.round(height * scaleFactor);
		
		this.scaleFactor = scaleFactor;
		
		this.redraw();
	}
	
	public int getTextColor() 
	{
		return textColor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.redraw();
	}

	public int getTextHeigth() {
		return textHeigth;
	}

	public void setTextHeigth(int textHeigth) {
		this.textHeigth = textHeigth;
		this.redraw();
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		this.redraw();
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		this.redraw();
	}

	public Rect getRect() {
		Rect rect = new Rect();
		// Rect's right and bottom are exclusive, so a label at left 10 with width 50 covers x 10
		// to 59.
		rect.set(this.left, this.top, this.left+this.width, this.top+this.height);
		return rect;
	}

	public int getColorBorder() {
		return colorBorder;
	}

	public void setColorBorder(int colorBorder) {
		this.colorBorder = colorBorder;
		this.redraw();
	}

	public int getColorShadow() {
		return colorShadow;
	}

	public void setColorShadow(int colorShadow) {
		this.colorShadow = colorShadow;
		this.redraw();
	}

	public int getColorLight() {
		return colorLight;
	}

	public void setColorLight(int colorLight) {
		this.colorLight = colorLight;
		this.redraw();
	}

	public int getColorFrame() {
		return colorFrame;
	}

	public void setColorFrame(int colorFrame) {
		this.colorFrame = colorFrame;
		this.redraw();
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		this.redraw();
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
		this.redraw();
	}
	
	public boolean isAutoSize() {
		return autoSize;
	}

	public void setAutoSize(boolean autoSize) 
	{
		this.autoSize = autoSize;
		this.redraw();
	}

	public boolean isLock() {
		return lock;
	}

	/**
	 * Locking suspends rebuilds; unlocking rebuilds once, so every change made while locked
	 * appears together.
	 */
	public void setLock(boolean lock) 
	{
		this.lock = lock;
		if (!lock)
			this.redraw();
	}

	/**
	 * The old pixmap is disposed before the reference is replaced, so its bitmap is released
	 * before the new one is built.
	 */
	final void redraw() 
	{
		if (!lock)
		{
			if (this.pixmap!=null)
				this.pixmap.dispose();
			this.pixmap = null;
			this.pixmap = buildPixmap(Graphics.PixmapFormat.ARGB8888);
		}
	}

	public Pixmap buildPixmap(Graphics.PixmapFormat format)
	{
		Bitmap.Config config = null;
		if (format == Graphics.PixmapFormat.RGB565)
            config = Bitmap.Config.RGB_565;
        else if (format == Graphics.PixmapFormat.ARGB4444)
            config = Bitmap.Config.ARGB_4444;
        else
            config = Bitmap.Config.ARGB_8888;

		// the frame is inset by the number of border lines
		int border = controlstring.length();
		
		// Runs before the bitmap is created so that the bitmap gets the caption's size.
		if (autoSize)
			setTextdimensions();
				
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorFrame);	
		// width and height must be positive here, because Bitmap.createBitmap rejects zero or
		// negative sizes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		if (bitmap != null) 
		{
			Canvas canvas = new Canvas(bitmap);
			
			// label rect
			paint.setStyle(Paint.Style.FILL);
			if (transparent)
			{
				paint.setColor(Color.TRANSPARENT);
			}
			else
			{
				paint.setColor(colorFrame);
			}
			// Fill, rings and text are painted in that order, each over the last. The fill is
			// inset by one pixel per ring, e.g. with "+.-" and width 100 it spans x 3 to 98, and
			// the rings drawn next cover its edges.
			canvas.drawRect(border, border, width-border+1, height-border+1, paint);
			
			// label borders
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0);
			if (!transparent)
			{
				// Because these start at 0, a character other than '+', '.' or '-' keeps the
				// previous character's colours, or colour 0 if it comes first.
				int colorStart=0x00;
				int colorEnd=0x00;
				// Ring b sits b pixels in from each edge: with width 100, ring 0 uses x 0 and 99
				// and ring 1 uses x 1 and 98.
				for (int b = 0; b<controlstring.length(); b++ )
				{					
					if (controlstring.substring(b, b+1).contentEquals("+"))
					{
						colorStart=colorLight;
						colorEnd=colorShadow;
					}
					if (controlstring.substring(b, b+1).contentEquals("."))
					{
						colorStart=colorBorder;
						colorEnd=colorBorder;
					}						
					
					if (controlstring.substring(b, b+1).contentEquals("-"))
					{
						colorStart=colorShadow;
						colorEnd=colorLight;
					}
					
					paint.setColor(colorStart);
					// left
					canvas.drawLine(b,b,b, height-1-b, paint);
					// top
					canvas.drawLine(b,	b, width-b, b, paint);
					
					paint.setColor(colorEnd);
					// right
					canvas.drawLine(width-1-b, height-1-b, width-1-b, b, paint);
					// bottom
					canvas.drawLine(width-b, height-1-b, b,height-1-b, paint);
				}
			}
			
			//  text
			if (!caption.isEmpty())
			{
				// Skipped for an empty caption. The paint is reused from the rings, so its style
				// is set back to FILL before drawing.
				paint.setColor(textColor);
				paint.setTypeface(typeface);
				paint.setTextSize(textHeigth);				
				paint.setAntiAlias(true);
			    paint.setDither(true);
			    
				Rect bounds = new Rect();				
				// getTextBounds gives the ink box of the caption, and using its height for the
				// baseline centres the ink vertically, e.g. height 40 and ink height 12 put the
				// baseline at 26.
				paint.getTextBounds(caption, 0, caption.length(), bounds);				
				paint.setStyle(Paint.Style.FILL);
				
				if (autoSize)
				{
					paint.setTextAlign(Paint.Align.LEFT);
					// With autoSize the bitmap is only two pixels wider than the ink, so the text
					// starts at x 0 with left alignment.
					canvas.drawText(caption, 0, (height + bounds.height())/ 2, paint);
				}
				else
				{
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(caption, width/2, (height + bounds.height())/ 2 , paint);
				}				
			}			
			
			// The format is read back from the created bitmap so that the Pixmap reports the
			// configuration it actually holds.
			if (bitmap.getConfig() == Bitmap.Config.RGB_565)
				format = Graphics.PixmapFormat.RGB565;
			else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
				format = Graphics.PixmapFormat.ARGB4444;
			else
				format = Graphics.PixmapFormat.ARGB8888;
		}
		return new AndroidPixmap(bitmap, format);
	}
	
	/**
	 * Overwrites width and height with the caption's ink bounds plus 2, so a caption measuring 60
	 * by 12 gives a 62 by 14 label and an empty caption gives 2 by 2. The typeface and size match
	 * the drawing code so that the measurement fits the drawn text.
	 */
	private void setTextdimensions() 
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setTypeface(typeface);
		paint.setTextSize(textHeigth);		
		paint.setAntiAlias(true);
	    paint.setDither(true);	    
		paint.setTextAlign(Paint.Align.LEFT);
		Rect bounds = new Rect();				
		paint.getTextBounds(caption, 0, caption.length(), bounds);	
		width = bounds.width()+2;
		height = bounds.height()+2;
	}
}
