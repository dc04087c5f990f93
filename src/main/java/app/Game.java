/*
 * Runs a board-game match flow as a state machine. maquinaEstados sets up each state, while
 * doFrame and keyPressed decide when to call it again. The flow is challenge intro, opponent
 * level, match, round, alternating turns and result screens, with arcade and two-player modes
 * skipping the opponent levels. doFrame also slides a header panel with the message window and
 * opponent portrait in and out through yEnemigo, and waits on the contador and wait frame counts.
 * paint draws the board and that panel according to the current state. Cancel returns to the main
 * menu.
 */
package app;

import com.privedor.game.GameSection;
import com.privedor.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.Window;

public class Game extends GameSection {

    /**
     * Set when a match starts. It is cleared on a lost challenge, on finishing the challenge, or
     * on cancel before a match has started.
     */
    boolean bExitTemp;

    boolean bSound;

    byte status;
    final static byte ST_INIT_CHALLENGE = 0;
    final static byte ST_INIT_LEVEL = 8;
    final static byte ST_INIT_MATCH = 2;
    final static byte ST_INIT_ROUND = 3;
    final static byte ST_INIT_TURN = 4;
    final static byte ST_END_TURN = 5;
    final static byte ST_END_ROUND = 6;
    final static byte ST_END_MATCH = 7;
    final static byte ST_INIT_ARCADE = 1;
    final static byte ST_END_LEVEL = 9;
    final static byte ST_END_CHALLENGE = 10;

    boolean gameOver, paintEnemy;

    /**
     * fase is the opponent number (0 to 4) used for the portrait and board difficulty.
     * enfrentamiento is the game kind within a level: 0, 1 or 2 selects the Juego subclass, the
     * wins needed and the text offsets.
     */
    byte fase, enfrentamiento;
    Image[] head;
    short xWindow;

    int wScreen, hScreen, yArea, hArea;
    Juego juego;
    Enemy enemigo;

    boolean bRepaint, bPaintMessage, bPaintEnemy;
    Window window = new Window();
    String[] texts;

    public final byte TXT_3ENRAYA = 0;
    public final byte TXT_4ENLINEA = 1;
    public final byte TXT_DAMAS = 2;
    public final byte TXT_EMPIEZO = 3;
    public final byte TXT_EMPIEZAS = 4;
    public final byte TXT_MITURNO = 5;
    public final byte TXT_TUTURNO = 6;
    public final byte TXT_FASE = 7;
    final static byte TXT_COMIENZA_JUEGO = 18;
    final static byte TXT_TURNO = 19;
    final static byte TXT_JUGADOR = 20;
    final static byte TXT_PUNTO_JUGADOR = 21;

    int backColor;
    int porcentajeColor;
    byte parpadeo;
    final byte speedParpadeo = 64;

    /**
     * 0 for the first player and 1 for the second player or the CPU; it toggles after each turn
     * that does not end the round.
     */
    int turn;
    byte tirada;

    /**
     * Rounds played in this match; its lowest bit picks who starts the next round.
     */
    int round;
    byte contador;

    boolean firstMove;

    byte[] puntos = new byte[2];

    /**
     * Wins needed to take a match, indexed by enfrentamiento: 3 for kind 0, 2 for kind 1 and 1 for
     * kind 2.
     */
    byte maxPuntos[] = new byte[] { 3, 2, 1 };

    Interfase interfase;

    boolean endRound;
    boolean arcade;
    byte nPlayers;
    /**
     * yEnemigo runs from -App.hMarcador (panel hidden above the screen) to 0 (panel fully shown).
     * wait is reset to 10 on every state change and delays the panel slides.
     */
    int yEnemigo, wait;

    /**
     * Key sequence that, outside arcade mode, jumps straight to the end of the level; indCheat is
     * the position reached in it.
     */
    int[] cheat = new int[] { Kernel.K_CUP, Kernel.K_CDOWN, Kernel.K_CUP, Kernel.K_CDOWN, Kernel.K_CLEFT, Kernel.K_CRIGHT,
            Kernel.K_CLEFT, Kernel.K_CRIGHT, Kernel.K_A };
    int indCheat;

    /**
     * Base background color, which colorScroll scales by a percentage.
     */
    byte cR = 53, cG = 47;
    short cB = 129;

    public Game() {
        enemigo = new Enemy();
        interfase = new Interfase();
        // The window's font is needed before the section is first entered: arcade, two players and
        // Continue after a restart set the window's text at once.
        window.load("/fnt2.fnt");
    }

    /**
     * Screen size is cached here and used for the full-screen clips in paint.
     */
    public boolean initSection() {
        wScreen = Kernel.instance.getWidth();
        hScreen = Kernel.instance.getHeight();
        bPaintEnemy = bRepaint = bPaintMessage = true;
        return true;
    }

    public void endSection() {

    }

    public void loadResources() {
        super.loadResources();
        try {

            // loadCabecera runs in every branch and always rebuilds both header images.
            head = new Image[2];
            if (!arcade) {
                loadCabecera(false);
            } else if (nPlayers == 1 && status > ST_INIT_ARCADE) {
                loadCabecera(false);
            } else {
                loadCabecera(true);
            }

            window.load("/fnt2.fnt");
            if (texts == null)
                texts = App.loadLines("/text.txt", null, 0, null); // Load text

            // The board is reloaded for a match in progress, since freeResources released it.
            if (juego != null)
                juego.loadBoard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void freeResources() {
        super.freeResources();

        if (head != null) {
            head[0] = null;
            head[1] = null;
            head = null;
        }

        if (juego != null)
            juego.freeResources();
        if (interfase != null)
            interfase.freeResources();

        // The text lines are dropped here; loadResources and the match setup reload /text.txt when
        // texts is null.
        if (texts != null) {
            for (int i = texts.length - 1; i >= 0; i--) {
                texts[i] = null;
            }
        }
        texts = null;
        System.gc();
    }

    /**
     * head[1] is the marcador0 image. head[0] is a screen-wide strip tiled with marcador1 and
     * capped by marcador2 at its right edge; for example, a 240 px screen with 16 px tiles draws
     * 15 tiles. The play area starts below the strip.
     */
    protected void loadCabecera(boolean full) {

        head[1] = Kernel.instance.loadImage("/marcador0");
        int ancho = Kernel.instance.getWidth();
        head[0] = Image.createImage(ancho, head[1].getHeight());

        Graphics g = head[0].getGraphics();
        Image aux = Kernel.instance.loadImage("/marcador1");
        for (int x = 0; x < ancho; x += aux.getWidth()) {
            g.drawImage(aux, x, 0, 0);
        }
        aux = Kernel.instance.loadImage("/marcador2");
        g.drawImage(aux, ancho, 0, Graphics.TOP | Graphics.RIGHT);
        aux = null;
        g = null;
        yArea = head[0].getHeight();
        hArea = Kernel.instance.getHeight() - yArea;
    }

    protected void setWindowBounds(int tipo) {
        // Type 0 leaves room for the opponent box on the left and is used against the CPU; type 1
        // spans the full width for two players or arcade selection. Callers pass nPlayers - 1.
        if (tipo == 0)
            window.setBounds(App.wEnemyBox, 0, Kernel.instance.getWidth() - App.wEnemyBox, App.hMarcador);
        else
            window.setBounds(0, 0, Kernel.instance.getWidth(), App.hMarcador);

    }

    public void doFrame() {
        switch (status) {
        case ST_INIT_CHALLENGE:
        case ST_END_LEVEL:
            interfase.doFrame();
            if (interfase.status == Interfase.ST_EXIT)
                maquinaEstados(ST_INIT_LEVEL);
            break;
        case ST_INIT_ARCADE:
            if (nPlayers == 1)
                interfase.doFrame();
            break;
        case ST_INIT_MATCH:
            // The panel slides down 2 px per frame until it is fully shown. After that, contador
            // counts down, so a value of 30 moves on at the 31st frame, when it passes below 0.
            if (yEnemigo < 0) {
                if ((yEnemigo += 2) > 0)
                    yEnemigo = 0;
            } else {
                if (--contador < 0)
                    maquinaEstados(ST_INIT_ROUND);
            }
            break;
        case ST_INIT_ROUND:
            if (yEnemigo < 0) {
                if ((yEnemigo += 2) > 0)
                    yEnemigo = 0;
            } else {
                if (--contador < 0) {
                    maquinaEstados(ST_INIT_TURN);
                }
            }
            break;
        case ST_INIT_TURN:
            // After the 10-frame wait, the panel slides up 3 px per frame, and the turn logic is
            // skipped until the panel is fully hidden.
            if (wait < 0) {
                if (yEnemigo > -App.hMarcador) {
                    yEnemigo--;
                    if ((yEnemigo -= 2) < -App.hMarcador)
                        yEnemigo = -App.hMarcador;
                    break;
                }
            } else
                wait--;
            // In one-player games, odd turns belong to the CPU, which moves once contador runs
            // out. Only for enfrentamiento 0 does this frame move on to ST_END_TURN itself.
            if (nPlayers < 2) {
                if ((turn & 1) != 0) {
                    if (contador >= 0) {
                        if (--contador < 0) {
                            juego.cpuTurn();
                            if (enfrentamiento == 0)
                                maquinaEstados(ST_END_TURN);
                        }
                    }
                }
            }
            break;
        case ST_END_TURN:
            if (wait < 0) {
                // After the wait, the panel slides back down to show the result or mood phrase.
                if (yEnemigo < 0) {
                    if ((yEnemigo += 2) > 0)
                        yEnemigo = 0;
                    break;
                }
            } else
                wait--;
            // The next turn begins when the opponent's mood timer returns it to playing. In
            // two-player games its mood is never changed here, so this happens at once.
            if (!endRound) {
                enemigo.doFrame();

                if (enemigo.status == Enemy.ST_PLAYING) {
                    maquinaEstados(ST_INIT_TURN);
                }
            }
            break;
        case ST_END_ROUND:
            break;
        case ST_END_MATCH:
            break;
        case ST_INIT_LEVEL:
            if (yEnemigo < 0 && (yEnemigo += 2) > 0)
                yEnemigo = 0;
            break;
        }
        // The counter advances by 2 each frame and wraps at 64: from 62 it reaches 64 and goes
        // back to 0.
        parpadeo++;
        if (++parpadeo >= speedParpadeo)
            parpadeo = 0;
    }

    public void keyPressed(int keyCode) {
        if (!arcade) {

            // Each matching key moves one step along the sequence. A wrong key restarts it from
            // the start, even when that key is the first one in the sequence.
            if (keyCode == Kernel.instance.keyMap[cheat[indCheat]]) {
                if (++indCheat >= cheat.length) {
                    indCheat = 0;
                    maquinaEstados(ST_END_LEVEL);
                    return;
                }
            } else
                indCheat = 0;
        }

        // The cancel key leaves to the main menu from most states; bExitTemp is cleared only before
        // a match has started.
        if (keyCode == Kernel.instance.keyMap[Kernel.K_CANCEL]) {
            if (status == ST_INIT_CHALLENGE || status == ST_INIT_ARCADE)
                bExitTemp = false;
            if (status == ST_INIT_CHALLENGE || status == ST_INIT_ARCADE || status == ST_INIT_TURN || status == ST_END_TURN
                    || status == ST_INIT_MATCH || status == ST_INIT_ROUND || status == ST_INIT_LEVEL)
                Kernel.instance.setGameSection(App.mainMenu);
        } else
            switch (status) {
            case ST_INIT_CHALLENGE:
            case ST_END_LEVEL:
                interfase.keyPressed(keyCode);
                break;
            case ST_INIT_ARCADE:
                if (nPlayers == 1)
                    interfase.keyPressed(keyCode);
                break;

            case ST_INIT_TURN:
                if (keyCode == Kernel.instance.keyMap[Kernel.K_CRIGHT])
                    juego.move(1, 0);
                if (keyCode == Kernel.instance.keyMap[Kernel.K_CLEFT])
                    juego.move(-1, 0);
                if (keyCode == Kernel.instance.keyMap[Kernel.K_CUP])
                    juego.move(0, -1);
                if (keyCode == Kernel.instance.keyMap[Kernel.K_CDOWN])
                    juego.move(0, 1);

                if (keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE] || keyCode == Kernel.instance.keyMap[Kernel.K_A]
                        || keyCode == Kernel.instance.keyMap[Kernel.K_OK]) { // dejar
                    // The human can drop a piece only on their own turn: both turns with two
                    // players, otherwise even turns. The turn ends only if dropCounter accepts the
                    // move.
                    if (nPlayers == 2 || (turn & 1) == 0) {
                        if (juego.dropCounter(turn & 1)) {
                            maquinaEstados(ST_END_TURN);
                        }
                    }
                }

                break;
            case ST_INIT_MATCH:
                if (keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE])
                    maquinaEstados(ST_INIT_ROUND);
                break;

            case ST_END_TURN:
                // A key on the result screen continues the game. Arcade mode simply plays another
                // round. A decided match goes to the level result unless the player took the last
                // game kind, which ends the level, or the whole challenge after opponent 4.
                if (endRound) {
                    if (arcade)
                        maquinaEstados(ST_INIT_ROUND);
                    else if (puntos[0] == maxPuntos[enfrentamiento] || puntos[1] == maxPuntos[enfrentamiento]) {
                        // After the third game won the level ends, and after the fifth opponent
                        // (fase 4) the whole challenge ends; a lost game ends the challenge.
                        if (enfrentamiento < 2 || puntos[1] == maxPuntos[enfrentamiento])
                            maquinaEstados(ST_END_ROUND);
                        else if (fase < 4) {
                            maquinaEstados(ST_END_LEVEL);
                        } else
                            maquinaEstados(ST_END_CHALLENGE);
                    } else
                        maquinaEstados(ST_INIT_ROUND);
                } else
                    maquinaEstados(ST_INIT_TURN);
                break;
            case ST_END_ROUND:

                // After a match result, a loss returns to the main menu. Otherwise enfrentamiento,
                // already advanced, selects the next match, and reaching 3 ends the level.
                if (gameOver) {
                    bExitTemp = false;
                    Kernel.instance.setGameSection(App.mainMenu);
                } else if (enfrentamiento == 3) {
                    maquinaEstados(ST_END_LEVEL);
                } else
                    maquinaEstados(ST_INIT_MATCH);

                break;

            case ST_INIT_LEVEL:
                maquinaEstados(ST_INIT_MATCH);
                break;
            }
    }

    /**
     * The brightness cycles from 90% down to 0 and back up to 100%, in steps of 10. For example,
     * at 50% the color is R 26, G 23, B 64.
     */
    protected void colorScroll() {
        if (porcentajeColor > 0)
            backColor = cR * porcentajeColor / 100 << 16 | cG * porcentajeColor / 100 << 8 | cB * porcentajeColor / 100;
        else
            backColor = cR * -porcentajeColor / 100 << 16 | cG * -porcentajeColor / 100 << 8 | cB * -porcentajeColor / 100;
        porcentajeColor += 10;
        if (porcentajeColor > 100)
            porcentajeColor = -90;
    }

    public void paint(Graphics g) {
        try {

            g.setClip(0, 0, wScreen, hScreen);
            switch (status) {
            case ST_INIT_CHALLENGE:
            case ST_END_LEVEL:
                interfase.paint(g);
                break;
            case ST_INIT_ARCADE:
                interfase.paint(g);
                paintMessage(g);
                break;
            case ST_INIT_MATCH:
            case ST_INIT_ROUND:
            case ST_INIT_TURN:
            case ST_END_TURN:
            case ST_END_ROUND:
            case ST_END_MATCH:
                juego.paint(g);
                // The panel is drawn shifted by yEnemigo so it slides with the animation, and it
                // is skipped while fully hidden. The translation is undone before the commands are
                // drawn.
                g.translate(0, yEnemigo);
                if (yEnemigo > -App.hMarcador) {
                    paintMessage(g);
                    g.setClip(0, 0, wScreen, hScreen);
                    if (paintEnemy) {
                        if (head[1] != null)
                            g.drawImage(head[1], 0, 0, 0);
                        enemigo.paint(g, 0, 0, true);
                    }
                }
                g.translate(0, -yEnemigo);
                break;
            case ST_INIT_LEVEL:
                g.translate(0, yEnemigo);
                paintMessage(g);
                g.setClip(0, 0, wScreen, hScreen);
                if (paintEnemy) {
                    if (head[1] != null)
                        g.drawImage(head[1], 0, 0, 0);
                    enemigo.paint(g, 0, 0, false);
                }
                g.translate(0, -yEnemigo);
                g.setClip(0, 0, wScreen, hScreen);
                g.setColor(0);
                // Black strip the height of the small font at the bottom edge, under the commands
                // drawn afterwards.
                g.fillRect(0, hScreen - App.micro.fontHeight - 1, wScreen, App.micro.fontHeight + 1);
                break;
            }

            g.setClip(0, 0, wScreen, hScreen);
            App.drawCommands(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void maquinaEstados(byte nextEstado) {
        // Every state change restarts the 10-frame delay that doFrame counts down before sliding
        // the panel.
        wait = 10;
        switch (nextEstado) {
        case ST_INIT_CHALLENGE:
            yEnemigo = -App.hMarcador;
            interfase.status = Interfase.ST_INTRO;
            interfase.loadResources();
            interfase.initSection();
            Kernel.instance.setGameSection(App.game);

            // A new challenge always starts with opponent 0, game kind 0 and one player against
            // the CPU.
            enfrentamiento = 0;
            fase = 0;
            arcade = false;
            nPlayers = 1;
            App.setCommands(App.SK_BACK | App.SK_SKIP);
            setWindowBounds(0);
            break;

        case ST_INIT_ARCADE:
            status = ST_INIT_ARCADE;
            turn = 0;
            arcade = true;
            interfase.status = Interfase.ST_SELECT;
            interfase.loadResources();
            interfase.initSection();
            Kernel.instance.setGameSection(App.game);
            setWindowBounds(1);
            window.setText(App.loadLines(null, window.font, window.width - App.margen, interfase.frase[2]));
            bRepaint = true;
            App.setCommands(App.SK_OK | App.SK_BACK);
            break;
        case ST_INIT_MATCH:
            bRepaint = true;
            App.setCommands(App.SK_OK | App.SK_MENU);
            bExitTemp = true;
            // Scores reset per match. The Juego subclass is chosen by enfrentamiento and its board
            // is loaded here.
            puntos[0] = puntos[1] = 0;
            if (texts == null)
                texts = App.loadLines("/text.txt", null, 0, null); // Load text
            // The match is made before the section switch is asked for, so the kernel's thread
            // never loads the board at the same time.
            switch (enfrentamiento) {
            case 0:
                juego = new Juego3enraya();
                juego.loadBoard();
                break;
            case 1:
                juego = new Juego4InLine();
                juego.loadBoard();
                break;
            case 2:
                juego = new JuegoDamas();
                juego.loadBoard();
            }
            switch (nPlayers) {
            case 1:
                enemigo.bRepaint = true;
                paintEnemy = true;
                break;
            case 2:
                Kernel.instance.setGameSection(App.game);
                paintEnemy = false;
                break;
            }
            // One player gives type 0 bounds beside the portrait; two players give full width.
            setWindowBounds(nPlayers - 1);

            turn = 0;
            if (!arcade) {
                // Challenge mode shows the match intro texts[9] to texts[11] for game kinds 0 to
                // 2.
                window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[9 + enfrentamiento]));
                contador = 30;
                juego.vsCPU = true;
            } else {
                window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_COMIENZA_JUEGO]));
                contador = 30;
                if (nPlayers == 1)
                    juego.vsCPU = true;
                else
                    juego.vsCPU = false;
            }
            bPaintMessage = true;
            round = 0;
            App.saveStatus();
            break;
        case ST_INIT_ROUND:
            // The board difficulty follows the opponent number.
            juego.difficulty = fase;
            juego.resetBoard();
            enemigo.changeStatus(Enemy.ST_PLAYING);
            String frase = "";
            if (nPlayers < 2)
                frase = texts[16] + " " + puntos[0] + "   " + texts[15] + " " + puntos[1];
            else
                frase = texts[TXT_JUGADOR] + " 1: " + puntos[0] + "   " + texts[TXT_JUGADOR] + " 2:" + puntos[1];
            window.setText(App.loadLines(null, window.font, window.width - App.margen, frase));
            contador = 30;
            bPaintMessage = true;
            firstMove = true;
            // Starting players alternate by round: round 0 starts with turn 0 and round 1 with
            // turn 1.
            turn = round & 1;
            round++;

            // ST_INIT_TURN increments tirada first, so the first move of a round is numbered 0.
            juego.tirada = -1;
            break;
        case ST_INIT_TURN:
            juego.tirada++;
            int t = (turn & 1); // turno
            juego.currentPlayer = (byte) t;

            // Subtracting 2 on the first move selects the opening texts. Turn 0 shows texts[3]
            // instead of texts[5], and turn 1 shows texts[4] instead of texts[6].
            if (firstMove) {
                t -= 2;
                firstMove = false;
            }
            if (nPlayers < 2) {
                if ((turn & 1) == 0) {
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_MITURNO + t]));
                    juego.bDrawPointer = true;
                } else {
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_MITURNO + t]));
                    juego.bDrawPointer = false;
                }
            } else {
                window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_TURNO] + " " + (turn + 1)));

                juego.bDrawPointer = true;
            }
            bPaintMessage = true;
            contador = 30;
            juego.currentPlayer = (byte) (turn & 1);
            // When initTurn fails, the round is declared a draw and the state becomes ST_END_TURN
            // without running its setup. The board is then not checked and the turn does not
            // change.
            if (!juego.initTurn()) {
                window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[14]));
                endRound = true;
                nextEstado = ST_END_TURN;
            }
            break;
        case ST_END_TURN:
            endRound = false;
            if (juego.checkBoard()) {
                if (juego.resultado == Juego.ST_GAME_PLAYER1) {
                    puntos[0]++;
                    if (nPlayers < 2) {
                        enemigo.changeStatus(Enemy.ST_LOST);
                        // The point phrase is shown only when the match goes on or in arcade mode;
                        // otherwise the opponent's own result phrase stays.
                        if ((arcade || puntos[0] < maxPuntos[enfrentamiento])) {
                            window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[12]));
                        }
                    } else
                        window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_PUNTO_JUGADOR] + "1"));
                } else if (juego.resultado == Juego.ST_GAME_PLAYER2) {
                    puntos[1]++;
                    if (nPlayers < 2) {
                        enemigo.changeStatus(Enemy.ST_WON);
                        if (arcade || puntos[1] < maxPuntos[enfrentamiento]) {
                            window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[13]));
                        }
                    } else
                        window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[TXT_PUNTO_JUGADOR] + "2"));
                } else if (juego.resultado == Juego.ST_GAME_DRAW) {
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[14]));
                }
                endRound = true;
            } else {
                // A board with no empty cells and no winner ends the round as a draw.
                if (juego.vacias == 0) {
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[14]));
                    endRound = true;
                } else if (nPlayers < 2) {
                    // Against the CPU, the opponent laughs after its own move and worries after
                    // the player's move, which starts its 30-frame timer.
                    if ((turn & 1) != 0) {
                        enemigo.changeStatus(Enemy.ST_LAUGH);
                    } else {
                        enemigo.changeStatus(Enemy.ST_TROUBLE);
                    }
                }
                turn++;
                if (turn > 1)
                    turn = 0;
            }
            juego.bDrawPointer = false;
            break;
        case ST_END_ROUND:

            gameOver = false;
            // Reaching maxPuntos shows texts[1] to texts[3] for game kinds 0 to 2 and advances to
            // the next kind; any other outcome is a loss that ends the challenge.
            if (puntos[0] == maxPuntos[enfrentamiento]) {
                switch (enfrentamiento) {
                case 0:
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[1]));
                    break;
                case 1:
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[2]));
                    break;
                case 2:
                    window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[3]));
                    break;
                }
                enfrentamiento++;
            } else {
                window.setText(App.loadLines(null, window.font, window.width - App.margen, texts[17]));
                gameOver = true;
            }
            break;

        case ST_INIT_LEVEL:
            interfase.freeResources();
            setWindowBounds(0);
            enfrentamiento = 0;
            // Entering a level loads opponent fase and starts again from game kind 0 with its
            // intro phrase.
            enemigo.reset(fase);
            window.setText(App.loadLines(null, window.font, window.width - App.margen, enemigo.texts[0]));
            bPaintMessage = true;
            enemigo.bRepaint = true;
            App.setCommands(App.SK_OK | App.SK_MENU);
            break;
        case ST_END_LEVEL:
            // The interface runs the end-of-level screen; doFrame leaves it for ST_INIT_LEVEL once
            // the interface exits.
            interfase.status = Interfase.ST_FIN_FASE;
            App.setCommands(0);
            interfase.loadResources();
            interfase.initSection();
            break;
        case ST_END_CHALLENGE:
            status = nextEstado;
            bExitTemp = false;
            interfase.freeResources();
            System.gc();
            Kernel.instance.setGameSection(App.mainMenu);
            break;
        }
        // The new status is stored after the setup, so an override of nextEstado, such as a failed
        // turn start, takes effect.
        bPaintMessage = true;
        status = nextEstado;
    }

    protected void paintMessage(Graphics g) {
        // The header strip is drawn only inside the message window's bounds, as its background.
        g.setClip(window.x, window.y, window.width, window.height);
        if (head[0] != null) {
            g.drawImage(head[0], xWindow, 0, 0);
        }
        window.paint(g);
    }

    /**
     * Showing the section restarts the looping music and requests every part to repaint. Hiding it
     * stops the music, and the kernel is paused whenever the section is hidden.
     */
    public void show(boolean bShow) {
        if (bShow) {
            App.playMusic(App.MUSIC_MAIN, Kernel.SND_INFINITE_LOOP);

            bRepaint = true;

            if (enemigo != null)
                enemigo.bRepaint = true;
            bPaintEnemy = true;
            bPaintMessage = true;
        } else
            App.stopMusic();
        Kernel.instance.pause(!bShow);
    }
}
