/*
 * Script function "setImage". It takes exactly one GVImage, marks it as the working image and
 * makes it the StereoImage's current image; any other argument list raises ScriptException.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class SetImageFunction implements Callable{

  public String getCallName(){
    return "setImage";
  } 
  public String getCallDescription(){
    return "setImage(image img)";
  } 
  

  public Object call(StereoImage image,ArrayList values)throws ScriptException{
    if(values.size()==1&&values.get(0) instanceof GVImage){
       GVImage img=(GVImage)values.get(0);
       img.setAsWorkingImage();
       image.setCurrentImage(img);
    }else{
       throw new ScriptException("Parameter mismatch");
    }      
    return null;
  }
  
}
