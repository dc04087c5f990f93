package talrovex;

/**
 * Sprite con los datos de animacion y posicion usados por MoviLibs
 * y deteccion de colisiones (isHitting(sprite)).
 * 
 * No se incluyen funciones para dibujado (depende de las necesidades de cada juego).
 */
public class Sprite
{	
	//Constantes de clase
	public static final byte SPR_EMPTY=0; //Sprite libre
	public static final byte SPR_RESERVED=1; //En fase de carga
	public static final byte SPR_OK=2; //Sprite cargado y listo para usar
	
	public byte status; //Estado del Sprite

	//Managers
	public SPRManager sprman;
	public ANIManager animation;
	
	//Datos miembro
	public int x,y,dx,dy;
	public short ind;
	public byte flags;
	public byte sentido;
	
	public int colisionX,colisionY;
	
	public Animation ani;
	public byte currentFrame; //Índice del frame actual
	public byte fx; //Bandera de animación
	public byte fy; 
	public byte _ft;  //Delay para ajustar la velocidad de animación
	public byte animFlags; //Flags especiales para las animaciones de cada Sprite
	public short code;
	public byte speed;
	// Cajas
	public short[] colision,hit;
	
	protected void changeAnimation(){}

	/**
	 * Comprueba una colisión con otro objeto Sprite, utiliza la información
	 * de ataque (grupo 1) para comprobar el hit con el grupo de defensa (grupo 0)
	 * 
	 * @param spr Objeto Sprite al que se debe comparar
	 * 
	 * @return true si está atacando
	 */
	public boolean isHitting(Sprite spr)
	{
		// Needs hit and colision to be allocated with at least 4 entries before the call.
		short [][]propia=sprman.sprites[ind].clsnList,rival=spr.sprman.sprites[spr.ind].clsnList;
		if(propia!=null && rival!=null)
		{
			//Sin cajas de ataque o de defensa no hay colisión
			short[] attack=propia[1];
			if(attack==null) return false;
			short[] victim=rival[0];
			if(victim==null) return false;
			
			int i,j;
			for(i=attack.length-4;i>=0;i-=4)
			{
				SPRManager.getClsn(attack, i, x, y, sentido, hit);
				for(j=victim.length-4;j>=0;j-=4)
				{
					SPRManager.getClsn(victim, j, spr.x, spr.y, spr.sentido, colision);
					// Overlap test on inclusive edges; touching boxes count as a hit.
					if(hit[2]>=colision[0] && hit[0]<=colision[2] && hit[1]<=colision[3] && hit[3]>=colision[1])
					{
						//Coordenadas hit;
						//Si está invertido, el lado izquierdo es el interior, si no, el derecho
						if(sentido==0)
							colisionX=hit[2];
						else
							colisionX=hit[0];
					
						colisionY=hit[3];
						
						return true;
					}
				}
			}
		}
		return false;
	}
}
