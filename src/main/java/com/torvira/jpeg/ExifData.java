/*
 * Builds a raw Exif byte block in two growing byte lists. The tags list, output first, holds the
 * header and directory entries, and the values list holds the data those entries point to. Every
 * multi-byte number is written in the byte order fixed at construction, least significant byte
 * first when intel is true. Because getExif places values directly after tags, pos() gives an
 * offset in the finished block that updatePointer can later overwrite once a data offset is known.
 */
package com.torvira.jpeg;

import com.drew.lang.Rational;
import com.drew.metadata.MetadataException;

import java.util.Enumeration;
import java.util.Vector;

public class ExifData
{
  /**
   * Tag area; getExif outputs it first, so its indexes are also offsets from the start of the
   * finished block.
   */
  Vector  tags    = new Vector();
  /**
   * Data area, appended after the tag area; dataPos() is an offset within this list only, not
   * within the whole block.
   */
  Vector  values  = new Vector();
  boolean intelByte = true;
  static final byte bNull = 0x00; 

  public ExifData(boolean intel)
  {
    intelByte = intel;
  }

  /**
   * Current end of the tag area, which is the index the next added byte will take.
   */
  public int pos()
  {
    return tags.size();
  }

  public byte get(int pos)
  {
    return ((Byte)tags.elementAt(pos)).byteValue();
  }



  private void addByte(byte b)
  {
    int p = tags.size();
    tags.add(new Byte(b));
  }

  public void add(String s)
  {
    // Uses the platform default charset and adds no terminator, unlike addStringToData.
    add(s.getBytes());
  }

  public void add(byte[] b)
  {
    for(int i = 0; i < b.length; i++)
      addByte(b[i]);
  }

  /**
   * Writes the low 16 bits only; in Intel order 0x002A becomes 2A 00, otherwise 00 2A.
   */
  public void addWord(int w)
  {
    if(!intelByte)
      addByte((byte)((w>>8)&0xff));
    addByte((byte)(w&0xff));
    if(intelByte)
      addByte((byte)((w>>8)&0xff));
  }

  /**
   * Always writes four bytes; addLong(8) in Intel order gives 08 00 00 00.
   */
  public void addLong(int l)
  {
    if(intelByte)
    {
      addByte((byte)( l     &0xff));
      addByte((byte)((l>> 8)&0xff));
      addByte((byte)((l>>16)&0xff));
      addByte((byte)((l>>24)&0xff));
    }
    else
    {
      addByte((byte)((l>>24)&0xff));
      addByte((byte)((l>>16)&0xff));
      addByte((byte)((l>> 8)&0xff));
      addByte((byte)( l     &0xff));
    }
  }

  /**
   * Fills one four-byte slot from a string, integer or byte array; a rational needs eight bytes
   * and is refused with an exception, and any other type is printed and adds nothing.
   */
  public void addLong(Object i) throws MetadataException
  {
    if(i instanceof String)
    {
      // Pads with NULs and then cuts to four characters: "AB" becomes "AB\0\0" and "ABCDE" becomes
      // "ABCD".
      String s = (((String)i)+"\0\0\0\0").substring(0,4);
      add(s);
    }
    else if(i instanceof Integer)
    {
      addLong(((Integer)i).intValue());
    }
    else if(i instanceof Rational)
    {
      throw new MetadataException("RATIONAL in only one long value is not possible");
    }
    else if(i instanceof byte[])
    {
      byte[] b  = (byte[])i;

      // Arrays shorter than four bytes are padded with zero bytes; longer ones are written in full
      // and are not cut.
      for(int j = 0; j < b.length; j++)
        addByte(b[j]);
      for(int j = b.length; j < 4; j++)
        addByte(bNull);
    }
    else
    {
      System.out.println("" + i);
      System.out.println("i.getClass().getName() = " + i.getClass().getName());
    }
  }

//
// Diese Routinen ergaenzen die Routinen 'addWord' und 'addLong' fuer den Datenbereich.
// Diese Methoden verwenden nicht 'addByte(byte)', sondern schreiben in 'values'.
//

  private void addByteToData(byte b)
  {
    values.add(new Byte(b));
  }

  /**
   * Appends a value to the data area: strings with a trailing NUL, integers as four bytes,
   * rationals as numerator then denominator (eight bytes), and byte arrays as they are; other
   * types are printed and add nothing.
   */
  public void addToData(Object i)
  {
    if(i instanceof String)
      addStringToData((String)i);
    else if(i instanceof Integer)
      addLongToData(((Integer)i).intValue());
    else if(i instanceof Rational)
    {
      addLongToData(((Rational)i).getNumerator());
      addLongToData(((Rational)i).getDenominator());
    }
    else if(i instanceof byte[])
    {
      byte[] b  = (byte[])i;

      for(int j = 0; j < b.length; j++)
        addByteToData(b[j]);
    }
    else if(i instanceof byte[])
    {
      byte[] b  = (byte[])i;

      for(int j = 0; j < b.length; j++)
        addByteToData(b[j]);
    }
    else
    {
      System.out.println("" + i);
      System.out.println("i.getClass().getName() = " + i.getClass().getName());
    }
  }

  public int dataPos()
  {
    return values.size();
  }

  private void addStringToData(String s)
  {
    byte[] bArray = s.getBytes();
    for(int i = 0; i < bArray.length; i++)
      addByteToData(bArray[i]);
    addByteToData(bNull);
  }

  private void addWordToData(int w)
  {
    if(!intelByte)
      addByteToData((byte)((w>>8)&0xff));
    addByteToData((byte)(w&0xff));
    if(intelByte)
      addByteToData((byte)((w>>8)&0xff));
  }

  private void addLongToData(int l)
  {
    if(intelByte)
    {
      addByteToData((byte)( l     &0xff));
      addByteToData((byte)((l>> 8)&0xff));
      addByteToData((byte)((l>>16)&0xff));
      addByteToData((byte)((l>>24)&0xff));
    }
    else
    {
      addByteToData((byte)((l>>24)&0xff));
      addByteToData((byte)((l>>16)&0xff));
      addByteToData((byte)((l>> 8)&0xff));
      addByteToData((byte)( l     &0xff));
    }
  }

  /**
   * Concatenates the tag area and then the data area into one array; with 20 tag bytes and 8 data
   * bytes, the data starts at index 20.
   */
  public byte[] getExif()
  {
    byte[] exifData = new byte[tags.size()+values.size()];

    int i = 0;
    for(Enumeration en = tags.elements(); en.hasMoreElements(); exifData[i++] = (byte)((Byte)(en.nextElement())).byteValue());
    for(Enumeration en = values.elements(); en.hasMoreElements(); exifData[i++] = (byte)((Byte)(en.nextElement())).byteValue());
    return exifData;
  }

  /**
   * Overwrites four existing bytes in the tag area, starting at tagPos, with va in the current
   * byte order; it replaces and never appends, so tagPos+3 must already exist.
   */
  public void updatePointer(int tagPos, int va)
  {
    if(intelByte)
    {
      replaceByte(tagPos++,(byte)( va     &0xff));
      replaceByte(tagPos++,(byte)((va>> 8)&0xff));
      replaceByte(tagPos++,(byte)((va>>16)&0xff));
      replaceByte(tagPos++,(byte)((va>>24)&0xff));
    }
    else
    {
      replaceByte(tagPos++,(byte)((va>>24)&0xff));
      replaceByte(tagPos++,(byte)((va>>16)&0xff));
      replaceByte(tagPos++,(byte)((va>> 8)&0xff));
      replaceByte(tagPos++,(byte)( va     &0xff));
    }
  }

  private void replaceByte(int p, byte b)
  {
    tags.setElementAt(new Byte(b),p);
  }
}
