/*
 * Static helpers for a stereo image application: date and time strings, compass-style angles,
 * directory creation, file type checks, small text utilities, EXIF lookups, JPEG loading,
 * AWT/Swing conveniences and OS-specific shell commands. Every method is independent apart from a
 * few shared pieces. The lazily loaded exifDirectoryClass field is filled by whichever of canRedo,
 * getMetaData or retrieveStereoType runs first. isImage guards canRedo and retrieveStereoType.
 * fillInValues combines replace, the month and weekday tables and getMetaData to expand
 * placeholders in a template.
 */
package com.torvira.util;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.torvira.exceptions.MakeDirectoryException;
import com.torvira.io.GVFileInputStream;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.main.StereoMerger;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;

public class Utility {
	
	/**
	 * Unicode code point 176, the degree sign, which getDegreesString appends after the number.
	 */
	static char degree = (char)176;
	/**
	 * atan of a huge value is about pi/2 (1.5708). getDegrees returns it as-is when both inputs
	 * are zero, which avoids dividing 0 by 0.
	 */
	static double divZero = Math.atan(1e134);
    
	/**
	 * Indexed by Date.getMonth(), which is 0 to 11. The entries are passed through Lang.get before
	 * being shown, so they work as lookup keys.
	 */
	public static final String[] months = {"January","February","Mars","April","May","June","July","August","September","October","November","December"};
	static final String[] shortMonths = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Indexed by Date.getDay(), where 0 is Sunday. It is used as a Lang key, like the month
	 * tables.
	 */
	static final String[] weekDay = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	public static final String[] shortWeekDay = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	/**
	 * The placeholder tokens that fillInValues knows how to replace.
	 */
	static final String[] valueKeys = {"<osuser>","<user>","<filename>","<year>","<shortyear>","<month>","<longmonth>","<shortmonth>","<date>","<longday>","<shortday>","<fileyear>","<fileshortyear>","<filemonth>","<filelongmonth>","<fileshortmonth>","<filedate>","<filelongday>","<fileshortday>","<iso>","<camera-maker>","<camera-model>","<exposure>","<aperture>","<focal-length>","<exposure-mode>","<exposure-program>","<flash>"};

	public static synchronized String getCurrentYYYYMMDD() {return Utility.getYYYYMMDD(new Date());}
	/**
	 * Uses the deprecated Date getters: getYear is years since 1900 and getMonth is zero-based,
	 * hence the +1900 and +1. Each part is left-padded and cut to a fixed width, so month 3
	 * becomes "003" and then "03". A null date returns null.
	 */
	public static synchronized String getYYYYMMDD(java.util.Date date) {
		if (date==null) return null;
		
		String year = "0000" + String.valueOf(date.getYear() + 1900);
		year = year.substring(year.length() - 4);
		String month = "00" + String.valueOf(date.getMonth() + 1);
		month = month.substring(month.length() - 2);	
		String day = "00" + String.valueOf(date.getDate());
		day = day.substring(day.length() - 2);			
		
		return year + month + day;
	}
	
	/**
	 * Truncates toward zero to two decimals rather than rounding, so 135.678 gives 13567, then
	 * 135.67, then "135.67" plus the degree sign.
	 */
	public static String getDegreesString(double latitude, double longitude) {
		double val = getDegrees(latitude, longitude);
		return String.valueOf(((int)(val * 100)) / 100.0) + degree;
	}
	/**
	 * Maps the atan of latitude/longitude into a signed angle per quadrant. (1,1): atan gives 45,
	 * so 180-45 = 135. (1,-1): -45 becomes 45. (-1,1): -45 gives -180+45 = -135. (-1,-1): 45
	 * becomes -45. When exactly one input is zero, no branch applies. Latitude 0 gives 0, and
	 * longitude 0 gives atan(±infinity) = ±90.
	 */
	public static double getDegrees(double latitude, double longitude) {
       double angle;

       if (latitude == 0.0 && longitude == 0.0) return divZero;

       angle = Math.toDegrees(Math.atan(latitude / longitude));

       if (latitude > 0.0 && longitude < 0.0) {
               angle = -angle;
       } else if (latitude > 0.0 && longitude > 0.0) {
               angle = 180 - angle;
       } else if (latitude < 0.0 && longitude > 0.0) {
               angle = -180 - angle;
       } else if (latitude < 0.0 && longitude < 0.0) {
               angle = -angle;
       }

       return angle;
	}

	public static void createDirectoriesFor(String dirName) throws MakeDirectoryException {
		// On Linux and OS X a path without a leading separator is placed under the application
		// directory.
		if ((Security.isLinux() || Security.isOsX()) && !dirName.startsWith(File.separator)) dirName = Security.getAppDirectory() + File.separator + dirName;
		// Everything after the last separator is dropped as a file name, so "a/b/c.txt" creates a
		// and a/b. dirName must contain a separator, otherwise substring(0, -1) throws.
		StringTokenizer st = new StringTokenizer(dirName.substring(0, dirName.lastIndexOf(File.separator)), File.separator);
		String currentDirectory = "";
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			// A token with a colon, such as a drive prefix, becomes the new base instead of being
			// created. Every other token is appended and created one level at a time with mkdir.
			if (token.indexOf(":") == -1) {
				currentDirectory = currentDirectory + File.separator + token;
				File dir = new File(currentDirectory);
				if (!dir.exists()) {
					boolean result = dir.mkdir();
					if (!result) throw new MakeDirectoryException("Could not create directory for " + dir.getAbsolutePath());
				}
			}
			else currentDirectory = token;
		}
	}
	/**
	 * Takes milliseconds and drops the remainder below one second. 3723500 ms becomes 3723 s,
	 * which splits into 1 hour, 2 minutes and 3 seconds. Zero parts are skipped, so anything under
	 * a second returns "". The text keeps a trailing space, and seconds always uses the plural
	 * Lang key.
	 */
	public static String convertTimeUsedToString(long timeUsed) {
		timeUsed = timeUsed/1000;   
		long hours = timeUsed/3600;
		timeUsed -= (hours * 3600);
		long minutes = timeUsed/60;
		timeUsed -= (minutes * 60);
		long seconds = timeUsed%60;

		String time = "";
		if (hours>0) time+= (hours + " " + (hours!=1?Lang.get("hours"):Lang.get("hour")) + " ");
		if (minutes>0) time+= (minutes + " " + (minutes!=1?Lang.get("minutes"):Lang.get("minute")) + " ");
		if (seconds>0) time+=(seconds + " " + Lang.get("seconds") + " ");

		return time;   
	}

	public static String getExtention(UniFile file) {
		String name = file.getName();
		int dotAt = name.lastIndexOf(".");
		// Requires a dot that is neither the first nor the last character. "photo.JPG" gives
		// "jpg", while ".hidden" and "name." both give "".
		String ext = ((dotAt > 0 && dotAt + 1 < name.length()) ? name.substring(dotAt +1).trim().toLowerCase() : "");
		return ext;
	}
	static Class exifDirectoryClass;

	/**
	 * Matches the listed suffixes ignoring case.
	 */
	public static FilenameFilter saveAsFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			String filename = name.toLowerCase();
			return (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".jps") || filename.endsWith(".gif"));
		}
	};
	
	public static FilenameFilter scriptFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".script");
		}
	};
	
	public static boolean isImageFile(Object file){
		return (file instanceof File) && isImage(new UniFile((File)file));
	}
	/**
	 * Known JPEG-family extensions are accepted without opening the file. Other local files are
	 * accepted when their first two bytes are 0xFF 0xD8, the JPEG start-of-image marker. Non-local
	 * files with other extensions return false.
	 */
	public static boolean isImage(UniFile file) {
		if (file==null || !file.isFile()) return false;
		String ext = Utility.getExtention(file);    		

		if (ext.equals("jpg") || ext.equals("jps") || ext.equals("jpeg") || ext.equals("mpo")) return true;

		boolean result = false;
		if (file.isLocal()) {
			FileInputStream in = null;
			BufferedInputStream bin = null;
			try {
				in = new FileInputStream(file.getFile());
				bin = new BufferedInputStream(in);

				result = ( ((bin.read() & 0xFF) == 0xFF) && ((bin.read() & 0xFF) == 0xD8) );
			}
			catch(Exception e) {
				// Any failure to open or read the file counts as an image.
				result = true;
			}
			if (bin!=null) try { bin.close(); } catch(Exception t) {}
			if (in!=null) try { in.close(); } catch(Exception m) {}
		}
		return result;
	}

    
	/**
	 * Replaces every occurrence, restarting each search at the start of the rewritten text. item
	 * must be non-empty and must not occur inside replace, or the loop keeps finding it. A null
	 * code is returned as null.
	 */
	public static String replace(String item,String replace,String code) {
		while(code!=null) {
			int idx = code.indexOf(item);
			if (idx==-1) break; 
			code = code.substring(0, idx) + replace + code.substring(idx + item.length());
		}
		return code;
	}
   
	public static boolean contains(String key, String text) {
		return (text.indexOf(key) != -1);
	}
   
	/**
	 * Uses the 24-hour getHours, zero-padded, so 9:05 gives "0905".
	 */
	public static String getHHmm(java.util.Date date) {
		String hour = "00" + String.valueOf(date.getHours());
		hour = hour.substring(hour.length() - 2);
		String minute = "00" + String.valueOf(date.getMinutes());
		minute = minute.substring(minute.length() - 2);			
		return hour + minute;
	}
   
	/**
	 * Word-wraps text for HTML labels. Existing <br> tags become newlines, then lines are joined
	 * with <br> again. For "aaa bbb ccc" with width 6, the first window "aaa b" is cut at its last
	 * space to "aaa" and the space is skipped. The output is "aaa<br>bbb<br>ccc".
	 */
	public static String format(String text,int width) {

		int at = 0;
		int count = 0;
		String str, result = "";
		text = Utility.replace("<br>","\n",text);

		while(at < text.length() - 0) {
			if ( width > (text.length() - at) ) {
				str = text.substring(at);
				int lineEnd = str.indexOf("\n");
				if (lineEnd != -1) str = text.substring(at, at + lineEnd);
			}
			else {
				// Long remainders are cut to width-1 characters, then shortened to the first
				// newline or, failing that, the last space after position 0.
				str = text.substring(at, at + width - 1);
				int lineEnd = str.indexOf("\n");
				if (lineEnd != -1) str = text.substring(at, at + lineEnd);
				else {
					int spaceAt = str.lastIndexOf(" ");
					if (spaceAt > 0) str = text.substring(at, at + spaceAt);
				}
			}
			// Steps past one separating space or newline so the next line does not start with it.
			at += str.length() + ((at + str.length() < text.length() && (text.charAt(at + str.length()) == ' ' || text.charAt(at + str.length()) == '\n')) ? 1 : 0);
			result += (str + (at<text.length()?"<br>":""));

			// Stops after 101 lines, which bounds the loop even when a pass makes no progress.
			if (++count > 100) break;
		}

		return result;
	}
   
   
	public static Rectangle getMaxwindowSize() {
		// The usable desktop area, which excludes areas such as taskbars.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	public static boolean isNullOrEmpty(String text) {
		// Whitespace-only text also counts as empty.
		return text==null || text.trim().equals("");
	} 
   
	/**
	 * Also true when the path does not exist.
	 */
	public static boolean isNoDirectory(String folderName){
		File dir = new File(folderName);			
		return !dir.isDirectory();
	}

	/**
	 * Builds a 256-bin luma histogram of packed RGB pixels. Pixel (x,y) is read from offset + x +
	 * y*scansize. Despite their names, saturation, brightness and hue hold red, green and blue,
	 * and hue then holds the luma. The 299/587/114 per-mille weights sum to 1000, so the result
	 * stays within 0 to 255. White gives 255, and pure red 100 gives 29900/1000 = 29.
	 */
	public static int[] getHistogram(int[] imgData, int offset,int height, int width, int scansize) {
		int rgbValue, hue, saturation, brightness, x, y;
		int histogram[] = new int[256];

		//Zero all histogram values
		for (hue=0;hue<256;hue++) {
			histogram[hue] = 0;
		}

		//Generate luminance histogram from the weighted RGB components
		for (y=0;y<height;y++) {
			for (x=0;x<width;x++) {
				rgbValue = imgData[offset + x + (y*scansize)];
				saturation = (rgbValue >> 16) & 0xFF;
				brightness = (rgbValue >> 8) & 0xFF;
				hue = rgbValue & 0xFF;      
				hue = (saturation*299 + brightness*587 + hue*114)/1000;
				hue = hue & 0xFF;
				histogram[hue] = histogram[hue] + 1;
			}
		}

		return histogram;
	}     
	/**
	 * Appends each line plus "\n" while bytes remain. readLine maps each byte to one char without
	 * charset decoding. A missing file prints a stack trace and returns "", and a read error
	 * returns the lines read so far.
	 */
	public static String readFile(String fileName) {
		String lines = "";

		try {
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);

			while (in.available()>0) lines += (in.readLine() + "\n");
			in.close();
			fstream.close();
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		return lines;
	}

	/**
	 * Replaces any existing file. writeBytes keeps only the low byte of each char. Errors are
	 * printed rather than thrown.
	 */
	public static void writeFile(String fileName,String text) {
		try {
			FileOutputStream fstream = new FileOutputStream(fileName);
			DataOutputStream out = new DataOutputStream(fstream);

			out.writeBytes(text);
			out.close();
			fstream.close();
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * True only when the image's EXIF user comment holds "SM{thumb|source|" and both named files
	 * exist. Any missing separator or parse problem falls into the catch and leaves false.
	 */
	public static boolean canRedo(UniFile file) {
		boolean can = false;
		if (file!=null && isImage(file) && file.isLocal()) {
			try {
				Metadata metadata = JpegMetadataReader.readExifMetadata(file);
				// 34665: EXIF sub-IFD pointer, 37510: user comment tag
				ExifDirectory meta = (ExifDirectory)Metadata.getDirectory((ExifDirectory)metadata.getDirectory(exifDirectoryClass==null?(exifDirectoryClass=loadClass("com.drew.metadata.exif.ExifDirectory")):exifDirectoryClass),34665);

				if (meta.containsTag(37510)) {
					try {
						byte[] ii = meta.getByteArray(37510);
						// Skips the first 8 bytes of the user comment, which hold its
						// character-code header.
						String str = new String(ii, 8, ii.length - 8);
						int at = str.indexOf("SM{");
						if (at!=-1) { 
							str = str.substring(at + 3);
							int sep = str.indexOf("|");
							String thumbName = str.substring(0,sep);

							String sourceName = str.substring(sep + 1, str.indexOf("|",sep + 1));
							if (thumbName!=null && !thumbName.trim().equals("") && sourceName!=null && !sourceName.trim().equals("")) {
								can = new File(thumbName).exists() && new File(sourceName).exists();
							}
						}
					}
					catch(Exception ex) {}
				}
			}
			catch(JpegProcessingException jpe) {}
		}
		return can;
	}


	/**
	 * Decodes only "%20", so "a%20b" becomes "a b". Other escapes stay as they are.
	 */
	public static String getSolidPath(String path) {
		int at = -1;
		while( (at=path.indexOf("%20"))!=-1) {
			path = path.substring(0, at) + " " + path.substring(at + 3);
		}
		return path;
	}


	public static String fillInValues(String text, UniFile file){
		text = Utility.replace("<osuser>",Security.getOsUserName(),text);
		text = Utility.replace("<user>",StereoMerger.security.getUserName(),text);
		text = Utility.replace("<filename>",file.getName(),text);

		Date date = new java.util.Date();
		text = Utility.replace("<year>",String.valueOf(date.getYear() + 1900),text);
		text = Utility.replace("<shortyear>",String.valueOf(date.getYear() + 1900).substring(2),text);
		text = Utility.replace("<month>",String.valueOf(date.getMonth() + 1),text);
		text = Utility.replace("<longmonth>",Lang.get(months[date.getMonth()]),text);
		text = Utility.replace("<shortmonth>",Lang.get(shortMonths[date.getMonth()]),text);
		text = Utility.replace("<date>",String.valueOf(date.getDate()),text);
		text = Utility.replace("<longday>",Lang.get(weekDay[date.getDay()]),text);
		text = Utility.replace("<shortday>",Lang.get(shortWeekDay[date.getDay()]),text);

		try {
			date = new Date(file.lastModified());
		}
		catch(Exception ex){}

		text = Utility.replace("<fileyear>",String.valueOf(date.getYear() + 1900),text);
		text = Utility.replace("<fileshortyear>",String.valueOf(date.getYear() + 1900).substring(2),text);
		text = Utility.replace("<filemonth>",String.valueOf(date.getMonth() + 1),text);
		text = Utility.replace("<filelongmonth>",Lang.get(months[date.getMonth()]),text);
		text = Utility.replace("<fileshortmonth>",Lang.get(shortMonths[date.getMonth()]),text);
		text = Utility.replace("<filedate>",String.valueOf(date.getDate()),text);
		text = Utility.replace("<filelongday>",Lang.get(weekDay[date.getDay()]),text);
		text = Utility.replace("<fileshortday>",Lang.get(shortWeekDay[date.getDay()]),text);

		ExifDirectory meta = null;

		// Camera maker and model come from the top-level EXIF directory. The first lookup is
		// reused for the second via the meta argument.
		if (contains("<camera-maker>", text)) {
			meta = Utility.getMetaData(file,meta,true);
			if (meta!=null) text = Utility.replace("<camera-maker>",meta.getMaker(),text);
		}

		if (contains("<camera-model>", text)) {
			meta = Utility.getMetaData(file,meta,true);
			if (meta!=null) text = Utility.replace("<camera-model>",meta.getModel(),text);
		}

		// Reset so the shooting-parameter tokens below load the nested EXIF directory instead of
		// reusing the top-level one.
		meta = null;
		if (contains("<iso>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<iso>",meta.getISO(),text);
		}

		if (contains("<exposure>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<exposure>",meta.getExposure(),text);
		}

		if (contains("<aperture>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<aperture>",meta.getAperture(),text);
		}

		if (contains("<focal-length>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<focal-length>",meta.getFocalLenght(),text);
		}

		if (contains("<exposure-mode>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<exposure-mode>",meta.getExposureMode(),text);
		}

		if (contains("<exposure-program>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<exposure-program>",meta.getExposureProgram(),text);
		}

		if (contains("<flash>", text)) {
			meta = Utility.getMetaData(file, meta, false);
			if (meta!=null) text = Utility.replace("<flash>",meta.getFlash(),text);
		}

		return text;
	}

	/**
	 * Returns meta unchanged when it is already set, so a chain of calls reads the file at most
	 * once. isCamera picks the top-level directory, otherwise the nested one. A
	 * JpegProcessingException leaves null.
	 */
	public static ExifDirectory getMetaData(UniFile file,ExifDirectory meta,boolean isCamera) {
		if (meta==null) {
			try {
				Metadata metadata = JpegMetadataReader.readMetadata(file);
				meta = ((ExifDirectory)metadata.getDirectory(exifDirectoryClass==null?(exifDirectoryClass=loadClass("com.drew.metadata.exif.ExifDirectory")):exifDirectoryClass));
				if (!isCamera) meta = (ExifDirectory)Metadata.getDirectory(meta,34665);
			}
			catch (JpegProcessingException jpe) {jpe.printStackTrace();}
		}	
		return meta;
	}
    
	public static void addActionListener(AbstractButton button, ActionListener listener) {
		// Removing first keeps the listener registered once, since Swing would otherwise call a
		// duplicate twice.
		button.removeActionListener(listener);
		button.addActionListener(listener);
	}

	/**
	 * A .jps name is always side-by-side. Otherwise "STEREOTYPE{name}" in the EXIF user comment
	 * selects the type, where 11 is the length of "STEREOTYPE{". Every other case is MONO.
	 */
	public static StereoTypeEnum retrieveStereoType(UniFile file) {
		if (file!=null && isImage(file)) {
			if (file.getName().toLowerCase().endsWith(".jps")) return StereoTypeEnum.SIDEBYSIDE;

			if (file.isLocal()) {
				try {
					Metadata metadata = JpegMetadataReader.readExifMetadata(file);
					ExifDirectory meta = (ExifDirectory)Metadata.getDirectory((ExifDirectory)metadata.getDirectory(exifDirectoryClass==null?(exifDirectoryClass=loadClass("com.drew.metadata.exif.ExifDirectory")):exifDirectoryClass),34665);

					if (meta.containsTag(37510)) {
						try {
							byte[] ii = meta.getByteArray(37510);
							String str = new String(ii, 8, ii.length - 8);
							int at = str.indexOf("STEREOTYPE{");
							if (at!=-1) { 
								int at2 = str.indexOf("}",at + 11);
								if (at2!=-1) return StereoTypeEnum.getTypeByName(str.substring(at + 11,at2));
							}
						}
						catch(Exception ex) {ex.printStackTrace();}
					}
				}
				catch(JpegProcessingException jpe) {}
			}
		}
		return StereoTypeEnum.MONO;
	}

	/**
	 * Only Windows and OS X are handled, and other systems do nothing. The process is started
	 * without waiting for it.
	 */
	public static void openUrlInWebBrowser(String url) throws IOException {
		System.out.println("url = " + url);
		if (Security.isWindows()) {
			Runtime.getRuntime().exec(new String[] {"cmd.exe","/C","start",url});
		}
		else if (Security.isOsX()) {
			Runtime.getRuntime().exec(new String[] {"open",url});
		}
	}
	/**
	 * Decodes the file with the "UnicodeLittle" charset. The buffer is sized from the byte count,
	 * which is at least the char count, so one read loop fills it. Any failure is rethrown as an
	 * IOException naming the file.
	 */
	public static String readUnicodeFile(File unicodeFile) throws IOException {
		char[] buffer = new char[0];
		int length = 0;

		FileInputStream fis = null;
		InputStreamReader isr = null;
		boolean error = false;

		try {
			fis = new FileInputStream(unicodeFile);
			isr = new InputStreamReader(fis, "UnicodeLittle");

			buffer = new char[fis.available()];
			int read;
			while ((read = isr.read(buffer, length, buffer.length - length)) > 0) length += read;
		}
		catch(Exception e) {e.printStackTrace(); error = true;}
		finally {
			if (isr != null) try {isr.close();} catch(IOException ioe) {}
			if (fis != null) try {fis.close();} catch(IOException ioe) {}
		}

		if (error) throw new IOException("Error loading unicode file " + unicodeFile.getAbsolutePath());
		else return new String(buffer, 0, length);
	}

	public static void drawImage(Graphics g, GVImage gvImage, int startX, int startY, int width, int height, int x, int y) {
		// The child Graphics is clipped to width x height at (x,y). Drawing the image at
		// (-startX,-startY) shows the region starting at (startX,startY). Disposing only the child
		// leaves g untouched.
		Graphics ig = g.create(x,y,width,height);
		ig.drawImage(gvImage.getImage(), -startX, -startY, null);
		ig.dispose();
	}

	/**
	 * Decodes the JPEG through a progress-reporting stream, bracketed by the Logger calls. Any
	 * failure prints a stack trace and returns null.
	 */
	public static GVImage loadImage(UniFile file) {
		Logger logger = new Logger("Loading image");

		GVImage gvImage = null;

		GVFileInputStream fis = null;
		try {
			fis = new GVFileInputStream(file);
			fis.showProgress();
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(fis);
			gvImage = new GVImage(decoder.decodeAsBufferedImage());
		}
		catch(Exception e) {e.printStackTrace();}

		if (fis!=null) try { fis.close(); } catch(IOException e) { /* do nothing */ }

		logger.endLog();

		return gvImage;
	}
	/**
	 * Windows only: runs attrib +h and waits for it. Errors are ignored.
	 */
	public static void hideFile(File file) {
		if (Security.isWindows()) {
			try {
				Process p = Runtime.getRuntime().exec(new String[] {"attrib","+h",file.getPath()});
				p.waitFor();
			}
			catch(Exception e) {}
		}
	}
	/**
	 * Walks up the parent chain to the first Frame, returning null if there is none. c must not be
	 * null.
	 */
	public static Frame getFrame(Container c) {
		Frame frame = null;
		if (c instanceof Frame) frame = (Frame)c;
		else {
			while(c.getParent()!=null) {
				c = c.getParent();
				if (c instanceof Frame) {
					frame = (Frame)c;
					break;
				}
			}
		}
		return frame;
	}
	/**
	 * Case-insensitive substring match on the fully qualified class name, so "button" matches
	 * javax.swing.JButton.
	 */
	public static boolean isClass(Object object,String className) {
		return object.getClass().getName().toLowerCase().indexOf(className.toLowerCase())!=-1;
	}
	public static void setClipboard(String text) {
		StringSelection data = new StringSelection(text); 
		// A null owner means no notification when another program replaces the clipboard contents.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
	}
	/**
	 * Turns the checked ClassNotFoundException into an Error, so the inline lazy loads of
	 * exifDirectoryClass need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
