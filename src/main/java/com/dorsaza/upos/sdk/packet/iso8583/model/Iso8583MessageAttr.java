/*
 * Bundles a message's base configuration with a map from bit number to field attribute. Both start
 * non-null, as a default Iso8583BaseCfg and an empty HashMap. The getters return the live objects,
 * so callers change them in place, and the setters accept any value, including null.
 */
package com.dorsaza.upos.sdk.packet.iso8583.model;

import com.dorsaza.upos.sdk.SDKInterface;

import java.util.HashMap;
import java.util.Map;

public class Iso8583MessageAttr implements SDKInterface {

	private Iso8583BaseCfg baseCfg = new Iso8583BaseCfg();

	private Map<Integer, Iso8583FieldAttr> iso8583FieldAttrs = new HashMap<Integer, Iso8583FieldAttr>();

	public Iso8583BaseCfg getBaseCfg() {
		return baseCfg;
	}

	public Map<Integer, Iso8583FieldAttr> getIso8583FieldAttrs() {
		return iso8583FieldAttrs;
	}

	public void setBaseCfg(Iso8583BaseCfg baseCfg) {
		this.baseCfg = baseCfg;
	}

	public void setIso8583FieldAttrs(Map<Integer, Iso8583FieldAttr> iso8583FieldAttrs) {
		this.iso8583FieldAttrs = iso8583FieldAttrs;
	}
}
