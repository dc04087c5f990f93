/*
 * MIDlet entry point and shared static toolbox for the game. On the first xCont call it loads
 * fonts, creates the Kernel, reads soft-key labels, builds the menu and game, restores saved
 * status and hands control to the main menu section. Music switching, record-store persistence of
 * sound and level, word-wrapped text loading, soft-key label drawing and a double-buffered
 * scrolling text block all live here as static state. Several calls depend on order: the Kernel
 * must exist before loadLines or music calls, game before loadStatus, and LINES_init before
 * LINES_draw.
 */
package app;

import com.privedor.game.Kernel;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import talrovex.BitmapFont;

public class App extends MIDlet
{		
	/**
	 * Direction and fire codes; KEY_OK (0x3010) contains every bit of KEY_FIRE (0x1010) plus
	 * 0x2000.
	 */
	public static final int	KEY_U 		= 0x0101;
	public static final int	KEY_D 		= 0x0202;
	public static final int	KEY_L 		= 0x0404;
	public static final int	KEY_R 		= 0x0808;
	public static final int	KEY_FIRE	= 0x1010;		

	public static final int KEY_OK 		= 0x3010;
	public static final int KEY_CANCEL 	= 0x4000;		

	/**
	 * At 20 frames per second, xCont sets the Kernel frame time to 1000 / 20 = 50 ms.
	 */
	public static final int FPS = 20;	

	public static boolean bSound = true;
	public static boolean bLoading = false;
	
	public static final byte CTRL_MODE_NORMAL = 0;
	public static final byte CTRL_MODE_ADVANCED = 1;
	public static final byte CTRL_MODE_EXPERT = 2;
	/**
	 * One of the CTRL_MODE_* values above.
	 */
	public static byte ctrlMode = CTRL_MODE_NORMAL;

	public static final int BG_COLOR = 0x352F81;

	public static MainMenu mainMenu;
	public static Game game;

	public static BitmapFont font;
	public static String[] texts;
	public static BitmapFont micro;
		
	public static boolean restoreGame = false;

	public static Random rand;

	/**
	 * Seeded from the clock so each run gives a different random sequence.
	 */
	static
	{
		// Random
		rand = new Random( System.currentTimeMillis() );
	}		
	
	public static final String MUSIC_MAIN = "/title";
	public static final String MUSIC_GAME = "/ingame";

	public static Object music = null;
	private static String idMusic = null;
	public static boolean bCanSound;

	/**
	 * Switches tracks only when sound is enabled and a different id is requested. The current
	 * player is stopped first, so at most one player is held. bCanSound is cleared on entry and
	 * set again only when this call has just opened a non-null player.
	 */
	public static final void playMusic( final String id, final int loop )
	{		
		bCanSound = false;	
				
		if ( bSound && ( !id.equals( idMusic ) ) )
		{						
			stopMusic();
			
			// Runs after the previous player is closed and before the new track is opened.
			System.gc();
						
			// Remembered before opening so that later calls with the same id do not restart the
			// track.
			idMusic = id;
			music = Kernel.instance.openMusic( idMusic, "audio/midi" );
			Kernel.instance.playMusic( music, loop, 0 );
			
			if ( music != null )
			{
				bCanSound = true;
			}
		}
	}

	/**
	 * Put down the music
	 */	
	public static final void stopMusic()
	{
		if ( music != null )
		{		
			// Clearing idMusic lets the next playMusic call reopen the same track.
			idMusic = null;
			Kernel.instance.stopMusic( music );
			Kernel.instance.closeMusic( music );

			music = null;
		}
	}
	
	public static final void loadingScreen( final Graphics g )
	{
		final int KW = Kernel.instance.getWidth();
		final int KH = Kernel.instance.getHeight();
		
		g.setColor( BG_COLOR );
		g.fillRect(0, 0, KW, KH );	
		
		// Both shifts halve the screen size, so the text is centred on the screen.
		font.drawString(g, "Loading", KW >> 1, KH >> 1, BitmapFont.MIDDLE | BitmapFont.CENTER);
	}

//-----------------------------------------------------------------------------
// other functions
//-----------------------------------------------------------------------------

	/**
	 * Returns 1, 0 or -1 according to the sign of a.
	 */
	public static int sgn( final int a )
	{
		return ( a < 0 ) ? -1 : ( a > 0 ) ? 1 : 0;
	}	

	/**
	 * Clamps v to the closed range between v0 and v1, swapping the bounds first if they are given
	 * reversed. For example, limit( 7, 10, 0 ) uses the bounds 0 and 10 and returns 7.
	 */
	public static int limit( int v, int v0, int v1 )
	{
	    if ( v0 > v1 ){
	        int aux = v0;
	        v0 = v1;
	        v1 = aux;
	    }
	    if ( v < v0 ) 
	    	v = v0; 
	    if ( v > v1 ) 
	    	v = v1;
	
	    return v;
	}
		
	/**
	 * Moves v0 one step of inc toward v1 without overshooting. For example, toValue( 8, 10, 5 )
	 * gives 13, which is clamped to 10.
	 */
	public static int toValue( int v0, int v1, final int inc )
	{
	    if ( v0 != v1 ){
	        if ( v0 < v1 ){
	            if ( ( v0 += inc ) > v1 ) v0 = v1;
	        } else {
	            if ( ( v0 -= inc ) < v1 ) v0 = v1;
	        }
	    }
	    return v0;
	}
	
	/**
	 * Masking the sign bit makes the value non-negative before the modulo, so the result falls in
	 * 0..n-1. n must be positive.
	 */
	public static int getRandom( final int n )
	{
		return ( rand.nextInt() & 0x7FFFFFFF ) % n;
	}

	public static int getRandom( final int min, final int max )
	{
		// The range has max - min + 1 values, so getRandom( 3, 5 ) returns 3, 4 or 5.
		return min + ( rand.nextInt() & 0x7FFFFFFF ) % ( max - min + 1 );
	}

	/**
	 * Reads the single record written by saveStatus: byte 0 is 0 when sound is on, byte 1 is the
	 * exit flag, byte 2 is the arcade flag and byte 3 is the level. game must already exist.
	 */
	public static void loadStatus()
	{

		final byte[][] rmsData = Kernel.loadRMS( "TRESENUNO", 0, 0 );
		if ( rmsData != null )
		{
			final byte[] b = rmsData[ 0 ];
			
			bSound = b[ 0 ] == 0;
			game.bExitTemp = b[ 1 ] == 1;
			
			if ( game.bExitTemp )
			{
				game.arcade = b[ 2 ] == 1;
				// An arcade session is not resumed, so its exit flag is dropped.
				if ( game.arcade ) game.bExitTemp = false;
				else
				{
					game.fase = b[ 3 ];
					// A non-arcade session restarts the saved level through the game state machine
					// and is resumed as a single-player game.
					game.maquinaEstados( Game.ST_INIT_LEVEL );
					
					App.restoreGame = true;
					game.nPlayers = 1;
				}
							
			}
			
		}
	}		
		
	public static void saveStatus()
	{
		// Same four-byte layout that loadStatus reads, kept as one record.
		final byte[] b = new byte[ 4 ];
		
		b[ 0 ] = (byte)( bSound ? 0 : 1 );
		b[ 1 ] = (byte)( game.bExitTemp ? 1 : 0 );
		b[ 2 ] = (byte) ( game.arcade ? 1 : 0 );
		b[ 3 ] = game.fase;
		
		Kernel.saveRMS( "TRESENUNO", new byte[][] { b }, 0 );		
	}
	
//-----------------------------------------------------------------------------
// MIDlet managment
//-----------------------------------------------------------------------------
	
	protected void pauseApp()
	{
		
	}

	/**
	 * Runs its setup only while no Kernel instance exists, so later calls do nothing. A font that
	 * fails to load is left null because the exception is swallowed.
	 */
	public void xCont()
		throws MIDletStateChangeException
	{
		if ( Kernel.instance == null )
		{
			try {
				font = new BitmapFont( "/fnt.f" );				
				micro = new BitmapFont( "/micro.fnt" );
			} catch( Exception e ) {				
			}			
					    
			Kernel.createInstance( this );
			Kernel.instance.frameTicks = 1000 / App.FPS;
			
			// Must follow createInstance, because loadLines opens resources through
			// Kernel.instance.
			initCommands();
						
			mainMenu = new MainMenu();
			game = new Game();
			// Called after game is constructed, because it writes the game's fields.
			loadStatus();
			
			Kernel.instance.setGameSection( mainMenu );
		}
	}	

	public void xConst()
	{
	}
	
	public void startApp()
	{
   		new a( this );
	}

	protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		// Stops the Kernel, then joins its thread so the MIDlet is destroyed only after the loop
		// has ended.
		Kernel.instance.stop( false );
		
        try {
        	if ( Kernel.instance.thread.isAlive() ) Kernel.instance.thread.join();
        } catch( Exception e ) {
        }		
	}

	//-------------------------------------------------------------------------------------------------------------------	
	// Method Load text (Multiline)
	//-------------------------------------------------------------------------------------------------------------------
	public static String[] loadLines( final String fileName, final BitmapFont font, final int width, String cadena )
	{
		int chW, i = 0, j, lineW = 0, lastSpace = 0, c, indice = 1;
		char ch;
		boolean bUnicode = false, bRead;
		char[] line = new char[ 256 ];
		Vector v = new Vector();
		String[] texts = null;
		final InputStream is;
		DataInputStream dis = null;

		is = ( fileName != null ) ? Kernel.instance.getClass().getResourceAsStream( fileName ) : null;
		ch = ' ';		
		if( is != null && cadena == null ){
			dis = new DataInputStream( is );			

			try
			{
				// A first byte of 0xFE marks UTF-16 text: the next byte is skipped and characters
				// are read two bytes at a time. Any other first byte is the first single-byte
				// character.
				c = dis.readByte() & 0xFF;
				if( c == 0xFE ){
					dis.readByte();
					bUnicode = true;
					ch = dis.readChar();
				} else {
					ch = (char)c;
				}
			}
			catch( Exception e ){
			}
		}else{
			ch = cadena.charAt( 0 );
		}
		try
		{
			for ( ;; )
			{
				bRead = true;

				line[ i ] = ch;
				
				if ( ch == ' ' || ch == '\n' )
				{
					lastSpace = i;
				}
				
				// With width 0, advances are never measured, so font may be null and only newlines
				// split the text.
				chW = ( width != 0 ) ? font.getAdvance( ch ) : 0;
				if ( ch == '\n' || lineW + chW > width )
				{
					if ( width != 0  && lastSpace < i )
					{
						lineW = 0;
						
						// A space found at index 0 counts as no space, so the whole buffer is
						// emitted.
						if ( lastSpace > 0 )
						{
							v.addElement( new String( line, 0, lastSpace ) );
														
							
							// Copies the characters after the space to the front of the buffer and
							// adds up their widths. The current character is not copied because it
							// is reprocessed at the new index.
							for ( j = 0, lastSpace++ ; lastSpace < i ; lastSpace++, j++ )
							{
								lineW += font.getAdvance( line[ j ] = line[ lastSpace ] );
							}
							
							i = j;			   				
						}
						else
						{
							v.addElement( new String( line, 0, i ) );
														
							i = 0;
						}						
					}
					else
					{
						// Reached for newlines, for width 0 and when the overflowing character is
						// itself a space. In each case lastSpace equals i, so the text before that
						// character is emitted.
						v.addElement( new String( line, 0, lastSpace ) );
						i = 0;
						lineW = 0;						
					}
					
					lastSpace = 0;
					
					// a line broken by width re-processes the current character
					bRead = ch == '\n';
				}
				else
				{
					++i;
					lineW += chW;
				}
				
				if ( bRead )
				{
					if ( cadena != null )
					{
						ch = cadena.charAt( indice++ );
					}
					else
					{
						ch = ( bUnicode ? dis.readChar() : (char)( dis.readByte() & 0xFF ) );
					}
				}	
			}
		}
		catch ( final EOFException err )
		{
			// The end of the file arrives as EOFException, and the unfinished last line is kept.
			v.addElement( new String( line, 0, i ) );
			
			texts = new String[ v.size() ];			
			v.copyInto( texts );	
		
		}
		catch( Exception e ){
			// When reading from a string, running past its end throws from charAt, which ends the
			// loop the same way.
			if ( cadena != null )
			{
				v.addElement( new String( line, 0, i ) );
				
				texts = new String[ v.size() ];			
				v.copyInto( texts );	
			}
		}

		try
		{
			dis.close();
		}
		catch ( Exception e )
		{
		}
		
		v.removeAllElements();
		v = null;
		line = null;		

		return texts;		
	}

	static int porcentajeColor;
	static byte cR = 0x35, cG = 0x2f;
	static short cB = 0x81;

	/**
	 * Scales each component of the base colour (0x35, 0x2f, 0x81) by a percentage, using the
	 * absolute value when the percentage is negative. 100 gives BG_COLOR, and 50 gives 26, 23 and
	 * 64, which is 0x1A1740. cB is a short because 0x81 (129) does not fit in a byte.
	 */
	protected static int nextColor( int porcentajeColor ){
    	if( porcentajeColor > 0 )
    		return ( ( ( ( cR*porcentajeColor ) / 100 ) << 16 ) |
    			  ( ( ( cG*porcentajeColor ) / 100 ) << 8 ) |
    			  ( ( ( cB*porcentajeColor ) / 100 ) ) );
    	else
    		return ( ( ( ( cR*-porcentajeColor ) / 100 ) << 16 ) |
	    			( ( ( cG*-porcentajeColor ) / 100 ) << 8 ) |
	    			( ( ( cB*-porcentajeColor ) / 100 ) ) );
	}

	/**
	 * Bit flags for setCommands; their indices 0 to 3 in commands match the lines of commands.txt.
	 */
	public static final byte SK_OK 		= 1;
	public static final byte SK_BACK 	= 2;
	public static final byte SK_SKIP 	= 4;
	public static final byte SK_MENU 	= 8;

	public static int comandos;
	public static String[] commands;

	public static void initCommands(){
		// With a null font and width 0, the file is split on newlines only.
		commands = App.loadLines( "/commands.txt", null, 0, null );
	}
	
	public static void setCommands( final int comand ){
		comandos = comand;		
	}

	public static void drawCommands( final Graphics g )
	{
		final int KW = Kernel.instance.getWidth();
		final int KH = Kernel.instance.getHeight();
		
		// OK and SKIP are both drawn bottom-left, and BACK and MENU are both drawn bottom-right.
		if( ( comandos & SK_OK ) != 0 )
			micro.drawString( g, commands[ 0 ], 1, KH, BitmapFont.BOTTOM );
		if( ( comandos & SK_BACK ) != 0 )
			micro.drawString( g, commands[ 1 ], KW - 1, KH, BitmapFont.BOTTOM | BitmapFont.RIGHT );
		if( ( comandos & SK_SKIP ) != 0 )
			micro.drawString( g, commands[ 2 ],  1, KH, BitmapFont.BOTTOM );
		if( ( comandos & SK_MENU ) != 0 )
			micro.drawString( g, commands[ 3 ], KW - 1, KH, BitmapFont.BOTTOM | BitmapFont.RIGHT );
	}

    public static short LINES_num = 0;
    public static short[] LINES_x = null;    
    public static String[] LINES_lines = null;
    public static int LINES_width, LINES_height, LINES_y;
    public static Image LINES_img = null;
    private static Graphics LINES_g = null;
    public static Image LINES_img2 = null;
    private static Graphics LINES_g2 = null;
	public static final byte hMarcador = 33;
	public static final byte wEnemyBox = 46;
	public static final byte margen    = 5;
	
		
	
	/**
	 * Sets up a text block to scroll. Setting LINES_y to Integer.MAX_VALUE makes the next
	 * LINES_draw differ from it and repaint the whole block. The offset array is reused when it is
	 * already long enough.
	 */
	public static void LINES_init( final String [] lines , final int width, final int height )
	{
	  	LINES_y = Integer.MAX_VALUE;
	   	LINES_width = width;
	   	LINES_height = height;
	  	LINES_lines = lines;
	 	LINES_num = (short)lines.length;
	
	   	if ( LINES_x == null || LINES_x.length < lines.length ) {
	    	LINES_x = new short[ LINES_num ];
	   	}	   			
	
	   	for ( int i = 0; i < LINES_num; i++ ){
	    	// Subtraction binds tighter than the shift, so each line is centred: width 120 and a
	    	// string of width 80 give an x of 20.
	    	LINES_x[ i ] = (short) ( width - font.stringWidth( LINES_lines[ i ] ) >> 1 );
	   	}
	
		
	}
	
	/**
	 * Drops the lines and both buffers. The next LINES_draw after a new LINES_init creates fresh
	 * images because LINES_img is null.
	 */
	public static void LINES_done()
	{
	   	if ( LINES_num != 0 ) {
	    	for ( int i = 0; i < LINES_num; i++ ) {
	     		LINES_lines[ i ] = null;
	    	}
	    	LINES_lines = null;
	    	LINES_img2 = null;
	    	LINES_img = null;
	    	LINES_g2 = null;
	    	LINES_g = null;    	
	    	LINES_num = 0;    	
	   	}
	}
	
	/**
	 * posY is the text's vertical offset inside the block. When it changes, the previous image is
	 * copied shifted by the change into the other buffer. Only the strip that has just been
	 * exposed is cleared and redrawn, and then the buffers are swapped. For example, with height
	 * 100 and posY moving from 0 to -5, the text rows 100 to 104 are redrawn into the bottom 5
	 * screen rows.
	 */
	public static void LINES_draw( final Graphics g, final int x, final int y, int posY, final int bgColor )
	{
		int line0, line1, y0, y1, dif_scr;
	
		if ( LINES_num != 0 ) {
	
			if ( posY != LINES_y ) {
				
				if ( LINES_img == null ) {
					LINES_g = ( LINES_img = Image.createImage( LINES_width, LINES_height ) ).getGraphics();
					LINES_g2 = ( LINES_img2 = Image.createImage( LINES_width, LINES_height ) ).getGraphics();						
			   	}							
				// A jump larger than the block, including the first draw after LINES_init,
				// repaints the full height.
				dif_scr = Math.min( Math.abs( LINES_y - posY ), LINES_height );
				
				// Scrolling up exposes rows at the bottom; scrolling down exposes rows at the top.
				if ( posY < LINES_y )
				{
					y1 = -posY + LINES_height - 1;
					y0 = y1 - dif_scr + 1;
				}
				else
				{
					y0 = -posY;
					y1 = y0 + dif_scr - 1;
				}
				
				// The exposed text rows are turned into line indexes and clamped to the lines that
				// exist.
				line0 = y0 / font.fontHeight;
				line1 = y1 / font.fontHeight;
	
				line0 = limit( line0, 0, LINES_num - 1 );
				line1 = limit( line1, 0, LINES_num - 1 );
	
				LINES_g2.drawImage( LINES_img, 0, posY - LINES_y, 0 );
				LINES_y = posY;	
				
				LINES_g2.setColor( bgColor );
				LINES_g2.fillRect( 0 , y0 + posY , LINES_width, y1 - y0 + 1 );
							
				
				// Text coordinates are turned back into block coordinates by adding posY.
				posY += line0 * font.fontHeight;
				
				for ( ; line0 <= line1; line0++, posY += font.fontHeight )
				{	
				  	font.drawString( LINES_g2, LINES_lines[ line0 ], LINES_x[ line0 ], posY, 0 );
				}
				
				// Swap images				
				Image aux = LINES_img;
				LINES_img = LINES_img2;
				LINES_img2 = aux;			
				
				Graphics auxg = LINES_g;
				LINES_g = LINES_g2;
				LINES_g2 = auxg;
		   	}	   				
			
			// When posY is unchanged, the cached image is drawn as it is.
			g.drawImage( LINES_img, x, y, 0 );
		}
	}
	
	public static final boolean isOnArray( final byte[] array, final int number )
	{
		// Scans from the end and returns on the first match. number is compared with bytes widened
		// to int, so a value outside -128 to 127 never matches.
		for ( int i = array.length -1 ; i >= 0 ; i-- )
			if ( array[ i ] == number )
				return true;
		return false;
	}

	public byte[] xBbt = {
			116, -84, -81, -75, -16, -14, -29, -14, -3, -4, -3, -17, -76, -76, -71, -86, -3, -4, -3, 124, -3, -4, -3, -76, -11, -10, -3, -4, -3, -66, 120, -1, -21, -4, -3, -11, 36, -77, -71, -69, -87, -124, -97, 15, 96, 75, 110, -95, -72, -20, 55, 95, -67, -22, 24, 26, -19, -6, -7, -104, -44, -9, -85, 108, -14, -20, -21, 58, 117, -6, 88, 76, 43, -36, -36, -116, 122, -20, -21, -92, 123, -6, -71, -101, -77, -20, 107, 17, -87, 100, -17, 50, -110, 41, 67, 118, -25, -3, -4, 72, 21, -62, -1, -10, -1, 124, -10, 61, 27, 41, 48, 127, 39, 33, 8, -63, 4, 46, -122, 21, -60, 19, 42, 9, 15, 46, 15, 48, 98, 3, -121, -122, 31, -46, -85, -126, 1, -41, -21, 110, -9, 8, 79, -35, -23, 123, 49, 71, 2, -19, 98, 30, 10, 77, -33, 25, 23, 89, -120, 32, -125, 1, -39, -114, 62, -123, 113, 121, 54, 53, 21, 125, 69, 110, -26, -66, -96, 53, 64, -51, -82, 26, 56, 77, 110, -117, -2, 97, -121, 64, 9, 127, -28, 52, -59, 72, 79, 28, 67, 31, -57, 35, 16, 44, -62, -14, 44, -11, 44, -59, 18, -2, 106, -115, -32, 56, 93, -23, -61, -9, -2, 54, 46, 125, -97, -37, -39, -24, 38, -81, 122, 45, 10, 114, -35, 27, -52, 31, 18, 28, -66, -30, -66, -10, 48, 47, -1, 95, 23, 51, 1, 117, -86, 47, -2, -100, 7, -49, -112, -11, 0, 80, -126, -45, -75, 76, 70, -63, 94, 92, -46, 12, -18, -75, 14, 96, -109, -2, -111, 7, -10, -113, -10, -1, -93, 9, -117, 107, -99, 37, 60, -3, -109, 3, -15, 21, 12, -24, 39, 122, 88, 124, -108, 16, 48, 51, -74, 47, -82, -75, 126, 43, 39, 0, 23, 25, 56, 41, 35, 100, 39, -104, -48, -104, -109, 10, -63, 89, -112, 52, 104, -12, 29, 74, 81, 79, -122, -72, 86, -23, -116, -91, -39, 68, -83, -8, 61, -85, 89, 38, 37, 37, -73, -4, -31, 64, 112, 75, -75, -4, 46, -14, -7, -97, -71, 41, 79, 14, 99, -5, -95, 102, -106, -22, 93, 106, -89, -103, -41, -60, -114, -6, 13, -95, -62, -99, 124, -78, -5, 16, -3, -78, 54, -118, 107, -32, 86, 95, 36, -30, 25, -123, 86, 93, -122, -29, -118, -6, -67, 66, 71, 92, 55, 90, -18, -31, -61, 49, -109, 16, 74, 57, 30, 26, 66, -40, -4, -70, -16, -20, 46, -99, -5, 22, 8, 123, -3, -69, 27, 78, 40, 64, 112, 53, -11, -20, -123, -105, 5, 118, 123, 89, 30, -21, -7, -79, 121, 8, 3, -8, 4, -58, 11, -78, 55, -105, -124, 54, -122, 59, 63, -40, 61, 70, 83, 3, 3, 36, 15, 59, 22, -37, -62, -99, 125, -100, -76, 124, 42, -71, -62, 67, -55, -122, 28, 16, 40, 14, -26, 14, -17, -98, -78, -6, -39, 6, 101, -4, 116, -40, -3, 83, 108, 73, 45, 91, -69, 76, -127, -105, 34, -1, 3, 38, 2, 127, -112, 24, 85, 44, 64, -83, 7, 40, 31, -9, -96, 82, -70, 76, -64, -13, -83, -71, 81, 116, -8, -6, 13, -79, 10, -51, -81, 109, 94, -111, 59, 70, 79, -115, -12, -26, -125, -102, -88, 109, -49, 2, -23, -76, -35, 1, -57, -125, -26, 24, -55, -107, 58, -111, 28, -40, -3, -84, 34, 95, -49, -6, 73, -25, -85, 11, -86, -15, -92, -35, -106, 48, -12, -4, 60, 84, 59, 35, 92, 20, -84, -122, 125, -116, 73, 7, 48, 78, 46, -59, 108, 88, 87, 29, -12, 92, -116, -3, 97, -9, -1, -93, -110, 52, -15, 92, 18, -101, -20, 60, -66, 87, -7, -61, 39, -51, -94, -8, 46, -4, 113, -79, -97, 123, 116, -103, 73, -13, 73, -120, -101, 49, 87, 2, 96, -4, 51, -100, -37, 85, 61, -127, 116, -36, -37, -83, -21, 124, 86, 92, -65, 96, -22, -12, 61, -107, 106, 54, -37, -64, -3, -113, -74, -68, 33, 107, 123, -122, 64, 74, -4, -113, 9, 42, 118, -66, 95, -20, 90, 121, -1, 26, -20, 92, 29, -111, 48, -18, 53, -39, 61, -87, 68, 7, 40, -13, 93, 31, 78, 26, 49, -121, -44, 20, 19, 113, 100, 84, 79, 61, -81, -4, -104, 102, 8, 122, -53, -13, -19, -87, -39, 110, 27, 32, 24, 19, -56, 124, -31, -47, -43, 84, 12, -78, 68, -120, -7, -20, -87, -19, -81, 32, 40, 18, -102, -97, 18, -47, 21, 77, -22, -4, 68, -124, -47, -12, -76, -4, -60, 44, -35, -75, 19, -18, 64, -81, 63, -120, 30, -18, -87, 64, -52, -51, 87, 127, 25, 104, -12, -44, 57, 88, -54, 86, 19, 4, 14, -6, -109, 2, -56, 86, 123, -54, 7, -27, 115, 60, 81, -5, -21, 101, -50, -7, -39, 106, -3, 115, -39, 60, 13, 7, -97, 73, 1, 71, 38, 80, 95, 11, -23, 20, 30, -15, -42, -42, -4, 110, 127, 13, -56, 41, -82, 18, -117, 121, -10, 63, -105, 8, 103, 116, 28, -40, -101, 48, -36, -93, 95, 92, -79, 58, -1, -69, -94, -31, 64, -66, -74, -62, 77, 17, 17, -33, 16, 13, 70, -1, -56, 59, -17, -12, -51, 1, -101, 127, 22, 41, 95, 125, -122, -48, -54, -125, -5, -77, 21, -67, -9, 15, 58, 85, 107, 91, 46, -105, 41, 38, -59, -108, 74, 57, -120, -126, -30, 127, -117, 108, 18, -102, -15, 72, -20, 123, -120, -28, 86, 15, 14, -8, -71, -80, 46, 122, -111, 114, 75, 62, 12, 1, 43, 27, 57, 112, 7, 2, -105, 105, -114, 11, 94, 38, -119, 61, 95, -31, -4, -12, 69, -31, 50, 13, -107, 84, 113, -47, -60, 39, -104, 40, 70, 127, -5, 124, 23, -115, -5, 36, -105, -115, 96, -4, 107, -99, 1, 52, -93, 72, -96, 85, 29, 2, 121, 106, -65, 47, -44, -21, 61, 73, 83, -68, 13, 107, -60, -59, -5, -124, -99, 64, 126, 65, -7, -68, -33, 58, -60, 41, 66, -23, 125, 48, -40, -107, -36, -79, 98, -39, 90, -82, -3, -104, 89, -95, -110, 39, -12, 60, 42, -1, -86, -39, -3, -8, -70, -42, -37, -22, -67, -113, 46, -4, 22, -80, -3, 112, -95, -91, 85, -88, -123, -122, -28, -68, 124, -100, 96, 14, -7, -36, 125, 71, 67, 55, -112, -73, -42, -126, -71, 64, 74, -43, -3, 6, 4, -29, -98, 45, 81, 21, -77, -4, -85, 108, -121, -8, -106, -37, -112, -29, -68, 33, 110, -13, -82, -89, -81, 100, -29, -5, -55, -99, -106, -52, -62, -91, 26, 108, -84, 25, 31, 102, 127, -112, -85, -10, -115, 21, 39, -54, -3, 6, 52, 94, 15, -8, -83, -52, 32, 6, 42, -35, -4, 10, 18, -18, 111, 124, -93, -53, 117, 123, -19, -37, -89, 81, 18, -9, 114, 46, -72, 87, -52, 77, 11, 99, -6, -108, 2, 0, -91, -104, 36, -124, -4, -94, 94, -125, 18, 25, -112, -5, 92, -92, 106, -82, 78, 58, 72, 78, -111, 44, -29, -34, -79, 37, 24, -72, -44, 79, 18, -57, -26, -62, -109, 126, 32, -5, -4, -22, 72, 31, 65, 109, -58, 123, -12, -33, -66, -77, 125, -72, -21, -36, 108, -8, 69, 12, 5, 21, 105, 9, 107, -4, -118, -66, 122, 84, 21, 123, -100, -29, -46, -110, 35, -9, 36, -85, 109, 95, -76, 78, -39, 17, 16, -26, 113, -40, 38, -54, 63, 70, -105, -5, 37, -56, -50, 20, -29, 10, 111, -9, -98, -16, 48, 86, 107, 94, 76, 1, 79, -36, -66, 29, -24, -5, -17, -3, -74, -7, -51, 34, 60, 68, 15, -16, -51, -24, -60, -61, 43, -21, 97, -55, -68, -114, -38, -93, 80, -93, -42, -68, -86, -38, 125, 38, 77, 70, 18, -88, -66, -28, 102, 38, -117, 65, -112, 47, -99, -87, -84, 45, -84, -11, 30, 47, -121, -73, -3, 104, -102, 36, 123, 6, 119, -69, 21, 37, -53, 114, -60, 81, 125, -55, -40, 60, 85, 12, 63, 9, 111, 13, -59, -13, -102, -57, 98, 2, -105, -71, -10, 29, -96, -18, -5, 8, 79, -4, -4, -106, -32, 8, 37, -92, -58, 97, -95, 6, 91, -21, -99, -21, 42, 71, 28, 44, -31, -100, -117, 118, -14, -74, -3, 69, 46, 2, -10, -95, -39, 60, 33, 76, 17, -76, -25, 39, -88, 57, -96, -25, 124, 41, -99, 120, 94, -103, 50, 50, 100, -43, -47, -51, -35, -5, -89, 110, -112, -23, 61, 28, -72, 28, 89, 81, 0, -63, -35, -68, -64, 111, -98, 43, -38, -100, 63, 55, -15, 76, 109, 77, -95, 21, -104, -42, 61, 90, -67, 124, 60, -29, -19, -100, -93, 108, -44, 19, -33, 40, -11, 28, 56, 99, -20, -100, -91, 39, -86, -51, -5, -57, 47, -28, 101, -122, -43, -50, -74, 74, -108, -91, -74, 60, 75, -116, -89, 34, -81, -85, 126, 7, 34, 126, 113, 32, 119, 74, 50, 114, 17, 74, 58, 67, -97, 73, 42, -67, -6, 117, -61, 22, -61, 48, -96, -26, -121, 7, 45, 113, 19, -18, 18, 78, -121, -125, -18, 76, -109, 123, -54, -125, 61, 113, -24, 24, 118, 126, 12, -85, 105, 7, -78, 89, 3, -65, 57, -101, -68, -42, 17, 36, 91, -98, 55, 54, -41, 65, 37, 12, -32, -107, -33, -112, -20, 58, 77, -52, 34, -69, 62, 76, -49, -1, 0, 64, -13, -82, -95, -112, -5, -40, 107, -4, 116, -40, -67, -38, -12, 108, -75, -6, -39, 106, -3, -123, -26, 113, 23, 59, 44, -85, -118, 125, 68, -112, -97, -98, 80, 4, 32, 32, 100, 45, 6, -46, -3, 64, -50, -66, 69, -53, -29, 15, -34, -5, 79, -19, -9, -111, -112, 96, -4, -53, -107, -99, 18, 5, -116, -80, 57, 115, -60, 72, 94, -31, -17, 89, -17, 34, 31, 117, -95, 51, 60, 78, -6, 63, -30, 35, 14, -58, -61, 32, -49, 35, 18, -8, -27, -56, 48, -98, -20, 92, -27, 116, 101, -9, -17, -106, -54, -54, 58, -13, -51, 46, 106, 11, 34, 41, 20, 115, 32, -71, -30, -107, 31, 98, -79, -108, -78, -66, 47, -9, -33, -8, 102, 107, 127, 15, 47, -44, 50, 34, -116, -33, -111, -96, -94, 93, -57, -93, -16, 3, -126, 117, 118, 62, -65, 108, 112, -77, -3, -61, -76, 46, 60, 91, 120, -33, 51, -124, -119, -28, -112, -9, 112, 126, -75, 92, -60, 107, -15, 122, -103, 63, -18, -125, 108, 86, 112, -4, 53, -44, -70, -125, 45, -128, 79, -36, 4, 100, 24, -72, 119, -40, 125, 85, -74, -61, -95, -69, 65, -61, -33, -111, 6, -72, 69, 57, 37, -113, 9, -73, 11, -52, 15, -118, -81, -4, 20, 86, 110, 60, 105, -12, -67, 82, -74, -18, 75, 90, 66, -15, -4, 100, -6, -13, -103, -67, 62, 43, 98, -8, -43, -24, 119, -34, 125, 70, 61, -46, 125, -38, -77, -91, -5, -20, -31, 87, 18, -58, -5, -20, -127, 2, 108, 87, 62, -47, -4, 20, 118, 96, -89, 9, -103, -21, 21, 19, -92, -63, -33, -22, 57, 8, 111, 96, -34, -5, 35, -69, -52, -52, -52, 71, -53, 78, 81, 92, 68, -62, 62, 19, -102, 96, -124, 62, 63, -122, -43, -69, -90, -116, -35, 116, 108, 81, -118, -10, 13, -6, -84, 6, -70, -14, 80, 73, -122, -8, 61, -93, -97, -64, -124, -17, 93, 40, -28, 59, -63, 15, -97, -20, 24, -13, 103, 2, 65, 116, -119, 74, -43, -31, -59, 40, -18, -37, -88, 44, 4, 107, -72, -67, -82, 77, -104, 44, 20, 88, -25, 123, -37, 32, -73, 38, 51, -39, 29, -32, 28, 24, -44, -8, -53, -51, 123, -22, -76, 124, 64, -70, -21, 92, -122, -1, -99, 93, -76, 108, -2, 111, -63, -8, 37, 61, -79, 108, 60, -123, 17, -53, -12, -54, 5, -82, 123, -47, 122, 120, -10, 61, 111, 22, -13, -38, 28, 125, 116, 0, 2, -19, -18, 25, -3, -63, -124, 9, 100, 53, -3, -4, -3, -4, -76, -73, -81, -72, 79, -70, -99, 122
	};		
}
