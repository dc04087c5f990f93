/*
 * Checks the checkers rules on positions built by hand, without the game loop. board clears every
 * counter from ocupacion, places the given ones, marks the rest dead and then re-marks the live
 * cells. play drives one move through the same calls that the keys make, and paints until the move
 * lands. getPossiblePaths gives pairs: the cells visited, encoded by cell, and per landing the
 * cell captured there, with 0 for none.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CheckersRulesTest
{
	static Graphics g;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		// An off-screen 176x220 Graphics, used only so that paint can run the move animations.
		g = Image.createImage( 176, 220 ).getGraphics();
	}

	/** A board with only the given counters, as {column, row} per player; the first player 0's is on turn. */
	static JuegoDamas board( final int[][] player0, final int[][] player1 )
	{
		final JuegoDamas d = new JuegoDamas();
		d.loadBoard();
		final int[][][] sides = { player0, player1 };
		for ( int p = 0; p < 2; p++ )
			for ( int i = 0; i < 8; i++ )
			{
				// Every counter's cell is cleared before the counters are moved. Live cells are
				// only marked again after all are placed, so no old start cell stays occupied.
				d.ocupacion( false, p, i );
				if ( i < sides[ p ].length )
				{
					d.fichas[ p ][ i ][ 0 ] = (byte)sides[ p ][ i ][ 0 ];
					d.fichas[ p ][ i ][ 1 ] = (byte)sides[ p ][ i ][ 1 ];
				}
				else
					d.statusFicha[ p ][ i ] = d.SF_DEAD;
			}
		for ( int p = 0; p < 2; p++ )
			for ( int i = 0; i < sides[ p ].length; i++ )
				d.ocupacion( true, p, i );
		d.currentPlayer = 0;
		return d;
	}

	static byte cell( final int column, final int row )
	{
		// 11 cells per row: column 4, row 7 is 7 * 11 + 4 = 81.
		return (byte)( row * 11 + column );
	}

	/** Moves counter 0 of player 0 along the cells by the calls the keys make, and paints until it lands. */
	static void play( final JuegoDamas d, final int[][] path )
	{
		assertTrue( d.initTurn() );
		// A zero move, then dropCounter, stands for FIRE with the cursor where initTurn left it,
		// which picks the counter up. Each later step moves the cursor by its difference to the
		// next cell and must reach it.
		d.move( 0, 0 );
		d.dropCounter( 0 );
		for ( int i = 1; i < path.length; i++ )
		{
			d.move( path[ i ][ 0 ] - d.cursorX, path[ i ][ 1 ] - d.cursorY );
			assertTrue( d.reach );
			d.dropCounter( 0 );
		}
		// A second drop on the last cell confirms the move. paint then runs until status leaves
		// ST_MOVE.
		d.dropCounter( 0 );
		while ( d.status == d.ST_MOVE )
			d.paint( g );
	}

	/** The path through the given cells, or null. */
	static byte[][] find( final byte[][][] paths, final byte... cells )
	{
		for ( int i = 0; i < paths.length; i++ )
			if ( Arrays.equals( paths[ i ][ 0 ], cells ) )
				return paths[ i ];
		return null;
	}

	@Test
	public void menStepAndJumpAgainAndKingsFly()
	{
		// The man at (4,7) steps forward to (3,6) but never back to (5,8). It jumps (5,6) to (6,5)
		// and then (5,4) to (4,3), and the captures are listed as 0, (5,6), (5,4). The counter at
		// (8,3) is out of reach.
		JuegoDamas d = board( new int[][] { { 4, 7 } }, new int[][] { { 5, 6 }, { 5, 4 }, { 8, 3 } } );
		byte[][][] paths = d.getPossiblePaths( 0, 0 );
		assertNotNull( find( paths, cell( 4, 7 ), cell( 3, 6 ) ) );
		assertNull( find( paths, cell( 4, 7 ), cell( 5, 8 ) ) );
		assertArrayEquals( new byte[] { 0, cell( 5, 6 ), cell( 5, 4 ) }, find( paths, cell( 4, 7 ), cell( 6, 5 ), cell( 4, 3 ) )[ 1 ] );

		d = board( new int[][] { { 5, 6 } }, new int[][] { { 2, 3 } } );
		// A king flies any distance along a free diagonal, to (9,2) or (2,9), but never lands on
		// the opponent's counter at (2,3).
		d.tipoFichas[ 0 ][ 0 ] = d.SP_DAMA;
		paths = d.getPossiblePaths( 0, 0 );
		assertNotNull( find( paths, cell( 5, 6 ), cell( 9, 2 ) ) );
		assertNotNull( find( paths, cell( 5, 6 ), cell( 2, 9 ) ) );
		assertNull( find( paths, cell( 5, 6 ), cell( 2, 3 ) ) );

		// a king's capture is kept on each landing past the piece, and on no plain step
		d = board( new int[][] { { 5, 6 } }, new int[][] { { 4, 5 } } );
		d.tipoFichas[ 0 ][ 0 ] = d.SP_DAMA;
		paths = d.getPossiblePaths( 0, 0 );
		assertArrayEquals( new byte[] { 0, cell( 4, 5 ) }, find( paths, cell( 5, 6 ), cell( 3, 4 ) )[ 1 ] );
		assertArrayEquals( new byte[] { 0, cell( 4, 5 ) }, find( paths, cell( 5, 6 ), cell( 2, 3 ) )[ 1 ] );
		assertArrayEquals( new byte[] { 0, 0 }, find( paths, cell( 5, 6 ), cell( 7, 4 ) )[ 1 ] );
	}

	@Test
	public void aManIsCrownedOnTheFarRowAndTakesWhatItJumps()
	{
		final JuegoDamas d = board( new int[][] { { 5, 4 } }, new int[][] { { 4, 3 }, { 9, 2 } } );
		// The jump over (4,3) lands on row 2, which crowns the man and kills one of player 1's
		// counters. ocupacion is indexed row first, so (3,2) is ocupacion[2][3].
		play( d, new int[][] { { 5, 4 }, { 3, 2 } } );
		assertEquals( d.ST_END_TURN, d.status );
		assertEquals( d.SP_DAMA, d.tipoFichas[ 0 ][ 0 ] );
		assertEquals( 1, d.muertas[ 1 ] );
		assertEquals( 1, d.ocupacion[ 2 ][ 3 ] );
	}

	@Test
	public void aCounterThatSkipsACaptureIsHuffed()
	{
		// Counter 1 at (4,7) could have taken (5,6). Moving counter 0 instead gets counter 1
		// removed during the following paints, which are capped at 40 frames.
		final JuegoDamas d = board( new int[][] { { 8, 7 }, { 4, 7 } }, new int[][] { { 5, 6 } } );
		play( d, new int[][] { { 8, 7 }, { 9, 6 } } );
		for ( int i = 0; i < 40 && d.muertas[ 0 ] == 0; i++ )
			d.paint( g );
		assertEquals( 1, d.muertas[ 0 ] );
		assertEquals( d.SF_DEAD, d.statusFicha[ 0 ][ 1 ] );
		assertEquals( 0, d.ocupacion[ 7 ][ 4 ] );

		// a king that flies two empty cells past a capture is huffed too
		final JuegoDamas k = board( new int[][] { { 5, 6 } }, new int[][] { { 4, 5 } } );
		k.tipoFichas[ 0 ][ 0 ] = k.SP_DAMA;
		play( k, new int[][] { { 5, 6 }, { 7, 4 } } );
		// The king's state is read as soon as play returns, with no further frames painted.
		assertEquals( 0, k.explosion );
		assertEquals( 7, k.expX );
	}

	@Test
	public void theCpuSeesACounterThatThePlayerCanJump()
	{
		final JuegoDamas d = board( new int[][] { { 4, 7 } }, new int[][] { { 5, 6 }, { 8, 3 } } );
		// willDie is true when the opponent can jump that cell. The man at (4,7) takes (5,6) by
		// landing on (6,5), so filling (6,5) with the second counter makes it false. (8,3) has no
		// attacker next to it.
		assertTrue( d.willDie( 5, 6 ) );
		assertFalse( d.willDie( 8, 3 ) );
		d.ocupacion( false, 1, 1 );
		d.fichas[ 1 ][ 1 ][ 0 ] = 6;
		d.fichas[ 1 ][ 1 ][ 1 ] = 5;
		d.ocupacion( true, 1, 1 );
		assertFalse( d.willDie( 5, 6 ) );
	}

	@Test
	public void noLegalMoveIsADrawAndAllEightTakenIsAWin()
	{
		final JuegoDamas d = board( new int[][] { { 2, 3 } }, new int[][] { { 3, 2 } } );
		// initTurn is false when player 0 has no move, and vacias is then 0. checkBoard reports no
		// end until all eight of player 1's counters are dead, and then gives resultado 1.
		assertFalse( d.initTurn() );
		assertEquals( 0, d.vacias );
		assertFalse( d.checkBoard() );
		d.muertas[ 1 ] = 8;
		assertTrue( d.checkBoard() );
		assertEquals( 1, d.resultado );
	}
}
