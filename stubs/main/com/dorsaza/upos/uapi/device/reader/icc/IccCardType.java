/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.reader.icc;

public class IccCardType {

    public static final String CARD_TYPE_INDUSTRYCARD = "INDUSTRYCARD";
}
