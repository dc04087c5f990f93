package talrovex;

import javax.microedition.lcdui.Image;

/**
 * Entries in clsnList are null for groups with no boxes.
 */
public class SpriteImage
{
	//Identificador
	public short id;
	//Tamaño de la imagen
	public short width,height;
	//Coordenadas del eje central
	public short axisX,axisY;
	//Imagen asociada
	public Image image;
	//En caso de copia, las coordenadas a copiar
	public boolean isCopy;
	/**
	 * For copies, the image comes from the source sprite and copyX/copyY mark the region drawn
	 * from it.
	 */
	public short copyX,copyY;
	
	//Colisiones
	//0 - Defensa
	//1 - Ataque
    public short[][] clsnList;
}
