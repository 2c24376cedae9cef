/*
 * Holds a stereo picture as a side-by-side pixel image, built either from one stereo file or from
 * a left and a right file. Each loader fills originalImage and then calls resetImage, which copies
 * it into currentImage and swaps the halves when sideSwapped is set. doRedraw runs the filter
 * script when applyFilters is set, applies the clip offsets through getCroppedImage and passes the
 * result through the view handler to the shared ZoomWindow. Offset moves and side swaps queue
 * redraws through redrawThread, and the reDrawing flag guards against overlapping redraws. Saving
 * writes a GIF, MPO or JPEG; the two JPEG-based formats embed a tag that loadNewStereoImage parses
 * back.
 */
package com.torvira.stereoimage;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectory;
import com.torvira.encryption.SimpleEncrypt;
import com.torvira.exceptions.MakeDirectoryException;
import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVOkCancelDialog;
import com.torvira.gui.GVPanel;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.RenderHints;
import com.torvira.image.ImageLoader;
import com.torvira.io.FileCache;
import com.torvira.io.UniFile;
import com.torvira.io.VirtualFile;
import com.torvira.jpeg.JpegWriter;
import com.torvira.stereoimage.filter.BaseViewHandler;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereoimage.filter.ViewHandler;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.main.StereoMerger;
import com.torvira.stereomerger.panels.StereoCameraTypeSelector;
import com.torvira.stereomerger.util.SMSizeException;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.FileInfo;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

/**
 * The StereoImage class is the central class in StereoMerger. It contains a
 * database on all different images that are used to from the current stereo
 * image. The left and right as the side-by-side, checker and interlaced. All
 * filters work on the images saved in the StereoImage
 */
public final class StereoImage
{
	public static final Hashtable emptyHash = new Hashtable(0);
	/**
	 * Packed 32-bit RGB model with masks for red, green and blue only, so no alpha channel is
	 * described.
	 */
	public final static ColorModel colorModel = new DirectColorModel(32, 0xff0000, 0x00ff00, 0x0000ff);

	private ZoomWindow zoomWindow = new ZoomWindow(this);

	/**
	 * Set by setApplyFilters and read by doRedraw, which clears it at the end so that later
	 * redraws reuse the filtered currentImage instead of recomputing it.
	 */
	private boolean applyFilters = false;

	private StereoTypeEnum stereoType = StereoTypeEnum.SIDEBYSIDE;

	static int mpixels = 16;
	private GVImage originalImage = new GVImage(1, 1);
	/**
	 * Derived from originalImage: resetImage copies the original into it, and filters, crop
	 * offsets and the licence overlay then work on this copy.
	 */
	private GVImage currentImage = GVImage.getCurrentImage(1, 1);

	private int dpi = 300;
	private float jpegQuality = (float) .99;

	private SMFileNameField fileName = new SMFileNameField("");

	private UniFile leftFile = null;
	private UniFile rightFile = null;
	private UniFile originalFile = null;

	private ViewHandler viewHandler = new BaseViewHandler();
	private ScriptHandler filters = new ScriptHandler(false);
	/**
	 * Vertical and horizontal offsets between the two halves, applied in getCroppedImage;
	 * resetImage clears them, and the moveRightSide methods change them.
	 */
	private int clipX = 0;
	private int clipY = 0;

	private String exifComment = "";

	final FileCache fileCache = new FileCache();

	private StereoCameraTypeSelector camSetup = null;

	private int gifDelay;

	private int gifQuality;

	/**
	 * Holds the last result built by getCroppedImage when an offset is set.
	 */
	GVImage cropped = null;

	/**
	 * Progress bar and undecorated frame created once by showProgress and shared by every
	 * instance, since both are static.
	 */
	static JProgressBar bar = null;
	static GVFrame dialog = null;
	
	/**
	 * Guard that stops doRedraw from re-entering itself and stops startRedrawThread from queuing
	 * work while a redraw runs.
	 */
	boolean reDrawing = false;

	DelayedEventListener delayedEventListener = new DelayedEventListener()
	{
		// Runs the delayed redraw; the event data is the Boolean refresh flag passed to
		// startRedrawThread. A canceled filter run is ignored here.
		public void delayedEvent(DelayedEvent event)
		{
			try
			{
				if (!reDrawing)
					doRedraw(((Boolean) event.getData()).booleanValue());
			}
			catch (SMCanceledException e)
			{
			}
		}
	};

	/**
	 * Queues redraw requests for delayedEventListener; the two numbers are timing arguments of
	 * DelayedInvokation.
	 */
	DelayedInvokation redrawThread = new DelayedInvokation(delayedEventListener, 50, 500);

	/**
	 * When true, resetImage exchanges the left and right halves of every row after copying the
	 * original.
	 */
	boolean sideSwapped = false;

	/**
	 * Creates a StereoImage based on a complete StereoImage
	 * 
	 * @param file
	 *            The file containing the StereoImage
	 */
	public StereoImage(UniFile file)
	{
		this.loadNewStereoImage(file);
	}

	/**
	 * Creates a StereoImage based on two images
	 * 
	 * @param leftFile
	 *            the left image of the stereoimage
	 * @param rightFile
	 *            the rightt image of the stereoimage
	 * @param camSetup 
	 *            the angles of the pictures
	 * @throws SMSizeException 
	 */
	public StereoImage(UniFile leftFile, UniFile rightFile, StereoCameraTypeSelector camSetup) throws SMSizeException
	{
		Logger l = new Logger("StereoImage(file1, file2)");
		this.leftFile = leftFile;
		this.rightFile = rightFile;
		this.camSetup = camSetup;
		reloadImages();
		l.endLog();
	}

	/**
	 * load a new stereoimage and replace the current
	 * 
	 * @param file
	 *            the complete stereoimage
	 */
	public void loadNewStereoImage(UniFile file)
	{
		// The name field starts as this file's path, and resetImage later sets it again from
		// originalFile.
		setFileName(file.getAbsolutePath());

		leftFile = file;
		// A single stereo file starts with no separate right file; only an embedded SM tag below
		// can supply both source paths.
		rightFile = null;
		
		// Metadata is read only from local files; a non-local file keeps the current Exif comment
		// and stereo type.
		if(file.isLocal())
		{
			try
			{
				Metadata metadata = JpegMetadataReader.readExifMetadata(file);
				com.drew.metadata.Directory tempDirectory = metadata.getDirectory((exifDirectoryClass == null) ? (exifDirectoryClass = class$("com.drew.metadata.exif.ExifDirectory")) : exifDirectoryClass);
				// 34665: offset tag of the Exif sub-IFD
				ExifDirectory dir = (ExifDirectory) Metadata.getDirectory((ExifDirectory) tempDirectory, 34665);
	
				if (dir.containsTag(ExifDirectory.TAG_USER_COMMENT))
				{
					try
					{
						byte[] userComment = dir.getByteArray(ExifDirectory.TAG_USER_COMMENT);
						// The first 8 bytes of an Exif UserComment name its character code, so
						// only the bytes after them are turned into text.
						String userString = new String(userComment, 8, userComment.length - 8);
	
						// Parses the tag written by saveImageToCache: SM{left|right|filterdef}.
						// The left and right paths become the source files when they are not
						// blank.
						int startPos = userString.indexOf("SM{");
						if (startPos != -1)
						{
							// Jippie, an old stereomerger image
							String comment = userString.substring(startPos + 3);
							int end = comment.indexOf("|");
							String fileLeft = comment.substring(0, end);
							int endRight = comment.indexOf("|", end + 1);
							String fileRight = comment.substring(end + 1, endRight);
	
							end = comment.indexOf("}", endRight + 1);
	
							if (fileLeft != null && !fileLeft.trim().equals(""))
								leftFile = new UniFile(fileLeft);
							if (fileRight != null && !fileRight.trim().equals(""))
								rightFile = new UniFile(fileRight);
							userString = userString.substring(0, startPos) + userString.substring(startPos + end + 4);
						}
	
						// 11 is the length of "STEREOTYPE{". For "abcSTEREOTYPE{X}def" the name X
						// is passed to setStereoType and the tag is cut out, leaving "abcdef".
						startPos = userString.indexOf("STEREOTYPE{");
						if (startPos != -1)
						{
							int endPos = userString.indexOf("}", startPos + 11);
							if(endPos != -1)
							{
								String ss = userString.substring(startPos + 11, endPos);
								setStereoType(StereoTypeEnum.getTypeByName(ss));
							}
							userString = userString.substring(0, startPos) + userString.substring(endPos + 1);
						}
	
						// What is left after removing the tags becomes the Exif comment, so the
						// next save does not write the tags twice. Any parsing error is swallowed
						// and leaves the comment unchanged.
						setExifComment(userString);
					}
					catch(Exception e)
					{
					}
				}
				
			}
			catch(JpegProcessingException jpe)
			{
				
			}
		}
		
		originalImage = ImageLoader.loadImage(file);
		originalFile = file;
		// resetImage forces SIDEBYSIDE, so the stereo type read from the file is saved here and
		// restored afterwards.
		StereoTypeEnum loadedType = stereoType;
		this.resetImage();
		stereoType = loadedType;
		System.gc();
	}

	/**
	 * load two images and create a side-by-side stereoimage to replace teh
	 * current
	 * 
	 * @param leftFile
	 *            the file containing the left part of the stereoimage
	 * @param rightFile
	 *            the file containing the right part of the stereoimage
	 * @param camSetup 
	 *            defines how the pictures should be rotated before merged
	 * @throws SMSizeException 
	 */
	public void loadImages(UniFile leftFile, UniFile rightFile, StereoCameraTypeSelector camSetup) throws SMSizeException
	{
		Logger l = new Logger("StereoImage(file1, file2)");
		this.leftFile = leftFile;
		this.rightFile = rightFile;
		this.camSetup = camSetup;
		reloadImages();
		l.endLog();
	}

	/**
	 * replace the left part of the image
	 * 
	 * @param leftFile
	 *            the new left part
	 */
	public void loadLeftImage(UniFile leftFile)
	{
		this.leftFile = leftFile;
		loadOneSideImage(leftFile, true);
	}

	/**
	 * replace the right part of the image
	 * 
	 * @param rightFile
	 *            the new right part
	 */
	public void loadRightImage(UniFile rightFile)
	{
		this.rightFile = rightFile;
		loadOneSideImage(rightFile, false);
	}

	/**
	 * replaces one side of the stereo-image
	 * 
	 * @param file
	 *            the file containing the image
	 * @param leftSide
	 *            if it is the left side, otherwise it is the right side
	 */
	private void loadOneSideImage(UniFile file, boolean leftSide)
	{
		GVImage newSide = ImageLoader.loadImage(file);
		int w = newSide.getWidth();
		int h = newSide.getHeight();
		// A loaded side must be half the width of the current stereo image, so its width is
		// doubled before comparing it with the original.
		int fw = w * 2;

		GVImage stereoImage;

		if (getOrgWidth() != fw)
		{
			StringBuffer message = new StringBuffer();
			message.append("The image you are trying to load do not match the size of the current stereo image. Do you want to resize it?");
			if (new GVOkCancelDialog("Size mismatch", message.toString(), "If you choose cancel, a new stereoimage is created").showDialog() == 1)
			{
				// Start a new stereo image sized after the loaded side
				stereoImage = new GVImage(fw, h, new int[fw * h]);
				// newImage clears leftFile and rightFile, so the loaded file is assigned to both
				// sides only after that call.
				newImage();
				this.leftFile = this.rightFile = file;
			}
			else
			{
				// Keep the current size and stretch the loaded side to fit
				stereoImage = this.originalImage;
				fw = getOrgWidth();
				h = getOrgHeight();

				// Stretch
				newSide = ImageScaler.stretch(newSide, fw / 2, h);
				w = newSide.getWidth();
			}
		}
		else
		{
			stereoImage = this.originalImage;
		}

		this.originalFile = file;

		int[] stereoData = stereoImage.getData();
		int[] imageData = newSide.getData();
		// Each row of w pixels goes to the left or right half of the full-width row. For example,
		// with w=500 and fw=1000, row 3 of a right side starts at 500 + 3000.
		int start = (leftSide) ? 0 : w;
		for (int y = 0; y < h; y++)
		{
			System.arraycopy(imageData, y * w, stereoData, start + (y * fw), w);
		}

		// Original image is changed. We must do resetImage to display it.
		this.originalImage = stereoImage;
		resetImage();
		System.gc();
	}

	/**
	 * reloads the left and right image from file and creates a new side-by-side
	 * image
	 * 
	 * @throws SMSizeException 
	 */
	public void reloadImages() throws SMSizeException
	{
		Logger l = new Logger("reloadImages");
		GVImage leftImage = ImageLoader.loadImage(leftFile);
		GVImage rightImage = ImageLoader.loadImage(rightFile);
		// The smaller image is drawn at the top-left of a blank canvas of the larger size. For
		// example, 400x300 and 420x310 inputs both become 420x310.
		int maxWidth = Math.max(leftImage.getWidth(), rightImage.getWidth());
		int maxHeight = Math.max(leftImage.getHeight(), rightImage.getHeight());
		
		if (leftImage.getWidth() != maxWidth || leftImage.getHeight() != maxHeight)
		{
			GVImage tmp = new GVImage(maxWidth, maxHeight);
			tmp.drawImage(leftImage, 0, 0);
			leftImage = tmp;
		}
		if (rightImage.getWidth() != maxWidth || rightImage.getHeight() != maxHeight)
		{
			GVImage tmp = new GVImage(maxWidth, maxHeight);
			tmp.drawImage(rightImage, 0, 0);
			rightImage = tmp;
		}
			
		int w = leftImage.getWidth();
		int h = leftImage.getHeight();
		int fw = w * 2;

		GVImage newImage = null;

		// Portrait mode rotates each side by a quarter turn, so the result is 2h wide and w tall.
		// Pixel (x,y) of the left side lands at column h-y-1, row x for 90 degrees, and at column
		// y, row w-x-1 otherwise.
		if (camSetup != null && camSetup.isPortrait())
		{
			int[] sgid = new int[fw * h];
			int[] imageData = leftImage.getData();
			if (camSetup.getLeftDeg() == 90)
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						sgid[h - y - 1 + x * h * 2] = imageData[x + y * w];
					}
				}
			}
			else
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						sgid[y + (w - x - 1) * h * 2] = imageData[x + y * w];
					}
				}
			}
			newImage = new GVImage(h * 2, w, sgid);

			imageData = rightImage.getData();

			// check for size mismatch in mode = portrait

			if (w != rightImage.getWidth() || h != rightImage.getHeight())
			{
				throw new SMSizeException();
			}

			if (camSetup.getRightDeg() == 90)
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						// The right side is written into columns h to 2h-1: pixel (x,y) goes to
						// column 2h-y-1, row x for 90 degrees, or column h+y, row w-x-1 otherwise.
						sgid[h + (h - y) + x * h * 2 - 1] = imageData[x + y * w];
					}
				}
			}
			else
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						sgid[h + y + (w - x - 1) * h * 2] = imageData[x + y * w];
					}
				}
			}
		}
		else if (camSetup == null || !camSetup.isPortrait())
		{
			int[] sgid = new int[fw * h];
			int[] imageData = leftImage.getData();

			// At 180 degrees, pixel (x,y) moves to (w-x-1, h-y-1) in the left half. Otherwise each
			// row is copied unchanged to offset y*fw.
			if (camSetup != null && camSetup.getLeftDeg() == 180)
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						sgid[w - x - 1 + (h - y - 1) * fw] = imageData[x + y * w];
					}
				}
			}
			else
			{
				for (int y = 0; y < h; y++)
				{
					System.arraycopy(imageData, y * w, sgid, y * fw, w);
				}
			}
			newImage = new GVImage(fw, h, sgid);

			imageData = rightImage.getData();

			// check for size mismatch in normal orientation
			if (w != rightImage.getWidth() || h != rightImage.getHeight())
			{
				throw new SMSizeException();
			}

			// The right half uses the same 180-degree mapping shifted by w columns. Without
			// rotation, each row lands at y*fw + w.
			if (camSetup != null && camSetup.getRightDeg() == 180)
			{
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						sgid[w + (h - y - 1) * fw + (w - x) - 1] = imageData[x + y * w];
					}
				}
			}
			else
			{
				for (int y = 0; y < h; y++)
				{
					System.arraycopy(imageData, y * w, sgid, y * fw + w, w);
				}
			}
		}

		this.originalImage = newImage;
		this.originalFile = leftFile;
		// A newly merged pair is always side-by-side, whatever type was set before.
		setStereoType(StereoTypeEnum.SIDEBYSIDE);

		this.resetImage();
		System.gc();

		l.endLog();

	}

	/**
	 * returns the original image as created from the loading of filed
	 * 
	 * @return the original image
	 */
	public final GVImage getOriginalImage()
	{
		return this.originalImage;
	}

	public final UniFile getOriginalFile()
	{
		return originalFile;
	}

	/**
	 * returns the image after the crop operation
	 * 
	 * @return the cropped image
	 */
	public final synchronized GVImage getCroppedImage()
	{
		// With no offsets, the current image itself is returned and no copy is made.
		if (clipX == 0 && clipY == 0)
		{
			return currentImage;
		}
		else
		{
			Logger l = new Logger("getCroppedImage");
			int xl = clipX;
			int yl = clipY;
			int xr = xl;
			int yr = yl;
			// Each half is reduced by the absolute offset. For a 200x100 image with clipX=10 and
			// clipY=-5: sw=100, sa=90, sh=95, the left part is read from (10,0), the right part
			// from (100,5), and the working image is 180x95.
			int sw = getCurrentWidth() >> 1;
			int sa = sw - SMMath.abs(xl);
			int sh = getCurrentHeight() - SMMath.abs(yl);

			cropped = GVImage.getWorkingImage(sa * 2, sh);
			cropped.drawImage(currentImage, xl > 0 ? xl : 0, yl > 0 ? yl : 0, sa, sh, 0, 0);
			cropped.drawImage(currentImage, sw + (xr < 0 ? -xr : 0), yr < 0 ? -yr : 0, sa, sh, sa, 0);
			l.endLog();
			return cropped;
		}
	}

	public final GVImage getCurrentImage()
	{
		return this.currentImage;
	}

	public final void setCurrentImage(GVImage image)
	{
		// The passed image is not used; the call works only on currentImage.
		currentImage.setWorkingAsCurrent();
	}

	public final int getCurrentWidth()
	{
		return (currentImage != null) ? currentImage.getWidth() : 0;
	}

	public final int getCurrentHeight()
	{
		return (currentImage != null) ? currentImage.getHeight() : 0;
	}

	public final int getOrgWidth()
	{
		return originalImage.getWidth();
	}

	public final int getOrgHeight()
	{
		return originalImage.getHeight();
	}

	public final float getJpegQuality()
	{
		return jpegQuality;
	}

	public final void setJpegQuality(float jpegQuality)
	{
		this.jpegQuality = jpegQuality;
	}

	public final void setDPI(int dpi)
	{
		this.dpi = dpi;
	}

	public final int getDPI()
	{
		return dpi;
	}

	public final void saveCache() throws MakeDirectoryException, IOException
	{
		fileCache.doSave();
	}

	public void showProgress()
	{
		// The frame and bar are built only on the first call; every call then installs a fresh
		// bordered panel, resets the bar to 0 of 100 and centres the packed frame on the screen.
		if(dialog == null)
		{
			dialog = new GVFrame();
			dialog.delayedDraw(false);
			bar = new JProgressBar();
		}
		GVPanel panel = new GVPanel();
		bar.setValue(0);
		bar.setMaximum(100);
		bar.setMinimum(0);
		panel.setBorder(new LineBorder(Color.black, 1));
		dialog.setContentPane(panel);
		dialog.setUndecorated(true);
		
		Dimension screenSize = panel.getToolkit().getScreenSize();

		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 10, 10, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;

		panel.add(bar, c);

		dialog.pack();
		
		// The panel size is valid only after pack, so the location is computed after it.
		dialog.setLocation((int) screenSize.getWidth() / 2 - panel.getWidth() / 2, (int) screenSize.getHeight() / 2 - panel.getHeight() / 2);
		dialog.setResizable(false);
		dialog.show();

	}

	/**
	 * save in cache
	 * 
	 * @param outFile
	 *            the file to save in
	 * @throws MetadataException
	 * @throws JpegProcessingException
	 * @throws IOException
	 * @return the name of the saved file, or the current file name if nothing was saved
	 */
	public final String saveImageToCache(UniFile outFile) throws IOException, MetadataException, JpegProcessingException
	{
		// With nothing to save, the current name is returned and no file is written.
		if (currentImage == null || getFileName() == null)
		{
			return getFileName();
		}
		UniFile in = new UniFile(getFileName());

		if (outFile == null)
		{
			// no target given, save over the current file
			outFile = in;
		}

		// GIF output is two frames, the left half and then the right half of the final image,
		// using the stored delay and quality. The progress bar tracks each step.
		if (outFile.getAbsolutePath().toLowerCase().endsWith(".gif"))
		{
			showProgress();
			try
			{
				BufferedImage bi = this.getCurrentImage().getFinalImage();
				bar.setValue(5);
				AnimatedGifEncoder e = new AnimatedGifEncoder();
				bar.setValue(10);
				e.start(outFile.getAbsolutePath());
				bar.setValue(15);
				e.setDelay(gifDelay);
				bar.setValue(20);
				e.setQuality(gifQuality);
				bar.setValue(25);
				e.addFrame(bi.getSubimage(0, 0, bi.getWidth() / 2, bi.getHeight()));
				bar.setValue(70);
				e.addFrame(bi.getSubimage(bi.getWidth() / 2, 0, bi.getWidth() / 2, bi.getHeight()));
				bar.setValue(85);
				e.finish();
				bar.setValue(100);
			}
			catch (Exception ex)
			{
				dialog.dispose();
				throw new IOException(ex.getMessage(), ex);
			}
			// The progress frame is closed in every case, and an encoder failure is passed on as an IOException.
			dialog.dispose();
		}
		else if (outFile.getAbsolutePath().toLowerCase().endsWith(".mpo"))
		{
			// The MPO and JPEG branches build the same tag and differ only in the last flag passed
			// to JpegWriter.getJpegData. When there is no right file, the left path is written for
			// both sides.
			UniFile leftFile = this.leftFile;
			UniFile rightFile = this.rightFile;
			if (rightFile == null)
				rightFile = leftFile;
			StringBuffer stereoTag = new StringBuffer();
			stereoTag.append(exifComment);
			// The layout is comment, STEREOTYPE{name}, then SM{left|right|filterdef}, which is
			// what loadNewStereoImage parses.
			stereoTag.append("STEREOTYPE{").append(getStereoType().name).append("}");
			stereoTag.append("SM{").append(leftFile.getAbsolutePath()).append("|").append(rightFile.getAbsolutePath()).append("|").append(filters.getSelectedFilterDef().getDefinition()).append("}");

			String userName = StereoMerger.security.getUserName();

			// The cropped image is encoded, so the clip offsets are part of the saved result.
			VirtualFile vf = JpegWriter.getJpegData(getCroppedImage().getFinalImage(), jpegQuality, outFile, in, leftFile, getDPI(), userName, stereoTag.toString(), exifComment, true);
			// After a JPEG or MPO save the name field points to the new file, and the returned
			// VirtualFile is added to fileCache, on which saveCache and clearCache operate. The
			// GIF branch does neither.
			this.setFileName(outFile.getAbsolutePath());
			fileCache.add(vf);
		}
		else
		{
			UniFile leftFile = this.leftFile;
			UniFile rightFile = this.rightFile;
			if (rightFile == null)
				rightFile = leftFile;
			StringBuffer stereoTag = new StringBuffer();
			stereoTag.append(exifComment);
			stereoTag.append("STEREOTYPE{").append(getStereoType().name).append("}");
			stereoTag.append("SM{").append(leftFile.getAbsolutePath()).append("|").append(rightFile.getAbsolutePath()).append("|").append(filters.getSelectedFilterDef().getDefinition()).append("}");
			String userName = StereoMerger.security.getUserName();
			VirtualFile vf = JpegWriter.getJpegData(getCroppedImage().getFinalImage(), jpegQuality, outFile, in, leftFile, getDPI(), userName, stereoTag.toString(), exifComment, false);
			this.setFileName(outFile.getAbsolutePath());
			fileCache.add(vf);
		}
		return outFile.getName();
	}

	/**
	 * gets the filename
	 * 
	 * @return the filename
	 */
	public final String getFileName()
	{
		return fileName.getText();
	}

	/**
	 * sets the filename
	 * 
	 * @param newFileName
	 *            the filename
	 */
	public void setFileName(String newFileName)
	{
		fileName.setText(newFileName);
	}

	public StereoTypeEnum getStereoType()
	{
		return stereoType;
	}

	public void setStereoType(StereoTypeEnum stereoType)
	{
		this.stereoType = stereoType;
	}

	/**
	 * set that we want to apply the filters and immeaditly do the redraw with
	 * the filters
	 * 
	 * @param refresh
	 *            will that will be forwarded to the filter methods
	 */
	public final void doRedrawAndApplyFilters(boolean refresh) throws SMCanceledException
	{
		setApplyFilters(true);
		doRedraw(refresh);
	}

	/**
	 * calling this will cause doRedraw to apply the filters
	 * 
	 * @param b
	 */
	public void setApplyFilters(boolean b)
	{
		this.applyFilters = b;
	}

	public void doRedraw(boolean refresh) throws SMCanceledException
	{
		// A call made while another redraw runs returns at once, with no error.
		if(reDrawing)
		{
			return;
		}
		reDrawing = true;
		Logger l = new Logger("StereoImage.doRedraw");

		if (zoomWindow.selectionMode.isNormal())
		{
			// Filtering always starts from a fresh copy of the original, so filters are not
			// applied twice.
			if (applyFilters || currentImage == null)
			{
				resetImage();
			}

			if (applyFilters)
			{
				try
				{
					filters.applyScript(this, refresh);
				}
				catch (SMCanceledException e)
				{
					// The guard is cleared before rethrowing, so a canceled filter run does not
					// block later redraws.
					reDrawing = false;
					throw e;
				}
			}

			// The zoom mode is chosen from the view handler's result type: checkerboard 5,
			// horizontal interlace 3, vertical interlace 4, above-below 6, side-by-side 2 (only
			// when the stored type is side-by-side too), otherwise 1.
			if (viewHandler.getResultStereoType() != null && viewHandler.getResultStereoType().isCheckerBoardDisplay())
			{
				zoomWindow.setZoomMode(5);
			}
			else if (viewHandler.getResultStereoType() != null && viewHandler.getResultStereoType().isHorizontalInterlacedDisplay())
			{
				zoomWindow.setZoomMode(3);
			}
			else if (viewHandler.getResultStereoType() != null && viewHandler.getResultStereoType().isVerticalInterlacedDisplay())
			{
				zoomWindow.setZoomMode(4);
			}
			else if (viewHandler.getResultStereoType() != null && viewHandler.getResultStereoType().isAboveBelowDisplay())
			{
				zoomWindow.setZoomMode(6);
			}
			else if ((viewHandler.getResultStereoType() == null || viewHandler.getResultStereoType().isSideBySide()) && (stereoType.isSideBySide()))
			{
				zoomWindow.setZoomMode(2);
			}
			else
			{
				zoomWindow.setZoomMode(1);
			}

			zoomWindow.setImage(viewHandler.applyViewType(getCroppedImage(), this));
		}
		else
		{
			// In clipping or primitive selection mode the image is rebuilt only when filters are
			// requested; otherwise the zoom window keeps its image. Any other mode shows the
			// unfiltered original.
			if (zoomWindow.selectionMode.isClipping() || zoomWindow.selectionMode.isPrimitive())
			{
				if (applyFilters)
				{
					resetImage();
					try
					{
						filters.applyScript(this, false);
					}
					catch (SMCanceledException e)
					{
						reDrawing = false;
						throw e;
					}
					zoomWindow.setImage(getCurrentImage());
				}
			}
			else
			{
				resetImage();
				zoomWindow.setImage(getCurrentImage());
			}
		}

		// Without a valid licence, a translucent red string from SimpleEncrypt is drawn on the
		// current image. Its font is a tenth of the image height, and it is centred on the left
		// half near the top.
		if(!Security.isLicenseOk())
		{
			String s = SimpleEncrypt.deObfuscate("Toqffjrudsde");
			Graphics2D g = (Graphics2D)getCurrentImage().getGraphics();
			g.setRenderingHints(RenderHints.renderHints);
			g.setColor(new Color(255,0,0,64));
			g.setFont(new Font("Arial", Font.BOLD, getCurrentHeight() / 10));
			Rectangle2D rect = g.getFontMetrics().getStringBounds(s, g); 
			g.drawString(s, (int)(getCurrentWidth() / 4 - rect.getWidth() / 2), (int)rect.getHeight());
		}
		
		// Clearing the flag here means only the next explicit request runs the filters again.
		setApplyFilters(false);
		l.endLog();
		forceRedraw();
		zoomWindow.repaint();
		
		reDrawing = false;

		System.gc();
	}

	/**
	 * calls redrawAndCalcZoomFactor on the first parent component of the zoom
	 * window that has it
	 */
	public final void forceRedraw()
	{
		// The search starts at the zoom window's parent. The first ancestor with a public
		// no-argument redrawAndCalcZoomFactor is called; exceptions are ignored and the search
		// moves further up.
		Component c = zoomWindow;
		while (c != null)
		{
			c = c.getParent();
			if (c == null)
				break;

			Class cls = c.getClass();

			try
			{
				Method m = cls.getMethod("redrawAndCalcZoomFactor", null);
				if (m != null)
				{
					m.invoke(c, null);
					return;
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Starts the redraw thread, which does the actual redraw later.
	 * 
	 * @param refresh
	 *            if we are going to refresh
	 */
	public synchronized void startRedrawThread(boolean refresh)
	{
		// Requests made while a redraw runs are dropped rather than queued.
		if(!reDrawing)redrawThread.invokeLater(Boolean.valueOf(refresh));
	}

	public void resetImage()
	{
		Logger l = new Logger("StereoImage.resetImage");

		// Clears the offsets and the stereo type, then copies the original; originalFile must be
		// set, because its path becomes the file name.
		clipY = 0;
		clipX = 0;
		stereoType = StereoTypeEnum.SIDEBYSIDE;

		currentImage.copy(getOriginalImage());

		setFileName(originalFile.getAbsolutePath());

		// Each row's left half is exchanged with its right half in place. For a width of 6, x=0
		// swaps with x=3 and x=2 with x=5.
		if (sideSwapped && stereoType == StereoTypeEnum.SIDEBYSIDE)
		{
			int w = currentImage.getWidth();
			int h = currentImage.getHeight();
			int w2 = w / 2;
			int data[] = currentImage.getData();

			int temp;

			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w2; x++)
				{
					temp = data[x + y * w];
					data[x + y * w] = data[x + y * w + w2];
					data[x + y * w + w2] = temp;
				}
			}
		}
		l.endLog();
	}

	public final FileInfo getLeftFileInfo()
	{
		return new FileInfo(leftFile);
	}

	public final FileInfo getRightFileInfo()
	{
		return new FileInfo(rightFile);
	}

	public final ViewHandler getViewHandler()
	{
		return viewHandler;
	}

	public final void setViewHandler(ViewHandler viewHandler)
	{
		this.viewHandler = viewHandler;
	}

	public final void setFilters(com.torvira.stereoimage.filter.ScriptHandler filters)
	{
		this.filters = filters;
	}

	public void paint(Graphics g)
	{
		if (g == null)
			return;

		zoomWindow.paint(g);
	}

	/**
	 * @return the integer array of image data
	 */
	public int[] getCurrentData()
	{
		return currentImage.getData();
	}

	public GVPanel getFileNamePanel()
	{
		GVPanel filePanel = new GVPanel();
		GridBagConstraints cf = new GridBagConstraints();
		cf.fill = (GridBagConstraints.HORIZONTAL);
		cf.gridwidth = 1;
		cf.weightx = 0;
		cf.insets.right = 2;
		filePanel.add(new GVLabel(Lang.get("Filename")), cf);
		cf.insets.left = 2;
		cf.weightx = 1;
		cf.gridwidth = GridBagConstraints.REMAINDER;
		filePanel.add(fileName, cf);
		return filePanel;
	}

	public ZoomWindow getZoom()
	{
		return zoomWindow;
	}

	public ZoomWindow getZoomWindow()
	{
		return zoomWindow;
	}

	public void setZoomWindow(ZoomWindow zoom)
	{
		this.zoomWindow = zoom;
	}

	public void moveRightSideUp(boolean fast)
	{
		// The step is 1, or 10 when fast, and it grows when zoomed out: 10/0.5 gives 20. When
		// zoomed in it never drops below the base step. The compound assignment truncates the
		// result to int.
		clipY -= SMMath.max((fast ? 10.0f : 1.0f), (fast ? 10.0f : 1.0f) / zoomWindow.getZoomFactor());
		startRedrawThread(false);
	}

	public void moveRightSideDown(boolean fast)
	{
		clipY += SMMath.max((fast ? 10.0f : 1.0f), (fast ? 10.0f : 1.0f) / zoomWindow.getZoomFactor());
		startRedrawThread(false);
	}

	public void moveRightSideLeft(boolean fast)
	{
		clipX -= SMMath.max((fast ? 10.0f : 1.0f), (fast ? 10.0f : 1.0f) / zoomWindow.getZoomFactor());
		startRedrawThread(false);
	}

	public void moveRightSideRight(boolean fast)
	{
		clipX += SMMath.max((fast ? 10.0f : 1.0f), (fast ? 10.0f : 1.0f) / zoomWindow.getZoomFactor());
		startRedrawThread(false);
	}

	public void setExifComment(String exifComment)
	{
		this.exifComment = exifComment;
	}

	public void clearCache()
	{
		fileCache.clear();
	}

	public void newImage()
	{
		// 100x50 needs exactly 5000 ints. The original is given the same data array, and every
		// other setting returns to its empty default.
		currentImage = new GVImage(100,50, new int[5000]);
		originalImage.setData(currentImage.getData());
		setApplyFilters(false);
		stereoType = StereoTypeEnum.SIDEBYSIDE;
		dpi = 72;
		fileName.setText("");
		leftFile = null;
		rightFile = null;
		clipX = 0;
		clipY = 0;
		exifComment = "";
		camSetup = null;
	}

	public void swapSides()
	{
		// resetImage clears the offsets, so they are saved before it and restored after it; the
		// swap then shows through a queued redraw.
		sideSwapped = !sideSwapped;
		
		int oclipX = clipX;
		int oclipY = clipY;
		
		resetImage();
		
		clipX = oclipX;
		clipY = oclipY;
		
		startRedrawThread(false);	
	}

	public boolean isSideWapped()
	{
		return sideSwapped;
	}

	public String getExifComment()
	{
		return exifComment;
	}

	public void resetMovements()
	{
		// Only the offsets are cleared; the redraw runs later through redrawThread.
		clipX = 0;
		clipY = 0;
		startRedrawThread(false);
	}

	public int getGifDelay()
	{
		return gifDelay;
	}

	public void setGifDelay(int gifDelay)
	{
		this.gifDelay = gifDelay;
	}

	public int getGifQuality()
	{
		return gifQuality;
	}

	public void setGifQuality(int gifQuality)
	{
		this.gifQuality = gifQuality;
	}

	public void setOriginalImage(UniFile originalFile)
	{
		// Only the file reference changes; originalImage keeps its pixels, and resetImage uses
		// this path for the file name.
		this.originalFile = originalFile;
		
	}

	/**
	 * Resolves a class by name and turns a missing class into NoClassDefFoundError.
	 * loadNewStereoImage uses it to fill exifDirectoryClass on first use.
	 */
	static Class class$(String x0)
	{
		try
		{
			return Class.forName(x0);
		}
		catch (ClassNotFoundException x1)
		{
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	static Class exifDirectoryClass;

}
