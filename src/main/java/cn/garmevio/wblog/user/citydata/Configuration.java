/*
 * Reads the UTF-8 city file line by line, either to build one province's city list or to find the
 * province of one city. Both readers run each line through split, which drops blank lines, lines
 * starting with # and lines with fewer than three fields. Each read consumes and closes the stream
 * it is given, so every call needs a fresh stream. The constructor keeps nothing.
 */
package cn.garmevio.wblog.user.citydata;

import android.os.Handler;

import cn.garmevio.wblog.user.CityData;
import cn.garmevio.wblog.user.InitCityData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取城市数据文件 assets/mycity
 * <p>
 * 文件为 UTF-8 文本，每行一个城市：<code>城市编号,省份编号,城市名</code>，例如
 * <pre>
 * 101029001,101029,广州
 * 101029002,101029,深圳
 * </pre>
 * 省份编号是修改资料页面里的6位编号（广东 101029、北京 101001 ...）。空行和以 # 开头的行忽略。
 */
public class Configuration {

	/**
	 * The screen passes its handler; reading the file sends it nothing.
	 */
	public Configuration(Handler handler) {
	}

	/**
	 * 某省份的城市列表。第一项是编号为空的"请选择"，表示只选省份。读完关闭输入流。
	 */
	public List<CityData> readFile(InputStream inputStream, String provinceId) throws IOException {
		List<CityData> cityDatas = new ArrayList<CityData>();
		// The entry with an empty id comes first, so the list always holds at least one item, even
		// for a province with no cities.
		cityDatas.add(new CityData("", "请选择"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = split(line);
				// This is an exact match on the trimmed field: "101029001,101029,广州" with
				// provinceId "101029" adds CityData("101029001", "广州").
				if (fields != null && fields[1].equals(provinceId)) {
					cityDatas.add(new CityData(fields[0], fields[2]));
				}
			}
		} finally {
			reader.close();
		}
		return cityDatas;
	}

	/**
	 * 按城市编号查找所属省份。没有这个城市时 pid 为 null。读完关闭输入流。
	 */
	public InitCityData readFile2(InputStream inputStream, String cityId) throws IOException {
		InitCityData initCityData = new InitCityData();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = split(line);
				// The first matching line wins and reading stops there.
				if (fields != null && fields[0].equals(cityId)) {
					initCityData.setPid(fields[1]);
					break;
				}
			}
		} finally {
			reader.close();
		}
		return initCityData;
	}

	/**
	 * 一行拆成 {城市编号, 省份编号, 城市名}；空行、注释行或格式不对时为 null
	 */
	private String[] split(String line) {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return null;
		}
		// With a limit of 3, commas inside the name survive: "1,2,a,b" gives {"1", "2", "a,b"}.
		String[] fields = line.split(",", 3);
		if (fields.length < 3) {
			return null;
		}
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}
}
