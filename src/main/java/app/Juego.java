/*
 * Common base for the board games: it loads a board image and two piece sprite sheets chosen by
 * gameIndex, centres the board horizontally and runs a blink counter that subclasses read when
 * painting. The turn and board methods here do nothing and return fixed values; a game replaces
 * the ones it uses. loadBoard must run after gameIndex is set, and freeResources releases what it
 * loaded.
 */
package app;

import com.privedor.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.SPRManager;

public class Juego {

  public Image board;
  public byte gameIndex;
  public short x, y;
  public byte difficulty; // 0 - Principiante, 1 - Intermedio, 2-Facil, 3-Regular, 4-Dificil
  SPRManager[] elements;
  int tirada;
  Image pointer;
  byte currentPlayer;
  boolean vsCPU;
  boolean bDrawPointer;
  byte parpadeo;
  byte speedParpadeo = 16;

  // Status
  public static final byte ST_GAME_PLAYING = 0;
  public static final byte ST_GAME_PLAYER1 = 1;
  public static final byte ST_GAME_PLAYER2 = 2;
  public static final byte ST_GAME_DRAW   = 3;
  
  /**
   * Holds one of the ST_GAME_ values.
   */
  public byte resultado;
  
  /**
   * Count of empty cells, kept by the game subclass.
   */
  byte vacias;

  // ------------------------------------------------------------------
  // CONSTRUCTOR
  // ------------------------------------------------------------------
  public Juego ()
  {
    elements = new SPRManager[2];
    elements[0] = new SPRManager();
    elements[1] = new SPRManager();
  }
  // ------------------------------------------------------------------
  protected void loadBoard ()
  {
    board = Kernel.instance.loadImage("/tab" + gameIndex);
    System.gc();
    // Subtraction binds tighter than the shift, so this halves the free width and centres the
    // board.
    x = (short)(Kernel.instance.getWidth() - board.getWidth() >> 1);
    y = App.hMarcador;

    try {
       elements[0].load("/fic" + gameIndex + ".s");
       // Only games 0 and 1 load the second sheet, which pairs the same sprites with a separate
       // palette.
       if (gameIndex < 2)
         elements[1].load("/fic" + gameIndex + ".s", "/fic" + gameIndex + ".pal", -1, -1);
    } catch (Exception ex) {
	ex.printStackTrace();
    }
  }
  // ------------------------------------------------------------------
  public void freeResources ()
  {
    board = null;
    pointer = null;
    for (int i = 0; i < elements.length; i++)
      elements [i].unload();
  }
  // ------------------------------------------------------------------
  public void paint(Graphics g) {
	g.drawImage(board, x, y, 0);
    // parpadeo cycles 0 to 15 once per paint.
    if (++parpadeo >= speedParpadeo) parpadeo = 0;
  }
  // ------------------------------------------------------------------
  protected void resetBoard ()
  {
  }
  // ------------------------------------------------------------------
  protected boolean initTurn ()
  {
    return true;
  }
  // ------------------------------------------------------------------
  protected void cpuTurn()
  {
  }
  // ------------------------------------------------------------------
  protected void move (int dX, int dY)
  {
  }

  // ------------------------------------------------------------------
  protected void cancel ()
  {
  }

  // ------------------------------------------------------------------
  protected boolean dropCounter (int turn)
  {
    return false;
  }
  // ------------------------------------------------------------------
  protected boolean checkBoard ()
  {
    return false;
  }
  // ------------------------------------------------------------------
  
}
