/*
 * Describes an output medium size, either in centimetres or in pixels, and converts its width and
 * height to centimetres, inches or pixels at a given dpi. The static list holds the choices that
 * can be offered, led by a custom-size entry. Conversions use 2.54 cm per inch, and dpi is only
 * used when going between pixels and physical units.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.lang.Lang;

public class MediaSize {
    public static final MediaSize[] list;
    double x;
    double y;
    /**
     * True when x and y are pixel counts; otherwise they are centimetres.
     */
    boolean pixels;
    String name;

    public MediaSize(double x, double y, boolean pixels, String name) {
        this.x = x;
        this.y = y;
        this.pixels = pixels;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * A 640 px width at 300 dpi is 640/300 = 2.133 in, or 5.42 cm. A zero dpi with pixel units
     * divides by zero, which for doubles gives infinity.
     */
    public double getWidthCm(int dpi) {
        if(pixels) {
            return (x / dpi) * 2.54d;
        }
        return x;
    }

    public double getHeightCm(int dpi) {
        if( pixels ) {
            return (y / dpi) * 2.54d;
        }
        return y;
    }

    public double getWidthInch(int dpi) {
        if(pixels) {
            return x / dpi;
        }
        return x / 2.54d;
    }

    public double getHeightInch(int dpi) {
        if(pixels) {
            return y / dpi;
        }
        return y / 2.54d;
    }

    /**
     * Centimetre sizes become pixels through inches: 15.24 cm at 300 dpi is 6 in, which is 1800
     * px. The result is not rounded.
     */
    public double getWidthPixel(int dpi) {
        if(pixels) {
            return x;
        }
        return (x/2.54d) * dpi;
    }

    public double getHeightPixel(int dpi) {
        if(pixels) {
            return y;
        }
        return (y/2.54d) * dpi;
    }

    static {
        // The first entry, 10x10 cm, is the custom-size placeholder. Physical formats are given in
        // centimetres, with portrait and landscape as separate swapped entries, and screen formats
        // in pixels.
        list = new MediaSize[]{ new MediaSize(10d, 10d, false, Lang.get("Customsize")),
                new MediaSize(15.24d, 10.16d, false, Lang.get("Standardphoto") + " 6\" x 4\""),
                new MediaSize(14.8d, 10d, false, Lang.get("Canonstdsizephoto") + " 6\" x 4\""),
                new MediaSize(20d, 10d, false, Lang.get("Canonwidesizephoto") + " 8\" x 4\""),
                new MediaSize(17.78d, 8.89d, false, Lang.get("Holmescard") + " 7\" x 3 1/2\""),
                new MediaSize(12.7d, 8.89d, false, "Squeeze-Vu 5\" x 3 1/2\""),
                new MediaSize(12.7d, 3.8d, false, "Amazing Card 127 x 38 mm"),
                new MediaSize(21d, 29.7d, false, "A4 " + Lang.get("Portrait")),
                new MediaSize(29.7d, 21d, false, "A4 " + Lang.get("Landscape")),
                new MediaSize(14.8d, 21d, false, "A5 " + Lang.get("Portrait")),
                new MediaSize(21d, 14.8d, false, "A5 " + Lang.get("Landscape")),
                new MediaSize(10.5d, 14.8d, false, "A6 " + Lang.get("Portrait")),
                new MediaSize(14.8d, 10.5d, false, "A6 " + Lang.get("Landscape")),
                new MediaSize(21.6d, 27.9d, false, "Letter " + Lang.get("Portrait")),
                new MediaSize(27.9d, 21.6d, false, "Letter " + Lang.get("Landscape")),
                new MediaSize(21.6d, 35.6d, false, "Legal " + Lang.get("Portrait")),
                new MediaSize(35.6d, 21.6d, false, "Legal " + Lang.get("Landscape")),
                new MediaSize(640d, 480d, true, "VGA"),
                new MediaSize(800d, 600d, true, "Fujiflm W1"),
                new MediaSize(1024d, 768d, true, "SVGA"),
                new MediaSize(1280d, 720d, true, "HD 720"),
                new MediaSize(1920d, 1080d, true, "HD 1080"),
                new MediaSize(1280d, 1024d, true, "Zalman 19\""),
                new MediaSize(1600d, 1050d, true, "Zalman 22\"")
        };
    }
}
