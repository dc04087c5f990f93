package app;

import com.privedor.game.GameSection;
import com.privedor.game.Kernel;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite's MIDlet in MicroEmulator, headless, as the phone would, and presses its keys.
 */
final class Phone
{
	/**
	 * Codes go to keyPressed unchanged, so they must be the codes the game's key handling reads
	 * for arrows, fire and soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition
	{
		boolean holds();
	}

	/** Starts the MIDlet and waits until the menu section runs. */
	static void start() throws InterruptedException
	{
		// An in-memory record store starts each run with no saved data. The system class loader
		// lets the test read the same App and Kernel statics the MIDlet uses.
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "app.App" } );
		// mainMenu is null until the MIDlet has built it, so it is checked before in().
		waitFor( () -> App.mainMenu != null && in( App.mainMenu ) );
	}

	/** True once the Kernel runs the section, so that it is handed the keys. */
	static boolean in( final GameSection section )
	{
		try
		{
			// gameSectionOk is private and read by reflection. A section that is set but not yet
			// ready gets no keys.
			final Field ok = Kernel.class.getDeclaredField( "gameSectionOk" );
			ok.setAccessible( true );
			return Kernel.instance.gameSection == section && ok.getBoolean( Kernel.instance );
		}
		catch ( final Exception e )
		{
			// A renamed or missing field fails the test instead of reading as false.
			throw new AssertionError( e );
		}
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess( MIDletBridge.getCurrentMIDlet() ).getDisplayAccess();
	}

	/** Holds the key across two frames, as the loop polls keyStatus once a frame. */
	static void press( final int... codes ) throws InterruptedException
	{
		for ( int i = 0; i < codes.length; i++ )
		{
			display().keyPressed( codes[ i ] );
			// The key is held 110 ms. The 40 ms gap lets the release register, so the same code
			// pressed twice counts as two presses.
			Thread.sleep( 110 );
			display().keyReleased( codes[ i ] );
			Thread.sleep( 40 );
		}
	}

	static void waitFor( final Condition c ) throws InterruptedException
	{
		// Every wait gives up after 30 s. The message shows where the game stood.
		final long end = System.currentTimeMillis() + 30000;
		while ( !c.holds() )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out: game " + App.game.status + ", turn " + App.game.turn + ", menu "
						+ App.mainMenu.status + ", visible " + Kernel.instance.bVisible );
			Thread.sleep( 10 );
		}
	}

	/** Skips logo and intro, if still running, and waits for a resting menu. */
	static void toMenu() throws InterruptedException
	{
		final MainMenu m = App.mainMenu;
		// Logo and intro can only be told apart from ST_INIT once it is over.
		waitFor( () -> in( m ) && m.status != MainMenu.ST_INIT );
		// Each FIRE skips one screen.
		while ( m.status == MainMenu.ST_LOGO || m.status == MainMenu.ST_INTRO )
			press( FIRE );
		// selectY equal to _selectY is taken as the menu at rest.
		waitFor( () -> m.status == MainMenu.ST_MENU && m.selectY == m._selectY );
	}

	/** Steps up through the menu to an option and chooses it. */
	static void choose( final int option ) throws InterruptedException
	{
		final MainMenu m = App.mainMenu;
		toMenu();
		for ( int i = 0; m.op != option; i++ )
		{
			// After 20 steps, waitFor(false) fails with the time-out message.
			if ( i == 20 )
				waitFor( () -> false );
			press( UP );
			// The next press waits for the cursor to settle, so op is read for the new position.
			waitFor( () -> m.selectY == m._selectY );
		}
		press( FIRE );
	}

	/** Arcade: players, then the game on the carousel (0, 1 or 2, reached with LEFT). */
	static void arcade( final int players, final int game ) throws InterruptedException
	{
		final MainMenu m = App.mainMenu;
		choose( MainMenu.PLAY_ARCADE );
		waitFor( () -> m.op == MainMenu.PLAYER_1 );
		if ( players == 2 )
			press( DOWN );
		// PLAYER_1 + players - 1 is PLAYER_1 for one player and the option below it for two.
		waitFor( () -> m.op == MainMenu.PLAYER_1 + players - 1 && m.selectY == m._selectY );
		press( FIRE );
		waitFor( () -> m.status == MainMenu.ST_SELECT_GAME );
		for ( int i = 0; m.op != game; i++ )
		{
			// The carousel has three games, so five LEFT presses are more than enough.
			if ( i == 5 )
				waitFor( () -> false );
			press( LEFT );
			// posBoard back at 0 is taken as the carousel at rest.
			waitFor( () -> m.posBoard == 0 );
		}
		press( FIRE );
	}

	/** Waits for a human turn of the given player in the current match. */
	static void turnOf( final int player ) throws InterruptedException
	{
		final Game g = App.game;
		// Besides the player's turn, these are the states FIRE moves on from.
		waitFor( () -> in( g ) && ( ( g.status == Game.ST_INIT_TURN && g.turn == player )
				|| g.status == Game.ST_END_TURN || g.status == Game.ST_INIT_MATCH || g.status == Game.ST_INIT_ROUND ) );
		while ( g.status != Game.ST_INIT_TURN || g.turn != player )
		{
			// Another player's ST_INIT_TURN is only waited out, never pressed through.
			if ( g.status != Game.ST_INIT_TURN )
				press( FIRE );
			Thread.sleep( 20 );
		}
	}

	/** The lines the game's message window shows, joined as one text. */
	static String windowText() throws Exception
	{
		final Field f = talrovex.Window.class.getDeclaredField( "texts" );
		f.setAccessible( true );
		final String[] t = (String[])f.get( App.game.window );
		final StringBuffer b = new StringBuffer();
		// Null texts give an empty string.
		for ( int i = 0; t != null && i < t.length; i++ )
			b.append( i > 0 ? " " : "" ).append( t[ i ] );
		// Runs of spaces collapse, so padded lines compare as words: "A  " and "B" give "A B".
		return b.toString().replaceAll( " +", " " ).trim();
	}

	/** Leaves a match with the right soft key. */
	static void leave() throws InterruptedException
	{
		press( SOFT_RIGHT );
		waitFor( () -> in( App.mainMenu ) );
	}
}
