/*
 * Fixed set of three byte-order constants, each pairing an endianness flag with its two-letter
 * Exif code. The private constructor allows no other instances, so constants can be compared by
 * identity. getByExifType maps a code back to its constant.
 */
package com.torvira.jpeg;

class ByteOrderEnum
{
  private boolean littleEndian;
  private String  exifType;

  static final ByteOrderEnum Unknown   = new ByteOrderEnum(true, "");
  static final ByteOrderEnum Intel     = new ByteOrderEnum(true, "II");
  static final ByteOrderEnum Motorola  = new ByteOrderEnum(false, "MM");

  private ByteOrderEnum(boolean littleEndian, String exifType)
  {
    this.littleEndian = littleEndian;
    this.exifType = exifType;
  }

  public boolean isLittleEndian()
  {
    return this.littleEndian;
  }

  public boolean isBigEndian()
  {
    return !this.littleEndian;
  }

  public String getExitType()
  {
    return this.exifType;
  }

  /**
   * Matching ignores case, so "mm" gives Motorola; any other code gives Unknown, which still
   * reports little-endian.
   */
  static ByteOrderEnum getByExifType(String exifType)
  {
    if(exifType.toUpperCase().equals(Intel.getExitType()))
      return Intel;
    if(exifType.toUpperCase().equals(Motorola.getExitType()))
    return Motorola;
    
    return Unknown;
  }
}
