/*
 * Holds the largest width passed to setWidth, starting from 0; smaller values are ignored.
 */
package com.torvira.gui;

class WidthContainer {
    int width = 0;
    
    public int getWidth(){
	return width;
    }
    public void setWidth(int w){
	if(w>width){
	    width = w;
	}
    }
}
