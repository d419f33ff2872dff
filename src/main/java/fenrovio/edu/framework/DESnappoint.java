/*
 * Models a rectangular slot on screen that one DESprite can occupy. The sprite's top-left corner
 * is placed inside the slot according to a horizontal and a vertical alignment. setSprite and
 * reAlignSprite compute that corner from xPos, yPos, width, height and the sprite's current size.
 * linkSprite also records the slot in the sprite and clears that record on the sprite it
 * displaces, while unlinkSprite clears it and returns the sprite. The position and size setters do
 * not move an attached sprite, so reAlignSprite must follow them.
 */
package fenrovio.edu.framework;

import android.graphics.Point;
import android.graphics.Rect;

public class DESnappoint {
	 
	/**
	 * These set how an attached sprite sits inside the slot along each axis; both default to
	 * centered below.
	 */
	public enum SpriteHorizAlignment {shaLeft, shaCentered, shaRight};
	public enum SpriteVertiAlignment {svaTop, svaCentered, svaBottom}; 
	
	private int height;
	private int width;
	private int xPos;
	private int yPos;
	private int tag;
	private int ide;
	/**
	 * No constructor sets this, so it starts false.
	 */
	private boolean enabled;
	private boolean showInRuntime;
	private DESprite sprite;
	private SpriteHorizAlignment horizAlignment = SpriteHorizAlignment.shaCentered;
	private SpriteVertiAlignment vertiAlignment = SpriteVertiAlignment.svaCentered;
	
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getIde() {
		return ide;
	}

	public void setIde(int ide) {
		this.ide = ide;
	}

	public DESnappoint() {
		height = 0;
		width = 0;
		xPos = 0;
		yPos = 0;
		sprite = null;
		showInRuntime = false;
	}
	
	public DESnappoint(int xPos, int yPos, int width, int height) {
		this.height = height;
		this.width = width;
		this.xPos = xPos;
		this.yPos = yPos;
		sprite = null;
		showInRuntime = true;
	}

	/**
	 * Only the size is scaled and the position is used as given: width 100 with scaleS 1.5 becomes
	 * Math.round(150.0) = 150. A null scaleS throws NullPointerException on unboxing.
	 */
	public DESnappoint(int xPos, int yPos, int width, int height, Float scaleS, boolean showInRuntime) {
		this.height = Math.round(height * scaleS);
		this.width = Math.round(width * scaleS);
		this.xPos = xPos;
		this.yPos = yPos;
		sprite = null;
		this.showInRuntime = showInRuntime;
	}

	public DESnappoint(int xPos, int yPos, int width, int height, boolean showInRuntime) {
		this.height = height;
		this.width = width;
		this.xPos = xPos;
		this.yPos = yPos;
		sprite = null;
		this.showInRuntime = showInRuntime;
	}

	public SpriteHorizAlignment getHorizAlignment() {
		return horizAlignment;
	}

	public void setHorizAlignment(SpriteHorizAlignment horizAlignment) {
		this.horizAlignment = horizAlignment;
	}

	public SpriteVertiAlignment getVertiAlignment() {
		return vertiAlignment;
	}

	public void setVertiAlignment(SpriteVertiAlignment vertiAlignment) {
		this.vertiAlignment = vertiAlignment;
	}

	/**
	 * Clones the size and alignment of another slot at a new position with a new ide. The tag,
	 * enabled flag and sprite are not copied, and showInRuntime is always true.
	 */
	public DESnappoint(DESnappoint original, int ide, int xPos, int yPos) {
		this(xPos, yPos, original.getWidth(), original.getHeight(), true);
		this.horizAlignment = original.horizAlignment;
		this.vertiAlignment = original.vertiAlignment;
		this.ide = ide;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled; 
	}
	
	public Rect getRect() {
		return new Rect(xPos, yPos, xPos + width, yPos + height);	
	}
	
	/**
	 * -1 stands for no sprite attached.
	 */
	public int getSpriteTag() {
		if (sprite != null)
			return sprite.getTag(); 
		else 
			return -1;
	}
	
	public void setSpriteTag(int tag) {
		if (sprite != null)
			sprite.setTag(tag); 
	}
	
	public DESprite getSprite() {
		return sprite;
	}
	
	/**
	 * Only positions the sprite; it does not set the sprite's back-reference, which linkSprite
	 * does.
	 */
	public void setSprite(DESprite sprite) {
		this.sprite = sprite;
		// Alineación horizontal
		if (sprite != null) {
			switch (this.horizAlignment) {
			case shaLeft:
				this.sprite.setLeft(this.xPos);
				break;
			// With integer division, xPos 100, width 60 and sprite width 21 give 100 + 30 - 10 =
			// 120. A sprite wider than the slot gets a left edge before xPos.
			case shaCentered:
				this.sprite.setLeft((this.xPos+(this.width/2)) - (this.sprite.getWidth() / 2));
				break;
			case shaRight:
				this.sprite.setLeft((this.xPos+this.width) - this.sprite.getWidth());
				break;
			}
			// Alineación vertical
			switch (this.vertiAlignment) {
			case svaTop:
				this.sprite.setTop(this.yPos);
				break;
			case svaCentered:
				this.sprite.setTop((this.yPos+(this.height/2)) - (this.sprite.getHeight() / 2));
				break;
			case svaBottom:
				this.sprite.setTop((this.yPos+this.height) - this.sprite.getHeight());
				break;
			}
		}
	}
	
	/**
	 * Repeats the placement done by setSprite for the current sprite. Use it after the slot moves
	 * or resizes, the alignment changes, or the sprite's active image changes size.
	 */
	public void reAlignSprite() {
		if (this.sprite != null) {
			// Alineación horizontal
			switch (this.horizAlignment) {
			case shaLeft:
				this.sprite.setLeft(this.xPos);
				break;
			case shaCentered:
				this.sprite.setLeft((this.xPos+(this.width/2)) - (this.sprite.getWidth() / 2));
				break;
			case shaRight:
				this.sprite.setLeft((this.xPos+this.width) - this.sprite.getWidth());
				break;
			}
			// Alineación vertical
			switch (this.vertiAlignment) {
			case svaTop:
				this.sprite.setTop(this.yPos);
				break;
			case svaCentered:
				this.sprite.setTop((this.yPos+(this.height/2)) - (this.sprite.getHeight() / 2));
				break;
			case svaBottom:
				this.sprite.setTop((this.yPos+this.height) - this.sprite.getHeight());
				break;
			}
		}
	}
	
	/**
	 * sprite must not be null, since its setLinkedSnappoint is called without a check. The
	 * previous sprite keeps its position but loses its link to this slot.
	 */
	public void linkSprite(DESprite sprite) {
		if (this.sprite != null)
			this.sprite.setLinkedSnappoint(null);
		sprite.setLinkedSnappoint(this);
		setSprite(sprite);
	}
	
	/**
	 * Returns the detached sprite, or null if none was attached; the sprite keeps the coordinates
	 * last given to it.
	 */
	public DESprite unlinkSprite() {
		DESprite oldSprite = sprite;
		if (this.sprite != null)
			this.sprite.setLinkedSnappoint(null);
		sprite = null;
		return oldSprite; 
	}
	
	
	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	/**
	 * Halves truncate: width 5 at xPos 10 gives x 12.
	 */
	public Point centerPos() {
		return new Point(xPos + (width / 2), yPos + (height / 2));
	} 

	public Rect rect()
	{
	    return new Rect(xPos, yPos, xPos + width, yPos + height);
	}
	
	public boolean isShowInRuntime() {
		return showInRuntime;
	}

	public void setShowInRuntime(boolean showInRuntime) {
		this.showInRuntime = showInRuntime;
	}

}
