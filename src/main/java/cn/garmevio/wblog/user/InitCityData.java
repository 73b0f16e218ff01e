/*
 * Holds the single value, the province number, that a city lookup yields.
 */
package cn.garmevio.wblog.user;

/**
 * 按城市编号查找城市的结果：pid 为所属省份编号，没有查到时为 null。
 */
public class InitCityData {

	private String pid;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
