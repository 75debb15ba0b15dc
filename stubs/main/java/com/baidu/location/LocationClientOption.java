/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any
 * registry here): the settings LocationClient works with.
 */
package com.baidu.location;

public class LocationClientOption {
    /** How fixes are taken; high accuracy uses both the GPS and the network provider. */
    public enum LocationMode {
        /**
         * The Baidu SDK's enum also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    boolean isNeedAddress;
    /** Milliseconds between fixes while the client is started. */
    int scanSpan;

    /** Accepted and ignored: coordinates stay as Android's providers give them (WGS84). */
    public void setCoorType(String coorType) {
    }

    /** Accepted and ignored: the one mode there is, so both providers are always used. */
    public void setLocationMode(LocationMode locationMode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
