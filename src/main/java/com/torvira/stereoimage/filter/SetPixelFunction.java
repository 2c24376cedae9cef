/*
 * Script function "setPixel". It writes one integer color value into a GVImage's pixel data array.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class SetPixelFunction implements Callable{

  public String getCallName(){
    return "setPixel";
  } 
  public String getCallDescription(){
    return "setPixel(img image,num x,num y,num col)";
  } 
  

  public Object call(StereoImage image,ArrayList values)throws ScriptException{
    // Expects exactly four arguments: the image followed by three numbers, all as Double. The
    // numbers are truncated by intValue, so 3.7 becomes 3.
    if(values.size()==4&&values.get(0) instanceof GVImage&&values.get(1) instanceof Double&&values.get(2) instanceof Double&&values.get(3) instanceof Double){
       GVImage img=(GVImage)values.get(0);
       if(img==null){
         throw new ScriptException("image is null-value");
       }
       int x=((Double)values.get(1)).intValue();
       int y=((Double)values.get(2)).intValue();
       int w=img.getWidth();
       int h=img.getHeight();
       int data[]=img.getData();
       // Out-of-range coordinates raise ScriptException. The data is stored row by row, so in an
       // image 100 wide, x=5 and y=2 write index 205.
       if(x>=0&&x<w&&y>=0&&y<h){
         data[x+(y*w)]=((Double)values.get(3)).intValue();
       }else{
       throw new ScriptException("Parameter mismatch");
       }         
    }else{
       throw new ScriptException("Parameter mismatch");
    }      
    return null;
  }
  
}
