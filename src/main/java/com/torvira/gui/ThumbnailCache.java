/*
 * Keeps small thumbnails of local images for one directory at a time in a shared static map, and
 * saves them to a hidden ".smcache.tbn" file in that directory. load switches directories through
 * loadCacheForDirectory, which saves and clears the previous directory's entries before reading
 * the file. A missing entry, or one whose recorded file length differs, is rendered again and
 * cached. Two daemon threads share the static flags and counters: saveThread writes the file, and
 * keepThread empties the cache once loads stop or pile up. Pixels are stored as 15-bit RGB in two
 * bytes each.
 */
package com.torvira.gui;

import com.torvira.io.GVFileInputStream;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Image cache for SMThumbnails.
 *
 */
public class ThumbnailCache {
    /**
     * Entries for currentDir only, keyed by file name, each holding a thumbnail and the source
     * file length it was made from; writers and storeCache lock on this map.
     */
    static final ThumbnailHash directoryCache = new ThumbnailHash();

    /**
     * Null means no directory is loaded; loadCacheForDirectory compares against it with equals, so
     * any other directory triggers a save and clear.
     */
    static UniFile currentDir = null;

    /**
     * Set by changed and cleared by storeCache; saveThread reads it together with lastChange.
     */
    static boolean changes = false;

    static long lastChange = new Date().getTime();

    /**
     * Time of the most recent load; keepThread ends its wait once this is more than 15 s old.
     */
    static long lastRead = new Date().getTime();

    /**
     * Created on the first change and never cleared, so a single save loop runs for the life of
     * the process.
     */
    static Thread saveThread = null;

    /**
     * Created on demand by load and set back to null when dropOrKeepCache returns, so a later load
     * can start a new one.
     */
    static Thread keepThread = null;

    /**
     * Counts load calls, hits included; either thread resets it to 0 once it exceeds 10.
     */
    static int saveCounter = 0;

    /**
     * Returns the shared map, filled from the directory's cache file only when the directory
     * differs from currentDir; for the same directory it returns the map unchanged without
     * touching the disk.
     */
    private static synchronized ThumbnailHash loadCacheForDirectory(final UniFile directory) {
        if (!directory.equals(currentDir)) {
            // Must run before currentDir is reassigned, because storeCache writes to currentDir
            // and would otherwise put the old entries into the new directory's file.
            clearCache();
            currentDir = directory;
            // A non-hidden "smcache.tbn" in the directory is deleted if present; only the hidden
            // file is read.
            if (new File(currentDir.getAbsolutePath() + File.separator + "smcache.tbn").exists()) {
                new File(currentDir.getAbsolutePath() + File.separator + "smcache.tbn").delete();
            }
            UniFile cachefile = new UniFile(currentDir.getAbsolutePath() + File.separator + ".smcache.tbn");
            GVFileInputStream fis = null;
            DataInputStream dis = null;
            synchronized (directoryCache) {
                try {
                    fis = new GVFileInputStream(cachefile);
                    dis = new DataInputStream(fis);
                    // Each record is: name length, that many chars, pixel count, width, height,
                    // original width, original height, source length as a long, then two bytes per
                    // pixel. Any exception, such as a missing file or a short read, ends reading
                    // and keeps the records already added.
                    while (dis.available() > 0) {
                        int size = dis.readInt();
                        // A name longer than 1024 chars stops reading here; records read so far
                        // stay in the map.
                        if (size > 1024) {
                            break;
                        }
                        String name = "";
                        for (int i = 0; i < size; i++) {
                            name += dis.readChar();
                        }
                        int imageSize = dis.readInt();
                        int width = dis.readInt();
                        int height = dis.readInt();
                        int originalWidth = dis.readInt();
                        int originalHeight = dis.readInt();
                        long originalSize = dis.readLong();
                        // A record must hold exactly width*height pixels, and at 2 bytes per pixel
                        // cannot claim more data than the whole file; e.g. 100x80 needs imageSize
                        // 8000, or 16000 bytes. A failed check ends reading.
                        if (width < 0 || height < 0 || imageSize < 0
                                || (long) width * height != imageSize
                                || (long) imageSize * 2 > cachefile.length()) {
                            break;
                        }
                        int[] imageData = new int[imageSize];
                        for (int i = 0; i < imageSize; i++) {
                            // Unpacks 5 bits per channel into the top bits of each 8-bit channel;
                            // e.g. bytes 0x7E,0x08 give tmp 0x7E08, r=31, g=16, b=8, pixel
                            // 0xF88040. No alpha is restored.
                            int l = (dis.readByte() & 0xff);
                            int m = (dis.readByte() & 0xff);
                            int tmp = (l << 8) + (m);
                            int r = ((tmp >> 10) & 0x1f) << 19;
                            int g = ((tmp >> 5) & 0x1f) << 11;
                            int b = ((tmp) & 0x1f) << 3;
                            imageData[i] = r + g + b;
                        }
                        directoryCache.put(name, originalSize, new GVImage(width, height, originalWidth, originalHeight, imageData));
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (dis != null) {
                            dis.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return directoryCache;
    }

    /**
     * Load image based on GVThumbnail.
     *
     */
    public static GVImage load(final UniFile file, final int thumbnailWidth, final int thumbnailHeight) {
        // Non-local files get an empty map, so they are rendered on every call and never cached.
        ThumbnailHash dCache = new ThumbnailHash();
        if (file.isLocal()) {
            dCache = loadCacheForDirectory(file.getParentFile());
        }
        GVImage image = dCache.get(file.getName());
        // getLength returns 0 for an absent name; any change in file length since caching forces a
        // new rendering.
        if (image == null || file.length() != dCache.getLength(file.getName())) {
            if (file.exists()) {
                /* Uncached */
                GVImage orginalImage = null;
                GVImage rendered = null;
                ImageReader reader = null;
                if (file.isLocal()) {
                    ImageInputStream input = null;
                    try {
                        input = ImageIO.createImageInputStream(file.getFile());
                        Iterator iter = ImageIO.getImageReaders(input);
                        if (iter.hasNext()) {
                            reader = (ImageReader) iter.next();
                            reader.setInput(input);
                            // Integer subsampling so the decoded image is no smaller than the
                            // thumbnail; e.g. 4000x3000 for 160x120 gives min(25, 25) = 25 and
                            // decodes to 160x120.
                            int subSampling = SMMath.min(reader.getWidth(0) / thumbnailWidth, reader.getHeight(0) / thumbnailHeight);
                            // images smaller than the thumbnail are read without subsampling
                            if (subSampling < 1) {
                                subSampling = 1;
                            }
                            ImageReadParam param = reader.getDefaultReadParam();
                            param.setSourceSubsampling(subSampling, subSampling, 0, 0);
                            orginalImage = new GVImage(reader.read(0, param));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (reader != null) {
                        reader.dispose();
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        orginalImage = new GVImage(ImageIO.read(file.getURL()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A failed decode falls back to a blank image of thumbnail size, which is still
                // rendered and cached.
                if (orginalImage == null) {
                    orginalImage = new GVImage(thumbnailWidth, thumbnailHeight);
                }
                StereoTypeEnum stereoType = Utility.retrieveStereoType(file);
                // These are the decoded, possibly subsampled dimensions, and they are what gets
                // stored as the original size.
                final int orginalWidth = orginalImage.getWidth();
                final int orginalHeight = orginalImage.getHeight();
                final double ratio = ((double) thumbnailHeight) / orginalHeight;
                // Only the left half is shown, so the width ratio is doubled; e.g. a decoded
                // 320x120 at 160x120 gives dratio min(1.0, 1.0), and the left 160x120 is drawn.
                if (stereoType.isSideBySide()) {
                    double dratio = (((double) thumbnailWidth * 2.0) / orginalWidth);
                    if (dratio < ratio) {
                        dratio = dratio;
                    } else {
                        dratio = ratio;
                    }
                    rendered = new GVImage((int) ((orginalWidth >> 1) * dratio), (int) (orginalHeight * dratio));
                    rendered.drawImage(orginalImage, new Rectangle(0, 0, orginalWidth >> 1, orginalHeight), new Rectangle(0, 0, rendered.getWidth(), rendered.getHeight()));
                } else {
                    // The smaller of the width and height ratios keeps the aspect; e.g. 800x400 at
                    // 160x120 gives min(0.2, 0.3) = 0.2, so the result is 160x80.
                    double dratio = (((double) thumbnailWidth) / orginalWidth);
                    if (dratio < ratio) {
                        dratio = dratio;
                    } else {
                        dratio = ratio;
                    }
                    rendered = ImageScaler.resize(orginalImage, dratio);
                }
                // The tag is drawn before the pixels are copied below, so it becomes part of the
                // cached thumbnail.
                if (!stereoType.isMono()) {
                    rendered.getFinalImage().getGraphics().drawImage(Images.get("STEREO_TAG").getImage(), 0, 0, null);
                }
                // Copies the rendered pixels into a new image that also carries the original
                // dimensions, the form stored and written by storeCache.
                image = new GVImage(rendered.getWidth(), rendered.getHeight(), orginalWidth, orginalHeight, rendered.getData());
                final GVImage img = image;
                img.setIsStereo(stereoType.isSideBySide());
                cache(file, img);
            }
        }
        saveCounter++;
        lastRead = new Date().getTime();
        // The first load, or the first after keepThread has finished, starts the thread that later
        // drops the cache.
        if (keepThread == null) {
            keepThread = new Thread() {
                @Override
				public void run() {
                    dropOrKeepCache();
                }
            };
            keepThread.setDaemon(true);
            keepThread.setPriority(Thread.MIN_PRIORITY);
            keepThread.start();
        }
        return image;
    }

    /**
     * Sleeps in 5 s steps while loads keep arriving within 15 s and no more than 10 have occurred.
     * Then it resets the counter and empties the cache, storing it first if non-empty.
     */
    private static void dropOrKeepCache() {
        do {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        } while (new Date().getTime() - lastRead <= 15000 && saveCounter <= 10);
        saveCounter = 0;
        // Same class lock as loadCacheForDirectory, so clearing cannot interleave with a directory
        // switch. Clearing happens before currentDir becomes null so the store still reaches the
        // right directory.
        synchronized (ThumbnailCache.class) {
            clearCache();
            currentDir = null;
        }
        keepThread = null;
    }

    /**
     * Only local files are added; each addition marks the cache as changed so saveThread will
     * write it.
     */
    private static void cache(final UniFile file, final GVImage image) {
        if (file != null && file.isLocal()) {
            synchronized (directoryCache) {
                directoryCache.put(file.getName(), file.length(), image);
            }
            changed();
        }
    }

    /**
     * Records the time of the latest change and starts the save loop on the first call.
     */
    private static void changed() {
        changes = true;
        lastChange = new Date().getTime();
        if (saveThread == null) {
            saveThread = new Thread() {
                @Override
				public void run() {
                    while (true) {
                        try {
                            sleep(5000);
                        } catch (InterruptedException e) {
                        }
                        // Checked every 5 s: writes once changes have been quiet for over 5 s, or
                        // at once after more than 10 loads even without changes.
                        if ((changes && new Date().getTime() - lastChange > 5000) || saveCounter > 10) {
                            saveCounter = 0;
                            storeCache();
                        }
                    }
                }
            };
            saveThread.setDaemon(true);
            saveThread.setPriority(Thread.MIN_PRIORITY);
            saveThread.start();
        }
    }

    /**
     * Writes every entry in the map to the hidden file in currentDir, in the format
     * loadCacheForDirectory reads, replacing the previous file. IO errors are ignored.
     */
    private static void storeCache() {
        synchronized (directoryCache) {
            // Cleared first, so the pending change is dropped even when there is no directory to
            // write to.
            changes = false;
            if (currentDir == null) {
                return;
            }
            Iterator names = directoryCache.keySet().iterator();
            File cachefile = new File(currentDir.getAbsolutePath() + File.separator + ".smcache.tbn"); //$NON-NLS-1$
            Utility.hideFile(cachefile);
            FileOutputStream fos = null;
            DataOutputStream dos = null;
            try {
                fos = new FileOutputStream(cachefile);
                dos = new DataOutputStream(fos);
                while (names.hasNext()) {
                    final String name = (String) names.next();
                    final GVImage img = (GVImage) directoryCache.get(name);
                    final int data[] = img.getData();
                    dos.writeInt(name.length());
                    dos.writeChars(name);
                    dos.writeInt(data.length);
                    dos.writeInt(img.getWidth());
                    dos.writeInt(img.getHeight());
                    dos.writeInt(img.getOrginalWidth());
                    dos.writeInt(img.getOrginalHeight());
                    dos.writeLong(directoryCache.getLength(name));
                    for (int i = 0; i < data.length; i++) {
                        int l = data[i];
                        // Keeps the top 5 bits of each channel; e.g. 0xFF8040 gives r=31, g=16,
                        // b=8 and tmp 0x7E08, written as bytes 0x7E then 0x08.
                        int r = ((l >> 16) & 0xff) >> 3;
                        int g = ((l >> 8) & 0xff) >> 3;
                        int b = ((l) & 0xff) >> 3;
                        int tmp = (r << 10) + (g << 5) + b;
                        dos.writeByte((tmp >> 8) & 0xff);
                        dos.writeByte(tmp & 0xff);
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Saves a non-empty cache to currentDir before emptying it, so callers must clear before
     * changing currentDir.
     */
    private static void clearCache() {
        if (directoryCache.size() > 0) {
            storeCache();
        }
        synchronized (directoryCache) {
            directoryCache.clear();
        }
    }
}
