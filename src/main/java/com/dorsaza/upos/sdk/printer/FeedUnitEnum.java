/*
 * Maps each feed unit, line or point, to the int code that toInt returns.
 */
package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

public enum FeedUnitEnum implements SDKInterface{
	LINE(0), POINT(1);
	private int mUnit;
	FeedUnitEnum(int unit){
		this.mUnit = unit;
	}
	public final int toInt(){
		return mUnit;
	}
}
