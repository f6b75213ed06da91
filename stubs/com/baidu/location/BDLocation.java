// Stand-in for the Baidu location SDK's fix: the province and city that Android's Geocoder gives for a fix.
package com.baidu.location;

public class BDLocation {

	private final String province;
	private final String city;

	BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
