package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 进纸位移
 */
public class FeedCount implements SDKInterface{
	/**
	 * The unit must stay non-null, since feedPaper throws SdkException when getUnit returns null.
	 */
	private FeedUnitEnum unit = FeedUnitEnum.LINE;
	/**
	 * Defaults are one unit of LINE and zero count, and feedPaper returns without printing while
	 * num is zero.
	 */
	private int num = 0;

	/**
	 * 获取进纸数量
	 * @return 进纸数量
	 */
	public int getNum() {
		return this.num;
	}

	/**
	 * 获取进纸类型
	 * @return 进纸类型
	 */
	public FeedUnitEnum getUnit(){
		return this.unit;
	}

	/**
	 * 设置进纸数量
	 * @param num 进纸数量
	 */
	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * 设置进纸类型
	 * @param unit 进纸类型
	 */
	public void setUnit(FeedUnitEnum unit){
		this.unit = unit;
	}
}
