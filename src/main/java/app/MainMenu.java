/*
 * Runs the title flow: a bouncing logo, a zooming intro picture with a pulsing background, then a
 * one-line main menu with help, about, sound, exit and continue entries, a player-count submenu
 * and an animated board selector. The Kernel calls doFrame, keyPressed and paint, and all three
 * switch on the shared status byte. doFrame advances animations and menu movement, keyPressed acts
 * on confirm and cancel keys, and paint draws the current state. The op, op0 and nOp fields are
 * shared by the menus and the board selector. The exit flag and App.bLoading make the handlers
 * skip their work.
 */
package app;

import com.privedor.game.GameSection;
import com.privedor.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.BitmapFont;

public class MainMenu extends GameSection 
{
	/**
	 * doFrame moves ST_INIT to ST_LOGO, then ST_INTRO, then ST_MENU. ST_EXIT stops the Kernel
	 * after a short delay.
	 */
	public static final byte ST_INIT			= 0;
	public static final byte ST_INTRO			= 1;
	public static final byte ST_MENU			= 2;
	public static final byte ST_HELP			= 3;		
	public static final byte ST_ABOUT			= 4;
	public static final byte ST_LOGO			= 5;	
	public static final byte ST_EXIT			= 6;	
	public static final byte ST_SELECT_LEVEL	= 8;	
	public static final byte ST_START_GAME		= 9;
	public static final byte ST_SELECT_GAME		= 10;
	
	/**
	 * In this state any key sets App.bLoading and jumps to nextStatus.
	 */
	public static final byte ST_START_LOADING	= 100;
	
	public 	byte 		status;
	public 	byte 		nextStatus;
	
	private byte 		indTitle;
		
	Image				manitas;
	private final byte	wManitas = 19;
	private final byte	hManitas = 14;
	
	/**
	 * These values index the lines of options read from /menu.txt, and op holds one of them. The
	 * main menu spans 0 to 6 and the player menu spans 11 to 13.
	 */
	public static final int	PLAY_CHALLENGE		= 0;
	public static final int	PLAY_ARCADE			= 1;
	public static final int	CONTINUE			= 2;
	public static final int	SOUND				= 3;
	public static final int	HELP				= 4;
	public static final int	ABOUT				= 5;
	public static final int	EXIT				= 6;
	
	/**
	 * The line ON or OFF is appended to the SOUND entry's text when it is painted.
	 */
	public static final int ON					= 8;
	public static final int OFF					= 9;

	public static final int PLAYER_1			= 11;
	public static final int	PLAYER_2			= 12;
	public static final int	VOLVER				= 13;
	
	public static final int LINEA4				= 17;
	public static final int	RAYA3				= 16;
	public static final int DAMAS				= 18;
	public static final int	VOLVER2				= 19;
	
	String[]			options;
	/**
	 * op cycles within op0 to op0 + nOp - 1, as set by setMenu.
	 */
	public byte				op;
	/**
	 * doFrame moves selectY toward the target _selectY, and menu keys are only read while the two
	 * are equal.
	 */
	public int				selectY;
	public int				_selectY;
	public byte				op0;
	public byte				nOp;
	long				timer;
	Image				tableros;
	public boolean		bRepaint;
	
	public static final int TITLE_Y = 2;
	/**
	 * LIBRE_Y is 65, the top of the band below the title where the option text is centred.
	 */
	public static final int LIBRE_Y = TITLE_Y + 63;
	public static final int LIBRE_TITLE_Y = LIBRE_Y;
	
	int linesY;
	int dy;
	
	Image 		background;
	
	//LOGO
	Image	LOGO_image;							
	static final int LOGO_BG_COLOR = 0xff6600;
	static final int LOGO_TIME = 2;//segundos
	
	int LOGO_timer;
	Image	LOGO_point;
	/**
	 * Each pair is the vertical offset and speed of one of the two falling points on the logo.
	 */
	int	LOGO_py1,LOGO_pdy1;
	int	LOGO_py2,LOGO_pdy2;
	static final int	LOGO_px1 = 73;
	static final int	LOGO_px2 = 97;
	static final int	LOGO_PY = 8;
	
	int		counter;
	
	/**
	 * posBoard is the slide offset of the board selector, from -40 to 40. incBoard is its step per
	 * frame, and 0 means idle.
	 */
	int	posBoard;
	byte	incBoard;
	/**
	 * Once set, keyPressed, paint and doFrame return at once.
	 */
	boolean		exit;
	
	/**
	 * INTRO_array holds a 3-int header (width, height, stride 128) followed by the picture's
	 * pixels.
	 */
	int[]	INTRO_array;
	int[]	INTRO_arrayScaled;
	int		INTRO_factor;
	final int INTRO_scaleSpeed = 2;//lower is faster
	int		INTRO_backColor;
	/**
	 * These are the full-brightness background components, scaled each frame by INTRO_factor as a
	 * percentage.
	 */
	byte		cR = 53,cG = 47;short cB = 129;
	int		INTRO_tiempo;
	byte	INTRO_botes;
	byte	INTRO_coeficiente;
	int		INTRO_tope;
	final int	INTRO_maxTiempo = 20;
	byte	INTRO_signo;

		
	public MainMenu()
	{
		status = ST_INIT;
		op = 0;
	}

	
	//////////////////////////LOGO
	public void LOGO_init()
	{
		try{
			LOGO_image = Image.createImage("/m.png");
			LOGO_point = Image.createImage("/p.png");
				
		}catch(Exception e){}	
				
		LOGO_py1 = -100;LOGO_pdy1 = 0;
		LOGO_py2 = -150;LOGO_pdy2 = 0;
		// The countdown is measured in frames. For example, a frameTicks of 50 gives 2 * (1000 /
		// 50) = 40 steps.
		LOGO_timer = (int)(LOGO_TIME * (1000 / Kernel.instance.frameTicks));
	}
		
	public void LOGO_done()
	{
		LOGO_point = null;
		LOGO_image = null;
	}
		
	public boolean LOGO_doframe()
	{
			
		// The fall speed grows by 1 each frame and is capped at 9.
		if(++LOGO_pdy1 > 9)
			LOGO_pdy1 = 9;
					
		if((LOGO_py1 += LOGO_pdy1) > LOGO_PY)
		{
			LOGO_py1 = LOGO_PY;
			// Passing the rest line snaps the point back onto it and reverses the speed at three
			// quarters. For example, 9 becomes -27 / 4 = -6 with Java truncation. A speed of 1
			// becomes 0, so the point settles.
			LOGO_pdy1 = -LOGO_pdy1*3/4;
		}
			
		if(++LOGO_pdy2 > 9)
			LOGO_pdy2 = 9;

		if((LOGO_py2 += LOGO_pdy2) > LOGO_PY)
		{
			LOGO_py2 = LOGO_PY;
			LOGO_pdy2 = -LOGO_pdy2*3/4;
		}
			
		// The countdown runs only while both points rest with zero speed.
		if(LOGO_py1 == LOGO_PY && LOGO_pdy1 == 0 
			&& LOGO_py2 == LOGO_PY && LOGO_pdy2 == 0)
			LOGO_timer--;
			
		// The logo ends when the countdown hits 0, or at once when any key is held.
		return ( (LOGO_timer == 0) || (Kernel.instance.keyStatus != 0) );
	}

		
	public void LOGO_paint(Graphics g)
	{
		final int KW = Kernel.instance.getWidth();
		final int KH = Kernel.instance.getHeight();
		// The shift binds after the subtraction, so these are the centred offsets (KW - width) / 2
		// and (KH - height) / 2.
		final int x = KW-LOGO_image.getWidth() >> 1;
		final int y = KH-LOGO_image.getHeight() >> 1;
		
		g.setColor(LOGO_BG_COLOR);
		g.fillRect(0,0,KW,KH);			
		g.drawImage(LOGO_image,x,y,0);			
		g.drawImage(LOGO_point,x+LOGO_px1,y+LOGO_py1,0);
		g.drawImage(LOGO_point,x+LOGO_px2,y+LOGO_py2,0);
	}
		
	/////////////////////////////
	
	public boolean initSection() 
	{		
		System.gc();
		
		exit = false;
		counter = 0;
		App.setCommands(App.SK_OK);
		
		// When a game was left running, the menu opens with CONTINUE highlighted.
		if(App.game.bExitTemp)
			op = CONTINUE;
		
		setMenu(PLAY_CHALLENGE, 7, op);	
		
		Kernel.instance.keyStatus = 0;
		
		// On first entry status is still ST_INIT, so the main music only starts when the logo
		// finishes in doFrame.
		if(status == ST_MENU)
			App.playMusic(App.MUSIC_MAIN, Kernel.SND_INFINITE_LOOP);
	
		bRepaint = true;
		App.bLoading = false;	
		
		return true;
	}

	public void endSection() 
	{
		INTRO_done();
	}

	public void loadResources() 
	{
		super.loadResources();
		manitas = Kernel.instance.loadImage("/menu");
		options = App.loadLines("/menu.txt",null,0,null);
	}

	public void freeResources() 
	{
		super.freeResources();
		
		background = null;
		if(options != null)
			for(int i = 0 ; i < options.length;i++)
				options[i] = null;
		
		options = null;
		tableros = null;
		
		System.gc();
	}

	public void show(boolean bShow)
	{
		if(bShow == true)
		{
			App.playMusic(App.MUSIC_MAIN, Kernel.SND_INFINITE_LOOP);	
			bRepaint = true;
		}
		else
			App.stopMusic();
		Kernel.instance.pause(!bShow);
	}
	
	public void keyPressed(int keyCode) 
	{		
		if(exit)
			return;
			
		switch(status)
		{
			case ST_INTRO:
				if(Kernel.instance.keyStatus != 0)
		{
					Kernel.instance.keyStatus = 0;
					bRepaint = true;
					INTRO_done();
					status = ST_MENU;
				}
			break;
			
			case ST_MENU:
				// Confirm keys are ignored while the highlight is still sliding.
				if(_selectY == selectY)
				{
					if(keyCode == Kernel.instance.keyMap[Kernel.K_CANCEL])
					{//volver al menu principal desde la seleccion de jugadores
						// Cancel only acts in the player submenu, where it returns to the main
						// menu with PLAY_ARCADE selected.
						if(op0 == PLAYER_1)
						{
							setMenu(PLAY_CHALLENGE, 7, PLAY_ARCADE);
							App.setCommands(App.SK_OK);
						}
					}
					else
					{
						if(keyCode == Kernel.instance.keyMap[Kernel.K_OK]
						|| keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE]
						|| keyCode == Kernel.instance.keyMap[Kernel.K_A]
						)
						{
					switch(op)
					{	
						case PLAY_CHALLENGE:
							App.game.maquinaEstados(Game.ST_INIT_CHALLENGE);
							break;
							
						case VOLVER2:	
						case PLAY_ARCADE:
							setMenu(PLAYER_1, 3, PLAYER_1);
							bRepaint = true;
							App.setCommands(App.SK_OK | App.SK_BACK);
							break;
						
						case SOUND:
							App.bSound = !App.bSound;
							if(App.bSound)
								App.playMusic(App.MUSIC_MAIN,Kernel.SND_INFINITE_LOOP);
							else
								App.stopMusic();
							break;
						case HELP:			
							System.gc();
							App.LINES_init(App.loadLines("/help.txt",App.font,Kernel.instance.getWidth()-App.margen,null),Kernel.instance.getWidth(),Kernel.instance.getHeight());
							Kernel.instance.keyStatus = 0;
							dy = 0;
							linesY = 0;
							bRepaint = true;
							App.setCommands(App.SK_BACK);
							status = ST_HELP;
							break;
						
						case ABOUT:
							System.gc();
							App.LINES_init(App.loadLines("/about.txt",App.font,Kernel.instance.getWidth()-App.margen,null),Kernel.instance.getWidth(),Kernel.instance.getHeight());
							Kernel.instance.keyStatus = 0;
							linesY = Kernel.instance.getHeight();
							bRepaint = true;
							App.setCommands(App.SK_BACK);
							status = ST_ABOUT;
						break;							
						case EXIT:
							exit();
						break;
						case CONTINUE:
							// CONTINUE does nothing unless a game was left running.
							if(App.game.bExitTemp)
							{
								// Setting exit stops this section from drawing or reacting before
								// the Kernel switches to App.game.
								exit = true;							
								App.playMusic(App.MUSIC_GAME, Kernel.SND_INFINITE_LOOP);
								
								if(App.restoreGame)
								{
									App.game.maquinaEstados(Game.ST_INIT_MATCH);
									App.restoreGame = false;
								}
								Kernel.instance.setGameSection(App.game);
								
								App.setCommands(App.SK_OK | App.SK_MENU);
								App.game.bRepaint = true;
								// A laughing or troubled enemy is put back into play so the
								// resumed match does not reopen on that animation.
								if(App.game.enemigo.status == Enemy.ST_LAUGH
										|| App.game.enemigo.status == Enemy.ST_TROUBLE
										)
									App.game.enemigo.status = Enemy.ST_PLAYING;
							}	
						break;

					case PLAYER_1:
					case PLAYER_2:
						// For example, op PLAYER_2 (12) gives (12 - 11) + 1 = 2 players.
						App.game.nPlayers = (byte)((op-PLAYER_1)+1);
						status = ST_SELECT_GAME;
						// From here op holds the board index 0 to 2 for the selector.
						op = 0;
						App.setCommands(App.SK_OK | App.SK_BACK);
						break;
					
					case VOLVER:
						setMenu(PLAY_CHALLENGE, 7, PLAY_CHALLENGE);
						App.setCommands(App.SK_OK);
						break;
					}
						Kernel.instance.keyStatus = 0;
						}
					}
				}
					
			break;
			
			case ST_HELP:
			case ST_ABOUT:		
				if(keyCode == Kernel.instance.keyMap[Kernel.K_OK]
					|| keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE]
					|| keyCode == Kernel.instance.keyMap[Kernel.K_CANCEL]
					)
				{
					Kernel.instance.keyStatus = 0;
					bRepaint = true;
					App.LINES_done();
					status = ST_MENU;
					App.setCommands(App.SK_OK);				
				}
	
				break;
				case ST_SELECT_GAME:
				{
					// A left or right key starts a slide only when none is running.
					if(keyCode == Kernel.instance.keyMap[Kernel.K_CRIGHT])
					{
						if(incBoard == 0)
							incBoard = 8;
					}
					else if(keyCode == Kernel.instance.keyMap[Kernel.K_CLEFT])
					{
						if(incBoard == 0)
							incBoard = -8;
					}
					if(keyCode == Kernel.instance.keyMap[Kernel.K_OK]
					  || keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE]	
					)
					{
						App.game.arcade = true;				
						status = ST_MENU;
						Kernel.instance.keyStatus = 0;
						// Confirming mid-slide uses the board op held before the slide completes.
						App.game.enfrentamiento = op;
						
						if(App.game.nPlayers == 1)
							App.game.maquinaEstados(Game.ST_INIT_ARCADE);
						else
						{
							App.playMusic(App.MUSIC_GAME,Kernel.SND_INFINITE_LOOP);
							App.game.maquinaEstados(Game.ST_INIT_MATCH);
						}
					}
					if(keyCode == Kernel.instance.keyMap[Kernel.K_CANCEL])
					{
						bRepaint = true;
						setMenu(PLAYER_1, 3, PLAYER_1);					
						status = ST_MENU;
					}
				}
				break;
				
			case ST_START_LOADING:
				App.bLoading = true;
				status = nextStatus;
				break;
				
		}
			if(status == ST_SELECT_GAME)
			{				
			}

	}
	
	protected void exit()
	{
		App.stopMusic();
		
		try{
			// A failure to save is ignored so that exiting still proceeds.
			App.saveStatus();
		}catch(Exception e){}

		background = Kernel.instance.loadImage("/copy");
		timer = System.currentTimeMillis();	
		status = ST_EXIT;		
		
		// Without the closing picture the app stops at once. Otherwise doFrame stops it after 2000
		// ms.
		if(background == null)//sino hay fondo, cerramos
			Kernel.instance.stop(true);
	}

	public void setMenu(int op0, int nOp, int op)
	{
		this.op0 = (byte)op0;
		this.nOp = (byte)nOp;
		this.op = (byte)op;
		
		// The target row is centred in line op. For example, with fontHeight 12 and op 3 it is 36
		// + 6 = 42.
		_selectY = selectY = op*App.font.fontHeight + (App.font.fontHeight>>1);
	}

	public void drawCenteredImage(Image image,Graphics g)
	{
		g.drawImage(image,
				Kernel.instance.getWidth()-image.getWidth()>>1,
				Kernel.instance.getHeight()-image.getHeight()>>1,
				0);
	}
		
	
	int indMano;
	int manoIzq,manoDer,_manoIzq,_manoDer;

	public void drawStringR(Graphics g,String str,int x,int y,BitmapFont font)
	{
		boolean tilde = false;
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();
		int indtilde = font.ind_tilde;
		
		// Accent characters draw nothing themselves. They record which accent glyph to overlay on
		// the next real character and do not advance x.
		for(int i = 0,n = str.length();n != 0;n--,i++) 
		{			
			//los acentos se guardan y se pintan sobre el siguiente caracter
			int ch = str.charAt(i);
			 
			switch(ch)
			{
				case '~':
					tilde = true;
					indtilde = font.ind_rabito;
					break;
				case '\u00a8':
					tilde = true;
					indtilde = font.ind_dieresis;
					break;
				case '\u00b4':
					tilde = true;
					indtilde = font.ind_tilde;
					break;
				case '`':
                    tilde = true;
                    indtilde = font.ind_tilde_inv;
                    break;
				case '^':
					tilde = true;
					indtilde = font.ind_circunflejo;
					break;
				default:
						// The random jitter goes into copies of x and y, so the advance added to x
						// does not accumulate it.
						int _x = x + App.getRandom(2);
						int _y = y + App.getRandom(2);
					
					// Each chr entry gives the glyph's source x and y in font.image (+0, +1), its
					// width and height (+2, +3), its vertical offset (+4) and its advance (+5).
					int ind = font.chrIndex[ch];		
					// clipRect only narrows the clip, so the saved clip is restored before every
					// glyph and again at the end.
					g.setClip(cX,cY,cW,cH);
					g.clipRect(_x,_y+font.chr[ind+4],font.chr[ind+2],font.chr[ind+3]);
					g.drawImage(font.image, _x - font.chr[ind+0], _y+font.chr[ind+4] - font.chr[ind+1], 0);
					if(tilde)
					{					
						// The accent is aligned so that its advance ends where the character's
						// advance ends, and it sits at its own vertical offset.
						final int tx = _x + font.chr[ind+5] - font.chr[indtilde+5];
						final int ty = _y + font.chr[indtilde+4];
						g.setClip(cX,cY,cW,cH);
						g.clipRect(tx,ty,font.chr[indtilde+2],font.chr[indtilde+3]);					
						g.drawImage(font.image, tx - font.chr[indtilde+0], ty - font.chr[indtilde+1], 0);
						tilde = false;
					} 
					x += font.chr[ind+5]; 
		} 
		} 
		g.setClip(cX,cY,cW,cH);
	}
	
	public void paint(Graphics g) 
	{
		if(exit)
			return;
		
		if(App.bLoading)
		{
			App.loadingScreen(g);
			return;			
		}
		
		final int KW = Kernel.instance.getWidth();
		final int KH = Kernel.instance.getHeight();
		final int fontHeight = App.font.fontHeight;
		final int fontHeight2 = fontHeight >> 1;
		
		g.setClip(0,0,KW,KH);
		
		switch(status)
		{
			case ST_LOGO:
				LOGO_paint(g);
				return;

			case ST_INTRO:
				g.setColor(App.BG_COLOR);
				g.fillRect(0,0,KW,KH);
				INTRO_paint(g);
				break;
						
			case ST_MENU:
				g.setColor(App.BG_COLOR);
				
				// A full repaint clears the whole screen. Otherwise only the band below LIBRE_Y is
				// cleared.
				if(bRepaint)
					g.fillRect(0,0,KW,KH);
				else
					g.fillRect(0,LIBRE_Y,KW,KH-LIBRE_Y);	
				
				INTRO_paint(g);
				
				// The shift binds last, so this is (65 + KH - fontHeight) / 2. For example, KH 208
				// and fontHeight 12 give 130.
				final int eje = LIBRE_Y + KH - App.font.fontHeight >> 1;
				
	            String opt = options[op];
	            if(op == SOUND)
	                opt += App.bSound ? options[ON] : options[OFF];
	            int opWidth = App.font.stringWidth(opt);
	            int opX = KW - opWidth >> 1;
	            
				drawStringR(g,opt,opX,eje,App.font);

				opWidth >>= 1;
				// Each hand sits 5 px plus half the text width from the centre, and counter & 3
				// adds 0 to 3 px so the hands pulse.
				manoIzq = ((KW)>>1) - (5+(opWidth)+(counter&3));
				manoDer = ((KW)>>1) + (5+(opWidth)+(counter&3));
				// The clip keeps one 14-px band. The left hand shows the image's top band, and the
				// right hand, drawn 14 px higher, shows the band below it.
				g.setClip(0,eje,KW,hManitas);
                g.drawImage(manitas,manoIzq,eje,Graphics.TOP|Graphics.RIGHT);
                g.drawImage(manitas,manoDer,eje-hManitas,0);

			break;
			case ST_SELECT_GAME:
				int abs = posBoard;
				if(abs < 0)
					abs = -abs;
				// The background brightens as the slide nears its end. For example, posBoard 20
				// passes 100 - 20*100/40 = 50.
				int color = App.nextColor(100-(abs*100/maxPosBoard));
					g.setColor(color);
					g.fillRect(0, 0, KW, KH);
				if(tableros == null)
					tableros = Kernel.instance.loadImage("/select");
				final int xB = Kernel.instance.getWidth()>>1;
				final int yB = (Kernel.instance.getHeight()-40)>>1;
				final int hBoard = tableros.getHeight();
					App.font.drawString(g, options[15], Kernel.instance.getWidth()>>1, yB >> 1, BitmapFont.MIDDLE|BitmapFont.CENTER);
					App.font.drawString(g, options[RAYA3 + op], Kernel.instance.getWidth()>>1, Kernel.instance.getHeight()-(yB >> 1), BitmapFont.MIDDLE|BitmapFont.CENTER);
				byte opci = op;
				// The chosen board sits at the centre, drifting by half the slide and dropping by
				// its absolute value. The next two boards (op + 1 and op + 2, mod 3) are placed by
				// slide direction.
				paintBoard(g,xB+(posBoard>>1), yB + abs,opci);
				opci ++;
				opci %= 3;
				if(incBoard >= 0)
				{
					paintBoard(g,xB+20 -posBoard , yB + 40,opci);
					opci ++;
					opci %= 3;
					paintBoard(g,xB -20+(posBoard>>1), (yB+40)-posBoard,opci);
				}else{
					paintBoard(g,xB+20+(posBoard>>1), yB+40+posBoard,opci);
					opci ++;
					opci %= 3;			
					paintBoard(g,xB-20-posBoard, yB + 40,opci);
				}
			break;
			case ST_HELP:
			case ST_ABOUT:			
				App.LINES_draw(g,0,0,linesY,App.BG_COLOR);
				break;
			
			case ST_EXIT:
				g.setColor(0);
				g.fillRect(0,0,KW,KH);
				
				if(background != null)
					drawCenteredImage(background,g);
			
			return;
		}

		
		g.setClip(0,0,KW,KH);
		App.drawCommands(g);
		bRepaint = false;
	}
	final int maxPosBoard = 40;
		
	protected void paintBoard(Graphics g,int x,int y,int nBoard)
	{
		// tableros holds three boards side by side. For example, with width 120 each cell is 40
		// px, and board 2 is drawn shifted 80 px left so that only its cell shows inside the clip.
		final int ancho = tableros.getWidth()/3;
		final int alto = tableros.getHeight();
		x -= (ancho>>1);
		y -= (alto>>1);
		g.setClip(x,y,ancho,alto);
		g.drawImage(tableros, (x-ancho*nBoard),y, 0);
	}
	
	public void doFrame() 
	{
		if(exit)
			return;
		
		switch(status)
		{
			case ST_INIT:
				LOGO_init();
				status = ST_LOGO;				
			break;

			case ST_INTRO:
				if(INTRO_doFrame())
					INTRO_done();
			break;

			case ST_MENU:
				
				// App.toValue receives the current row, the target and 3 each frame.
				selectY = App.toValue(selectY,_selectY,3);
				
				if(_selectY == selectY)
				{
					if(((Kernel.instance.keyStatus & App.KEY_U) != 0)
					|| ((Kernel.instance.keyStatus & App.KEY_L) != 0))
					{//arriba
						// The index wraps within the range. For example, in the main menu op 0
						// goes to 6. When the device cannot play sound, the loop steps once more
						// past SOUND.
						do {
							
							if(--op < op0) 
							op = (byte)(op0+nOp-1);
							
						_selectY -= App.font.fontHeight;
								
						} while (!App.bCanSound && op == SOUND);
					}
					else
					if(((Kernel.instance.keyStatus & App.KEY_D) != 0)
					|| ((Kernel.instance.keyStatus & App.KEY_R) != 0))
					{//abajo
						do {		
							if(++op >= op0+nOp) op = op0;
							
						_selectY += App.font.fontHeight;
							
					}while(!App.bCanSound && op == SOUND);
					}
				}
			break;

			case ST_HELP:
				// Holding down or up changes dy by one per frame within -3 to 3. Otherwise dy is
				// reduced by App.sgn(dy).
				if(((Kernel.instance.keyStatus & App.KEY_D) != 0)
				&& dy > -3)
						dy--;
					else if(((Kernel.instance.keyStatus & App.KEY_U) != 0)
						    && dy < 3)
						dy++;
				else
					dy -= App.sgn(dy);			

				linesY += dy;
				
				// App.limit gets a lower bound of 0 when the text fits, else minus the overflow.
				// For example, 25 lines of 12 px on a 200-px screen give -100, with 0 as the upper
				// bound.
				final int h = App.LINES_num * App.font.fontHeight;
				linesY = App.limit(linesY,
						(h <= Kernel.instance.getHeight())
						? 0
						: -(h -Kernel.instance.getHeight()),
						0);
			break;
							
			case ST_ABOUT:
				// The about text scrolls up 1 px per frame and stops with four lines left on
				// screen. For example, 10 lines of 12 px stop at -72.
				if(linesY > -(App.LINES_num - 4)*App.font.fontHeight) 					
					linesY--;			
			break;
			
			case ST_LOGO:
				if(LOGO_doframe())
				{
					LOGO_done();
					Kernel.instance.keyStatus = 0;
					status = ST_INTRO;
					App.playMusic(App.MUSIC_MAIN, Kernel.SND_INFINITE_LOOP);
					INTRO_init();
				}
			break;
			
			case ST_EXIT:
				if(System.currentTimeMillis() - timer > 2000)
					Kernel.instance.stop(true);
				break;
			case ST_SELECT_GAME:
				// A slide of 8 per frame passes 40 after 6 frames, then resets and moves op to the
				// neighbouring board.
				posBoard +=  incBoard;
				if(posBoard > maxPosBoard)
		{
					incBoard = 0;
					posBoard = 0;
					op--;
					if(op < 0)
						op += 3;//num boards
				}
				if(posBoard < -maxPosBoard)
				{
					incBoard = 0;
					posBoard = 0;
					op++;
					op %=3;
				}
				break;
		}
		
		counter++;
	}
	
	//////////// METODOS PARA LA INTRO
	protected void INTRO_init()
	{
		if(background == null)
			background = Kernel.instance.loadImage("/portada");
			
		// getRGB writes rows 128 ints apart after the 3-int header, so the picture's width must
		// not exceed 128.
		INTRO_array = new int[128 * background.getHeight() + 3];
		
		INTRO_array[0] = background.getWidth();
		INTRO_array[1] = background.getHeight();
		INTRO_array[2] = 128;
					
		background.getRGB(INTRO_array,3, INTRO_array[2], 0, 0, background.getWidth(), background.getHeight());
		
		// The picture is kept only as pixels from here. The background field is reused later for
		// the closing picture in exit.
		background = null;
		System.gc();
					
		INTRO_arrayScaled = new int[INTRO_array.length];
		INTRO_factor		= 5;
		INTRO_backColor	= 0;
		INTRO_tiempo	= -10;
		INTRO_botes		= 0;
		INTRO_coeficiente = 10;
		INTRO_tope = 400*INTRO_coeficiente / 10;
		INTRO_signo = -1;
		// The zoom clock runs from -20 and counts up by one per frame.
		INTRO_tope = 20;
		INTRO_tiempo = -INTRO_tope;
	}
	
	protected boolean INTRO_doFrame()
	{		
		//Curva cuadratica (400 - x^2) / 4 = y
		INTRO_factor	= (400 - (INTRO_tiempo*INTRO_tiempo) >> 2 );

		if(++INTRO_tiempo == 0)
		{
			INTRO_botes++;
			// Each time the clock reaches 0 counts as a bounce, and the swing shrinks from 20 to
			// 13 to 8. The third bounce ends the intro.
			INTRO_tope = INTRO_tope*2/3;
			if(INTRO_botes == 3)
				return true;	
		}
		
		// Past the limit the clock jumps back to minus the limit. For example, t = 13 after the
		// first bounce restarts at -13, where factor is 57.
		if(INTRO_tiempo >= INTRO_tope)
			INTRO_tiempo = - (INTRO_tope);
		
		if(INTRO_factor < 3)
			INTRO_factor = 3;
		// Each component is scaled by the factor as a percentage, with a floor of 3. For example,
		// 50 gives (26, 23, 64).
		INTRO_backColor = (((cR*INTRO_factor)/100)<<16)
			|(((cG*INTRO_factor)/100)<<8)
			|((cB*INTRO_factor)/100);
		
		if(INTRO_factor > 100)
		{
			INTRO_factor = 100;
			return true;
		}
		return false;
	}
	
	protected void INTRO_paint(Graphics g)
	{
		g.setColor(INTRO_backColor);
		g.fillRect(0,0,Kernel.instance.getWidth(),Kernel.instance.getHeight());
		if(INTRO_arrayScaled != null)
		{
			// The scaled picture is centred horizontally and centred within the picture's full
			// height. Its rows are packed, so the scanlength equals its width.
			createScaledImage(INTRO_array,INTRO_arrayScaled,INTRO_factor,true,7);						
			g.drawRGB(INTRO_arrayScaled,
					3,
					INTRO_arrayScaled[0],
					(Kernel.instance.getWidth() - INTRO_arrayScaled[0])>>1,
					(INTRO_array[1] - INTRO_arrayScaled[1])>>1,			
					INTRO_arrayScaled[0],
					INTRO_arrayScaled[1],
					true);
		}
		else 
		{
			//Saltamos la cabecera de 3 enteros
			g.drawRGB(	INTRO_array,
					3,
					INTRO_array[2],
					(Kernel.instance.getWidth() - INTRO_array[0])>>1,
						0,
					INTRO_array[0],
					INTRO_array[1],
					true);
			
		}
	}
	
	protected void INTRO_done()
	{
		INTRO_arrayScaled = null;
		System.gc();
		status = ST_MENU;
	}
	////////////////////////////miscelanus
	
	public static int createScaledImage(int[] imgSrc, int[] imgDest,int scale,boolean addSize,int potencia)
	{
		int	p,pDest = 0;
		int pSrc = 0;
		
		if(addSize)
		{
			// With addSize imgDest keeps the source's 3-int header layout (width, height, stride),
			// so pixels start at index 3, where drawRGB in INTRO_paint reads them.
			pDest += 3;
		}
		// Stepping is nearest-neighbour in fixed point with potencia fractional bits. For example,
		// with potencia 7, scale 100 gives incX 128, a step of 1 pixel, and scale 50 gives 256, a
		// step of 2 pixels.
		int incX = ((1<<potencia) *100) / scale;
					
			// For a power-of-two stride, this mask clears the fractional part of the fixed-point
			// row offset in pSrc. For example, with stride 128 and potencia 7 it clears the low 14
			// bits.
			int msk = ~(((imgSrc[2] - 1)<<potencia) | 0xff);
		// The output is about scale percent of the source size. For example, width 120 at scale 50
		// gives 60.
		int destW = (imgSrc[0]<<potencia)/incX;
		int hDest = (imgSrc[1]<<potencia)/incX;
					
		//Guardamos ancho y alto destino en la cabecera
		if(addSize)
		{
			imgDest[0] = (short)destW;
			imgDest[1] = (short)hDest;
		}
					
		int incY = incX * (imgSrc[2]);
		
		int destH = hDest;
		
		final int iniP = (1<<potencia) * 3;
		while(destH-- != 0)
		{
			// iniP skips the source's 3-int header, also in fixed point.
			p = iniP + (pSrc & msk);

			for(int cnt = destW;cnt != 0;cnt--)
			{
				imgDest[pDest++] = imgSrc[p>>potencia];
				p += incX;
			}			
			// incY advances pSrc by one destination row in fixed point, already multiplied by the
			// stride.
			pSrc+= incY;
		}
		
		return destW;
	}

	/**
	 * getScaledImage uses the same sampling as createScaledImage but writes pixels from index 0
	 * with no header. imgDest must hold destW * hDest ints, and the result becomes an Image with
	 * alpha.
	 */
	public static Image getScaledImage(int[] imgSrc, int[] imgDest,int scale,int potencia)
	{
		int	p;
		int pDest = 0;
		int pSrc = 0;
		Image im;
		
		int incX = ((1<<potencia) *100) / scale;
					
			int msk = ~(((imgSrc[2] - 1)<<potencia) | 0xff);
		int destW = (imgSrc[0]<<potencia)/incX;
		int hDest = (imgSrc[1]<<potencia)/incX;
		int w = destW;
		int h = hDest;
					
		int incY = incX * (imgSrc[2]);
		
		int destH = hDest;
		
		final int iniP = (1<<potencia) * 3;
		while(destH-- != 0)
		{
			p = iniP + (pSrc & msk);

			for(int cnt = destW;cnt != 0;cnt--)
			{
				imgDest[pDest++] = imgSrc[p>>potencia];
				p += incX;
			}			
			pSrc+= incY;
		}
		im = Image.createRGBImage(imgDest, w, h, true);
		return im;
	}

}
