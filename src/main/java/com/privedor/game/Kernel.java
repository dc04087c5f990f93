/*
 * Runs a MIDP game on a single Canvas made by createInstance, whose thread calls the current
 * GameSection's doFrame, repaints, and sleeps to hold a frame period of frameTicks milliseconds.
 * Sections change only inside that loop between frames, taking the target that setGameSection
 * records, and gameSectionOk holds back painting, frames and key forwarding while a change is
 * pending. Key events are looked up in a table loaded from /keymap.bin and kept as bits in
 * keyStatus. The remaining methods are thin helpers over MMAPI players, tones, vibration, record
 * stores and classpath resources.
 */
package com.privedor.game;

import com.privedor.debug.Debug;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Kernel extends Canvas implements Runnable {
	
	public static final int VERSION = 768;
	
	/**
	 * Set by createInstance and cleared when the run loop ends.
	 */
	public static Kernel instance;
	
	// Main thread
    public Thread thread;
    /**
     * Whether leaving the loop also destroys the MIDlet; the constructor sets it to true and
     * stop(boolean) overrides it.
     */
    private boolean bExitApp;
    private MIDlet midlet;

    // Thread control
    private boolean bStop;
    /**
     * Set by pause and hideNotify; while true the loop skips doFrame but keeps repainting.
     */
    public boolean bPause;      // Pausa
    /**
     * Follows the Canvas show and hide notifications; while false the loop runs no frames and no
     * repaints.
     */
    public boolean bVisible;	// Visible
    
    // Keyboard status
    static final int KEYMAP_SIZE = 19;
	/**
	 * Key codes indexed by the K_ constants and stored as positive values; entries 15 to 18 are
	 * diagonal keys that set two direction bits.
	 */
	public short keyMap[];
	/**
	 * Bit i is set while the key at K_ index i is held; indices 0 to 14 fit below the short's sign
	 * bit.
	 */
	public short keyStatus;

	// Key aliases
	public static final byte K_UP  			= 0;
	public static final byte K_DOWN  		= 1;
	public static final byte K_LEFT  		= 2;
	public static final byte K_RIGHT 		= 3;
	public static final byte K_A     		= 4;
	public static final byte K_B     		= 5;
	public static final byte K_C     		= 6;
	public static final byte K_D     		= 7;
	public static final byte K_CUP  	 	= 8;
	public static final byte K_CDOWN 		= 9;
	public static final byte K_CLEFT 		= 10;
	public static final byte K_CRIGHT		= 11;
	public static final byte K_CFIRE 		= 12;
	public static final byte K_SK_LEFT		= 13;
	public static final byte K_SK_RIGHT		= 14;
	/**
	 * OK and CANCEL share indices with the left and right softkeys, so they read the same keys.
	 */
	public static final byte K_OK     		= 13;
	public static final byte K_CANCEL		= 14;
	public static final byte K_UP_LEFT		= 15;
	public static final byte K_UP_RIGHT		= 16;
	public static final byte K_DOWN_LEFT	= 17;
	public static final byte K_DOWN_RIGHT	= 18;

	// Key status
	public static final int KST_UP  		= 1<<0;
	public static final int KST_DOWN  		= 1<<1;
	public static final int KST_LEFT  		= 1<<2;
	public static final int KST_RIGHT 		= 1<<3;
	public static final int KST_A     		= 1<<4;
	public static final int KST_B     		= 1<<5;
	public static final int KST_C     		= 1<<6;
	public static final int KST_D     		= 1<<7;
	public static final int KST_CUP  	 	= 1<<8;
	public static final int KST_CDOWN 		= 1<<9;
	public static final int KST_CLEFT 		= 1<<10;
	public static final int KST_CRIGHT		= 1<<11;
	public static final int KST_CFIRE 		= 1<<12;
	public static final int KST_SK_LEFT		= 1<<13;
	public static final int KST_SK_RIGHT	= 1<<14;
	public static final int KST_OK     		= 1<<13;
	public static final int KST_CANCEL		= 1<<14;
    
    // Sound flags
    public static final byte  SND_LOOP  		= 1;
    /**
     * A loop count of -1 makes an MMAPI Player loop until it is stopped.
     */
    public static final int SND_INFINITE_LOOP	= -1;
    
    // Performance
    public long frameTicks;
    
    /**
     * The section whose frames run now; only the run loop assigns it.
     */
    public GameSection gameSection;
    /**
     * Target recorded by setGameSection and applied by the run loop at the end of an iteration.
     */
    private GameSection nextGameSection;
    /**
     * True when the current section already had resourcesLoaded set on entry; leaving such a
     * section does not free its resources, because the kernel did not load them.
     */
    private boolean gsResourcesLoaded;
    /**
     * False from setGameSection until the loop finishes the change; paint, doFrame and key
     * forwarding skip the section meanwhile.
     */
    private boolean gameSectionOk;
    
    // Doble buffer
    private boolean bDoubleBuffered;
    /**
     * Offscreen image used only when the platform does not double buffer; it is created on the
     * first paint.
     */
    private Image backBuffer;
    private Graphics backBuffer_g;
    
    private static final String IMG_EXT = ".png";


/** INIT. MANAGER ************************************************************/
    
    private Kernel(MIDlet midlet) {
		showKernelInfo();
		
    	// Init. main thread control vars
		this.midlet = midlet;
    	this.bExitApp = true;
    	this.bStop = false;
    	this.bPause = false;
    	this.bVisible = true;
		
		// Key status
		this.keyStatus = 0;

		// Performance
		this.frameTicks = 66;
		
		// Fullscreen
		setFullScreenMode(true);
    	
    	// Doble buffer
    	this.bDoubleBuffered = isDoubleBuffered();
		
		// Inicializamos el teclado
		log("Kernel: Cargando keymap.bin... ");
		// The layout depends on the file length: 19 bytes give one signed byte per key, 38 bytes
		// give one big-endian short per key, and any other length leaves every entry at 0.
		keyMap = new short[KEYMAP_SIZE];
		byte keyBytes[] = loadResource("/keymap.bin");
		switch(keyBytes.length) {
			case 19: {	// 1 byte por tecla
				logln("ok (bytes)");
				for(int i=0;i<KEYMAP_SIZE;i++) this.keyMap[i] = keyBytes[i];
			} break;
			case 38: {	// 2 bytes por tecla
				logln("ok (shorts)");
				int i, j;
				// Byte j is the high byte and byte j + 1 the low one, and masking the low byte
				// keeps its sign from spreading: 0xFF and 0xC4 give (short)0xFFC4, which is -60.
				for(i=j=0;i<KEYMAP_SIZE;i++, j+=2)
					this.keyMap[i] = (short)((keyBytes[j] << 8) | (keyBytes[j + 1] & 0xFF));
			} break;
			default: {
				logln("ERROR, tamaño incorrecto.");
			} break;
		}
		keyBytes = null;
		// Negative codes become positive to match keyPressed and keyReleased, which negate
		// negative codes before the lookup; the -60 above is stored as 60.
		for(int i=0;i<keyMap.length;i++)
			if(keyMap[i] < 0) keyMap[i] = (short)-keyMap[i];
		
		this.gameSectionOk = false;
		
    }
    
    public static void log(final String text) {
    	System.out.print(text);
    }
    
    public static void logln() {
    	System.out.println();
    }
    
    public static void logln(final String text) {
    	System.out.println(text);
    }
    
    private void showKernelInfo() {
		logln();
		// VERSION keeps the major number in its high byte and the minor in its low byte, so a
		// value of 0x0102 would print v1.2.
		logln("*** Kernel v" + (VERSION>>8) + '.' + (VERSION&255) + " ***");
		log("Plataforma: "); logln("MIDP 2.0");
		log("Sonido: "); logln("MMAPI");
		log("MainLoop: "); logln("Thread");
		log("Códigos del teclado: "); logln("positivos");
		log("Softkey aceptar: "); logln("izquierda");
		log("Simular softkeys (Command): "); logln("NO");
		System.out.print("Simular puntero: "); logln("NO");
		System.out.print("Forzar doble buffer: "); logln("NO");
		System.out.print("Forzar ancho: "); logln("NO");
		System.out.print("Forzar alto: "); logln("NO");
		logln("**************************");
		logln();
    }
    
    private void showError(final String msg) {
    }
    
    /**
     * Builds the kernel, makes it the displayed screen and starts run on a new thread.
     */
    public static Kernel createInstance(final MIDlet midlet) {
    	instance = new Kernel(midlet);
		Display.getDisplay(midlet).setCurrent(instance);
		instance.thread = new Thread(instance);
		instance.thread.start();
		return instance;
    }
    
    public void setClip(final Graphics g, final int x, final int y, final int width, final int height) {
    	g.setClip(x, y, width, height);
    }
    
   // ---------------------------------------------------------------
	protected void paint(Graphics g) {
		// paint returns at once while gameSectionOk is false, that is, from setGameSection until
		// the loop completes the change.
		if(!this.gameSectionOk) return;
    	
	    // Pintamos la sección actual
	    if(bVisible && gameSection != null) {
	    	
	    	// When the platform double buffers, the section draws straight to the screen graphics.
	    	if(bDoubleBuffered) {
	    		// El dispositivo ya tiene doble buffer
	    		gameSection.paint(g);
	    	} else {
	    		
	    		// Necesitamos hacer el doble buffer nosotros
	    		if(backBuffer == null) {
					System.out.println("Kernel: Creando doble buffer");
					// The buffer is sized to the canvas on first use and kept afterwards.
					backBuffer = Image.createImage(getWidth(), getHeight());
					backBuffer_g = backBuffer.getGraphics();
	    		}
    			gameSection.paint(backBuffer_g);
    			// MIDP treats anchor 0 as TOP|LEFT, so the buffer covers the canvas from its
    			// origin.
    			g.drawImage(backBuffer, 0, 0, 0);
	    	    
	    	}
	    	
			// Debug.draw gets the screen graphics after the section has drawn.
			Debug.draw(g);
	    }
	}

	// ---------------------------------------------------------------
	public void run() {
		long tmr;

		// Each pass runs one frame, paints, waits out the frame period, then applies any pending
		// section change.
		while(!bStop) {
		    
		    // While hidden the loop only idles in 1 ms sleeps, but it still performs section
		    // changes below.
		    if(bVisible) { // Si no hay foco no hacemos otra cosa
			    
				// Main Loop
				tmr = System.currentTimeMillis();

				// Exceptions from doFrame are printed and swallowed, so one bad frame does not end
				// the loop.
				if(!bPause && gameSection != null) 
				{try{
					if(this.gameSectionOk) gameSection.doFrame();
				} catch(Exception e) { e.printStackTrace(); }}
				
				repaint();
				// serviceRepaints makes the requested paint finish before the frame time is
				// measured.
				serviceRepaints();
				// The sleep fills the rest of the period: with frameTicks 66 and a 20 ms frame it
				// sleeps 46 ms, and a frame of 66 ms or longer gets no sleep.
				if((tmr = (System.currentTimeMillis() - tmr)) < frameTicks) {
					try {
						Thread.sleep(frameTicks - tmr);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	
		    } else {
		    	
		    	try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	
		    }
		    
		    // Changes run here on the loop thread between frames, so ending one section and
		    // initialising the next do not overlap a doFrame call.
		    if(this.gameSection != this.nextGameSection) {
		    	
		    	this.gameSectionOk = false;
				
				if(this.gameSection != null) {
					this.gameSection.endSection();
			    	// Resources are freed only if the kernel loaded them when the section began; a
			    	// section that arrived with resourcesLoaded set keeps its resources for
			    	// whoever loaded them.
			    	if(!gsResourcesLoaded)
			    		this.gameSection.freeResources();
				}
				
		    	if((this.gameSection = this.nextGameSection) != null) {
		    		// Records whether the section arrived loaded before loading it, which decides
		    		// the freeing step when the section is left.
		    		if(!(this.gsResourcesLoaded = this.gameSection.resourcesLoaded))
		    			this.gameSection.loadResources();
		    		// A hidden canvas gets show(false) right after initSection returns true, so
		    		// the new section starts in the hidden state.
		    		if(this.gameSection.initSection()) {
		    			if(!this.bVisible) this.gameSection.show(false);
			    	}
		    	}
				
				// Set even when the new section is null or initSection returned false, so that
				// section still receives frames, paints and keys.
				this.gameSectionOk = true;
				
		    }
			
		}
		
		if(!bStop) return;
		
		// Leaves the object unpaused and not stopping once the loop has ended.
		bPause	= false;	// Restauramos las flags
		bStop	= false;
		
		// Destruimos el MIDlet si se pidió salir de la aplicación
		if(bExitApp) midlet.notifyDestroyed();
		// instance is cleared last, whether or not the MIDlet was destroyed.
		instance = null;

	}
	
	
	// ---------------------------------------------------------------
	public final synchronized void stop(boolean exitApp) {
		setGameSection(null);
		bExitApp = exitApp;
		bStop = true;		// Flag de salida del bucle
	}
	
	// ---------------------------------------------------------
	public final synchronized void stop() {
		stop(true);
	}
	
	// ---------------------------------------------------------
	public synchronized void setGameSection(GameSection gameSection) {
		this.gameSectionOk = false;
		this.nextGameSection = gameSection;
	}
	
	// ---------------------------------------------------------
	// Gestión del teclado
	// ---------------------------------------------------------

	// Método de Canvas al pulsar una tecla
	protected void keyPressed(int keyCode) {
		// Negative codes become positive to match the table, which the constructor stores as
		// positive values.
		if(keyCode < 0) keyCode = -keyCode;
		
		boolean kOk = false;
		
		// Indices 14 down to 0 are checked and the first match ends the search, so a code listed
		// twice sets only the higher index's bit: a code at both K_A and K_OK sets only KST_OK.
		for(byte i=14;i>=0;i--)
			if(keyCode == keyMap[i]) {
				this.keyStatus |= (1<<i);
				kOk = true;
				break;
			}
		
		// Diagonal entries 15 to 18 are tried only when no direct key matched, and each sets two
		// direction bits; the K_UP_LEFT code sets KST_UP | KST_LEFT.
		if(!kOk) {
			if(keyCode == this.keyMap[K_UP_LEFT]) // Aliases para las diagonales
				this.keyStatus |=  KST_UP | KST_LEFT;
			else if(keyCode == this.keyMap[K_UP_RIGHT])
				this.keyStatus |=  KST_UP | KST_RIGHT;
			else if(keyCode == this.keyMap[K_DOWN_LEFT])
				this.keyStatus |=  KST_DOWN | KST_LEFT;
			else if(keyCode == this.keyMap[K_DOWN_RIGHT])
				this.keyStatus |=  KST_DOWN | KST_RIGHT;
		}
		
		// The positive code goes to the section after keyStatus is updated, and only when the
		// canvas is visible and no change is pending.
		if(bVisible && gameSectionOk && gameSection != null) gameSection.keyPressed(keyCode);
	}
	
	// ---------------------------------------------------------
	// Método de Canvas al liberar una tecla
	protected void keyReleased(int keyCode) {
		if(keyCode < 0) keyCode = -keyCode;
		
		boolean kOk = false;
		
		for(byte i=14;i>=0;i--)
			if(keyCode == keyMap[i]) {
				// Release uses the same lookup order, so releasing a diagonal clears both of its
				// direction bits even if one of those directions is also held by its own key.
				this.keyStatus &= ~(1<<i);
				kOk = true;
				break;
			}
		
		if(!kOk) {
			if(keyCode == this.keyMap[K_UP_LEFT]) // Aliases para las diagonales
				this.keyStatus &=  ~ (KST_UP | KST_LEFT);
			else if(keyCode == this.keyMap[K_UP_RIGHT])
				this.keyStatus &=  ~ (KST_UP | KST_RIGHT);
			else if(keyCode == this.keyMap[K_DOWN_LEFT])
				this.keyStatus &=  ~ (KST_DOWN | KST_LEFT);
			else if(keyCode == this.keyMap[K_DOWN_RIGHT])
				this.keyStatus &=  ~ (KST_DOWN | KST_RIGHT);
		}
		
		if(bVisible && gameSectionOk && gameSection != null) gameSection.keyReleased(keyCode);
	}

	// ---------------------------------------------------------
	// Método de Canvas al repetir una tecla
	protected void keyRepeated(int keyCode) {}
	
	// ---------------------------------------------------------
	// Retorna la posición (X,Y) del puntero
	public int getCursorX() { return 0; }
	public int getCursorY() { return 0; }
	
	// ---------------------------------------------------------
	// Retorna el desplazamiento (DX,DY) del puntero
	public int getCursorMovX() { return 0; }
	public int getCursorMovY() { return 0; }
	
	// ---------------------------------------------------------
	public void setCursorPos(int x, int y) {}
	
	// ---------------------------------------------------------
	// Devuelve el estado de una tecla (true == presionada)
	public final boolean getKeyPressedStatus(final int keyID) {
		// keyID is a K_ index from 0 to 14; diagonals are read through their two direction
		// indices.
		return ((this.keyStatus & (1<<keyID)) != 0);
	}
	
	// ---------------------------------------------------------
	// Establece el estado de una tecla (para simular pulsaciones)
	public final void setKeyPressedStatus(final int keyID, final boolean pressed) {
		// Touches the same bit that keyPressed and keyReleased use, so getKeyPressedStatus sees a
		// simulated press as a real one, but the section is not called.
		if(pressed) this.keyStatus |= (1<<keyID);
		else this.keyStatus &= ~(1<<keyID);
	}
	
/** MAIN LOOP ****************************************************************/
	
	// ---------------------------------------------------------
	// Activa o desactiva la pausa
	public synchronized void pause(boolean bPause) {
		// Pausing only skips doFrame; the loop still repaints and changes sections.
		this.bPause = bPause;
	}
	
	// ---------------------------------------------------------
	protected void hideNotify() {
	    // Hiding both hides and pauses, and the loop then idles with no frames or repaints.
	    bVisible = false;
	    bPause = true;
	    // The section is told only when no change is pending.
	    if(gameSectionOk && gameSection != null) gameSection.show(false);
	}

	// ---------------------------------------------------------
	protected void showNotify() {
	    bVisible = true;
	    // With an active section, bPause stays as hideNotify left it, and frames resume only after
	    // a pause(false) call; with no section it is cleared here.
	    if(gameSectionOk && gameSection != null) gameSection.show(true);
	    else bPause = false;
	}
	
	// ---------------------------------------------------------
	// SOUND
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public void setSoundVolume(final Object sound, final int volume) {
		// sound must be a Player from openSound; the level uses the VolumeControl range 0 to 100,
		// and players without that control are left unchanged.
		final VolumeControl vc = (VolumeControl)((Player)sound).getControl("VolumeControl");
		if(vc != null) vc.setLevel(volume);
	}
	
	// ---------------------------------------------------------
	public Object openSound(final String soundName, final String type) {
		// Returns an unrealized Player, or null when the resource is missing or no player can be
		// created.
		Player sound = null;
		try {
			final InputStream is = getClass().getResourceAsStream(soundName);
			if(is != null) sound = Manager.createPlayer(is, type);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return sound;
	}
	
	// ---------------------------------------------------------
	public void closeSound(final Object sound) {
		if(sound != null) {
			// stopSound also deallocates the player before close releases it.
			stopSound(sound);
			((Player)sound).close();
		}
	}

	// ---------------------------------------------------------
	public void playSound(final Object sound, final int flags) {
		// SND_LOOP in flags selects endless looping and anything else plays once: flags 1 gives a
		// loop count of -1, and flags 0 gives 1.
		playSound(sound, ((flags & SND_LOOP) != 0) ? SND_INFINITE_LOOP : 1, flags);
	}
	
	// ---------------------------------------------------------
	public void playSound(final Object sound, final int loopCount, final int flags) {
		if(sound == null) return;
		final Player p = (Player)sound;
		// A player that has already started is left alone, so repeated calls neither restart it
		// nor change its loop count.
		if(p.getState() != Player.STARTED)
			try {
				// MMAPI allows setLoopCount only on a player that is not started, which the state
				// check above ensures.
				p.setLoopCount(loopCount);
				// prefetch reacquires what stopSound's deallocate released before start.
				p.prefetch();
				p.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
	}

	// ---------------------------------------------------------
	public void stopSound(final Object sound) {
		if(sound != null) {
			try {
				((Player)sound).stop();
				((Player)sound).deallocate();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------
	// MUSIC
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public Object openMusic(final String musicName, final String type) {
		// Music shares the Player handling used for sounds.
		return openSound(musicName, type);
	}
	
	// ---------------------------------------------------------
	public void closeMusic(final Object music) {
		closeSound(music);
	}
	
	// ---------------------------------------------------------
	public void playMusic(final Object music, final int flags) {
		playSound(music, flags);
	}
	
	// ---------------------------------------------------------
	public void playMusic(final Object music, final int loopCount, final int flags) {
		playSound(music, loopCount, flags);
	}
	
	// ---------------------------------------------------------
	public void stopMusic(final Object music) {
		stopSound(music);
	}
	
	// ---------------------------------------------------------
	// TONE
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public void playTone(final int note, final int duration, final int volume) {
		try {
			// Manager.playTone takes a MIDI note number, a duration in milliseconds and a volume
			// from 0 to 100; failures are printed and ignored.
			Manager.playTone(note, duration, volume);
		} catch(MediaException e) {
			e.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------
	// VIBRATE
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public void vibrate(final int duration) {
		// Display.vibrate takes milliseconds; its result, which tells whether vibration happened,
		// is ignored.
		Display.getDisplay(midlet).vibrate(duration);
	}

	// ---------------------------------------------------------
	// UTILS
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public static void writeInt(final int value, final byte[] bytes, final int offset) {
		// Big-endian: 0x12345678 is written as 0x12, 0x34, 0x56 and 0x78 at offset through offset
		// + 3.
		bytes[offset]   = (byte)(value>>>24);
		bytes[offset+1] = (byte)(value>>>16);
		bytes[offset+2] = (byte)(value>>>8);
		bytes[offset+3] = (byte)value;
	}

	// ---------------------------------------------------------
	public static int readInt(final byte[] bytes, final int offset) {
		// Masking each byte stops sign extension: bytes 0, 0, 0, 0x80 read as 128, whereas without
		// the mask the byte -128 would set every higher bit.
		return (bytes[offset] & 0xFF) << 24
		| (bytes[offset+1] & 0xFF) << 16
		| (bytes[offset+2] & 0xFF) << 8
		| (bytes[offset+3] & 0xFF);
	}

	// ---------------------------------------------------------
	public static byte[][] loadRMS(final String name, final int offset) {
		return loadRMS(name, offset, 0);
	}

	// ---------------------------------------------------------
	public static byte[][] loadRMS(final String name, final int offset, final int size) {
		byte[][] data = null;
		try {
			// Opening with createIfNecessary false throws when the store does not exist, and the
			// catch turns that into a null result.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			final int n = rs.getNumRecords();
			data = new byte[n][];
			// Record IDs start at 1, so record i + 1 fills data[i]; if any ID from 1 to n is
			// missing, the exception makes the whole result null.
			for(int i=0;i<n;i++) data[i] = rs.getRecord(i + 1);
			rs.closeRecordStore();
		} catch(Exception e) { data = null; }
		return data;
	}

	// ---------------------------------------------------------
	public static void saveRMS(final String name, final byte[][] data, final int offset) {
		// Any failure is caught and ignored, so the caller gets no signal that the save did not
		// happen.
		try {
			// Creates the store on the first save.
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// data[i] goes to record i + 1: it is appended while the store holds fewer records,
			// otherwise it is overwritten; records beyond data.length stay as they were.
			for(int i=0;i<data.length;i++) 
				if(rs.getNumRecords() < i + 1)
					rs.addRecord(data[i], 0, data[i].length);
				else
					rs.setRecord(i + 1, data[i], 0, data[i].length);
			rs.closeRecordStore();
		} catch(Exception e) {}
	}

	// ---------------------------------------------------------
	// LOADERS
	// ---------------------------------------------------------

	// ---------------------------------------------------------
	public int getResourceIndex(final String resourceName) {
		return -1;
	}

	// ---------------------------------------------------------
	public int getResourcePosition(final String resourceName) {
		return -1;
	}

	// ---------------------------------------------------------
	public int getResourceSize(final String resourceName) {
		return -1;
	}

	// ---------------------------------------------------------
	public DataInputStream getResourceStream(final String resourceName) {
		DataInputStream dis = null;
		// Returns null when the resource is absent; the caller closes the stream.
		final InputStream is = getClass().getResourceAsStream(resourceName);
		if(is != null) dis = new DataInputStream(is);
		return dis;
	}

	// ---------------------------------------------------------
	public static final void readStreamData(final InputStream is, final byte[] b, int offset, int length) throws IOException {
		int read;
		// read may return fewer bytes than asked, hence the loop; the stream ending first is an
		// EOFException.
		while(length > 0) {
			read = is.read(b, offset, length);
			if(read < 0) throw new EOFException();
			offset += read;
			length -= read;
		}
	}

	// ---------------------------------------------------------
	public byte[] loadResource(final String resourceName) {
		// Stays null for a missing or empty resource.
		byte[] b = null;
		int bytesRead;
		final InputStream is = getClass().getResourceAsStream(resourceName);
		if(is != null) {
			try {
				// Each read adds one chunk of up to 1024 bytes and copies the earlier bytes into a
				// new array; a 2500-byte resource read in full chunks grows by 1024, 1024 and 452.
				final byte[] buf = new byte[1024];
				while((bytesRead = is.read(buf)) != -1) {
					// Redimensionamos
					final int bl = (b != null) ? b.length : 0;
					final byte[] aux = new byte[bl + bytesRead];
					if(b != null) System.arraycopy(b, 0, aux, 0, b.length);
					System.arraycopy(buf, 0, aux, bl, bytesRead);
					b = aux;
				}

				is.close();

			} catch(IOException e) {
				// On a read error the bytes gathered before it are returned.
				e.printStackTrace();
			}
		}
		return b;
	}


	// ---------------------------------------------------------
	public Image loadImage(String imageName) {
		Image image = null;
		// Names are made absolute from the classpath root and get the .png extension, so "title"
		// loads /title.png.
		if(imageName.charAt(0) != '/') imageName = "/" + imageName;
		imageName += Kernel.IMG_EXT;
		try {				
			// Returns null when the image cannot be read.
			image = Image.createImage(imageName);
		} catch(IOException e) {
	    	e.printStackTrace();
	    }
		return image;
	}

	// ---------------------------------------------------------
	public Image[] loadImages(final String firstImage, final int numImages) {
		return null;
	}

}
