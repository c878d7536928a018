/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.industry;

import com.dorsaza.upos.uapi.card.cpu.APDUCmd;

/** An industry card command: the same fields as an APDU. */
public class IndustryCardCmd extends APDUCmd {
}
