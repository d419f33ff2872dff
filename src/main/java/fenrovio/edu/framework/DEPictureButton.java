/*
 * Draws a touch button into an off-screen Pixmap and turns touch coordinates into press, release
 * and drag events. buildPixmap paints a square or rounded frame and, while pressed, an optional
 * translucent circle and bevel rings from the control string. It then paints an image, a check
 * image when selected, and a caption, and shrinks the image and caption while pressed when
 * scaledOnDown is set. handleTouchEvent changes the pressed state through setDown, which, like
 * most setters, rebuilds the pixmap via redraw unless lock is set, and setLock(false) rebuilds
 * once. The setters for enabled, visible, showBorderOnDown, roundedBorder, borderRadius and tag
 * only store their value, so the drawing ones take effect at the next rebuild.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class DEPictureButton 
{
    /**
     * berButtonArmed means a press inside the bounds, berButtonShoot a release after an armed
     * press, berButtonExit a drag out while pressed, berButtonEntry a drag inside while not
     * pressed, and berNone anything else.
     */
    public enum ButtonEventResult {berNone,berButtonEntry,berButtonExit,berButtonArmed ,berButtonShoot}
    
    private int left;
	private int top;
	private int width;
	private int height;
	
	/**
	 * A number the caller chooses; it is only stored and returned.
	 */
	private int tag;
	
	private boolean enabled = true;
	private boolean visible = true;
	
	/**
	 * Pressed state, changed by handleTouchEvent through setDown; it selects colorFrameSelected
	 * and turns on the circle, the rings and the shrinking.
	 */
	private boolean down = false;
    /**
     * While pressed, scales the image, the check image and the caption to 0.85 of their size; it
     * also chooses which of the two caption branches in buildPixmap runs.
     */
    private boolean scaledOnDown = true; 
    /**
     * Read only in the caption branch that runs when scaledOnDown is false; there a pressed button
     * draws its text at 0.75 of textHeigth.
     */
    private boolean scaledTextOnDown = false;
    private boolean showCircleOnDown = false;
    private boolean showBorderOnDown = true;
    /**
     * Picks txtColorSelected instead of txtColorUnSelected and shows checkBitmap; it does not
     * change the frame colour.
     */
    private boolean selected = false;
    private boolean roundedBorder = false; 
    
    private boolean lock = false;
    
    /**
     * Used as both the x and y corner radius of the rounded frame, in pixels.
     */
    private float borderRadius = 5.0f;
    
    private String caption = "";
    private String controlstring = ""; 
    
    private int txtColorSelected =  Color.rgb(255, 102, 0);   // Orange
    private int txtColorUnSelected = Color.rgb(102, 102, 102); // Gris
    
    private int colorFrame =  Color.rgb(134, 134, 134);
    
    /**
     * Frame colour whenever down is true, whatever the value of selected.
     */
    private int colorFrameSelected =  Color.rgb(134, 134, 134);
    
    private int colorBorder = 0xff8f8f8f;
	private int colorShadow = 0xff676767;
	private int colorLight = 0xffb7b7b7;
    
    private int textHeigth = 10;
    
    /**
     * The caller's image, kept by reference and drawn from at each rebuild. The local variable of
     * the same name in buildPixmap is the output bitmap, not this one.
     */
    private Bitmap bitmap = null;
    private Bitmap checkBitmap = null;
   
    public Pixmap pixmap;

    public Typeface typeface; 

	// constructeur avec facteur de scale.
	public DEPictureButton(int width, int height, Float scaleFactor) 
	{
		if (scaleFactor==0) scaleFactor=1.0f;
		this.width=Math.round(width  * scaleFactor);
		this.height=Math.round(height * scaleFactor);
		this.redraw();
	}
	
	// constructeur avec contour en texte. "+.-"
	public DEPictureButton(int width, int height,String controlsstring, Float scaleFactor) 
	{		
		// A null control string becomes "+.-", three rings.
		if (controlsstring!=null)
			this.controlstring=controlsstring;
		else
			this.controlstring="+.-";
		
		if (scaleFactor==0) scaleFactor=1.0f;
		this.width=Math.round(width  * scaleFactor);
		this.height=Math.round(height * scaleFactor);
		this.redraw();
	}

	public int getTxtColorSelected() 
	{
		return txtColorSelected;
	}

	public void setTxtColorSelected(int txtColorSelected)
	{
		this.txtColorSelected = txtColorSelected;
		this.redraw();
	}

	public int getTxtColorUnSelected() 
	{
		return txtColorUnSelected;
	}

	public void setTxtColorUnSelected(int txtColorUnSelected) 
	{
		this.txtColorUnSelected = txtColorUnSelected;
		this.redraw();
	}

	public int getTextHeigth() 
	{
		return textHeigth;
	}

	// hauteur des lettres
	public void setTextHeigth(int textHeigth) 
	{
		this.textHeigth = textHeigth;
		this.redraw();
	}

	public String getCaption() {
		return caption;
	}

	// texte si y'en a un
	public void setCaption(String caption) 
	{
		this.caption = caption;
		this.redraw();
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) 
	{
		this.down = down;
		this.redraw();
	}

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.redraw();
    }

    public int getLeft() {
		return left;
	}

	public void setLeft(int left) 
	{
		this.left = left;
		this.redraw();
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) 
	{
		this.top = top;
		this.redraw();
	}

	public void setBitmap(Bitmap model) 
	{
        // A null argument is ignored and the current image stays.
        if (model != null)
        {
            this.bitmap = model;
            this.redraw();
        }
	}

    public void setCheckBitmap(Bitmap model) {

        if (model != null) {

            this.checkBitmap = model;
            this.redraw();
        }

    }

	public void setPixmap(Pixmap model) 
	{
        if (model != null)
        {
            // The cast requires an AndroidPixmap, and any other Pixmap type throws
            // ClassCastException. The button keeps only the bitmap, not the Pixmap.
            this.bitmap = ((AndroidPixmap)model).bitmap;
            this.redraw();
        }
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width) 
	{
		this.width = width;
		this.redraw();
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) 
	{
		this.height = height;
		this.redraw();
	}
	
	public boolean isScaledOnDown() {
		return scaledOnDown;
	}

	//	 scaling du contenu en état down,
	// ou taille des lettres.
	public void setScaledOnDown(boolean scaledOnDown)
	{
		this.scaledOnDown = scaledOnDown;
		this.redraw();
	}

	public boolean isScaledTextOnDown() {
		return scaledTextOnDown;
	}

	public void setScaledTextOnDown(boolean scaledTextOnDown) 
	{
		this.scaledTextOnDown = scaledTextOnDown;
		this.redraw();
	}

	public boolean isShowCircleOnDown() {
		return showCircleOnDown;
	}

	// ca affiche un gros rond cyan.
	public void setShowCircleOnDown(boolean showCircleOnDown) 
	{
		this.showCircleOnDown = showCircleOnDown;
		this.redraw();
	}

	public boolean isShowBorderOnDown() {
		return showBorderOnDown;
	}

	public void setShowBorderOnDown(boolean showBorderOnDown) 
	{
		// No rebuild happens here; the new value shows at the next rebuild, such as the next
		// press.
		this.showBorderOnDown = showBorderOnDown;
	}

	// fond du bouton en état non appuyé
	public int getColorFrame() 
	{
		return colorFrame;
	}
	
	public void setColorFrame(int colorFrame) 
	{
		this.colorFrame = colorFrame;
		this.redraw();
	}
	
    public int getColorFrameSelected() {
        return colorFrameSelected;
    }

    public void setColorFrameSelected(int colorFrameSelected) {
        this.colorFrameSelected = colorFrameSelected;
        this.redraw();
    }
	public int getColorBorder() {
		return colorBorder;
	}

	// couleur des bordures
	public void setColorBorder(int colorBorder) 
	{
		this.colorBorder = colorBorder;
		this.redraw();
	}

	public int getColorLight() {
		return colorLight;
	}

	public void setColorLight(int colorLight) 
	{
		this.colorLight = colorLight;
		this.redraw();
	}

	public int getColorShadow() {
		return colorShadow;
	}

	public void setColorShadow(int colorShadow) 
	{
		this.colorShadow = colorShadow;
		this.redraw();
	}

	public String getControlstring() {
		return controlstring;
	}

	/**
	 * Each character adds one bevel ring inside the previous one, drawn only while pressed; an
	 * empty string turns the rings off.
	 */
	public void setControlstring(String controlstring) 
	{
		this.controlstring = controlstring;
		this.redraw();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) 
	{
		this.visible = visible;
	}

    public boolean isRoundedBorder() {
        return roundedBorder;
    }

    public void setRoundedBorder(boolean roundedBorder) {
        this.roundedBorder = roundedBorder;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
    }

    public boolean isLock()
    {
        return lock;
    }

    public void setLock(boolean lock)
    {
        this.lock = lock;
        if (!lock)
            this.redraw();
    }

    /**
     * The old pixmap is disposed first so its bitmap is released, then an ARGB8888 one is built.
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
    
	/**
	 * Layers are painted in order, each over the last: frame, circle, rings, image, check image,
	 * caption. The frame, circle and rings come before canvas.scale, so only the later layers
	 * shrink when pressed.
	 */
	private Pixmap buildPixmap(Graphics.PixmapFormat format) 
	{
        Bitmap.Config config = null;
        if (format == Graphics.PixmapFormat.RGB565)
            config = Bitmap.Config.RGB_565;
        else if (format == Graphics.PixmapFormat.ARGB4444)
            config = Bitmap.Config.ARGB_4444;
        else
            config = Bitmap.Config.ARGB_8888;

        Paint paint = new Paint();
          Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            paint.setStyle(Paint.Style.FILL);
            if (down) paint.setColor(colorFrameSelected);
            else paint.setColor(colorFrame);
            if (roundedBorder) {
                RectF rectf = new RectF(0, 0, width, height);
                canvas.drawRoundRect(rectf, borderRadius, borderRadius, paint);
            } else
                canvas.drawRect(0, 0, width, height, paint);

            // The circle is painted over the frame fill, so it shows on an opaque frame too.
            paint.setColor(Color.argb(102, 48, 180, 229)); // Cyan 30B4E5
            // The radius is half the width, so on a button 100 wide and 60 high the circle reaches
            // 20 pixels past the top and bottom, where the bitmap clips it.
            if (showCircleOnDown && down)
            {
            	canvas.drawCircle(width/2, height/2, width / 2, paint);
            }

            // This block runs only while pressed, so inside it '+' always gives colorShadow on the
            // left and top and colorLight on the right and bottom, and '-' gives the reverse.
            if (down && showBorderOnDown && !controlstring.isEmpty()) {
                int colorStart = 0x00;
                int colorEnd = 0x00;
                // Ring b lies b+1 pixels in from the edges, e.g. with width 80 ring 0 uses x 1 and
                // 78 and ring 1 uses x 2 and 77.
                for (int b = 0; b < controlstring.length(); b++) {
                    if (controlstring.substring(b, b + 1).contentEquals("+")) {
                        if (down) {
                            colorStart = colorShadow;
                            colorEnd = colorLight;
                        } else {
                            colorStart = colorLight;
                            colorEnd = colorShadow;
                        }
                    }
                    if (controlstring.substring(b, b + 1).contentEquals(".")) {
                        colorStart = colorBorder;
                        colorEnd = colorBorder;
                    }
                    if (controlstring.substring(b, b + 1).contentEquals("-")) {
                        if (down) {
                            colorStart = colorLight;
                            colorEnd = colorShadow;
                        } else {
                            colorStart = colorShadow;
                            colorEnd = colorLight;
                        }

                    }
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0);
                    paint.setColor(colorStart);
                    // left
                    canvas.drawLine(b + 1, b + 1, b + 1, height - 2 - b, paint);
                    // top
                    canvas.drawLine(b + 1, b + 1, width - b - 2, b + 1, paint);

                    paint.setColor(colorEnd);
                    // right
                    canvas.drawLine(width - 2 - b, height - 2, width - 2 - b, b + 1, paint);
                    // bottom
                    canvas.drawLine(width - 1, height - 2 - b, b + 1, height - 2 - b, paint);
                }
            }

            // The paint still carries alpha 102 from the circle colour, and drawBitmap uses the
            // paint's alpha, so alpha is reset to opaque before the images are drawn.
            paint.setAlpha(0xFF);
            // Graphique
            Float scaleFactor = 1.0f;
            if (scaledOnDown && down) scaleFactor = 0.85f;  // On réduit proportionnellement pour cetrer.
            // Scaling is about the origin, so later coordinates are in scaled units and need the
            // offsets below to stay centred.
            canvas.scale(scaleFactor, scaleFactor);
            if (this.bitmap != null) {
                // Width 100 and a 60-wide image give x 20 when not pressed. Pressed,
                // Math.round(100 - 51) / 2 = 24, plus Math.round(7.5) = 8, gives 32 canvas units,
                // about 27 pixels after the 0.85 scale.
                int x = Math.round(width - (this.bitmap.getWidth() * scaleFactor)) / 2;
                int y = Math.round(height - (this.bitmap.getHeight() * scaleFactor)) / 2;
                if (scaledOnDown && down) {
                    x += (int) Math.round(width * 0.15 / 2.0);
                    y += (int) Math.round(height * 0.15 / 2.0);
                }
                canvas.drawBitmap(this.bitmap, x, y, paint);
            }
            if (this.checkBitmap != null && this.selected) {

                // Placed in scaled canvas units: with height 100 and a 20-high check image it sits
                // at x 5, y 75 when not pressed, and at x 4.25, y 75.75 canvas units when pressed.
                canvas.drawBitmap(this.checkBitmap, 5 * scaleFactor, height - this.checkBitmap.getHeight() - (5 * scaleFactor), paint);
            }

            // texte du bouton
            if (!caption.isEmpty() && !scaledOnDown) {
                // This branch runs only when scaledOnDown is false, so the canvas is unscaled;
                // selected picks the text colour.
                if (selected) {
                    paint.setColor(txtColorSelected);
                } else {
                    paint.setColor(txtColorUnSelected);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(typeface);
                if (down && scaledTextOnDown)
                    paint.setTextSize(textHeigth * 0.75f);
                else paint.setTextSize(textHeigth);
                paint.setAntiAlias(true);
                paint.setDither(true);

                Rect bounds = new Rect();
                paint.getTextBounds(caption, 0, caption.length(), bounds);
                // Text is left aligned by default, so x is half the free width: width 100, height
                // 50 and ink 40 by 12 start the text at 30 with its baseline at 31.
                canvas.drawText(caption, (this.width - bounds.width()) >> 1,
                        (this.height + bounds.height()) >> 1, paint);
            }

            if (!caption.isEmpty() && scaledOnDown) {
                if (selected) {
                    paint.setColor(txtColorSelected);
                } else {
                    paint.setColor(txtColorUnSelected);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(typeface);

                // Pressed, the size becomes 0.85 of textHeigth and the canvas scale applies on
                // top, so a textHeigth of 20 draws at 17 canvas units, about 14.5 pixels.
                paint.setTextSize(textHeigth * scaleFactor);

                paint.setAntiAlias(true);
                paint.setDither(true);

                Rect bounds = new Rect();
                // Pressed with width 100, Math.round(100 / 0.85f) is 118, so a caption 40 units
                // wide starts at x 39.
                paint.getTextBounds(caption, 0, caption.length(), bounds);
                // The centre in the scaled canvas's units.
                canvas.drawText(caption, (Math.round(this.width / scaleFactor) - bounds.width()) >> 1,
                        (Math.round(this.height / scaleFactor) + bounds.height()) >> 1, paint);
            }
            // format
            if (bitmap.getConfig() == Bitmap.Config.RGB_565)
                format = Graphics.PixmapFormat.RGB565;
            else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
                format = Graphics.PixmapFormat.ARGB4444;
            else
                format = Graphics.PixmapFormat.ARGB8888;
        }
        // Wraps the local bitmap drawn above, with a format read back from its configuration.
        return new AndroidPixmap(bitmap, format);
    }

    /**
     * Tests against the stored left and top; right and bottom are exclusive, so x = left + width
     * is outside.
     */
    public boolean isClicked(int x, int y){
    	return ptInRect(x, y, this.left, this.top, this.left + this.width, this.top + this.height);
    }
    
    /**
     * Only ACTION_DOWN, ACTION_UP and ACTION_MOVE have an effect; other values, such as pointer or
     * cancel actions, give berNone. A DOWN inside gives Armed and sets down, a MOVE outside then
     * gives Exit and clears it, and a later UP gives berNone because down is already false. A MOVE
     * inside while not down gives Entry but does not set down, so the UP that follows also gives
     * berNone.
     */
    public ButtonEventResult handleTouchEvent(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (isClicked(x, y)) {
                    setDown(true);
                    return ButtonEventResult.berButtonArmed;
                }
            }
            // Without this break, a DOWN outside the bounds would fall into the ACTION_UP case.
            break; 
            case MotionEvent.ACTION_UP: {
                if (isDown()) {
                    setDown(false);
                    return ButtonEventResult.berButtonShoot;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (isDown()) {
                    if (!isClicked(x, y)) {
                        setDown(false);
                        return ButtonEventResult.berButtonExit;
                    }
                } else if (isClicked(x, y))
                    return ButtonEventResult.berButtonEntry;
            }

        }
        return ButtonEventResult.berNone;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

	/**
	 * Half-open test: with left 10 and right 60, x from 10 to 59 hits and 60 misses.
	 */
	private static boolean ptInRect(int x, int y, int left, int top, int right, int bottom)
	{
		return (left <= x && x < right) && (top <= y && y < bottom);
	}
       
}
