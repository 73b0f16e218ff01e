/*
 * Pairs a city number with its name. Only the number can be read back; the name is reached only
 * through toString.
 */
package cn.garmevio.wblog.user;

/**
 * 城市列表中的一项。toString 返回城市名，供 Spinner 显示。
 */
public class CityData {

	private String cityId;
	private String cityName;

	public CityData(String cityId, String cityName) {
		this.cityId = cityId;
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	@Override
	public String toString() {
		return cityName;
	}
}
