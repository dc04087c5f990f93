/*
 * Drives the running MIDlet through arcade matches and a display switch by key presses, waiting on
 * the game's fields between steps. The tests read App.game, App.mainMenu and the current Juego
 * directly, so they all share the one application that Phone.start sets going. Each match test
 * ends with Phone.leave.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privedor.game.Kernel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ArcadeTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** One player chooses connect four and the fourth rival, and plays the CPU at its level. */
	@Test
	public void onePlayerChoosesGameAndRival() throws Exception
	{
		Phone.arcade( 1, 1 );
		final Game g = App.game;
		// Key presses are only sent once the game section is current and the rival selection is
		// up, so none are lost to the previous screen.
		Phone.waitFor( () -> Phone.in( g ) && g.interfase.status == Interfase.ST_SELECT );
		assertEquals( "Choose your rival", Phone.windowText() );
		Phone.press( Phone.RIGHT );
		// FIRE waits until despBack is back to 0 after the RIGHT press.
		Phone.waitFor( () -> g.interfase.despBack == 0 );
		Phone.press( Phone.FIRE );
		Phone.waitFor( () -> g.status == Game.ST_INIT_MATCH );
		// Index 3 is the fourth rival.
		assertEquals( 3, g.enemigo.index );
		final Juego4InLine c = (Juego4InLine)g.juego;
		assertTrue( c.vsCPU );
		Phone.turnOf( 0 );
		// The CPU level is read after the turn comes round to player 0, and it equals the rival
		// index here.
		assertEquals( 3, c.difficulty );
		Phone.press( Phone.FIRE );
		// 42 holes less the player's counter and the CPU's reply leaves 40, so this waits for both
		// moves to end.
		Phone.waitFor( () -> c.vacias == 40 && g.status == Game.ST_END_TURN );
		// The player's counter, colour 1, fell to row 0 of column 3, the column the cursor stood
		// on.
		assertEquals( 1, c.tablero[ 3 ][ 0 ] );
		assertEquals( 0, g.puntos[ 0 ] + g.puntos[ 1 ] );
		Phone.leave();
	}

	/** Two players take turns on one phone, each with a cursor of their own. */
	@Test
	public void twoPlayersMoveInTurn() throws Exception
	{
		Phone.arcade( 2, 0 );
		final Game g = App.game;
		Phone.waitFor( () -> Phone.in( g ) && g.status == Game.ST_INIT_MATCH );
		final Juego3enraya t = (Juego3enraya)g.juego;
		assertFalse( t.vsCPU );
		// With two players there is no CPU, and no rival is painted.
		assertFalse( g.paintEnemy );
		Phone.turnOf( 0 );
		Phone.press( Phone.FIRE );
		Phone.turnOf( 1 );
		// Player 1's cursor starts where its own cursor was, not where player 0 played, so one
		// RIGHT puts it on cell 1 while userCell[0] stays at 0.
		Phone.press( Phone.RIGHT, Phone.FIRE );
		assertEquals( 1, t.tablero[ 0 ][ 0 ] );
		assertEquals( 2, t.tablero[ 0 ][ 1 ] );
		assertEquals( 0, t.userCell[ 0 ] );
		Phone.leave();
	}

	/** The right soft key leaves a match; Continue returns to the same board. */
	@Test
	public void leaveAndContinue() throws Exception
	{
		Phone.arcade( 1, 0 );
		final Game g = App.game;
		Phone.waitFor( () -> Phone.in( g ) && g.interfase.status == Interfase.ST_SELECT );
		Phone.press( Phone.FIRE );
		Phone.turnOf( 0 );
		final Juego j = g.juego;
		Phone.press( Phone.FIRE );
		Phone.leave();
		// Leaving frees the board but keeps the Juego, and the menu then points at Continue.
		assertNull( j.board );
		assertEquals( MainMenu.CONTINUE, App.mainMenu.op );
		Phone.choose( MainMenu.CONTINUE );
		// Continue must rebuild the board of the same Juego, with the move made before leaving.
		Phone.waitFor( () -> Phone.in( g ) && j.board != null );
		assertSame( j, g.juego );
		assertEquals( 1, ( (Juego3enraya)j ).tablero[ 0 ][ 0 ] );
		Phone.leave();
	}

	/** Hiding the game stops the music and pauses the loop; showing it resumes both. */
	@Test
	public void hideAndShow() throws Exception
	{
		Phone.toMenu();
		final MainMenu m = App.mainMenu;
		final Display d = Display.getDisplay( MIDletBridge.getCurrentMIDlet() );
		// Showing another Displayable hides the Kernel canvas, which stops the music and pauses
		// the loop.
		d.setCurrent( new Form( "call" ) );
		Phone.waitFor( () -> App.music == null );
		assertFalse( Kernel.instance.bVisible );
		assertTrue( Kernel.instance.bPause );
		final int counter = m.counter;
		Thread.sleep( 200 );
		// An unchanged counter after 200 ms shows that no menu frame ran while hidden.
		assertEquals( counter, m.counter );
		d.setCurrent( Kernel.instance );
		// More than two new frames after the canvas is shown again show that the loop runs once
		// more.
		Phone.waitFor( () -> m.counter > counter + 2 );
		assertFalse( Kernel.instance.bPause );
		assertTrue( App.music != null );
	}
}
