// Stand-in for the Baidu location SDK's request options (not served by any registry).
package com.baidu.location;

public final class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public boolean openGps;
    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** Only one-shot requests (0) are served by this stand-in. */
    public void setScanSpan(int millis) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Unlike the real option, describe and POI requests here only switch on the one address
     * lookup.
     */
    public void setIsNeedLocationDescribe(boolean need) {
        this.needAddress |= need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.needAddress |= need;
    }
}
