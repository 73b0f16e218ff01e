/*
 * Holds one contact number for the invite list. checkFlag starts false and changes only through
 * setCheckFlag, so a new entry starts unchecked.
 */
package cn.garmevio.wblog.find_pocoer;

/**
 * 通讯录中的一个号码：姓名、电话，以及是否勾选了要邀请
 */
public class ContactsData {

	private String name;
	private String phone;
	private boolean checkFlag;

	public ContactsData(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
}
