/*
 * Displays a single blog post in full. onCreate shows a progress bar, starts GetBlogMessageTask
 * with the poster and post ids from the intent, and inflates the post layout into the scroll view.
 * When the task delivers a non-empty list, its first entry becomes data and initView fills in the
 * text, reply and vote controls, the GIF button, the post image and the avatar; an empty list or a
 * failed fetch only shows a toast. The shared onClick listener routes taps to the profile, vote
 * list or reply screens, and reply results come back through onActivityResult.
 */
package cn.garmevio.wblog.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.service.ImageVoteService;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.blog.util.BlogImageUtil;
import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.data.MessageBlogData;
import cn.garmevio.wblog.message.service.MessageBlogService;
import cn.garmevio.wblog.plaza.activity.BlogOfReplyActivity;
import cn.garmevio.wblog.plaza.activity.VoteListActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @ClassName: MessageBlogFinal
 * @Description: 最终详细显示页面
 */
public class MessageBlogFinal extends Activity {

	public static final String EXTRA_DATA_BLOGDATA = "blogdata";
	public static boolean IS_DELETE = false;
	private static final int REQUEST_REPLY = 1;

	private static final int MSG_DELETE_SUCCESS = 1;// 删除微博成功
	private static final int MSG_DELETE_ERROR = 2;// 删除微博出错

	private View blogView;
	private ImageView userIcon; // 头像
	private TextView userName; // 名称
	private ImageView blogImage; // 图片
	private Button gifBtn; // gif
	private TextView blogContent; // 内容
	private TextView blogDate;// 时间
	private TextView blogSendBy; // 来自
	private TextView tvReply;
	private TextView tvVote;

	public MessageBlogData data; 
	private LinearLayout progressLayout;
	private ScrollView scrollLayot;
	private ProgressDialog pd; 
	private String pocoId;
	private String blogId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_item_other);
		progressLayout = (LinearLayout) findViewById(R.id.progressbar);
		scrollLayot = (ScrollView) findViewById(R.id.blog_item_layout);
		progressLayout.setVisibility(View.VISIBLE);
		scrollLayot.setVisibility(View.GONE);
		Intent intent = getIntent();
		pocoId = intent.getStringExtra("pocoid");
		blogId = intent.getStringExtra("id");
		findViewById(R.id.back).setOnClickListener(onClick);
		// The task is started before the views below exist. This works because onPostExecute is
		// posted to the main thread and cannot run until onCreate has returned and blogView is
		// attached.
		new GetBlogMessageTask(this).execute(pocoId, blogId);
		// Inflated without a parent and then added to the scroll view, so later findViewById calls
		// on the activity, as in initView, also reach the views inside this layout.
		blogView = getLayoutInflater().inflate(R.layout.blog_list_item, null);
		userIcon = (ImageView) blogView.findViewById(R.id.blog_item_icon);
		userName = (TextView) blogView.findViewById(R.id.blog_item_name);
		blogImage = (ImageView) blogView.findViewById(R.id.blog_list_image);
		gifBtn = (Button) blogView.findViewById(R.id.blog_list_gif_on_button);
		blogContent = (TextView) blogView.findViewById(R.id.blog_list_content);
		blogDate = (TextView) blogView.findViewById(R.id.blog_item_time);
		blogSendBy = (TextView) blogView.findViewById(R.id.blog_item_from);
		userIcon.setOnClickListener(onClick);
		userName.setOnClickListener(onClick);
		scrollLayot.addView(blogView);
	}

	private void initView() {

		// Called only from onPostExecute after data is set, so every value read here comes from
		// the first list entry.
		userName.setText(data.getUserName());
		blogContent.setText(data.getContent());
		BlogUrlFormatUtil.format(this, blogContent, data.getLocation(),
				data.getLocationName());
		blogDate.setText(BlogUtil.formatTime(data.getDate()));
		blogSendBy.setText(BlogUtil.formatFrom(this, data.getFrom()));

		findViewById(R.id.blog_item_reply).setOnClickListener(onClick);
		tvReply = (TextView) findViewById(R.id.blog_item_reply_text);
		BlogUtil.setReply(this, findViewById(R.id.blog_item_reply),
				(TextView) findViewById(R.id.blog_item_reply_text),
				data.getReplyNum(), data.getId(), 0);

		View btnVote = findViewById(R.id.blog_item_vote);
		tvVote = (TextView) findViewById(R.id.blog_item_vote_text);
		// getVoteCnt must hold a plain integer string, since parseInt here throws
		// NumberFormatException on anything else.
		BlogUtil.setVote(this, btnVote, (TextView) tvVote,
				Integer.parseInt(data.getVoteCnt()), data.getUserId(),
				data.getId(), data.getImageId());

		BlogUtil.setGif(this, gifBtn, data.getGifurl());

		// Replaces the listener set in onCreate but hands the tap to it, so once loaded the avatar
		// still opens the profile, as the name does.
		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBlogFinal.this.onClick.onClick(v);
			}
		});

		AsyncLoadImageService asyncLoadImageService = new AsyncLoadImageService(this,false,false);
		final String imageUrl;
			imageUrl = data.getSourceUrl();
			System.out.println(imageUrl);
		// The post-image section runs only for a non-null, non-empty source URL; otherwise
		// blogImage keeps whatever the layout defines.
		if (imageUrl != null && ! "".equals(imageUrl)) {
			blogImage.setAdjustViewBounds(true);

			// cached copy of the blog image, named by the MD5 of its URL
			final File file = new File("/sdcard/pocoPhoto/blogImage"
					+ QUtil.MD5_encode(imageUrl));
			// The hash is appended straight to "blogImage", so the cache file sits in
			// /sdcard/pocoPhoto under that prefix. A cached file counts only when it is longer
			// than 10 bytes, so an 8-byte file is treated as missing and downloaded again instead
			// of decoded.
			if (file.exists() && file.length() > 10) {
				Bitmap bm = BitmapFactory.decodeFile(file.getPath());
				blogImage.setImageBitmap(bm);
				BlogImageUtil.setOnClickListener(this, blogImage, bm);
			} else {
				blogImage.setImageResource(R.drawable.loading_other);
				// The loading placeholder stays until the download finishes. The file is fetched
				// and decoded on this thread, and only the bitmap is handed to the UI thread,
				// because views may be touched only there; on IOException the placeholder simply
				// remains.
				new Thread() {
					@Override
					public void run() {
						try {
							QUtil.Http_getFile(imageUrl, file.getPath());
							final Bitmap bm = BitmapFactory.decodeFile(file
									.getPath());
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									blogImage.setImageBitmap(bm);
									BlogImageUtil.setOnClickListener(
											MessageBlogFinal.this, blogImage,
											bm);
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}

		// The avatar loads through AsyncLoadImageService independently of the post image; a null
		// bitmap in the callback leaves the current avatar in place.
		asyncLoadImageService.loadBitmap(data.getUserIcon(),new AsyncLoadImageService.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null) {
					userIcon.setImageBitmap(imageBitmap);
				}
			}
		});
	}

	/**
	 * One listener serves every view it is attached to and branches on the view id; ids it does
	 * not know fall to default and do nothing.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			// Both avatar and name open the poster's profile. The target is passed through
			// UserInfoActivity's static fields rather than intent extras, so those fields must be
			// set before startActivity.
			case R.id.blog_item_icon:
				Intent intentOther = new Intent(MessageBlogFinal.this,
						UserInfoActivity.class);
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = pocoId;
				startActivity(intentOther);
				break;
			case R.id.blog_item_name:
				Intent intent = new Intent(MessageBlogFinal.this,
						UserInfoActivity.class);
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = pocoId;
				startActivity(intent);
				break;

			case R.id.blog_item_vote:
				// The vote request goes out on a background thread while the label is updated at
				// once to the loaded count plus one, e.g. a count of "5" shows "(6)". data is not
				// changed, so a second tap shows the same number again.
				new Thread() {
					public void run() {
						ImageVoteService.vote(MessageBlogFinal.this,
								data.getImageId(), data.getId(),
								data.getUserId());
					}
				}.start();
				tvVote.setText("("
						+ (Integer.parseInt(data.getVoteCnt()) + 1) + ")");
				break;

			case R.id.blog_item_vote_text:
				startActivity(new Intent(MessageBlogFinal.this,
						VoteListActivity.class).putExtra("picture_id",
						data.getImageId()));
				break;

			// Reply and reply-count taps open the same reply screen for a result and differ only
			// in the type extra, 2 here and 1 below; pocoid is the logged-in user's id, not the
			// poster's.
			case R.id.blog_item_reply:
				startActivityForResult(
						new Intent(MessageBlogFinal.this,
								BlogOfReplyActivity.class)
								.putExtra("type", 2)
								.putExtra("userid", data.getUserId())
								.putExtra("id", data.getId())
								.putExtra("pocoid",
										QUtil.getPocoId(MessageBlogFinal.this))
								.putExtra("userName", data.getUserName())
								.putExtra("replyCount", data.getReplyNum()),
						REQUEST_REPLY);
				break;

			case R.id.blog_item_reply_text:
				startActivityForResult(
						new Intent(MessageBlogFinal.this,
								BlogOfReplyActivity.class)
								.putExtra("type", 1)
								.putExtra("userid", data.getUserId())
								.putExtra("id", data.getId())
								.putExtra("pocoid",
										QUtil.getPocoId(MessageBlogFinal.this))
								.putExtra("userName", data.getUserName())
								.putExtra("replyCount", data.getReplyNum()),
						REQUEST_REPLY);
				break;

			default:
				break;
			}
		}
	};

	private void onDelete() {
	}

	/**
	 * Closes this page only when the user acknowledges the dialog, whereas onDeleteError leaves
	 * the page open behind its message.
	 */
	private void onDeleteSuccess() {
		pd.dismiss();
		new AlertDialog.Builder(this).setMessage("删除成功！")
				.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void onDeleteError() {
		pd.dismiss();
		new AlertDialog.Builder(this).setMessage("删除失败，请稍后再试！")
				.setNeutralButton("我知道了", null).show();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to BlogUtil.resultReply with the reply
		// label, which tvReply refers to only after initView has run.
		BlogUtil.resultReply(tvReply, requestCode, resultCode, data);
	}
    private class GetBlogMessageTask extends AsyncTask<String, Void, List<MessageBlogData>> {
    	
		private Context context;
		private MessageBlogService messageBlogService;
		
		
		public GetBlogMessageTask(Context context) {
			this.context = context;
			messageBlogService = new MessageBlogService();
		}
		@Override
		protected List<MessageBlogData> doInBackground(
				String... params) {
			// Stays null when the service throws. onPostExecute reads null as a failed fetch and
			// an empty list as no data, so the two cases get different toasts.
			List<MessageBlogData> blogDatas = null;
			String pocoId = params[0];
			String blogId = params[1];
			try {
					blogDatas = messageBlogService
							.getBlogMessageDatas(context,pocoId,blogId);
			} catch (Exception e) {
					e.printStackTrace();
			}
			return blogDatas;
		}

		@Override
		protected void onPostExecute(List<MessageBlogData> result) {
			if (result != null) {
				if (!result.isEmpty()) {
					progressLayout.setVisibility(View.GONE);
					scrollLayot.setVisibility(View.VISIBLE);
					// Only the first entry is shown; any further entries in the list are ignored.
					data = result.get(0);
					initView();
				}else{
					progressLayout.setVisibility(View.GONE);
					scrollLayot.setVisibility(View.GONE);
					Toast.makeText(MessageBlogFinal.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				progressLayout.setVisibility(View.GONE);
				scrollLayot.setVisibility(View.GONE);
				Toast.makeText(MessageBlogFinal.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}

}
