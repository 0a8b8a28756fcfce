/*
 * Canvas base class that turns on full-screen mode when constructed and reports a fixed width and
 * height.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
 
    
    protected FullCn() {
        
        setFullScreenMode(true);
    }
    
    /**
     * Constant, whatever the real display size or screen mode.
     */
    public int getWidth()
    {
        return 176;        
    }
    
    public int getHeight()
    {
        return 195;        
    }
    

}
