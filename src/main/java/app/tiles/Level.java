/*
 * Holds a level's tile grid and its sprites, advances the sprites and checks their overlaps on
 * each update, and reads or writes itself on a stream. readLevel consumes the type byte and
 * creates the matching subclass through ResourceLoader. Then read fills in the rest in the order
 * write produced it: version, tile matrix, sprite count, sprites, title and notes.
 */
package app.tiles;

import app.game.ShortArrayIo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Level{
	public int			formatVersion	= 1;

	public byte				typeId;
	
	public short[][]		tiles;
	public short			cols;
	public short			rows;

	public String			title;
	public String			notes;

	/** Race phase: 0 waits for the start lights, 1 runs. A level starts running. */
	public short			state	= 1;

	/**
	 * Counts the '|' separators first to size the result, so n separators give n+1 parts; "a|b||"
	 * yields "a", "b", "", "", and a string without separators yields itself.
	 */
	public static final String[] split( String str ){
		String[] s;
		int occurance = 0;
		int nextIndex = 0;
		do{
			nextIndex = str.indexOf( "|", nextIndex );
			if( nextIndex < 0 ) break;
			occurance++;
			nextIndex++;
		}while( true );
		s = new String[++occurance];
		nextIndex = 0;
		for( int a = 0; a < occurance; a++ ){
			int ind2 = str.indexOf( "|", nextIndex );
			if( ind2 < 0 ){
				s[a] = str.substring( nextIndex );
				break;
			}
			s[a] = str.substring( nextIndex, ind2 );
			nextIndex = ind2 + 1;
		}
		return s;
	}

	short[]					tileIndex	= new short[128];
	private Sprite2[] sprites;

	/**
	 * Creates the level, setting its parameters.
	 * 
	 * @param tiles
	 *            background tiled map
	 * @param sprites
	 *            sprites that are placed within level
	 */
	public final void init( short[][] tiles, Sprite2[] sprites ){
		this.tiles = tiles;
		// The column count comes from the first row, so the grid needs at least one row; cells are
		// addressed as tiles[row][column].
		cols = (short)this.tiles[0].length;
		rows = (short)this.tiles.length;
		// Rebuilds the identity index with one more slot than the current array, so on a fresh
		// level it maps 0..128 to themselves.
		buildTileIndex( tileIndex.length );
		this.sprites = sprites;
	}

	public final void buildTileIndex( int colNum ){
		tileIndex = new short[colNum + 1];
		for( int a = 0; a < colNum + 1; a++ )
			tileIndex[a] = (short)a;
	}
	
	public final int  tileAt( int x, int y ){
		return tiles[y][x];
	}
	
	final public int getSpriteCount(){
		return sprites.length;
	}
	
	final public Sprite2 getSprite( int index ){
		return sprites[index];
	}

	public final void onOverlap( Sprite2 s1, Sprite2 s2 ){
	}

	public void checkOverlaps(){
		for( int a = 0; a < sprites.length; a++ ){
			Sprite2 s = sprites[a];
			// Each unordered pair of visible sprites is tested once, because the inner loop starts
			// after the outer index.
			if( s.isVisible() ) for( int b = a + 1; b < sprites.length; b++ )
				if( sprites[b].isVisible() && s.collidesWith( sprites[b] ) )
					onOverlap( s, sprites[b] );
		}
	}
	
	final public void updateSprites(){
		for( int a = 0; a < sprites.length; a++ ){
			Sprite2 sprite = sprites[a];
			if( sprite.isVisible() ) sprite.animate();
		}
	}
	
	final public void update(){
		// Sprites move before the overlap pass, so overlaps reflect the new positions.
		updateSprites();
		checkOverlaps();
	}
	
	public void write( DataOutputStream out ) throws IOException{
		out.writeByte( typeId );
		out.writeShort( formatVersion );
		ShortArrayIo.writeShortMatrix( out, tiles, true );
		out.writeShort( sprites.length );
		for( int a = 0; a < sprites.length; a++ )
			sprites[a].saveState( out );
		out.writeUTF( title );
		out.writeUTF( notes );
	}
	
	public void read( DataInputStream in ) throws IOException{
		formatVersion = in.readShort();
		short[][] tiles = ShortArrayIo.readShortMatrix( in, true );
		int spriteNum = in.readShort();
		Sprite2[] sprites = new Sprite2[spriteNum];
		// init runs before the sprites are read so the grid is ready when each sprite attaches to
		// this level; the array is then filled in place.
		init( tiles, sprites );
		for( int a = 0; a < spriteNum; a++ )
			sprites[a] = Sprite2.readSprite( in, this );
		title = in.readUTF();
		notes = in.readUTF();
	}
	
	/**
	 * Loads level from memory stream (or data input stream, in certain cases).
	 * 
	 * @param in
	 *            data stream containing level data
	 * @return new level loaded from this stream
	 */
	public static final Level readLevel( DataInputStream in ){
		try{
			byte typeId = in.readByte();
			Level s = ResourceLoader.newLevel( typeId );
			s.typeId = typeId;
			s.read( in );
			return s;
		}catch( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
}
