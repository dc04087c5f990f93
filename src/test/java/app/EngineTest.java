/*
 * Exercises the engine libraries directly: bitmap fonts and text wrapping, sprite sheets and
 * animated layers, the file archive, the debug overlay, and the kernel's keys, sections, record
 * store, sounds and images. Test files are written into the directory that holds /alsa-null.conf
 * on the class path, and the loaders are then given their resource names such as /t.s. Pixels are
 * checked on one 40x40 off-screen image that several tests paint over.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privedor.debug.Debug;
import com.privedor.debug.ObjectWatch;
import com.privedor.fs.FileSystem;
import com.privedor.game.GameSection;
import com.privedor.game.Kernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import talrovex.ANIManager;
import talrovex.BitmapFont;
import talrovex.SPRManager;
import talrovex.Sprite;
import talrovex.SpriteLayer;
import talrovex.Window;

/** The engine's public calls, with test data written to the class path. */
public class EngineTest
{
	static File root;
	static Image image;
	static Graphics g;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		Phone.toMenu();
		// The resource URL is turned into a File, and its parent directory is where the test data
		// goes.
		root = new File( EngineTest.class.getResource( "/alsa-null.conf" ).toURI() ).getParentFile();
		image = Image.createImage( 40, 40 );
		g = image.getGraphics();
	}

	static DataOutputStream file( final String name ) throws Exception
	{
		return new DataOutputStream( new FileOutputStream( new File( root, name ) ) );
	}

	/** zlib of 8-bit indexed rows, each led by filter byte 0. */
	static byte[] idat( final int w, final int h, final int color ) throws Exception
	{
		// Each row is filter byte 0 and then w palette indices: color for the left half, 0 for the
		// rest. idat(4, 2, 1) deflates 0,1,1,0,0 twice.
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final DeflaterOutputStream z = new DeflaterOutputStream( b );
		for ( int y = 0; y < h; y++ )
		{
			z.write( 0 );
			for ( int x = 0; x < w; x++ )
				z.write( x < w / 2 ? color : 0 );
		}
		z.close();
		return b.toByteArray();
	}

	static int pixel( final Image img, final int x, final int y )
	{
		final int[] p = new int[ 1 ];
		img.getRGB( p, 0, 1, x, y, 1, 1 );
		// The mask drops the alpha byte, so results compare as plain RGB.
		return p[ 0 ] & 0xFFFFFF;
	}

	/** Sheet /t.s: sprite 1, 4x2, red left half, defence box 0,0-3,1 and attack box 2,0-5,1; sprite 2 a copy of its left half. */
	static SPRManager sheet() throws Exception
	{
		final DataOutputStream o = file( "t.s" );
		o.write( new byte[] { 4, 1, 0, 2, 2, 1, 0, 0, 0, (byte)255, 0, 0, 0, 0 } );
		final byte[] z = idat( 4, 2, 1 );
		o.write( new byte[] { 0, 1, 0, 0, 0, 0, -1, -1, 0, 0, 4, 0, 2 } );
		// The compressed data is led by its length as a four-byte big-endian int.
		o.writeInt( z.length );
		o.write( z );
		o.write( new byte[] { 1, 0, 0, 0, 0, 0, 3, 0, 1, 1, 0, 2, 0, 0, 0, 5, 0, 1, 0, 0 } );
		o.write( new byte[] { 0, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 0, 0 } );
		o.close();
		return new SPRManager().load( "/t.s" );
	}

	/** A font's widths, text wrapped from files and strings, one- and two-byte, in a window and a scrolling block. */
	@Test
	public void fontsAndText() throws Exception
	{
		final BitmapFont f = new BitmapFont( "/fnt.f" );
		assertEquals( 13, f.fontHeight );
		// The width of a string is each character's advance, except the last, which counts its
		// glyph width.
		assertEquals( f.getAdvance( 'A' ) + f.getWidth( 'B' ), f.stringWidth( "AB" ) );
		assertEquals( f.stringWidth( "e" ), f.stringWidth( "\u00b4e" ) );
		// With no file, the given text is wrapped to 60 pixels. Each line fits, and joining the
		// lines with single spaces gives the text back, so breaks fall only at spaces and drop
		// them.
		final String[] lines = App.loadLines( null, f, 60, "one two three four five" );
		assertTrue( lines.length > 1 );
		final StringBuffer all = new StringBuffer();
		for ( int i = 0; i < lines.length; i++ )
		{
			assertTrue( f.stringWidth( lines[ i ] ) <= 60 );
			all.append( i > 0 ? " " : "" ).append( lines[ i ] );
		}
		assertEquals( "one two three four five", all.toString() );
		// With a file and no font, the lines are read as they stand, without wrapping.
		assertEquals( "Challenge", App.loadLines( "/menu.txt", null, 0, null )[ 0 ] );
		final DataOutputStream o = file( "wide.txt" );
		// A FE FF byte-order mark, then writeChars's UTF-16 big-endian characters. The loader
		// splits them at the newline.
		o.write( new byte[] { (byte)0xFE, (byte)0xFF } );
		o.writeChars( "Hi\nyou" );
		o.close();
		assertArrayEquals( new String[] { "Hi", "you" }, App.loadLines( "/wide.txt", null, 0, null ) );

		final Window w = new Window();
		w.setBounds( 0, 0, 40, 33 );
		w.load( f );
		w.setText( lines );
		w.paint( g );
		App.LINES_init( lines, 40, 40 );
		App.LINES_draw( g, 0, 0, -5, 0 );
		// LINES_draw keeps the y it was given, here -5, in LINES_y.
		assertEquals( -5, App.LINES_y );
		App.LINES_done();
	}

	/** Sheets by id range, with a custom palette, copied frames, mirrored drawing, a lone indexed image and boxes. */
	@Test
	public void spriteSheets() throws Exception
	{
		// Ids 7 to 12 inclusive give 6 sprites, the first with id 7.
		final SPRManager r = new SPRManager().load( "/rivales.s", 7, 12 );
		assertEquals( 6, r.sprites.length );
		assertEquals( 7, r.sprites[ 0 ].id );
		final SPRManager own = new SPRManager().load( "/fic0.s" );
		final SPRManager pal = new SPRManager().load( "/fic0.s", "/fic0.pal", -1, -1 );
		// The same sheet loaded with a palette file gives another colour at (20,20).
		assertTrue( pixel( own.sprites[ 1 ].image, 20, 20 ) != pixel( pal.sprites[ 1 ].image, 20, 20 ) );

		final SPRManager t = sheet();
		assertTrue( t.sprites[ 1 ].isCopy );
		// The copied sprite shares the image of its source.
		assertTrue( t.sprites[ 1 ].image == t.sprites[ 0 ].image );
		// A range of 2 to 2 loads just the copy.
		assertEquals( 1, new SPRManager().load( "/t.s", 2, 2 ).sprites.length );
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, 40, 40 );
		t.drawSprite( g, 0, 10, 10, SPRManager.INV_H );
		// Mirrored with INV_H, the red half lands at x 10, and x 7 stays white.
		assertEquals( 0xFF0000, pixel( image, 10, 10 ) );
		assertEquals( 0xFFFFFF, pixel( image, 7, 10 ) );

		DataOutputStream o = file( "i.pal" );
		o.write( new byte[] { -1, -1, 2, 0, 0, 0, 0, 0, (byte)255 } );
		o.close();
		final byte[] z = idat( 2, 1, 1 );
		o = file( "i.img" );
		o.write( new byte[] { 0, 2, 0, 1 } );
		o.writeInt( z.length );
		o.write( z );
		o.close();
		final Image i = t.loadIndexedImage( "i.img", "i.pal" );
		// Palette index 1 comes out blue and index 0 black.
		assertEquals( 0x0000FF, pixel( i, 0, 0 ) );
		assertEquals( 0, pixel( i, 1, 0 ) );

		final short[] box = new short[ 4 ];
		SPRManager.getClsn( new short[] { 1, 2, 5, 6 }, 0, 10, 20, 0, box );
		// The box is moved by x and y: {1,2,5,6} plus (10,20) gives {11,22,15,26}.
		assertArrayEquals( new short[] { 11, 22, 15, 26 }, box );
		SPRManager.getClsn( new short[] { 1, 2, 5, 6 }, 0, 10, 20, SPRManager.INV_H, box );
		// With INV_H the x range is mirrored about x: 10 - 5 = 5 and 10 - 1 = 9.
		assertArrayEquals( new short[] { 5, 22, 9, 26 }, box );
	}

	/** A layer of sprites animated by a file through loop and end modes, moved, drawn and hit. */
	@Test
	public void animatedSpriteLayers() throws Exception
	{
		final SPRManager s = sheet();
		final DataOutputStream o = file( "t.ani" );
		o.writeShort( 2 );
		for ( int id = 1; id <= 2; id++ )
		{
			o.write( new byte[] { 0, (byte)id, (byte)( id == 1 ? 0 : -1 ), 0, 2 } );
			o.write( new byte[] { 0, 1, 0, 0, 0, 0, 1, 0, 0, 2, 0, 3, 0, 0, 1, 1 } );
		}
		o.close();
		final ANIManager a = new ANIManager().load( "/t.ani", s );
		final SpriteLayer l = new SpriteLayer( 4 );
		// Sheet sprite 2 sits at index 1 of the sheet.
		final int still = l.addSprite( s, -1, 2, 10, 20, 0, 0 );
		final int loop = l.addAnimation( a, -1, 1, 0, 0, 0, 0, 1 );
		// With flag 0x20 the animation stops on its last frame with status 2. Without it the same
		// animation ends with status 0.
		final int end = l.addAnimation( a, -1, 2, 0, 0, 0x20, 0, 1 );
		final int gone = l.addAnimation( a, -1, 2, 0, 0, 0, 0, 1 );
		assertEquals( 1, l.sprites[ still ].ind );
		l.nextFrame();
		assertEquals( 1, l.sprites[ loop ].ind );
		// The first step gives frame index 1, offset fx 3 and a mirrored flag. The second step
		// wraps the looping animation back to index 0.
		assertEquals( 3, l.sprites[ loop ].fx );
		assertEquals( SPRManager.INV_H, l.sprites[ loop ].flags );
		l.nextFrame();
		assertEquals( 0, l.sprites[ loop ].ind );
		assertEquals( 1, l.sprites[ end ].ind );
		assertEquals( 2, l.sprites[ end ].status );
		assertEquals( 0, l.sprites[ gone ].status );

		l.setMove( still, 256, 0 );
		l.nextFrame();
		// Speed 256 is one pixel per frame in 8.8 fixed point, so x goes from 10 to 11 << 8.
		assertEquals( 11 << 8, l.sprites[ still ].x );
		// Towards (31,25) at speed 2 from (11,20): x moves at 2 << 8 over the longer 20 pixels,
		// and y at (5 << 8) / 20 * 2 = 128.
		l.setMoveTo( still, 31, 25, 2 );
		assertEquals( 2 << 8, l.sprites[ still ].dx );
		assertEquals( ( 5 << 8 ) / 20 * 2, l.sprites[ still ].dy );
		l.moveSpriteTo( still, 10, 10 );
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, 40, 40 );
		l.draw( g );
		assertEquals( 0xFF0000, pixel( image, 10, 10 ) );

		final Sprite hitter = l.sprites[ still ], victim = new Sprite();
		hitter.ind = 0;
		hitter.x = 0;
		hitter.y = 0;
		// The hit and colision arrays are buffers for isHitting to fill.
		hitter.hit = new short[ 4 ];
		hitter.colision = new short[ 4 ];
		victim.sprman = s;
		victim.x = 5;
		// The attack box, x 2 to 5, meets the victim's defence box, x 5 to 8, at x 5. With the
		// victim at x 6 the boxes no longer overlap.
		assertTrue( hitter.isHitting( victim ) );
		assertEquals( 5, hitter.colisionX );
		victim.x = 6;
		assertFalse( hitter.isHitting( victim ) );
	}

	/** The archive finds files by name and streams each one bounded, from the blob and from memory. */
	@Test
	public void resourceArchive() throws Exception
	{
		DataOutputStream o = file( "arc.ndx" );
		o.writeInt( 2 );
		// The index holds 2 files, then 3 entries of name length, name and offset. The empty third
		// entry at offset 8 closes the blob, so the size of b.txt is 8 - 3 = 5.
		final String[] names = { "a.txt", "b.txt", "" };
		final int[] offsets = { 0, 3, 8 };
		for ( int i = 0; i < 3; i++ )
		{
			o.writeByte( names[ i ].length() );
			o.writeBytes( names[ i ] );
			o.writeInt( offsets[ i ] );
		}
		o.close();
		o = file( "arc.fs" );
		o.writeBytes( "abcdefgh" );
		o.close();
		final FileSystem fs = new FileSystem( "/arc" );
		assertEquals( 2, fs.getNumFiles() );
		assertEquals( 1, fs.getFileId( "b.txt" ) );
		assertEquals( 5, fs.getFileSize( 1 ) );
		// An unknown name gives null.
		assertNull( fs.getFileStream( "c.txt" ) );
		assertEquals( "defgh", read( fs.getFileStream( "b.txt" ) ) );
		assertEquals( "abc", read( fs.getFileStream( "a.txt" ) ) );
		// After preload the same files are served from memory.
		fs.preload();
		assertEquals( "abc", read( fs.getFileStream( "a.txt" ) ) );
	}

	static String read( final InputStream in ) throws Exception
	{
		final byte[] b = new byte[ 16 ];
		int n = 0, r;
		// Reads until the stream gives no more. "defgh" shows that a file's stream ends at the
		// file's own size.
		while ( ( r = in.read( b, n, b.length - n ) ) > 0 )
			n += r;
		return new String( b, 0, n );
	}

	/** The overlay that Kernel.paint draws every frame shows a watch's current value. */
	@Test
	public void debugOverlay() throws Exception
	{
		// toString counts each read. More than 3 reads show that every painted frame reads the
		// watch.
		final int[] reads = new int[ 1 ];
		Debug.setObjectLine( 0, new ObjectWatch( "frame", new Object() {
			public String toString()
			{
				return String.valueOf( ++reads[ 0 ] );
			}
		} ) );
		Phone.waitFor( () -> reads[ 0 ] > 3 );
		// The watch is removed before the overlay is drawn by hand.
		Debug.setObjectLine( 0, null );
		g.setColor( 0 );
		g.fillRect( 0, 0, 40, 40 );
		Debug.addTextLine( "||||||" );
		Debug.draw( g );
		int lit = 0;
		for ( int x = 0; x < 40; x++ )
			for ( int y = 0; y < 40; y++ )
				lit += pixel( image, x, y ) != 0 ? 1 : 0;
		// More than 5 non-black pixels show that the text line was drawn.
		assertTrue( lit > 5 );
	}

	/** Key bits, sections switched between frames, the record store, int packing, sounds and images. */
	@Test
	public void kernelServices() throws Exception
	{
		final Kernel k = Kernel.instance;
		Phone.display().keyPressed( '1' );
		// Key '1' sets both the UP and LEFT bits.
		Phone.waitFor( () -> k.keyStatus == ( Kernel.KST_UP | Kernel.KST_LEFT ) );
		Phone.display().keyReleased( '1' );
		Phone.display().keyPressed( Phone.DOWN );
		Phone.waitFor( () -> k.getKeyPressedStatus( Kernel.K_CDOWN ) );
		Phone.display().keyReleased( Phone.DOWN );
		Phone.waitFor( () -> k.keyStatus == 0 );
		// setKeyPressedStatus changes the bit directly, without a key event.
		k.setKeyPressedStatus( Kernel.K_C, true );
		assertEquals( Kernel.KST_C, k.keyStatus );
		k.setKeyPressedStatus( Kernel.K_C, false );

		final StringBuffer calls = new StringBuffer();
		final GameSection section = new GameSection() {
			public void loadResources() { calls.append( "load " ); }
			public boolean initSection() { calls.append( "init " ); return true; }
			// A frame is recorded only once, however many frames run.
			public void doFrame() { if ( calls.indexOf( "frame" ) < 0 ) calls.append( "frame " ); }
			public void paint( Graphics g ) {}
			public void endSection() { calls.append( "end " ); }
			public void freeResources() { calls.append( "free" ); }
		};
		k.setGameSection( section );
		Phone.waitFor( () -> calls.indexOf( "frame" ) > 0 );
		k.setGameSection( App.mainMenu );
		Phone.waitFor( () -> k.gameSection == App.mainMenu );
		// Switching sections runs load and init before frames, and end and free only when the next
		// section takes over.
		assertEquals( "load init frame end free", calls.toString() );

		Kernel.saveRMS( "test", new byte[][] { { 1, 2 }, { 3 } }, 0 );
		Kernel.saveRMS( "test", new byte[][] { { 4 } }, 0 );
		// The second save of one record replaces record 1 only, and record 2 is kept. An unknown
		// store gives null.
		assertArrayEquals( new byte[][] { { 4 }, { 3 } }, Kernel.loadRMS( "test", 0 ) );
		assertNull( Kernel.loadRMS( "none", 0 ) );
		final byte[] b = new byte[ 5 ];
		Kernel.writeInt( -2, b, 1 );
		// The int goes in big-endian at offset 1, so -2 is FF FF FF FE.
		assertArrayEquals( new byte[] { 0, -1, -1, -1, -2 }, b );
		assertEquals( -2, Kernel.readInt( b, 1 ) );
		try
		{
			// Only 5 bytes are there for the 6 asked, so the read ends in EOFException.
			Kernel.readStreamData( new ByteArrayInputStream( b ), new byte[ 6 ], 0, 6 );
			fail();
		}
		catch ( final EOFException e )
		{
		}

		final Object sound = k.openSound( "/ingame", "audio/midi" );
		k.playSound( sound, Kernel.SND_LOOP );
		assertEquals( Player.STARTED, ( (Player)sound ).getState() );
		k.stopSound( sound );
		assertTrue( ( (Player)sound ).getState() != Player.STARTED );
		k.closeSound( sound );
		// A sound that does not exist opens as null.
		assertNull( k.openSound( "/none", "audio/midi" ) );
		// An image is loaded by its bare name, and the menu image is 28 pixels high.
		assertEquals( 28, k.loadImage( "menu" ).getHeight() );
	}
}
