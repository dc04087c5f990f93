/*
 * Runs an eight-by-eight draughts game on a 12x12 grid whose two-cell border of -1 lets the
 * neighbour and jump look-ahead run without bounds checks. Counters live in fichas as column/row
 * pairs and ocupacion mirrors them as 0, player+1 or -1, so each move clears ocupacion before
 * changing fichas and sets it again after. getPossiblePaths builds every legal move of a counter
 * as byte[3][] paths, and the currentPaths bitmask marks the paths still active. A human narrows
 * those paths through move and dropCounter, while cpuTurn scores them. setDesp and paintFicha then
 * animate one step at a time, setExplosion removes jumped counters, and endTurn may blow up one of
 * the mover's own counters before paint hands control back through App.game.maquinaEstados.
 */
package app;

import com.privedor.game.Kernel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds on Juego's elements, currentPlayer, vsCPU, difficulty, tirada, vacias and resultado, and
 * drives a turn through status from ST_SELECT_FICHA or cpuTurn, through ST_SELECT_TARGET and
 * ST_MOVE, to ST_END_TURN and back to ST_IDLE.
 */
public class JuegoDamas extends Juego {

	/**
	 * Holds -1 on the border and on light squares, 1 on row 2 and 2 on row 9; a counter is
	 * promoted when it ends on a cell equal to its player+1.
	 */
	byte[][] tablero;
	/**
	 * Per cell holds 0 for empty, player+1 for an occupied cell, and -1 for the border.
	 */
	byte[][] ocupacion;
	/**
	 * Holds {column, row} for each of the 8 counters of each player; live counters stay within
	 * 2..9.
	 */
	byte[][][] fichas;
	/**
	 * Holds sprite indexes: 1 or 2 for men and SP_DAMA+player (3 or 4) for kings, so a value of
	 * SP_DAMA or more means a king.
	 */
	byte[][] tipoFichas;
	byte[][] statusFicha;
	/**
	 * Holds a sprite offset of 0 or 10 added to a king's type so the king faces its last vertical
	 * direction.
	 */
	byte[][] giro;
	/**
	 * For each player-1 man holds {frames left, face sprite}.
	 */
	byte[][] careto;
	
	/**
	 * Holds the paths of the counter being handled: [0] cell numbers, [1] captured cell per step
	 * (0 for none), and [2][0] the king's allowed-direction mask.
	 */
	byte[][][] possiblePaths;
	/**
	 * Holds the cells the human has chosen, sized to the longest candidate path, or for the CPU
	 * the cell row of the chosen path.
	 */
	byte[] path;
	/**
	 * Bit i set means possiblePaths[i] still agrees with the chosen cells; -1 marks all paths
	 * active, so only the first 32 paths can be tracked.
	 */
	int currentPaths;
	/**
	 * lastStep is the index in path of the last chosen cell, and step is the index of the cell
	 * being animated towards.
	 */
	byte lastStep;
	byte step;
	
	final int firstRowY = 17;
	private final byte yZona = 23;
	private final byte wCell = 14;
	private final byte hCell = 14;
	private final byte speedCounter = 3;
	private final byte margenSup = 8;
	private final byte margenInf = 10;
	final byte ST_IDLE = 0;
	final byte ST_SELECT_FICHA = 1;
	final byte ST_SELECT_TARGET = 2;
	final byte ST_MOVE = 3;
	final byte ST_END_TURN = 4;

	byte status;

	final byte SF_QUIETO = 0;
	final byte SF_PARP = 1;
	final byte SF_MOVE = 2;
	final byte SF_DEAD = 3;
	final byte SP_OJOS = 5;
	final byte SP_LABIOS = 6;
	final byte SP_RISA = 7;
	final byte SP_SORPRESA = 8;

	/**
	 * Cursor grid coordinates wrap within 2..9, and cursorCell is their cell number.
	 */
	byte cursorX;
	byte cursorY;
	byte cursorCell;
	byte matrizX;
	byte matrizY;
	Image[] pointer;
	/**
	 * Holds -1 while the cursor is not on a counter of the current player that can move.
	 */
	byte fichaSel;
	final byte SP_DAMA = 3;
	final byte SP_PEON = 1;
	final byte SP_EXPLOSION = 10;
	int yFirst;
	int xFirst;

	/**
	 * parp cycles 0..16, one per frame; blinking counters are drawn only while parp is 8 or less.
	 */
	byte parp;
	byte speedParp = 16;

	/**
	 * desp is the pixel offset drawn so far, tope the offset of the target cell, and incCounter
	 * the per-frame change, which becomes 0 once its axis arrives.
	 */
	short despX;
	short despY;
	short topeDespX;
	short topeDespY;
	byte incCounterX;
	byte incCounterY;
	/**
	 * Holds true when the cursor cell is the next step of an active path.
	 */
	boolean reach;
	boolean itCanMove;
	boolean damaSelected;
	/**
	 * Bit i set means counter i has some move (canMove) or some capture (canKill) this turn.
	 */
	byte canMove;
	byte canKill;
	byte fichaExp;
	/**
	 * Holds -1 when idle; frames 0..5 show explosion sprites SP_EXPLOSION..SP_EXPLOSION+2, two
	 * frames each.
	 */
	byte explosion;
	byte expX;
	byte expY;
	/**
	 * Counts the dead counters of each player; 8 means that side is wiped out.
	 */
	byte[] muertas;
	/**
	 * Holds the counter each player last picked; the next initTurn starts its search there.
	 */
	byte[] lastMove;
	
	/**
	 * Counts down frames in ST_END_TURN before the penalty and the hand-back.
	 */
	byte contador;
	boolean hasKilled;
	
	/**
	 * Direction i steps by (incC[i], incF[i]); direction 3-i is always the reverse, so 0 and 3,
	 * and 1 and 2, are opposites.
	 */
	byte[] incC=new byte[]{-1,1,-1,1};
	byte[] incF=new byte[]{-1,-1,1,1};
	
	// Value of each board cell used by the CPU to score the end of a path
	protected byte[] cellPoints = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 5, 0,
			5, 0, 5, 0, 0, 0, 6, 0, -1, 0, -1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 2, 0, 2, 0, 6, 0, 0, 0, 6, 0, 1, 0, 1, 0,
			2, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 6, 0, 0, 0, 7, 0, 3, 0, 3, 0, 4, 0, 0, 0, 0, 0, 5, 0, 5, 0, 5, 0, 8,
			0, 0, 0, 10, 0, 10, 0, 10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	public JuegoDamas () {
		super();
		gameIndex = 2;		
		resetBoard();		
	}
	
	/**
	 * Centres the grid: the pointer images use HCENTER, so column k sits at k*14-49 pixels from
	 * mid-screen, which spans -49..+49 for the eight columns.
	 */
	protected void loadBoard() {
		super.loadBoard();

		y = 0;
		pointer = new Image[4];
		pointer[0] = Kernel.instance.loadImage("/selector1b");
		pointer[1] = Kernel.instance.loadImage("/selector1a");
		pointer[2] = Kernel.instance.loadImage("/selector1c");
		pointer[3] = Kernel.instance.loadImage("/selector1");		
		yFirst = y + firstRowY;
		xFirst = (Kernel.instance.getWidth()>>1) - 49;
	}
	
	public void freeResources() {
		super.freeResources();
		for (int i=0; i<pointer.length; i++) pointer[i] = null;		
		System.gc();
	}
	
	/**
	 * Draws the overlay for the current state first and the counters last; paintFicha also
	 * advances moves, so painting is what drives the animation and the end of a turn.
	 */
	public void paint(Graphics g) {	
		super.paint(g);
		
		switch (status) {
		case ST_SELECT_FICHA:		
			if (!vsCPU || currentPlayer==0) {
				// Pointer 0 or 1 is the current player's colour on a counter that can move, and
				// pointer 2 marks any other cell.
				byte bb = (fichaSel>=0 ? currentPlayer : 2);
				g.drawImage(pointer[bb], xFirst + (cursorX-2) * wCell, yFirst + (cursorY-2)*hCell-7, Graphics.TOP | Graphics.HCENTER);
			}
			break;
			
		case ST_SELECT_TARGET:
			byte b = (reach ? currentPlayer : 2);
			g.drawImage(pointer[b], xFirst + (cursorX-2) * wCell, yFirst + (cursorY-2)*hCell-7, Graphics.TOP | Graphics.HCENTER);
			// Marks every chosen cell from the start at index 0 through lastStep with pointer 3.
			for (int i=0; i<=lastStep; i++) {
				int r = getRow(path[i]) - 2;
				int c = getColumn(path[i]) - 2;
				g.drawImage(pointer[3], xFirst + c*wCell, yFirst + r*hCell-7, Graphics.TOP | Graphics.HCENTER);
			}			
			break;
		
		case ST_MOVE:
			if (explosion>=0) {
				elements[0].drawSprite(g, SP_EXPLOSION + (explosion>>1), xFirst + (expX-2)*wCell, yFirst + (expY-2)*hCell, 0);
				if (++explosion>5) explosion = -1;
			}
			break;
			
		case ST_END_TURN:
			// Waits 20 frames. A value of 0 in explosion here can only come from endTurn, because
			// ST_END_TURN never advances it while contador runs, so the current player's counter
			// at expX, expY is removed before the animation plays.
			if (--contador<0) {
				if (explosion==0) killCounter(currentPlayer, expX, expY);
				if (explosion>=0) {
					
					elements[0].drawSprite(g, SP_EXPLOSION + (explosion>>1), xFirst + (expX-2)*wCell, yFirst + (expY-2)*hCell, 0);
					if (++explosion>5) {
						explosion = -1;
						// After the explosion ends, waits a further 30 frames before this branch
						// ends the turn.
						contador = 30;
					}
					break;
				}
				

				App.game.maquinaEstados(Game.ST_END_TURN);
				status = ST_IDLE;
			}
			break;
		}
		
		paintFichas(g);
		
		if (++parp > speedParp) parp = 0;		
	}

	/**
	 * Rebuilds every array for a new game; player 1 fills rows 2 and 3, player 0 fills rows 8 and
	 * 9, and each row has four dark cells, which gives 8 counters per side.
	 */
	protected void resetBoard() {
		
		vacias = 1;
		
		tablero = new byte[12][12];
	
		fichas = new byte[2][8][2];
		statusFicha = new byte[2][8];	
		ocupacion = new byte[12][12];
		muertas = new byte[2];
		lastMove = new byte[2];
		
		careto = new byte[8][2];
		explosion = -1;
		
		byte f1 = 0;
		byte f2 = 0;
		for (byte f = 0; f < 12; f++) {
			for (byte c = 0; c < 12; c++) {
				
				if (f<2 || f>9 || c<2 || c>9) {
					tablero[f][c] = -1;
					ocupacion[f][c] = -1;
				} else {
					ocupacion[f][c] = 0;
				}
				
				// A cell whose row and column share parity is light: tablero gets -1 there, while
				// ocupacion keeps 0 because counters only move diagonally and never land on it.
				if (esPar(f) && esPar(c) || ! esPar(f) && ! esPar(c)) {
					tablero[f][c] = -1;
					continue;
				}
				
				
				if ((f == 2 || f == 3) && c>1 && c<10) {
					fichas[1][f2][0] = c;
					fichas[1][f2++][1] = f;
					// Row 2 gets 1 and row 9 gets 2, which are the promotion rows of player 0 and
					// player 1.
					if (f == 2) tablero[f][c] = 1;
				}
				
				if ((f == 8 || f == 9) && c>1 && c<10) {
					fichas[0][f1][0] = c;
					fichas[0][f1++][1] = f;
					if (f == 9) tablero[f][c] = 2;
				}
			}
		}
		
		tipoFichas = new byte[2][8];
		giro = new byte[2][8];
		for (int i=0; i<8; i++) {
			// The occupancy can be written only after the loop, because the counters' coordinates
			// must be filled in first.
			ocupacion(true, 0, i);
			ocupacion(true, 1, i);
			
			tipoFichas[0][i] = SP_PEON;
			tipoFichas[1][i] = SP_PEON + 1;
			
			giro[0][i] = 10;
			giro[1][i] = 0;
		}
	}

	/**
	 * Returns the first live counter of player on the cell, or -1; dead counters keep their old
	 * coordinates, so the status check is needed.
	 */
	protected byte getCounterOnCell(int player, int cellX, int cellY) {
		for (byte i = 0; i < 8; i++)
			if (fichas[player][i][0] == cellX && fichas[player][i][1] == cellY && statusFicha[player][i] != SF_DEAD) return i;
		return -1;	
	}
	
	/**
	 * In ST_SELECT_FICHA the cursor selects a counter only when it has at least one path, and
	 * computing those paths also resizes path. In ST_SELECT_TARGET the cursor only refreshes
	 * reach.
	 */
	protected void move(int dX, int dY) {
		switch (status) {
		
		case ST_SELECT_FICHA:
			cursorX += dX;
			cursorY += dY;

			if (cursorX > 9) cursorX = 2;
			if (cursorX < 2) cursorX = 9;
			if (cursorY > 9) cursorY = 2;
			if (cursorY < 2) cursorY = 9;

			fichaSel = getCounterOnCell(currentPlayer, cursorX, cursorY);
			if (fichaSel >= 0) {
				clearPossiblePaths();
				possiblePaths = getPossiblePaths(currentPlayer, fichaSel);				
				if (possiblePaths == null || possiblePaths.length == 0) fichaSel = -1;
			}
			break;

		case ST_SELECT_TARGET:
			cursorX += dX;
			if (cursorX > 9) cursorX = 2;
			if (cursorX < 2) cursorX = 9;
			cursorY += dY;
			if (cursorY > 9) cursorY = 2;
			if (cursorY < 2) cursorY = 9;
			reach = isOnActivePath(lastStep + 1, getNumberCell(cursorX, cursorY));
			break;
		}
		cursorCell = getNumberCell(cursorX, cursorY);
	}

	protected void clearPossiblePaths () {
		if (possiblePaths != null) for (int i= possiblePaths.length-1; i>=0; i--) possiblePaths[i] = null;
		possiblePaths = null;
	}
	
	protected boolean esPar (int numero) {
		return (numero&1) == 0; 	
	}

	protected void cancel() {
		if (status == ST_SELECT_TARGET) initTurn();
	}
	
	/**
	 * The first press fixes the counter and records its cell as path[0]. Later presses add
	 * reachable cells, cancel when the start cell is pressed, or start the move when the press
	 * lands on a chosen cell or, after one step, on an unreachable cell.
	 */
	protected boolean dropCounter(int turn) {
		switch (status) {
		case ST_SELECT_FICHA:
			if (fichaSel>=0) {
				status = ST_SELECT_TARGET;
				cursorX = fichas[currentPlayer][fichaSel][0];
				cursorY = fichas[currentPlayer][fichaSel][1];
				lastMove[currentPlayer] = fichaSel;
				damaSelected = tipoFichas[currentPlayer][fichaSel]==SP_DAMA || tipoFichas[currentPlayer][fichaSel]==SP_DAMA+1;
				path[0] = getNumberCell(cursorX, cursorY);
				lastStep = 0;
			}
			break;

		case ST_SELECT_TARGET:
			if (cursorCell == path[0]) {
				cancel();
				return false;
			}
			
			// setDesp starts from step 0, the counter's own cell; that zero-length step finishes
			// in one frame, and then the animation goes on through each later chosen cell.
			if (isInPath(cursorCell)) {
				step = 0;
				setDesp();
			} else {
				if (reach) {
					
					if (lastStep>0 || cursorCell != path[0]) {
						path[++lastStep] = cursorCell;
						setRestrictedPaths(lastStep, cursorCell);
					}
				} else  {
					if (lastStep>0) {
						step = 0;
						setDesp();
					}
				}				
			}
			break;
		}
		return false;
	}
	

	/**
	 * Index 0 is skipped because it is the start cell, and stale zeros never match a cursor cell,
	 * since the smallest playable cell is 24.
	 */
	protected final boolean isInPath(int currentCell) {
		for (int i=path.length-1; i>0; i--) if (path[i] == currentCell) return true;
		return false;	
	}
	
	/**
	 * Cells are numbered in base 11: column 3 and row 8 give 8*11+3 = 91, and 91%11 = 3 and 91/11
	 * = 8 bring them back; the largest playable cell, 108, fits in a byte.
	 */
	protected final byte getColumn(int cellNumber) {
		return (byte)(cellNumber % 11);
	}

	protected final byte getRow(int cellNumber) {
		return (byte)(cellNumber / 11);
	}

	protected final byte getNumberCell(int c, int r) {
		return (byte)(r * 11 + c);
	}

	/**
	 * Credits the current player when either side has lost all 8 counters; at 7 dead each it only
	 * records a draw and still returns false.
	 */
	protected boolean checkBoard () {
		if (muertas[0] == 8 || muertas[1] == 8) {
			resultado = (currentPlayer==0 ? ST_GAME_PLAYER1 : ST_GAME_PLAYER2); 
			return true;
		} else if (muertas[0]==7 && muertas[1]==7) resultado = ST_GAME_DRAW;	

		return false;
	}
	


	/**
	 * Explores moves breadth-first. vTemp queues partial capture chains, and vFinal collects paths
	 * that are complete, whether a single simple move or a chain that cannot be extended. As a
	 * side effect, currentPaths becomes all active and path is reallocated to the longest result.
	 */
	protected byte[][][] getPossiblePaths(int player, int ficha) {

		// oc is the opponent's occupancy code, p is the player's own code, and inc makes men
		// advance towards lower rows for player 0 and higher rows for player 1.
		byte oc = (byte)(player==0 ? 2 : 1);
		byte p = (byte)(player+1);
		byte inc= (byte)(player==0 ? 1 : -1);
		byte inc2= (byte)(inc<<1);
		if (statusFicha[player][ficha] == SF_DEAD) return null;
		
		int columna = fichas[player][ficha][0];
		int fila = fichas[player][ficha][1];
		
		Vector vTemp = new Vector();
		Vector vFinal = new Vector();

		boolean dama = tipoFichas[player][ficha] == SP_DAMA || tipoFichas[player][ficha] == SP_DAMA + 1;		
		byte lastDirection = 0;
		boolean exit = false;
		byte[][] path;
		if (! dama) {
			path = new byte[3][1];
			path[0][0] = getNumberCell(columna, fila);
			path[1][0] = 0;
		} else {
			path = new byte[3][1];
			path[0][0] = getNumberCell(columna, fila);
			path[1][0] = 0;
			path[2][0] = 15;
		}
		byte[][] newPath = new byte[3][];

		vTemp.addElement(path);	
		
		int max = 0;
		byte size = (byte) vTemp.size();
		while (vTemp.size() > 0) {
			path = (byte[][]) vTemp.elementAt(0);
			
			int len = path[0].length - 1;
			byte lastNode = path[0][len];

			
			fila = getRow(lastNode);
			columna = getColumn(lastNode);

			if (! dama) {
				// A simple step is allowed only as the first move (len 0); after any capture only
				// further jumps extend the chain.
				if (ocupacion[fila-inc][columna+1] == 0 && len==0) {
					vFinal.addElement(addNode(path, getNumberCell(columna+1, fila-inc), 0));
				} else if (ocupacion[fila-inc][columna+1] == oc && ocupacion[fila-inc2][columna+2] == 0) {
					vTemp.addElement(addNode(path, getNumberCell(columna+2, fila-inc2), getNumberCell(columna+1, fila-inc)));
				} else {
					// When the chain cannot continue this way, it is kept as a finished capture
					// path if it already has a jump.
					if (path[0].length > 1) vFinal.addElement(path);
				}

				if (ocupacion[fila-inc][columna-1] == 0 && len==0) {
					vFinal.addElement(addNode(path, getNumberCell(columna-1, fila-inc), 0));
				} else if (ocupacion[fila-inc][columna-1] == oc && ocupacion[fila-inc2][columna-2] == 0) {
					vTemp.addElement(addNode(path, getNumberCell(columna-2, fila-inc2), getNumberCell(columna-1, fila-inc)));
				} else {
					if (path[0].length > 1) vFinal.addElement(path);
				}
				
				vTemp.removeElementAt(0);

			} else {				
				byte allowDirections = path[2][0];
				
				for (int i=0; i<4; i++) {
					
					// A king searches only the directions still set in its mask; a fresh king has
					// 15, which allows all four.
					if (! ((path[2][0]&(1<<i)) != 0)) continue;
					 
					byte incC = this.incC[i];
					byte incF = this.incF[i];
					byte pasos = 0;
					
					// pasos is 0 while the king slides over empty cells, 1 once it has jumped an
					// enemy and is choosing among the empty landings beyond, and 2 when the scan
					// in this direction stops.
					while (pasos < 2) {
						
						int cell = getNumberCell(columna + incC, fila + incF);
						byte aux = ocupacion[fila + incF][columna+incC];
						
						if (aux == 0 && pasos==0 && len==0) {
							newPath = addNode(path, cell, 0);
							vFinal.addElement(newPath);

						} else if (aux == 0 && pasos==1) {
							// A king landing further past the jumped piece keeps its capture, taken
							// from the landing added just before it.
							newPath = addNode(path, cell, newPath[1][len + 1]);
							newPath[2][0] = (byte)(15^(1<<(3-i)));
							vTemp.addElement(newPath);
							
						} else if (aux == p || aux == -1) {
							if (len>0) vFinal.addElement(path);
							pasos = 2;
							
						} else if (aux == oc) {

							
							// Looks one cell past the enemy; only an empty landing allows the
							// jump, and only if no enemy has been jumped yet on this ray.
							incF += this.incF[i];
							incC += this.incC[i];
							
							if (ocupacion[fila + incF][columna+incC] == 0 && pasos<=0) {
								pasos = 1;

								// The same enemy cannot be captured twice in one chain, so
								// reaching it again ends the chain there.
								if (App.isOnArray(path[1], cell)) {
									vFinal.addElement(path);
									pasos = 2;
									
								} else {
									newPath = addNode(path, getNumberCell(columna+incC, fila + incF), cell);
									// Clears the reverse direction: jumping in direction 0,
									// (-1,-1), leaves mask 15^8 = 7, so the king cannot jump
									// straight back.
									newPath[2][0] = (byte)(15^(1<<(3-i)));
									vTemp.addElement(newPath);
								}
								
							} else {
								pasos = 2;
							}
						}
						incF += this.incF[i];
						incC += this.incC[i];
					}

				}

				vTemp.removeElementAt(0);
			}
		}
		
		
		byte[][][] salida = new byte[vFinal.size()][3][];
		vFinal.copyInto(salida);
		// The bitmask -1 makes every returned path active for setRestrictedPaths and
		// isOnActivePath.
		currentPaths = -1;
		
		max = 0;
		if (salida!=null) {
			for (int i=0; i<salida.length; i++) {
				if (salida[i][0] != null)
					if (salida[i][0].length>max) {
						max = salida[i][0].length;
					}
			}
		}		
		vTemp.removeAllElements();
		vFinal.removeAllElements();
		vTemp = null;
		vFinal = null;
		this.path = new byte[max];
		
		return salida;
	}
	
	/**
	 * Returns a copy one node longer. Example: cells {91} with kills {0}, given node 69 and killed
	 * 80, becomes cells {91,69} and kills {0,80}. Row [2] of the result keeps 0 at index 0, so
	 * callers that queue king paths set the mask themselves.
	 */
	protected byte[][] addNode(byte[][] old, int node, int killed) {
		byte size = (byte) old[0].length;
		byte[][] salida = new byte[3][size+1];
		for (int i=0; i<size; i++) {
			salida[0][i] = old[0][i];
			salida[1][i] = old[1][i];
		}
		salida[0][size] = (byte)node;
		salida[1][size] = (byte)killed;
		salida[2][size] = old[2][0];		
		return salida;
	}
	
	/**
	 * Clears the bit of each active path whose cell at step differs; paths too short to reach step
	 * keep their bit.
	 */
	protected void setRestrictedPaths(int step, int cellNumber) {
		for (int i=possiblePaths.length-1; i>=0; i--) {
			if ((currentPaths&(1<<i))!=0) {
				if (possiblePaths[i][0].length<=step) continue;
				if (possiblePaths[i][0][step]!=cellNumber)
					currentPaths ^= currentPaths & (1<<i);			
			}
		}
	}
	
	
	protected boolean isOnActivePath(int step, int cellNumber) {
		for (int i=possiblePaths.length-1; i>=0; i--) {
			if ((currentPaths&(1<<i))!=0) {
				if (step>=possiblePaths[i][0].length) continue;
				if (possiblePaths[i][0][step]==cellNumber) return true;			
			}
		}
		return false;
	}
	
	/**
	 * Reports whether any active path has more than step+1 cells, which means the chosen route
	 * stopped before the end of a longer one.
	 */
	protected boolean isThereLargerActivePath(int step, int cellNumber) {
		for (int i=possiblePaths.length-1; i>=0; i--) {
			if ((currentPaths&(1<<i))!=0) {
				if (step+1<possiblePaths[i][0].length) return true;			
			}
		}
		return false;
	}
	
	
	/**
	 * Blinks the selected counter of the current player during selection by skipping it in the
	 * second half of the parp cycle; player 1's counter never blinks against the CPU.
	 */
	protected void paintFichas(Graphics g) {
		
		for (int i=0; i<8; i++) {
			if (parp <= speedParp>>1 || 
				(status != ST_SELECT_FICHA && status!=ST_SELECT_TARGET) || 
				currentPlayer != 1 || 
				fichaSel != i || 
				vsCPU ) 
				paintFicha(g, 1, i);			
		}
		
		for (int i=0; i<8; i++) {
			if (parp <= speedParp >> 1 || 
				(status != ST_SELECT_FICHA && status!=ST_SELECT_TARGET) || 
				currentPlayer != 0 || 
				fichaSel != i)
				paintFicha(g, 0, i);
		}
	}
	
	
	/**
	 * Computes the screen position from grid coordinates minus the 2-cell border, then applies the
	 * state: it skips a blink phase, advances a move, or hides a dead counter.
	 */
	protected void paintFicha(Graphics g, int player, int ficha) {
		
		byte x = (byte)(fichas[player][ficha][0] - 2);
		byte y = (byte)(fichas[player][ficha][1] - 2);
		
		int sX = xFirst + wCell * x;
		int sY = yFirst + 14 * y;

		switch (statusFicha[player][ficha]) {
			
		case SF_PARP:
			if (parp <= speedParp >> 1) return;
			break;
			
		case SF_MOVE:
			// The offset is drawn before it is advanced. Example: for a one-cell move of 14 pixels
			// at 3 per frame, the counter is drawn at 0, 3, 6, 9 and 12, then snaps to the cell.
			sX += despX;
			sY += despY;
			
			despX += incCounterX;
			despY += incCounterY;
			
			if ((incCounterX > 0 && despX >= topeDespX) || (incCounterX < 0 && despX <= topeDespX)) {
				incCounterX = 0;
			} 
			if ((incCounterY > 0 && despY >= topeDespY) || (incCounterY < 0 && despY <= topeDespY)) {
				incCounterY = 0;
			}
			
			// Both axes have arrived, so the occupancy moves from the old cell to path[step], and
			// the next chosen cell follows, if there is one.
			if (incCounterX == 0 && incCounterY == 0) {		
				ocupacion(false, currentPlayer, fichaSel);
				fichas[currentPlayer][fichaSel][0] = getColumn(path[step]);
				fichas[currentPlayer][fichaSel][1] = getRow(path[step]);
				ocupacion(true, currentPlayer, fichaSel);
				
				if (step<lastStep) {
					step++;
					setDesp();
				} else {
					
					// Promotion is checked only at the final cell, so a man that passes the far
					// row in the middle of a chain stays a man.
					if (tablero[fichas[currentPlayer][fichaSel][1]][fichas[currentPlayer][fichaSel][0]] == (currentPlayer+1))
						tipoFichas[currentPlayer][fichaSel] = (byte)(SP_DAMA + currentPlayer);
				
					
					
					statusFicha[currentPlayer][fichaSel] = SF_QUIETO;
					endTurn();
				}
			}
			break;
			
		case SF_DEAD:
			return;
		}
		
		boolean dama = tipoFichas[player][ficha] >= SP_DAMA;
		if (! dama) {
			elements[0].drawSprite(g, tipoFichas[player][ficha], sX, sY, 0);
			if (player == 1) {
				// A face shows for 9 frames; each frame without one rolls App.getRandom(1500), and
				// only a roll equal to one of the face sprite ids 5..8 starts one.
				if (--careto[ficha][0] > 0)
					elements[0].drawSprite(g, careto[ficha][1], sX, sY, 0);
				else {
					int r = App.getRandom(1500);
					switch (r) {
					case SP_OJOS:
					case SP_LABIOS:
					case SP_RISA:
					case SP_SORPRESA:
						careto[ficha][1] = (byte) r;
						careto[ficha][0] = 10;
						break;
					default:
						careto[ficha][0] = 0;
						break;
					}					
				}
			}
		} else {
			elements[0].drawSprite(g, tipoFichas[player][ficha] + giro[player][ficha], sX, sY, 0);
		}
	}
	
	/**
	 * Sets the penalty. If the mover had no capture but another counter did, the lowest such
	 * counter explodes. If the mover could capture but did not, or stopped before a longer active
	 * path ended, the mover itself explodes.
	 */
	protected void endTurn() {
		contador = 20;
		byte x = fichas[currentPlayer][fichaSel][0];
		byte y = fichas[currentPlayer][fichaSel][1];
				
		if ((canKill & (1<<fichaSel)) == 0) {
			
			for (byte i=0; i<8; i++) {
				if ((canKill & (1<<i)) != 0) {
					fichaSel = i;
					hasKilled = true;
					expX = x = fichas[currentPlayer][fichaSel][0];
					expY = y = fichas[currentPlayer][fichaSel][1];
					explosion = 0;
					break;
				}
			}
		} else {
			if (! hasKilled || isThereLargerActivePath(step, getNumberCell(x, y))) {
				explosion = 0;
				expX = x;
				expY = y;
			}
		}
		
		status = ST_END_TURN;
	}
	
	/**
	 * Starts a turn from the counter last moved, fills canMove and canKill by computing paths for
	 * each live counter, and returns false with vacias set to 0 when nothing can move.
	 */
	protected boolean initTurn() {
		status = ST_SELECT_FICHA;
		step = lastStep = 0;
		fichaSel = lastMove[currentPlayer];
		cursorX = fichas[currentPlayer][fichaSel][0];
		cursorY = fichas[currentPlayer][fichaSel][1];
		
		canMove = 0;
		canKill = 0;
		for (int i=0; i<8; i++) {
			if (statusFicha[currentPlayer][i] == SF_DEAD) continue;
			clearPossiblePaths();
			possiblePaths = getPossiblePaths(currentPlayer, i);
			if (possiblePaths != null && possiblePaths.length > 0) {
				canMove |= 1<<i;
				for (int cam=possiblePaths.length-1; cam>=0; cam--) {
					for (int step=possiblePaths[cam][1].length-1; step>=0; step--) {
						// A nonzero entry in the kills row means that path captures something.
						if (possiblePaths[cam][1][step] != 0) {
							canKill |= 1<<i;
							break;
						}
					}
				}
			}
		}
		
		if (canMove==0) {
			vacias = 0;
			status = ST_IDLE;
			fichaSel = 0;
			if (statusFicha[currentPlayer][fichaSel] != SF_DEAD) statusFicha[currentPlayer][fichaSel] = SF_QUIETO;
			return false;
		}
			
		// This loop ends because canMove is nonzero here; it steps cyclically to the first counter
		// that can move.
		while ((canMove & (1<<fichaSel)) == 0) {
			if (++fichaSel > 7) fichaSel = 0;
			cursorX = fichas[currentPlayer][fichaSel][0];
			cursorY = fichas[currentPlayer][fichaSel][1];
		}
		
		clearPossiblePaths();
		// Recomputes the paths of the chosen counter, because the loop above left possiblePaths
		// holding those of the last counter checked.
		possiblePaths = getPossiblePaths(currentPlayer, fichaSel);
		
		hasKilled = false;
		return true;
	}
	
	/**
	 * Sets the pixel target from the cell difference: a jump from column 4, row 7 to column 6, row
	 * 5 gives a target of (28,-28) at (+3,-3) per frame. A zero difference gets -3, which ends
	 * after one frame.
	 */
	protected void setDesp() {
		status = ST_MOVE;
		byte casX = (byte) (getColumn(path[step]) - fichas[currentPlayer][fichaSel][0]);
		byte casY = (byte) (getRow(path[step]) - fichas[currentPlayer][fichaSel][1]);
		
		topeDespX = (short)(casX * wCell);
		topeDespY = (short)(casY * hCell);
		despX = despY = 0;
		
		statusFicha[currentPlayer][fichaSel] = SF_MOVE;
		if (topeDespX > 0) incCounterX = speedCounter;
		else incCounterX = (byte) (-speedCounter);
		if (topeDespY > 0) incCounterY = speedCounter;
		else incCounterY = (byte) (-speedCounter);
	
		// Captures are resolved when the step starts, so the jumped counter is gone before the
		// moving counter reaches its landing.
		setExplosion(casX, casY);
		
		// Moving towards a higher row faces the king one way and moving towards a lower row faces
		// it the other, mirrored between the players.
		if (casY>0) giro[currentPlayer][fichaSel] = (byte) (currentPlayer == 0 ? 10 : 0);
		else giro[currentPlayer][fichaSel] = (byte) (currentPlayer == 0 ? 0 : 10); 
	}
	
	/**
	 * Walks at most |despX| cells, so it checks every cell up to and including the landing.
	 */
	protected void setExplosion(int despX, int despY) {
		byte x = fichas[currentPlayer][fichaSel][0]; 
		byte y = fichas[currentPlayer][fichaSel][1];
		
		byte iX=(byte)(despX>0?1:-1);
		byte iY=(byte)(despY>0?1:-1);
		
		byte op = (byte) (currentPlayer == 0 ? 2 : 1);
		// Walks diagonally toward the destination, removes the first enemy counter it finds, and
		// starts the explosion there; only that makes the move a capture.
		while (despX != 0) {
			x += iX;
			y += iY;
			
			if (ocupacion[y][x] != op) {
				if (despX > 0) despX --;
				else despX ++;
				continue;
			}

			explosion = 0;
			expX = x;
			expY = y;
			killCounter(op-1, x, y);
			hasKilled = true;
			break;
		}

		
	}
	
	/**
	 * Counts each counter only once, because an already dead counter left on the same coordinates
	 * is skipped.
	 */
	protected void killCounter(int player, int x, int y) {
		for (int i=0; i<8; i++)	{
			if (fichas[player][i][0] == x && fichas[player][i][1] == y) {
				if (statusFicha[player][i] != SF_DEAD) {
					muertas[player]++;	
					statusFicha[player][i] = SF_DEAD;
					ocupacion(false, player, i);
				}
			}
		}
	}
	
	/**
	 * Writes the counter's current cell, so to move a counter, call this with false before
	 * changing fichas and with true after.
	 */
	protected void ocupacion(boolean ocupa, int player, int ficha) {
		ocupacion[fichas[player][ficha][1]][fichas[player][ficha][0]] = (byte)(ocupa ? player + 1: 0);
	}
	
	
	
	/**
	 * Scores a path. Example: a man's path with one capture ending on a cell worth 5 scores
	 * 2000+500 = 2500 at difficulty 1, and 1500 at difficulty 2 or more if the end cell is
	 * attackable.
	 */
	protected int scoreOfPath(byte[][] path, boolean dama, int ficha) {
		
		
		int score=0;
		int len = path[1].length-1;
		for (int q=len; q>=0; q--) if (path[1][q] != 0) score+=2000; 
		if (difficulty>=1) score += (dama ? 2 * cellPoints[path[0][len]] : 100 * cellPoints[path[0][len]]);
		if (difficulty>=2) if (isSuicide(path[0][0], path[0][len], ficha)) score-=1000;
		
		return score; 

	}
	
	
	/**
	 * Lifts player-1 counter ficha from the board and checks whether any diagonal neighbour
	 * occupied by player 1 (code 2) could then be captured, then puts the counter back.
	 */
	protected boolean willFriendDie(int x, int y, int ficha) {
		boolean salida = false;
		
		ocupacion(false, 1,ficha);
		for (int i=0; i<4; i++) {
			if (ocupacion[y + incF[i]][x + incC[i]] == 2)
				if (willDie(x + incC[i], y + incF[i])) salida = true;
		}
		ocupacion(true, 1, ficha);
		
		return salida;
	}
	
	/**
	 * For the cell x, y, each direction whose opposite neighbour is empty is a possible landing.
	 * The scan slides from the cell through empty squares until it meets something.
	 */
	protected boolean willDie(int x, int y) {		
		byte oc = 1;
		byte aux = 0;
		byte step = 0;
		for (int i=0; i<4; i++) {
			
			byte incC = 0;
			byte incF= 0;
			if (ocupacion[y - this.incF[i]][x - this.incC[i]] == 0) {
				step = 0;
				do {
					incC += this.incC[i];
					incF += this.incF[i];
					aux = ocupacion[y + incF][x + incC];
					step++;
				} while (aux == 0);
				// An adjacent player-0 counter attacks only from the higher-row side (i>1), which
				// matches a player-0 man advancing towards lower rows.
				if (step == 1 && aux == oc && i>1) {
					return true;	
				} else if (step > 1 && aux == oc && tipoFichas[0][getCounterOnCell(0, x + incC, y +incF)] == SP_DAMA) {
					return true;
				}
			}
		}
		
		return false;		
	}	
	
	/**
	 * Keeps the highest score with a strict comparison from the last index down, so ties go to the
	 * higher index, and when no path scores above 0 it returns 0.
	 */
	protected int maxScorePath(boolean damaSelected, int ficha) {
		
		int camino=0;
		int maxScore = 0;
		for (int i=possiblePaths.length-1; i>=0; i--) {
			int score = scoreOfPath(possiblePaths[i], damaSelected, ficha);
			if (score>maxScore) {
				maxScore = score;
				camino = i;
			}
		}

		return camino;
	}
	
	
	/**
	 * Returns the index of the longest path, preferring the highest index among ties, or -1 when
	 * there are no paths.
	 */
	protected int largerPath() {

		if (possiblePaths != null && possiblePaths.length!=0) {
			int max = 0, indice = -1;
			for (int i=possiblePaths.length-1; i>=0; i--) {
				if (possiblePaths[i][0].length > max) {
					max = possiblePaths[i][0].length;
					indice = i;
				}
			}
			return indice;
		}
		return -1;
	}
	
	
	
	/**
	 * Rates each of the CPU's counters by its best path and the optional threat bonuses, then
	 * picks a random counter among those with the top rating, and starts its best path at step 1
	 * without the selection states.
	 */
	protected void cpuTurn() {
		int[] riesgo = new int[8];
		
		int maximo = 0, ficha = 0, rep = 0, maximoRiesgo = -20000, indice = 0;
		
		for (int i=0; i<8; i++) {
			damaSelected = tipoFichas[currentPlayer][i] == SP_DAMA || tipoFichas[currentPlayer][i]==SP_DAMA+1;
			
			if (statusFicha[1][i]==SF_DEAD) {
				riesgo[i] = -10000;
			} else {
				clearPossiblePaths();
				possiblePaths = getPossiblePaths(currentPlayer, i);
				indice = largerPath();
				if (indice >= 0) {
					riesgo[i] += scoreOfPath(possiblePaths[maxScorePath(damaSelected,i)], damaSelected, i);
					
					if (difficulty>=3)if (willDie(fichas[currentPlayer][i][0], fichas[currentPlayer][i][1])) riesgo[i]+=1000;
					if (difficulty==4) if (willFriendDie(fichas[currentPlayer][i][0], fichas[currentPlayer][i][1], i)) riesgo[i]+=1000;
					
					// While tirada is below 4, every counter that can move gets the same rating of
					// 1000, so the random pick below chooses freely among them.
					if (tirada<4) {
						riesgo[i] = 1000;
						maximoRiesgo = 1000;
					}
				} else riesgo[i] = -10000;
			}
			
			
			if (maximoRiesgo < riesgo[i]) {
				maximoRiesgo = riesgo[i];
				ficha = i;
			}
		}
		
		
		// The -9000 cutoff is reached only when every counter got -10000, meaning none can move.
		if (maximoRiesgo < -9000) {
			vacias = 0;
			status = ST_IDLE;
			App.game.maquinaEstados(Game.ST_END_TURN);
		} else {
			
			ficha = App.getRandom(8);
			// Starting from a random index, this search always stops, because at least one counter
			// holds maximoRiesgo.
			while(riesgo[ficha]<maximoRiesgo) {if (++ficha>7) ficha=0;}
				
			fichaSel = (byte)ficha;
			damaSelected = tipoFichas[currentPlayer][fichaSel] == SP_DAMA || tipoFichas[currentPlayer][fichaSel]==SP_DAMA+1;
			possiblePaths = getPossiblePaths(currentPlayer, fichaSel);
						
			int camino = maxScorePath(damaSelected,fichaSel);
			path = possiblePaths[camino][0];
			// Starts at 1 because index 0 is the counter's own cell.
			step = 1;
			lastStep = (byte)(path.length-1);
			currentPaths = 1<<camino;
			setDesp();
		}
		
	}
	
	/**
	 * Checks whether the end cell could be captured, with the moving counter lifted from its start
	 * cell during the check.
	 */
	protected boolean isSuicide(int prevCell, int endCell, int ficha) {
		byte startCol = getColumn(prevCell);
		byte startRow = getRow(prevCell);
		byte endCol = getColumn(endCell);
		byte endRow = getRow(endCell);
		boolean salida = false;

		ocupacion(false, 1, ficha);
		salida = willDie(endCol, endRow);
		ocupacion(true, 1, ficha);
		return salida;
		
	}
	
}
