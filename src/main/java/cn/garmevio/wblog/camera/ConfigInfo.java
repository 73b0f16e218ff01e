/*
 * Holds the app's settings as public fields with their defaults: feature toggles, per-account
 * upload switches, linked-account names, tokens and nicknames, camera delays and modes, and the
 * crop output size. It has no logic of its own. Configure keeps one instance and stores and hands
 * out copies made with the copy constructor.
 */
package cn.garmevio.wblog.camera;

public class ConfigInfo
{
	public boolean boolAutoUpload = false; // 是否自动上传地点
	public boolean boolJustWifi = true; // 是否只在wifi下上传
	public boolean boolAttachDate = false; // 是否将时间添加到图片中
	public boolean boolAutoOpenCamera = false; // 是否启动拍照
	public boolean boolRememberLastLens = false; // 记住前后镜头
	public boolean boolShowHelp = true; // 是否显示拍照帮助
	public boolean boolShowBeautifyHelp = true; // 是否显示美化时的帮助界面
	public boolean boolFirstRun = true; // 首次启动时是否需要初始化配置+显示界面
	public boolean boolSaveCameraPhoto = false; // 拍照时保存源图
	public boolean boolTickSound = true; // 拍照时是否有提示音
	public boolean boolFullScreen = false; // 全屏尺寸
	public boolean boolShowBeautifyTip = true; // 是否显示美化功能按钮上的红点，如果未使用过某功能，显示红点
	public boolean boolShowNewFeatures = true; // 是否显示新功能(红点)
	public boolean boolShowShareFeatures = true; // 是否显示分享功能(红点)
	public boolean boolNoSound = false; // 静音设置
	public boolean boolSinaWeiboSwitch = true; //微博上传一键切换按钮
	public boolean boolPocoWeiboSwitch = true; //微指禾上传一键切换按钮
	public boolean boolQQWeiboSwitch = true; //腾讯微博上传一键切换按钮
	public boolean boolRenRenSwitch = true; //人人上传一键切换按钮
	public boolean boolQzoneSwitch = true; //QQ空间上传一键切换按钮
	/**
	 * No comment of its own; defaults to false and is copied like the rest.
	 */
	public boolean boolGIFuseBigSize = false;
	public boolean boolShowAlphaAdjustBar = true;
	/**
	 * ClipView uses this both as the decode target size and as the cap on the cropped image's
	 * shorter side.
	 */
	public int nPhotoSize = 640; // 裁剪后图片大小
	/**
	 * Account strings default to empty rather than null, so a length check works without a null
	 * test.
	 */
	public String strPocoUserName = ""; // POCO用户名
	public String strPocoAccount = ""; // POCO用户名
	public String strPocoPassword = ""; // POCO用户名密码
	public String strPocoUserNick = ""; // 微指禾用户昵称
	public String strSinaUserId = "";
	public String strSinaWeiboUserName = ""; // 绑定的微博账号名
	public String strSinaAccessToken = ""; // 绑定的微博Token
	public String strSinaWeiboUserNick = ""; // 绑定的微博账号昵称
	public String strSinaAccessTokenSecret = ""; // 绑定的微博Token Secret
	public String strQQAccessToken = ""; // 绑定的腾讯微博Token
	public String strQQAccessTokenSecret = ""; // 绑定的腾讯微博Token Secret
	public String strQQWeiboUserName = ""; // 绑定的腾讯微博账号
	public String strQQWeiboUserNick = ""; // 绑定的腾讯微博账号昵称
	public String strHelpFlags = ""; // 美化时的帮助标识
	public String strRenRenAccessToken = ""; //人人网access_token
	public String strRenRenRefreshToken = ""; //人人网刷新TOKEN
	/**
	 * Expiry and save times are kept as strings; callers must parse them before any arithmetic.
	 */
	public String strRenRenExpiresIn = ""; //人人网TOKEN过期时间
	public String strRenRenSaveTime = "";     //人人网保存SAVETIME
	public String strRenRenNickName = "";     //人人网昵称
	public String strQzoneAccessToken = ""; //QQ空间access_token
	public String strQzoneOpenId = "";
	public String strQzoneExpiresIn = ""; //QQ空间TOKEN过期时间
	public String strQzoneSaveTime = "";     //QQ空间保存SAVETIME
	public String strQzoneNickName = "";     //QQ空间昵称
	public String strBindedPocoAccount = "";    //绑定的POCO账户名
	public String strCardSender = "";			/* 卡片分享时的发送账号 */
	public String strDontUpdateVer = "";				/* 不更新版本号 */
	public int nCameraMode = 0; // 拍照模式
	public int n1PMode = 0; // 智能滤镜选项
	/**
	 * Five separate delay slots; only the third defaults to a non-zero value, 2.
	 */
	public int nTakePicDelay1 = 0;	/* 拍照延迟 */
	public int nTakePicDelay2 = 0;	/* 拍照延迟 */
	public int nTakePicDelay3 = 2;	/* 拍照延迟 */
	public int nTakePicDelay4 = 0;	/* 拍照延迟 */
	public int nTakePicDelay5 = 0;	/* 拍照延迟 */
	public int nCameraGrid = 1;
	public int nCameraGIFTime = 1;
	/**
	 * The only float setting, defaulting to 0.15f.
	 */
	public float fCameraGIFSC = 0.15f;

	/**
	 * Leaves every field at its declared default.
	 */
	public ConfigInfo()
	{
	}

	/**
	 * Copies every field from info, so the result can be changed without touching the source.
	 * Strings are shared, but they are immutable. A field added above must also be copied here, or
	 * copies revert it to its default. A null info throws NullPointerException.
	 */
	public ConfigInfo(ConfigInfo info)
	{
		boolAutoUpload = info.boolAutoUpload;
		boolJustWifi = info.boolJustWifi;
		boolAttachDate = info.boolAttachDate;
		boolAutoOpenCamera = info.boolAutoOpenCamera;
		boolRememberLastLens = info.boolRememberLastLens;
		boolShowHelp = info.boolShowHelp;
		boolShowBeautifyHelp = info.boolShowBeautifyHelp;
		boolShowNewFeatures = info.boolShowNewFeatures;
		boolShowShareFeatures = info.boolShowShareFeatures;
		boolFirstRun = info.boolFirstRun;
		boolSaveCameraPhoto = info.boolSaveCameraPhoto;
		boolTickSound = info.boolTickSound;
		boolFullScreen = info.boolFullScreen;
		boolNoSound = info.boolNoSound;
		boolShowBeautifyTip = info.boolShowBeautifyTip;
		boolSinaWeiboSwitch = info.boolSinaWeiboSwitch;
		boolPocoWeiboSwitch = info.boolPocoWeiboSwitch;
		boolQQWeiboSwitch = info.boolQQWeiboSwitch;
		boolRenRenSwitch = info.boolRenRenSwitch;
		boolQzoneSwitch = info.boolQzoneSwitch;
		boolGIFuseBigSize = info.boolGIFuseBigSize;
		boolShowAlphaAdjustBar = info.boolShowAlphaAdjustBar;
		nPhotoSize = info.nPhotoSize;
		strPocoUserName = info.strPocoUserName;
		strPocoAccount = info.strPocoAccount;
		strPocoPassword = info.strPocoPassword;
		strPocoUserNick = info.strPocoUserNick;
		strSinaAccessToken = info.strSinaAccessToken;
		strSinaAccessTokenSecret = info.strSinaAccessTokenSecret;
		strSinaWeiboUserName = info.strSinaWeiboUserName;
		strSinaWeiboUserNick = info.strSinaWeiboUserNick;
		strSinaUserId = info.strSinaUserId;
		strQQAccessToken = info.strQQAccessToken;
		strQQAccessTokenSecret = info.strQQAccessTokenSecret;
		strQQWeiboUserName = info.strQQWeiboUserName;
		strQQWeiboUserNick = info.strQQWeiboUserNick;
		strBindedPocoAccount = info.strBindedPocoAccount;
		strHelpFlags = info.strHelpFlags;
		strRenRenAccessToken = info.strRenRenAccessToken;
		strRenRenExpiresIn = info.strRenRenExpiresIn;
		strRenRenRefreshToken = info.strRenRenRefreshToken;
		strRenRenSaveTime = info.strRenRenSaveTime;
		strRenRenNickName = info.strRenRenNickName;
		strQzoneAccessToken = info.strQzoneAccessToken;
		strQzoneExpiresIn = info.strQzoneExpiresIn;
		strQzoneOpenId = info.strQzoneOpenId;
		strQzoneSaveTime = info.strQzoneSaveTime;
		strQzoneNickName = info.strQzoneNickName;
		strSinaUserId = info.strSinaUserId;
		strCardSender = info.strCardSender;			
		strDontUpdateVer = info.strDontUpdateVer;			
		nCameraMode = info.nCameraMode;
		n1PMode = info.n1PMode;
		nTakePicDelay1 = info.nTakePicDelay1;
		nTakePicDelay2 = info.nTakePicDelay2;
		nTakePicDelay3 = info.nTakePicDelay3;
		nTakePicDelay4 = info.nTakePicDelay4;
		nTakePicDelay5 = info.nTakePicDelay5;
		nCameraGIFTime = info.nCameraGIFTime;
		fCameraGIFSC = info.fCameraGIFSC;
		nCameraGrid = info.nCameraGrid;
	}
}
