/*
 * Keeps 20 debug lines, each a string or a Watch, and draws them as white outlined text down the
 * top-left of the screen. Watch lines are read when drawn, so they show current values.
 */
package com.privedor.debug;

import com.privedor.game.Kernel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Debug
{
   
	static int   linePtr		= 0;
	/**
	 * Slot i is drawn at y = i times the font height; linePtr is the next slot an append fills.
	 */
	static Object[] lines= new Object[20];
	private static final Font font 			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static final void _draw_outline_text(Graphics g, String text, int x, int y)
	{
        g.setColor(0);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
        g.setColor(0xffffff);
		g.drawString(text, x, y, 0);
	}
   
	public static final void setObjectLine(int i,Object object)
	{
		// Indexes past the last slot are ignored; linePtr moves past i so appends go below it.
		if(i>=lines.length)return;
		lines[i]=object;
		if(i>=linePtr) linePtr=i+1;
	}

	public static final void addObjectLine(Object object)
	{
		// When full, slot 0 is dropped and every line moves up one.
		if(linePtr==lines.length)
		{
			linePtr--;
			for(int i=0;i<linePtr;i++) lines[i]=lines[i+1];
		}
		lines[linePtr]=object;
		linePtr++;
	}

	public static final void setTextLine(int i,String text)
	{
		setObjectLine(i,new String(text));
	}
	
	public static final void addTextLine(String text)
	{
		addObjectLine(new String(text));
	}

	public static final void draw(Graphics g)
	{
		Font f=g.getFont();
        g.setFont(font);
		int cx=g.getClipX();
		int cy=g.getClipY();
		int cw=g.getClipWidth();
		int ch=g.getClipHeight();
		int tx=g.getTranslateX();
		int ty=g.getTranslateY();
        // Clearing translation and clip pins lines to screen coordinates; the caller's state is
        // restored after drawing.
        g.translate(-tx,-ty);
		g.setClip(0,0,Kernel.instance.getWidth(),Kernel.instance.getHeight());
		for(int i=0;i<lines.length;i++)
		{
			if(lines[i]==null) continue;
			if(lines[i] instanceof Watch)
            {
                Watch w=(Watch)lines[i];
                _draw_outline_text(g,":"+w.getWatchName()+"="+w.getWatchValue(),0,i*font.getHeight());
            }
            else
                _draw_outline_text(g,lines[i].toString(),0,i*font.getHeight());
		}	
		g.translate(tx,ty);
		g.setClip(cx,cy,cw,ch);
		g.setFont(f);
	}
}
