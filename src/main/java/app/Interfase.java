/*
 * Drives the between-level screen: a sideways-scrolling strip of background tiles, with each
 * level's enemy drawn on its tile, plus text that depends on the state. status selects what
 * doFrame moves and what paint draws: the intro marquee, a blinking level banner, a level chooser,
 * the end-of-level pulse and rise of the beaten enemy, and a closing credits scroll. keyPressed
 * moves between these states or hands control back to App.game through maquinaEstados.
 * loadResources brings in the sprites and texts and freeResources drops them. initSection reads
 * the height of sprite 0, so the sprites must already be loaded when it runs.
 */
package app;

import com.privedor.game.Kernel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talrovex.BitmapFont;
import talrovex.SPRManager;

public class Interfase {

	/**
	 * Holds one of the ST_ constants below; doFrame, keyPressed and paint each switch on it, and
	 * initSection picks the starting tile from it.
	 */
	byte status;

	static final byte ST_INTRO	 = 0;
	static final byte ST_INICIO_FASE	 = 1;
	static final byte ST_EXIT	 = 2;
	static final byte ST_SELECT	 = 3;
	static final byte ST_FIN_FASE	 = 4;
	static final byte ST_SIGUIENTE_FASE	 = 5;
    static final byte ST_FIN   = 6;

	// Variables intro
	String[] frase;
	String[] endTexts;
	int xScroll; // posicion de la imagen de fondo
	int maxX; // posicion X máxima
	int x; // posici;n X donde pintar la imagen de fondo
	int y; // posici;n Y donde pintar la imagen de fondo
	int xText; // posici;n X donde pintar el texto
	int yText; // posici;n Y donde pintar el texto
	int primeraLetra; // indice de la primera letra que se pinta
	int topeXText;
	int hCielo; // altura del cielo
	/**
	 * Running totals of glyph advances for the first line of frase, filled in loadResources; entry
	 * 0 stays 0.
	 */
	short[] anchos;
	final short wBackground = 128; // ancho de cada imagen de fondo
	final byte scrollSpeed = 2; // controla la velocidad del scroll
	final byte textSpeed = 3; // controla la velocidad del texto
	final short xEnemy = 95;
	final short yEnemy = 15;
	
	SPRManager sprites;

	// Otras
	boolean bRepaint = true;

	BitmapFont font;
	int firstLetter;
	byte parpadeo;
	byte select;
	/**
	 * Pixels the strip still has to slide after a left or right choice in ST_SELECT; positive
	 * slides right, negative left, and new choices are ignored until it is 0.
	 */
	short despBack;
	/**
	 * Bit i set hides the enemy drawn on tile i in paint.
	 */
	int enemigos;
	/**
	 * Pixel buffers for the end-of-level enemy: index 0 is width, 1 is height, 2 the row stride
	 * (256), and pixels start at index 3.
	 */
	int[] SCALE_array, SCALE_arrayScaled;
	int SCALE_factor;
	Image SCALE_im;

	/**
	 * Targets for SCALE_factor in ST_FIN_FASE; each differs from the one before (and the first
	 * from 100) by a multiple of 5, so steps of 5 land on it exactly.
	 */
	short[] steps={85,115,100,135,120,150};
	byte incFactor;
	byte step;
	int xEnemigo;
	int yEnemigo;

	/**
	 * Upward offset of the beaten enemy once its pulse ends; grows 4 per frame.
	 */
	int yElevacion;

	int hScreen, wScreen;
	
	public Interfase() {
		status = ST_INTRO;
		// Four tiles of 128 give 512; the strip starts at its right end.
		maxX = wBackground * 4;
		xScroll = maxX;
		enemigos = 0;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean initSection() {
		font = App.font;
		yElevacion = 0;
		y = 104;
		// With y = 104 and sprite 0 of height h, the sky strip repainted every frame covers rows 0
		// to 104 - h; the text line sits one font height below y and starts at the right screen
		// edge so the marquee enters from there.
		hCielo = (y - sprites.sprites[0].height) + 1;
		yText = y + font.fontHeight;
		xText = Kernel.instance.getWidth();
		primeraLetra = 0;
		enemigos = 0;
		// Tile 4 for the intro, tile 2 for the chooser, otherwise the current level. At end of
		// level, bits 0 to fase are set so enemies up to and including the one just beaten vanish;
		// fase 2 gives binary 111.
		switch (status) {
		case ST_INTRO:
			select = 4;
			break;
		case ST_SELECT:
			select = 2;
			break;

        case ST_FIN_FASE:
            select = App.game.fase;
            for(int i=0; i<=select; i++)
                enemigos |= (1<<i);
            break;

		default:
			select = App.game.fase;
			break;
		}
		// Example: select 2 puts xScroll at 256, so tile 2 is flush with the left edge.
		xScroll = select * wBackground;
        bRepaint = true;
		return true;
	}

	// ---------------------------------------------------------
	public void endSection() {
	}

	// ---------------------------------------------------------
	public void loadResources() {
		try {
			// Carga de spritemanager
			sprites = new SPRManager().load("/interfase.s");
		} catch (Exception e) {
		}

		try {
			frase = App.loadLines("/interfase.txt", null, 0, null);
			anchos = new short[frase[0].length()];
			int tope = anchos.length;
			for (int i = 1; i < tope; i++) {
				// anchos[i] adds the advance of character i to anchos[i-1].
				anchos[i] = (short) (App.font.getAdvance(frase[0].charAt(i)) + anchos[i - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		firstLetter = 0;
		topeXText = App.font.stringWidth(frase[0]);

		// Only the end-of-level state needs the pixel copy of the enemy.
		if (status == ST_FIN_FASE)
			loadSCALE();
		// Enemy anchor: horizontal centre at 95, bottom 15 pixels above y.
		xEnemigo = xEnemy;
		yEnemigo = y - yEnemy;
	}
	// ---------------------------------------------------------
	protected void getScrollPos(int x) {
	}
	// ---------------------------------------------------------
	// CARGA DE UNA IMAGEN
	// ---------------------------------------------------------
	protected void loadSCALE() {
		SCALE_factor = 100;
		try {
			// Sprite fase+1 is the enemy on the current level's tile, the same index+1 used in
			// paint.
			Image aux = sprites.sprites[App.game.fase + 1].image;
			// Rows are copied with a stride of 256, so the buffer holds 256 ints per row after the
			// 3-int header and the image must be at most 256 wide.
			SCALE_array = new int[3 + 256 * aux.getHeight()];
			SCALE_array[0] = aux.getWidth();
			SCALE_array[1] = aux.getHeight();
			SCALE_array[2] = 256; // longitud de linea usada por getRGB
			aux.getRGB(SCALE_array, 3, SCALE_array[2], 0, 0, aux.getWidth(), aux.getHeight());
			SCALE_arrayScaled = new int[SCALE_array.length];
			// The pulse starts at 100 and moves by 5 per frame, first down toward steps[0].
			incFactor = -5;
			step = 0;
			aux = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		xEnemigo = xEnemy;
		yEnemigo = y - yEnemy;
	}
	// ---------------------------------------------------------
	public void freeResources() {
        if(frase!=null) {
            for(int i=frase.length-1; i>=0; i--)
                frase[0] = null;
        }
        frase = null;
        if(endTexts!=null) {
            for(int i=endTexts.length-1; i>=0; i--)
                endTexts[0] = null;
        }
		endTexts = null;
		SCALE_array = null;
		SCALE_arrayScaled = null;
		// Releases the sprite sheet before dropping the reference.
		if (sprites != null) sprites.unload();
		sprites = null;
	}
	// ---------------------------------------------------------
	public void doFrame() {
		switch (status) {
		case ST_INTRO:
			// The strip slides left 2 pixels per frame until it stops at 0, while the text moves 3
			// pixels per frame. drawString advances primeraLetra as letters leave the left edge,
			// and once it passes the last character the banner state starts.
			xScroll -= scrollSpeed;
			if (xScroll < 0) xScroll = 0;
			xText -= textSpeed;
			if (primeraLetra >= frase[0].length()) {
				status = ST_INICIO_FASE;
				App.playMusic(App.MUSIC_GAME, Kernel.SND_INFINITE_LOOP);
			}
			break;

		case ST_SIGUIENTE_FASE:
			// Slides right 4 pixels per frame to the next level's tile, then snaps to it exactly
			// and starts the banner with its blink cycle reset.
			if (xScroll < select * wBackground) {
				xScroll += scrollSpeed * 2;
			} else {
        	   xScroll = wBackground * select;
       			parpadeo = 0;
				status = ST_INICIO_FASE;
        	}
			break;
		case ST_SELECT:
			// Moves 32 pixels per frame, so a 128-pixel choice takes 4 frames and reaches 0
			// exactly; the clamps snap xScroll to the chosen tile if a step overshoots.
			if (despBack > 0) {
				xScroll += scrollSpeed * 4 * 4;
				despBack -= scrollSpeed * 4 * 4;
				if (despBack < 0) {
					despBack = 0;
					xScroll = select * wBackground;
				}
			} else if (despBack < 0) {
				xScroll -= scrollSpeed * 4 * 4;
				despBack += scrollSpeed * 4 * 4;
				if (despBack > 0){
					despBack = 0;
					xScroll = select * wBackground;
				}
			}
			break;
		case ST_FIN_FASE:
        	break;
		}
	}
	// ---------------------------------------------------------
	public void keyPressed(int keyCode) {
        // OK or centre fire skips the intro to the current level's tile, starts the level from the
        // banner, or leaves the chooser, freeing this screen's resources and starting a match at
        // the chosen level.
        if ((keyCode == Kernel.instance.keyMap[Kernel.K_OK]) || (keyCode == Kernel.instance.keyMap[Kernel.K_CFIRE])) {
			switch (status) {
			case ST_INTRO:
				xScroll = wBackground * App.game.fase;
				status = ST_INICIO_FASE;
				App.playMusic(App.MUSIC_GAME, Kernel.SND_INFINITE_LOOP);
				break;
			case ST_INICIO_FASE:
		      	App.game.maquinaEstados(Game.ST_INIT_LEVEL);
				break;
			case ST_SELECT:
				freeResources();
				App.game.fase = select;
				App.game.enemigo.reset(select);
        		App.game.bPaintMessage = true;
				// Lanzar el juego
        		App.playMusic(App.MUSIC_GAME, Kernel.SND_INFINITE_LOOP);
		       	App.game.maquinaEstados(Game.ST_INIT_MATCH);
				break;
			}
		}
		if ((status == ST_SELECT) && (despBack == 0)) { // Si no se hace esto se puede pulsar mas de una vez
			// The bounds checks keep select in 0 to 4, so a despBack of one tile width carries the
			// strip to the neighbouring tile.
			if ((keyCode == Kernel.instance.keyMap[Kernel.K_CRIGHT]) && (select < 4))	 {
				despBack = wBackground;
				select = (byte)((select + 1) % 5);
			} else if ((keyCode == Kernel.instance.keyMap[Kernel.K_CLEFT]) && (select > 0))	 {
				despBack = -wBackground;
				select--;
				if (select < 0) select += 5;
			}
		}
	}
	// ---------------------------------------------------------
	public void paint(Graphics g)
	{
		int wScreen = Kernel.instance.getWidth();
		int hScreen = Kernel.instance.getHeight();
	    g.setClip(0,0,wScreen,hScreen);
		// The sky above y is filled only on the first paint after initSection; the ground below y
		// and the strip above hCielo are refilled every frame.
		if (bRepaint) {
			g.setColor(0xa6eb);
			g.fillRect(0,0, wScreen, y);
    		bRepaint = false;
		}
		g.setColor(0x000000);
		g.fillRect(0,y, wScreen, hScreen-y);
		g.setColor(0xa6eb);
		g.fillRect(0,0, Kernel.instance.getWidth(), hCielo);
		
		// fondo
		int x = -(xScroll % wBackground);
		int index = xScroll / wBackground;
		while (x < Kernel.instance.getWidth()) {
			sprites.drawSprite(g, 0, x, y, 0);
			if ((enemigos & (1<<index)) == 0)
				sprites.drawSprite(g, index + 1, x, y, 0);
			x+=wBackground;
			index++;
		}

		// Methode de estado
     	switch (status) {
     	case ST_INTRO:
	  		drawString (g);
			break;
        case ST_EXIT:
				break;
        case ST_INICIO_FASE:
				// parpadeo counts down from 16 to 0 and wraps; the banner shows while it is 8 to
				// 16, 9 of every 17 frames.
				if (--parpadeo < 0) parpadeo = 16;
				if ((parpadeo>>3) > 0)// pinta durante la mitad del ciclo
					font.drawString(g, frase[1] + " " + (App.game.fase+1), Kernel.instance.getWidth() >> 1, yText, BitmapFont.MIDDLE | BitmapFont.CENTER);
	    		break;

        case ST_SELECT:
        	// Arrows appear only on the sides where another choice exists.
        	String opc = frase[3+select];

			if (select < 4) opc = opc + " >";
			if (select > 0) opc = "< " + opc;
				font.drawString(g, opc, Kernel.instance.getWidth() >> 1, yText, BitmapFont.MIDDLE | BitmapFont.CENTER);
        	break;

        case ST_FIN_FASE:
        	// First phase: each frame rescales the enemy by SCALE_factor and moves the factor 5
        	// toward steps[step], reversing at each target. From 100 it goes down to 85, up to
        	// 115, down to 100, up to 135, down to 120 and up to 150, then frees the source
        	// buffer.
        	if (step < 6) {
		    	System.out.println("PASA " + step);
        		try {
					 MainMenu.createScaledImage(SCALE_array, SCALE_arrayScaled, SCALE_factor, true, 7);
		        	System.out.println(" 123");
                	g.drawRGB(SCALE_arrayScaled, 3, SCALE_arrayScaled[0],  
        			xEnemigo - (SCALE_arrayScaled[0]>>1), yEnemigo - SCALE_arrayScaled[1], 
        			SCALE_arrayScaled[0], SCALE_arrayScaled[1], true);
		        	System.out.println(" 456");
	        	} catch (Exception e) {
				     e.printStackTrace();
				}
		    	System.out.println("PASA 1" + step + "   " + SCALE_factor + "   " + steps[step]);
        		SCALE_factor += incFactor;
        		if (SCALE_factor == steps[step]) {
        			incFactor = (byte)-incFactor;
        			step++;
        			if (step >= 6) {
			        	SCALE_array = null;
    			    	System.gc();
        			}
				}
			    break;
			}
	        	// Second phase: the last scaled image is drawn shifted up by yElevacion, which
	        	// grows 4 per frame, while xEnemigo is nudged by getRandom(5)-2 each frame.
	        	g.translate(0, -yElevacion);
              	g.drawRGB(SCALE_arrayScaled, 3, SCALE_arrayScaled[0],  
        			xEnemigo - (SCALE_arrayScaled[0]>>1), yEnemigo - SCALE_arrayScaled[1], 
        			SCALE_arrayScaled[0], SCALE_arrayScaled[1], true);
        		g.translate(0, yElevacion);
        		yElevacion+=4;
        		xEnemigo += App.getRandom(5)-2;

			// Once the rise passes yEnemigo the next level is chosen. After the fifth level, the
			// texts from /end.txt are loaded with the font and a width 20 pixels under the
			// screen's, and start scrolling up from the bottom edge.
			if (yElevacion > yEnemigo) {
	        	
				App.game.fase++;

				if (App.game.fase < 5) {
		    		status = ST_SIGUIENTE_FASE;
					select++;
        		} else {
		    	
			       	SCALE_arrayScaled = null;
        			SCALE_array = null;
			    	System.gc();
					status = ST_FIN;
					endTexts = App.loadLines("/end.txt", font, Kernel.instance.getWidth()-20, null);
				    yText = hScreen;
				}
			}
    		break;

        case ST_FIN:
        	int y;
        	int indice;
        	if (yText < 0) {
        		y = yText % font.fontHeight;
        		indice = -yText / font.fontHeight;
        	} else {
        		y = yText;
        		indice = 0;
        	}
        	int yM = hScreen;
        	while ((y < yM) && (indice < endTexts.length)) {
            	font.drawString(g, endTexts[indice++], Kernel.instance.getWidth() >> 1, y, BitmapFont.CENTER);
				y += font.fontHeight; 
        	}
        	yText -= 2;
        	// Moving 2 pixels per frame, the scroll ends once the last line passes the top edge.
        	if (yText < -(font.fontHeight * (endTexts.length - 1)))
		      	App.game.maquinaEstados(Game.ST_END_CHALLENGE);
        	break;
		}
	}
	// ---------------------------------------------------------
	protected void drawString (Graphics g) {
		// Draws the marquee one glyph at a time from primeraLetra at xText, stopping at the right
		// screen edge or the end of the line.
		int x = xText;
		int topeX = Kernel.instance.getWidth();
		int index = primeraLetra;
		String cadena = "";
		while ((x < topeX) && (index < frase[0].length())) {
			char c = frase[0].charAt(index);
			switch (c) {
			// Accent characters are kept and drawn in the same call as the next character, and x
			// then advances only by that following character's width.
			case '^':
			case '`':
			case '~':
			case '¨':
			case '´':
					cadena += c;
			break;
			default:
					cadena += c;
				font.drawString(g, cadena, x, yText, BitmapFont.MIDDLE);
                x += font.getAdvance(c);
				cadena = "";
				// When a glyph ends left of the screen, the next frame starts after it, at its end
				// position, so letters gone from view are not redrawn.
				if (x < 0) {
					primeraLetra = index + 1;
					xText = x;
				}
			break;
			}
			index++;
		}
	}
}
