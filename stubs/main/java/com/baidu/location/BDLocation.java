/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any registry
 * here): one location fix. Coordinates are as Android's providers give them (WGS84); the time is
 * "yyyy-MM-dd HH:mm:ss"; the address is null where none is known.
 */
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String time;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
