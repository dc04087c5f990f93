/*
 * Base for the screens that Kernel runs: subclasses supply initSection, doFrame and paint, and the
 * other hooks do nothing by default. loadResources and freeResources only toggle resourcesLoaded,
 * which Kernel reads to decide whether it must free a section's resources.
 */
package com.privedor.game;

import javax.microedition.lcdui.Graphics;

public abstract class GameSection {
	
	protected boolean resourcesLoaded = false;

	public abstract boolean initSection();
	
	public void endSection() {}
	
	public void loadResources() {
		resourcesLoaded = true;
	}
	
	public void freeResources() {
		resourcesLoaded = false;
	}
	
	public void show(boolean bShow) {}
	
	public void keyPressed(int keyCode) {}
	public void keyReleased(int keyCode) {}
	
	protected boolean navigationMovement(int dx, int dy, int action, int time) {
		return false;
	}
	
	protected boolean navigationClick(int action, int time) {
		return false;
	}
	
	protected boolean navigationUnclick(int action, int time) {
		return false;
	}
	
	public abstract void paint(Graphics g);

	public abstract void doFrame();

}
