/*
 * Shows one user's profile header above that user's posts, grouped by day in a pull-to-refresh
 * list, and lets the viewer follow, message, open follow lists, edit their own profile or replace
 * their own avatar. Network and file work runs on plain threads, and most UI changes go through
 * the single handler, keyed by message code. The profile fetch posts 1000 or 404, each page fetch
 * posts 0 and/or 2000, follow requests post 3323 or 3324, and avatar uploads post the
 * CHANGE_USER_ICON codes. Paging keeps the offset s in steps of 12 and refills indexPPs with the
 * latest page, which case 0 merges into showindexpps, the list the adapter shows. An avatar change
 * chains three activity results: pick or shoot, crop, then upload.
 */
package cn.garmevio.wblog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.QExtra;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.blog.util.more.PullToRefreshBase.OnRefreshListener;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.message.SendMessageActivity;
import cn.garmevio.wblog.user.ad.AdvertData;
import cn.garmevio.wblog.user.blogutil.DateUtil;
import cn.garmevio.wblog.user.img.AsyncLoadImageService;
import cn.garmevio.wblog.user.img.AsyncLoadImageService.ImageCallback;
import cn.garmevio.wblog.user.img.RoundedCornerImage;
import cn.garmevio.wblog.user.other.FollowActivity;
import cn.garmevio.wblog.user.other.FollowService;
import cn.garmevio.wblog.user.totalblog.ProductionActivity;
import cn.garmevio.xmltool.DownloadImage_fresh;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity {
	private BlogRefreshListView lView;
	UserInfoListAdapter listAdapter;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;

	/**
	 * When true, onCreate takes UserID from the stored login id instead of whatever value the
	 * caller left in UserID.
	 */
	public static boolean ismyinfo = false;

	/**
	 * These profile fields are filled by handler case 1000 and read when launching the
	 * edit-profile and message screens. Being static, they are shared by every instance and
	 * outlive this screen.
	 */
	public static String UserLocation = "";
	public static String UserID = "";
	public static String UserIcon = "";
	public static String UserName = "";
	public static String UserLoginName = "";
	public static String UserSex = "";
	public static String UserCity = "";
	public static String UserFollowing = "";
	public static String UserFollowed = "";
	public static String Userfoodblog = "";
	public static String UserTotalState = "";
	/**
	 * True while a scroll- or resume-triggered page fetch is running, which blocks another scroll
	 * fetch until case 0 or the error path clears it.
	 */
	public boolean loading = false;
	/**
	 * Set by case 2000 when a page came back short or empty, which stops scroll paging until case
	 * 0 resets it.
	 */
	public boolean lastDATA = false;
	private LinearLayout progressLayout;
	private LinearLayout mmlay;
	/**
	 * @Fields userMessageService : 用户个人信息service
	 */
	private UserMessageService userMessageService;
	private UserMessage userMessage;
	private TextView title;
	private TextView adress;
	private Button back;
	private Button updateuserinfo;
	Button adbtn;
	/**
	 * @Fields hearderViewLayout : 列表头部
	 */
	private LinearLayout hearderViewLayout;
	/**
	 * @Fields asyncLoadImageService : 下载头像
	 */
	private AsyncLoadImageService asyncLoadImageService;
	/**
	 * @Fields spuser : 用户登录信息缓存
	 */
	private SharedPreferences spuser;
	/**
	 * True only when the profile shown is the logged-in user's own. It gates the avatar-change
	 * dialog and the caching of the icon URL.
	 */
	private boolean myINFO = false;
	/**
	 * A private copy of UserID taken in onCreate, so a later write to the static UserID by another
	 * instance does not change which user this screen loads.
	 */
	private String userid;
	private ImageView userIcon;
	/**
	 * @Fields UserIconUri : 头像路径
	 */
	private String UserIconUri;
	private final int CHANGE_USER_ICON_SUCCESS = 63333;
	private final int CHANGE_USER_ICON_ERROR = 73333;
	/**
	 * Holds the cropped bitmap from request code 2 so that the upload-success case can scale it.
	 */
	private Bitmap myBitmap;
	private Uri pictureUri;
	/**
	 * The camera output file created in dialoghead, read back when request code 1 returns.
	 */
	private File pictureFile;
	private ProgressBar changeIconProgressBar;
	private TextView addff;
	private ImageView show_ff;
	private LinearLayout gzlay;
	private LinearLayout sendsslay;

	Button lay01;
	Button lay02;
	private LinearLayout lay03;

	RelativeLayout userlogin;
	RelativeLayout userinfo;
	LinearLayout alllay;
	// 获取用户标记切换列表1
	List<BlogData> bloglist;
	// 获取用户标记切换列表2（分日）
	List<BlogTimeBean> indexPPs;

	/**
	 * Backs the adapter and is changed only from the handler and onResume, both on the UI thread.
	 */
	List<BlogTimeBean> showindexpps;

	private AsyncLoadImageService asyncImgLoader;
	ArrayList<AdvertData> addatas;
	RelativeLayout adlay;
	ImageView adshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs two event records with the current time in whole seconds.
		Tongji.writeStrToFile(UserInfoActivity.this,
				"event_id=102077&event_time="+System.currentTimeMillis() / 1000);
		Tongji.writeStrToFile(UserInfoActivity.this, "event_id=102100&event_time="
				+ System.currentTimeMillis() / 1000);
		setContentView(R.layout.userinfo);
		title = (TextView) findViewById(R.id.userinfotitle);
		adress = (TextView) findViewById(R.id.userinfotitle_adress);
		alllay = (LinearLayout) findViewById(R.id.alllay);
		progressLayout = (LinearLayout) findViewById(R.id.progressbar);
		asyncImgLoader = new AsyncLoadImageService(UserInfoActivity.this);
		adlay = (RelativeLayout) findViewById(R.id.adlay);
		adshow = (ImageView) findViewById(R.id.adshow);
		adbtn = (Button) findViewById(R.id.adbtn);
		adbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adlay.setVisibility(View.GONE);
			}
		});
		updateuserinfo = (Button) findViewById(R.id.updateuserinfo);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});
		lView = (BlogRefreshListView) findViewById(R.id.listview);
		 lView.getRefreshableView().setDivider(null);
		 lView.getRefreshableView().setDividerHeight(0);
		// The list stays hidden, with progressLayout showing, until case 1000 reveals it once the
		// profile has loaded.
		lView.getRefreshableView().setVisibility(View.GONE);
		asyncLoadImageService = new AsyncLoadImageService(UserInfoActivity.this);
		/**
		 * 获取缓存
		 */
		spuser = UserInfoActivity.this.getSharedPreferences("POCOer",
				Context.MODE_PRIVATE);
		// 列表头部
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.userinfo_header, null);
		mmlay = (LinearLayout) hearderViewLayout.findViewById(R.id.mmlay);
		// 列表底部提示
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("正在载入...");
		
		if (ismyinfo) {
			UserID = spuser.getString("POCOID", "0000");
		}
		userid = new String(UserID);
		updateuserinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转修改用户信息页面
				Intent intent = new Intent(UserInfoActivity.this,
						ChangeUserMessageActivity.class);
				/**
				 * 当前POCO id
				 */
				intent.putExtra("POCO_ID", spuser.getString("POCOID", "0000"));
				/**
				 * 用户名
				 */
				intent.putExtra("USER_NAME", UserName);
				/**
				 * 用户性别
				 */
				intent.putExtra("USER_SEX", UserSex);
				/**
				 * 用户地址
				 */
				intent.putExtra("USER_LOCATION", UserLocation);
				/**
				 * 登录名
				 */
				intent.putExtra("USER_LOGIN_NAME", UserLoginName);
				/**
				 * 头像
				 */
				intent.putExtra("USER_ICON", UserIcon);
				/**
				 * 个性签名
				 */
				intent.putExtra("USER_SIGN", "");
				startActivity(intent);
			}
		});
		// Header and footer are added before setAdapter, which older ListView versions require.
		lView.getRefreshableView().addFooterView(viewMore);
		lView.getRefreshableView().addHeaderView(hearderViewLayout);
		// 创建可用list
		showindexpps = new ArrayList<BlogTimeBean>();
		indexPPs = new ArrayList<BlogTimeBean>();
		listAdapter = new UserInfoListAdapter(showindexpps, UserInfoActivity.this,
				asyncLoadImageService, lView.getRefreshableView());
		lView.getRefreshableView().setAdapter(listAdapter);
		// The flag is cleared here, so it causes only one forced fetch.
		if (QExtra.isSendNewBlog) {
			new Thread(new GetBloglist(true)).start();
			QExtra.isSendNewBlog = false;
		} else {
			new Thread(new GetBloglist(false)).start();
		}
		lView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The check fires only when the last adapter position, counting header and
					// footer, is visible, no fetch is running and the end has not been reached.
					// For example, s goes from 0 to 12, so the next request asks for s=12&l=12.
					if ((view.getLastVisiblePosition() == view.getCount() -1)&&(!loading)&(!lastDATA)) {
						listFooterProgressbar.setVisibility(View.VISIBLE);
						if (showindexpps.size() < 3) {
							listFooterTextView.setText("正在加载...");
						} else {
							listFooterTextView.setText("正在加载...");
						}
						indexPPs.clear();
						s += 12;
						new Thread(new GetBloglist(true)).start();
						loading = true;
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		lView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts at offset 0, and resetting isnotfristadd makes case 0
				// replace the shown list instead of appending to it.
				CacheAtUsers.curWeibo = 5;
				indexPPs.clear();
				s = 0;
				new Thread(new GetBloglist(true)).start();
				isnotfristadd=false;
			}
		});
	}

	/**
	 * Fetches the profile for pocoId on a thread, passing the viewer's stored id as the second
	 * argument. It posts 1000 only when a profile with a non-null user name came back, and 404
	 * otherwise.
	 */
	private void getUserMessage(final String pocoId) {
		userMessageService = new UserMessageService();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/**
					 * 获取该id个人信息
					 */
					userMessage = userMessageService.getUserMessage(pocoId,
							spuser.getString("POCOID", "0000"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (userMessage != null && userMessage!=null && userMessage.getUserName() != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(404);
				}
			}
		}).start();
	}
	
/**
 * Stays false until the first page after a (re)load is shown, and decides whether case 0 replaces
 * or appends.
 */
private boolean isnotfristadd=false;
	/**
	 * Created on the main thread with the no-argument constructor, so every message is handled on
	 * the UI thread; worker threads talk to the views only through it or runOnUiThread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// End-of-data: hides the spinner and blanks the footer when posts exist, or shows a
			// no-posts text when none do, and it also ends a pull refresh.
			case 2000:
				listFooterProgressbar.setVisibility(View.GONE);
				loading = false;
				lastDATA = true;
				if (showindexpps.size() > 0) {
					if (showindexpps.size() > 3) {
						listFooterTextView.setText(
								"");
					} else {
						listFooterTextView
								.setText("");
					}
				} else {
					listFooterTextView.setText("暂无微博");
				}
				lView.onRefreshComplete();
				 System.out.println(">>>>452");
				break;
			// The profile fetch failed or returned no user name.
			case 404:
				listFooterProgressbar.setVisibility(View.GONE);
				listFooterTextView.setText("获取数据失败，请检查网络");
				break;
			case 1000:
				lView.getRefreshableView().setVisibility(View.VISIBLE);
				System.out.println(">>>>177");
				progressLayout.setVisibility(View.GONE);
				// Marks a login as present whenever a stored id other than "0000" exists; this
				// code never resets it to 0.
				if(!"0000".equals(spuser.getString("POCOID", "0000")))
				SplashActivity.hasuser =1;
				// The viewer is looking at their own profile, so the follow/message row is hidden
				// and the edit button shown.
				if (userid.equals(spuser.getString("POCOID", "0000"))) {
					mmlay.setVisibility(View.GONE);
					updateuserinfo.setVisibility(View.VISIBLE);
					myINFO = true;
				} else {
					mmlay.setVisibility(View.VISIBLE);
					updateuserinfo.setVisibility(View.GONE);
					myINFO = false;
				}
				UserLoginName = userMessage.getUserLoginName();
				UserIcon = userMessage.getUserIcon();
				UserName = userMessage.getUserName();
				UserSex = userMessage.getUserSex();
				UserCity = userMessage.getUserCity();
				UserFollowing = "" + userMessage.getUserFollowing();
				UserFollowed = "" + userMessage.getUserFollowed();
				Userfoodblog = "" + userMessage.getUserTotalBlog();
				UserTotalState = "" + userMessage.getUserTotalState();
				UserLocation = userMessage.getUserLocation();
				changeIconProgressBar = (ProgressBar) hearderViewLayout
						.findViewById(R.id.change_user_icon_progressBar);
				userIcon = (ImageView) hearderViewLayout
						.findViewById(R.id.usericon);
				TextView followinguserfans = (TextView) hearderViewLayout
						.findViewById(R.id.userfoodblog);
				TextView blogcount = (TextView) hearderViewLayout
						.findViewById(R.id.userblog);
				addff = (TextView) hearderViewLayout.findViewById(R.id.add_ff);
				TextView sendss = (TextView) hearderViewLayout
						.findViewById(R.id.send_ss);
				show_ff = (ImageView) hearderViewLayout
						.findViewById(R.id.show_follow);
				gzlay = (LinearLayout) hearderViewLayout
						.findViewById(R.id.gzlay);
				sendsslay = (LinearLayout) hearderViewLayout
						.findViewById(R.id.sendsslay);
				
				// A value of 1 means the viewer already follows this user, so the button starts in
				// the followed look.
				if(userMessage.getUserIsFollowed()==1){
					show_ff.setImageResource(R.drawable.remove_follow);
					gzlay.setBackgroundResource(R.drawable.user4bbg);
					addff.setText("已关注");
				}else{
					show_ff.setImageResource(R.drawable.add_follow);
					gzlay.setBackgroundResource(R.drawable.user4wbg);
					addff.setText("关注      ");
				}

				gzlay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(SplashActivity.hasuser==0){
							dialog(UserInfoActivity.this, UserInfoActivity.this);
						}else{
							// The direction comes from the current label text. The UI is flipped
							// at once through 3323 or 3324, and SetFens later posts the confirmed
							// state or reverts it.
							if (addff.getText().toString().equals("已关注")) {
								new Thread(new SetFens("0", spuser.getString(
										"POCOID", "0000"), userid)).start();
								handler.sendEmptyMessage(3323);

							} else {
								new Thread(new SetFens("1", spuser.getString(
										"POCOID", "0000"), userid)).start();
								handler.sendEmptyMessage(3324);
							}
						}
					}
				});
				ImageView imgss = (ImageView) hearderViewLayout
						.findViewById(R.id.img_ss);
				sendsslay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(SplashActivity.hasuser==0){
							dialog(UserInfoActivity.this, UserInfoActivity.this);
						}else{
							Intent intent = new Intent(UserInfoActivity.this,
									SendMessageActivity.class);
							intent.putExtra("pocoid",
									spuser.getString("POCOID", "0000"));
							intent.putExtra("userName", UserName);
							intent.putExtra("userid", userid);
							startActivity(intent);
						}
					}
				});
				// Both buttons open FollowActivity with userid as USER_ID and POCO_ID;
				// FOLLOW_COUNT "0" is used from lay01 and "1" from lay02.
				lay01 = (Button) hearderViewLayout.findViewById(R.id.lay01);
				lay02 = (Button) hearderViewLayout.findViewById(R.id.lay02);
				lay03 = (LinearLayout) hearderViewLayout.findViewById(R.id.lay03);
				lay01.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Tongji.writeStrToFile(UserInfoActivity.this, "event_id=102102&event_time="+System.currentTimeMillis()/1000);
						if(SplashActivity.hasuser==0){
							dialog(UserInfoActivity.this, UserInfoActivity.this);
						}else{
							Intent intent=new Intent(UserInfoActivity.this,FollowActivity.class);
							intent.putExtra("USER_ID", userid);
							intent.putExtra("POCO_ID", userid);
							intent.putExtra("FOLLOW_COUNT","0");
							startActivity(intent);
						}
					}
				});
				lay02.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Tongji.writeStrToFile(UserInfoActivity.this, "event_id=102101&event_time="+System.currentTimeMillis()/1000);
						if(SplashActivity.hasuser==0){
							dialog(UserInfoActivity.this, UserInfoActivity.this);
						}else{
							Intent intent=new Intent(UserInfoActivity.this,FollowActivity.class);
							intent.putExtra("USER_ID", userid);
							intent.putExtra("POCO_ID", userid);
							intent.putExtra("FOLLOW_COUNT","1");
							startActivity(intent);
						}
					}
				});
				// Unlike the other header actions, opening the works list is not gated on login.
				lay03.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Tongji.writeStrToFile(UserInfoActivity.this, "event_id=102103&event_time="+System.currentTimeMillis()/1000);
						Intent intent=new Intent(UserInfoActivity.this,ProductionActivity.class);
						intent.putExtra("USER_ID", userid);
						intent.putExtra("USER_NAME", UserName);
						startActivity(intent);
					}
				});
				title.setText(UserName);
				UserSex.equals("男");
				adress.setText(UserCity);
				lay01.setText("关注    "+UserFollowing);
				lay02.setText("粉丝    "+UserFollowed);
				followinguserfans.setText(Userfoodblog);
				blogcount.setText(UserTotalState);
				if (UserIcon != null) {
					 System.out.println("User---UserIcon" +
					 UserIcon);
					// The own profile's icon URL is cached in preferences under POCOUserIcon.
					if (myINFO) {
						spuser.edit().putString("POCOUserIcon", UserIcon)
								.commit();
					}
					// getUri runs off the UI thread, and the decode and rounding happen on it. Any
					// failure is swallowed, leaving the icon view unchanged.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								UserIconUri = asyncLoadImageService
										.getUri(UserIcon);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										userIcon.setImageBitmap(RoundedCornerImage.getRoundedCornerBitmap(BitmapFactory
												.decodeFile(UserIconUri)));
									}
								});
							} catch (Exception e) {
							}
						}
					}).start();
				}
				// Tapping the icon opens the change dialog only on the viewer's own profile.
				userIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (myINFO) {
							dialoghead(UserInfoActivity.this, UserInfoActivity.this);
						}
					}
				});
				break;

			case 0:
				 // When the shown list's last day group has the same date as the new page's first
				 // group, the two are joined. For example, an old last group with 3 posts and a
				 // new first group with 2 become one group of 5 (old first), and the old group is
				 // removed before appending, so the date appears once.
				 if(isnotfristadd){
					 if(showindexpps.get(showindexpps
								.size() - 1).getDate().equals(indexPPs.get(0).getDate())){
						 indexPPs.get(0).getBlogs().addAll(0, showindexpps
									.get(showindexpps.size() - 1)
									.getBlogs());
						 showindexpps.remove(showindexpps.size() - 1);
						 showindexpps   
							.addAll(indexPPs);
					 }else{
						 showindexpps   
							.addAll(indexPPs);
					 }
				 listAdapter.notifyDataSetChanged();	
				 }else{
			 // This is the first page after a (re)load: it records a last-update text and replaces
			 // the whole list.
			 CacheAtUsers.curWeibo = 5;
			  String timedata = DateUtil
			  .getCurrentDate(System.currentTimeMillis());
			  // Keeps the characters from index 11 up to three before the end of the formatted
			  // time, prefixed by two spaces.
			  String lastupdatetime = "  " + timedata.substring(11,
			  timedata.length() - 3);
			  CacheAtUsers.setLastUpdateTiem(lastupdatetime);
			 showindexpps.clear();
				showindexpps
				.addAll(indexPPs);
				isnotfristadd=true;
					listAdapter.notifyDataSetChanged();
		         lView.onRefreshComplete();
					listFooterTextView.setText("加载更多");
				 }
					// Both branches clear loading and lastDATA. For a short page GetBloglist posts
					// 0 then 2000, and messages are handled in order, so 2000 sets lastDATA again
					// afterwards.
					loading = false;
					lastDATA = false;

				break;
			case CHANGE_USER_ICON_ERROR:
				changeIconProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(UserInfoActivity.this, "修改头像失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_USER_ICON_SUCCESS:
				changeIconProgressBar.setVisibility(View.INVISIBLE);
				if (UserIconUri != null) {
					 System.out.println("User---UserIconUri" +
					 UserIconUri);
					// 拿到原图信息
					int w = myBitmap.getWidth();
					int h = myBitmap.getHeight();
					// 原始宽高比例
					float softWhScale = (float) w / h;
					int newWidth = 80;
					int newHeight = 80;

					if (w > h) {
						// 横图，宽度定为80，高度按原始比例计算
						newWidth = newHeight;
						newHeight = (int) (newWidth / softWhScale);
					} else {
						// 竖图，高度定为80，宽度按原始比例计算
						newHeight = newWidth;
						newWidth = (int) (newHeight * softWhScale);
					}
					float scaleW = ((float) newWidth) / w;
					float scaleH = ((float) newHeight) / h;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleW, scaleH);
					// Applying the scale matrix over the full source rectangle produces a scaled
					// copy.
					Bitmap newBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, h,
							matrix, true);
					FileOutputStream fos = null;
					try {
						// Overwrites the local file at UserIconUri with the scaled image as a JPEG
						// at quality 80, and ignores write errors.
						fos = new FileOutputStream(UserIconUri);
						newBitmap.compress(CompressFormat.JPEG, 80, fos);
					} catch (FileNotFoundException e) {
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}
					userIcon.setImageBitmap(RoundedCornerImage.getRoundedCornerBitmap(newBitmap));
				}
				break;
			// 3323 shows the not-following look and 3324 the following look. The click handler and
			// SetFens both post them.
			case 3323:
				show_ff.setImageResource(R.drawable.add_follow);
				gzlay.setBackgroundResource(R.drawable.user4wbg);
				addff.setText("关注      ");
				break;
			case 3324:
				show_ff.setImageResource(R.drawable.remove_follow);
				gzlay.setBackgroundResource(R.drawable.user4bbg);
				addff.setText("已关注");
				break;
			case 400:
				adlay.setVisibility(View.GONE);
				break;
			// Shows the first advert when it has an image URL.
			case 10:
				if (addatas != null) {
					final AdvertData d = addatas.get(0);
					if (d.getFileUrl() != null && !d.getFileUrl().equals("")) {
						// The tag lets the async callback find the same view by URL, and the
						// advert is made visible only once its image has arrived.
						adshow.setTag(d.getFileUrl());
						asyncImgLoader.loadBitmap(d.getFileUrl(),
								new ImageCallback() {

									@Override
									public void imageLoaded(
											Bitmap imageBitmap, String imageUrl) {
										ImageView image = (ImageView) adlay
												.findViewWithTag(d.getFileUrl());
										if (image != null) {
											image.setImageBitmap(imageBitmap);
											adlay.setVisibility(View.VISIBLE);
										}
									}
								}, false, false, 0);
						adshow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse(d.getClickUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						});
					} else {
						adlay.setVisibility(View.GONE);
					}
					// The advert is hidden by case 400 after 10 seconds.
					handler.sendEmptyMessageDelayed(400, 10000);
				}
				break;
			default:

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (!UserID.equals("0000")) {
			System.out.println(">>>>>>>>>>UserID.equals>>>>>>>>>>>");
			getUserMessage(userid);
		}
		if (QExtra.isRefreshMyBlogs) {
			if (indexPPs != null) {
				QExtra.isRefreshMyBlogs = false;
				indexPPs.clear();
				showindexpps.clear();
				listAdapter.notifyDataSetChanged();
				listFooterProgressbar.setVisibility(View.VISIBLE);
				listFooterTextView.setText("正在加载...");
				s=0;
				new Thread(new GetBloglist(true)).start();
				loading = true;
				isnotfristadd=false;
			}
		}
	}

	/**
	 * Offers login, register or cancel. activity starts the chosen screen, and buildActivity is
	 * the dialog's context.
	 */
	public static void dialog(final Activity activity,
			Activity buildActivity) {
		final String[] items = { "登录", "注册", "取消" };
		new AlertDialog.Builder(buildActivity)
				.setTitle("请选择操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						} else if (item == 1) {
							Intent intent = new Intent(activity,
									RegisterActivity.class);
							activity.startActivity(intent);
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}

	/**
	 * Offers camera, gallery or cancel for a new avatar. The results come back to onActivityResult
	 * as request code 1 for the camera and 0 for the gallery.
	 */
	public void dialoghead(Activity activity, Activity buildActivity) {
		final String[] items = { "拍照", "用户相册", "取消" };
		new AlertDialog.Builder(buildActivity).setTitle("修改头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// 当前使用系统照相机
							if (Environment.getExternalStorageDirectory()
									.exists()) {
								// mkdir creates only this one directory level, under external
								// storage.
								File pictureFileDir = new File(
										Environment.getExternalStorageDirectory()
												+ "/pocoPhoto");
								if (!pictureFileDir.exists()) {
									pictureFileDir.mkdir();
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								// The file is named by the current milliseconds, and its Uri is
								// passed as EXTRA_OUTPUT so the camera writes the photo there.
								pictureFile = new File(pictureFileDir, System
										.currentTimeMillis() + ".jpg");
								pictureUri = Uri.fromFile(pictureFile);
								getImageByCamera.putExtra(
										MediaStore.EXTRA_OUTPUT, pictureUri);
								startActivityForResult(getImageByCamera, 1); // 拍摄照片
							}
						} else if (item == 1) {
							Intent getImage = new Intent(
									"android.intent.action.GET_CONTENT");
							getImage.addCategory("android.intent.category.OPENABLE");
							getImage.setType("image/*");
							startActivityForResult(getImage, 0);
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; any other result goes straight to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:// 相册
			{
				// Asks for a square 300x300 crop with the bitmap returned in the "data" extra,
				// which arrives as request code 2.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(data.getData());
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("noFaceDetection", true); // no face
															// detection
				intent.putExtra("return-data", true);
				startActivityForResult(
						Intent.createChooser(intent, "裁剪"), 2);
				break;
			}
			case 1:// 相机
			{
				Intent intent = new Intent("com.android.camera.action.CROP");
				try {
					// insertImage copies the camera file into the media store and returns a
					// content Uri string for the crop screen. On any failure the flow stops with a
					// toast.
					intent.setData(Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									pictureFile.getAbsolutePath(), null, null)));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "修改头像失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				startActivityForResult(
						Intent.createChooser(intent, "修剪"), 2);
				break;
			}
			case 2: {
				// 剪切裁剪后的照片
				Bundle extras = data.getExtras();
				if (extras != null) {
					myBitmap = (Bitmap) extras.getParcelable("data");
					final File file = new File(getCacheDir(), System
							.currentTimeMillis() + ".jpg");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						myBitmap.compress(CompressFormat.JPEG, 80, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					final UserMessageService userMessageService = new UserMessageService();
					changeIconProgressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String response = userMessageService
										.changeUserIcon(
												spuser.getString("POCOID",
														"0000"), file.getName(),
												file);

								// Any non-null response counts as success, and an exception counts
								// as failure.
								if (response != null) {
									handler.sendEmptyMessage(CHANGE_USER_ICON_SUCCESS);
								} else {
									handler.sendEmptyMessage(CHANGE_USER_ICON_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(CHANGE_USER_ICON_ERROR);
							}
						}
					}).start();
				}
			}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offset into the user's post list. It moves in steps of 12 to match l=12 in the request URL
	 * and is reset to 0 on refresh.
	 */
	private int s = 0;

	/**
	 * Downloads one page of posts, parses it and splits it into day groups in indexPPs, then
	 * reports through the handler.
	 */
	class GetBloglist implements Runnable {
		boolean isfre;

		public GetBloglist(boolean isfre) {
			this.isfre = isfre;
		}

		@Override
		public void run() {
			// The page is chosen by userid, the offset s and a fixed length of 12.
			String url = "http://img-m.garmevio.cn/mypoco/mtmpfile/MobileAPI/TinyBlog/blog_list.php?uid="
					+ userid + "&s=" + s + "&l=12&link=1";
			System.out.println(">>>>>>>>>>>" + url);
			try {

				String localFilePath = null;
				if (!isfre) {
					localFilePath = new DownloadImage_fresh(UserInfoActivity.this)
							.download(url);
				} else {
					localFilePath = new DownloadImage_fresh(UserInfoActivity.this)
							.download(url);
					isfre = false;
				}
				/**
				 * 根据BeanPath获取改Bean对象
				 */
				InputStream inputStream = new FileInputStream(new File(
						localFilePath));
				/**
				 * 解析Bean对象
				 */
				bloglist = BlogListDataService.parseXml(UserInfoActivity.this,
						inputStream, "UTF-8");

				String timetime = "";
				BlogTimeBean indexPP = null;
				List<BlogData> indexPPsdata = null;
				// Posts are grouped by the first ten characters of their date, assuming same-day
				// posts are adjacent. For example, day keys A, A, B give groups A(2) and B(1); a
				// group is flushed when the key changes and after the last item.
				for (int i = 0; i < bloglist.size(); i++) {
					if (bloglist.get(i).getDate().substring(0, 10)
							.equals(timetime)) {
						System.out.println(">时间>>"
								+ bloglist.get(i).getDate());
						if (indexPPsdata != null) {
							indexPPsdata.add(bloglist.get(i));
						}

					} else {
						// 将呆处理的存入集合中
						if (indexPPsdata != null && indexPP != null) {
							indexPP.setBlogs(indexPPsdata);
							indexPPs.add(indexPP);
							indexPPsdata = null;
						}
						// 新一天的时间
						timetime = bloglist.get(i).getDate().substring(0, 10);
						System.out.println(timetime);
						indexPP = new BlogTimeBean();
						indexPP.setDate(bloglist.get(i).getDate()
								.substring(0, 10));
						indexPPsdata = new ArrayList<BlogData>();
						indexPPsdata.add(bloglist.get(i));

					}
					if (i == bloglist.size() - 1) {
						if (indexPPsdata != null && indexPP != null) {
							indexPP.setBlogs(indexPPsdata);
							indexPPs.add(indexPP);
							indexPPsdata = null;
							indexPP = null;
						}
					}
				}
				System.out.println(indexPPs.size());

				// Any groups post 0, and a page with fewer than 11 posts also posts 2000. An empty
				// page posts only 2000.
				if (indexPPs.size() > 0) {
					handler.sendEmptyMessage(0);
					if (bloglist.size() < 11) {
						handler.sendEmptyMessage(2000);
					}
				} else {
					handler.sendEmptyMessage(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On the UI thread this undoes the offset step and re-enables scroll paging, so
				// the same offset can be asked for again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// the failed page is asked for again on the next scroll
						s -= 12;
						loading = false;
						listFooterProgressbar.setVisibility(View.GONE);
						listFooterTextView.setText("获取数据失败，请检查网络");
						lView.onRefreshComplete();
					}
				});
			}
		}
	}

	/**
	 * Sends a follow ("1") or unfollow ("0") from userid to fensid, then posts the resulting
	 * button state.
	 */
	class SetFens implements Runnable {
		String add;
		String userid;
		String fensid;

		public SetFens(String add, String userid, String fensid) {
			this.add = add;
			this.userid = userid;
			this.fensid = fensid;
		}

		@Override
		public void run() {
			try {
				// On success the requested state is posted, matching what the click already
				// showed.
				boolean repose = FollowService.setFollowing(userid, fensid, add);
				if (repose) {
					if (add.equals("0")) {
						handler.sendEmptyMessage(3323);
					} else {
						handler.sendEmptyMessage(3324);
					}
				} else {
					// On a false result or an exception the opposite state is posted, undoing the
					// immediate UI flip made in the click handler.
					handler.sendEmptyMessage(add.equals("0") ? 3324 : 3323);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(add.equals("0") ? 3324 : 3323);
			}

		}
	}
}
