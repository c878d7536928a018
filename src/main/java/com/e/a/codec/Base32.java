package com.e.a.codec;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base32 decoding utility.
 */
public final class Base32 {

    private static final Base32 DEFAULT = new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    public static final class DecodingException extends Exception {
	public DecodingException(String message) {
	    super(message);
	}
    }

    /**
     * Decode a string of Base32 characters to binary.
     * Valid characters are those in the alphabet; '-' and ' ' characters and
     * trailing '=' characters are skipped.
     * Upper- / lowercase doesn't matter.
     *
     * @param encoded The string of Base32 characters
     * @return the decoded bytes
     */
    public static byte[] decode(String encoded) throws DecodingException {
	// A null argument throws NullPointerException here; only trailing '=' is stripped, so '='
	// elsewhere is rejected below as illegal.
	String s = encoded.trim()
	    .replaceAll("-", "")
	    .replaceAll(" ", "")
	    .replaceFirst("[=]*$", "")
	    .toUpperCase(Locale.US);
	int n = s.length();
	// Input holding only separators or padding decodes to an empty array.
	if (n == 0) {
	    return new byte[] {};
	}

	// Five bits per character with leftover bits dropped: 8 chars give 5 bytes, 7 chars give 35/8
	// = 4 bytes.
	byte[] result = new byte[s.length() * DEFAULT.bitsPerChar / 8];
	char[] chars = s.toCharArray();

	int buffer = 0;
	int next = 0;
	int bitsLeft = 0;
	for (char ch : chars) {
	    if (!DEFAULT.charIndex.containsKey(ch)) {
		throw new DecodingException("Illegal character: " + ch);
	    }
	    buffer <<= DEFAULT.bitsPerChar;
	    buffer |= DEFAULT.charIndex.get(ch) & DEFAULT.mask;
	    bitsLeft += DEFAULT.bitsPerChar;
	    if (bitsLeft >= 8) {
		// Bits shifted past the top of the int are lost, but the byte cast keeps only the 8 bits
		// just completed.
		result[next++] = (byte) (buffer >> (bitsLeft - 8));
		bitsLeft -= 8;
	    }
	}
	return result;
    }

    // the alphanumeric base32 characters
    private String alphabet;
    private char[] alphabetChars;
    private int mask;
    private int bitsPerChar;
    private HashMap<Character, Integer> charIndex;

    private Base32(String alphabet) {
	this.alphabet = alphabet;
	this.alphabetChars = this.alphabet.toCharArray();
	mask = alphabetChars.length - 1;
	// Assumes a power-of-two alphabet: 32 characters give 5 bits and mask 31.
	bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);
	charIndex = new HashMap<Character, Integer>();
	for (int i = 0; i < alphabetChars.length; i++) {
	    charIndex.put(alphabetChars[i], i);
	}
    }

    /**
     * Clone is explicitly not supported.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException();
    }

}
