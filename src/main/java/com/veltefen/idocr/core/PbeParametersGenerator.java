/*
 * Holds the password, salt and iteration count that subclasses use to derive keys, IVs and MAC
 * keys. Static helpers turn a char array into password bytes in three encodings. init must run
 * before any generate call, because the abstract methods read the stored fields.
 */
package com.veltefen.idocr.core;

public abstract class PbeParametersGenerator {
   public byte[] password;
   public byte[] salt;
   public int iterationCount;

   public static byte[] toUnicodeBytes(char[] chars) {
      if (chars != null && chars.length > 0) {
         // Writes two bytes per char, high byte first, and leaves two extra zero bytes at the end.
         // For example, {'A'} gives 00 41 00 00. Null or empty input gives an empty array instead.
         byte[] bytes = new byte[(chars.length + 1) * 2];

         for(int index = 0; index != chars.length; ++index) {
            bytes[index * 2] = (byte)(chars[index] >>> 8);
            bytes[index * 2 + 1] = (byte)chars[index];
         }

         return bytes;
      } else {
         return new byte[0];
      }
   }

   public static byte[] toLatin1Bytes(char[] chars) {
      if (chars != null) {
         byte[] bytes = new byte[chars.length];

         for(int index = 0; index != bytes.length; ++index) {
            // Only the low 8 bits of each char are kept, so chars above 0xFF lose their high byte.
            bytes[index] = (byte)chars[index];
         }

         return bytes;
      } else {
         return new byte[0];
      }
   }

   public static byte[] toUtf8Bytes(char[] chars) {
      return chars != null ? StringCodec.toUtf8Bytes(chars) : new byte[0];
   }

   /**
    * Keeps the given arrays by reference. Later changes to them by the caller affect key
    * generation.
    */
   public void init(byte[] password, byte[] salt, int iterationCount) {
      this.password = password;
      this.salt = salt;
      this.iterationCount = iterationCount;
   }

   public abstract KeyParameters generateKey(int keySize);

   public abstract KeyParameters generateKeyAndIv(int keySize, int ivSize);

   public abstract KeyParameters generateMacKey(int keySize);
}
