/*
 * Pairs a bold and a non-bold constant with the boolean that toBool returns.
 */
package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

public enum BoldEnum implements SDKInterface{
	BOLD(true), NOT_BOLD(false);
	private boolean mNeeded;
	BoldEnum(boolean needed){
		this.mNeeded = needed;
	}
	public final boolean toBool()
	{
		return this.mNeeded;
	}
}
