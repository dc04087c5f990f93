package talrovex;

import com.privedor.game.Kernel;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fuente de bitmaps para MoviLibs
 */
//Insertar dependencia: Kernel.readStreamData
public class BitmapFont
{
	/**
	 * Constantes
	 */
	public static final int LEFT=0,CENTER=1,RIGHT=2;
	/**
	 * Vertical constants live in bits 4-7 so they can be OR'ed with horizontal ones; each step of
	 * 1 shifts by half the width or height.
	 */
	public static final int TOP=0,MIDDLE=16,BOTTOM=32;
	
	/*
	 * Variables publicas
	 */
	//Imagen asociada
	public Image image;
	
	
	/*****************************************
	 * Datos de los caracteres
	 *****************************************/
	//Coordenadas dentro del caracter
	public static final int CHR_SIZE=6; //Tamano de cada entrada de chr[]
	public static final int X=0, Y=1, WIDTH=2, HEIGHT=3, OFFSET_Y=4, ADVANCE=5;
	//Array de datos de cada caracter
	public byte chr[];
	//Posicion en chr[] de cada caracter
	public short chrIndex[];
	//Indices de caracteres especiales para los diacriticos
	public int ind_tilde,ind_dieresis, ind_tilde_inv,ind_circunflejo,ind_rabito;
	//Altura maxima de fuente
	public int fontHeight;
	
	/**
	 * Constructor, carga el archivo de fuente
	 * @param fontFile Nombre del archivo
	 */
	public BitmapFont(String fontFile)
	{
		DataInputStream dis;
		int numChars,pngSize;
		
		try
		{
			dis=new DataInputStream(this.getClass().getResourceAsStream(fontFile));
			
			dis.readByte();
			pngSize=dis.readInt();
			
			byte []buf=new byte[pngSize];
			Kernel.readStreamData(dis, buf, 0, pngSize);
			image=Image.createImage(buf,0,pngSize);
			buf=null;
			
			// The file stores the count minus one, so 1 to 256 characters are possible.
			numChars=(dis.readByte()&0xFF)+1;
			
			chr=new byte[numChars*CHR_SIZE];
			// Characters missing from the file keep index 0, so they draw as the first loaded
			// character.
			chrIndex=new short[256];
			int i,ind,asciicode;
			fontHeight=0;
			
			//Cargar informacion de caracteres
			for(i=0;i<numChars;i++)
			{
				ind=i*CHR_SIZE;
				asciicode=dis.readByte()&0xFF;
				
				chr[ind+X]=dis.readByte();
				chr[ind+Y]=dis.readByte();
				chr[ind+WIDTH]=dis.readByte();
				chr[ind+HEIGHT]=dis.readByte();
				if(chr[ind+HEIGHT]>fontHeight)
					fontHeight=chr[ind+HEIGHT];
				
				chr[ind+OFFSET_Y]=dis.readByte();
				chr[ind+ADVANCE]=dis.readByte();
		
				chrIndex[asciicode]=(short)ind;
			}
			dis.close();
			
			//Indice de caracteres especiales
			ind_tilde=chrIndex['´'];
			ind_dieresis=chrIndex['¨'];
			ind_tilde_inv=chrIndex['`'];
			ind_circunflejo=chrIndex['^'];
			ind_rabito=chrIndex['~'];
		}
		catch(Exception e){}
	}
	
	public int getAdvance(char chr)
	{
		return(this.chr[chrIndex[chr&0xFF]+ADVANCE]);
	}
	
	public int getWidth(char chr)
	{
		return(this.chr[chrIndex[chr&0xFF]+WIDTH]);
	}
	
	public int getHeight()
	{
		return(this.fontHeight);
	}
	
	/**
	 * Anchura en pixels de una cadena
	 * @param str Cadena a procesar
	 * @return Anchura en pixels
	 */
	public int stringWidth(String str)
	{
		int width=0,ind,i=0;
		
		//Calcular longitud
		for(int len=str.length();len!=0;len--,i++)
		{
			// Accent marks add no width because drawString draws them over the following
			// character.
			if( "´¨`^~".indexOf(str.charAt(i)) < 0 )
			{
				ind=chrIndex[str.charAt(i)&0xFF];
				//Para el último caracter se hace avanzar "width" en vez de "advance"
				width+=len>1?chr[ind+ADVANCE]:chr[ind+WIDTH];
			}
		}
		
		return width;
	}
	
	public void drawChar(Graphics g,char chr,int x,int y,int tph)
	{
		//Ajustar texto
		if( (tph&0xF)!=0 )
		{
			// Alignment value 1 shifts by half the advance (centre), value 2 by the whole advance
			// (right).
			x-=(getAdvance(chr)>>1)*(tph&0xF);
		}
		if( (tph&0xF0)!=0 )
		{
			y-=(fontHeight>>1)*((tph>>4)&0xF);
		}
		
		int ind=chrIndex[chr&0xFF];
		
		//Conservar la clipRegion
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();
		
		// The clip narrows to the glyph box so only this glyph is shown from the shared font
		// image.
		g.clipRect(x, y+this.chr[ind+OFFSET_Y], this.chr[ind+WIDTH], this.chr[ind+HEIGHT]);
		g.drawImage(image, x-this.chr[ind+X], y+this.chr[ind+OFFSET_Y]-this.chr[ind+Y], 0);
		
		//Restaurar la clipRegion
		g.setClip( cX, cY, cW, cH );
	}
	
	/**
	 * Dibujar una cadena con soporte de diacriticos:
	 * ´ Tilde agudo
	 * ¨ Dieresis
	 * ~ Rabito
	 * ` Tilde invertido
	 * ^ Circunflejo
	 * 
	 * @param g Objeto Graphics a usar
	 * @param str Cadena de caracteres
	 * @param x Coordenada X
	 * @param y Coordenada Y
	 * @param tph Alineamiento Top/Bottom/Middle - Left/Right/Center:
	 * 	BitmapFont.TOP - BitmapFont.LEFT 
	 * 	BitmapFont.MIDDLE - BitmapFont.CENTER
	 * 	BitmapFont.BOTTOM - BitmapFont.RIGHT 
	 */
	public void drawString(Graphics g,String str,int x,int y,int tph)
	{
		int ind,i=0,tilde=0;
		char chr;
		
		//Ajustar texto
		if( (tph&0xF)!=0 )
		{
			// CENTER subtracts half the string width and RIGHT subtracts all of it, because
			// (width>>1)*2 equals width for even widths.
			x-=(stringWidth(str)>>1)*(tph&0xF);
		}
		if( (tph&0xF0)!=0 )
		{
			y-=(fontHeight>>1)*((tph>>4)&0xF);
		}
		
		//Conservar la clipRegion
		int cX = g.getClipX();
		int cY = g.getClipY();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();
		
		for(int len=str.length();len!=0;len--,i++)
		{
			switch(chr=str.charAt(i))
			{
				case '´': tilde=ind_tilde;break;
				case '¨': tilde=ind_dieresis;break;
				case '`': tilde=ind_tilde_inv;break;
				case '^': tilde=ind_circunflejo;break;
				case '~': tilde=ind_rabito;break;
				default:
				
					ind=chrIndex[chr&0xFF];
					
					// The saved clip is restored before each glyph, because clipRect only
					// intersects and would otherwise keep shrinking.
					g.setClip( cX, cY, cW, cH );
					
					g.clipRect( x, y+this.chr[ind+OFFSET_Y], this.chr[ind+WIDTH], this.chr[ind+HEIGHT]);
					
					g.drawImage(image, x-this.chr[ind+X], y+this.chr[ind+OFFSET_Y]-this.chr[ind+Y], 0);
					
					// A pending accent index of 0 means none, so an accent stored at chr[] offset
					// 0 is never drawn.
					if( tilde!=0 )
					{
						int tx,ty;
						
						// The accent is right-aligned to the advance of the base character it sits
						// on.
						tx = x + this.chr[ind+ADVANCE] - this.chr[tilde+ADVANCE];
						ty = y + this.chr[tilde+OFFSET_Y];
						
						g.setClip( cX, cY, cW, cH );
						
						g.clipRect( tx, ty, this.chr[tilde+WIDTH], this.chr[tilde+HEIGHT]);
						
						g.drawImage(image, tx-this.chr[tilde+X], ty-this.chr[tilde+Y], 0);
						tilde=0;
					}
					
					x += this.chr[ind+ADVANCE];
					break;
			}
		}
		
		g.setClip( cX, cY, cW, cH );
	}
}
