/*
 * Checks the connect-four rules on boards built by landed. It writes counters straight into
 * tablero[column][row] and sets cursor and altura to the last one, as if it had just fallen.
 * checkBoard, column refusal and cpuTurn are then called directly, without the game loop.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectFourRulesTest
{
	/** A board with the given counters of one colour, as {column, row} pairs; the last one just landed. */
	static Juego4InLine landed( final int color, final int[][] cells )
	{
		final Juego4InLine c = new Juego4InLine();
		c.resetBoard();
		for ( int i = 0; i < cells.length; i++ )
			c.tablero[ cells[ i ][ 0 ] ][ cells[ i ][ 1 ] ] = (byte)color;
		c.cursor = cells[ cells.length - 1 ][ 0 ];
		c.altura = cells[ cells.length - 1 ][ 1 ];
		// Colour is player + 1, so colour 1 belongs to player 0.
		c.currentPlayer = (byte)( color - 1 );
		// The board has 7 columns of 6 rows, 42 holes.
		c.vacias = (byte)( 42 - cells.length );
		return c;
	}

	@Test
	public void fourInARowWinsInEveryDirection()
	{
		// The last cell of each line is never its end. In the first line, (2,0) lands between
		// (1,0) and (3,0), so the check must count both ways from the landing cell. Colour
		// alternates 1 and 2 with i & 1.
		final int[][][] lines = { { { 0, 0 }, { 1, 0 }, { 3, 0 }, { 2, 0 } }, { { 6, 0 }, { 6, 1 }, { 6, 2 }, { 6, 3 } },
				{ { 1, 1 }, { 2, 2 }, { 4, 4 }, { 3, 3 } }, { { 5, 1 }, { 4, 2 }, { 2, 4 }, { 3, 3 } } };
		for ( int i = 0; i < lines.length; i++ )
		{
			final Juego4InLine c = landed( 1 + ( i & 1 ), lines[ i ] );
			assertTrue( c.checkBoard() );
			assertEquals( 1 + ( i & 1 ), c.resultado );
		}
		// Three on a diagonal with (2,2) empty is no win, and status stays ST_IDLE.
		final Juego4InLine c = landed( 1, new int[][] { { 0, 0 }, { 1, 1 }, { 3, 3 } } );
		assertFalse( c.checkBoard() );
		assertEquals( Juego4InLine.ST_IDLE, c.status );
	}

	@Test
	public void theLastHoleCompletingALineIsAWin()
	{
		// Filling every other hole makes the board full. A line made by the last counter must
		// still be scored as a win, not as a draw.
		final Juego4InLine c = landed( 1, new int[][] { { 0, 5 }, { 1, 5 }, { 2, 5 }, { 3, 5 } } );
		for ( int col = 0; col < 7; col++ )
			for ( int row = 0; row < 6; row++ )
				if ( c.tablero[ col ][ row ] == 0 )
					c.tablero[ col ][ row ] = 2;
		c.vacias = 0;
		assertTrue( c.checkBoard() );
		assertEquals( 1, c.resultado );
	}

	@Test
	public void aFullColumnRefusesAndACounterAimsAtTheLowestHole()
	{
		final Juego4InLine c = landed( 1, new int[][] { { 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 3 }, { 3, 4 }, { 3, 5 }, { 4, 0 } } );
		c.initTurn();
		c.cursor = 2;
		// Column 3 is full, so moving onto it sets altura to -1, and dropCounter refuses and stays
		// in ST_SELECT. In column 4, (4,0) is taken, so the lowest hole is row 1.
		c.move( 1, 0 );
		assertEquals( -1, c.altura );
		assertFalse( c.dropCounter( 0 ) );
		assertEquals( Juego4InLine.ST_SELECT, c.status );
		c.move( 1, 0 );
		assertEquals( 1, c.altura );
		c.dropCounter( 0 );
		assertEquals( Juego4InLine.ST_CAIDA, c.status );
	}

	@Test
	public void theCpuTakesItsWinAndFromLevelOneBlocks()
	{
		// The CPU, colour 2, completes its own column 5 by aiming at row 3.
		Juego4InLine c = landed( 2, new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 } } );
		c.initTurn();
		c.cpuTurn();
		assertEquals( 5, c.cursor );
		assertEquals( 3, c.altura );

		// At difficulty 1 the CPU blocks player 0's three in column 2 and starts the counter
		// falling.
		c = landed( 1, new int[][] { { 2, 0 }, { 2, 1 }, { 2, 2 } } );
		c.difficulty = 1;
		c.initTurn();
		c.cpuTurn();
		assertEquals( 2, c.cursor );
		assertEquals( Juego4InLine.ST_CAIDA, c.status );
	}
}
