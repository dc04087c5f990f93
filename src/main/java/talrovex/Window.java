package talrovex;

import javax.microedition.lcdui.Graphics;

/**
 * Mostrar una o varias líneas de texto en un cuadro de texto. 
 * 
 */
public class Window {
	
	/** Fuente de caracteres. */
	public BitmapFont font;

	/** posición horizontal de la ventana. */
	public int x;

	/** posición vertical de la ventana. */
	public int y;

	/** Ancho de la ventana. */
	public int width;

	/** Altura de la ventana. */
	public int height;

	/** Textos a pintar. */
	String[] texts;
	
	/** nº líneas de texto. */
	byte nLines;

	/** separación entre líneas. */
	byte interline;		// Interlineado

	/** posición horizontal de los textos. */
	int xText;

	/** posición vertical de los textos. */
	int yText;			// Posición respecto a (x, y)
	
	/**
	 * Configura los límites del área de la ventana.
	 * @param x posición horizontal de la ventana.
	 * @param y posición vertical de la ventana.
	 * @param width ancho de la ventana.
	 * @param height altura de la ventana.
	 */
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Configurar los textos a pintar. Se centran a partir de las posiciones de la ventana.
	 * @param text textos a pintar.
	 */
	public void setText(String text[]) {
		// Asignar el texto a pintar
		texts = text;
		// A null array throws here.
		nLines = (byte)text.length;

		// Centrar el texto improvisadamente
		xText = width >> 1;
		// Uses the current width, height and interline, so setBounds and load must come first. For
		// height 40, 3 lines, interline 10: yText=20-10=10.
		yText = (height >> 1) - ((nLines - 1) * interline >> 1);
	}

	/**
	 * Cargar una fuente para los textos de la ventana.
	 * @param fontName fuente de caracteres.
	 */
	public void load(String fontName) {
		// Cargar la fuente
		font = new BitmapFont(fontName);
		// Two pixels of spacing between lines. The byte cast wraps for fonts taller than 125.
		interline = (byte)(font.fontHeight+2);
	}

	/**
	 * Asignar una fuente para los textos de la ventana.
	 * @param font fuente de caracteres.
	 */
	public void load(BitmapFont font) {
		// Asignar la fuente
		this.font = font;
		interline = (byte)(font.fontHeight+2);
	}
	
	/**
	 * Descargar la fuente de la ventana.
	 */
	public void unload() {
		font = null;
	}

	/**
	 * Descargar todos los textos.
	 */
	public void unloadText() {
		// Liberar los textos
		nLines = 0;
		if (texts == null) return;
		for (int i = 0; i < nLines; i++) texts[i] = null;
		texts = null;
	}

	/**
	 * Pintar el texto en la ventana actual.
	 * @param g gráficos sobre la ventana.
	 */
	public void paint(Graphics g) {
		// Pintar el texto en la ventana
		int xClip = g.getClipX(), yClip = g.getClipY();
		int wClip = g.getClipWidth(), hClip = g.getClipHeight();
		// clipRect intersects with the current clip, so text never goes outside the window or the
		// caller's area.
		g.clipRect(x, y, width, height);

		int xT = x + xText;
		int yT = y + yText;
		for (int i = 0; i < nLines; i++) {
			font.drawString(g, texts[i], xT, yT, BitmapFont.MIDDLE | BitmapFont.CENTER);
			yT += interline;
		}
		// Restores the caller's clip so later drawing is not limited to the window.
		g.setClip(xClip, yClip, wClip, hClip);
	}	
}
