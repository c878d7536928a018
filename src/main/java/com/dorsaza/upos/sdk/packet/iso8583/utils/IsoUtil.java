/*
 * Converts between packed nibble bytes and ASCII hex text, and builds packed decimal length
 * prefixes. getLLVAR and getLLLVAR format a number as decimal digits and then pack it with
 * byteToBCD.
 */
package com.dorsaza.upos.sdk.packet.iso8583.utils;

public class IsoUtil
{

    public static byte[] bcdToByte(byte[] source)
    {
        // Each input byte becomes two characters, so the buffer is sized to twice the input
        // length.
        StringBuffer sBuf = new StringBuffer(source.length * 2);
        for(int i = 0; i < source.length; i++){
            byte c1 = (byte) ((source[i] & 0xF0) >>> 4);
            byte c2 = (byte) (source[i] & 0xF);
            // Nibbles 10 to 15 become 'A' to 'F' (base 65) and 0 to 9 become '0' to '9' (base 48).
            // For example, {0x12, 0xAB} gives "12AB".
            if (c1 >= 0xa && c1 <= 0xf) {
                c1 = (byte)(c1 - 0xa);
                c1 = (byte)(c1 + 65);
            }else {
                c1 = (byte)(c1 +  48);
            }
            if (c2 >= 0xa && c2 <= 0xf) {
                c2 = (byte)(c2 - 0xa);
                c2 = (byte)(c2 + 65);
            }else {
                c2 = (byte)(c2 +  48);
            }
            sBuf.append(String.format("%c",c1));
            sBuf.append(String.format("%c",c2));
        }
        // The result is encoded with the platform default charset.
        return sBuf.toString().getBytes();
    }
    
    private static byte toByte(byte code) {
        if (code>0x39 && code <= 0x3F) {
            code -= 0x30;
        }
          byte result = (byte) "0123456789ABCDEF".indexOf(code);
        if(result==-1)
          result = (byte) "0123456789abcdef".indexOf(code);
        return result;
     }


    /**
     * 将16进制字符串转为二进制
     */
    public static byte[] byteToBCD(byte[] source)
    {
        String temString = new String(source);
        int length = temString.length();
        // Odd-length text gets a leading '0', so "123" becomes "0123", which packs to {0x01,
        // 0x23}.
        if (length % 2 != 0)
        {
            temString = "0" + temString;
            length = temString.length();
        }
        byte[] result;
        // After the padding above, the length is even. The else branch therefore only runs for
        // empty input, and it returns an empty array.
        if (length >= 2)
        {
            result = new byte[(length / 2)];
        }else
        {
            result = new byte[length];
        }
        byte[] bSorce = temString.getBytes();

        int hight;
        int value;
        for (int index = 0; index < temString.length() / 2; index++)
        {

            // A letter in either case takes its offset from 'a' or 'A' plus 10, so 'f' and 'F'
            // both give 15. Any other character has '0' subtracted from it.
            if (bSorce[index * 2] >= 0x61 && bSorce[index * 2] <= 0x7A)
            {
                hight = bSorce[index * 2] - 0x61;
                hight += 10;
            }else if (bSorce[index * 2] >= 0x41 && bSorce[index * 2] <= 0x5A)
            {
                hight = bSorce[index * 2] - 0x41;
                hight += 10;
            }else
            {
                hight = bSorce[index * 2] - 0x30;
            }
            
            if (bSorce[index * 2 + 1] >= 0x61 && bSorce[index * 2 + 1] <= 0x7A)
            {
                value = bSorce[index * 2 + 1] - 0x61;
                value += 10;
            }else if (bSorce[index * 2 + 1] >= 0x41 && bSorce[index * 2 + 1] <= 0x5A)
            {
                value = bSorce[index * 2 + 1] - 0x41;
                value += 10;
            }else
            {
                value = bSorce[index * 2 + 1] - 0x30;
            }

            // The first character is the high nibble. For example, "3A" gives 3*16+10 = 0x3A.
            result[index] = (byte) (hight * 16 + value);

        }

        return result;

    }


    /**
     * Reads BCD bytes as hex digits and parses them as a decimal number.
     */
    public static int byteToInt(byte[] source)
    {
        String temString = "";
        int result = 0;

        for (int index = 0; index < source.length; index++)
        {

            // Each byte is written as two uppercase hex digits, so {0x01, 0x23} gives "0123".
            temString += String.format("%02X", source[index]);
        }
        // The text is parsed as a decimal number, so "0123" gives 123. Empty input, or any nibble
        // from A to F, makes this throw a NumberFormatException.
        result = Integer.valueOf(temString);

        return result;

    }

    public static byte[] getLLLVAR(int length)
    {
        // Four decimal digits packed into two bytes, so 123 gives {0x01, 0x23}. Values above 9999
        // produce five digits, which are padded to six and give three bytes.
        return byteToBCD(String.format("%04d", length).getBytes());
    }

    /**
     * Two decimal digits packed into one byte: 37 gives 0x37.
     */
    public static byte[] getLLVAR(int length)
    {
        // Values above 99 give three digits, which are padded to "0123" for 123 and give two
        // bytes.
        return byteToBCD(String.format("%02d", length).getBytes());
    }

}
