/*
 * Maps the names of an ISO 8583 template's base-configuration elements to handlers that copy
 * settings into the message attributes' base configuration. getIsoCfg finds the handler by exact
 * element name and returns null for any other name.
 */
package com.dorsaza.upos.sdk.packet.iso8583.enumerate;

import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583MessageAttr;

import org.dom4j.Element;

/*
 * 摘要：ISO8583 配置中基础信息定义
 * 描述：是ISO8583模板的配置节点
 */
public enum IsoBaseCfgEnum {
	PackHead("PackHead") {

		@Override
		public void paserAction(Iso8583MessageAttr attr, Element message) {
			// The length attribute is optional, and when it is absent the head length keeps its
			// current value. A non-numeric value throws NumberFormatException without being
			// wrapped.
			if (message.attribute("length") != null) {
				attr.getBaseCfg().setHeadLen(Integer.valueOf(message.attribute("length").getValue()));
			}
		}
	};
	/**
	 * 定义ISO8583配置信息
	 */
	String strCfg;

	private IsoBaseCfgEnum(String strCfg) {
		this.strCfg = strCfg;
	}

	/**
	 * 根据节点名字判断节点类型
	 * 
	 * @param strCfg
	 *            节点名字
	 * @return 节点类型
	 */
	public static IsoBaseCfgEnum getIsoCfg(String strCfg) {
		IsoBaseCfgEnum[] cfgEnum = IsoBaseCfgEnum.values();
		for (IsoBaseCfgEnum iso : cfgEnum) {
			if (iso.strCfg.equals(strCfg)) {
				return iso;
			}
		}
		return null;
	}

	/**
	 * 每个配置节点的解析方法
	 * @param attr 解析保存类
	 * @param message 解析节点
	 */
	public abstract void paserAction(Iso8583MessageAttr attr, Element message);
}
