/*
 * Holds a message's fields in a map keyed by bit number, plus optional header bytes. Every
 * constructor seeds the map with one empty Iso8583Field per configured attribute. The attributes
 * come either from a map passed by the caller or from the Iso8583Packer instance for the given
 * context and configuration name. Setters that take an attribute replace or add a whole field.
 * Setters that take only an index or value change a field that already exists. Bit 0 carries the
 * message code.
 */
package com.dorsaza.upos.sdk.packet.iso8583.model;

import android.content.Context;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.core.base.exception.CoreException;
import com.dorsaza.upos.sdk.packet.iso8583.Iso8583Packer;

import java.util.HashMap;
import java.util.Map;

public class Iso8583Message implements SDKInterface {

	//保存8583报文的数据
	private HashMap<Integer, Iso8583Field> isoFields;

	//8583报文的包头
	private byte[] packHead;

	public Iso8583Message(Context context, String cfgname)
			throws CoreException {
		Iso8583MessageAttr msgAttr = null;
		Map<Integer, Iso8583FieldAttr> fieldAttrs = null;
		// Only the field-attribute map is used from the attributes returned here; the base
		// configuration is not read.
		msgAttr = Iso8583Packer.getInstance(context, cfgname)
				.getIso8583MsgAttr();
		fieldAttrs = msgAttr.getIso8583FieldAttrs();
		initIsoFields(fieldAttrs);

	}

	public Iso8583Message(Map<Integer, Iso8583FieldAttr> fieldAttrs)
			throws CoreException {
		super();
		initIsoFields(fieldAttrs);
	}

	public Iso8583Message(Map<Integer, Iso8583FieldAttr> fieldAttrs, byte[] packHead)
			throws CoreException {
		super();
		this.packHead = packHead;
		initIsoFields(fieldAttrs);
	}

	public Iso8583Message(byte[] packHead, Context context, String cfgname)
			throws CoreException {
		super();
		this.packHead = packHead;
		Iso8583MessageAttr msgAttr= null;
		Map<Integer, Iso8583FieldAttr> fieldAttrs = null;
		msgAttr = Iso8583Packer.getInstance(context, cfgname)
				.getIso8583MsgAttr();
		fieldAttrs = msgAttr.getIso8583FieldAttrs();
		initIsoFields(fieldAttrs);
	}

	private void initIsoFields(Map<Integer, Iso8583FieldAttr> fieldAttrs) {
		// A fresh map is built on each call. Every field holds a reference to the attribute object
		// from the configuration map, not a copy.
		this.isoFields = new HashMap<Integer, Iso8583Field>();
		for (Integer key : fieldAttrs.keySet()) {
			// The toString call here throws if an attribute lacks any of its enum fields.
			Log.d("Iso8583Packer", "initIsoFields key:" + key + " fieldAttrs:" + fieldAttrs.get(key).toString());
			this.isoFields.put(key,
					new Iso8583Field(fieldAttrs.get(key)));
		}
	}

	public void clrBitData(Integer iBitNo) {
		// If the bit number has no entry, get returns null and this line throws a
		// NullPointerException.
		isoFields.get(iBitNo).setValue(null);
	}

	public HashMap<Integer, Iso8583Field> getIsoFields() {
		return isoFields;
	}

	public String getMsgCode() {
		// Decodes bit 0 with the default charset. This throws if bit 0 is missing or has no value.
		return new String(isoFields.get(0).getValue());
	}

	public byte[] getPackHead() {
		return packHead;
	}

	/**
	 * Replaces the whole field, attribute included. It can also add a bit number that was not
	 * configured.
	 */
	public void setBitData(Integer iBitNo, Iso8583Field isoField) {
		isoFields.put(iBitNo, isoField);
	}

	//设置8583报文指定域的数据
	public void setBitData(Integer Idx, Iso8583FieldAttr attr, String value) {
		// Unlike setBitData(Integer, String), an empty string here is stored as a zero-length
		// array rather than as null.
		if (value == null) {
			isoFields.put(Idx, new Iso8583Field(attr));
		} else {
			isoFields.put(Idx, new Iso8583Field(attr, value.getBytes()));
		}
	}

	//设置8583报文指定域的数据
	public void setBitData(Integer Idx, Iso8583FieldAttr attr, byte[] value) {
		if (value == null) {
			isoFields.put(Idx, new Iso8583Field(attr));
		} else {
			isoFields.put(Idx, new Iso8583Field(attr, value));
		}
	}

	//设置某个域数据
	public void setBitData(Integer Idx, String value) {
		// Both null and an empty string clear the value. The bit must already exist or this throws
		// a NullPointerException.
		if (value == null || value.length() <= 0) {
			isoFields.get(Idx).setValue(null);
		} else {
			isoFields.get(Idx).setValue(value.getBytes());
		}
	}

	//设置某个域数据
	public void setBitData(Integer iBitNo, byte[] value) {
		Log.d("", "isoFields bitNo :" + iBitNo + " isoFields:" + isoFields);
		// Both null and a zero-length array clear the value. The existing field and its attribute
		// are kept.
		if (value == null || value.length <= 0) {
			isoFields.get(iBitNo).setValue(null);
		} else {
			Log.d("", "value is not null");
			isoFields.get(iBitNo).setValue(value);
		}
	}

	public void setMsgCode(String msgCode) {
		// Requires bit 0 to exist and msgCode to be non-null. The code is stored as
		// default-charset bytes.
		isoFields.get(0).setValue(msgCode.getBytes());
	}

	public void setPackHead(byte[] packHead) {
		this.packHead = packHead;
	}
}
