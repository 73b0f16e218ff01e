/*
 * Static holder for the app-wide ConfigInfo, plus file names, counters and pending delete lists.
 * Both setConfigInfo and getConfigInfo copy the object, so callers never share the stored instance
 * and must call setConfigInfo to make a change stick.
 */
package cn.garmevio.wblog.camera;

import java.util.HashMap;

public class Configure
{
	protected static final String mXmlFile = "config.xml";
	protected static final String mFramesFile = "frames.xml";
	protected static final String mDecoratesFile = "decorates.xml";
	protected static final String mPuzzlesBgFile = "puzzlesbg.xml";
	protected static int mAvailableDecorateCount = 0; // 记住有可用装饰品的个数
	protected static int mAvailableBackgroundCount = 0; // 记住有可用背景的个数
	protected static HashMap<Integer, Integer> mMapAvaliableFrameCount; // 记住有可用相框的个数

	protected static ConfigInfo mConfigInfo = new ConfigInfo();
	protected static String mIMEI = null;
	protected static boolean mIsVerified = false; // 是否验证过IMEI的合法性
	protected static String mDelFrameIds = ""; // 要删除的相框
	protected static String mDelDecorateIds = ""; // 要删除的装饰品
	protected static String mDelBackgroundIds = ""; // 要删除的背景

	public static void setConfigInfo(ConfigInfo info)
	{
		mConfigInfo = new ConfigInfo(info);
	}

	public static ConfigInfo getConfigInfo()
	{
		return new ConfigInfo(mConfigInfo);
	}
}
