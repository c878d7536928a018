package com.jalvelio.webproject.util.pay;

/**
 * The UnionPay payment under way; its answer arrives in the activity result of the plug-in.
 */
public final class UnionPayHolder {
    public static final UnionPayHolder instance = new UnionPayHolder();
    public PayInfo payInfo;
    /** The plug-in's mode: "00" the production server, "01" the test server. */
    public String listener = "00";
}
