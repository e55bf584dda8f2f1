package app.tiles;

/**
 * Walks over the level cells covered by a sprite's collision box, examining
 * cell attributes and marking the sprite ready or blocked.
 */
public class TileWalker{
	private FixedPoint	startX	= new FixedPoint();
	private FixedPoint	endX	= new FixedPoint();
	private FixedPoint	startY	= new FixedPoint();
	private FixedPoint	endY	= new FixedPoint();
	Level				level;
	private Sprite2		sprite;
	private int			width;
	private int			height;
	
	public TileWalker( Level level, Sprite2 sprite, int tileWidth, int tileHeight ){
		this.level = level;
		this.sprite = sprite;
		this.width = tileWidth;
		this.height = tileHeight;
	}
	
	/**
	 * Sets new bounding rectangle.
	 * Function will convert sprite coordinates to cell coordinates and fractional values.
	 */
	public final void setBounds( int x, int y, int width, int height ){
		// Start is the cell of the first pixel and end the cell of the last pixel (x+width-1). For
		// example, tile width 16, x 16 and width 16 give 1:0 to 1:15, so the box stays in one
		// cell.
		startX.set( x / this.width, x % this.width );
		startY.set( y / this.height, y % this.height );
		endX.set( (x + width - 1) / this.width, (x + width - 1) % this.width );
		endY.set( (y + height - 1) / this.height, (y + height - 1) % this.height );
	}
	
	public final void visitCell( int type, int side, int x, int y, boolean restore ){
		// Cells outside the level count as blocked, so the map border acts as a wall.
		if( y < 0 || y >= level.rows || x < 0 || x >= level.cols )
			sprite.markBlocked( type, side, x, y, restore );
		else
			sprite.updateReadyAt( type, side, x, y, level.tileAt( x, y ), restore );
	}
	
	public final void visitRow( int type, int side, int startX, int endX, int y, boolean restore ){
		for( int x = startX; x <= endX; x++ )
			visitCell( type, side, x, y, restore );
	}
	
	public final void visitColumn( int type, int side, int x, int startY, int endY, boolean restore ){
		for( int y = startY; y <= endY; y++ )
			visitCell( type, side, x, y, restore );
	}
	
	/**
	 * Walks over the edges of the collision box that have crossed into a new cell.
	 * Returns false if any of cells it comes across are obstructed.
	 * 
	 * @return true if the crossed edges are on free space.
	 */
	public final boolean sweepBorders( boolean restore ){
		// Only edges whose last add wrapped into a new cell are visited. A move inside the current
		// cells visits nothing and leaves the sprite ready. Each axis checks just one edge.
		sprite.markReady( 1, restore );
		if( startX.sign < 0 )
			visitColumn( 1, 1, startX.whole, startY.whole, endY.whole, restore );
		else if( endX.sign > 0 )
			visitColumn( 1, 2, endX.whole, startY.whole, endY.whole, restore );
		if( startY.sign < 0 )
			visitRow( 1, 3, startX.whole, endX.whole, startY.whole, restore );
		else if( endY.sign > 0 )
			visitRow( 1, 4, startX.whole, endX.whole, endY.whole, restore );
		return sprite.isReady( 1, restore );
	}
	
	public final boolean runSweep( boolean restore ){
		sprite.markReady( 0, restore );
		sweepBorders( restore );
		return sprite.isReady( 0, restore );
	}
	
	public final void moveX( int x ){
		startX.add( x, width );
		endX.add( x, width );
	}
	
	public final void moveY( int y ){
		startY.add( y, height );
		endY.add( y, height );
	}
	
	public final void move( int x, int y ){
		moveX( x );
		moveY( y );
	}
	
	/**
	 * Moves and re-calculates cell that are used in collision test.
	 * Only edges that have crossed into new cells are examined.
	 * The move is undone if it is blocked or if restore is set.
	 * 
	 * @param x horizontal movement
	 * @param y vertical movement
	 * @return true if the moved box is free of obstacles.
	 */
	public final boolean moveAndCheck( int x, int y, boolean restore ){
		// The move comes first because the sweep reads the signs set by add. Undoing with the
		// negated move restores whole and frac exactly, and leaves the signs pointing the other
		// way.
		move( x, y );
		boolean ready = runSweep( restore );
		if( !ready || restore )
			move( -x, -y );
		return ready;
	}
	
	public final String toString(){
		return "{[" + startX + ";" + startY + "][" + endX + ";" + endY + "]} w=" + width + " h=" + height;

	}
}
