/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: one fix. Built from
 * an Android Location (WGS84 coordinates, not Baidu's bd09ll) and, where the platform geocoder knows
 * it, its address; address parts it does not know are "".
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(int locType, Location location, Address address) {
        this.locType = locType;
        this.latitude = location == null ? 0 : location.getLatitude();
        this.longitude = location == null ? 0 : location.getLongitude();
        this.address = address;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    public String getProvince() { return address == null ? "" : text(address.getAdminArea()); }
    public String getCity() { return address == null ? "" : text(address.getLocality()); }
    public String getDistrict() { return address == null ? "" : text(address.getSubLocality()); }
    public String getStreet() { return address == null ? "" : text(address.getThoroughfare()); }

    public String getAddrStr() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : text(address.getAddressLine(0));
    }

    public List<Poi> getPoiList() {
        List<Poi> list = new ArrayList<>();
        if (address != null && address.getFeatureName() != null) {
            list.add(new Poi(address.getFeatureName()));
        }
        return list;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
