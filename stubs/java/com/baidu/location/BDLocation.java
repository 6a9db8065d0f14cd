package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one position fix (bd09ll) with its address,
 * as LocationClient reports it.
 */
public class BDLocation {

	private final double latitude, longitude;
	private final String city, street, district;

	/**
	 * Package-private here, unlike the SDK's public constructor, so only LocationClient builds
	 * fixes.
	 */
	BDLocation(double latitude, double longitude, String city, String street, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getDistrict() {
		return district;
	}
}
