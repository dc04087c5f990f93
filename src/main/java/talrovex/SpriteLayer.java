package talrovex;

import app.App;

import javax.microedition.lcdui.Graphics;

/**
 * Capa de sprites. Gestiona un conjunto de sprites estáticos y animados, y se complementa con SPRManager y
 * ANIManager.
 * 
 */
public class SpriteLayer {
	
	/** Código vacío. */
	public static final int COD_EMPTY = -1;

	/** Código reservado. */
	public static final int COD_RESERVED = -2;

	/** Número máximo de sprites en la capa. */
	public int maxSprites;

	/** Sprites de la capa. */	
	public Sprite[] sprites;

	/** Posición Y base de la capa. Se suma a la posición Y de todos los sprites. */
	public int y0;	

	/**
	 * Constructor por defecto.
	 * @param maxSprites número máximo de sprites en la capa.
	 */	
	public SpriteLayer(int maxSprites) {
		// Slot status: 0 is free, 1 is taken but not drawn, 2 is active (moved, animated and
		// drawn). Every slot starts free.
		this.maxSprites = maxSprites;
		sprites = new Sprite[maxSprites];
		for (int i = 0; i < maxSprites; i++) {
			sprites[i] = new Sprite();
			sprites[i].status = Sprite.SPR_EMPTY;
		}
	}

	/**
	 * Destructor. Libera todos los sprites.
	 */
	public void clear() {
		// After this the layer has no array, so it cannot be used again without a new instance.
		if (sprites != null) {
			for (int i = 0; i < maxSprites; i++) sprites[i] = null;
			sprites = null;
		}
	}

	/**
	 * Añadir un sprite estático. Si se pasa un índice de sprite explícito el sprite se ubica en esa posición, en otro
	 * caso se busca en la capa un hueco libre y se ubica ahí el sprite. Si no hay espacio libre el método devuelve
	 * un error.
	 * @param sprman gestor de sprites.
	 * @param ind índice de la posición en la capa, o -1 para buscar libre.
	 * @param id id del sprite en el gestor de sprites, o -1 para un sprite vacío.
	 * @param x coordenada X de la posición del sprite en pantalla.
	 * @param y coordenada Y de la posición del sprite en pantalla.
	 * @param flags información de render del sprite (Sprite.MASK_FXY, ...).
	 * @param code código definido por usuario para el sprite.
	 * @return índice del sprite en la capa, o -1 si no hay espacio libre.
	 */
	public int addSprite(SPRManager sprman, int ind, int id, int x, int y, int flags, int code) {
		// Buscar espacio libre
		if (ind == -1) {
			// Buscar un hueco libre en la capa
			for (ind = 0; ind < maxSprites; ind++)
				if (sprites[ind].status == Sprite.SPR_EMPTY) break;

			// Si no hay espacio en la capa, devolver error
			if (ind >= maxSprites) return -1;
		}

		// Asignar un nuevo sprite
		if (ind != -1) {
			// An explicit index overwrites whatever occupies that slot, without checking its
			// status.
			Sprite spr = sprites[ind];
			// An id of -1 takes the slot with status 1, so it is reserved but never drawn or
			// moved.
			if (id == -1) {
				spr.status = Sprite.SPR_RESERVED;
				spr.ind = -1;	// Sprite vacío
			} else {
				spr.status = Sprite.SPR_OK;
				spr.ind = (short)sprman.findSprite(id);
			}
			spr.sprman = sprman;
			spr.ani = null;
			// Stored with 8 fractional bits, the same format moveSpriteTo, nextFrame and setMoveTo use.
			spr.x = x << 8;
			spr.y = y << 8;
			spr.dy = spr.dx = 0;
			spr.flags = (byte)flags;
			spr.code = (short)code;
		}

		// Devolver el índice del sprite insertado en la capa
		return ind;
	}

	/**
	 * Añadir un sprite animado. Si se pasa un índice de sprite explícito el sprite se ubica en esa posición, en otro
	 * caso se busca en la capa un hueco libre y se ubica ahí el sprite. Si no hay espacio libre el método devuelve
	 * un error.
	 * @param animan gestor de animaciones.
	 * @param ind índice de la posición en la capa, o -1 para buscar libre.
	 * @param id id de la animación en el gestor de sprites.
	 * @param x coordenada X de la posición del sprite en pantalla.
	 * @param y coordenada Y de la posición del sprite en pantalla.
	 * @param flags flags de la animación.
	 * @param code código definido por usuario para el sprite.
	 * @param speed velocidad de render de fotogramas.
	 * @return índice del sprite en la capa, o -1 si no hay espacio libre.
	 */
	public short addAnimation(ANIManager animan, int ind, int id, int x, int y, int flags, int code, int speed) {
		// Buscar espacio libre
		if ((ind = addSprite(animan.sprman, ind, 0, x, y, 0, code)) == -1) return -1;

		// Asignar una nueva animación
		changeAnimation(ind, animan, id, flags, code, speed);

		// Devolver el índice del sprite insertado en la capa
		return (short)ind;
	}

	/**
	 * Borrado un sprite (estático o animado).
	 * @param ind índice en la capa del sprite a borrar.
	 */
	public void removeSprite(int ind) {
		// Borrar el sprite de la capa...
		sprites[ind].status = Sprite.SPR_EMPTY;
	}

	/**
	 * Borrado todos los sprites (estáticos o animados).
	 */
	public void removeAllSprites() {
		// Borrar todos los sprites de la capa...
		for (int i = 0; i < maxSprites; i++) 
			sprites[i].status = Sprite.SPR_EMPTY;
	}
	
	/**
	 * Mover un sprite.
	 * @param ind índice en la capa del sprite a mover.
	 * @param dx diferencial base X del movimiento.
	 * @param dy diferencial base Y del movimiento.
	 */
	public void setMove(int ind, int dx, int dy) {
		// Mover el sprite...
		sprites[ind].dx = dx;
		sprites[ind].dy = dy;
	}

	/**
	 * Mover un sprite hacia una ubicación predeterminada.
	 * @param ind índice en la capa del sprite a mover.
	 * @param destX coordenada X destino.
	 * @param destY coordenada Y destino.
	 * @param speed velocidad base de movimiento (píxeles por fotograma).
	 */
	public void setMoveTo(int ind, int destX, int destY, int speed) {
		// Calcular el vector (normalizado) con la dirección de movimiento
		int dX = destX - (sprites[ind].x >> 8);
		int dY = destY - (sprites[ind].y >> 8);
		// A zero delta is replaced by 1 so that the divisions below never divide by zero; the
		// target is then off by one pixel on that axis.
		if (dX == 0) dX = 1;	/** Evita DIV 0 */
		if (dY == 0) dY = 1;	/** Evita DIV 0 */
		// The dominant axis moves at full speed and the other is scaled to keep the direction.
		// Position is 24.8 fixed point. For dX=20, dY=5, speed=2: dx=512 (2 px/frame),
		// dy=(1280/20)*2=128 (0.5 px/frame).
		if (Math.abs(dX) > Math.abs(dY)) {
			sprites[ind].dx = App.sgn(dX) * (speed << 8);
			// The division happens before the multiplication by speed, so the fraction is
			// truncated at one-speed precision.
			sprites[ind].dy = (dY << 8) / Math.abs(dX) * speed;
		} else {
			sprites[ind].dx = (dX << 8) / Math.abs(dY) * speed;
			sprites[ind].dy = App.sgn(dY) * (speed << 8);
		}
	}

	/**
	 * Mover instantáneamente un sprite a una ubicación predeterminada.
	 * @param ind índice en la capa del sprite a mover.
	 * @param x coordenada X destino.
	 * @param y coordenada Y destino.
	 */
	public void moveSpriteTo(int ind, int x, int y) {
		// Mover a la posición...
		sprites[ind].x = x << 8;
		// Stored with 8 fractional bits, the same format nextFrame and setMoveTo use.
		sprites[ind].y = y << 8;
	}

	/**
	 * Cambiar la imagen de un sprite en la capa.
	 * @param ind índice en la capa del sprite a cambiar.
	 * @param id id del sprite en el gestor de sprites.
	 * @param flags información de render del nuevo sprite (Sprite.MASK_FXY, ...).
	 * @param code nuevo código definido por el usuario.
	 */
	public void changeSprite(int ind, int id, int flags, int code) {
		// Coloca la nueva imagen
		sprites[ind].status = Sprite.SPR_OK;
		// Assigning an image cancels any animation and offset, so the sprite becomes static but
		// visible.
		sprites[ind].ind = (short)sprites[ind].sprman.findSprite(id);
		sprites[ind].flags = (byte)flags;
		sprites[ind].code = (short)code;
		sprites[ind].ani = null;
		sprites[ind].fx = sprites[ind].fy = 0;
	}

	/**
	 * Obtener una referencia a la imagen de un sprite.
	 * @param ind índice en la capa del sprite.
	 * @return referencia al sprite.
	 */
	public SpriteImage getSpriteImage(int ind) {
		return sprites[ind].sprman.sprites[sprites[ind].ind];
	}

	/**
	 * Cambiar la animación de un sprite a otra dentro del mismo gestor de animaciones.
	 * @param ind índice en la capa del sprite a cambiar.
	 * @param animan gestor de animaciones.
	 * @param id id de la animación en el gestor de sprites.
	 * @param flags flags de la animación.
	 * @param code nuevo código definido por el usuario.
	 * @param speed velocidad de render de fotogramas.
	 */
	public void changeAnimation(int ind,ANIManager animan, int id, int flags, int code, int speed) {
		// Elegir la nueva animación
		sprites[ind].status = Sprite.SPR_OK;
		sprites[ind].sprman = animan.sprman;
		// Records the animation flags before updateFrameInfo, which reads them to mirror the
		// frame.
		sprites[ind].ani = animan.animations[animan.findAnimation(id)];
		sprites[ind].animFlags = (byte)flags;
		sprites[ind].code = (short)code;
		sprites[ind].speed = (byte)speed;
		sprites[ind].currentFrame = 0;
		
		updateFrameInfo(sprites[ind]);
	}

	/**
	 * Actualiza la información de imagen del sprite animado, una vez que el estado visible ha cambiado. 
	 * @param spr sprite animado a actualizar.
	 */
	private void updateFrameInfo(Sprite spr) {
		// Actualiza la información de imagen
		int off = spr.currentFrame << 2;
		// Each frame takes 4 ints: image index, X offset, Y offset, and a packed word with render
		// flags in bits 8-15 and duration in bits 0-7.
		spr.ind = spr.ani.frames[off];
		// The low two animation bits are XORed with the frame flags, so a mirrored animation
		// inverts each frame's own mirroring.
		spr.flags = (byte)((spr.ani.frames[off + 3] >> 8 & 0xff) ^ (spr.animFlags & 0x03));
		spr.fx = (byte)spr.ani.frames[off + 1];
		spr.fy = (byte)spr.ani.frames[off + 2];
		// Mirroring a frame also negates its offset so the image stays aligned to the anchor.
		if (((spr.animFlags & ANIManager.INV_H) != 0)) spr.fx = (byte)(-spr.fx);	/** Ajustar fx */
		if (((spr.animFlags & ANIManager.INV_V) != 0)) spr.fy = (byte)(-spr.fy);	/** Ajustar fy */

		// Actualiza los tiempos de visualización
		spr._ft = (byte)((spr.ani.frames[off + 3] & 0xff) * spr.speed);
	}

	/**
	 * Buscar siguiente fotograma de todos los sprites animados activos, actualiza también las posiciones de los sprites.
	 */
	public void nextFrame() {
		// Recorrido desde el último sprite hasta el primero
		for (int i = maxSprites - 1; i >= 0; i--) {	
			// Only active sprites move; status 1 sprites keep their position frozen.
			if (sprites[i].status == Sprite.SPR_OK) {				// Un sprite animado
				Sprite spr = sprites[i];
				spr.x += spr.dx; spr.y += spr.dy;					// Mover la posición
				if (spr.ani != null) {								// Estado visible
					// A _ft of -1 never reaches 0, which freezes the current frame.
					if (spr._ft > 0) spr._ft--;						// Contar fotograma
					if (spr._ft == 0) {								// Cambio fotograma
						if (++spr.currentFrame >= (spr.ani.frames.length >> 2)) {
							// With a loop frame the animation never ends; otherwise the high
							// nibble of animFlags chooses what happens at the end.
							if (spr.ani.loop != -1)					// Seguir reproduciendo a partir del fotograma loopFrame
								{spr.currentFrame = spr.ani.loop; updateFrameInfo(spr);}
							else switch (spr.animFlags & 0xf0) {
							case ANIManager.NOREMOVE:
								// The slot stays taken but is no longer drawn or updated.
								spr.status = Sprite.SPR_RESERVED;	// Cambiar a estático para ser borrado
								break;
							case ANIManager.STILL:
								// Steps back to the last valid frame and sets the counter to -1 so
								// it never advances again.
								spr.currentFrame--; spr._ft = -1;	// Repite el último fotograma indefinidamente
								break;																		
							case ANIManager.CHANGE_ANIMATION:
								spr.changeAnimation();				// Cambia de animación
								break;
							default: 								// Liberar el sprite
								spr.status = Sprite.SPR_EMPTY;
							}
						} else 
							updateFrameInfo(spr);
					}
				}
			}
		}
	}

	/**
	 * Pinta los sprites en la capa.
	 * @param g gráficos sobre los que pintar.
	 */
	public void draw(Graphics g) {
		Sprite spr; 

		// Un sprite animado
		for (int i = 0; i < maxSprites; i++)
			if ((spr = sprites[i]).status == Sprite.SPR_OK) 
				spr.sprman.drawSprite(g, spr.ind, spr.fx + (spr.x >> 8), spr.fy + y0 + (spr.y >> 8), spr.flags);
	}
}
