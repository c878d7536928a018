/*
 * A plain holder that ResponseDataParser fills; identity stays null when the answer had no info
 * object.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.IdentityBean;

/**
 * The vendor server's last answer to an ID card read: its result code and the card holder.
 */
public class ResponseData {
    public String result;
    public IdentityBean identity;
}
