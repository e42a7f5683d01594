/*
 * Writes int and short values into a byte array in little-endian order, lowest byte first,
 * starting at the given offset.
 */
package com.sap.xsrf.util;

public class WriterUtils {
  /**
   * Needs four bytes from off; for example, 0x01020304 at offset 0 becomes 04 03 02 01.
   */
  public static void writeIntToByteArr(byte buff[], int off, int int_num) {
    buff[off] = (byte) int_num;
    buff[off+1] = (byte) (int_num >> 8);
    buff[off+2] = (byte) (int_num >> 16);
    buff[off+3] = (byte) (int_num >> 24);
  }

  public static void writeShortToByteArr(byte buff[], int off, short short_num) {
    buff[off] = (byte) short_num;
    buff[off+1] = (byte) (short_num >> 8);
  }
}
