/*
 * Paints a level as one tile map layer plus one layer per sprite, scrolled so that a tracked layer
 * stays in view, with an optional message box drawn on top. The loader's notifications control the
 * layers: "DCCL" drops them, and "DCIL" rebuilds them from the loader's current level before
 * repainting. After each rebuild, the first drawLayers call picks layer 0 as the scroll bounds and
 * layer 1 as the tracked layer, and every paint then recomputes the scroll through clampOffset.
 */
package app.tiles;

import app.game.GameMidlet;
import app.game.Overlay;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the current level layers and the message box.
 */
public class GameCanvas extends Overlay{
	/** font used for painting */
	public static Font	font			= Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
	/** message styles: text color, box color and alignment flags */
	public static int[][]		styles	= { { 0xff000000, 0xffffffff, Graphics.VCENTER | Graphics.HCENTER } };
	
	public static final void loadImages( GameMidlet midlet, int dim, int tc, int tl ){
		TileMap.loadImages( midlet, dim, tc, tl );
	}
	
	public ResourceLoader				loader;

	/**
	 * Index 0 is the tile map, and index j+1 wraps sprite j of the level, in level order.
	 */
	protected TileMap[] layers;
	protected TileMap baseLayer;
	protected TileMap trackedLayer;

	/**
	 * When non-null, paint draws these lines in a box, and a leading digit on the first line
	 * chooses a row of styles.
	 */
	public String[] messageLines;

	/** CENTRAL X position */
	public int centerX;
	/** CENTRAL y position */
	public int centerY;

	/**
	 * The view starts origin pixels into the canvas. Scroll offsets are in layer pixels, and the
	 * view size is fixed at construction.
	 */
	public int originX;
	public int originY;
	public int scrollX;
	public int scrollY;
	public int viewWidth;
	public int viewHeight;

	public GameCanvas( GameMidlet midlet, ResourceLoader resources ){
		super( midlet );
		this.loader = resources;
		originX = 0;
		originY = 0;
		this.viewWidth = getWidth() - originX;
		this.viewHeight = getHeight() - originY;
	}

	public final void clearLayers(){
		trackedLayer = null;
		baseLayer = null;
		layers = null;
		messageLines = null;
		System.gc();
	}

	public final void buildLayers(){
		clearLayers();
		Level level = loader.level;
		if( level == null ) return;
		int spriteCount = level.getSpriteCount();
		TileMap[] layers = new TileMap[spriteCount + 1];
		layers[0] = new TileMap( level.tiles, level.tileIndex, game, (short)0, ResourceLoader.tileWidth, ResourceLoader.tileHeight );
		for( int j = 0; j < spriteCount; j++ ){
			Sprite2 sprite = level.getSprite( j );
			short[] attrs = sprite.attributes;
			// Sprite attributes give the tag at 0, width and height at 1 and 2, and the start
			// position at 9 and 10.
			short tag = attrs[0];
			short width = attrs[1];
			short height = attrs[2];
			TileMap tm = new TileMap( sprite, game, tag, width, height );
			tm.setPosition( attrs[9], attrs[10] );
			layers[1 + j] = tm;
		}
		layers[1].tintColor = 0xff;
		this.layers = layers;
		loader.level = level;
		System.gc();
	}

	/**
	 * Moves the offset to keep a margin of center pixels around the tracked span, then clamps the
	 * view inside the base layer; a base shorter than the view is centred with a negative offset
	 * instead. Example: view 100, base 0..1000, center 40, tracked at 500 with length 20, offset
	 * 0: the end check raises the view end to 560, so the offset becomes 460 and the sprite sits
	 * 40 pixels from each edge.
	 */
	public final int clampOffset( int cpos, int clen, int offset, int vlen, int baseOrigin, int baseLength, int center ){
		if( baseLength < vlen ) return (baseLength - vlen) / 2;
		if( cpos < offset + center ) offset = cpos - center;
		if( offset < baseOrigin ) offset = baseOrigin;
		offset += vlen;
		if( cpos + clen + center > offset ) offset = cpos + clen + center;
		if( offset > baseOrigin + baseLength ) offset = baseOrigin + baseLength;
		offset -= vlen;
		return offset;
	}

	public final void computeScroll(){
		scrollX = clampOffset( trackedLayer.getScreenX(), trackedLayer.pixelWidth, scrollX, viewWidth, baseLayer.x, baseLayer.pixelWidth, centerX );
		scrollY = clampOffset( trackedLayer.getScreenY(), trackedLayer.pixelHeight, scrollY, viewHeight, baseLayer.y, baseLayer.pixelHeight, centerY );
	}

	/** Called by drawLayers() after all layers are drawn. */
	public void drawOverlay( Graphics g ){
	}
	
	/** Called by drawLayers() after the topmost sprite layer is drawn. */
	public final void drawTopLayer( Graphics g ){
	}
	
	/** Draws one layer. */
	public final void drawLayer( Graphics g, int z ){
		layers[z].draw( g );
	}
	
	/** Draws the tile map layer and then the sprite layers from last to first. */
	public final void drawLayers( Graphics g ){
		g.setClip( 0, 0, getWidth(), getHeight() );
		// Margins of (view - sprite size) / 2 make clampOffset keep the tracked layer centred
		// until an edge of the base layer is reached.
		if( trackedLayer == null ){
			baseLayer = layers[0];
			trackedLayer = layers[1];
			centerX = (viewWidth - trackedLayer.pixelWidth) / 2;
			centerY = (viewHeight - trackedLayer.pixelHeight) / 2;
		}
		computeScroll();
		int cox = g.getTranslateX();
		int coy = g.getTranslateY();
		// Subtracting the current translation makes the net translation exactly origin minus
		// scroll, whatever the caller had set.
		g.translate( originX - scrollX - cox, originY - scrollY - coy );
		int clx = g.getClipX();
		int cly = g.getClipY();
		int cwi = g.getClipWidth();
		int che = g.getClipHeight();
		// The clip is saved here so it can be restored after drawing, and the view rectangle
		// narrows it so that layers stay inside the view.
		g.clipRect( clx + originX, cly + originY, viewWidth, viewHeight );
		drawLayer( g, 0 );
		// Sprite layers are drawn from the highest index down, so layer 1, the tracked one, lands
		// above all other sprites.
		for( int a = layers.length - 1; a > 0; a-- ){
			drawLayer( g, a );
			if( a == layers.length - 1 ) drawTopLayer( g );
		}
		drawOverlay( g );
		g.setClip( clx, cly, cwi, che );
		// Returns the graphics to the caller's translation.
		g.translate( -(g.getTranslateX() - cox), -(g.getTranslateY() - coy) );
	}
	
	public final void drawMessage( Graphics g, String[] msg ){
		int tcolor = styles[0][0];
		int mcolor = styles[0][1];
		int align = styles[0][2];
		try{
			// A leading digit picks a style row and is stripped from a copy, so the stored message
			// keeps it. An empty first line, or a missing row, keeps the default style with the
			// exception ignored.
			char k = msg[0].charAt( 0 );
			if( Character.isDigit( k ) ){
				int cN = k - '0';
				String[] lines = new String[msg.length];
				System.arraycopy( msg, 0, lines, 0, msg.length );
				lines[0] = msg[0].substring( 1 );
				msg = lines;
				tcolor = styles[cN][0];
				mcolor = styles[cN][1];
				align = styles[cN][2];
			}
		}catch( Throwable _e ){
		}
		int mhh = font.getHeight();
		// The box is as tall as the font height times the line count and as wide as the widest
		// line.
		int pHH = mhh * msg.length;
		int pLL = 0;
		for( int a = 0; a < msg.length; a++ )
			pLL = Math.max( pLL, font.stringWidth( msg[a] ) );
		int pL = 5;
		int pT = 5;
		// Without an alignment flag the box sits 5 pixels from the left or top; a view 176 wide
		// with text 100 wide centres it at 38.
		if( (align & Graphics.HCENTER) == Graphics.HCENTER ) pL = (viewWidth - pLL) / 2;
		else if( (align & Graphics.RIGHT) == Graphics.RIGHT ) pL = viewWidth - pLL - 5;
		if( (align & Graphics.VCENTER) == Graphics.VCENTER ) pT = (viewHeight - pHH) / 2;
		else if( (align & Graphics.BOTTOM) == Graphics.BOTTOM ) pT = viewHeight - pHH - 5;
		pL += originX;
		pT += originY;
		g.setColor( mcolor );
		g.fillRoundRect( pL - 4, pT - 4, pLL + 8, pHH + 8, 10, 10 );
		g.setColor( tcolor );
		g.drawRoundRect( pL - 3, pT - 3, pLL + 5, pHH + 5, 10, 10 );
		for( int b = 0, a = pT; b < msg.length; b++, a += mhh )
			g.drawString( msg[b], pL, a, Graphics.LEFT | Graphics.TOP );
	}
	
	public void paint( Graphics g ){
		g.setFont( font );
		if( layers != null ) drawLayers( g );
		if( messageLines != null ) drawMessage( g, messageLines );
	}
	
	public void onStateChanged( Object uid ){
		// Identifiers are compared by reference, which matches the loader's equal string literals
		// because literals are interned; any other identifier only repaints, and serviceRepaints
		// waits for the paint to finish.
		if( uid == "DCCL" ){
			clearLayers();
			return;
		}
		// Layers are rebuilt before repainting. clearLayers also reset trackedLayer, so drawLayers
		// picks the tracked layer again.
		if( uid == "DCIL" ) buildLayers();
		repaint();
		serviceRepaints();
	}
	
	public void reset(){
		loader.selectLevel( (short)0 );
	}
}
