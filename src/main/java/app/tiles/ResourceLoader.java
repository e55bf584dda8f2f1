/*
 * Reads one "/resources" stream: a header of entry lengths, from which offsets are stored so an
 * entry can later be fetched by reopening the stream, then per-resource tables that sprites share
 * through static fields. The first count entries precede the levels. As the game model it owns the
 * current level, loading it in selectLevel or readState and notifying "DCCL" and "DCIL", while
 * updateLevel steps it and notifies "DCM". The constructor must run before the static loaders.
 */
package app.tiles;

import app.game.GameModel;
import app.game.ShortArrayIo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResourceLoader extends GameModel{
	public static final byte[]	header								= { 3, 0 };							//version 3.0
	
	private static short[]		lengths;
	private static int[]		offsets;
	public static short			count;
	public static short			tileWidth;
	public static short			tileHeight;
	public static short[][]		attributes;
	public static short[][][][]	frameData;
	public static boolean[][]	flags;
	public static String[]		names;
	private static ResourceLoader	instance;
	/**
	 * These are indexed by type id and created with newInstance, so each class needs a public
	 * no-argument constructor.
	 */
	private static Class[]			levelClasses;
	private static Class[]			spriteClasses;

	/** Level ID */
	public short			levelId;
	public Level				level;
	public app.game.GameState		gameState;
	
	/**
	 * @param levelClasses
	 *            level classes, indexed by level type id
	 * @param spriteClasses
	 *            sprite classes, indexed by sprite type id
	 */
	public ResourceLoader( Class[] levelClasses, Class[] spriteClasses ){
		// instance is set before openResources, which reads through it; if loading fails, the
		// tables stay unset.
		try{
			instance = this;
			this.levelClasses = levelClasses;
			this.spriteClasses = spriteClasses;
			readHeader( openResources() );
		}catch( Exception _e ){
			System.err.println( "No resources." );
		}
	}
	
	public static final int getLevelCount(){
		// Entries past count are levels; for example, 10 entries with count 3 give 7 levels.
		return lengths.length - count;
	}
	
	public static final Sprite2 newSprite( int id ){
		try{
			return (Sprite2)spriteClasses[id].newInstance();
		}catch( Throwable e ){
			e.printStackTrace();
			return null;
		}
	}
	
	public static final Level newLevel( int id ){
		try{
			return (Level)levelClasses[id].newInstance();
		}catch( Throwable e ){
			e.printStackTrace();
			return null;
		}
	}
	
	public static final byte[] readEntry( DataInputStream in, int index ){
		try{
			// Skips to the entry by reading its offset into a discarded buffer, then closes the
			// stream, so each read needs a freshly opened one.
			in.readFully( new byte[offsets[index]] );
			byte[] resourceData = new byte[lengths[index]];
			in.readFully( resourceData );
			in.close();
			return resourceData;
		}catch( IOException e ){
			e.printStackTrace();
			return null;
		}
	}
	
	public static final byte[] loadEntry( int index ){
		return readEntry( instance.openResources(), index );
	}
	
	public static final byte[] loadLevelBytes( int index ){
		return loadEntry( count + index );
	}
	
	public final void setGameState( app.game.GameState gameState ){
		this.gameState = gameState;
	}
	
	public final void readState( DataInputStream in ){
		try{
			levelId = in.readShort();
			level = Level.readLevel( in );
			notifyListener( "DCIL" );
		}catch( Exception _e ){
			_e.printStackTrace();
		}
	}
	
	public final void writeState( DataOutputStream out ) throws IOException{
		out.writeShort( levelId );
		level.write( out );
	}
	
	public final void selectLevel( short id ){
		try{
			// Clearing first lets the canvas drop its layers before the new level loads; id
			// indexes the entry table directly.
			level = null;
			notifyListener( "DCCL" );
			System.gc();
			
			levelId = id;
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( loadEntry( levelId ) ) );
			level = Level.readLevel( in );
			
			notifyListener( "DCIL" );
			in.close();
		}catch( Exception _e ){
			_e.printStackTrace();
		}
	}
	
	public final void updateLevel(){
		if( level != null ){
			level.update();
			notifyListener( "DCM" );
		}
	}
	
	private DataInputStream openResources(){
		return new DataInputStream( instance.getClass().getResourceAsStream( "/resources" ) );
	}
	
	/**
	 * Layout: two version bytes, entry count before levels, total entries, one short length per
	 * entry, entry data, then tile size and per-resource tables. A version mismatch only warns.
	 * The stream is closed at the end.
	 */
	public static final void readHeader( DataInputStream in ) throws IOException{
		byte[] versionBytes = new byte[2];
		in.readFully( versionBytes );
		if( versionBytes[0] != header[0] || versionBytes[1] != header[1] )
			System.err.println( "Resources: Incorect version." );
		count = in.readByte();
		short length = in.readByte();
		lengths = new short[length];
		offsets = new int[length];
		int lenOffset = 0;
		// Bytes before the first entry are two version bytes, the count byte, the entry-count byte
		// and one short per entry. For example, 3 entries of 100, 50 and 20 bytes give offsets 10,
		// 110 and 160, and 170 bytes are then skipped.
		int textSize = 4 + 2 * length;
		for( int a = 0; a < length; a++ ){
			offsets[a] = lenOffset + textSize;
			lengths[a] = in.readShort();
			lenOffset += lengths[a];
		}
		in.readFully( new byte[lenOffset] );
		
		tileWidth = in.readByte();
		tileHeight = in.readByte();
		byte attLen = in.readByte();
		attributes = new short[attLen][];
		frameData = new short[attLen][][][];
		flags = new boolean[attLen][];
		names = new String[attLen];
		// Each resource holds an attribute array, a counted list of frame matrices, a counted list
		// of flags and a name.
		for( byte o = 0; o < attLen; o++ ){
			attributes[o] = ShortArrayIo.readShortArray( in, true );
			byte len = in.readByte();
			frameData[o] = new short[len][][];
			for( byte l = 0; l < len; l++ )
				frameData[o][l] = ShortArrayIo.readShortMatrix( in, true );
			len = in.readByte();
			flags[o] = new boolean[len];
			for( byte l = 0; l < len; l++ )
				flags[o][l] = in.readBoolean();
			names[o] = in.readUTF();
		}
		in.close();
	}
}
