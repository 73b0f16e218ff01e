/*
 * Lets the user apply one of a fixed set of filters and 90-degree rotations to an image given by
 * file path, then saves the result as a JPEG and starts SendBlogA with its path. onCreate decodes
 * a display-sized bitmapSrc. Each grid pick copies it on a worker thread, runs the matching filter
 * plus the current rotation, and publishes the result to bitmapNow on the UI thread. flagEffect
 * and flagRotate record the edit so save can rebuild it from a fresh decode. effectGeneration and
 * rotatePending coordinate overlapping picks and rotations, and release() shares a lock with the
 * copy step in initEffect.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.beauty.CustomAppUtils;
import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.image.filter;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageRotateActivity extends Activity implements View.OnClickListener{
	/**
	 * Intent extra key under which callers pass the path of the image to edit.
	 */
	public static final String EXTRA_FILE_PATH="file";
	private ImageView layoutImg;
	private ProgressBar proressBar;
	/**
	 * Display-sized decode of the file; filters always start from a copy of it, so it is never
	 * modified after onCreate, only recycled by release().
	 */
	private Bitmap bitmapSrc;
	/**
	 * Latest shown result, filtered and/or rotated; null until the first effect or rotation, in
	 * which case save falls back to bitmapSrc.
	 */
	private Bitmap bitmapNow;
	private String filePath;//file path
	private Resources res;
	/**
	 * Set when the display bitmap may be smaller than what save should write (source wider than
	 * the cap, or portrait); save then re-decodes from filePath instead of using bitmapNow.
	 */
	private boolean flagIsBitmapZoom=false;
	/**
	 * Accumulated rotation in degrees, always 0, 90, 180 or 270; initEffect re-applies it after
	 * each filter so a new effect keeps the current orientation.
	 */
	private int flagRotate=0;
	/**
	 * Label of the selected effect, one of texts; save passes it to initEffect to rebuild the
	 * edit.
	 */
	private String flagEffect=EFFECT_Source;
	/**
	 * Incremented on every grid pick; a worker result is shown only if its captured generation is
	 * still current, so jobs finishing out of order cannot overwrite a newer pick.
	 */
	private int effectGeneration=0;
	/**
	 * Rotation taps made while an effect is processing, replayed once the latest result is shown;
	 * two taps give 2, and the result ends up rotated 180 degrees further.
	 */
	private int rotatePending=0;
	private View beautyCameraLayout;
	private ImageView pocoCameraHandle;
	private RelativeLayout layoutPoco;
	private TextView pocoCameraTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imagerotate);
		res=this.getResources();
		filePath=this.getIntent().getStringExtra(EXTRA_FILE_PATH);
		QLog.kv(this, null, "filePath", filePath);
		//init file save path
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Field initializers run before onCreate, so filePathSave already holds a timestamped
			// path here. Without mounted external storage, that name is used in the app's cache
			// dir, so the source image at filePath is kept.
			filePathSave=new File(getCacheDir(), new File(filePathSave).getName()).getPath();
		}
		layoutImg=(ImageView)this.findViewById(R.id.image_rotate);
		proressBar=(ProgressBar)this.findViewById(R.id.imagerate_progressbar);
		findViewById(R.id.image_camera_ad).setOnClickListener(this);
		pocoCameraHandle=(ImageView)this.findViewById(R.id.beauty_poco_handler);
		beautyCameraLayout=this.findViewById(R.id.beauty_camera_layout);
		this.findViewById(R.id.beauty_camera_hide).setOnClickListener(this);
		layoutPoco=(RelativeLayout)findViewById(R.id.beauty_layout_poco);
		layoutPoco.setOnClickListener(this);
		layoutPoco.setClickable(false);
		// The tip view is only looked up while "hasShow" is false, so a null pocoCameraTip later
		// means the tip must not be shown.
		SharedPreferences sp=getSharedPreferences("beauty_poco_tip",Context.MODE_PRIVATE);
		if(!sp.getBoolean("hasShow", false)){
			pocoCameraTip=(TextView) findViewById(R.id.image_camera_ad_tip);
		}
		bitmapSrc=initBitmap();
		QLog.kv(this, null, "show size", bitmapSrc.getWidth()+"X"+bitmapSrc.getHeight());
		layoutImg.setImageBitmap(bitmapSrc);
		this.findViewById(R.id.sure_button).setOnClickListener(this);
		this.findViewById(R.id.back_button).setOnClickListener(this);
		pocoCameraHandle.setOnClickListener(this);
		this.findViewById(R.id.beauty_rotate).setOnClickListener(this);
		// One flag per grid entry, shared with ImageAdapter; index 0, the unfiltered source,
		// starts checked because bitmapSrc is what is shown first.
		boolean[] checkFlags=new boolean[texts.length];
		checkFlags[0]=true;
		final boolean[] checkFlag=checkFlags;
		final GridView gridView = (GridView) findViewById(R.id.gridView);
		final ImageAdapter adapter=new ImageAdapter(images,texts,checkFlag);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				//change checked img
				int childId=checkFlag.length;
				for(int i=0;i<childId;i++){
					if(i==position){
						checkFlag[i]=true;
					}else{
						checkFlag[i]=false;
					}
				}
				adapter.notifyDataSetChanged();
				//begin init effect
				final String effectName=(String) parent.getItemAtPosition(position);
				proressBar.setVisibility(View.VISIBLE);
				// Captured per job and compared on the UI thread to tell whether a newer pick has
				// superseded this one.
				final int generation=++effectGeneration;
				// Skips setting the image if release() has already recycled bitmapNow.
				final Runnable runFinishBitmap=new Runnable() {
					public void run() {
						proressBar.setVisibility(View.GONE);
						if(bitmapNow!=null && !bitmapNow.isRecycled()){
							layoutImg.setImageBitmap(bitmapNow);
						}
					}
				};
				final Runnable runProcessBitmap=new Runnable() {
					public void run() {
						// Runs on the worker thread and reads flagRotate now; taps made since
						// processing began are held in rotatePending instead.
						final Bitmap result=initEffect(position,effectName,bitmapSrc);
						ImageRotateActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// Only the latest pick is shown, and nothing after release().
								if(generation!=effectGeneration || bitmapSrc==null){
									// A discarded result is recycled because nothing else
									// references it; when a newer pick caused the discard, that
									// job hides the progress bar.
									if(result!=null){
										result.recycle();
									}
									return;
								}
								flagEffect=effectName;
								bitmapNow=result;
								// The progress bar must be hidden before replaying rotations:
								// onClickRotate re-queues while it is visible, so each pass would
								// increment rotatePending back and the loop would never end.
								runFinishBitmap.run();
								for(;rotatePending>0;rotatePending--){
									onClickRotate();
								}
							}
						});
					}
				};
				// A new thread per pick, so several may run at once; only effectGeneration decides
				// which result wins.
				new Thread(runProcessBitmap).start();
			}
		});
	}
	/**
	 * Decode width is the source width capped by the smaller of screen width and 640. A 2000px
	 * source on a 720px screen decodes at 640 and sets flagIsBitmapZoom; a 480px source decodes at
	 * 480 and sets it only if portrait.
	 */
	private Bitmap initBitmap() {
		int srcWidth=QUtil.deBounds(filePath).outWidth;
		QLog.kv(this, "initBitmap", "srcWidth", srcWidth);
		int screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		QLog.kv(this, "initBitmap", "screenWidth", screenWidth);
		if(screenWidth>MAX_IMAGE_SIDE_LENGTH){
			screenWidth=MAX_IMAGE_SIDE_LENGTH;
		}

		if(srcWidth>screenWidth){
			flagIsBitmapZoom=true;
		}else{
			screenWidth=srcWidth;
		}
		Bitmap bm=QUtil.deInSize(filePath, screenWidth, 0);
		if(bm.getHeight()>bm.getWidth()){
			flagIsBitmapZoom=true;
		}
		return bm;
	}
	/**
	 * Builds a filtered, rotated bitmap from a mutable ARGB_8888 copy, leaving the given source
	 * untouched; returns null if the source is missing or recycled. The parameter shadows the
	 * field so save can pass its own fresh decode.
	 */
	private Bitmap initEffect(int position,String effectName,Bitmap bitmapSrc) {
		flagEffect=effectName;
		Bitmap bitmapTemp;
		// Copying under the same lock as release() keeps the source from being recycled between
		// the check and the copy.
		synchronized(this){
			if(bitmapSrc==null || bitmapSrc.isRecycled()){
				return null;
			}
			bitmapTemp=bitmapSrc.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The source label, or any label not matched below, yields the plain copy (still rotated);
		// each matched branch also logs a statistics event with the current time in seconds.
		if(!effectName.equals(EFFECT_Source)){
			if(effectName.equals(EFFECT_xProIIFilter)){
				bitmapTemp=filter.xProIIFilter(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102244&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_VIVO)){
				bitmapTemp=filter.Vivo(bitmapTemp, BitmapFactory.decodeResource(res, R.drawable.effect_vivomask));
				Tongji.writeStrToFile(this, "event_id=102245&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_magickPurple)){
				Log.i("stone", "ImageRotate----magickPurple");
				bitmapTemp=filter.magickPurple(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102248&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_foodColor)){
				bitmapTemp=filter.cate(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102246&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_moreBeaute)){
				System.gc();
				bitmapTemp=filter.moreBeaute(bitmapTemp,70,70,30,70);
				Tongji.writeStrToFile(this, "event_id=102247&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_VALE)){
				bitmapTemp=filter.vale(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102249&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_studio)){
				bitmapTemp=filter.studio(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102250&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_LomoFi)){
				bitmapTemp=filter.LomoFi(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102257&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_xgreen)){
				bitmapTemp=filter.polaroid_g(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102251&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_NASH)){
				bitmapTemp=filter.nash(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102252&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_WALDEN)){
				bitmapTemp=filter.walden(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102253&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_LOMO2)){
				System.gc();
				Bitmap bm=BitmapFactory.decodeResource(res, R.drawable.effect_lomo_mask);
				// The lomo mask is doubled in size only on one device model, matched exactly on
				// Build.MODEL, before lomo2 uses it.
				if("HTC Wildfire S A510e".equals(Build.MODEL)){
					Matrix m=new Matrix();
					m.setScale(2.0f, 2.0f);
					bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), m, true);
				}
				bitmapTemp=filter.lomo2(bitmapTemp, bm);
				Tongji.writeStrToFile(this, "event_id=102254&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_TOASTER)){
				bitmapTemp=filter.toaster(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102255&event_time="+System.currentTimeMillis()/1000);
			}else if(effectName.equals(EFFECT_WBFILM)){
				bitmapTemp=filter.wbFilm(bitmapTemp);
				Tongji.writeStrToFile(this, "event_id=102256&event_time="+System.currentTimeMillis()/1000);
			}
		}
		// Applied last so the output keeps the orientation set through onClickRotate, whichever
		// filter ran.
		if(flagRotate!=0){
			Matrix m=new Matrix();
			m.setRotate(flagRotate);
			bitmapTemp=Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight(), m,true);
		}
		return bitmapTemp;
	}
	/**
	 * Thumbnails, parallel to texts by index; both hold 15 entries and the adapter counts texts,
	 * so an effect must be added to both at the same position.
	 */
	private static final int[] images={
		R.drawable.effect_pro,
		R.drawable.effect_xproiifilter,
		R.drawable.effect_vivo,
		R.drawable.effect_foodcolor_new,
		R.drawable.effect_whitening,
		R.drawable.effect_magickpurple,
		R.drawable.effect_valencia,
		R.drawable.effect_studio,
		R.drawable.effect_lightengreen2,
		R.drawable.effect_nashville,
		R.drawable.effect_walden,
		R.drawable.effect_trudirect,
		R.drawable.effect_sunset,
		R.drawable.effect_split,
		R.drawable.effect_lomofi
		};
	/**
	 * Labels shown under each thumbnail and compared with equals in initEffect, so each label is
	 * also the effect's identifier.
	 */
	private static final String 
	EFFECT_Source="原图",
	EFFECT_TOASTER="古典黄",
	EFFECT_LOMO2="文艺",
	EFFECT_xProIIFilter="胶片",
	EFFECT_VIVO="华丽重彩",
	EFFECT_foodColor="美食特效",
	EFFECT_magickPurple="魔幻紫色",
	EFFECT_moreBeaute="美白嫩肤",
	EFFECT_VALE="夏日风",
	EFFECT_studio="日系风",
	EFFECT_LomoFi="经典lomo",
	EFFECT_xgreen="小资绿",
	EFFECT_NASH="乡村",
	EFFECT_WALDEN="反转片",
	EFFECT_WBFILM="黑白纪实";
	
	/**
	 * Grid order; index 0 must stay EFFECT_Source because onCreate pre-checks index 0 as the shown
	 * unfiltered image.
	 */
	private static final String[] texts={
		EFFECT_Source,//no effect
		EFFECT_xProIIFilter,
		EFFECT_VIVO,
		EFFECT_foodColor,
		EFFECT_moreBeaute,
		EFFECT_magickPurple,
		EFFECT_VALE,
		EFFECT_studio,
		EFFECT_xgreen,
		EFFECT_NASH,
		EFFECT_WALDEN,
		EFFECT_LOMO2,
		EFFECT_TOASTER,
		EFFECT_WBFILM,
		EFFECT_LomoFi
		};
	/**
	 * Adapter over the parallel thumbnail and label arrays; checkFlag is the same array the grid
	 * listener mutates, so notifyDataSetChanged is enough to move the checkmark.
	 */
	private class ImageAdapter extends BaseAdapter{
		private int[] images;
		private String[] texts;
		private boolean[] checkFlag;
		private LayoutInflater layoutInflater=getLayoutInflater();
		public ImageAdapter(int[] images,String[] texts,boolean[] checkFlag){
			this.images=images;
			this.texts=texts;
			this.checkFlag=checkFlag;
		}
		public int getCount() {
			return texts.length;
		}

		public Object getItem(int position) {
			return texts[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through a Holder tag; visibility is set in both branches so a reused row
		 * never keeps a stale checkmark, and INVISIBLE keeps the row's layout the same either way.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.imagerotateitem, null);
				holder=new Holder();
				holder.itemImage=(ImageView)convertView.findViewById(R.id.itemImage);
				holder.itemText=(TextView)convertView.findViewById(R.id.itemText);
				holder.itemChecked=(ImageView)convertView.findViewById(R.id.itemChecked);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			
			holder.itemImage.setImageResource(images[position]);
			holder.itemText.setText(texts[position]);
			if(checkFlag[position]){
				holder.itemChecked.setVisibility(View.VISIBLE);
			}else{
				holder.itemChecked.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		class Holder{
			ImageView itemImage;
			TextView itemText;
			ImageView itemChecked;
		}
		
	}
	/**
	 * Only the positive button finishes; the negative one just closes the dialog, and nothing is
	 * saved either way.
	 */
	private void onFinish(){
		new AlertDialog.Builder(this).setMessage("返回后当前编辑内容消失")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ImageRotateActivity.this.finish();
			}
		}).setNegativeButton("取消", null).show();
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_button:
				this.onFinish();
				break;
			case R.id.sure_button:
				this.onClickSave();
				break;
			case R.id.beauty_rotate:
				this.onClickRotate();
				break;
			case R.id.beauty_poco_handler:
				// Opening the panel hides the handle and makes layoutPoco clickable, so tapping it
				// closes the panel again.
				if(beautyCameraLayout.getVisibility()==View.GONE){
					beautyCameraLayout.setVisibility(View.VISIBLE);
					pocoCameraHandle.setVisibility(View.GONE);
					layoutPoco.setClickable(true);
					if(pocoCameraTip!=null){
						pocoCameraTip.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.beauty_layout_poco:
			case R.id.beauty_camera_hide:
				if(beautyCameraLayout.getVisibility()==View.VISIBLE){
					beautyCameraLayout.setVisibility(View.GONE);
					pocoCameraHandle.setVisibility(View.VISIBLE);
					layoutPoco.setClickable(false);
					// The first close persists hasShow and nulls the field, so the tip is shown at
					// most once, here and in later launches.
					if(pocoCameraTip!=null){
						pocoCameraTip.setVisibility(View.GONE);
						pocoCameraTip=null;
						getSharedPreferences("beauty_poco_tip",Context.MODE_PRIVATE).edit().putBoolean("hasShow", true).commit();
					}
				}
				break;
			case R.id.image_camera_ad:
				// The statistics event is written whether or not a path exists.
				if(filePath!=null){
					CustomAppUtils.open(this, filePath);
				}else{
					Toast.makeText(this, "图片路径为空", Toast.LENGTH_SHORT).show();
				}
				Tongji.writeStrToFile(this, "event_id=102258&event_time="+System.currentTimeMillis()/1000);
				break;	
		}
	}
	/**
	 * Rotates the shown bitmap by 90 degrees and records it in flagRotate; 270 plus 90 wraps to 0.
	 * Without a prior effect it first copies bitmapSrc, so the source stays unrotated for later
	 * filters.
	 */
	private void onClickRotate(){
		// While an effect is being processed, rotation waits for it to finish.
		if(proressBar.getVisibility()==View.VISIBLE){
			rotatePending++;
			return;
		}
		if(bitmapNow==null || bitmapNow.isRecycled()){
			bitmapNow=bitmapSrc.copy(Bitmap.Config.ARGB_8888, true);
		}
		Matrix m=new Matrix();
		m.setRotate(90f);
		bitmapNow=Bitmap.createBitmap(bitmapNow, 0, 0, bitmapNow.getWidth(), bitmapNow.getHeight(), m, true);
		layoutImg.setImageBitmap(bitmapNow);
		flagRotate=(flagRotate+90)%360;
	}
	/**
	 * Longest side used both for the display decode and for the save re-decode.
	 */
	private static final int MAX_IMAGE_SIDE_LENGTH=640;
	/**
	 * Timestamp fixed when the activity is created, so repeated saves in one session write the
	 * same file; onCreate may move it into the cache dir.
	 */
	private String filePathSave="/sdcard/pocoPhoto/PocoPhoto/"+new Date().getTime()+".jpg";
	/**
	 * Writes the current edit on a worker thread behind a non-cancelable dialog, then starts
	 * SendBlogA with the saved path.
	 */
	private void onClickSave(){
		final ProgressDialog saveD=new ProgressDialog(this);
		saveD.setMessage("处理中...");
		saveD.setCancelable(false);
		saveD.show();
		new Thread(){
			public void run(){
				System.gc();
				Bitmap saveBitmap;
				// The display bitmap may be downscaled, so the edit is rebuilt from a new decode
				// of up to 640 per side with the recorded effect and rotation; the temporary
				// decode can be recycled because initEffect works on a copy.
				if(flagIsBitmapZoom){
					QLog.log("new Bitmap");
					Bitmap saveSrc=QUtil.deInSize(filePath, MAX_IMAGE_SIDE_LENGTH, MAX_IMAGE_SIDE_LENGTH);
					 saveBitmap=initEffect(-1, flagEffect, saveSrc);
					QUtil.recycle(saveSrc);
				}else{
					// Otherwise the shown image is written as is; bitmapNow is null only when no
					// effect or rotation was applied.
					saveBitmap=bitmapNow!=null?bitmapNow:bitmapSrc;
				}
				QLog.log(saveBitmap.getWidth()+"");
				new File(filePathSave).getParentFile().mkdirs();
				try {
					FileOutputStream out=new FileOutputStream(filePathSave);
					try {
						// JPEG quality comes from the "poco" preferences, 85 when unset.
						saveBitmap.compress(Bitmap.CompressFormat.JPEG, getSharedPreferences("poco",Context.MODE_PRIVATE).getInt("imageQuality", 85), out);
					} finally {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened, only the dialog is dismissed and the screen
					// stays.
					ImageRotateActivity.this.runOnUiThread(new Runnable(){
						public void run() {
							saveD.dismiss();
						}
					});
					return;
				}
				ImageRotateActivity.this.runOnUiThread(new Runnable(){
					public void run() {
						saveD.dismiss();
						// SendBlogA.actBeauty is given this activity before it starts.
						SendBlogA.actBeauty=ImageRotateActivity.this;
						Intent intent=new Intent(ImageRotateActivity.this,SendBlogA.class);
						intent.putExtra("imagePath", filePathSave);
						startActivity(intent);
					}
				});
				
			}
		}.start();
		
	}
	/**
	 * Bitmaps are recycled before teardown; a worker finishing later sees bitmapSrc null and
	 * discards its result.
	 */
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
	/**
	 * Recycles and clears both bitmaps under the lock shared with initEffect; a second call does
	 * nothing because both fields are then null.
	 */
	public void release(){
		synchronized(this){
			if(bitmapNow!=null && !bitmapNow.isRecycled()){
				bitmapNow.recycle();
				bitmapNow=null;
			}
			if(bitmapSrc!=null && !bitmapSrc.isRecycled()){
				bitmapSrc.recycle();
				bitmapSrc=null;
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, opens the confirmation, so holding the
		// key does not stack dialogs.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			Log.i("stone", "imageromate---------------onKeyDown-----");
			this.onFinish();
		}
		return false;
	}
	
}
