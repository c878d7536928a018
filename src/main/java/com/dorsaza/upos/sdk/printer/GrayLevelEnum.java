/*
 * Five darkness steps 25 apart; toInt yields the value sent, so LEVEL_3 gives 75.
 */
package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * Print darkness, sent to the printer as "graylevel" (0 to 100; 50 is the printer's default).
 */
public enum GrayLevelEnum implements SDKInterface {

	LEVEL_0(0), LEVEL_1(25), LEVEL_2(50), LEVEL_3(75), LEVEL_4(100);
	private int mLevel;
	GrayLevelEnum(int level){
		this.mLevel = level;
	}
	public final int toInt()
	{
		return this.mLevel;
	}
}
