/*
 * Plays a GIF from a URL. onCreate builds a black layout in code, and a worker thread then
 * downloads the bytes and starts a GifDecoder that calls back to this activity. The decoder
 * thread's parseOk only posts messages. The main-thread handler shows frames, reschedules itself
 * with each frame's delay, and returns to frame 0 once decoding has finished. The destroyed flag,
 * set under the activity's lock, keeps late messages and a late decoder start from touching
 * released state.
 */
package cn.garmevio.stgif;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.stgif.stogif.GifAction;
import cn.garmevio.stgif.stogif.GifDecoder;
import cn.garmevio.stgif.stogif.GifFrame;


/**
 * 动态图播放:下载 extra "gifPathTranslate" 的 GIF 地址, 交给 GifDecoder 边解码边逐帧循环播放。
 * 界面在代码里搭:黑底、居中的图片、加载圈和出错提示;点一下关闭。
 */
public class GifActivity extends Activity implements GifAction
{
	public static final String EXTRA_GIF_PATH = "gifPathTranslate";

	private static final int MSG_FIRST_FRAME = 1;
	private static final int MSG_NEXT_FRAME = 2;
	private static final int MSG_FAIL = 3;

	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView tipView;
	private GifDecoder decoder;
	private int frameIndex = 0;
	private boolean playing = false;
	private volatile boolean destroyed = false;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// onDestroy removes only MSG_NEXT_FRAME, so a queued first-frame or failure message
			// can still arrive and is dropped here.
			if (destroyed) {
				return;
			}
			if (msg.what == MSG_FIRST_FRAME) {
				// parseOk sends MSG_FIRST_FRAME for frame count 1 and again on completion (-1).
				// The playing flag starts playback on whichever arrives first and ignores the
				// other.
				if (!playing) {
					playing = true;
					progressBar.setVisibility(View.GONE);
					showNextFrame();
				}
			} else if (msg.what == MSG_NEXT_FRAME) {
				showNextFrame();
			} else if (msg.what == MSG_FAIL) {
				progressBar.setVisibility(View.GONE);
				tipView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		tipView = new TextView(this);
		tipView.setText("动态图加载失败");
		tipView.setTextColor(Color.WHITE);
		tipView.setVisibility(View.GONE);
		layout.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		layout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		setContentView(layout);

		final String gifUrl = getIntent().getStringExtra(EXTRA_GIF_PATH);
		if (gifUrl == null || gifUrl.length() == 0) {
			// A missing or empty URL goes through the handler, so the failure tip shows right
			// after setContentView.
			handler.sendEmptyMessage(MSG_FAIL);
			return;
		}
		new Thread()
		{
			public void run()
			{
				byte[] data;
				try {
					data = download(gifUrl);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_FAIL);
					return;
				}
				// Shares the lock with onDestroy. Either destroyed is already set and no decoder
				// is created, or decoder is assigned before onDestroy can read it and free it.
				synchronized (GifActivity.this) {
					if (destroyed) {
						return;
					}
					decoder = new GifDecoder(data, GifActivity.this);
					decoder.start();
				}
			}
		}.start();
	}

	private static byte[] download(String url) throws Exception
	{
		return HttpManager.readAll(HttpManager.executeGet(url));
	}

	/** 解码线程回调:第一帧到了就开始播放, 一帧都没有就提示失败 */
	public void parseOk(boolean parseStatus, int frameIndex)
	{
		if (!parseStatus) {
			handler.sendEmptyMessage(MSG_FAIL);
		} else if (frameIndex == 1 || frameIndex == -1) {
			handler.sendEmptyMessage(MSG_FIRST_FRAME);
		}
	}

	/** 显示下一帧并按它的延时排下一次;下一帧还没解出时稍等, 解码完了就回到第一帧 */
	private void showNextFrame()
	{
		GifFrame frame = decoder.getFrame(frameIndex);
		if (frame == null) {
			// No frame at frameIndex yet. If decoding finished with frames, playback wraps to
			// frame 0; otherwise it polls again in 50 ms.
			if (decoder.getStatus() == GifDecoder.STATUS_FINISH && decoder.getFrameCount() > 0) {
				frameIndex = 0;
				frame = decoder.getFrame(0);
			} else {
				handler.sendEmptyMessageDelayed(MSG_NEXT_FRAME, 50);
				return;
			}
		}
		imageView.setImageBitmap(frame.image);
		frameIndex++;
		// 只有一帧时不必循环
		if (!(decoder.getStatus() == GifDecoder.STATUS_FINISH && decoder.getFrameCount() == 1)) {
			handler.sendEmptyMessageDelayed(MSG_NEXT_FRAME, frame.delay);
		}
	}

	@Override
	protected void onDestroy()
	{
		synchronized (this) {
			destroyed = true;
		}
		handler.removeMessages(MSG_NEXT_FRAME);
		// The view drops its bitmap before decoder.free recycles every frame bitmap.
		imageView.setImageBitmap(null);
		if (decoder != null) {
			decoder.free();
		}
		super.onDestroy();
	}
}
