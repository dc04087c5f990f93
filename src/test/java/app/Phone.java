package app;

import com.privedor.game.Kernel;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite's MIDlet in MicroEmulator, headless, as the phone would, and presses its keys.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition
	{
		boolean holds();
	}

	static void start() throws InterruptedException
	{
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "app.App" } );
		waitFor( () -> App.mainMenu != null && Kernel.instance.gameSection == App.mainMenu );
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess( MIDletBridge.getCurrentMIDlet() ).getDisplayAccess();
	}

	/** Holds the key across a few frames, as the loop polls keyStatus once a frame. */
	static void press( final int code ) throws InterruptedException
	{
		display().keyPressed( code );
		Thread.sleep( 120 );
		display().keyReleased( code );
		Thread.sleep( 60 );
	}

	static void waitFor( final Condition c ) throws InterruptedException
	{
		final long end = System.currentTimeMillis() + 20000;
		while ( !c.holds() )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out" );
			Thread.sleep( 10 );
		}
	}
}
