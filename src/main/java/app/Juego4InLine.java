/*
 * Runs a seven-column, six-row four-in-a-row board: a column cursor is steered, a counter falls a
 * few pixels per paint, and its landing writes the board, changes the onlooker face and ends the
 * turn. tablero is indexed [column][row] with row 0 at the bottom and holds 0 for empty or
 * currentPlayer + 1. status moves from ST_SELECT (initTurn) to ST_CAIDA (dropCounter), then to
 * ST_IDLE on landing, or to ST_END when checkBoard finds a win or a full board. cpuTurn scores
 * each column with getNumberLine and drops through the same dropCounter path.
 */
package app;

import com.privedor.game.Kernel;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.SPRManager;

public class Juego4InLine extends Juego
{
    SPRManager          sprites;
    /**
     * Position of the onlooker face; yMan moves down one pixel on each SP_GOTA reaction in paint.
     */
    int                 xMan, yMan;
    Random              aleatorio;
    byte                tablero[][];
    Image               pointer[];
    final static byte   SP_FACE         = 1;
    final static byte   SP_MIRADA       = 2;
    final static byte   SP_GOTA         = 3;
    final static byte   SP_BOCA         = 4;
    final static byte   SP_MANO_1       = 6;
    final static byte   SP_MANO_2       = 7;
    /**
     * These SP_BOMBA_* values are frame indices into the per-player elements sprite sets, not into
     * sprites.
     */
    final static byte   SP_BOMBA_1      = 1;
    final static byte   SP_BOMBA_2      = 2;
    final static byte   SP_BOMBA_JODIDA = 3;
    final static byte   SP_BOMBA_SORPRESA = 4;
    final static byte   SP_BOMBA_FELIZ = 5;
    final static byte   SP_BOMBA_CHINCHA = 6;
    final static byte   SP_SOPORTE      = 8;
    /**
     * Selected column, 0 to 6; column 3 is drawn at ejeX.
     */
    int                 cursor;
    /**
     * Row where a counter would land in the cursor column, or -1 when that column is full.
     */
    int                 altura;
    /**
     * spFace is an overlay drawn on the face for contadorFace more paints.
     */
    byte                posMano, spFace, contadorFace;
    /**
     * Time of the last drop or idle mouth overlay; after 10000 ms without either, paint shows
     * SP_BOCA.
     */
    long                timer;
    /**
     * lastColumn and counter drive a highlight on the top counter of the last column played,
     * lasting counter more paints.
     */
    byte                lastColumn;
    byte                counter;
    byte                careto;

    /**
     * yBoard is the offset of row 0 below yFirst in paintFichas; (5 - altura) * sepFilas for
     * altura 0 gives the same 65, so falling and drawn counters line up.
     */
    private final byte      yBoard          = 65;
    private final byte      yZona           = 60;
    private final byte      sepColumnas     = 15;
    private final byte      sepFilas        = 13;
    private final byte      firstRowY       = 26;
    private final byte      ejeFixX         = 1;
    private final byte      speedFicha      = 5;
    private final byte      wSoporte        = 14;
    private final byte      margenSup       = 18;
    private final byte      margenInf       = 4;
    private final byte      yHand           = 8;


    int                 yFirst;
    byte                status;
    /**
     * yFicha is the falling counter's y, running from yMano down past yFinal.
     */
    short               yFicha, yMano;
    /**
     * Alternates between SP_BOMBA_1 and SP_BOMBA_2 on each paint to animate counters.
     */
    byte                spBomba;
    short               yFinal;
    /**
     * Screen x of column 3, one pixel left of the screen centre.
     */
    short               ejeX;

    public static final byte ST_IDLE        = 0;
    public static final byte ST_SELECT      = 1;
    public static final byte ST_CAIDA       = 2;
    public static final byte ST_END         = 3;

    /**
     * Starts with the cursor on the centre column; gameIndex is set to 1 for the base class.
     */
    public Juego4InLine()
    {
        super();
        gameIndex = 1;
        cursor = 3;
        posMano = 7;
        aleatorio = new Random();
    }

    protected void loadBoard()
    {
        super.loadBoard();

        // y is the vertical origin for the face, hand and first row, so the offsets below derive
        // from it; with y = 0 the first row sits at 26 and the hand at 8.
        y = 0;
        try
        {
            sprites = (new SPRManager()).load("/forzudo.s");
        }
        catch(IOException e)
        {
        }

        pointer = new Image[2];
        pointer[0] = Kernel.instance.loadImage("/selector1a");
        pointer[1] = Kernel.instance.loadImage("/selector1b");
        xMan       = Kernel.instance.getWidth() >> 1;
        yMan       = y;
        yFirst     = firstRowY + y;
        yMano      = (short)(y + yHand);
        spBomba    = SP_BOMBA_1;
        ejeX       = (short)((Kernel.instance.getWidth() >> 1) - 1);
    }

    public void freeResources()
    {
        super.freeResources();
        // Drops the selector images and unloads sprites before asking the VM to collect.
        for(int i = 0; i < pointer.length; i++)
            pointer[i] = null;
        sprites.unload();
        System.gc();
    }

    /**
     * Draws one frame and also advances the game: face overlays count down, the falling counter
     * moves and its landing is committed here, so play only progresses while paint is called.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        int xCol;

        paintFichas(g);
        sprites.drawSprite(g, SP_FACE, xMan, yMan, 0);
        if(contadorFace > 0)
        {
            sprites.drawSprite(g, spFace, xMan, yMan, 0);
            contadorFace--;
        }
        // Column x measured from the centre: cursor 0 gives ejeX - 45, matching the first column
        // in paintFichas, and cursor 6 gives ejeX + 45.
        xCol = ejeX + (cursor - 3) * (sepColumnas);
        long last = System.currentTimeMillis() - timer;
        // Idle face: after 10 s without a drop or an earlier idle overlay, the mouth shows for 25
        // paints.
        if( last > 10000 )
        {
            spFace = SP_BOCA;
            contadorFace = 25;
            timer = System.currentTimeMillis();
        }
        switch(status)
        {
        case ST_SELECT :
            paintSoporte(g, xCol, cursor);
            sprites.drawSprite(g, SP_MANO_2, xCol, yMano, 0);
            // The selector sits on the landing cell and is hidden when the column is full.
            if(altura >= 0)
                g.drawImage(pointer[currentPlayer], xCol, yFirst + (5 - altura) * sepFilas - (pointer[0].getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            break;
        case ST_CAIDA :
            paintSoporte(g, xCol, cursor);
            sprites.drawSprite(g, SP_MANO_1, xCol, yMano, 0);
            elements[currentPlayer].drawSprite(g, spBomba, xCol, yFicha, 0);
            // Moves 5 pixels per paint and commits the counter on the paint where yFicha first
            // exceeds yFinal.
            yFicha += speedFicha;
            if(yFicha > yFinal)
            {
                // altura still names the landing row here; it is recomputed only after the
                // turn-end call below.
                tablero[cursor][altura] = (byte)(currentPlayer + 1);
                vacias--;
                // Reaction by remaining cells: vacias 32 gives 40, so SP_GOTA shows and the face
                // moves down; vacias 37 gives 45, so SP_MIRADA shows. Multiples of 10 are tested
                // first since they are also multiples of 5.
                if( ( (vacias + 8) % 10) == 0)
                {
                    yMan++;
                    spFace = SP_GOTA;
                    contadorFace = 35;
                }
                else
                if( ( (vacias + 8) % 5) == 0)
                {
                    spFace = SP_MIRADA;
                    contadorFace = 35;
                }
                // status leaves ST_CAIDA before maquinaEstados runs, so later paints no longer
                // move the counter.
                status = ST_IDLE;
                App.game.maquinaEstados(Game.ST_END_TURN);
                // The cursor column may now be full, in which case altura becomes -1 and
                // dropCounter refuses it.
                altura = getFirstHole(cursor);
                lastColumn = (byte)cursor;
                // Starts the 30-paint highlight of the new top counter drawn in paintFichas.
                counter = 30;
            }
            break;
        default :
            break;
        }
        spBomba = (spBomba == SP_BOMBA_1) ? SP_BOMBA_2 : SP_BOMBA_1;
    }

    /**
     * Tiles SP_SOPORTE every 14 pixels leftwards from the hand x until x passes -14, so the bar
     * reaches the left screen edge.
     */
    protected void paintSoporte(Graphics g, int x, int i)
    {
        while(x >= - wSoporte)
        {
            sprites.drawSprite(g, SP_SOPORTE, x, yMano, 0);
            x -= wSoporte;
            i--;
        }
    }

    /**
     * Opens input for the new turn; move and dropCounter act only in ST_SELECT.
     */
    protected boolean initTurn()
    {
        status = ST_SELECT;
        return true;
    }

    /**
     * Clears the 7x6 grid, puts the cursor back on column 3 and sets 42 empty cells; altura 0
     * matches the empty centre column.
     */
    protected void resetBoard()
    {
        tablero = new byte[7][6];
        counter = 0;
        cursor = 3;
        posMano = 7;
        vacias = 7 * 6;
        timer = System.currentTimeMillis();
        altura = 0;
    }

    /**
     * Positive dX or dY steps right and negative steps left, clamped to 0..6; input is ignored
     * outside ST_SELECT and on the CPU's turn in a game against the computer.
     */
    protected void move(int dX, int dY)
    {
        if(status != ST_SELECT) return ;
        if(vsCPU && currentPlayer == 1) return;
        if(dX > 0 || dY > 0)
            if(++cursor > 6)
                cursor = 6;
        if(dX < 0 || dY < 0)
            if(--cursor < 0)
                cursor = 0;
        altura = getFirstHole(cursor);
    }

    /**
     * Starts the fall at the hand height toward the landing cell; for altura 0 with y = 0 the
     * target is 26 + 5 * 13 = 91. Returns false on every path.
     */
    protected boolean dropCounter(int turn)
    {
        if(status != ST_SELECT) return false;
        if(altura == -1) return false;
        status = ST_CAIDA;
        yFicha = yMano;
        yFinal = (short)(yFirst + (5 - altura) * sepFilas);
        // Resetting timer postpones the idle mouth overlay.
        timer = System.currentTimeMillis();
        return false;
    }

    /**
     * Rows fill from 0 upward, so the first zero is the landing row; -1 marks a full column.
     */
    protected byte getFirstHole(int cursor)
    {
        for(byte i = 0; i < 6;  i++)
            if(tablero[cursor][i] == 0)
                return i;
        return -1;
    }

    /**
     * Checks only lines through the cell at cursor and altura, so those must still name the last
     * landed counter when this runs. status stays ST_END while a result stands and returns to
     * ST_IDLE when play continues.
     */
    protected boolean checkBoard()
    {
        status = ST_END;
        int inrow;
        resultado = ST_GAME_PLAYING;
        inrow = getNumberLine(currentPlayer + 1, cursor, altura);
        if(inrow >= 4)
        {
            // Stops the last-column highlight so the end faces show alone.
            counter = 0;
            resultado = (currentPlayer == 0) ? ST_GAME_PLAYER1 : ST_GAME_PLAYER2;
            return true;
        }
        // The full-board draw counts only when the last counter made no line.
        if(vacias == 0)
        {
            resultado = ST_GAME_DRAW;
            return true;
        }
        status = ST_IDLE;
        return false;
    }


    /**
     * Draws each column bottom-up from yFirst + 65 and stops at the first empty cell, which is
     * enough because counters never sit above a gap.
     */
    protected void paintFichas(Graphics g)
    {
        try
        {
            // The grid is null until resetBoard runs.
            if(tablero == null) return;
            int x, y;
            int i, f;
            x = ejeX - 45;
            for(i = 0; i < 7; i++)
            {
                f = 0;
                y = yFirst + yBoard;
                for(; f < 6 && tablero[i][f] != 0; f++)
                {
                    elements[tablero[i][f] - 1].drawSprite(g, spBomba, x, y, 0);
                    y -= sepFilas;
                }
                // After the inner loop f is the column's counter count and y is one row above its
                // top, so y + sepFilas is the top counter.
                if(i == lastColumn && counter > 0)
                {
                    counter--;
                    if(f > 0)
                    elements[tablero[lastColumn][f - 1] - 1].drawSprite(g, SP_MANO_1, x, y + sepFilas, 0);
                }
                x += sepColumnas;
            }
            // On game end each counter is redrawn with a face: the winner's with SP_BOMBA_FELIZ
            // and the loser's with SP_BOMBA_JODIDA; on a draw both keep SP_BOCA.
            if(status == ST_END)
            {
                byte cara1, cara2;
                x = ejeX - 45;
                cara1 = SP_BOCA;
                cara2 = SP_BOCA;
                switch(resultado)
                {
                case ST_GAME_PLAYER1 : cara1 = SP_BOMBA_FELIZ;  cara2 = SP_BOMBA_JODIDA; break;
                case ST_GAME_PLAYER2 : cara2 = SP_BOMBA_FELIZ;  cara1 = SP_BOMBA_JODIDA; break;
                }
                for(i = 0; i < 7; i++)
                {
                    y = yFirst + yBoard;
                    for(f = 0; f < 6 && tablero[i][f] != 0; f++)
                    {
                        if(tablero[i][f] == 1)
                            elements[0].drawSprite(g, cara1, x, y, 0);
                        else
                            elements[1].drawSprite(g, cara2, x, y, 0);
                        y -= sepFilas;
                    }
                    x += sepColumnas;
                }
            }
        }
        catch(Exception e) { }
    }

    /**
     * Scores each column and drops into the best. A CPU line (value 2) of four scores 10000, else
     * 100 per counter; difficulty above 0 adds blocking the human (3000, or 120 per counter), and
     * above 1 subtracts 4000 if the human could then win on the cell above, or 50 for three. A
     * full column scores -25000, below the starting max of -15000, while any other column scores
     * above -4000, so a full column is never chosen.
     */
    protected void cpuTurn()
    {
        int riesgo[] = new int[7];
        int max = -15000;
        int indice = 0;
        int rep = 0;
        for(int i = 0; i < 7; i++)
        {
            // altura is used as scratch inside the loop and read again before dropping.
            altura = getFirstHole(i);
            riesgo[i] = 0;
            if(altura < 0) riesgo[i] = -25000;
            else
            {
                int inrow;
                inrow = getNumberLine(2, i, altura);
                if(inrow >= 4)riesgo[i] = 10000;
                else riesgo[i] = 100 * inrow;
                if(difficulty > 0)
                {
                    inrow = getNumberLine(1, i, altura);// humano
                    if(inrow >= 4)riesgo[i] += 3000;
                    else riesgo[i] += 120 * inrow;
                    if(difficulty > 1)
                    {
                        if(altura < 5)                  // comprobemos si podría estorvarle
                        {
                            // Temporarily plays the CPU counter so the human's line is measured on
                            // the cell just above it, then clears it.
                            tablero[i][altura] = 2;
                            inrow = getNumberLine(1, i, altura + 1);
                            if(inrow >= 4) riesgo[i] -= 4000;
                            if(inrow == 3) riesgo[i] -= 50;
                            tablero[i][altura] = 0;
                        }
                        if(difficulty > 2)
                        {
                            // inrow holds the last count computed: the cell-above check when
                            // altura < 5, otherwise the human line at altura.
                            if(inrow == 2) riesgo[i] -= 20;
                            if(difficulty > 3)
                            {
                            }
                        }
                    }
                }
                if(riesgo[i] > max) { max = riesgo[i]; indice = i; rep = 0;}
                else if (riesgo[i] == max) rep++;
            }
        }
        // rep counts extra columns tied at max, so ties total rep + 1, and the random pick chooses
        // among all of them.
        if(rep != 0)
        {
            // Reduces a random int to 0..rep, flipping the sign because the remainder keeps the
            // dividend's sign. Example: ties at columns 1, 4 and 5 give rep 2, and a pick of 1
            // selects column 4.
            rep = aleatorio.nextInt() % (rep + 1);
            if(rep < 0) rep *= -1;
            for(int i = 0; i < 7; i++)
            {
                if(riesgo[i] == max)
                {
                    rep--;
                    if(rep < 0)
                    {
                        cursor = i;
                        altura = getFirstHole(cursor);
                        dropCounter(i);
                        return;
                    }
                }
            }
        }
        else
        {
            cursor = indice;
            altura = getFirstHole(cursor);
            dropCounter(indice);
        }
    }

    /**
     * Longest run of color through the given cell in four directions, measured as if color sat
     * there; the cell is restored before returning. Each scan walks back to the run's start, then
     * counts forward. Example: color at columns 2, 3 and 5 of a row and a call at column 4 walk
     * back to 2 and count 2 to 5, giving 4. fila must be 0..5.
     */
    protected byte getNumberLine(int color, int columna, int fila)
    {
        byte max = 0;
        int f = fila;
        int c = columna;
        byte old = tablero[columna][fila];
        tablero[columna][fila] = (byte)color;
        int contador = 0;
        while(c > 0 && tablero[c - 1][f] == color)
            c--;
        while(c < 7 && tablero[c][f] == color)
        {
            c++;
            contador++;
        }
        max = (byte)contador;
        //vertical
        contador = 0;
        f = fila;
        c = columna;
        while(f > 0 && tablero[c][f - 1] == color)
            f--;
        while(f < 6 && tablero[c][f] == color)
        {
            f++;
            contador++;
        }
        if(contador > max) max = (byte)contador;
        //diagonal \
        contador = 0;
        f = fila;
        c = columna;
        // This diagonal walks down-left to its start, then counts up-right.
        while(f > 0 && c > 0 && tablero[c - 1][f - 1] == color)
        {
            f--;
            c--;
        }
        while(c < 7 && f < 6 && tablero[c][f] == color)
        {
            f++;
            c++;
            contador ++;
        }
        if(contador > max) max = (byte)contador;
        //diag /
        contador = 0;
        f = fila;
        c = columna;
        // This diagonal walks up-left to its start, then counts down-right.
        while(c > 0 && f < 5 && tablero[c - 1][f + 1] == color)
        {
            c--;
            f++;
        }
        while(c < 7 && f >= 0 && tablero[c][f] == color)
        {
            f--;
            c++;
            contador ++;
        }
        if(contador > max) max = (byte)contador;
        tablero[columna][fila] = old;
        return max;
    }

}
