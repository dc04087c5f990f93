package talrovex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gestor de animaciones en formato PriveDor.
 * 
 * Cada frame ocupa 4 shorts en Animation.frames:
 * 0 Sprite
 * 1 dx
 * 2 dy
 * 3 Duracion en FPS (byte bajo) y flags (byte alto):
 *     - INV_H            Invertir horizontal
 *     - INV_V            Invertir vertical
 *     - NOREMOVE         No borrar
 *     - STILL            Parar
 *     - CHANGE_ANIMATION Cambiar animación del sprite
 */
public class ANIManager {
    /*
     * Flags de los frames
     */
    public static final byte INV_H=0x1;
    /**
     * Bits 0 and 1 of the flags byte match SPRManager.INV_H and INV_V, so the low bits can be
     * passed straight to drawSprite.
     */
    public static final byte INV_V=0x2;
    public static final byte NOREMOVE=0x10;
    public static final byte STILL=0x20;
    public static final byte CHANGE_ANIMATION=0x40;
    //Referencia al SPRManager
    public SPRManager sprman;
    //Listado de animaciones
    public Animation []animations;
    
    /**
     * Carga un archivo ANI en formato PriveDor
     * @param fileName Nombre del archivo (con ruta) *.ANI
     * @param sprman SPRManager con el que traducir los ids de sprite a índices (puede ser null)
     * 
     * @throws IOException
     * 
     * @return this; sin animaciones cargadas si no encuentra el archivo
     */
    public ANIManager load(String fileName,SPRManager sprman) throws IOException
    {
    	this.sprman=sprman;
		InputStream is;
		DataInputStream dis;
		
		if( (is=getClass().getResourceAsStream(fileName)) != null )
		{
			dis=new DataInputStream(is);
			// The count is a signed short, so a file with more than 32767 animations gives a
			// negative size and the array allocation throws.
			int numAni=dis.readShort();
			animations=new Animation[numAni];
			for(int i=0;i<numAni;i++)
			{
				Animation ani=new Animation();
				ani.id=dis.readShort();
				ani.loop=dis.readByte();
				int numFrames=dis.readShort();
				if(numFrames>0)
				{
					// Each frame takes four shorts, so numFrames<<2 is the array length; 3 frames
					// give 12 entries.
					ani.frames=new short[numFrames<<2];
					for(int j=0,k=0;j<numFrames;j++,k+=4)
					{
						//Imagen
						ani.frames[k]=dis.readShort();
						// Without a SPRManager the first short keeps the sprite id from the file;
						// with one it becomes an index, or -1 if the id is not loaded.
						if(sprman!=null)
							ani.frames[k]=(short)sprman.findSprite(ani.frames[k]);
						//Ajustes
						ani.frames[k+1]=dis.readShort();
						ani.frames[k+2]=dis.readShort();
						
						byte time=dis.readByte(),flags=dis.readByte();
						
						// Packs duration in the low byte and flags in the high byte; time 5 with
						// flags 0x11 gives 0x1105. The mask keeps a negative time byte from
						// filling the high bits.
						ani.frames[k+3]=(short) ((time&0xFF)| (flags<<8 & 0xFF00));
					}
				}// for
				
				animations[i]=ani;
			} // for										
			
			// If a read fails the exception propagates before this close and the stream stays
			// open.
			dis.close();										
		}
		return this;
    }
    
    public void unload()
    {
    	if(animations!=null)
    	{
    		for(int i=animations.length-1;i>=0;i--)
    		{
    			animations[i].frames=null;
    			animations[i]=null;
    		}
    		animations=null;
    	}
    	sprman=null;
    }
    
    /**
     * Returns the index of the last animation with this id, or -1 if none matches; it throws if
     * nothing has been loaded.
     */
    public int findAnimation(int id)
    {
    	int i;
    	for(i=animations.length-1;i>=0;i--)
    		if(animations[i].id==id)
    			break;
    	
    	return i;
    }
}
