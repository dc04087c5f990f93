/*
 * Plays three in a row on a 3x3 board against another player or the CPU. Cells are numbered 0 to 8
 * row by row (row cell/3, column cell%3); tablero holds 0 for empty and turn+1 for a piece, so
 * player 0 writes 1 and player 1 writes 2. move steers the cursor in userCell, dropCounter places
 * a piece and records it in movements, and checkBoard looks for a line and sets resultado. cpuTurn
 * picks a cell for player 1 using those same methods, and paint draws the cursor, the pieces and
 * their idle or win and lose frames.
 */
package app;

import com.privedor.game.Kernel;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Juego3enraya extends Juego {
  byte[][] tablero;
  /**
   * Paints left for the idle frame held in statusCounter.
   */
  byte[][] counter;
  byte[][] statusCounter;
  final byte ST_MIRA_DERECHA = 2;
  final byte ST_MIRA_ABAJO = 3;
  final byte ST_MIRA_IZQUIERDA = 4;
  final byte ST_MIRA_LOST = 5;
  /**
   * Values 2 to 4 are used as sprite indices for a piece's idle frames.
   */
  final byte ST_MIRA_WON = 6;//0000 0001 USUARIO(PRIMERO)   0000 0010 CPU(SEGUNDO)

  Random aleatorio;
  byte bPaintPointer;
  byte[] userCell;
  byte[] ataque;
  byte ataqueIA; //0-23
  byte[][] movements;
  byte [][] ataques;
  private final byte xfixLeft = 52,
                     yTop = 10,
                     distanceX=51,
                     margenSup=16,
                     margenInf=4;
  private byte xLeft;

  // ------------------------------------------------------------------
  public Juego3enraya ()
  {
    aleatorio = new Random ();
    ataque = new byte[]{0,0,0};
    // Twenty-four three-cell plans: the first cell opens the CPU's scripted play and the other two
    // are follow-ups, picked by ataqueIA and scanned by getAttack and getDefense.
    ataques = new byte[][]{      {0,6,8},{0,8,6},{0,8,2},{0,2,8}, //3 esquinas libres
                    {2,6,0},{2,0,6},{2,6,8},{2,8,6},
                    {6,2,0},{6,0,2},{6,2,8},{6,8,2},
                    {8,0,2},{8,0,6},{8,2,0},{8,2,6},
                                 {6,7,4},{0,1,4},//3
                   {2,5,4},{8,7,4},//4
                   {6,4,7},{0,4,1},//5
                   {2,4,5},{8,4,7}};//6
    //crea un ataque en esquina con 2 en lados contiguos, dando jaque, con un 0 para ser jaque
    gameIndex = 0;
    userCell = new byte [2];
    resetBoard();
  }
  // ------------------------------------------------------------------
  protected void loadBoard()
  {
    super.loadBoard();
    y = 0;
    pointer = Kernel.instance.loadImage("/selector0");
    // The left column's centre is half the screen minus 52 and columns are 51 apart, so the middle
    // one sits one pixel left of centre; the byte cast holds this only while it fits -128 to 127.
    xLeft = (byte)((Kernel.instance.getWidth()>>1) - xfixLeft);
  }
  // ------------------------------------------------------------------
  public void paint(Graphics g)
  {
    super.paint(g);
    int yT = y + yTop;
    // The cursor shows while parpadeo is 9 to 15, 7 of every 16 paints.
    if (bDrawPointer && (parpadeo > speedParpadeo>>1)) {
      byte celda = userCell[currentPlayer];
	  g.drawImage(pointer, xLeft + (celda%3)*distanceX,
                           y+yTop + (celda/3)*distanceX -(pointer.getHeight()>>1)+2, Graphics.TOP | Graphics.HCENTER);
    }
                        //borde amarillo del pone ficha
    for (int fila = 0; fila < 3; fila++)
    {
      int xT = xLeft;
      for (int columna = 0; columna < 3; columna++)
      {
        byte player = (byte)(tablero[fila][columna]-1);
        if (player >= 0)
        {
          elements[player].drawSprite(g, 1, xT,yT,0);
          // After a win the winner's pieces take sprite 6 and the loser's sprite 5.
          if(resultado==ST_GAME_PLAYER1){
             if(player==0) elements[0].drawSprite(g,6,xT,yT,0);
             else elements[1].drawSprite(g,5,xT,yT,0);
          }
          else if(resultado==ST_GAME_PLAYER2){
             if(player==0) elements[0].drawSprite(g,5,xT,yT,0);
             else elements[1].drawSprite(g,6,xT,yT,0);
          }//ficha normal:
          else{
            if (statusCounter[fila][columna] > 0) {
              elements[player].drawSprite(g, statusCounter[fila][columna], xT,yT,0);
            }
            // An idle frame lasts 10 paints; after that each paint picks a new one when the low
            // byte of a random int is 2, 3 or 4, 3 chances in 256, and shows none otherwise.
            if (counter [fila][columna] > 0)
              counter [fila][columna]--;
            else
            { // Generamos aleatoriamente un refuerzo
              byte num = (byte)(aleatorio.nextInt() & 0x03FF);
              
              switch (num)
              {
                case ST_MIRA_DERECHA:
                case ST_MIRA_ABAJO:
                case ST_MIRA_IZQUIERDA:
                  statusCounter [fila][columna] = num;
                  counter[fila][columna] = 10;
                  break;
                default:
                  statusCounter [fila][columna] = 0;
                  break;
              }
            }
          }
        }
        xT+= distanceX;
      }
      yT+=distanceX;
    }
  }
  // ------------------------------------------------------------------
  protected void resetBoard ()
  {
    tablero = new byte [3][3];
    counter = new byte [3][3];
    statusCounter = new byte [3][3];
    vacias = 9;
    resultado = ST_GAME_PLAYING;//indeterminado
    // Picks the scripted plan for this game.
    ataqueIA = (byte)App.getRandom(24);
    movements = new byte[2][5];
  }
  
  // ------------------------------------------------------------------
  protected void turn ()
  {
    if ((currentPlayer == 1) && vsCPU)
      cpuTurn ();
  }
  
  // ------------------------------------------------------------------
  protected void cpuTurn ()//currentPlayer==1
  {
    int casilla = 0;
    // Difficulty 0 plays only random cells, 1 also takes a winning cell, and 2 also blocks the
    // opponent's winning cell. 3 and 4 also follow the script by tirada, and only 4 adds the
    // defence replies.
    if (difficulty > 0)
    {
      for (byte i = 0; i < 9; i++) {//prueba a ganar
        if (tablero [i/3][i%3] == 0) { // Posicion vacia
          // Trial placement: checkBoard runs with the piece in place, then the cell is emptied
          // again; each trial also rewrites resultado.
          tablero [i/3][i%3] = 2;
          boolean bool = checkBoard();
          tablero [i/3][i%3] = 0;
          if (bool) {
            userCell [1] = i;
            dropCounter (1);
            return;
          }
        }
      }
      if (difficulty > 1)  {
        for (byte i = 0; i < 9; i++)//prueba a no perder
          if (tablero [i/3][i%3] == 0) { // Posicion vacia
            tablero [i/3][i%3] = 1;
            boolean bool = checkBoard();
            tablero [i/3][i%3] = 0;
            if (bool) {
              userCell [1] = i;
              dropCounter (1);
              return;
            }
          }
          if (difficulty > 2)      //Facil -> Regular -> Dificil
          {
             // -1 means no scripted cell for this tirada; that, or an occupied scripted cell that
             // makes dropCounter fail, falls through to the random pick.
             casilla = -1;
             switch(tirada)
             {
               case 0:
                 casilla=ataques[ataqueIA][0];
                 break;
               case 1:
                 if(difficulty==4)
                    casilla=getDefense(0);
                 break;
               case 2:
                 casilla=getAttack(0);
                 break;
               case 3:
                 if(difficulty==4)
                   casilla=getDefense(1);
                 break;
               case 4:
                 casilla=getAttack(1);
                 break;
             }
            if (casilla >= 0)
            {
              userCell [1] = (byte)casilla;
              if (dropCounter (1))
                return;
            }
            System.out.println ("Tirada: " + tirada + "   Casilla: " + casilla);
          }
      }
    }

    // Draws random cells until an empty one is found, so at least one cell must be empty or this
    // never ends.
    do
    {
      casilla = App.getRandom(9);
      userCell [1] = (byte)casilla;
    } while (!dropCounter (1));
  }
  
  // ------------------------------------------------------------------
  protected byte getDefense(int step)
  {
    byte salida=0;
    int posibles=0;                   
    // Marks, one bit per plan (24 fit in an int), the plans whose first cell, or for step 1 first
    // two cells, match player 0's moves.
    for (int i = ataques.length-1; i >= 0; i--) {//ataque!=salida
      switch(step){
        case 0:
          if(movements[0][0]==ataques[i][0])//esquina
            posibles|= (1<<i);
          break;
        case 1:
          if(movements[0][0]==ataques[i][0] && movements[0][1]==ataques[i][1])//opuesta
            posibles|= (1<<i);
          break;
      } 
    }
    // Starts at a random plan and walks forward, wrapping after 23, to the first marked one. With
    // none marked the random plan is used: player 0 opening at 4 matches no plan. Opening at 0
    // matches plans 0 to 3, 17 and 21, giving 6, 8, 8, 2, 1 or 4.
    salida= (byte)App.getRandom(24);

    if(posibles!=0){
      while((posibles&(1<<salida))==0){
        salida++;
        if(salida>23)  salida=0;
      }
    }
    return ataques[salida][step+1];
  }
  
  
  protected byte getAttack(int step)
  {
    byte salida=0;
    int posibles=0;                   
    // Same search on player 1's own moves, also requiring that the cell it would return is empty.
    for (int i = ataques.length-1; i >= 0; i--) {//ataque!=salida
       switch(step){
         case 0:
           if(movements[1][0]==ataques[i][0] && tablero[ataques[i][1]/3][ataques[i][1]%3]==0)//esquina
             posibles|= (1<<i);
           break;
         case 1:
           if(movements[1][0]==ataques[i][0] && movements[1][1]==ataques[i][1] && tablero[ataques[i][2]/3][ataques[i][2]%3]==0)//opuesta
             posibles|= (1<<i);
           break;
       }
    }
    salida= (byte)App.getRandom(24);

    if(posibles!=0){
      while((posibles&(1<<salida))==0){
        salida++;
        if(salida>23)  salida=0;
      }
    }
    return ataques[salida][step+1];
    
  }
  
  // ------------------------------------------------------------------
  protected void move (int dX, int dY)
  {
    // Ignores input while the CPU is to play.
    if (vsCPU && (currentPlayer == 1))
      return; // IA - Moviendo...
    // Horizontal steps wrap within the row: from 2, +1 gives 3, a row start, so it goes back to 0;
    // from 3, -1 gives 2, so it goes to 5. Vertical steps wrap over the board: 7 plus one row is
    // 10, then 1.
    userCell [currentPlayer]+=dX;

    if (dX > 0)
    {
      if (userCell [currentPlayer]%3 == 0)
        userCell [currentPlayer]-=3;
    }
    else if (dX < 0)
    {
      if ((userCell [currentPlayer]+1)%3 == 0)
        userCell [currentPlayer]+=3;
    }

    userCell [currentPlayer]+=dY*3;
    if (userCell [currentPlayer] > 8)
      userCell [currentPlayer]-=9;
    if (userCell [currentPlayer] < 0)
      userCell [currentPlayer]+=9;
  }
  // ------------------------------------------------------------------
  protected boolean dropCounter (int turn)
  {
    int cell = userCell [turn];
    if (tablero [cell/3][cell%3] == 0)
    {
      tablero [cell/3][cell%3] = (byte)(turn + 1);
      vacias--;
      
      // tirada>>1 turns plies 0 and 1 into slot 0, 2 and 3 into slot 1, up to slot 4, so movements
      // fills in turn order.
      movements[turn][tirada>>1]=(byte)cell;
      
      return true;
    }
    else
      return false;
  }
  // ------------------------------------------------------------------
  protected boolean checkBoard ()
  {
    return checkBoard (tablero);
  }
  
  // ------------------------------------------------------------------
  protected boolean checkBoard (byte[][] tablero)
  {
	// Sets the winner when a row, column or diagonal holds three equal non-zero pieces; a full
	// board with no line also returns false.
	resultado=ST_GAME_PLAYING;
    for (int fila = 0; fila < 3; fila++)
    {
      if ((tablero [fila][0] == tablero [fila][1]) &&
          (tablero [fila][1] == tablero [fila][2]) && (tablero [fila][0] > 0))
      {
		if(tablero [fila][0] == 1) resultado=ST_GAME_PLAYER1;
		else resultado=ST_GAME_PLAYER2;
		return true;
	  }
    }
    for (int columna = 0; columna < 3; columna++)
    {
      if ((tablero [0][columna] == tablero [1][columna]) &&
          (tablero [1][columna] == tablero [2][columna]) && (tablero [0][columna] > 0))
      {
		if(tablero [0][columna] == 1) resultado=ST_GAME_PLAYER1;
		else resultado=ST_GAME_PLAYER2;
		return true;
      }
    }
    // Both diagonals pass through the centre, so a non-zero centre suffices for the non-empty
    // check.
    if ((((tablero [0][0] ==  tablero [1][1]) &&
          (tablero [1][1] ==  tablero [2][2])) ||
         ((tablero [0][2] ==  tablero [1][1]) &&
          (tablero [1][1] ==  tablero [2][0]))) &&
          (tablero [1][1] > 0))
    {
     	if(tablero [1][1] == 1) resultado=ST_GAME_PLAYER1;
    	else resultado=ST_GAME_PLAYER2;
    	return true;
    }
    return false;
  }
}
