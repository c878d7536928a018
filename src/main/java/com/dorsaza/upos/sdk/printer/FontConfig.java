package com.dorsaza.upos.sdk.printer;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 打印字符属性设置
 */
public class FontConfig implements SDKInterface{

	/**
	 * A new FontConfig means MIDDLE size and NOT_BOLD, and setPrnText uses this when it is passed
	 * a null config.
	 */
	private FontSizeEnum size = FontSizeEnum.MIDDLE;
	private BoldEnum bold = BoldEnum.NOT_BOLD;

	/**
	 * 获取字体粗细
	 * @return 字体粗细类型
	 */
	public BoldEnum getBold() {
		return bold;
	}

	/**
	 * 获取字体大小
	 * @return 字体大小类型
	 */
	public FontSizeEnum getSize() {
		return size;
	}

	/**
	 * 设置字体粗细
	 * @param bold 粗细类型
	 */
	public void setBold(BoldEnum bold) {
		this.bold = bold;
	}

	/**
	 * 设置字体大小
	 * @param size 大小类型
	 */
	public void setSize(FontSizeEnum size) {
		this.size = size;
	}

}
