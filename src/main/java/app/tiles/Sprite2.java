package app.tiles;

import app.game.ShortArrayIo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Drawable game entity.
 * Sprites have collision boxes that are used for movement and overlap checks.
 */
public class Sprite2{
	/** Index of the sprite class used to create this sprite */
	public byte							typeId;
	
	/** Index to resource data */
	protected short						resourceIndex;
	
	/** visible or invisible state */
	private boolean						visible			= true;
	
	/** x pixel position */
	private short						posX;
	
	/** y pixel position */
	private short						posY;
	
	/** symbolic name of the sprite */
	public String						name;
	
	/**
	 * Single-entry sequence used when one frame table is selected directly.
	 */
	private short[] defaultSequence	= { 0 };
	
	/**
	 * Default or current sequence associated with this sprite.
	 * Position in the sequence is specified by <code>sequenceIndex</code> variable.
	 */
	private short[]						sequence	= defaultSequence;
	
	/**
	 * Index of the sequence, used when sequence is alternated.
	 */
	private short						sequenceIndex;
	
	/**
	 * Frame number within one sequence.
	 */
	private short						frameIndex;
	
	private short						currentFrame;

	/** Level */
	public Level						level;
	
	public TileWalker					mover;
	public short[]						attributes;
	
	/** Frame tables of this sprite's resource. */
	public short[][][] frameTable;
	public boolean[] frameBlocked;
	/** Current frame table, used by animation routine */
	private short[][]					frames;
	
	/** Size of sprite frame */
	private short						frameWidth;
	private short						frameHeight;
	
	/**
	 * Sprite's collision bounding box.
	 * Rectangle with these properties is positioned at current sprite position
	 * plus top left offset and its dimensions are sprite dimensions plus
	 * box width and height.
	 */
	private short						hitOffsetX;
	private short						hitOffsetY;
	private short						hitWidth;
	private short						hitHeight;
		
	/** True while none of the examined cells is blocked. */
	public boolean				ready			= true;

	/**
	 * Sprite paused state. Paused sprites can not be animated.
	 */
	private boolean						paused				= false;
	
	/**
	 * If true, the sequence is played through once and then the requested
	 * sequence is started; otherwise the next sequence step is collision tested.
	 */
	public boolean						looping				= false;

	/** Animation frame offset, in case there are more then 1 cycles in directions */
	public int							frameOffset			= 0;
	
	short								pendingIndex;
	boolean								nextRequested;
	boolean								finished;

	public void attachLevel( Level level ){
		this.level = level;
		attributes = ResourceLoader.attributes[resourceIndex];
		frameTable = ResourceLoader.frameData[resourceIndex];
		frameBlocked = ResourceLoader.flags[resourceIndex];
		// Only frameTable is needed to select frames here, so the sizes below can be read
		// afterwards.
		setSequence( sequence, sequenceIndex, frameIndex );
		
		frameWidth = attributes[3];
		frameHeight = attributes[4];
		hitOffsetX = attributes[5];
		hitOffsetY = attributes[6];
		hitWidth = attributes[7];
		hitHeight = attributes[8];

		// The walker needs the hit box fields above, and updateCollider needs the walker.
		mover = new TileWalker( level, this, ResourceLoader.tileWidth, ResourceLoader.tileHeight );
		updateCollider();
	}

	public final short getPosX(){
		return posX;
	}

	public final short getPosY(){
		return posY;
	}
	
	public final void setVisible( boolean visible ){
		this.visible = visible;
	}
	
	public final boolean isVisible(){
		return visible;
	}
	
	/**
	 *
	 * Compares collision bounding rectangle with the given rectangle.
	 * 
	 * @return true if rectangle intersects with collision bounds
	 * of this sprite.
	 */
	public final boolean intersects( short x, short y, short width, short height ){
		int ahox = posX + hitOffsetX;
		int ahoy = posY + hitOffsetY;
		int ahw = frameWidth + hitWidth;
		int ahh = frameHeight + hitHeight;
		
		// Edges that only touch do not overlap; a box at 0 with width 16 and one at 16 do not
		// intersect.
		return (ahox + ahw > x) && (ahoy + ahh > y) && (ahox < x + width) && (ahoy < y + height);
	}
	
	public final boolean collidesWith( Sprite2 s ){
		return intersects( (short)(s.posX + s.hitOffsetX), (short)(s.posY + s.hitOffsetY), (short)(s.frameWidth + s.hitWidth),
				(short)(s.frameHeight + s.hitHeight) );
	}
	
	/**
	 * Walker and position move together with no collision test. add keeps the cells in step, so
	 * setBounds is not needed.
	 */
	public final void translate( short x, short y ){
		mover.move( x, y );
		posX += x;
		posY += y;
	}

	/** Updates sprite collision box size and position information after last move */
	final public void updateCollider(){
		mover.setBounds( posX + hitOffsetX, posY + hitOffsetY, frameWidth + hitWidth, frameHeight + hitHeight );
	}

	/** Sets frame set to be used for animation. */
	public final void updateFrames(){
		if( sequence == null ) return;
		// The sequence entry plus frameOffset picks the frame table.
		frames = frameTable[sequence[sequenceIndex] + frameOffset];
	}
	
	public final void setSequence( short[] sequence, short sequenceIndex, short frameIndex ){
		this.sequence = sequence;
		this.sequenceIndex = sequenceIndex;
		this.frameIndex = frameIndex;
		updateFrames();
	}
	
	public final void setSingleFrame( short frameBindingIndex, short frameIndex ){
		// The one-entry array is shared and rewritten in place, replacing whatever sequence was
		// set.
		defaultSequence[0] = frameBindingIndex;
		setSequence( defaultSequence, (short)0, frameIndex );
	}

	public final void setFrame( short frame ){
		currentFrame = frame;
	}
	
	public final short getFrame(){
		return currentFrame;
	}
	
	public final void markReady( int type, boolean step ){
		ready = true;
	}
	
	public void updateReadyAt( int type, int side, int x, int y, int tile, boolean step ){
		// Once a blocked tile is seen, the flag stays false until markReady. The tile value
		// indexes frameBlocked.
		if( ready ) ready = !frameBlocked[tile];
	}
	
	public final void markBlocked( int type, int side, int x, int y, boolean step ){
		ready = false;
	}
	
	public final boolean isReady( int type, boolean step ){
		return ready;
	}

	public final short takeRequest(){
		nextRequested = true;
		// Once finished, no further sequence is handed out.
		if( finished ) pendingIndex = -1;
		return pendingIndex;
	}
	
	/**
	 * Starts the requested sequence, if there is one.
	 */
	public final void playRequested(){
		short index = takeRequest();
		if( index < 0 ) return;
		setSingleFrame( index, (short)0 );
	}
	
	/**
	 * Starts the requested sequence, or clears the current one if none is requested.
	 */
	public final void playRequestedOrStop(){
		short index = takeRequest();
		if( index < 0 ){
			sequence = null;
			return;
		}
		setSingleFrame( index, (short)0 );
	}
	
	public final boolean tryStep( short[][] cur ){
		short moveX = cur[0][0];
		short moveY = cur[0][1];
		// Tests the first step of the next table and always undoes it; the sprite does not move
		// here.
		return mover.moveAndCheck( moveX, moveY, true );
	}
	
	public final void advanceSequence( int oldIndex ){
		if( !looping ){
			// The sequence advances only if the next table's first step is free. Otherwise the
			// current table repeats.
			short nextIndex = (short)((oldIndex + 1) % sequence.length);
			if( tryStep( frameTable[sequence[nextIndex] + frameOffset] ) ){
				sequenceIndex = nextIndex;
				updateFrames();
				return;
			}
		}else{
			sequenceIndex++;
			// At the end of a looping sequence, the requested sequence starts or the sequence is
			// cleared.
			if( sequenceIndex >= sequence.length ){
				sequenceIndex = 0;
				updateFrames();
				playRequestedOrStop();
			}else updateFrames();
		}
	}
	
	public final void stepBack(){
		if( !looping ){
			frameIndex = 0;
			// Adding the length keeps the modulo non-negative; e.g. length 4, index 0 gives 3.
			sequenceIndex = (short)((sequenceIndex + sequence.length - 1) % sequence.length);
			updateFrames();
		}else{
			// A blocked looping sprite drops its sequence, so the next animate starts the
			// requested one.
			sequence = null;
		}
	}

	/**
	 * Advances the animation by one frame, moving the sprite if the move is free,
	 * or stepping back in the sequence if it is blocked.
	 * Without a sequence, the requested one is started.
	 */
	public void animate(){
		if( sequence == null ) playRequested();
		else if( !paused ){
			// Each frame entry holds x move, y move and displayed frame.
			short[] cur = frames[frameIndex];
			short moveX = cur[0];
			short moveY = cur[1];
			// With restore false, a free move keeps the walker moved, so the position is updated
			// to match. A blocked move is undone inside the walker.
			boolean canMove = mover.moveAndCheck( moveX, moveY, false );
			if( canMove ){
				posX = (short)(posX + moveX);
				posY = (short)(posY + moveY);
				setFrame( cur[2] );
				frameIndex++;
				if( frameIndex >= frames.length ){
					frameIndex = 0;
					advanceSequence( sequenceIndex );
				}
			}else stepBack();
		}
	}

	public final void saveState( DataOutputStream out ) throws IOException{
		out.writeByte( typeId );
		out.writeShort( resourceIndex );
		out.writeBoolean( visible );
		out.writeShort( posX );
		out.writeShort( posY );
		ShortArrayIo.writeShortArray( out, sequence, true );
		// Indices and frame are written as single bytes, so values outside the byte range do not
		// round-trip.
		out.writeByte( sequenceIndex );
		out.writeByte( frameIndex );
		out.writeByte( currentFrame );
		out.writeUTF( name );
	}
	
	/**
	 * typeId is not read here; readSprite reads it first to pick the class.
	 */
	public final void loadState( DataInputStream in ) throws IOException{
		resourceIndex = in.readShort();
		visible = in.readBoolean();
		posX = in.readShort();
		posY = in.readShort();
		sequence = ShortArrayIo.readShortArray( in, true );
		sequenceIndex = in.readByte();
		frameIndex = in.readByte();
		currentFrame = in.readByte();
		name = in.readUTF();
	}
	
	/**
	 * Loads sprite from memory stream (or data input stream, in certain cases).
	 * 
	 * @param in
	 *            data stream containing sprite data
	 * @return new sprite loaded from this stream
	 */
	public static final Sprite2 readSprite( DataInputStream in, Level level ){
		try{
			byte typeId = in.readByte();
			Sprite2 s = ResourceLoader.newSprite( typeId );
			s.typeId = typeId;
			s.loadState( in );
			// Attaching needs resourceIndex and the sequence loaded above.
			s.attachLevel( level );
			return s;
		}catch( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
	
	public final boolean isPaused(){
		return this.paused;
	}
	
	public final void setPaused( boolean pause ){
		this.paused = pause;
	}
}
