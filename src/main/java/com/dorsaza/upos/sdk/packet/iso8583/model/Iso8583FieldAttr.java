/*
 * Describes one message field: its bit number, type, length, padding direction and padding
 * character, and the formats used for sending and receiving. The string constants are the names of
 * these attributes. All other members are plain getters and setters with no validation, so each
 * enum field stays null until it is set.
 */
package com.dorsaza.upos.sdk.packet.iso8583.model;

import com.dorsaza.upos.sdk.packet.iso8583.enumerate.IsoFormat;
import com.dorsaza.upos.sdk.packet.iso8583.enumerate.IsoType;
import com.dorsaza.upos.sdk.packet.iso8583.enumerate.PaddingDirect;

public class Iso8583FieldAttr {

	public static final String bitNo = "BitNo";
	public static final String type = "Type";
	public static final String length = "Length";
	public static final String paddingDir = "Padding-Direct";
	public static final String paddingChar = "Padding-Char";
	public static final String sendFmt = "sendFmt";
	public static final String recvFmt = "recvFmt";
	private int iBitNo;
	private IsoType enumType;
	private int iLength;
	private PaddingDirect enumPaddingDir;
	private String strPadChar;
	private IsoFormat enumSendFmt;
	private IsoFormat enumRecvFmt;

	public int getLength() {
		return iLength;
	}

	public PaddingDirect getPadDir() {
		return enumPaddingDir;
	}

	public IsoFormat getRecvFmt() {
		return enumRecvFmt;
	}

	public IsoFormat getSendFmt() {
		return enumSendFmt;
	}

	public String getStrPadChar() {
		return strPadChar;
	}

	public IsoType getType() {
		return enumType;
	}

	public int getiBitNo() {
		return iBitNo;
	}

	public void setLength(int iLength) {
		this.iLength = iLength;
	}

	public void setPadDir(PaddingDirect enumPaddingDir) {
		this.enumPaddingDir = enumPaddingDir;
	}

	public void setRecvFmt(IsoFormat enumRecvFmt) {
		this.enumRecvFmt = enumRecvFmt;
	}

	public void setSendFmt(IsoFormat enumSendFmt) {
		this.enumSendFmt = enumSendFmt;
	}

	public void setStrPadChar(String strPadChar) {
		this.strPadChar = strPadChar;
	}

	public void setType(IsoType enumType) {
		this.enumType = enumType;
	}

	public void setiBitNo(int iBitNo) {
		this.iBitNo = iBitNo;
	}

	@Override
	public String toString() {
		// Calls name() on the type, padding direction, send format and receive format. If any of
		// them is still null this throws a NullPointerException. Iso8583Message.initIsoFields
		// calls toString on every configured attribute, so each of these four must be set before a
		// message is built.
		return "Iso8583FieldAttr [iBitNo=" + iBitNo + ", strType="
				+ enumType.name() + ", iLength=" + iLength
				+ ", strPadDir=" + enumPaddingDir.name() + ", strPadChar="
				+ strPadChar
				+ ", strSendFmt=" + enumSendFmt.name()
				+ ", strRecvFmt=" + enumRecvFmt.name() + "]";
	}
}
