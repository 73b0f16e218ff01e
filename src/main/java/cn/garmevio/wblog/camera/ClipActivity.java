/*
 * A full-screen Android activity that lets the user crop a picture at a chosen aspect ratio and
 * rotate it. It then saves the crop as a JPEG and passes the file path to ImageRotateActivity.
 * Each onStart builds a fresh ClipView and loads the image from the static Csurface.path. The
 * cancel button opens the gallery picker, stores the chosen file path in Csurface.path and
 * relaunches this activity. The edit button asks ClipView for the cropped bitmap through a
 * listener, then writes it to external storage or to the app cache directory.
 */
package cn.garmevio.wblog.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.ImageRotateActivity;
import cn.garmevio.wblog.blog.SendBlogA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ClipActivity extends Activity implements View.OnClickListener{

	/**
	 * Holds the latest crop. It is recycled and nulled both in onStop and on cancel, so a recycled
	 * bitmap is never kept here.
	 */
	public Bitmap clipBitmap;
	/**
	 * Copied from Utils.sDensity after Utils.init runs in onCreate; getRealPixel depends on it
	 * being set first.
	 */
	public float mDensity; 
	private ImageView mPromptView;
	private String imagePath;
	
	private FrameLayout mFlayoutOther;
	
	/**
	 * Set to true when cancel opens the picker and reset to false in onStart; while it is true,
	 * ratio and rotation requests are ignored.
	 */
	private boolean onAction = false;
	/**
	 * toastAnime only fades the toast view while this is true, and the end of the fade clears it
	 * again.
	 */
	private boolean toast_run = false;
	
	private ClipView mClipView;
	private ImageView cancle_btn,edit_btn;
	private ImageView cuts_combo_small_btn,cuts_combo_medium_btn,cuts_combo_big_btn;
	private ImageView left_btn,right_btn;
	
	private FrameLayout m_thumb;
	private FrameLayout mTopLayout;
	
	private ImageView toast;
	private static Handler mHandler;
	/**
	 * The current crop ratio. It starts at 1 (square) and is changed only by the three combo
	 * buttons.
	 */
	private double r = 1;
	
	private int MESS_REMOVE_VIEW = 11;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.clippicture_main);
		Utils.init(this);
		mDensity = Utils.sDensity;
		initialize();
		
	}
	 
	/**
	 * Scales a size given for density 1.5 to the device density, truncating the result. For
	 * example, 80 at density 3.0 gives 160, and at density 1.0 gives 53.
	 */
	public int getRealPixel(int pxSrc){
		return  (int)(pxSrc * mDensity/1.5);
	}
	 public void initialize()
	 {
			 
		 	mTopLayout = (FrameLayout) findViewById(R.id.clip_top_layout);
			
			m_thumb = (FrameLayout) findViewById(R.id.clip_img);
			mFlayoutOther = (FrameLayout) findViewById(R.id.imgFr);
			cuts_combo_small_btn = (ImageView)findViewById(R.id.clip_combo_small);
			cuts_combo_medium_btn = (ImageView)findViewById(R.id.clip_combo_medium);
			cuts_combo_big_btn = (ImageView)findViewById(R.id.clip_combo_big);
			// This instance is never added to the layout; onStart replaces it with the one that is
			// shown.
			mClipView = new ClipView(this);
			
			cancle_btn = (ImageView)findViewById(R.id.clip_cancel);
			
			edit_btn = (ImageView)findViewById(R.id.clip_edit);
		
			left_btn = (ImageView)findViewById(R.id.clip_rotateLeft);
			right_btn = (ImageView)findViewById(R.id.Clip_rotateRight);
	 
			// An alpha of 100 out of 255 makes the top bar background translucent.
			mTopLayout.getBackground().setAlpha(100);
		
			cancle_btn.setOnClickListener(this);
			edit_btn.setOnClickListener(this);
			cuts_combo_small_btn.setOnClickListener(this);
			cuts_combo_medium_btn.setOnClickListener(this);
			cuts_combo_big_btn.setOnClickListener(this);
			// Rotation fires only on ACTION_UP, so holding the button does not rotate until
			// release. Returning true consumes the gesture so the later UP event is delivered
			// here.
			left_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//按下去的背景样式
						left_btn.setImageResource(R.drawable.adjuster_left_btn);
						
						break;
					case MotionEvent.ACTION_UP:
						//表示已经放开，返回正常背景
						left_btn.setImageResource(R.drawable.adjuster_left_btn);
						RotateLeft();
						break;
					case MotionEvent.ACTION_OUTSIDE:
						//触摸发生在控件外，返回正常背景
						left_btn.setImageResource(R.drawable.adjuster_left_btn);
						break;
					default:
						break;
					}
					return true;
				
				}
				
			});
			right_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//按下去的背景样式
						right_btn.setImageResource(R.drawable.adjuster_right_btn);
						break;
					case MotionEvent.ACTION_UP:
						//表示已经放开，返回正常背景
						right_btn.setImageResource(R.drawable.adjuster_right_btn);
						RotateRight();
						break;
					case MotionEvent.ACTION_OUTSIDE:
						//触摸发生在控件外，返回正常背景
						right_btn.setImageResource(R.drawable.adjuster_right_btn);
						break;
					default:
						break;
					}
					return true;
				
				}
			});
			
	}
		
	/**
	 * Ignored while onAction is true, so the ratio cannot change while the picker is open.
	 */
	public void setClipRatio(double r) {
		if (!onAction) {
			mClipView.setClipRatio(r);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// This extra is read, but the image is loaded from Csurface.path below.
		imagePath = this.getIntent().getStringExtra("imagepath");
		
		onAction = false;
		// Drops the previous ClipView so repeated starts do not stack views. Removing a view that
		// is not a child of the layout does nothing.
		if(mClipView != null){
			m_thumb.removeView(mClipView);
		}
		mClipView = new ClipView(this);
		ViewGroup.LayoutParams params;
		Display dis = this.getWindowManager().getDefaultDisplay();
		
		// Uses the longer display side so the height does not depend on orientation. For example,
		// on a 1920x1080 display at density 3.0 the height is 1920 - 160 = 1760.
		int i = dis.getHeight()>dis.getWidth()?dis.getHeight():dis.getWidth();
		params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				i -getRealPixel(80));
	
		m_thumb.addView(mClipView, params);
		
		mClipView.setImage(Csurface.path);
		}
	
	 
	@Override
	protected void onStop() {
	super.onStop();
		// Frees the crop and the ClipView's data when the activity is hidden; onStart rebuilds the
		// view.
		if (clipBitmap != null && !clipBitmap.isRecycled()) {
			clipBitmap.recycle();
			clipBitmap = null;
		}	
	mClipView.clear();
	}
	public void RotateLeft(){
		if(!onAction)
		mClipView.rotateLeft();
	}
	public void RotateRight(){
		if(!onAction)
			mClipView.rotateRight();
	}
	
	private void toastAnime()
	{
		if(toast_run)
		{
			AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
			anime.setDuration(300);
			anime.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					toast_run = false;
					toast.setVisibility(View.GONE);
					
				}
			});
			toast.startAnimation(anime);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK press finishes the activity. Returning true for every key also
		// swallows repeats and all other keys.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				break;
			}

		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_cancel:
			// Freezes ratio and rotation changes until the relaunched activity's onStart clears
			// the flag.
			onAction = true;
			if (clipBitmap != null && !clipBitmap.isRecycled()) {
				clipBitmap.recycle();
				clipBitmap = null;
			}
			mClipView.clear();
			Intent getImage = new Intent("android.intent.action.PICK",
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 11 is matched in onActivityResult.
			startActivityForResult(getImage, 11);
			break;
		// The three buttons form a cycle, and only the next one stays visible. Small sets 4:3 and
		// shows medium, medium sets 16:9 and shows big, and big sets 1:1 and shows small.
		case R.id.clip_combo_small:
			cuts_combo_small_btn.setVisibility(View.GONE);
			cuts_combo_medium_btn.setVisibility(View.VISIBLE);
			cuts_combo_big_btn.setVisibility(View.GONE);
			r = 4.0/3;
			setClipRatio(r);
			break;
		case R.id.clip_combo_medium:
			cuts_combo_small_btn.setVisibility(View.GONE);
			cuts_combo_medium_btn.setVisibility(View.GONE);
			cuts_combo_big_btn.setVisibility(View.VISIBLE);
			r =16.0/9;
			setClipRatio(r);
			break;
		case R.id.clip_combo_big:
			cuts_combo_small_btn.setVisibility(View.VISIBLE);
			cuts_combo_medium_btn.setVisibility(View.GONE);
			cuts_combo_big_btn.setVisibility(View.GONE);
			r =1.0;
			setClipRatio(r);
			break;
		case R.id.clip_edit:
			select_btn_fun();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When data is null, nothing is done beyond the super call.
		if (requestCode == 11 && data != null) {
			Uri uri = data.getData();
			if(uri!=null)
			{
				// A file URI already carries the path. Any other URI is resolved through the
				// MediaStore DATA column.
				if(uri.toString().startsWith("file:"))
		    	{
					Csurface.path = uri.getPath();
		    	}else{
		    		String[] proj = {MediaStore.Images.Media.DATA};  
			        
			        Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);  
			        // A null cursor or a missing column yields -1, and an empty cursor fails
			        // moveToFirst. Each case shows the toast and returns early after calling
			        // super, so super is not reached twice.
			        int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);  
			        if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
			        	Toast.makeText(this, "选图失败，请重选", Toast.LENGTH_SHORT).show();
			        	super.onActivityResult(requestCode, resultCode, data);
			        	return;
			        }
			        String img_path = actualimagecursor.getString(actual_image_column_index); 
			        Csurface.path = img_path;
		    	}
			 // The new instance gets no extras and loads the image from Csurface.path, which was
			 // just set.
			 Intent  intent = new Intent(this, ClipActivity.class);
			startActivity(intent);
			finish();
			}else{
				Toast.makeText(this, "选图失败，请重选", Toast.LENGTH_SHORT).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Finishes the activity on Csurface.MESSAGE_LOGO_FINISH, and removes mPromptView on
	 * MESS_REMOVE_VIEW.
	 */
	public Handler handler = new Handler(){
		 @Override
           public void handleMessage(Message msg) {
   			if(msg.what == Csurface.MESSAGE_LOGO_FINISH)
   			{
   				ClipActivity.this.finish();
   			}
   			else if(msg.what == MESS_REMOVE_VIEW)
   			{
   				mFlayoutOther.removeView(mPromptView);
   			}
		 }
	 };
	 
   
	public void select_btn_fun() {
		mClipView.createBitmap(new ClipView.OnCreateBitmapListener() {

			@Override
			public void onCreateBitmap(Bitmap bitmap) {
				if (bitmap != null) {
					clipBitmap = bitmap;
					File imgPath = null;
					if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						String sdcardPath = Environment.getExternalStorageDirectory().getPath();
						StatFs stat = new StatFs(sdcardPath);
						//存储块的大小
						long blockSize = stat.getBlockSize();
						//可用存储块数
						long availableBlocks = stat.getAvailableBlocks();
						//获得SDCARD可用存储量
						long availableSize = blockSize*availableBlocks / (1024 * 1024);
						// The size is in whole MiB and truncated, so any free space under 1 MiB
						// counts as zero. For example, 100 blocks of 4096 bytes is 409600 bytes,
						// which gives 0 and selects the cache directory.
						if(availableSize <=0)
						{
							imgPath = ClipActivity.this.getCacheDir();
						}else{
							imgPath = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
						}
					}
					else
					{
					//SD卡不存在（或不可用），就把相片存放在内存里。
						imgPath = ClipActivity.this.getCacheDir();
					}
					// mkdirs also creates missing parents such as DCIM. Its result is not checked,
					// so an unwritable folder shows up as an exception from toPath, which is
					// caught below.
					if (!imgPath.exists()) {
						imgPath.mkdirs();
					}

					// Named by whole seconds since the epoch; a crop saved in the same second replaces it.
					File imgFile = new File(imgPath,"" + (System.currentTimeMillis() / 1000) + ".jpg");

					if (clipBitmap != null && !clipBitmap.isRecycled()) {
						try {
							String path = toPath(clipBitmap, imgFile);
							// Stores a static reference to this activity before
							// ImageRotateActivity starts.
							SendBlogA.actCamera = ClipActivity.this;
							Intent intent = new Intent(ClipActivity.this, ImageRotateActivity.class);
							intent.putExtra("file", path);
							startActivity(intent);
							
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ClipActivity.this, "保存图片失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 转为文件路径
	 * 
	 */
	public static String toPath(Bitmap bm, File imgFile) throws Exception {

		// Compresses the whole bitmap as a JPEG at quality 80 into memory, then copies it to the
		// file in 1 KB chunks. The loop stops when read returns -1 at the end. The finally block
		// closes both streams even if a write throws.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 将bitmap放入byte数组中
		InputStream inStream = new ByteArrayInputStream(baos.toByteArray());// 将byte数组新建成inputStream
		FileOutputStream outStream = new FileOutputStream(imgFile);// 创建文件输出流
		try {
			byte[] buffer = new byte[1024];// 创建缓冲数组
			int len = 0; // 读输入流字节数
			while ((len = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
			outStream.close();
		}

		return imgFile.toString();

	}
	
	/**
	 * 选择推荐的长宽比
	 * 
	 * @param scale
	 */
	public void selectScale(String scale) {
			
		// The scale argument is not used; this only reapplies the current r.
		setClipRatio(r);
	}
	
}
