/*
 * Shows one entry from a list of hot images passed in by intent. The entry's blog details are
 * either fetched in the background by GetFinalDataTask or reused from Constant.blogdatas, keyed by
 * image URL, and updateUI then fills the views. A horizontal fling starts a new FinalActivity at
 * the neighbouring position with the same list and finishes this one, so every page is a fresh
 * instance that reads the shared cache. Clicks on the author, reply, vote and vote-count views
 * check the login id read from shared preferences, then open other screens or run vote calls on
 * worker threads. Leaving by the back button or back key clears the cache and resets
 * FINAL_BLOGS_TOTAL, while fling paging keeps both.
 */
package cn.garmevio.wblog.plaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.bean.AppData;
import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.stgif.GifActivity;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.BlogData;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.customview.MyScrollView;
import cn.garmevio.wblog.plaza.service.FinalImageService;
import cn.garmevio.wblog.plaza.service.FinalService;
import cn.garmevio.wblog.plaza.service.ImageVoteService;
import cn.garmevio.wblog.plaza.util.CommonUtil;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;
import cn.garmevio.wblog.user.RegisterActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.ArrayList;

public class FinalActivity extends Activity {

	/**
	 * The entry now shown. It stays null until a fetch finishes or the cache supplies it, and
	 * ClickListener ignores every click while it is null.
	 */
	private BlogData blogData;
	
	private Button replyButton;
	private Button imageVoteButton;
	private Button gifBtn;
	
	private ImageView userIcon;
	private TextView userNameText;
	private ImageView blogImage;
	private TextView blogContent;
	
	private TextView blogDate;
	private TextView replyCountText;
	private TextView imageVoteText;
	private FinalImageService finalImageService;
	/**
	 * The last bitmaps handed to the image callbacks, kept so that onDestroy can recycle them.
	 */
	private Bitmap imageBitmap;
	private Bitmap userIconBitmap;
	/**
	 * The logged-in id, or Constant.POCO_ID_SAVE when the preference is missing or "0". Every
	 * login check in ClickListener compares it against null and "0".
	 */
	private String pocoId;
	/**
	 * Only its length is checked against position, and a fetched result is stored at position.
	 * Fling paging passes an empty array of the list's size.
	 */
	private Parcelable[] blogDatas;
	private ArrayList<HotImageData> hotImageDatas;
	private LinearLayout loadLayout;
	/**
	 * Index into hotImageDatas of the shown entry, taken from the "POSITION" extra with a default
	 * of 0.
	 */
	private int position;
	/**
	 * Type of the shown entry. Null or "54" selects the plain blog fetch and vote type "54"; any
	 * other value selects the typed fetch, the image id and an activity id.
	 */
	private String blogType;
	
	private GestureDetector mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppData.getInstance().addActivity(this);
		setContentView(R.layout.finalview);
		MyScrollView myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		// The scroll view and its touch listener both feed touches to this detector, so flings
		// over the content page between entries.
		mGestureDetector = new GestureDetector((new CommonGestureListener()));
		myScrollView.setGestureDetector(mGestureDetector);
		myScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// The login state as LoginActivity writes it.
		SharedPreferences mySharedPreferences = getSharedPreferences("POCOer",MODE_PRIVATE);
		// A missing preference reads as "0", which the next check replaces.
		pocoId = mySharedPreferences.getString("POCOID","0");
		if(pocoId == null || pocoId.equals("0")){
			pocoId = Constant.POCO_ID_SAVE;
		}
		userIcon = (ImageView)findViewById(R.id.blog_item_icon);
		userNameText = (TextView)findViewById(R.id.blog_item_name);
		blogImage = (ImageView)findViewById(R.id.blog_list_image);
		gifBtn = (Button) findViewById(R.id.blog_list_gif_on_button);
		blogContent = (TextView)findViewById(R.id.blog_list_content);
		blogDate = (TextView)findViewById(R.id.blog_item_time);
		replyCountText = (TextView)findViewById(R.id.blog_item_reply_text);
		imageVoteText = (TextView)findViewById(R.id.blog_item_vote_text);
		TextView titleText = (TextView)findViewById(R.id.titleText);
		
		replyButton = (Button)findViewById(R.id.blog_item_reply);
		imageVoteButton = (Button)findViewById(R.id.blog_item_vote);
		Button button = (Button)findViewById(R.id.back_button);
		
		// The same listener instance serves all six views, so they share one isVoted flag.
		ClickListener clickListener = new ClickListener();
		replyButton.setOnClickListener(clickListener);
		replyCountText.setOnClickListener(clickListener);
		imageVoteButton.setOnClickListener(clickListener);
		imageVoteText.setOnClickListener(clickListener);
		userNameText.setOnClickListener(clickListener);
		userIcon.setOnClickListener(clickListener);

		button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.FINAL_BLOGS_TOTAL = 0;
				Constant.blogdatas.clear();
				FinalActivity.this.finish();
			}
		});
		loadLayout = (LinearLayout)findViewById(R.id.load_view);
		blogImage.setAdjustViewBounds(true);
		
		// This must exist before any updateUI or LoadImageBitmap call, because both load images
		// through it.
		finalImageService = new FinalImageService(this);
		
		Intent intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);
		hotImageDatas = intent.getParcelableArrayListExtra("hotImageData");
		// With no list there is nothing to page through. The return stops position from being used
		// on an empty list.
		if(hotImageDatas == null || hotImageDatas.size() == 0){
			finish();
			return;
		}
		blogDatas = intent.getParcelableArrayExtra("itemDatas");
		// position must index both extras. For example, with 5 entries and position 2 the title
		// reads "3/5".
		if(blogDatas != null && blogDatas.length > position){
			titleText.setText((position + 1) + "/" + hotImageDatas.size());
			HotImageData hotData = hotImageDatas.get(position);
			blogType = hotData.getBlogType();
			String imageUrl = hotData.getImageUrl();
			// A null or "54" type always fetches and passes three params, so the task uses the
			// plain fetch. Other types try the cache first.
			if(blogType == null || "54".equals(blogType)){
				new GetFinalDataTask(this).execute(
						hotImageDatas.get(position).getUserId(),
						hotImageDatas.get(position).getId(),
						hotImageDatas.get(position).getImageUrl());
			}else{
				blogData = Constant.blogdatas.get(imageUrl) ;
				boolean isFirst = intent.getBooleanExtra("isFirst", false);
				// It fetches again when the caller sets isFirst, when there is no cache key, or
				// when the cached value is null. Otherwise it shows the cached entry at once and
				// hides the loading view.
				if(isFirst || !Constant.blogdatas.containsKey(imageUrl) || blogData == null){
					HotImageData hotImageData = hotImageDatas.get(position);
					new GetFinalDataTask(this).execute(
							hotImageData.getUserId(),
							hotImageData.getId(),
							imageUrl,
							hotImageData.getImageId(),
							blogType);
				}else{
					loadLayout.setVisibility(View.GONE);
					updateUI(blogData);
					titleText.setText((position + 1) + "/" + hotImageDatas.size());
				}
			}
			// Appends an event record with the current time in epoch seconds.
			Tongji.writeStrToFile(this, "event_id=" + 102105 + "&event_time=" + System.currentTimeMillis()/1000);
		}else{
			finish();
		}
	}

	/**
	 * The image source is picked in order. A non-empty image URI loads imageUrl, a non-empty
	 * imageUrl loads itself, a non-empty sourceUrl is resolved through getUri, and with none of
	 * these the image and vote button are hidden. In every image case the gif button appears only
	 * for a non-empty gif URL.
	 */
	private void updateUI(BlogData blogData) {
		String userIconUrl = blogData.getUserIcon();
		// The user icon is loaded only when its URL is non-empty; the other fields are always
		// filled.
		if(userIconUrl != null && !"".equals(userIconUrl)){
			finalImageService.setBitmap(userIconUrl, CommonUtil.dip2Px(31), new FinalImageService.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					userIcon.setImageBitmap(imageBitmap);
					userIconBitmap = imageBitmap;
				}
			});
		}
			String userName = blogData.getUserName();
			userNameText.setText(userName);
			blogContent.setText(blogData.getContent());		
			BlogUrlFormatUtil.format(this, blogContent,blogData.getLocation(),blogData.getLocationName());
			blogDate.setText(BlogUtil.formatTime(blogData.getDate()));
			blogDate.setVisibility(View.VISIBLE);
			String imageUrl = blogData.getImageUrl();
			String sourceUrl = blogData.getSourceUrl();
			String imageUri = blogData.getImageUri();
			// Even in this branch it is imageUrl that gets loaded, not imageUri.
			if (imageUri != null && !"".equals(imageUri)) {
				LoadImageBitmap(imageUrl);
				imageVoteButton.setVisibility(Button.VISIBLE);
				// 判断gif动态图是否为空
				final String gifPath;
				// imageUrl is reused to hold the gif URL, and the final gifPath copy is what the
				// click listener captures.
				imageUrl = blogData.getGifUrl();
				if (imageUrl != null && !"".equals(imageUrl)) {
					gifPath = imageUrl;
					gifBtn.setVisibility(View.VISIBLE);
					gifBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FinalActivity.this, GifActivity.class);
							intent.putExtra("gifPathTranslate", gifPath);
							startActivity(intent);
						}
					});
				} else {
					gifBtn.setVisibility(View.GONE);
				}
			} else {
				if (imageUrl != null && !"".equals(imageUrl)) {
					LoadImageBitmap(imageUrl);
					imageVoteButton.setVisibility(Button.VISIBLE);
					
					// 判断gif动态图是否为空
					final String gifPath;
					imageUrl = blogData.getGifUrl();
					if (imageUrl != null && !"".equals(imageUrl)) {
						gifPath = imageUrl;
						gifBtn.setVisibility(View.VISIBLE);
						gifBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FinalActivity.this, GifActivity.class);
								intent.putExtra("gifPathTranslate", gifPath);
								startActivity(intent);
							}
						});
					} else {
						gifBtn.setVisibility(View.GONE);
					}
				} else {
					if (sourceUrl != null && !"".equals(sourceUrl)) {
						String bitmapurl;
						try {
							// If getUri throws, the error is only printed, and the vote button is
							// still shown with no image loaded.
							bitmapurl = finalImageService.getUri(sourceUrl);
							LoadImageBitmap(bitmapurl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						imageVoteButton.setVisibility(Button.VISIBLE);
						
						// 判断gif动态图是否为空
						final String gifPath;
						imageUrl = blogData.getGifUrl();
						if (imageUrl != null && !"".equals(imageUrl)) {
							gifPath = imageUrl;
							gifBtn.setVisibility(View.VISIBLE);
							gifBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FinalActivity.this, GifActivity.class);
									intent.putExtra("gifPathTranslate", gifPath);
									startActivity(intent);
								}
							});
						} else {
							gifBtn.setVisibility(View.GONE);
						}
					} else {
						
						imageVoteButton.setVisibility(Button.GONE);
						blogImage.setVisibility(View.GONE);// 当既没有URI,又没有PictureURL,则认为是纯文字的话题
					}
				}
			}
			
			String voteCnt = blogData.getVoteCnt();
			// The vote text is set only for a non-empty count other than "0". Otherwise it keeps
			// its earlier text.
			if(voteCnt != null && !"0".equals(voteCnt) && !"".equals(voteCnt)){
				imageVoteText.setText("(" + blogData.getVoteCntFormat() + ")");
			}
			// The reply number must be an integer string, or parseInt throws out of updateUI. Any
			// value of zero or below, such as "-1", shows "(0)".
			int replyNum = Integer.parseInt(blogData.getReplyNum());
			if(replyNum > 0){
				replyCountText.setText("(" + blogData.getReplyNum() + ")");
			}else{
				replyCountText.setText("(0)");
			}
	}

	/**
	 * Only onFling acts. The other callbacks do nothing and return false.
	 */
	public class CommonGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(hotImageDatas == null || hotImageDatas.isEmpty()){
				return true;
			}
			// Both thresholds are 15 dp. At density 2.0 that means more than 30 px of horizontal
			// travel and a speed above 30 px/s.
			float scale = (getResources().getDisplayMetrics()).density;
			int flingDis = (int) (15 * scale); // 水平滑动像素

			// A gesture that moves more vertically than horizontally is consumed without paging.
			if(Math.abs(e1.getX()-e2.getX()) < Math.abs(e1.getY()-e2.getY())){
				return true;
			}
			// A right-to-left swipe goes to the next entry. On the last entry nothing happens, but
			// the fling is still consumed.
			if((e1.getX()-e2.getX() > flingDis) && 
					(Math.abs(velocityX) > 15 * scale)){
				if(position < hotImageDatas.size() - 1){
					Intent intent = new Intent(FinalActivity.this,FinalActivity.class);
					intent.putExtra("hotImageData", hotImageDatas);
					// A fresh empty array of the list's size lets the new instance pass its length
					// check. Its blog data comes from the cache or a fetch, since isFirst is not
					// set.
					intent.putExtra("itemDatas", new Parcelable[hotImageDatas.size()]);
					intent.putExtra("POSITION", position + 1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Finishing here keeps only one page of this activity on the back stack.
					finish();
				}
				return true;
			}else if((e2.getX()-e1.getX() > flingDis) && 
					(Math.abs(velocityX)>15*scale)){
				if(position > 0){
					Intent intent = new Intent(FinalActivity.this,FinalActivity.class);
					intent.putExtra("hotImageData", hotImageDatas);
					intent.putExtra("itemDatas", new Parcelable[hotImageDatas.size()]);
					intent.putExtra("POSITION", position - 1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
				return true;
			}
			return true;
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 carries the number of new replies in "replyCount", which is added to
		// the shown total. The request code is not checked, and data must be non-null in this
		// case.
		if(resultCode == 2){
			int num = data.getIntExtra("replyCount",0);
			data.getParcelableArrayListExtra("blogReplyItems");
			updateReplyCount(num,blogData);
		}
	}

	/**
	 * Every case except back first requires a login id that is neither null nor "0". When that
	 * check fails, it offers login or registration through alertDialog instead of acting.
	 */
	private class ClickListener implements View.OnClickListener{
		/**
		 * The vote state is held per listener and starts at false whatever the server holds. It
		 * flips, and the count and background change, only when the service reports success.
		 */
		private boolean isVoted = false;
		@Override
		public void onClick(View v) {
			if(blogData == null){
				return;
			}
			final String userid = blogData.getUserId();
			final String id     = blogData.getId();
			final String userName = blogData.getUserName();
			
			switch(v.getId()){
			case R.id.back_button:
				Constant.FINAL_BLOGS_TOTAL = 0;
				Constant.blogdatas.clear();
				finish();
				break;
			case R.id.blog_item_icon:
			case R.id.blog_item_name:
				if(pocoId == null || "0".equals(pocoId)){
					alertDialog();
					return;
				}
				Intent intent = new Intent(FinalActivity.this,UserInfoActivity.class);
				// UserInfoActivity is configured through static fields rather than extras, so
				// these must be set before it starts.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = userid;
				startActivity(intent);
				break;
			case R.id.blog_item_reply:
			case R.id.blog_item_reply_text:
				// Only the count text, not the button, clears IS_EDITTEXT_FOCUS before the reply
				// screen opens.
				if(v.getId() == R.id.blog_item_reply_text){
					Constant.IS_EDITTEXT_FOCUS = false;
				}
				if(pocoId == null || "0".equals(pocoId)){
					alertDialog();
					return;
				}
				int replyCount = Integer.parseInt(blogData.getReplyNum());
				intent = new Intent(FinalActivity.this,BlogOfReplyActivity.class);
				
				intent.putExtra("userid", userid);
				intent.putExtra("id", id);
				intent.putExtra("pocoid", pocoId);
				intent.putExtra("userName", userName);
				intent.putExtra("replyCount", replyCount);
				intent.putExtra("blogType", blogType);
				intent.putExtra("imageId", blogData.getImageId());
				// The activity id is sent only for entries with a non-empty type, and it is read
				// from the list item at the current position.
				if(blogType != null && !"".equals(blogType)){
					String actId = hotImageDatas.get(position).getActId();
					intent.putExtra("actId", actId);
				}
				// The reply screen's result comes back through onActivityResult and updates the
				// reply count.
				startActivityForResult(intent, 991);
				break;
			case R.id.blog_item_vote:
				if(pocoId == null || "0".equals(pocoId)){
					alertDialog();
					return;
				}
				// isVoted decides between cancelling and casting a vote. Both calls run off the UI
				// thread, and a failed or false call leaves the state unchanged.
				if (isVoted) {
					final String imageId = blogData.getImageId();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								boolean flag = ImageVoteService.imageVoteCancel(pocoId, imageId);
								if (flag) {
									// The vote count must be an integer string, or parseInt throws
									// and the exception is only printed. The count changes on the
									// worker thread under a lock, and the flag and view update are
									// posted to the UI thread.
									synchronized (FinalActivity.this) {
										Integer voteCnt = Integer.parseInt(blogData.getVoteCnt());
										blogData.setVoteCnt(String.valueOf(voteCnt - 1));
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isVoted = false;
											imageVoteButton.setBackgroundResource(R.drawable.blog_item_like_normal);
											imageVoteText.setText("(" + blogData.getVoteCntFormat() + ")");
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					final String imageId = blogData.getImageId();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								boolean flag = false;
								// A null or "54" type sends "54", and any other type is sent as it
								// is.
								if(blogType != null && !"54".equals(blogType)){
									flag = ImageVoteService.imageVote(pocoId, imageId, blogType, id, userid);
								}else{
									flag = ImageVoteService.imageVote(pocoId, imageId, "54", id, userid);
								}
								if (flag) {
									// The count goes up by one, using the same locking and
									// UI-thread posting as the cancel path.
									synchronized (FinalActivity.this) {
										Integer voteCnt = Integer.parseInt(blogData.getVoteCnt());
										blogData.setVoteCnt(String.valueOf(voteCnt + 1));
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isVoted = true;
											imageVoteButton.setBackgroundResource(R.drawable.blog_item_like_active);
											imageVoteText.setText("(" + blogData.getVoteCntFormat() + ")");
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				break;
			case R.id.blog_item_vote_text:
				if(pocoId == null || "0".equals(pocoId)){
					alertDialog();
					return;
				}
				// Tapping the vote count opens VoteListActivity for this image id.
				String imageId = blogData.getImageId();
				Intent in = new Intent();
				in.putExtra("picture_id", imageId);
				in.setClass(FinalActivity.this, VoteListActivity.class);
				startActivity(in);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key clears the shared cache the same way the back button does.
			Constant.FINAL_BLOGS_TOTAL = 0;
			Constant.blogdatas.clear();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The new total is written back into blogData, so a later reply screen starts from it. For
	 * example, "4" plus 2 stores "6" and shows "(6)", and any total of zero or below shows "(0)".
	 */
	private void updateReplyCount(int num,BlogData blogData) {
		Integer replyNum = Integer.parseInt(blogData.getReplyNum());
		replyNum += num;
		blogData.setReplyNum(String.valueOf(replyNum));
		if (replyNum > 0) {
			replyCountText.setText("(" + blogData.getReplyNum() + ")");
		}else{
			replyCountText.setText("(0)");
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Each bitmap is recycled only if it is not already recycled, and its field is then
		// cleared.
		if(imageBitmap != null && !imageBitmap.isRecycled()){
			imageBitmap.recycle();
			imageBitmap = null;
		}
		if(userIconBitmap != null && !userIconBitmap.isRecycled()){
			userIconBitmap.recycle();
			userIconBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * 提示框 提示注册或登陆
	 */
	private void alertDialog() {
		// Item 0 opens LoginActivity with CLEAR_TOP and item 1 opens RegisterActivity, and both
		// close this page. Item 2 only dismisses the dialog.
		final String[] items = { "登录", "注册", "取消" };
		new AlertDialog.Builder(FinalActivity.this).setTitle("请选择操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(FinalActivity.this,LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (item == 1) {
							Intent intent = new Intent(FinalActivity.this,RegisterActivity.class);
							startActivity(intent);
							finish();
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}
	
	/**
	 * 设置图片
	 */
	private void LoadImageBitmap(String imageUrl) {
		try {
			// The full screen width in pixels is the target size, and the delivered bitmap is kept
			// for onDestroy. Errors from setBitmap are logged, not rethrown.
			int mWidth = getResources().getDisplayMetrics().widthPixels;
			finalImageService.setBitmap(imageUrl,mWidth, new FinalImageService.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							blogImage.setImageBitmap(imageBitmap);
							FinalActivity.this.imageBitmap = imageBitmap;
						}
					});
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}
	}
	
	/**
	 * The params, in order, are the user id, blog id and image URL, optionally followed by the
	 * image id and blog type. The image URL is kept so that onPostExecute can cache the result
	 * under it.
	 */
	private class GetFinalDataTask extends AsyncTask<String, Void, BlogData>{
		private String imageURL;
		private Context context;
		public GetFinalDataTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected BlogData doInBackground(String... params) {
			// The first param, named pocoId here, receives the entry's user id from onCreate.
			String pocoId = params[0];
			String blogId = params[1];
			imageURL = params[2];
			BlogData blogData = null;
			FinalService finalService = new FinalService();
			
			String imageId = null;
			String blogType = null;
			// With five params the typed fetch is used. With three the type stays null, which
			// selects the plain fetch.
			if(params.length > 3){
				imageId = params[3];
				blogType = params[4];
			}
			
			try {
				if(blogType == null || "54".equals(blogType)){
					blogData = finalService.getBlogData(context,blogId, pocoId);
				}else{
					blogData = finalService.getProBlogData(context,blogId, pocoId,blogType,imageId);
				}
			} catch (Exception e) {
				// A failed fetch is only printed and returns null, so onPostExecute shows the
				// network toast.
				e.printStackTrace();
			}
			return blogData;
		}

		@Override
		protected void onPostExecute(BlogData result) {
			if(loadLayout != null){
				loadLayout.setVisibility(View.GONE);
			}
			// The views are filled before the field is set, so clicks made before this point are
			// ignored. Caching under the image URL lets later pages with the same entry skip the
			// fetch.
			if(result != null){
				updateUI(result);
				blogData = result;
				if(imageURL != null){
					Constant.blogdatas.put(imageURL, blogData);
				}
				if(blogDatas != null){
					blogDatas[position] = result;
				}
				// Only the reply count text gets this new listener, and the other views keep the
				// one set up in onCreate.
				ClickListener clickListener = new ClickListener();
				replyCountText.setOnClickListener(clickListener);
			}else{
				Toast.makeText(FinalActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
			}
		}
	}
}
