package com.torvira.jpeg;

class TiffHeader
{
  ByteOrderEnum  byteOrder = ByteOrderEnum.Intel;
  byte           fixedTiffHeaderByte = 0x2A;    // 42 dez -> 0x2A -> feste TIFF-Kennung
  long           offsettToIFD0 = 8; // Offset zum IFD0
}
