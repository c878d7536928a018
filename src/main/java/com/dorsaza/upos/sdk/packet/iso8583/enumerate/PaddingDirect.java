/*
 * Pads a byte array with a fill byte on one side, or strips a given count of bytes from that side.
 * Each constant supplies its own pair of methods for this. getPadding maps a direction string to a
 * constant by exact, case-sensitive match.
 */
package com.dorsaza.upos.sdk.packet.iso8583.enumerate;

import java.util.Arrays;

public enum PaddingDirect {

	LEFT("LEFT") {
		public byte[] paserPadding(byte[] value, int paddingLen,
                                   byte paddingChar) {
			byte[] bRet = new byte[value.length + paddingLen];
			Arrays.fill(bRet, paddingChar);
			// The value is copied after the fill bytes. For example, {'1','2'} with paddingLen 2
			// and fill '0' gives "0012".
			System.arraycopy(value, 0, bRet, paddingLen, value.length);
			return bRet;
		}

		public byte[] paserUnPadding(byte[] data, int iUnPaddingLen) {
			// Drops the first iUnPaddingLen bytes. A count larger than data.length makes
			// copyOfRange throw.
			return Arrays.copyOfRange(data, iUnPaddingLen, data.length);
		}
	},
	RIGHT("RIGHT") {
		public byte[] paserPadding(byte[] value, int paddingLen,
                                   byte paddingChar) {
			byte[] bRet = new byte[value.length + paddingLen];
			Arrays.fill(bRet, paddingChar);
			// The value stays at offset 0, so the fill bytes end up after it: {'1','2'} gives
			// "1200".
			System.arraycopy(value, 0, bRet, 0, value.length);
			return bRet;
		}

		public byte[] paserUnPadding(byte[] data, int iUnPaddingLen) {
			// Keeps everything except the last iUnPaddingLen bytes.
			return Arrays.copyOfRange(data, 0, data.length - iUnPaddingLen);
		}
	};
	
	public abstract byte[] paserPadding(byte[] value, int iPadding, byte cPadding);
	
	public abstract byte[] paserUnPadding(byte[] data, int iUnPaddingLen);

	
	public static PaddingDirect getPadding(String padding) {
		for( PaddingDirect item : PaddingDirect.values()){
			if(item.strPadding.equals(padding))
				return item;
		}
		// Any string that matches no constant, including lowercase "left", returns null.
		return null;
	}

	private String strPadding;
	
	private PaddingDirect(String strPadding) {
		this.strPadding = strPadding;
	}
}
