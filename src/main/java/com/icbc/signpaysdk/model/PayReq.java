/*
 * Plain bean for one order, with every value kept as a string: interface name and version, app and
 * message ids, business content, charset, format, signature and its type, and timestamp. Every
 * field starts null and changes only through its setter.
 */
package com.icbc.signpaysdk.model;

/**
 * A signing or payment order as the merchant's page gives it.
 */
public class PayReq {
    private String interfaceName;
    private String interfaceVersion;
    private String app_id;
    private String msg_id;
    private String biz_content;
    private String charset;
    private String format;
    /**
     * Stored as given; nothing in this class computes or checks it.
     */
    private String sign;
    private String sign_type;
    /**
     * Kept as the given text, with no parsing or format check.
     */
    private String timestamp;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    /**
     * Sets biz_content, the value getBiz_content returns; it is the only setter for that field.
     */
    public void setBiz_commont(String biz_content) {
        this.biz_content = biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
