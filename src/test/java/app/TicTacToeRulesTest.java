/*
 * Checks the tic-tac-toe rules of Juego3enraya directly, without the emulator: wins and draws
 * through checkBoard, placing pieces through dropCounter, cursor wrapping through move, and the
 * CPU's choice through cpuTurn. Each test builds a board from nine digits, sets the fields its
 * case needs, calls one method and reads back tablero, resultado, vacias or userCell.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TicTacToeRulesTest
{
	/** A board from nine digits, row by row: 0 empty, 1 the player, 2 the rival. */
	static Juego3enraya board( final String cells )
	{
		final Juego3enraya t = new Juego3enraya();
		for ( int i = 0; i < 9; i++ )
			t.tablero[ i / 3 ][ i % 3 ] = (byte)( cells.charAt( i ) - '0' );
		t.vsCPU = true;
		return t;
	}

	@Test
	public void rowsColumnsAndDiagonalsWinAndAFullBoardIsADraw()
	{
		// Even entries are player wins and odd ones rival wins, so the expected resultado is (i &
		// 1) + 1; "111200200" fills the top row with 1s and expects 1.
		final String[] lines = { "111200200", "200222010", "120120100", "012012002", "120010201", "012021200" };
		for ( int i = 0; i < lines.length; i++ )
		{
			final Juego3enraya t = board( lines[ i ] );
			assertTrue( lines[ i ], t.checkBoard() );
			assertEquals( lines[ i ], ( i & 1 ) + 1, t.resultado );
		}
		final Juego3enraya t = board( "000000000" );
		// Played alternately, player 0 takes 0, 2, 3, 7, 8 and player 1 takes 1, 4, 5, 6, filling
		// the board with no line.
		final int[] cells = { 0, 1, 2, 4, 3, 5, 7, 6, 8 };
		for ( int i = 0; i < 9; i++ )
		{
			t.userCell[ i & 1 ] = (byte)cells[ i ];
			assertTrue( t.dropCounter( i & 1 ) );
		}
		assertFalse( t.checkBoard() );
		assertEquals( 0, t.resultado );
		assertEquals( 0, t.vacias );
	}

	@Test
	public void aTakenCellIsRefusedAndTheCursorWraps()
	{
		final Juego3enraya t = board( "100000000" );
		t.vacias = 8;
		t.currentPlayer = 0;
		assertFalse( t.dropCounter( 1 ) );
		assertEquals( 8, t.vacias );
		t.userCell[ 0 ] = 2;
		// From cell 2, a step right wraps to column 0 of the same row; a step up from row 0 wraps
		// to row 2, giving cell 8.
		t.move( 1, 0 );
		assertEquals( 0, t.userCell[ 0 ] );
		t.move( -1, 0 );
		assertEquals( 2, t.userCell[ 0 ] );
		t.move( 0, -1 );
		assertEquals( 8, t.userCell[ 0 ] );
		t.move( 0, 1 );
		assertEquals( 2, t.userCell[ 0 ] );
	}

	@Test
	public void theCpuTakesAWinFromLevelOneBlocksFromLevelTwoAndAttacksACornerAtThree()
	{
		// The rival holds cells 0 and 1, so cell 2 completes its row.
		Juego3enraya t = board( "220110000" );
		t.difficulty = 1;
		t.cpuTurn();
		assertEquals( 2, t.tablero[ 0 ][ 2 ] );

		t = board( "110020000" );
		t.difficulty = 2;
		t.cpuTurn();
		assertEquals( 2, t.tablero[ 0 ][ 2 ] );

		t = board( "000000000" );
		t.difficulty = 3;
		t.cpuTurn();
		// userCell[1] holds the cell the CPU just took, which must be a corner.
		assertEquals( 2, t.tablero[ t.userCell[ 1 ] / 3 ][ t.userCell[ 1 ] % 3 ] );
		assertTrue( t.userCell[ 1 ] != 4 && ( t.userCell[ 1 ] & 1 ) == 0 );
	}

	@Test
	public void theCpuPlaysTheNextCellOfItsCornerPlanAtThreeAndBlocksThePlayersAtFour()
	{
		// Repeated twenty times, so every run must land in the allowed cells.
		for ( int i = 0; i < 20; i++ )
		{
			Juego3enraya t = board( "200010000" );
			t.difficulty = 3;
			t.movements[ 1 ][ 0 ] = 0;
			t.tirada = 2;
			t.cpuTurn();
			assertTrue( "1268".indexOf( '0' + t.userCell[ 1 ] ) >= 0 );

			t = board( "100000000" );
			t.difficulty = 4;
			t.movements[ 0 ][ 0 ] = 0;
			t.tirada = 1;
			t.cpuTurn();
			assertTrue( "12468".indexOf( '0' + t.userCell[ 1 ] ) >= 0 );
		}
	}
}
