/*
 * Defines the three field length types: FIX with a configured size, and LLVAR and LLLVAR with a
 * length prefix. packer builds a field's wire bytes by writing the prefix (for the variable types)
 * followed by the body returned by the send format's paserPack. unpacker only checks that a
 * receive format is set and then delegates, because IsoFormat reads any prefix itself. A field
 * without the needed format fails with an IllegalArgumentException naming its field number.
 */
package com.dorsaza.upos.sdk.packet.iso8583.enumerate;

import com.dorsaza.upos.sdk.packet.iso8583.exception.Iso8583Exception;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583Field;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583FieldAttr;
import com.dorsaza.upos.sdk.packet.iso8583.utils.IsoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 摘要：ISO8583域类型枚举类
 */
public enum IsoType {
	FIX("FIX") {

		@Override
		public byte[] packer(Iso8583Field field) {
			// No prefix is written, so the body from paserPack is the whole result.
			byte[] byTemp = field.getValue();

			Iso8583FieldAttr attr = field.getFieldAttr();
			IsoFormat format = attr.getSendFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + field.getFieldAttr().getiBitNo() + "解析数据类型错误");
			}
			return format.paserPack(byTemp, field.getFieldAttr());
		};

		@Override
		public byte[] unpacker(Iso8583FieldAttr attr, ByteArrayInputStream datas) throws IllegalArgumentException {

			IsoFormat format = attr.getRecvFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "解析数据类型错误");
			}
			return format.paserUnPack(datas, attr);
		}
	},
	LLVAR("LLVAR") {
		@Override
		public byte[] packer(Iso8583Field field) {
			// 创建流
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte[] byTemp = field.getValue();
			Iso8583FieldAttr attr = field.getFieldAttr();
			IsoFormat format = attr.getSendFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + field.getFieldAttr().getiBitNo() + "定于数据类型错误");
			}
			// The prefix encodes the raw value length before format encoding. For an n value
			// "12345" it encodes 5, while the body becomes three BCD bytes, which matches what n's
			// unpack expects.
			byTemp = IsoUtil.getLLVAR(byTemp.length);
			// ByteArrayOutputStream.write(byte[], int, int) declares no IOException, unlike the
			// write(byte[]) call below, so it needs no try block.
			stream.write(byTemp , 0, byTemp.length);
			byTemp = format.paserPack(field.getValue(), field.getFieldAttr());
			try {
				stream.write(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return stream.toByteArray();
		};

		@Override
		public byte[] unpacker(Iso8583FieldAttr attr, ByteArrayInputStream datas) throws IllegalArgumentException {

			// Same as FIX's unpacker: the format itself picks the prefix width by checking the
			// type.
			IsoFormat format = attr.getRecvFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "解析数据类型错误");
			}
			return format.paserUnPack(datas, attr);
		}
	},
	LLLVAR("LLLVAR") {
		@Override
		public byte[] packer(Iso8583Field field) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte[] byTemp = field.getValue();

			Iso8583FieldAttr attr = field.getFieldAttr();
			IsoFormat format = attr.getSendFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + field.getFieldAttr().getiBitNo() + "定于数据类型错误");
			}
			// Same order as LLVAR, but the prefix comes from IsoUtil.getLLLVAR, which the formats'
			// unpack reads as 2 bytes.
			byTemp = IsoUtil.getLLLVAR(byTemp.length);
			try {
				stream.write(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byTemp = format.paserPack(field.getValue(), field.getFieldAttr());
			try {
				stream.write(byTemp);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return stream.toByteArray();
		};

		@Override
		public byte[] unpacker(Iso8583FieldAttr attr, ByteArrayInputStream datas) throws IllegalArgumentException {

			IsoFormat format = attr.getRecvFmt();
			if (format == null) {
				throw new IllegalArgumentException("域：" + attr.getiBitNo() + "解析数据类型错误");
			}
			return format.paserUnPack(datas, attr);
		}
	};

	private IsoType(String sType) {
		this.sType = sType;
	}

	public static IsoType getIsoType(String sType) {
		// The match on the configured text is case-sensitive, and an unknown type returns null.
		IsoType[] types = IsoType.values();
		for (IsoType type : types) {
			if (type.sType.equals(sType)) {
				return type;
			}
		}
		return null;
	}

	private String sType;

	/**
	 * Returns the length prefix, if any, followed by the encoded body.
	 */
	public abstract byte[] packer(Iso8583Field field) throws Iso8583Exception;

	public abstract byte[] unpacker(Iso8583FieldAttr attr, ByteArrayInputStream datas) throws IllegalArgumentException;
}
