/*
 * Maps the three font sizes, small to big, to int codes 0, 1 and 2.
 */
package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

public enum FontSizeEnum implements SDKInterface{

	SMALL(0), MIDDLE(1), BIG(2);
	private int mType;
	FontSizeEnum(int type){
		this.mType = type;
	}
	public final int toInt()
	{
		return this.mType;
	}
}
