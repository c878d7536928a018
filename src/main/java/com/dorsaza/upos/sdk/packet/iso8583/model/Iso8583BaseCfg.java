/*
 * Holds the message-wide settings: a bitmap format that defaults to IsoFormat.b and a header
 * length that defaults to zero. The setters store whatever they are given without checking it.
 */
package com.dorsaza.upos.sdk.packet.iso8583.model;

import com.dorsaza.upos.sdk.packet.iso8583.enumerate.IsoFormat;

public class Iso8583BaseCfg {

	private IsoFormat bitmapFmt = IsoFormat.b;
	private int headLen = 0;
	public IsoFormat getBitmapFmt() {
		return bitmapFmt;
	}
	public int getHeadLen() {
		return headLen;
	}
	public void setBitmapFmt(IsoFormat bitmapFmt) {
		this.bitmapFmt = bitmapFmt;
	}
	public void setHeadLen(int headLen) {
		this.headLen = headLen;
	}
	
	

}
