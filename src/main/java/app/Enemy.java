/*
 * Holds one opponent's sprites and phrases, and sets its mood, which picks both the sprite drawn
 * and the phrase shown in the game's message window. reset loads the data for an opponent number,
 * the game calls changeStatus after turns and results, and doFrame, run each frame, turns a timed
 * mood back to playing.
 */
package app;

import com.privedor.game.Kernel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import talrovex.SPRManager;

public class Enemy {
    
    byte index;
    byte[] indices={0,6,12,21,27};
    /**
     * First and last sprite numbers to load from /rivales.s for each opponent index; for example,
     * index 1 loads sprites 7 to 12.
     */
    byte[][] indicesLoad={{1,6},{7,12},{13,21},{22,27},{28,34}};
    
    int x;
    /**
     * The mood value 1 to 5 also serves as the sprite number that paint draws.
     */
    byte status;
    final static byte ST_PLAYING = 1;
    final static byte ST_WON = 2;
    final static byte ST_LOST = 3;
    final static byte ST_LAUGH = 4;
    final static byte ST_TROUBLE = 5;
    
    SPRManager sprites;
    
    boolean bRepaint;
    /**
     * Frames left before a laughing or worried mood ends; 0 means no timer is running.
     */
    byte counter;
    
    String[] texts;
    
    public Enemy(){
        sprites = new SPRManager();
    }
    
    protected void reset(int index){
            this.index = (byte)index;
            status = ST_PLAYING;
            
            loadResources();
            bRepaint = true;
    }
    
    protected void loadResources(){
        try {
            // The previous opponent's sprites are released before the new range is loaded. A
            // failed load is only printed, and the phrase file is still read.
            if(sprites!=null)sprites.unload();
            System.gc();
            sprites.load("/rivales.s",indicesLoad[index][0],indicesLoad[index][1]);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        x=Kernel.instance.getWidth()>>1;
        
        bRepaint = true;
        texts=App.loadLines("/texts"+index+".txt",null,0,null);
    }
    
    protected void freeResources(){
        
    }
    
    /**
     * With paintBack set, laughing and worried moods draw sprite 1 behind the mood sprite.
     * Opponents 2 and 4 add overlay sprites for these moods.
     */
    protected void paint(Graphics g,int x,int y,boolean paintBack){
        if(paintBack && (status==ST_LAUGH || status==ST_TROUBLE))sprites.drawSprite(g,1,x,y,0);
        sprites.drawSprite(g,status,x,y,0);
        
        if(index==2){
            if(status==ST_LAUGH)sprites.drawSprite(g,7,x,y,0);
            else if(status==ST_TROUBLE){
                sprites.drawSprite(g,6,x,y,0);
                sprites.drawSprite(g,8,x,y,0);
            }
        }
        if(index==4){
            if(status==ST_TROUBLE)sprites.drawSprite(g,6,x,y,0);
        }
    }
    
    protected void doFrame(){
        // The count goes down only while it is positive, so the mood returns to playing on the
        // 30th frame after it was set.
        if(counter>0 && --counter==0){
            changeStatus(ST_PLAYING);
        }
    }
    
    protected void changeStatus(byte next){
        // Phrase number 0 to 4 taken from the clock. A time ending in 7 gives 2, so a laugh shows
        // texts[3] and trouble shows texts[8].
        byte frase=(byte)(System.currentTimeMillis()%5);
        if(frase<0)frase=(byte)-frase;
        
        
        switch(next){
            case ST_PLAYING:
                App.game.window.unloadText();
                counter = 0;
                break;
            case ST_WON:
                App.game.window.setText(App.loadLines(null,App.game.window.font,App.game.window.width-App.margen,texts[14]));
                break;
            case ST_LOST:
                App.game.window.setText(App.loadLines(null,App.game.window.font,App.game.window.width-App.margen,texts[11+App.game.enfrentamiento]));
                break;
            case ST_LAUGH:
                counter=30;
                App.game.window.setText(App.loadLines(null,App.game.window.font,App.game.window.width-App.margen,texts[1+frase]));
                break;
            case ST_TROUBLE:
                App.game.window.setText(App.loadLines(null,App.game.window.font,App.game.window.width-App.margen,texts[6+frase]));
                counter=30;
                break;
        }
        status=next;
        bRepaint=true;
        App.game.bPaintMessage=true;
    }
}
