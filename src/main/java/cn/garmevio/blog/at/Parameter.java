package cn.garmevio.blog.at;

/**
 * One request parameter. Sorted by name, then by value, as OAuth 1.0 wants for the signed string.
 */
public class Parameter implements Comparable<Parameter> {

	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(Parameter another) {
		int ret = name.compareTo(another.name);
		if (ret == 0) {
			String v1 = value == null ? "" : value;
			String v2 = another.value == null ? "" : another.value;
			ret = v1.compareTo(v2);
		}
		return ret;
	}
}
