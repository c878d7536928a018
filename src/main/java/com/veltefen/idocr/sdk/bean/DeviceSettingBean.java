/*
 * Carries one device serial setting into VelteFenSE.setOtherDevice. The userid is fixed when the
 * bean is built, and every other field stays null unless the caller sets the one its source needs.
 */
package com.veltefen.idocr.sdk.bean;

import com.sunmi.sunmiopenservice.SunmiOpenServiceWrapper;
import com.sunshinegood.SgReader;

/**
 * Which device vendor's serial source setOtherDevice asks (userid 10001 to 10018), with what that
 * source needs: a key, a vendor object, a command port or the vendor's reader.
 */
public class DeviceSettingBean {
    /**
     * The userid has no setter, so it cannot change after construction.
     */
    private int userid;
    private String key;
    /**
     * Typed as Object, so nothing here checks what kind of object the chosen source receives.
     */
    private Object object;
    private String cmdPort;
    /**
     * This reader, like sgReader and sunmiOpenServiceWrapper, is an object the caller already
     * holds; the bean only stores it for setOtherDevice.
     */
    private ZKReader zKReader;
    private SgReader sgReader;
    private SunmiOpenServiceWrapper sunmiOpenServiceWrapper;

    public DeviceSettingBean(int userid) {
        this.userid = userid;
    }

    public int getUserid() { return userid; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public String getCmdPort() { return cmdPort; }
    public void setCmdPort(String cmdPort) { this.cmdPort = cmdPort; }
    public ZKReader getzKReader() { return zKReader; }
    public void setzKReader(ZKReader zKReader) { this.zKReader = zKReader; }
    public SgReader getSgReader() { return sgReader; }
    public void setSgReader(SgReader sgReader) { this.sgReader = sgReader; }
    public SunmiOpenServiceWrapper getSunmiOpenServiceWrapper() { return sunmiOpenServiceWrapper; }
    public void setSunmiOpenServiceWrapper(SunmiOpenServiceWrapper sunmiOpenServiceWrapper) { this.sunmiOpenServiceWrapper = sunmiOpenServiceWrapper; }
}
