/*
 * Lets the user pick people to mention, using whichever of four platforms is allowed and has an
 * account. onCreate reads four on/off flags from the launching intent and one stored account
 * credential per platform, then init builds an AtLayout inside the frame. init also wires the
 * back, ok, recent and all controls and a platform radio group to that layout. Images from the
 * background loader reach this activity through its callbacks; they go to the layout and into the
 * shared head-icon cache. init starts the loader and the save thread, and onDestroy stops both.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.blog.at.AsynImage;
import cn.garmevio.blog.at.AsynImageLoader;
import cn.garmevio.blog.at.AtItemInfo;
import cn.garmevio.blog.at.AtLayout;
import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.at.ImagesUtils;
import cn.garmevio.blog.at.ImgAndPath;
import cn.garmevio.blog.at.Utils;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;

public class SendBlogAtA extends Activity implements AsynImage.ImageLoaderCallback {

	/**
	 * Boolean extras read once in onCreate. A missing extra counts as false, and that platform
	 * then cannot be selected.
	 */
	public static final String EXTRA_IS_POCO_ON = "isPocoOn";
	public static final String EXTRA_IS_SINA_ON = "isSinaOn";
	public static final String EXTRA_IS_QQ_ON = "isQqOn";
	public static final String EXTRA_IS_RENREN_ON = "isRenrenOn";
	
	public static final String TAG = "@___WeiboTimeLine.AtActivity";
	private AtLayout mAtLayout;
	/**
	 * Static handle to the running instance. It is set in init and cleared in onDestroy, so it is
	 * null once the screen is gone.
	 */
	public static SendBlogAtA mAtAct;
	public AsynImageLoader mAsynImageLoader;

	/**
	 * Radio id of the platform currently accepted. If no account is bound, it keeps its default of
	 * 0.
	 */
	private int lastCheckId;
	private boolean isPocoOn, isSinaOn, isQqOn, isRenrenOn;
	private RadioButton radioRecent;
	private RadioButton radioAll;
	
	private String pocoId;
	private String sinaToken;
	private String qqToken;
	private String renrenToken;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		
		this.isPocoOn = it.getBooleanExtra(EXTRA_IS_POCO_ON, false);
		this.isSinaOn = it.getBooleanExtra(EXTRA_IS_SINA_ON, false);
		this.isQqOn = it.getBooleanExtra(EXTRA_IS_QQ_ON, false);
		this.isRenrenOn = it.getBooleanExtra(EXTRA_IS_RENREN_ON, false);
		
		this.pocoId = QUtil.getPocoId(this);
		this.sinaToken = OAuth2Auth.getAccessToken(this, 4);
		// Only the first element of the returned array is used as the credential.
		this.qqToken = QUtil.getQQToken(this)[0];
		this.renrenToken = OAuth2Auth.getAccessToken(this, 3);
		
		// The first bound account becomes the initially selected platform
		if (pocoId != null) {
			lastCheckId = R.id.sendblog_at_openapi_poco;
			CacheAtUsers.setCurWeibo(1);
		} else if (sinaToken != null) {
			lastCheckId = R.id.sendblog_at_openapi_sina;
			CacheAtUsers.setCurWeibo(2);
		} else if (qqToken != null) {
			lastCheckId = R.id.sendblog_at_openapi_qq;
			CacheAtUsers.setCurWeibo(3);
		} else if (renrenToken != null) {
			lastCheckId = R.id.sendblog_at_openapi_renren;
			CacheAtUsers.setCurWeibo(4);
		}
		init(savedInstanceState);
	}
	private void init(Bundle savedInstanceState) {
		Utils.init(this);
		mAtAct = this;
		CacheAtUsers.getUserHeadIconsInstance();
		ImagesUtils.startSaveThread();
		super.onCreate(savedInstanceState);
		
		// The loader is created and started at most once per instance; onRestart later re-attaches
		// its callback.
		if (this.mAsynImageLoader == null) {
			this.mAsynImageLoader = new AsynImageLoader();
			this.mAsynImageLoader.start();
			this.mAsynImageLoader.setImgLoaderCallback(this);
		}
		this.setContentView(R.layout.blog_at);
		mAtLayout = new AtLayout(this, (RelativeLayout) this.findViewById(R.id.sendblog_at_layout), pocoId, sinaToken, qqToken, renrenToken);
		((FrameLayout) this.findViewById(R.id.layout)).addView(mAtLayout);
		
		final RadioGroup openApiRadioG = (RadioGroup) findViewById(R.id.sendblog_at_openapi_radioG);
		// The initial platform is checked before the listener below is attached, so no onCheck
		// method runs for it. The onClickAll call at the end of init loads the first list instead.
		openApiRadioG.check(lastCheckId);
		radioRecent = (RadioButton) this.findViewById(R.id.sendblog_at_tab_recent);
		radioAll = (RadioButton) this.findViewById(R.id.sendblog_at_tab_all);

		this.findViewById(R.id.back).setOnClickListener(onClick);
		this.findViewById(R.id.ok).setOnClickListener(onClick);
		radioRecent.setOnClickListener(onClick);
		radioAll.setOnClickListener(onClick);
		openApiRadioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean verify = false;
				switch (checkedId) {
				case R.id.sendblog_at_openapi_poco:
					verify = onCheckPoco();
					break;
				case R.id.sendblog_at_openapi_sina:
					verify = onCheckSina();
					break;
				case R.id.sendblog_at_openapi_qq:
					verify = onCheckQQ();
					break;
				case R.id.sendblog_at_openapi_renren:
					verify = onCheckRenren();
					break;
				}
				// Revert to the previous platform when the switch is not allowed
				if (verify) {
					lastCheckId = checkedId;
				} else {
					// Reverting fires this listener again with the old id. Its onCheck returns
					// false because it equals lastCheckId, and RadioGroup ignores checking an id
					// that is already checked, so the loop ends there.
					openApiRadioG.check(lastCheckId);
				}
			}
		});

		// Starts on the full list rather than the recent one.
		this.onClickAll();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				mAtLayout.onCancel();
				break;
			case R.id.ok:
				mAtLayout.onCommit();
				break;
			case R.id.sendblog_at_tab_recent:
				onClickRecent();
				break;
			case R.id.sendblog_at_tab_all:
				onClickAll();
				break;
			}
		}
	};
	
	/**
	 * Returns true only when the selection really changes. Re-selecting the current platform
	 * returns false, and that false is harmless. If the flag is off, a toast is shown; if no id is
	 * bound, a dialog is shown. Otherwise the current platform code becomes 1 and the full list is
	 * reloaded.
	 */
	private boolean onCheckPoco() {
		boolean ret = false;
		if (lastCheckId != R.id.sendblog_at_openapi_poco) {
			if (!isPocoOn) {
				Toast.makeText(this, "请先打开POCO微博分享", Toast.LENGTH_SHORT).show();
			} else if (pocoId == null) {
				new AlertDialog.Builder(this).setMessage("还没有绑定POCO账号,请先绑定").setNeutralButton("我知道了", null).show();
			} else {
				CacheAtUsers.setCurWeibo(1);
				onClickAll();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same checks as onCheckPoco, using the Sina flag and token and platform code 2.
	 */
	private boolean onCheckSina() {
		boolean ret = false;
		if (lastCheckId != R.id.sendblog_at_openapi_sina) {
			if (!isSinaOn) {
				Toast.makeText(this, "请先打开新浪微博分享", Toast.LENGTH_SHORT).show();
			} else if (sinaToken == null) {
				new AlertDialog.Builder(this).setMessage("还没有绑定新浪账号,请先绑定").setNeutralButton("我知道了", null).show();
			} else {
				CacheAtUsers.setCurWeibo(2);
				onClickAll();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same checks as onCheckPoco, using the QQ flag and token and platform code 3.
	 */
	private boolean onCheckQQ() {
		boolean ret = false;
		if (lastCheckId != R.id.sendblog_at_openapi_qq) {
			if (!isQqOn) {
				Toast.makeText(this, "请先打开腾讯微博分享", Toast.LENGTH_SHORT).show();
			} else if (qqToken == null) {
				new AlertDialog.Builder(this).setMessage("还没有绑定腾讯账号,请先绑定").setNeutralButton("我知道了", null).show();
			} else {
				CacheAtUsers.setCurWeibo(3);
				onClickAll();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same checks as onCheckPoco, using the Renren flag and token and platform code 4.
	 */
	private boolean onCheckRenren() {
		boolean ret = false;
		if (lastCheckId != R.id.sendblog_at_openapi_renren) {
			if (!isRenrenOn) {
				Toast.makeText(this, "请先打开人人网分享", Toast.LENGTH_SHORT).show();
			} else if (renrenToken == null) {
				new AlertDialog.Builder(this).setMessage("还没有绑定人人网账号,请先绑定").setNeutralButton("我知道了", null).show();
			} else {
				CacheAtUsers.setCurWeibo(4);
				onClickAll();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The two tabs are plain RadioButtons, so their checked states are set by hand. isLatelyAtList
	 * is set before the layout refreshes.
	 */
	private void onClickRecent() {
		radioRecent.setChecked(true);
		radioAll.setChecked(false);
		mAtLayout.isLatelyAtList = true;
		mAtLayout.setLatelyAtList();
	}

	/**
	 * Mirrors onClickRecent, but clears the flag and refreshes the adapter for the full list.
	 */
	private void onClickAll() {
		radioRecent.setChecked(false);
		radioAll.setChecked(true);
		mAtLayout.isLatelyAtList = false;
		mAtLayout.upAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			mAtLayout.onCancel();
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Hands a loaded bitmap to the layout, keyed by the URL it was loaded from.
	 */
	public void refreshUi(String imgUrl, Bitmap bitmap) {
			mAtLayout.refreshLayout(imgUrl, bitmap); 
	}

	@Override
	protected void onDestroy() {
		// Stops the loader and the save thread that init started and clears the static handle. It
		// then tells any registered selection listener that picking has ended.
		if (mAsynImageLoader != null) {
			this.mAsynImageLoader.quit();
		}
		ImagesUtils.shutSaveThread();
		mAtLayout.clearTxtOverLay();
		mAtAct = null;
		if(CacheAtUsers.mOnSelectAtNumListener != null){
			CacheAtUsers.mOnSelectAtNumListener.callBack();
		}
		super.onDestroy();
	}

	public void addToChoose(AtItemInfo curItem) {
		mAtLayout.addToChoose(curItem);
	}

	@Override
	protected void onRestart() {
		// Re-attaches this activity as the loader's callback so that loaded images keep reaching
		// this screen.
		this.mAsynImageLoader.setImgLoaderCallback(this);
		super.onRestart();
	}

	@Override
	public void onImageLoadingStarted(String imgUrl) {
	}

	@Override	
	public void onImageLoadingEnded(String imgUrl, Bitmap bitmap) {	
		refreshUi(imgUrl, bitmap);	
		// Keep the head icon cache bounded, dropping the oldest entry
		CacheAtUsers.mUserHeadIconsCache.add(new ImgAndPath(imgUrl, bitmap));	
		// Each callback adds one entry. When the 501st entry arrives, the size is 501, which is
		// over 500, so one removal brings it back to 500.
		if (CacheAtUsers.mUserHeadIconsCache.size() > 500) {	
			CacheAtUsers.mUserHeadIconsCache.remove(0);	
		}
	}

	@Override
	public void onImageLoadingFailed(String imgUrl, Throwable exception) {
	}
}
