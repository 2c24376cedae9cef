/*
 * Holds two static sets of Java2D rendering hints, one favouring quality and one favouring speed,
 * each kept both as a plain map and as a RenderingHints object. Static fields initialize in
 * textual order, so both RenderingHints objects are built from still-empty maps. Only the
 * constructor, run once for theInstance, fills the maps and then copies them across, so
 * theInstance must stay declared after the four fields it fills.
 */
package com.torvira.gui;

import java.awt.RenderingHints;
import java.util.HashMap;

/**
 * Class RenderHints.
 */
public class RenderHints {

    /** The render hints. */
    public static final HashMap renderHints = new HashMap();
    
    /** The lo fi render hints. */
    public static final HashMap loFiRenderHints = new HashMap();
    
    /** The hints. */
    public static RenderingHints hints = new RenderingHints(renderHints);
    
    /** The lof fi hints. */
    public static RenderingHints lofFiHints = new RenderingHints(loFiRenderHints);
    
    /** The theinstance. */
    public static final RenderHints theInstance = new RenderHints(); 
    
    /**
     * Instantiates a new render hints.
     */
    private RenderHints() {
        // Quality set: antialiasing on, bicubic interpolation and quality modes throughout; unlike
        // the speed set it leaves fractional metrics unset.
        renderHints.put(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        renderHints.put(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        renderHints.put(
            RenderingHints.KEY_ALPHA_INTERPOLATION,
            RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderHints.put(
            RenderingHints.KEY_COLOR_RENDERING,
            RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renderHints.put(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        renderHints.put(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_NORMALIZE);
        
        // Speed set: each key of the quality set is switched to its off, nearest-neighbour, speed
        // or pure value, and fractional metrics is also turned off.
        loFiRenderHints.put(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
        loFiRenderHints.put(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        loFiRenderHints.put(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        loFiRenderHints.put(
            RenderingHints.KEY_ALPHA_INTERPOLATION,
            RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        loFiRenderHints.put(
            RenderingHints.KEY_COLOR_RENDERING,
            RenderingHints.VALUE_COLOR_RENDER_SPEED);
        loFiRenderHints.put(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        loFiRenderHints.put(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_SPEED);
        loFiRenderHints.put(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        // Needed because hints and lofFiHints were constructed before these puts ran; without this
        // copy both would stay empty.
        hints.putAll(renderHints);
        lofFiHints.putAll(loFiRenderHints);

    }
}
