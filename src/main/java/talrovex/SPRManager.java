package talrovex;

import com.privedor.game.Kernel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Dependencia: Kernel
/**
 *
 * Flags de dibujo:
 * - 0: Invertir H
 * - 1: Invertir V
 */
public class SPRManager
{
	/**
	 * Same bit values as ANIManager.INV_H and INV_V.
	 */
	public static final int INV_H=1;
	public static final int INV_V=2;
	
	//Array de sprites
	public SpriteImage[] sprites;
	
	//Tabla CRC32
	private static int[] crc_table = new int[256];
	/**
	 * Builds the reflected CRC-32 lookup table with the standard polynomial 0xEDB88320, as the PNG
	 * chunk CRC requires.
	 */
	static
	{
		int c,k,n;
   		for(n = 0; n < 256; n++) 
   		{
     		c = n;
     		for(k=8;--k>=0;)
     		{
         		if((c&1)!=0)
         		{
         			c=0xEDB88320^(c>>>1);
         		}
         		else
         		{
           			c>>>=1;
         		}           			      	
     		}
    		crc_table[n] = c;
   		}
   	}
   	
	/*
	 * Cálculo de CRC32
	 */
	private final int calcCRC32(int off,int len)
	{
		// Starts from all ones and inverts at the end, as standard CRC-32 does.
		int c=-1;
		while(--len>=0)
		{
			c=crc_table[(c^buffer[off++])&0xFF]^(c>>>8);
		}
	
		return ~c;
	}
	
   	/*
   	 * Escribir un entero sin signo en el buffer
   	 */
   	private final void writeInt(int off,int n)
   	{
		buffer[off]=(byte)(n>>>24);
		buffer[off+1]=(byte)(n>>>16);
		buffer[off+2]=(byte)(n>>>8);
		buffer[off+3]=(byte)n;
    }
	
   	private byte []buffer;
   	private int offset;
   	
   	/**
   	 * Chunk layout is length(4), type(4), data(size), CRC(4); the CRC covers type plus data, so 13
   	 * data bytes advance offset by 25.
   	 */
   	private void makeChunk(String chnID,int size)
	{
		writeInt(offset,size);
		System.arraycopy(chnID.getBytes(), 0, buffer, offset+4, 4);
		//Calcular y escribir CRC
		writeInt(offset+size+8,calcCRC32(offset+4,size+4));
		offset+=size+12;
	}
	
	/**
	 * Wraps raw IDAT data read from the stream into a complete in-memory PNG so Image.createImage
	 * can decode indexed images.
	 */
	public Image createImage(int width,int height,byte []palette,int keyColor,DataInputStream dis,int idatSize) throws IOException
	{
		boolean bNewBuffer=false;
		
		/* Si no hay buffer (llamada fuera de load) se crea uno
		 * temporal que se libera al terminar
		 */
		if(buffer==null)
		{
			buffer=new byte[10240];
			offset=0;
			bNewBuffer=true;
		}
	
		//Firma PNG
		writeInt(0,0x89504E47);
		writeInt(4,0xD0A1A0A);	
	
		
		// The buffer cursor is reset, so each call overwrites the previous image in the shared
		// buffer.
		offset=8;
		
		// id=IHDR
		// chkSize=13
 		// width
		writeInt(offset+8,width);
		// height
		writeInt(offset+8+4,height);
		
		buffer[offset+8+8]=8;//bits
		buffer[offset+8+8+1]=3;//color type (palette)
		buffer[offset+8+8+2]=0;//compression type (always 0)
		buffer[offset+8+8+3]=0;//filter type (always 0)
		buffer[offset+8+8+4]=0;//interlace type (std is 0)
		
		makeChunk("IHDR",13);
		
		// id=PLTE
		// chkSize=palette.length
		// rgb1
	    // rgb2
	    // rgbRest...
		System.arraycopy(palette, 0, buffer, offset+8, palette.length);
		makeChunk("PLTE",palette.length);
	
		// id=tRNS
		// chkSize=to index
		// alpha1
	    // alpha2
	    // alphaRest...
		if(keyColor!=-1)
		{
			int k;
			for(k=0;k<keyColor;k++)
				buffer[offset+8+k]=(byte)255;
			buffer[offset+8+k]=0;
			// tRNS gives full opacity to entries below keyColor and zero to keyColor, so only that
			// colour is transparent; keyColor 3 writes four bytes.
			makeChunk("tRNS",keyColor+1);
		}
	
		//Verificación de tamaño del buffer
		if(offset+idatSize+24>buffer.length)
		{
			byte []b=buffer;
			buffer=new byte[offset+idatSize+24];
			// Only the bytes already written are kept when the buffer grows.
			System.arraycopy(b, 0, buffer, 0, offset);
			b=null;
			System.gc();
		}
		
		//Copiar los datos IDAT
		Kernel.readStreamData(dis,buffer,offset+8,idatSize);
	
		makeChunk("IDAT",idatSize);
		
		// id=IEND
		// chkSize=0
		makeChunk("IEND",0);
		
		
		Image img=Image.createImage(buffer, 0, offset);
		if(bNewBuffer)
		{
			buffer=null;
			System.gc();
		}
		return img;
	}
	
	/** 
	 * Cargar y crear una imagen en formato INDEXADO
	 * 
	 * @param imageName Nombre del archivo imagen indexada a cargar
	 * @param paletteName Nombre del archivo de paleta
	 * 
	 * @return Objeto Image cargado y listo, null si no encuentra algún archivo
	 * 
	 * @throws IOException
	 */
	public Image loadIndexedImage(String imageName,String paletteName) throws IOException  
	{
		InputStream is;
		DataInputStream dis;
		int width,height;
		byte []palette;
	    
		Image img=null;
		// Adds a leading slash so getResourceAsStream resolves the name from the root rather than
		// relative to the package.
		if(imageName.charAt(0)!='/')
			imageName='/'+imageName;
		
		if(paletteName.charAt(0)!='/')
			paletteName='/'+paletteName;
	    // Intentamos acceder al recurso de paleta
		if( (is=getClass().getResourceAsStream(paletteName))!=null )
		{
			dis=new DataInputStream(is);
			int keyColor = dis.readShort();
			int numColors=dis.readByte()&0xFF;
			//0 equivale a 256 colores
			if(numColors==0)
				numColors=256;
			palette=new byte[ numColors*3 ];
		
			// Cargamos la paleta
			Kernel.readStreamData(dis,palette , 0, palette.length);
			dis.close();
			// Intentamos acceder al recurso de la imagen
			if( (is=getClass().getResourceAsStream(imageName))!=null )
			{
				dis=new DataInputStream(is);
				width=dis.readShort();
				height=dis.readShort();
				
				int idatSize=dis.readInt();
			
				img=createImage(width,height,palette,keyColor,dis,idatSize);
				dis.close();
			}
		}
	    
	    return img;
	}
	
	/**
	 * Carga un archivo SPR en formato PriveDor
	 * @param fileName Nombre del archivo (con ruta) *.SPR
	 * 
	 * @throws IOException
	 * 
	 * @return this con todos los recursos cargados; sin sprites
	 * si no encuentra el archivo.
	 */
	public SPRManager load(String fileName) throws IOException
	{
		return load(fileName,null,-1,-1);
	}
	
	/**
	 * Carga un archivo SPR en formato PriveDor
	 * @param fileName Nombre del archivo (con ruta) *.SPR
	 * @param id0 Primer id de sprite a cargar (-1 para cargar todos)
	 * @param id1 Último id de sprite a cargar
	 * 
	 * @throws IOException
	 * 
	 * @return this con todos los recursos cargados; sin sprites
	 * si no encuentra el archivo.
	 */
	public SPRManager load(String fileName,int id0,int id1) throws IOException
	{
		return load(fileName,null,id0,id1);
	}
	
	/**
	 * Carga un archivo SPR en formato PriveDor
	 * @param fileName Nombre del archivo (con ruta) *.SPR
	 * @param customPalette Nombre del archivo *.PAL con la paleta a usar
	 * @param id0 Primer id de sprite a cargar (-1 para cargar todos)
	 * @param id1 Último id de sprite a cargar
	 * 
	 * @throws IOException
	 * 
	 * @return this con todos los recursos cargados; sin sprites
	 * si no encuentra el archivo.
	 */
	public SPRManager load(String fileName,String customPalette,int id0,int id1) throws IOException
	{		
		byte[][] palette;
		short[] keyColor,imageCopyID=null;
		
		InputStream is;
		DataInputStream dis;
		int i,j,ns,numSprites,n;
		
		// A shared buffer is kept for the whole load so createImage does not reallocate per
		// sprite; it is dropped at the end.
		offset=0;
		buffer=new byte[10240];
		
		if( (is=getClass().getResourceAsStream(fileName)) != null )
		{
			dis=new DataInputStream(is);
			
			int headerSize=dis.readByte();
			int numPalettes=dis.readByte();
			numSprites=dis.readShort();
			int clsnGroups=dis.readByte();
			//Saltar header extra
			if(headerSize>4)
				dis.skipBytes(headerSize-4);
			///////////////////////
			// PALETAS //
			///////////////////////
			//Incializar listas
			sprites=new SpriteImage[numSprites];
			imageCopyID=new short[numSprites];
			
			palette=null;
			keyColor=null;
			//Cargar paletas del SPR
			if(customPalette==null)
			{
				palette=new byte[numPalettes][];
				keyColor=new short[numPalettes];
				int numColors;
				for(i=0;i<numPalettes;i++)
				{
					//Se guarda el número de colores menos uno
					numColors=(dis.readByte()&0xFF)+1;
					palette[i]=new byte[ numColors*3 ];
					Kernel.readStreamData(dis,palette[i] , 0, palette[i].length);
					keyColor[i]=dis.readShort();
				}
			}
			else
			{
				//Saltar las paletas del SPR
				for(i=0;i<numPalettes;i++)
				{
					//Se guarda el número de colores menos uno
					int numColors=(dis.readByte()&0xFF)+1;
					// Each palette is skipped as its colour bytes plus the two-byte key colour.
					dis.skipBytes(numColors*3+2);
				}
				
				InputStream p_is;
				DataInputStream p_dis;
				//Cargar la paleta alternativa
				palette=new byte[1][];
				keyColor=new short[1];
				if( (p_is=getClass().getResourceAsStream(customPalette)) != null )
				{
					p_dis=new DataInputStream(p_is);
					
					keyColor[0] = p_dis.readShort();
					int numColors=p_dis.readByte()&0xFF;
					//0 equivale a 256 colores
					if(numColors==0)
						numColors=256;
					palette[0]=new byte[ numColors*3 ];
					// Cargamos la paleta
					Kernel.readStreamData(p_dis,palette[0] , 0, palette[0].length);
					p_dis.close();
				}
			}
		
			/////////////////////////
			// IMAGENES PRINCIPALES//
			/////////////////////////
			//Cargar imágenes principales
			for(i=0,ns=0;ns<numSprites;ns++)
			{
				SpriteImage spr=new SpriteImage();
				spr.id=dis.readShort();
				spr.axisX=dis.readShort();
				spr.axisY=dis.readShort();
				// Indexed by i, the count of kept sprites, so a skipped sprite's slot is
				// overwritten by the next one and copy ids stay aligned with sprites[].
				imageCopyID[i]=dis.readShort();
				byte ind=dis.readByte();
				if(customPalette!=null)
					ind=0;
				
				// With id0 == -1 every sprite is loaded; otherwise only ids in [id0, id1]
				// inclusive.
				boolean bLoad=id0==-1||(spr.id>=id0 && spr.id<=id1);
				//Cargar imagen
				if(!(spr.isCopy=imageCopyID[i]!=-1))
				{
					spr.copyX=spr.copyY=0;
					spr.width=dis.readShort();
					spr.height=dis.readShort();
					
					int idatSize=dis.readInt();
					
					if(bLoad)
						spr.image=createImage(spr.width,spr.height,palette[ind],keyColor[ind],dis,idatSize);
					else
						dis.skipBytes(idatSize);
				}
				else
				{
					spr.copyX=dis.readShort();
					spr.copyY=dis.readShort();
					spr.width=dis.readShort();
					spr.height=dis.readShort();
				}
				
				if(bLoad)
				{
					spr.clsnList=new short[clsnGroups][];
					for(j=0;j<clsnGroups;j++)
					{
						n=dis.readByte();
						if(n>0)
						{
							//Array de colisiones del sprite (4 por entrada: x1, y1, x2, y2)
							short[] shc=new short[n<<2];
							for(int _c=n,_i=0;_c>0;_c--,_i+=4)
							{
								shc[_i]=dis.readShort();
								shc[_i+1]=dis.readShort();
								shc[_i+2]=dis.readShort();
								shc[_i+3]=dis.readShort();
							}
							spr.clsnList[j]=shc;
						}
					}
				}
				else
				{
					for(j=0;j<clsnGroups;j++)
					{
						n=dis.readByte();
						// Each collision box is four shorts, 8 bytes, so n boxes skip n<<3 bytes.
						dis.skipBytes(n<<3);
					}
				}
				
				dis.readByte();//flags...
				
				//Leer informacion de frame
				byte extraInfoSize=dis.readByte();
				dis.skipBytes(extraInfoSize);
				
				//Si se carga este sprite, se copia a la lista
				if(bLoad)
					sprites[i++]=spr;
			}
			
			// Trims the array to the loaded sprites; with id0 == -1 it is already full.
			if(id0!=-1)
			{
				SpriteImage []aux=new SpriteImage[i];
				System.arraycopy(sprites, 0, aux, 0, i);
				sprites=aux;
				aux=null;
			}
			
			//Cargar las imagenes copia
			for(i=sprites.length-1;i>=0;i--)
			{
				// A copy of a sprite outside the loaded id range keeps no image.
				if(sprites[i]!=null && imageCopyID[i]!=-1 && findSprite(imageCopyID[i])>=0)
				{
					SpriteImage s=sprites[findSprite(imageCopyID[i])];
					sprites[i].image=s.image;
				}
			}
	
			imageCopyID=null;
			palette=null;
			keyColor=null;
			//Cerrar archivo
			dis.close();
		}
		
		buffer=null;
		System.gc();
		return this;
	}
	
	public void unload()
	{
		if(sprites!=null)
		{
			for(int i=sprites.length-1;i>=0;i--)
			{
				sprites[i].image=null;
				if(sprites[i].clsnList!=null)
				{
					for(int g=sprites[i].clsnList.length-1;g>=0;g--)
						sprites[i].clsnList[g]=null;
					sprites[i].clsnList=null;
				}
			}
			sprites=null;
		}
	}
	
	/**
	 * Returns the index of the last sprite with this id, or -1.
	 */
	public int findSprite(int id)
	{
		int i;
		for(i=sprites.length-1;i>=0;i--)
			if(sprites[i].id==id)
				break;
		
		return i;
		
	}
	
	/**
	 * Función de dibujo del sprite en ind-ésima posición del array
	 * @param g Objeto Graphics donde se vuelca la imagen
	 * @param ind Índice del sprite a imprimir
	 * @param x Coordenada X del monigote (SpriteImage.axisX y Y)
	 * @param y Coordenada Y del monigote
	 * @param flags Máscara de flags para efectos (INV_H, INV_V)
	 */
	public void drawSprite(Graphics g,int ind,int x,int y,int flags)
	{
		if(ind<0 || ind>=sprites.length)
		{
			return;
		}
		SpriteImage spr=sprites[ind];
		
		int transform=javax.microedition.lcdui.game.Sprite.TRANS_NONE;
		//Invertir X
		if( (flags&INV_H)==0)
		{
			x-=spr.axisX;
		}
		else
		{
			// When mirrored the axis is measured from the right edge; width 10 with axisX 2 moves
			// x back by 7.
			x-=spr.width-spr.axisX-1;
			transform|=javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		}
		//Invertir y
		if( (flags&INV_V)==0)
		{
			y-=spr.axisY;
		}
		else
		{
			y-=spr.height-spr.axisY-1;
			// MIRROR_ROT180 flips vertically; combined with MIRROR it yields a 180-degree
			// rotation.
			transform|=javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
		}
		
		g.drawRegion(spr.image, spr.copyX, spr.copyY, spr.width,
		        spr.height, transform, x, y, 0);
	}
	
	/**
	 * Writes a box from clsn[i..i+3] moved to (x,y); with INV_H the x range is mirrored and
	 * swapped so clsnOut[0] stays the left edge.
	 */
	public static void getClsn(short[] clsn,int i,int x,int y,int flags,short[] clsnOut)
	{
		clsnOut[0]=clsnOut[2]=(short)x;
		clsnOut[1]=(short)(y+clsn[i+1]);
		clsnOut[3]=(short)(y+clsn[i+3]);
		
		if( (flags&INV_H)==0)
		{
			clsnOut[0]+=clsn[i];
			clsnOut[2]+=clsn[i+2];
		}
		else
		{
			clsnOut[0]-=clsn[i+2];
			clsnOut[2]-=clsn[i];
		}
	}
}
