/*
 * Plays the challenge mode from the story screen by keys. stage brings a new run to the first
 * rival, and a full game-tree search of tic-tac-toe picks each of the player's moves, which are
 * then steered in with cursor keys. The first test then jumps through the later stages with the
 * CHEAT sequence until the end screen leads back to the menu. The second test forces a lost third
 * game.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChallengeTest
{
	/**
	 * The key sequence that each skip to the next stage is pressed with, ending in the digit '5'.
	 */
	static final int[] CHEAT = { Phone.UP, Phone.DOWN, Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, '5' };

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** From the menu: Challenge, the story skipped, then the stage label, which blinks until fire. */
	static Game stage() throws Exception
	{
		Phone.choose( MainMenu.PLAY_CHALLENGE );
		final Game g = App.game;
		Phone.waitFor( () -> Phone.in( g ) );
		assertEquals( Interfase.ST_INTRO, g.interfase.status );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> g.interfase.status == Interfase.ST_INICIO_FASE );
		// The pause shows that the stage label stays in ST_INIT_CHALLENGE until FIRE, not on a
		// timer.
		Thread.sleep( 300 );
		assertEquals( Game.ST_INIT_CHALLENGE, g.status );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> g.status == Game.ST_INIT_LEVEL );
		return g;
	}

	/** The value of the board for player p to move: 1 a win, 0 a draw, -1 a loss. */
	static int negamax( final Juego3enraya judge, final byte[][] b, final int p )
	{
		// Each empty cell is tried for p: if checkBoard finds a line the move is worth 1,
		// otherwise it is worth the negated value of the board for the other player, 3 - p. The
		// cell is cleared again before the next try, so b ends as it came in. best starts at 0, so
		// a full board counts as a draw. first lets the first tried value replace it even when
		// that value is -1.
		int best = 0;
		for ( int i = 0, first = 1; i < 9; i++ )
			if ( b[ i / 3 ][ i % 3 ] == 0 )
			{
				b[ i / 3 ][ i % 3 ] = (byte)p;
				final int v = judge.checkBoard( b ) ? 1 : -negamax( judge, b, 3 - p );
				b[ i / 3 ][ i % 3 ] = 0;
				if ( first == 1 || v > best )
					best = v;
				first = 0;
			}
		return best;
	}

	static int bestCell( final byte[][] b )
	{
		final Juego3enraya judge = new Juego3enraya();
		// best starts below any score, so the first empty cell is taken. Ties keep the lowest
		// cell. The result is -1 on a full board.
		int cell = -1, best = -2;
		for ( int i = 0; i < 9; i++ )
			if ( b[ i / 3 ][ i % 3 ] == 0 )
			{
				b[ i / 3 ][ i % 3 ] = 1;
				final int v = judge.checkBoard( b ) ? 1 : -negamax( judge, b, 2 );
				b[ i / 3 ][ i % 3 ] = 0;
				if ( v > best )
				{
					best = v;
					cell = i;
				}
			}
		return cell;
	}

	/** Story, rival, a tic-tac-toe round won by keys, the cheat to the next stages, the credits. */
	@Test
	public void challengeFromTheStoryToTheCredits() throws Exception
	{
		final Game g = stage();
		assertEquals( 0, g.enemigo.index );
		assertEquals( g.enemigo.texts[ 0 ], Phone.windowText() );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> g.status == Game.ST_INIT_MATCH );
		final Juego3enraya t = (Juego3enraya)g.juego;
		while ( g.puntos[ 0 ] == 0 )
		{
			Phone.turnOf( 0 );
			final int cell = bestCell( t.tablero ), c = t.userCell[ 0 ];
			// The RIGHT count is the forward distance modulo 3. From column 2 to column 0 it is (0
			// - 2 + 3) % 3 = 1, so the test relies on the cursor wrapping from the last column to
			// the first. DOWN is counted the same way for rows.
			for ( int i = ( cell % 3 - c % 3 + 3 ) % 3; i > 0; i-- )
				Phone.press( Phone.RIGHT );
			for ( int i = ( cell / 3 - c / 3 + 3 ) % 3; i > 0; i-- )
				Phone.press( Phone.DOWN );
			Phone.press( Phone.FIRE );
			assertEquals( 1, t.tablero[ cell / 3 ][ cell % 3 ] );
			if ( !g.endRound )
				assertEquals( Enemy.ST_TROUBLE, g.enemigo.status );
		}
		assertEquals( 0, t.difficulty );
		assertEquals( 1, t.resultado );
		assertEquals( Enemy.ST_LOST, g.enemigo.status );

		// Stages 1 to 4 are each entered by CHEAT and started with FIRE. A fifth CHEAT after stage
		// 4 leads to ST_FIN.
		for ( int stage = 1; stage < 5; stage++ )
		{
			final int next = stage;
			Phone.press( CHEAT );
			Phone.waitFor( () -> g.interfase.status == Interfase.ST_INICIO_FASE && g.fase == next );
			Phone.press( Phone.FIRE );
			Phone.waitFor( () -> g.status == Game.ST_INIT_LEVEL && g.fase == next );
			assertEquals( stage, g.enemigo.index );
		}
		Phone.press( CHEAT );
		Phone.waitFor( () -> g.interfase.status == Interfase.ST_FIN );
		Phone.waitFor( () -> Phone.in( App.mainMenu ) );
		assertFalse( g.bExitTemp );
	}

	/** A game the rival wins ends the challenge, the third one too: here the rival's line after the player's move. */
	@Test
	public void aLostThirdGameEndsTheChallenge() throws Exception
	{
		final Game g = stage();
		Phone.press( Phone.FIRE );
		Phone.turnOf( 0 );
		final Juego3enraya t = (Juego3enraya)g.juego;
		// enfrentamiento 2 makes this the third game. The top row is filled with the rival's
		// colour, and the cursor is put on the empty centre, so that FIRE plays a legal move on a
		// board that already holds the rival's line.
		g.enfrentamiento = 2;
		t.tablero[ 0 ] = new byte[] { 2, 2, 2 };
		t.userCell[ 0 ] = 4;
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> g.endRound );
		assertEquals( 1, g.puntos[ 1 ] );
		Phone.press( Phone.FIRE );
		assertEquals( Game.ST_END_ROUND, g.status );
		assertTrue( g.gameOver );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> Phone.in( App.mainMenu ) );
		// The lost challenge goes back to the menu with the stage reset to 0.
		assertEquals( 0, g.fase );
	}
}
