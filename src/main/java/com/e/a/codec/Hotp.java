package com.e.a.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Holds the MAC function and the password length for HOTP values.
 */
public final class Hotp {

  /**
   * The MAC function that signs the HOTP input.
   */
  public interface MacFunction {

    /**
     * Returns the MAC of the given input bytes.
     */
    byte[] sign(byte[] text) throws GeneralSecurityException;
  }

  /** Cache of powers of 10 (10^n). */
  static final int[] POWERS_OF_TEN =
      { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };

  final MacFunction macFunction;
  /**
   * Used as an index into POWERS_OF_TEN, which stops at 10^9 because 10^10 exceeds int range.
   */
  final int digits;

  public Hotp(MacFunction macFunction) {
    this.macFunction = macFunction;
    this.digits = 6;
  }

  /**
   * Returns the HOTP value of the counter: the MAC of its 8 big-endian bytes, truncated
   * dynamically at the offset in the low nibble of the last byte, as a zero-padded decimal.
   */
  public String generate(long counter) throws GeneralSecurityException {
    byte[] value = new byte[8];
    for (int i = 7; i >= 0; i--, counter >>>= 8) {
      value[i] = (byte) counter;
    }
    byte[] hash = macFunction.sign(value);
    int offset = hash[hash.length - 1] & 0xF;
    int code = (readIntAt(hash, offset) & 0x7FFFFFFF) % POWERS_OF_TEN[digits];
    StringBuilder result = new StringBuilder(Integer.toString(code));
    while (result.length() < digits) {
      result.insert(0, '0');
    }
    return result.toString();
  }

  /**
   * Read a single network-order int value of an offset in the given byte array.
   *
   * If not enough room exists to read an int, an exception is thrown.
   *
   * @param src to read
   * @param offset within the byte array
   * @return the network order int value
   */
  static int readIntAt(byte[] src, int offset) {
    // Reads four bytes big-endian from offset; fewer than four remaining raise EOFException,
    // rethrown below as IllegalStateException.
    DataInput in = new DataInputStream(
        new ByteArrayInputStream(src, offset, src.length - offset));
    try {
      return in.readInt();
    } catch (IOException e) {
      // should never happen
      throw new IllegalStateException(e);
    }
  }
}
