package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavedProgressTest
{
	/** The paused challenge's stage comes back from the record store and Continue resumes it. */
	@Test
	public void continueAfterARestart() throws Exception
	{
		Phone.start();
		// The record store is in memory, so this start has no saved progress.
		final Game first = ChallengeTest.stage();
		Phone.press( ChallengeTest.CHEAT );
		Phone.waitFor( () -> first.interfase.status == Interfase.ST_INICIO_FASE && first.fase == 1 );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> first.status == Game.ST_INIT_LEVEL && first.fase == 1 );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> first.status == Game.ST_INIT_MATCH );
		// The status must be saved by the time the menu is back, for loadStatus below to find it.
		Phone.leave();

		// as xCont does at a restart: a new Game, then the saved status
		App.game = new Game();
		App.loadStatus();
		final Game g = App.game;
		assertTrue( App.restoreGame );
		assertEquals( 1, g.fase );
		// Texts are not part of the saved status. They come back only when Continue resumes.
		assertNull( g.texts );
		Phone.choose( MainMenu.CONTINUE );
		Phone.waitFor( () -> Phone.in( g ) && g.status == Game.ST_INIT_MATCH );
		// Continue uses up the restore flag.
		assertFalse( App.restoreGame );
		assertEquals( 1, g.enemigo.index );
		assertEquals( g.texts[ 9 ], Phone.windowText() );
		assertTrue( g.juego instanceof Juego3enraya );
	}
}
