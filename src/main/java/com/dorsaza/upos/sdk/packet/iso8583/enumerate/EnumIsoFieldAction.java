/*
 * Maps each attribute name found on a field-configuration element to a handler that checks the
 * attribute's text and stores the parsed value in an Iso8583FieldAttr. A caller finds the handler
 * by the attribute's exact name with getEnumIsoFieldAction, then calls paserAction with the target
 * attribute object and the dom4j Attribute. Each handler reports bad text as an Iso8583Exception
 * carrying the offending value rather than storing a default.
 */
package com.dorsaza.upos.sdk.packet.iso8583.enumerate;

import com.dorsaza.upos.sdk.packet.iso8583.exception.Iso8583Exception;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583FieldAttr;

import org.dom4j.Attribute;

/**
 *摘要：子域节点属性定义枚举类
 *描述：枚举出可用的解析属性，并编写对应属性的具体解析方法
 */
public enum EnumIsoFieldAction {
	
	/**
	 * 域号属性
	 */
	BitNo("BitNo"){

		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute)
				throws Iso8583Exception {
			try{
				// Integer.valueOf accepts a leading sign but no surrounding spaces, so "-3" is
				// stored while " 3" fails. No range check is made on the number.
				attr.setiBitNo(Integer.valueOf(attribute.getValue()));
			}catch(NumberFormatException e){
				throw new Iso8583Exception(attribute.getValue()+"#bitno配置错!");
			}
		}
		
	},
	/**
	 * 域数据类型属性
	 */
	Type("Type") {
		
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			// IsoType.getIsoType matches case-sensitively and returns null for unknown text, and
			// that null becomes the exception below.
			IsoType isoTyepe = IsoType.getIsoType(attribute.getValue());
			if(isoTyepe == null){
				throw new Iso8583Exception(attribute.getValue()+"#Type配置错!");
			}
			attr.setType(isoTyepe);
		}
	},
	/**
	 * 域数据最大长度属性
	 */
	Length("Length"){
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			try{
				attr.setLength(Integer.valueOf(attribute.getValue()));
			}catch(NumberFormatException e){
				throw new Iso8583Exception(attribute.getValue()+"#Length配置错!");
			}
		}
	},
	/**
	 * 域发送属性
	 */
	sendFmt("sendFmt"){
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			// sendFmt and recvFmt use the same IsoFormat lookup but are stored separately, so a
			// field may be packed in one format and unpacked in another.
			IsoFormat isoFormat = IsoFormat.getIsoFormat(attribute.getValue());
			if(isoFormat == null){
				throw new Iso8583Exception(attribute.getValue()+"#sendFmt配置错!");
			}
			attr.setSendFmt(isoFormat);
		}
	},
	/**
	 * 域接收属性
	 */
	recvFmt("recvFmt"){
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			IsoFormat isoFormat = IsoFormat.getIsoFormat(attribute.getValue());
			if(isoFormat == null){
				throw new Iso8583Exception(attribute.getValue()+"#recvFmt配置错!");
			}
			attr.setRecvFmt(isoFormat);
		}
	},
	/**
	 * 域补位方向属性
	 */
	paddingDir("Padding-Direct"){
		// The constant is named paddingDir but is found under the attribute name Padding-Direct,
		// because lookup compares strAttr and not the enum name.
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			PaddingDirect padding = PaddingDirect.getPadding(attribute.getValue());
			if(padding == null){
				throw new Iso8583Exception(attribute.getValue()+"#Padding-Direct配置错!");
			}
			attr.setPadDir(padding);
		}
	},
	/**
	 * 域补位字符
	 */
	PaddingChar("Padding-Char"){
		@Override
		public void paserAction(Iso8583FieldAttr attr, Attribute attribute) throws Iso8583Exception {
			// String.matches tests the whole value against a one-character class. The pad must
			// therefore be exactly one hex digit or one whitespace character: "F" passes, while
			// "FF" and an empty value fail.
			if(attribute.getValue().matches("[0-9A-Fa-f\\s]")){
				attr.setStrPadChar(attribute.getValue());
			}else{
				throw new Iso8583Exception(attribute.getValue()+"#Padding-Char配置错!");

			}
		}
	};
	
	/**
	 * 定义节点下属性
	 */
	private String strAttr;
	
	private EnumIsoFieldAction(String attr){
		this.strAttr = attr;
	}
	
	public static EnumIsoFieldAction getEnumIsoFieldAction(String attr){
		for(EnumIsoFieldAction eFeildAction : EnumIsoFieldAction.values()){
			// The comparison is exact and case-sensitive. A null or unknown name matches nothing
			// and the method returns null, so callers must handle a missing handler.
			if(eFeildAction.strAttr.equals(attr)){
				return eFeildAction;
			}
		}
		return null;
	}
	/**
	 * 抽象解析方法，字段配置类型不同解析方式不同
	 * @param attr 解析后保存类
	 * @param Attribute 解析属性
	 * @throws Iso8583Exception
	 */
	public abstract void paserAction(Iso8583FieldAttr attr,Attribute Attribute) throws Iso8583Exception;
}
