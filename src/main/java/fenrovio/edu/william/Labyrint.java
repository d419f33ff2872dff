/*
 * Generates a random maze on construction by carving passages depth-first from the start cell,
 * recording each cell's open sides as bits in maze[x][y]. solveMaze later walks those passages
 * between two cells, adding tried-exit bits to the same array and leaving the route on the paths
 * stack. A second call sees the marks left by the first.
 */
package fenrovio.edu.william;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

public class Labyrint {

	private final int sizeX;
	private final int sizeY;
	private final int startPosX;
	private final int startPosY;
	
    /**
     * Each direction carries a passage bit and a grid step; y grows downward, so Top moves to y-1.
     * opposite is set in a static block because a constant cannot refer to a later constant in its
     * own constructor arguments.
     */
    private enum Maze {
        Top    (1,   0,  -1),
        Bottom (2,   0,  1),
        Right  (4,   1,  0),
        Left   (8,  -1,  0);
        Maze opposite;
        static {
            Top.opposite = Bottom;
            Bottom.opposite = Top;
            Right.opposite = Left;
            Left.opposite = Right;
        }
        final int bit, dx, dy;
        Maze(int bit, int dx, int dy) {
            this.bit = bit;
            this.dx = dx;
            this.dy = dy;
        }
    }

	/**
	 * Indexed [x][y]. Bits 1, 2, 4 and 8 are open passages Top, Bottom, Right and Left, and
	 * solveMaze adds 16, 32, 64 and 128 for the same sides once they are tried.
	 */
	public final int[][] maze;
    /**
     * After a successful solveMaze, holds the route's cells from the start up to but not including
     * the end cell.
     */
    public final Stack<Point> paths; 

    public Labyrint(int sizeX, int sizeY, int startPosX, int startPosY) {
    	paths = new Stack<Point>();    	
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startPosX = startPosX;
        this.startPosY = startPosY;
        maze = new int[sizeX][sizeY];
        generateMaze(this.startPosX, this.startPosY);
    }
    
    public int getSizeX() {
		return this.sizeX;
	}
	
	public int getSizeY() {
		return this.sizeY;
	}
	
	/**
	 * A cell is entered only while it is still 0, so each one is carved into once and there is
	 * exactly one route between any two cells. Recursion depth can reach the number of cells.
	 */
	private void generateMaze(int cx, int cy) {
		Maze[] dirs = Maze.values();
		// Arrays.asList writes through to dirs, so this shuffles the array itself.
		Collections.shuffle(Arrays.asList(dirs));
        for(Maze dir : dirs) {
            int nx = cx + dir.dx;
            int ny = cy + dir.dy;
            if(between(nx, sizeX) && between(ny, sizeY)
                    && (maze[nx][ny] == 0)) {
                maze[cx][cy] |= dir.bit;
                maze[nx][ny] |= dir.opposite.bit;
                generateMaze(nx, ny);
            }
        }
    }
	
	// Walks the open passages, marking tried exits (16/32/64/128) and backtracking via the paths stack
	public void solveMaze(Point startPosition, Point endPosition) {
	    int px = startPosition.x;
	    int py = startPosition.y;
	    int nx, ny;
	    while (!((px == endPosition.x) && (py == endPosition.y))) {
	    	boolean foundNext = false;
	    	while ((!foundNext)) {
		    	// The neighbor's opposite bit is set too, so after stepping the walker will not
		    	// take the passage back.
		    	if (((maze[px][py] & Maze.Top.bit) == (Maze.Top.bit)) && ((maze[px][py] & 16) != (16))) {
			    	maze[px][py] |= 16;
			    	ny = py - 1;
			    	if ((between(px, sizeX)) && (between(ny, sizeY))) {
			    		maze[px][ny] |= 32;
			    	}
			    	paths.push(new Point(px, py));
			    	py--;
		    		foundNext = true;
		    	}
		    	else if (((maze[px][py] & Maze.Bottom.bit) == (Maze.Bottom.bit)) && ((maze[px][py] & 32) != (32))) {
			    	maze[px][py] |= 32;
			    	ny = py + 1;
			    	if ((between(px, sizeX)) && (between(ny, sizeY))) {
			    		maze[px][ny] |= 16;
			    	}
			    	paths.push(new Point(px, py));
			    	py++;
		    		foundNext = true;
		    	}
		    	else if (((maze[px][py] & Maze.Right.bit) == (Maze.Right.bit)) && ((maze[px][py] & 64) != (64))) {
			    	maze[px][py] |= 64;
			    	nx = px + 1;
			    	if ((between(nx, sizeX)) && (between(py, sizeY))) {
			    		maze[nx][py] |= 128;
			    	}
			    	paths.push(new Point(px, py));
			    	px++;
		    		foundNext = true;
		    	}
		    	else if (((maze[px][py] & Maze.Left.bit) == (Maze.Left.bit)) && ((maze[px][py] & 128) != (128))) {
			    	maze[px][py] |= 128;
			    	nx = px - 1;
			    	if ((between(nx, sizeX)) && (between(py, sizeY))) {
			    		maze[nx][py] |= 64;
			    	}
			    	paths.push(new Point(px, py));
			    	px--;
		    		foundNext = true;
		    	}
		    	else {
		    		// At a dead end the walker returns to the previous cell; an empty stack means
		    		// the end is unreachable.
		    		if (!paths.isEmpty()) {
		    			Point p = paths.pop();
		    			px = p.x;
		    			py = p.y;
		    		}
		    		else {
		    			return;
		    		}
		    	} 		
	    	}
	    }
    }

	private static boolean between(int v, int max) {
        return (v >= 0) && (v < max);
    }
}
