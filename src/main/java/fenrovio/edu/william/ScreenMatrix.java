/*
 * Places cols x rows points evenly over a rectangle, with the first and last column and row on its
 * edges; the constructors shrink the rectangle first, and getElement maps a row-major index to a
 * point.
 */
package fenrovio.edu.william;

import android.graphics.Point;
import android.graphics.Rect;

//-------------------------------------------------------
// Declaration of class ScreenMatrix
// A matrix-subdivision grid of a rectangle
// The grid matrix has cols x rows elements. You can retrieve a grid cell coordinates
// using the getElement cell indexes

 class ScreenMatrix
{
    private final int cols;
    private final int rows;
    private final int glueHoriz;
    private final int glueVerti;
    private final Rect internalRect;


    /**
     * Rect.inset shrinks the given Rect in place by the margins on each side; the reference is
     * kept, so the caller's Rect changes too.
     */
    public ScreenMatrix(Rect internalRect, int cols, int rows, int marginHorizontal, int marginVertical) {
        super();
        this.cols = cols;
        this.rows = rows;
        this.glueHoriz = marginHorizontal;
        this.glueVerti = marginVertical;
        this.internalRect = internalRect;
        this.internalRect.inset(marginHorizontal,marginVertical);
    }

    public ScreenMatrix(Rect internalRect, int cols, int rows, int marginHorizontal, int marginVertical, boolean marginCentered) {
        super();
        this.cols = cols;
        this.rows = rows;
        this.glueHoriz = marginHorizontal;
        this.glueVerti = marginVertical;
        this.internalRect = internalRect;
        // Leaves a width of glueHoriz*(cols-1), so points sit glueHoriz apart and centred; e.g.
        // width 400, cols 5, glue 50 insets 100 per side.
        this.internalRect.inset((this.internalRect.width() -( this.glueHoriz *(cols-1))) / 2,(this.internalRect.height()-(this.glueVerti * (rows-1))) / 2);
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public Point getElement(int matrixIndex) {
        Point tempPoint = new Point();
        if (cols>1) {
            // Integer division; e.g. left 10, width 200, cols 5, index 7 gives column 2 and x = 10
            // + 400/4 = 110.
            tempPoint.x = internalRect.left + (internalRect.width() * (matrixIndex % cols)) / (cols-1);
        }
        else {
            tempPoint.x = internalRect.left;
        }
        if (rows>1) {
            tempPoint.y = internalRect.top + (internalRect.height() * (matrixIndex / cols)) / (rows-1);
        }
        else {
            tempPoint.y = internalRect.top;
        }
        return tempPoint;
    }

    public Point getElement(int row, int col) {
        return getElement(row * cols + col);
    }
}
