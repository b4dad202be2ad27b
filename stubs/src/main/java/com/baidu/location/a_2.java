// Stand-in for the Baidu location SDK's located position com.baidu.location.a_2 (outside SDK, not served).
package com.baidu.location;

public class a_2 {
    private final String city;
    private final double latitude;
    private final double longitude;

    public a_2(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // City name
    public String c() {
        return city;
    }

    // Latitude
    public double a() {
        return latitude;
    }

    // Longitude
    public double b() {
        return longitude;
    }
}
