package com.jalvelio.webproject.util.pay;

/**
 * A payment started in a partner app: its channel, whether it was paid, and whether the page heard back.
 */
public class PayInfo {
    public boolean paid;
    public boolean notified;
    public String channel;
}
