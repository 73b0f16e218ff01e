/*
 * Holds one place and is Serializable so it can travel as an Intent extra. Every field stays null
 * until it is set.
 */
package cn.garmevio.wblog.gps;

import java.io.Serializable;

/**
 * 一个地点（Get_place 列表的一项，随 Intent 传给发微博界面）。
 */
public class Address implements Serializable {

	/**
	 * A fixed value, so the serialized form is identified by this number rather than by one
	 * computed from the fields.
	 */
	private static final long serialVersionUID = 1L;

	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;
	/** 地点名称 */
	private String name;
	/** 详细地址 */
	private String address;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
