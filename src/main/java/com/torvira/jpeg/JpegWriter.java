/*
 * Produces a JPEG image with a freshly built Exif APP1 segment. getJpegData first encodes the
 * BufferedImage with the JPEGCodec encoder at the given quality and dots-per-inch density. It then
 * builds an Intel-order Exif block in ExifData from the metadata of the first local, existing file
 * among left, right and xyz, overwriting or filling selected tags and appending the directory's
 * bytes. getJpegWithExif removes every APP1 segment before the scan from the encoded bytes and
 * inserts the new block right after the start-of-image marker. The result is wrapped in a
 * VirtualFile under left's path, with a timestamp taken from the Exif dates or from file dates.
 */
package com.torvira.jpeg;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.ExifInteropDirectory;
import com.drew.metadata.mpextension.MPDirectory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.torvira.io.UniFile;
import com.torvira.io.VirtualFile;
import com.torvira.stereomerger.main.Property;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class JpegWriter
{


  /**
   * Filled on first use by the lookups in getJpegData, so loadClass runs only while the field is
   * still null.
   */
  static Class exifDirectoryClass;
  static Class mpDirectoryClass;


  public static VirtualFile getJpegData(BufferedImage bi, float compression, UniFile left, UniFile right, UniFile xyz, int choosenDpi, String copyright, String user, String xmlData, boolean writeSeparateMPOFile)
    throws JpegProcessingException, MetadataException, IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    //
    //  Generate Native JPEG
    //
    JPEGImageEncoder _encoder = JPEGCodec.createJPEGEncoder(baos);
    JPEGEncodeParam param = _encoder.getDefaultJPEGEncodeParam(bi);
    param.setQuality(compression,false);
    // Density is recorded in dots per inch, matching the resolution values later written into
    // Exif.
    param.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
    param.setXDensity(choosenDpi);
    param.setYDensity(choosenDpi);
    _encoder.setJPEGEncodeParam(param);
    _encoder.encode(bi);

    //
    // Read Exif Data
    //
    ExifData exifData = new ExifData(true);
    TiffHeader tiff = null;
    // Fallback for the two date tags below when the source lacks them; it is xyz's modification
    // time.
    Date mostOlderTimeStamp = new Date(xyz.lastModified());

    // Writes the Exif identifier, the Intel byte-order code and the TIFF identifier word; ExifData
    // was built with Intel order, so "II" matches how every later number is written.
    exifData.add("Exif\0\0");
    exifData.add("II");
    exifData.addWord(0x002A); // TIFF-Kennung

      //
      // Exif aus der ersten vorhandenen lokalen Datei lesen
      //

      Metadata myMetadata;
      // Only the first candidate that is both local and existing is read; when none qualifies, an
      // empty Metadata is used.
      if(left.isLocal()&&left.exists())
        myMetadata = JpegMetadataReader.readMetadata(left);
      else if(right.isLocal()&&right.exists())
        myMetadata = JpegMetadataReader.readMetadata(right);
      else if(xyz.isLocal()&&xyz.exists())
        myMetadata = JpegMetadataReader.readMetadata(xyz);
      else
        myMetadata = new Metadata();

      // Points to the first directory directly after the eight-byte TIFF header (II, 2A 00, and
      // this four-byte offset).
      exifData.addLong(8); // Offset IFD0
      ExifDirectory directory =  (ExifDirectory)myMetadata.getDirectory((exifDirectoryClass == null) ? (exifDirectoryClass = loadClass("com.drew.metadata.exif.ExifDirectory")) : exifDirectoryClass);

      //
      // replace tags
      //
      if(!directory.containsTag(0x010F))
        directory.setString(0x010F, "");
      if(!directory.containsTag(0x0110))
        directory.setString(0x0110, "");
      // Both resolution values are stored as the rational choosenDpi/1, for example 300/1 for 300
      // dpi, so they agree with the density set on the encoder.
      directory.setRational(0x011A, new Rational(choosenDpi, 1), 5);
      directory.setRational(0x011B, new Rational(choosenDpi, 1), 5);
      directory.setInt(0x0128, 2, 3);
      directory.setString(0x131, "Stereomerger v." + Property.getBuildNumber());
      directory.setDateTime(0x132, new Date());
      directory.setString(0x8298,"Copyright, " + copyright + ", " + (new Date().getYear()+1900));
      directory.setInt(0x0112, 1, 3);

      //
      // Exif SubIFD
      //
      ExifDirectory directory2 =  (ExifDirectory)Metadata.getDirectory(directory, 0x8769);
      // Width and height come from the encoded image, not from the source file, so they describe
      // the output pixels.
      directory2.setInt(0xA002, bi.getWidth(), 4);
      directory2.setInt(0xA003, bi.getHeight(), 4);
      if(!directory2.containsTag(0x9000))
        directory2.setByteArray(0x9000, "0210".getBytes(), 7);
      if(!directory2.containsTag(0x9003))
        directory2.setDateTime(0x9003, mostOlderTimeStamp);
      if(!directory2.containsTag(0x9004))
        directory2.setDateTime(0x9004, mostOlderTimeStamp);
      // Concatenating with an empty string turns a null user into the text null instead of
      // failing.
      byte[] newComment = ("" + user).getBytes();
      directory2.setObject(0x9286, newComment, 7, newComment.length+8);

      //
      // Interoperability IFD
      //
      ExifInteropDirectory interopDirectory = (ExifInteropDirectory)Metadata.getDirectory(directory2, 0xA005);
      if(!interopDirectory.containsTag(0x1))
        interopDirectory.setString(0x0001, "");
      if(!interopDirectory.containsTag(0x2))
        interopDirectory.setByteArray(0x0002, "0100".getBytes(), 7);


      //
      // MPF Directory
      //
      if(writeSeparateMPOFile)
      {
        MPDirectory mpDirectory =  (MPDirectory)myMetadata.getDirectory((mpDirectoryClass == null) ? (mpDirectoryClass = loadClass("com.drew.metadata.mpextension.MPDirectory")) : mpDirectoryClass);
      }

    exifData.add(directory.getData(10));

    long modTime = -1;

    //
    // Zeitstempel aus dem Exif-Datum, sonst Fallback auf das Dateidatum
    //
    if(directory2.containsTag(0x9003))
      modTime = directory2.getDate(0x9003).getTime();
    else  if(directory2.containsTag(0x9004))
      modTime = directory2.getDate(0x9004).getTime();
    // If xyz does not exist, both fallbacks are skipped and the file keeps -1 as its time.
    if(modTime<0)
    {
      if(xyz.exists())
        modTime = xyz.lastModified();
    }
    if(modTime<0)
    {
      if(xyz.exists())
      {
        modTime = new Date().getTime();
      }
    }

    byte[] jData = getJpegWithExif(baos.toByteArray(), exifData.getExif());

    return new VirtualFile(left.getAbsolutePath(), modTime, jData);
		}

  /**
   * Rebuilds the JPEG as SOI, one new APP1 segment holding exInput, then everything in jData after
   * its own SOI, with earlier APP1 segments removed.
   */
  private static byte[] getJpegWithExif(byte[] jData,  byte[] exInput)
		throws JpegProcessingException
	{
		byte[] soiMarker = new byte[]{jData[0], jData[1]};
		// (byte) 0xFFFFFFE1 is -31, the value the byte E1 has when read as a signed byte, so the
		// comparison in removeSegmentFrom matches APP1 identifiers.
		jData = removeSegmentFrom(jData, (byte) 0xFFFFFFE1);

		// Two SOI bytes, four marker and length bytes, the payload, and the stripped JPEG minus
		// its own two SOI bytes.
		byte[] exifJpeg = new byte[soiMarker.length + 4 + exInput.length + jData.length - 2];
		// The segment length counts its own two length bytes but not the marker: a 100-byte
		// payload gives 102, written big-endian as 00 66.
		int size2 = exInput.length + 2;

		int i = 0;
		exifJpeg[i++] = soiMarker[0];
		exifJpeg[i++] = soiMarker[1];
		// 255 and 225 are FF E1, the same marker removeSegmentFrom strips.
		exifJpeg[i++] = (byte) 255;
		exifJpeg[i++] = (byte) (225&0xFF);
		exifJpeg[i++] = (byte) ((size2>>8)&0xFF);
		exifJpeg[i++] = (byte) (size2&0xFF);

		for(int isg = 0; isg < exInput.length; isg++)
			exifJpeg[i++] = exInput[isg];
		for(int aByte = 0; aByte < jData.length - 2; aByte++)
			exifJpeg[i++] = jData[aByte + 2];
		return exifJpeg;
	}

	/**
	 All segments of the type indicated by <code>segmentMarker</code> that appear before
	 the start of scan will be removed from the given byte array.
	 */
	private static final byte[] removeSegmentFrom(byte[] sor, int segmentMarker)
		throws JpegProcessingException
	{
		byte segmentIdentifier;
		int offset = 2; // skip SOI

		do
		{
			// Masking and casting back to byte leaves the signed value, so FF compares as -1.
			byte current = (byte) (sor[offset++] & 255);
			if(current != -1)
			{
				throw new JpegProcessingException("expected jpeg segment start identifier 0xFF at offset ???? not 0x");
			}
			else
			{
				segmentIdentifier = (byte) (sor[offset++] & 255);

				// The length is big-endian: bytes 00 10 give 16, and subtracting 2 for the length
				// bytes themselves leaves 14 payload bytes.
				int segmentLength = (int) (sor[offset++] << 8 & '\uff00' | (int) (sor[offset++] & 255));

				segmentLength -= 2;
				if(segmentLength > sor.length)
				{
					throw new JpegProcessingException("segment size would extend beyond file stream length");
				}
				else if(segmentLength < 0)
				{
					throw new JpegProcessingException("segment size would be less than zero");
				}
				else if(segmentIdentifier == -38)
				{
					break;
				}
				else if(segmentIdentifier == -39)
				{
					break;
				}
				else if(segmentIdentifier == segmentMarker)
				{
					// remove this segment
					offset -= 4;

					// The new array leaves out the two marker bytes, the two length bytes and the
					// payload.
					byte[] retSor = new byte[sor.length - segmentLength - 4];
					System.arraycopy(sor, 0, retSor, 0, offset);
					System.arraycopy(sor, offset + segmentLength + 4, retSor, offset, sor.length - segmentLength - offset - 4);
					sor = retSor;
				}
				else
				{
					// skip this segment
					offset += segmentLength;
				}
			}
		}
		while(offset < sor.length);
		return sor;
	}

  /**
   * Turns a missing class into an Error, so callers need not handle a checked exception.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
