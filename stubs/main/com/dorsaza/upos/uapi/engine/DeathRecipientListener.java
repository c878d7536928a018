/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.engine;

public interface DeathRecipientListener {

    void binderDied();
}
