package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privedor.game.Kernel;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu section of one running MIDlet, in name order: the start first, Exit last. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MainMenuTest
{
	static MainMenu m;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		m = App.mainMenu;
	}

	/** Logo, then the cover intro, then the menu; a key skips the logo. */
	@Test
	public void atStartTheLogoThenTheIntroThenTheMenuRun() throws Exception
	{
		Phone.waitFor( () -> m.status == MainMenu.ST_LOGO );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> m.status != MainMenu.ST_LOGO );
		assertEquals( MainMenu.ST_INTRO, m.status );
		Phone.waitFor( () -> m.status == MainMenu.ST_MENU );
		assertTrue( App.bCanSound );
		// The intro's scaled images are gone once the menu runs.
		assertNull( m.INTRO_arrayScaled );
		assertEquals( MainMenu.PLAY_CHALLENGE, m.op );
	}

	/** Up and down wrap in the menu, digits too, and Sound is skipped without music. */
	@Test
	public void menuWrapsAndSkipsSoundWithoutMusic() throws Exception
	{
		Phone.toMenu();
		Phone.press( Phone.UP );
		assertEquals( MainMenu.EXIT, m.op );
		// Each key is pressed only once the selection bar has settled.
		Phone.waitFor( () -> m.selectY == m._selectY );
		// The digit '8' moves down, wrapping from Exit to Challenge.
		Phone.press( '8' );
		assertEquals( MainMenu.PLAY_CHALLENGE, m.op );
		// Without sound, Sound is skipped, so three downs from Challenge reach Help; the flag is
		// restored for later tests.
		App.bCanSound = false;
		for ( int i = 0; i < 3; i++ )
		{
			Phone.waitFor( () -> m.selectY == m._selectY );
			Phone.press( Phone.DOWN );
		}
		assertEquals( MainMenu.HELP, m.op );
		App.bCanSound = true;
	}

	/** The Sound option stops the music and opens the title track again. */
	@Test
	public void theSoundOptionTogglesTheMusic() throws Exception
	{
		Phone.choose( MainMenu.SOUND );
		assertFalse( App.bSound );
		assertNull( App.music );
		Phone.press( Phone.FIRE );
		assertTrue( App.bSound );
		assertEquals( Player.STARTED, ( (Player)App.music ).getState() );
	}

	/** Help scrolls with a ramping speed, clamped to the text, and fire returns. */
	@Test
	public void theHelpScrollsWithinItsBounds() throws Exception
	{
		Phone.choose( MainMenu.HELP );
		assertEquals( MainMenu.ST_HELP, m.status );
		// bottom is the lowest scroll offset, the screen height less the text height; it is
		// negative when the text is taller than the screen.
		final int bottom = Kernel.instance.getHeight() - App.LINES_num * App.font.fontHeight;
		assertTrue( bottom < 0 );
		Phone.display().keyPressed( Phone.DOWN );
		// The speed ramps up while the key is held.
		Phone.waitFor( () -> m.dy == -3 );
		Phone.waitFor( () -> m.linesY == bottom );
		// Holding the key 200 ms longer still leaves the text clamped at the bottom.
		Thread.sleep( 200 );
		Phone.display().keyReleased( Phone.DOWN );
		assertEquals( bottom, m.linesY );
		Phone.display().keyPressed( Phone.UP );
		Phone.waitFor( () -> m.linesY == 0 );
		Phone.display().keyReleased( Phone.UP );
		Phone.press( Phone.FIRE );
		assertEquals( MainMenu.ST_MENU, m.status );
		// Leaving help releases its lines.
		assertEquals( 0, App.LINES_num );
	}

	/** The about text scrolls in from the bottom; a key returns. */
	@Test
	public void theAboutTextScrollsInFromTheBottom() throws Exception
	{
		Phone.choose( MainMenu.ABOUT );
		assertEquals( MainMenu.ST_ABOUT, m.status );
		final int start = m.linesY;
		// The text starts no more than 20 pixels above the bottom edge.
		assertTrue( start > Kernel.instance.getHeight() - 20 );
		Phone.waitFor( () -> m.linesY < start - 10 );
		Phone.press( Phone.SOFT_RIGHT );
		assertEquals( MainMenu.ST_MENU, m.status );
	}

	/** Exit saves the status, shows the closing picture, and the MIDlet ends. */
	@Test
	public void whenExitIsChosenTheStatusIsSavedAndTheMidletEnds() throws Exception
	{
		App.bSound = false;
		Phone.choose( MainMenu.EXIT );
		assertEquals( MainMenu.ST_EXIT, m.status );
		assertNotNull( m.background );
		final byte[][] saved = Kernel.loadRMS( "TRESENUNO", 0, 0 );
		assertEquals( 1, saved[ 0 ][ 0 ] );
		final Kernel k = Kernel.instance;
		// The kernel thread ends and clears Kernel.instance.
		Phone.waitFor( () -> !k.thread.isAlive() );
		assertNull( Kernel.instance );
	}
}
