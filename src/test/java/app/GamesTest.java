package app;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each game played by keys, two players on one phone, to a scored result. */
public class GamesTest
{
	static Game g;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		g = App.game;
	}

	static Juego begin( final int game ) throws Exception
	{
		Phone.arcade( 2, game );
		Phone.waitFor( () -> Phone.in( g ) && g.status == Game.ST_INIT_MATCH );
		return g.juego;
	}

	/** The player's keys, then the wait until the game ends the turn. */
	static void move( final int player, final int... keys ) throws Exception
	{
		Phone.turnOf( player );
		Phone.press( keys );
		// The next move waits until this turn has been taken, or the status has moved on.
		Phone.waitFor( () -> g.status != Game.ST_INIT_TURN || g.turn != player );
	}

	/** A taken cell is refused and a row of three scores. */
	@Test
	public void ticTacToeLineOfThree() throws Exception
	{
		final Juego3enraya t = (Juego3enraya)begin( 0 );
		move( 0, Phone.FIRE );
		Phone.turnOf( 1 );
		// Cell 0 is already taken, so player 1's fire is refused and the turn stays open.
		Phone.press( Phone.FIRE );
		assertEquals( Game.ST_INIT_TURN, g.status );
		// Each cursor stays where its player left it: player 1 on 3 then 4, player 0 on 0, 1 and
		// 2, the top row.
		move( 1, Phone.DOWN, Phone.FIRE );
		move( 0, Phone.RIGHT, Phone.FIRE );
		move( 1, Phone.RIGHT, Phone.FIRE );
		move( 0, Phone.RIGHT, Phone.FIRE );
		assertEquals( 1, t.resultado );
		assertEquals( 1, g.puntos[ 0 ] );
		Phone.leave();
	}

	/** Counters fall to the lowest hole and four in a column scores. */
	@Test
	public void connectFourInARow() throws Exception
	{
		final Juego4InLine c = (Juego4InLine)begin( 1 );
		Phone.turnOf( 0 );
		Phone.press( Phone.FIRE );
		// Right after fire the counter is still falling.
		assertEquals( Juego4InLine.ST_CAIDA, c.status );
		// The cursor is shared: player 1 moves it from column 3 to 4 and player 0 moves it back,
		// so column 3 fills rows 0 to 3.
		for ( int i = 0; i < 3; i++ )
		{
			move( 1, Phone.RIGHT, Phone.FIRE );
			move( 0, Phone.LEFT, Phone.FIRE );
		}
		assertEquals( 1, c.tablero[ 3 ][ 3 ] );
		assertEquals( 2, c.tablero[ 4 ][ 2 ] );
		assertEquals( 1, c.resultado );
		assertEquals( 1, g.puntos[ 0 ] );
		Phone.leave();
	}

	/** Counters chosen and moved by keys until one jumps the other's and it explodes. */
	@Test
	public void checkersCapture() throws Exception
	{
		final JuegoDamas d = (JuegoDamas)begin( 2 );
		// (column, row): (3,8) to (4,7), then the cursor goes from (2,3) to (6,3), moved to (5,4);
		// each turn starts on the counter that moved last; (5,6) jumps (6,5) to (7,4)
		move( 0, Phone.FIRE, Phone.RIGHT, Phone.UP, Phone.FIRE, Phone.FIRE );
		move( 1, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.FIRE );
		move( 0, Phone.FIRE, Phone.RIGHT, Phone.UP, Phone.FIRE, Phone.FIRE );
		move( 1, Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.FIRE );
		// ocupacion is indexed by row and then column, so [5][6] is player 1's counter on (6, 5).
		assertEquals( 2, d.ocupacion[ 5 ][ 6 ] );
		move( 0, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE );
		assertEquals( 1, d.muertas[ 1 ] );
		assertEquals( 0, d.ocupacion[ 5 ][ 6 ] );
		assertEquals( 1, d.ocupacion[ 4 ][ 7 ] );
		Phone.leave();
	}
}
