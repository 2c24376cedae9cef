/*
 * Rotates packed-RGB pixel data in three ways: rotate2pass and rotate2passRadians rotate one half
 * of a side-by-side GVImage in place in two resampling passes, paethRotate rotates a BufferedImage
 * by three successive skews, and clockWise90 turns each half of a double-width image a quarter
 * turn. Every blend handles red and blue together under 0x00FF00FF and green under 0x0000FF00, in
 * eighths of a pixel, so blended results carry no alpha byte. In the two-pass methods the Hor
 * helpers feed a row pass into a temporary buffer, and the Ver helpers then read that buffer back
 * into the image column by column. paethRotate calls HorizSkew, VertSkew, then HorizSkew again,
 * each writing a newly allocated image.
 */
package com.torvira.image.smgraphics;

import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.SMMath;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class Rotate {
    
    /**
     * two pass rotation
     * @param img
     * @param left
     * @param xi
     * @param yi
     * @param alpha in radians
     * @param tx
     * @param ty
     * @throws SMRotateException 
     */
    public static void rotate2passRadians(GVImage img, int left, int xi, int yi,
            double alpha, float tx, float ty) throws SMRotateException {

        int height, width, data[], tempdata[];

        height = img.getHeight();
        // width is half the stored row length; every index into data adds left as a column offset
        // and img.getWidth() as the row stride, so only width columns starting at left are
        // touched.
        width = img.getWidth() >> 1;
        data = img.getData();
        //temp image (only for one half of the original)
        tempdata = new int[height * width];
        int newleft = 0;
        double c=Math.cos(alpha);
        // _c = 1/cos alpha is the source step per target pixel in the row pass, and _s = tan alpha
        // is how far each row's source origin drifts from the previous row's.
        float _c = (float) (1.0/c); 
        float cosA = (float) c;
        float sinA = (float) Math.sin(alpha);
        float _s = sinA * _c;
        // x and y come from rotating about (xi, yi), after which tx is added to x and ty*cos
        // subtracted from y; with alpha 0, x reduces to tx and y to -ty.
        float x = -(float) xi * cosA + yi * sinA + xi;
        float y = x * sinA - (-(float) xi * sinA - yi * cosA + yi) * cosA;
        x = tx + x;
        y = y - ty*cosA;
        // xm is the source position of target column 0 for the current row.
        float xm = -x * _c;
        
        int pos;
        // first pass - scale horizontal
        pos = left;
        float a = _c;
        // Each target row is the same source row stretched by 1/cos from a start that moves left
        // by sin per row; output goes to tempdata so the column pass can overwrite data without
        // reading its own results.
        for (int y2=0; y2<height; y2++) {
            // starting position
            int px = SMMath.iMax(0.0, x-y2*sinA);
            // E.g. alpha 0 and tx 0 give xs 0, so getPixelHorStart returns 0 for column 0 (0 is
            // not in [-1, 0)) and the loop then maps each column k to source column k.
            float xs = xm + _c*px;
            tempdata[px + newleft + y2*width] = getPixelHorStart(data, pos + y2*img.getWidth(), xs);
            px++;
            // scaled line
            while (px < width-1 && xs < width-2) {
                xs+=a;
                tempdata[px + newleft + y2*width] = getPixelHor(data, pos + y2*img.getWidth(), xs);
                px++;
            }
            // end position
            tempdata[px + newleft + y2*width] = getPixelHorEnd(data, pos + y2*img.getWidth(), xs+a, width);        
            // Moving the origin by tan alpha per row produces the shear.
            xm+=_s;
        }
        // second pass - compute new values
        for (int x2=0; x2<width; x2++) {
            // bottom of the rectangle
            int py = (int) Math.min(height, (height + x2*sinA - y)/cosA)-1;
            //top of the rectangle
            int s = SMMath.max(0, (int) ((x2*sinA - y)/cosA));
            // Rows above s and from py down lie outside the rotated rectangle and are set to 0 in
            // this column.
            for (int a1=0; a1<s; a1++) data[left+x2+a1*img.getWidth()] = 0;
            for (int a1=py; a1<height; a1++) data[left+x2+a1*img.getWidth()] = 0;
            // first point
            data[left+x2+s*img.getWidth()] = 
                                            getPixelVerStart(tempdata, x2, 
                                            y - x2*sinA + s*cosA, width);
            // Target row s reads tempdata at y - x2*sin + s*cos, so each further target row
            // advances cosA rows in the source.
            ++s;
            // inside the rectangle
            while (s < py) {
                data[left+x2+s*img.getWidth()] = getPixelVer(tempdata, x2, 
                        y - x2*sinA + s*cosA, width);
                ++s;
            }
            // last point
            data[left+x2+s*img.getWidth()] = getPixelVerEnd(tempdata, x2, 
                        y - x2*sinA + s*cosA, width, height);
        }        
    }

    /**
     * two pass rotation (alpha in degrees)
     * @param img
     * @param left
     * @param xi
     * @param yi
     * @param alpha in degrees
     * @param tx
     * @param ty
     * @throws SMRotateException 
     */
    public static void rotate2pass(GVImage img, int left, int xi, int yi,
            float alpha, float tx, float ty) throws SMRotateException {

        // Apart from converting alpha from degrees, the steps below match rotate2passRadians one
        // for one.
        int height, width, data[], tempdata[];

        height = img.getHeight();
        width = img.getWidth() >> 1;
        data = img.getData();
        //temp image (only for one half of the original)
        tempdata = new int[height * width];
        int newleft = 0;
        // E.g. alpha 30 gives PI/6, cos about 0.866, so each target pixel steps _c of about 1.155
        // source pixels in the row pass.
        double angle = Math.PI * alpha / 180.0;
        double c=Math.cos(angle);
        float _c = (float) (1.0/c); 
        float cosA = (float) c;
        float sinA = (float) Math.sin(angle);
        float _s = sinA * _c;
        float x = -(float) xi * cosA + yi * sinA + xi;
        float y = x * sinA - (-(float) xi * sinA - yi * cosA + yi) * cosA;
        x = tx + x;
        y = y - ty*cosA;
        float xm = -x * _c;
        
        int pos;
        // first pass - scale horizontal
        pos = left;
        float a = _c;
        for (int y2=0; y2<height; y2++) {
            // starting position
            int px = SMMath.iMax(0.0, x-y2*sinA);
            float xs = xm + _c*px;
            tempdata[px + newleft + y2*width] = getPixelHorStart(data, pos + y2*img.getWidth(), xs);
            px++;
            // scaled line
            while (px < width-1 && xs < width-2) {
                xs+=a;
                tempdata[px + newleft + y2*width] = getPixelHor(data, pos + y2*img.getWidth(), xs);
                px++;
            }
            // end position
            tempdata[px + newleft + y2*width] = getPixelHorEnd(data, pos + y2*img.getWidth(), xs+a, width);        
            xm+=_s;
        }
        // second pass - compute new values
        for (int x2=0; x2<width; x2++) {
            // bottom of the rectangle
            int py = (int) Math.min(height, (height + x2*sinA - y)/cosA)-1;
            //top of the rectangle
            int s = SMMath.max(0, (int) ((x2*sinA - y)/cosA));
            for (int a1=0; a1<s; a1++) data[left+x2+a1*img.getWidth()] = 0;
            for (int a1=py; a1<height; a1++) data[left+x2+a1*img.getWidth()] = 0;
            // first point
            data[left+x2+s*img.getWidth()] = 
                                            getPixelVerStart(tempdata, x2, 
                                            y - x2*sinA + s*cosA, width);
            ++s;
            // inside the rectangle
            while (s < py) {
                data[left+x2+s*img.getWidth()] = getPixelVer(tempdata, x2, 
                        y - x2*sinA + s*cosA, width);
                ++s;
            }
            // last point
            data[left+x2+s*img.getWidth()] = getPixelVerEnd(tempdata, x2, 
                        y - x2*sinA + s*cosA, width, height);
        }        
    }
    
    /**
     * Vertical shift in eights of pixel
     * @param data
     * @param x
     * @param position
     * @param width
     * @return 
     */
    private static int getPixelVer(int data[], int x, float position, int width) {
        // Blends rows mod and mod+1 of column x in eighths: position 3.25 gives m8 2, so 6/8 of
        // row 3 plus 2/8 of row 4; reds 200 over 40 give (1200+80)>>3 = 160. A whole position
        // reads one row only.
        int mod = (int) position;
        // zonder tags
        if (position == mod) {
            return data[x + mod*width];
        }
        // met tags
        int m8 = (int) ((position - mod) * 8);
        int r0 = data[x + mod*width];
        int r1 = data[x + mod*width + width];
        // At exactly half, each channel's low bit is cleared with 0xFEFEFE before halving, so no
        // bit moves into the channel below.
        if (m8 == 4) {
            return ((r0 & 0xFEFEFE) >> 1) + ((r1 & 0xFEFEFE) >> 1);
        }
        // Red and blue multiply in one int; weights summing to 8 grow each 8-bit channel to at
        // most 11 bits, so it cannot reach its neighbour, and the top byte comes out 0.
        return ((((r0 & 0x00FF00FF) * (8 - m8)) + 
                            ((r1 & 0x00FF00FF) * m8)) >> 3 &
                            0x00FF00FF) +
               ((((r0 & 0x0000FF00) * (8 - m8)) + 
                            ((r1 & 0x0000FF00) * m8)) >> 3 & 
                            0x0000FF00);
    }
    
    /**
     * Vertical shift in eights of pixel: per 4
     * @param data
     * @param x
     * @param position
     * @param width
     * @return 
     */
    private static int getPixelVerStart(int data[], int x, float position, int width) {
        // Fades in the first pixel: row mod+1 scaled by the fraction of position in eighths; floor
        // keeps negatives right, e.g. -0.5 gives mod -1 and row 0 at 4/8. A whole position returns
        // row mod+1 unscaled.
        int mod = (int) Math.floor(position);
        // zonder tags
        if (position == mod) {
            return data[x + (mod + 1) * width ];
        }
        // met tags
        int r1 = data[x + (mod + 1)*width];
        return ((((r1 & 0x00FF00FF) * (int) ((position - mod)*8)) >> 3) &
                            0x00FF00FF) +
               ((((r1 & 0x0000FF00) * (int) ((position - mod)*8)) >> 3) &
                            0x0000FF00);
    }
    
    /**
     * end: partial transparent
     * @param data
     * @param x
     * @param position
     * @param width
     * @param ymax
     * @return 
     */
    private static int getPixelVerEnd(int data[], int x, float position, int width, int ymax) {
        // Fades out the last pixel: 0 once mod reaches ymax-1, row mod unscaled below ymax-2, and
        // at ymax-2 that row weighted by 8 minus the fraction in eighths, e.g. ymax 100 and
        // position 98.25 give 6/8 of row 98.
        int mod = (int) position;
        if (mod >= ymax - 1) {
           return 0;
        }
        if (mod < ymax - 2) {
            return data[x + mod * width ];
        }
        int m8 = 8 - (int) ((position - mod)*8);
        int r0 = data[x + mod*width];
        if (m8 == 4) {
            return (r0 & 0xFEFEFE) >> 1;
        }
        return ((((r0 & 0x00FF00FF) * m8) >> 3) &
                            0x00FF00FF) +
               ((((r0 & 0x0000FF00) * m8) >> 3) &
                            0x0000FF00);
    }

    /**
     * Horizontal shift in eights of pixel at mod*width
     * @param data
     * @param mod
     * @param position
     * @return 
     */
    private static int getPixelHor(int data[], int mod, float position) {
        // zonder tags
        if (position == (int) position) {
            return data[mod + (int) position];
        }
        // met tags
        int m8 = (int) ((position - (int) position) * 8);
        int r0 = data[mod + (int) position];
        int r1 = data[mod + (int) position + 1];
        if (m8 == 4) {
            return ((r0 & 0xFEFEFE) >> 1) + ((r1 & 0xFEFEFE) >> 1);
        }
        return ((((r0 & 0x00FF00FF) * (8 - m8)) + 
                            ((r1 & 0x00FF00FF) * m8)) >> 3 &
                            0x00FF00FF) +
               ((((r0 & 0x0000FF00) * (8 - m8)) + 
                            ((r1 & 0x0000FF00) * m8)) >> 3 & 
                            0x0000FF00);
    }
    
    /**
     * Horizontal shift in eights of pixel at mod*width: per 4
     * @param data
     * @param mod
     * @param position
     * @return 
     */
    private static int getPixelHorStart(int data[], int mod, float position) {
        // Only a position in [-1, 0) yields a pixel, always column 0 of the row; -0.75 gives floor
        // -1, fraction 0.25, m8 2, so 2/8 of column 0, and exactly -1 gives column 0 unscaled.
        if ((int) Math.floor(position) != -1) {
            return 0;
        }
        if (position == (int) Math.floor(position)) {
            return data[mod ];
        }
        // met tags
        int m8 = (int) ((position - (int) Math.floor(position)) * 8);        
        int r0 = data[mod ];
        if (m8 == 4) {
            return (r0 & 0xFEFEFE) >> 1;
        }
        return ((((r0 & 0x00FF00FF) * m8) >> 3) &
                            0x00FF00FF) +
               ((((r0 & 0x0000FF00) * m8) >> 3) &
                            0x0000FF00);
    }
    
    /**
     * Horizontal shift in eights of pixel at mod*width: per 4
     * @param data
     * @param mod
     * @param position
     * @param width
     * @return 
     */
    private static int getPixelHorEnd(int data[], int mod, float position, int width) {
        // Below width-1 it returns column (int)position-1 unscaled; at width-1 it returns column
        // width-2 scaled by 8 minus the fraction in eighths, e.g. width 100 and position 99.5 give
        // half of column 98.
        if ((int) position >= width) {
            return 0;
        }
        // zonder tags
        if ((int) position < width - 1) {
            return data[mod + (int) position - 1];
        }
        // met tags
        int m8 = 8 - (int) ((position - (int) position) * 8);
        int r0 = data[mod + (int) position - 1];
        if (m8 == 4) {
            return (r0 & 0xFEFEFE) >> 1;
        }
        return ((((r0 & 0x00FF00FF) * m8) >> 3) &
                            0x00FF00FF) +
               ((((r0 & 0x0000FF00) * m8) >> 3) &
                            0x0000FF00);
    }
    
    /** 
     * Rotate an image
     * @param img the source image
     * @param angleDegrees in degrees
     * @return The rotated image
     */
    public BufferedImage paethRotate(BufferedImage img, double angleDegrees) {
        // Angle 0 returns the same instance, not a copy.
        if (0 == angleDegrees) {
            return img;
        }
        double angle = angleDegrees * Math.PI/180;
        // The rotation is built from a horizontal skew by tan(angle/2), a vertical skew by
        // sin(angle), and a horizontal skew by tan(angle/2) again.
        double shear = Math.tan(angle/2);
        double sine = Math.sin(angle);
        // The first HorizSkew copies shift pixels per row, so only the left half of img is read.
        int shift = img.getWidth() / 2;
            
        // new horizontal size
        int xsize = shift + (int) (img.getHeight() * SMMath.abs(shear));
        // all other positions are the same as for the source
        int ysize = img.getHeight();
        // The skews address each data buffer one element per pixel at x + row*width; a source of
        // type TYPE_CUSTOM makes this constructor throw IllegalArgumentException.
        BufferedImage tmp = new BufferedImage(xsize, ysize, img.getType());
        // horizontal skew
        if (shear >= 0) {
            for (int h=0; h<ysize; h++) {
                // E.g. shear 0.2, row 11: s 2.3, fl 2, fraction 0.3, which HorizSkew truncates to
                // 2 eighths.
                double s = (h + 0.5) * shear;
                int fl = SMMath.iFloor(s);
                HorizSkew(img, tmp,  h, fl, s - fl, shift); 
            }
        } else {
            for(int h=0; h<ysize; h++) {
                // With negative shear, h-ysize+0.5 is negative too, so offsets stay non-negative
                // and fall as h grows.
                double s = (h-ysize+0.5) * shear;
                int fl = SMMath.iFloor(s);
                HorizSkew(img, tmp, h, fl, s - fl, shift); 
            }
        }     
        
        // new destination size
        BufferedImage img2 = new BufferedImage((int) (xsize), 
                (int) (ysize = (int) (shift * SMMath.abs(sine) + img.getHeight()*Math.cos(angle)) + 1), img.getType());    
        // vertical skew
        double ss = sine > 0.0 ? (shift-1)*sine : -sine * (shift-xsize);
        for (int h=0; h<(xsize); h++) {            
            int fl = SMMath.iFloor(ss);
            VertSkew(tmp, img2, h, fl, ss - fl);
            ss -= sine;
        }
        
        // final shift
        BufferedImage img3 = new BufferedImage((int) (img.getHeight() * SMMath.abs(sine) + shift * Math.cos(angle)) + 1,
                ysize, img.getType());
        // Start offset of the last horizontal skew; it grows by shear per row and reads the full
        // xsize width of img2.
        double sh = sine >= 0.0 ? sine*(shift-1)*-shear : (-sine*(shift-1.0) + (1.0-ysize))*shear;
        for (int i=0; i<ysize; i++) {
            int fl = SMMath.iFloor(sh);
            HorizSkew(img2, img3, i, fl, sh - fl, xsize);
            sh += shear;
        }        
        return img3;        
    }
    
    /**
     * Row row of dst becomes that row of src shifted by x0 + amt: columns before x0 are 0, each
     * output is (8-k)/8 of the current pixel plus k/8 of the previous (k = amt in whole eighths),
     * then the leftover k/8 of the last pixel, then 0. E.g. k 2, reds 80 then 160 give 60, 140 and
     * a trailing 40.
     */
    static void HorizSkew(BufferedImage src, BufferedImage dst, int row, int x0, double amt, int width) {
        DataBuffer db1 = src.getRaster().getDataBuffer();
        DataBuffer db2 = dst.getRaster().getDataBuffer();
        int dw = dst.getWidth();
        int row2 = row*dw;
        int row1 = row*src.getWidth();
        int x;
        for (x=0; x<x0; x++) {
            db2.setElem(x+row2, 0);
        }
        // a_rb and a_g carry the previous pixel's weighted channels; starting at 0 makes the first
        // output (8-k)/8 of pixel 0 alone.
        int rb, g, a_rb = 0, a_g = 0;
        int amti = (int) (amt * 8.0);
        for (x=0; x< width; x++) {
            int pix = db1.getElem(x + row1);
            rb = pix & 0x00FF00FF;
            g = pix & 0x0000FF00;
            int a_rbi = rb * amti;
            int a_gi = g * amti;
            // (rb<<3) - (a_rbi - a_rb) equals (8-k)*current + k*previous; the masks keep each
            // channel's bits at eight times scale, removed by the >>3 below.
            int c_rb = ((rb << 3) - (a_rbi - a_rb)) & 0x07F807F8;
            int c_g =  ((g  << 3) - (a_gi - a_g)) & 0x0007F800;
            // A negative x0 or a source wider than dst only drops pixels here rather than writing
            // past the row.
            if (x+x0 >= 0 && x+x0 < dw) {
                db2.setElem(x+x0+row2, (c_rb + c_g) >> 3);
            }
            a_rb = a_rbi;
            a_g = a_gi; 
        }
        // After the loop x equals width, so this is the column just past the last copied pixel.
        x+=x0;
        if (x < dw) {            
            db2.setElem(x+row2, (((a_rb) >> 3) & 0x00FF00FF) + (((a_g) >> 3) & 0x0000FF00));
        }
        for(x++; x<dw; x++) {
            db2.setElem(x+row2, 0);
        }
    }
    
    /**
     * Column form of HorizSkew: rows before y0 are 0, row yy = y + y0 gets the same eighths blend
     * of current and previous source pixel, and rows after the last written one are cleared, with
     * no trailing remainder pixel.
     */
    static void VertSkew(BufferedImage src, BufferedImage dst, int col, int y0, double amt) {
        DataBuffer db1 = src.getRaster().getDataBuffer();
        DataBuffer db2 = dst.getRaster().getDataBuffer();
        int ds = src.getWidth();
        int dh = src.getHeight();
        int dw = dst.getWidth();
        int dd = dst.getHeight();
        int yy = 0;
        int y;
        for(y=0; y<y0; y++) {
            db2.setElem(y*dw + col, 0);
        }
        int a_rb = 0, a_g = 0, pix, rb, g, c_rb, c_g, a_rbi, a_gi;
        int ami = (int) (amt * 8.0);
        for(y=0; y<dh; y++) {
            pix = db1.getElem(col + y*ds);
            yy = y+y0;
            rb = pix & 0x00FF00FF;
            g = pix & 0x0000FF00;
            a_rbi = rb * ami;
            a_gi = g * ami;
            c_rb = ((rb << 3) - (a_rbi - a_rb));
            c_g = ((g << 3) - (a_gi - a_g));
            if (yy>=0 && yy<dd) {
                db2.setElem(col+yy*dw, ((c_rb & 0x07F807F8) + (c_g & 0x0007F800)) >> 3);
            }
            a_rb = a_rbi;
            a_g = a_gi; 
        }
        // yy is dh-1+y0 after the loop, or 0 when src has no rows.
        for(y=yy+1; y<dd; y++) {
            db2.setElem(col+y*dw, 0);
        }
    }
    
    /**
     * Each half of src turns a quarter clockwise into the matching half of the result: pixel (x,
     * y) of a half lands at row x, column H-1-y of that half, H being the source height. E.g. 8x3
     * gives 6x4; left (1,0) goes to column 2, row 1, and right (5,0) to column 5, row 1. An odd
     * width leaves the last column unread.
     */
    public static BufferedImage clockWise90(BufferedImage src) {
        BufferedImage newImage = new BufferedImage(src.getHeight() * 2, src.getWidth() / 2, src.getType());
        DataBuffer sdb = src.getRaster().getDataBuffer();
        DataBuffer tdb = newImage.getRaster().getDataBuffer();
        for (int y = 0; y < src.getHeight(); ++y) {
            for (int x = 0; x < src.getWidth() / 2; ++x) {
                tdb.setElem((x * newImage.getWidth()) + (newImage.getWidth() / 2 - 1 - y), 
                        sdb.getElem(x + (y * src.getWidth())));
                tdb.setElem((x * newImage.getWidth()) + (newImage.getWidth() - 1 - y), 
                        sdb.getElem(x + (y * src.getWidth()) + (src.getWidth() / 2)));
            }
        }
        return newImage;
    }
    
}
