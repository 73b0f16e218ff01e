/*
 * Draws one row of the @-mention list in one of two modes, chosen by whether the item has an
 * avatar URL. Header rows show only an AtTagLayout with the uppercased nickname. User rows show a
 * selection image, an avatar and the nickname, and a click on either half passes the item to the
 * activity's addToChoose. initLayout builds all child views once, while initItem rebinds them on
 * every reuse and requests a missing avatar through the shared queue and the background loader.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.SendBlogAtA;

import java.util.List;

public class AtItemLayout extends RelativeLayout {

	public AtItemInfo         curItem         ;      //当前at对应的item

	/**
	 * These hand-set ids let the RelativeLayout rules below refer to sibling views; they only need
	 * to be unique within this row.
	 */
	private static final int ID_IMG_USER_PROFILE_ICON  = 11 ;
	private static final int ID_LEFT_LAYOUT            = 12 ;
	private static final int ID_RIGHT_LAYOUT           = 13 ;
	private static final int ID_TXT_USER_NICK_NAME     = 14 ;

	public  ImageView        mImgChooseState    ;       //选中状态的图片(true or false)
	public  AtUserHeadThumb  mImgUserProfileIcon;      //个人头像
	private ImageView        mImgSplitLine      ;

	public  TextView         mTxtUserNickName   ;      //个人昵称


	private AtTagLayout      mAtTagLayout       ;


	private SendBlogAtA         curAct ;
	private FrameLayout      leftLayout  ;
	private RelativeLayout   rightLayout ;

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			switch( v.getId() ){
			case ID_LEFT_LAYOUT:
			case ID_RIGHT_LAYOUT:
				// Header rows have no avatar URL, so they ignore clicks.
				if(curItem.getStrOfUserIcon() == null){  //如过是提示tag则不响应
				}else{//如果是item则响应
					curAct.addToChoose(curItem);
				}
				break;
			}
		}
	};

	public AtItemLayout ( Context context ) {
		super(context) ;
		initLayout( context ) ;
		// The context must be a SendBlogAtA, or this cast throws ClassCastException.
		curAct = (SendBlogAtA) context ;
	}



	/**
	 * Does not call initLayout, so leftLayout, rightLayout, mAtTagLayout, mImgSplitLine and curAct
	 * stay null.
	 */
	public AtItemLayout ( Context context, ImageView   mImgChooseState, AtUserHeadThumb mImgUserProfileIcon, TextView  mTxtUserNickName) {
		super(context) ;
		this.mImgChooseState     = mImgChooseState;
		this.mImgUserProfileIcon = mImgUserProfileIcon;

		this.mTxtUserNickName = mTxtUserNickName;

	}

	private void initLayout (Context context) {

		LayoutParams rllp ;
		rllp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mAtTagLayout = new AtTagLayout(context);
		mAtTagLayout.setVisibility(View.GONE);
		this.addView(mAtTagLayout,rllp);
		rllp = new LayoutParams(Utils.getRealPixel2(60), Utils.getRealPixel2(100));
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP );

		leftLayout = new FrameLayout(context);
		this.addView(leftLayout,rllp);
		// The id is set after addView; RelativeLayout resolves the RIGHT_OF rule only at layout
		// time, so this order works.
		leftLayout.setId(ID_LEFT_LAYOUT);
		leftLayout.setOnClickListener(mOnClickListener);

		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER ;
		mImgChooseState = new ImageView(context);
		mImgChooseState.setScaleType(ScaleType.CENTER_INSIDE);
		mImgChooseState.setImageResource(R.drawable.set_ch0);
		leftLayout.addView(mImgChooseState,fllp);

		rllp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.addRule(RelativeLayout.RIGHT_OF,ID_LEFT_LAYOUT);
		rllp.setMargins(Utils.getRealPixel2(8), Utils.getRealPixel2(5), Utils.getRealPixel2(8), Utils.getRealPixel2(5));

		rightLayout = new RelativeLayout(context);
		this.addView(rightLayout,rllp);
		rightLayout.setId(ID_RIGHT_LAYOUT);
		rightLayout.setOnClickListener(mOnClickListener);

		rllp = new LayoutParams(Utils.getRealPixel2(8),Utils.getRealPixel2(8));
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);

		mImgUserProfileIcon = new AtUserHeadThumb(context);
		rightLayout.addView(mImgUserProfileIcon,rllp);
		mImgUserProfileIcon.setId(ID_IMG_USER_PROFILE_ICON);

		rllp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_TOP,ID_IMG_USER_PROFILE_ICON);
		rllp.addRule(RelativeLayout.RIGHT_OF,ID_IMG_USER_PROFILE_ICON);

		mTxtUserNickName = new TextView(context);
		mTxtUserNickName.setText("SampleUser");
		mTxtUserNickName.setTextColor(0xFF747474);
		mTxtUserNickName.setTextSize(18);

		mTxtUserNickName.setId(ID_TXT_USER_NICK_NAME);

		mTxtUserNickName.setPadding(Utils.getRealPixel2(20),Utils.getRealPixel2(26),Utils.getRealPixel2(16),Utils.getRealPixel2(26));

		rightLayout.addView(mTxtUserNickName,rllp);


		rllp = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Aligned to the bottom so it serves as the divider under the row.
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mImgSplitLine = new ImageView(context);
		rllp.setMargins(0, Utils.getRealPixel2(1), 0, 0);
		mImgSplitLine.setImageResource(R.drawable.atitemlayout_top_split_line);
		mImgSplitLine.setScaleType(ScaleType.FIT_XY);


		this.addView(mImgSplitLine,rllp);


	}

	public void initItem(AtItemInfo atItemInfo, int position, List<AtItemInfo> AtItems) {
		this.curItem = atItemInfo;
		// Both branches set every visibility, because a recycled view may last have shown the
		// other mode.
		if(curItem.getStrOfUserIcon()==null){
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			mAtTagLayout.setVisibility(View.VISIBLE);
			mAtTagLayout.initItem(curItem.getStrOfUserNickName().toUpperCase());
		}else{

			// The divider is hidden when the next row is a header and shown on the last row.
			if(position+1<AtItems.size()){
				AtItemInfo nextAtItemInfo = AtItems.get(position+1);
				if(nextAtItemInfo.getStrOfUserIcon()==null){
					mImgSplitLine.setVisibility(View.GONE);
				}else{
					mImgSplitLine.setVisibility(View.VISIBLE);
				}

			}else{
				mImgSplitLine.setVisibility(View.VISIBLE);
			}

			mAtTagLayout.setVisibility(View.GONE);
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);


			if(curItem.isChoose()){
				mImgChooseState.setImageResource(R.drawable.set_ch1);
			}else{
				mImgChooseState.setImageResource(R.drawable.set_ch0);
			}

			// Cleared first so a recycled row never shows the previous user's avatar while the new
			// one loads.
			mImgUserProfileIcon.setImageBitmap(null);
			// getStrOfFileId never returns null, so this branch runs for every user row.
			if(curItem.getStrOfFileId()!=null){
				Bitmap bm = CacheAtUsers.getUserHeadIcon(curItem.getStrOfUserIcon());
				if(bm!=null){
					mImgUserProfileIcon.setImageBitmap(bm);
				}else{
					mImgUserProfileIcon.setImageBitmap(null);
					// On a cache miss, this queues the file id and URL and posts MSG_RUN_HTTP;
					// each posted run takes at most one entry off the queue, the queue ignores
					// duplicate URLs, and loadImage may wait until the loader thread's handler
					// exists.
					CacheAtUsers.getCurQueue().addItem(new AsynImageInfo(curItem.getStrOfFileId(), curItem.getStrOfUserIcon() , null, null));
					SendBlogAtA.mAtAct.mAsynImageLoader.loadImage(AsynImageLoader.MSG_RUN_HTTP);
				}
			}
			mTxtUserNickName.setText(curItem.getStrOfUserNickName());



		}
	}
}
