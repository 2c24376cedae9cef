/*
 * An ImageIcon that always reports a fixed box size, loads its thumbnail through ThumbnailCache
 * only when first painted or when asked, and draws it centred in the box.
 */
package com.torvira.gui;

import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/*
 * Class SMCachedThumbnail
 */
public class SMCachedThumbnail extends ImageIcon {

    UniFile file = null;
    boolean loaded=false;
    int maxWidth=200;
    int maxHeight=150;
    int orgWidth;
    int orgHeight;
    
    /**
     * @param width
     */
    public SMCachedThumbnail(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }
    
    /**
     * Reporting the box rather than the image size keeps layout stable before the image loads.
     */
    public int getIconWidth() {
        return maxWidth;
    }
    
    public int getIconHeight() {
        return maxHeight;
    }

    public GVImage setImage(UniFile f, int width, int height, boolean doLoad) {
        file=f;
        maxWidth=width;
        maxHeight=height;
        // Clearing the flag makes the next loadNow fetch the new file.
        loaded=false;
        if( doLoad) {
            return loadNow();
        }
        return null;
    }

    public GVImage loadNow() {
        if( !loaded) {
            // A missing file leaves loaded false, so each paint retries and draws nothing.
            if( file != null && file.exists()) {
                GVImage image = ThumbnailCache.load(file, maxWidth,
                    maxHeight);
                setImage(image.getFinalImage());
                loaded =true;
                return image;
            }
        }
        return null;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        loadNow();
        if( !loaded) {
            return;
        }
        // Centres the image: a 200x150 box holding a 200x100 image gives offsets 0 and 25.
        super.paintIcon(c, g, x+(maxWidth-getImage().getWidth(null))/2, y+(maxHeight-getImage().getHeight(null))/2);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
