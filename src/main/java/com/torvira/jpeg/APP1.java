/*
 * Holds an APP1 segment's marker, length, identifier string and TIFF header.
 */
package com.torvira.jpeg;

class APP1
{
  int        marker = 0xFFE1;
  int        length;
  String     exifIdentifierCode = "";
  TiffHeader tiffHeader;
}
