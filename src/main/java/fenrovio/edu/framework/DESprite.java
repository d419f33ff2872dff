/*
 * Represents a movable image whose top-left corner is left/top. Its size, hit area and pixels all
 * come from the pixmap at index activePixmap in its list. A DESnappoint sets left and top when it
 * aligns the sprite and stores itself through setLinkedSnappoint. With an empty list the size
 * reads as 0 by 0.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import java.util.ArrayList;

public class DESprite {
	private final ArrayList<Pixmap> pixmaps = new ArrayList<Pixmap>();
	private DESnappoint linkedToSnappoint;
	private int left;
	private int top;
	private int tag;
	private boolean enabled;
	private boolean visible;
	private String tagString;
	/**
	 * Starts at 0, and clearPixmap and clearPixmaps leave it unchanged. It must be set again with
	 * setActivePixmap once it no longer names an entry.
	 */
	private int activePixmap;
	
    /**
     * A null pixmap leaves the list empty. New sprites start visible and disabled, with tag 0 and
     * an empty tagString.
     */
    public DESprite(Pixmap pixmap) {
    	if (pixmap != null) {
    		pixmaps.add(pixmap);
    	}
		this.left = 0;
		this.top = 0;
		this.tag = 0;
		this.enabled = false;
		this.visible = true; 
		this.tagString = ""; 
	}

	/**
	 * The other fields keep Java defaults: visible false and tagString null.
	 */
	public DESprite() {
    	this.left = 0;
		this.top = 0;
	}

	/**
	 * The new list holds the same Pixmap objects, not copies. activePixmap starts at 0 and the
	 * snappoint link is not carried over.
	 */
	public DESprite(DESprite spriteToCopy) {
    	this.left = spriteToCopy.left;
		this.top = spriteToCopy.top;
		this.tag = spriteToCopy.tag;
		this.enabled = spriteToCopy.enabled;
		this.visible = spriteToCopy.visible;
		this.tagString = spriteToCopy.tagString;
    	for (int i=0; i<spriteToCopy.pixmaps.size(); i++)
    		pixmaps.add(spriteToCopy.getPixmap(i));
	}

	public int getLeft() {
		return left;
	}
	
	public void setLeft(int left) {
		this.left = left;
	}
	
	public int getTop() {
		return top;
	}
	
	public void setTop(int top) {
		this.top = top;
	}
	
	/**
	 * Halves use integer division: width 21 and centerX 100 give left 90.
	 */
	public void setCenter(int centerX, int centerY) {
		this.left = centerX - this.getWidth() / 2;
		this.top = centerY - this.getHeight() / 2;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled; 
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible; 
	}
	
	public int getTag() {
		return tag;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public String getTagString() {
		return tagString;
	}
	
	public void setTagString(String tagString) {
		this.tagString = tagString;
	}
	
	public int getWidth() {
		if (pixmaps.size() > 0)
			return pixmaps.get(activePixmap).getWidth();
		else
			return 0;
	}
	
	public int getHeight() {
		if (pixmaps.size() > 0)
			return pixmaps.get(activePixmap).getHeight();
		else
			return 0;
	}
	
	public Rect getRect() {
		return new Rect(this.left, this.top, this.left + this.getWidth(), this.top + this.getHeight());
	}
	
	public Pixmap getPixmap() {
		return pixmaps.get(activePixmap);
	}

	public Pixmap getPixmap(int index) {
		if (index >= pixmaps.size())
	         throw new IndexOutOfBoundsException("Invalid index "+index+", size is "+pixmaps.size());
		return pixmaps.get(index);
	}

	/**
	 * Always replaces slot 0, whichever pixmap is active; on an empty list it adds one.
	 */
	public void setPixmap(Pixmap pixmap) {
		if (pixmaps.size() > 0) 
			pixmaps.set(0, pixmap);
		else 
			pixmaps.add(pixmap);
	}

	public void addPixmap(Pixmap pixmap) {
		pixmaps.add(pixmap);
	}

	int getActivePixmap() {
		return activePixmap;
	}
	
	public void setActivePixmap(int index) {
		if (index >= pixmaps.size())
	         throw new IndexOutOfBoundsException("Invalid index "+index+", size is "+pixmaps.size());
		this.activePixmap = index;
	}

	/**
	 * Takes a relative step that setActivePixmap bounds-checks: active 2 with increment -1 selects
	 * 1.
	 */
	public void changeActivePixmap(int increment) {
		this.setActivePixmap(this.getActivePixmap() + increment);
	}

	public void clearPixmap(int index) {
		if (index < pixmaps.size())
			pixmaps.remove(index);
	}
	
	public void clearPixmaps() {
		pixmaps.clear();
	}
	
	/**
	 * Only exact ARGB matches are replaced, so a pixel that differs only in alpha is kept. The
	 * recolored image is a new ARGB_8888 bitmap stored through setPixmap, and the active slot must
	 * hold an AndroidPixmap.
	 */
	public void changeColor(int originalColor, int newColor) {
		Bitmap bitmap = Bitmap.createBitmap(((AndroidPixmap)pixmaps.get(activePixmap)).bitmap);
		if (bitmap != null)
		{
		    int width = bitmap.getWidth();
		    int height = bitmap.getHeight();
		    int[] pixels = new int[width * height];
		    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		    for (int i = 0; i < pixels.length; i++){
		    	if (pixels[i] == originalColor)
		        {
		            pixels[i] = newColor;
		        }
		    }
		    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		    setPixmap(new AndroidPixmap(newBitmap, Graphics.PixmapFormat.ARGB8888));
		}		
	}
	
	/**
	 * Bounds are half-open: left 10 and width 20 accept x from 10 to 29 but not 30.
	 */
	public boolean ptInSprite(int x, int y) {
	    if ((left <= x) && (x < left + getWidth()))
	        if ((top <= y) && (y < top + getHeight()))
	            return true;
	    return false;
	}
	
	/**
	 * x and y are bitmap coordinates, so subtract left and top from a screen point first. Returns
	 * 0 when there are no pixmaps.
	 */
	public int getPixel(int x, int y) {
		if (pixmaps.size() > 0)
			return ((AndroidPixmap)pixmaps.get(activePixmap)).bitmap.getPixel(x, y);
		else
			return 0;
	}

	public void setLinkedSnappoint(DESnappoint snappoint) {
		linkedToSnappoint = snappoint; 
	}

}
