/*
 * Stacks a centred image and a centred white text label in one frame; the label is added second,
 * so it draws on top. The constructors store the image source and text before calling initLayout,
 * which reads those fields to fill the views. The initData and setter methods change the views
 * afterwards without updating the public fields.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

/**
 * 由一个ImageView和一个TextView组成的FrameLayout，可以上下叠加布局显示
 */
public class ImageAndText extends FrameLayout {
	private ImageView mImgView;
	private TextView mTxtView;
	public Bitmap mBmOfImg;
	public String mStrOfTxt;
	public int mIntResId;
	public ImageAndText(Context context) {
		super(context);
		// -1 marks "no resource", which tells initLayout to skip initDataByResId.
		mIntResId = -1;
		mBmOfImg = null;

		initLayout(context);
	}
	
	public ImageAndText(Context context,int resImg,String strTxt)
	{
		super(context);
		mBmOfImg = null;
		mIntResId = resImg;
		mStrOfTxt = strTxt;
		initLayout(context);
	}

	public ImageAndText(Context context,Bitmap bImg,String strTxt)
	{
		super(context);
		mIntResId = -1;
		mBmOfImg = bImg;
		mStrOfTxt = strTxt;
		initLayout(context);
	}

	private void initLayout(Context context) {
		FrameLayout.LayoutParams mFrameParams = new FrameLayout.LayoutParams(
				-2, -2);
		mFrameParams.gravity = Gravity.CENTER;

		mImgView = new ImageView(context);
		mImgView.setScaleType(ScaleType.CENTER_INSIDE);
		addView(mImgView, mFrameParams);

		FrameLayout.LayoutParams mFrameParams1 = new FrameLayout.LayoutParams(
				-2, -2);
		mFrameParams1.gravity = Gravity.CENTER;

		mTxtView = new TextView(context);
		mTxtView.setTextColor(0xffffffff);
		mTxtView.setText("");
		addView(mTxtView, mFrameParams1);

		// A resource id takes precedence over a bitmap; with neither, the image stays empty and
		// the text stays "".
		if (mIntResId != -1) {
			initDataByResId(mIntResId, mStrOfTxt);
		} else if (mBmOfImg != null) {
			initDataByBm(mBmOfImg, mStrOfTxt);
		}
	}

	public void initDataByBm(Bitmap bm, String txt) {
		mImgView.setImageBitmap(bm);
		mTxtView.setText(txt);
	}

	public void initDataByResId(int resId, String txt) {
		mImgView.setImageResource(resId);
		mTxtView.setText(txt);
	}

	/**
	 * Changes only the width in the image view's existing layout params and reapplies them; the
	 * height stays WRAP_CONTENT.
	 */
	public void setImgeViewWidth(int newWidth) {
		LayoutParams params = (FrameLayout.LayoutParams) mImgView
				.getLayoutParams();
		params.width = newWidth;
		mImgView.setLayoutParams(params);
	}

	public void setStrOfText(int selectNo) {
		mTxtView.setText(String.valueOf(selectNo));
	}

	/**
	 * With centre gravity, a FrameLayout subtracts the bottom margin from the child's top, so the
	 * 5-unit margin lifts the 20sp number slightly.
	 */
	public void setTextSize() {
		LayoutParams params = (FrameLayout.LayoutParams) mTxtView
				.getLayoutParams();
		params.bottomMargin = Utils.getRealPixel2(5);//设置数字紧凑
		mTxtView.setTextSize(20);
	}

	public void setTextColor(int color) {
		mTxtView.setTextColor(color);
	}

	public void setImageByResId(int resId) {
		mImgView.setImageResource(resId);
	}

}
