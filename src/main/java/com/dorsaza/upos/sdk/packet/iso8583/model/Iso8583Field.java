/*
 * Pairs a field's attribute with its raw bytes, where a null value means the field has no data.
 * The String constructor encodes with the platform default charset. The byte[]-only constructor
 * leaves the attribute null.
 */
package com.dorsaza.upos.sdk.packet.iso8583.model;

public class Iso8583Field {
	public Iso8583Field(Iso8583FieldAttr fieldAttr, byte[] value) {
		super();
		this.fieldAttr = fieldAttr;
		this.value = value;
	}

	public Iso8583Field(Iso8583FieldAttr fieldAttr) {
		super();
		this.fieldAttr = fieldAttr;
	}

	public Iso8583Field(Iso8583FieldAttr fieldAttr, String value) {
		super();
		this.fieldAttr = fieldAttr;
		this.value = value.getBytes();
	}

	public Iso8583Field(byte[] value) {
		super();
		this.value = value;
	}

	private Iso8583FieldAttr fieldAttr;
	private byte[] value = null;
	
	public Iso8583FieldAttr getFieldAttr() {
		return fieldAttr;
	}
	public byte[] getValue() {
		return value;
	}
	public void setFieldAttr(Iso8583FieldAttr fieldAttr) {
		this.fieldAttr = fieldAttr;
	}
	public void setValue(byte[] value) {
		this.value = value;
	}
}
