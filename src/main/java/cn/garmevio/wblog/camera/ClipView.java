/*
 * Loads an image file on a worker thread, shows it fitted and centred in this view under a
 * fixed-ratio crop frame, lets the user drag or pinch-zoom the image beneath that frame, and on
 * request cuts the framed part out of a fresh decode of the file. setImage fills mBitmap, then
 * calls selectScale on the context as a ClipActivity on the UI thread. updateClipRegion runs from
 * onSizeChanged, setClipRatio and the rotate methods. It sets the displayed image rectangle
 * (mBmpX/Y/W/H) and the frame (mClipX/Y/W/H), which onDraw, dispatchTouchEvent and createBitmap
 * all read. createBitmap turns the frame into fractions of the displayed image and hands the
 * cropped bitmap to the listener through mHandler.
 */
package cn.garmevio.wblog.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClipView extends View
{
	/**
	 * Receives the cropped bitmap from createBitmap; the call is posted through mHandler, so it
	 * runs on the thread that built the view.
	 */
	public interface OnCreateBitmapListener
	{
		public void onCreateBitmap(Bitmap bmp);
	}
	protected Bitmap mBitmap;

	/**
	 * Frame width over height; updateClipRegion may overwrite it with its reciprocal, and later
	 * calls start from that stored value.
	 */
	private double mClipRatio = 1.3333333333333333;
	/**
	 * Crop frame in view pixels, centred in the view by updateClipRegion.
	 */
	private int mClipX = 0, mClipY = 0, mClipW = 0, mClipH = 0;
	/**
	 * Displayed image rectangle in view pixels; a drag moves X/Y and a pinch changes W/H.
	 */
	private int mBmpW, mBmpH, mBmpX, mBmpY;
	/**
	 * Last touch point, so each move event yields a drag delta.
	 */
	private float mPreX = 0, mPreY = 0;
	/**
	 * Set after the first two-finger move has stored a baseline spread; cleared on ACTION_DOWN so
	 * a new pinch does not jump.
	 */
	private boolean mInflating = false;
	/**
	 * mPreOffset is the last finger spread; mRefBmpW is the fitted width, which is the smallest
	 * zoom allowed.
	 */
	private int mPreOffset = 0, mRefBmpW = 0;
	/**
	 * Rotation in degrees: read from the JPEG first, changed by 90 per rotate call, and applied
	 * again to the fresh decode in createBitmap.
	 */
	private int mAngle = 0;
	private boolean mInitialized = false;
	private String mPic;
	private OnCreateBitmapListener mCreateBitmapListener = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that constructs the
	 * view.
	 */
	private Handler mHandler = new Handler();
    private Context context;

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
	}

	public ClipView(Context context) {
		super(context);
        this.context = context;
	}

	/**
	 * Shows a spinner, then on a background thread decodes, scales and stores the image; if
	 * decoding fails only the dialog is dismissed and mBitmap is left as it was.
	 */
	public void setImage(String pic)
	{
		mProgressDialog = ProgressDialog.show(getContext(), "", "正在载入图片...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mPic = pic;
		Thread thread = new Thread()
		{
			public void run()
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth/outHeight without pixels, so the sample size
				// can be chosen before the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mPic, opts);
				
				// 计算合适的缩放值
    			opts.inSampleSize = Utils.computeSampleSize(opts.outWidth, opts.outHeight);
    			opts.inJustDecodeBounds = false;
    			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// 尝试读入缩放图片
				Bitmap bmp = Utils.decodeFile(mPic, opts);
				if (bmp == null)
				{
					post(new Runnable()
					{
						public void run()
						{
							mProgressDialog.dismiss();
						}
					});
					return;
				}
				
				// Only recorded here; the preview is not rotated by it.
				mAngle = Utils.getJpgRotation(mPic);
	
				System.gc();
				// 对图片进行缩放
				bmp = Utils.scaleBitmap(bmp, Utils.getScreenW());
				// The copy gives a mutable ARGB_8888 bitmap, and the scaled source is recycled
				// right after.
				mBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
				bmp.recycle();
				System.gc();
				// post runs on the UI thread, where the activity call and the dialog dismissal
				// belong.
				post(new Runnable()
				{
					public void run()
					{
						((ClipActivity)context).selectScale("");
						mProgressDialog.dismiss();
					}
				});
			}
		};
		thread.start();
	}

	public void setClipRatio(double r)
	{
		mClipRatio = r;
		// Has no visible effect until the view is sized and a bitmap is loaded.
		updateClipRegion();
	}

	//生成剪切图片，这个是一个耗时操作
	public void createBitmap(OnCreateBitmapListener l)
	{
		mProgressDialog = ProgressDialog.show(getContext(), "", "正在处理图片...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mCreateBitmapListener = l;
		// The preview is freed before the full-size decode; with no preview loaded, the dialog
		// closes and the listener is never called.
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		else
		{
			mProgressDialog.dismiss();
			return;
		}
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				if(mPic != null && mPic.length() > 0)
				{
					// Decodes the file again with the frame ratio and the configured output size,
					// then rotates by mAngle to match what the user saw.
					mBitmap = Utils.decodeFileWithRatio(mPic, mClipRatio, Configure.getConfigInfo().nPhotoSize);
					if(mBitmap == null)
					{
						post(new Runnable()
						{
							public void run()
							{
								mProgressDialog.dismiss();
							}
						});
						return;
					}
					Matrix matrix = new Matrix();
					matrix.postRotate(mAngle);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
				}

				// Frame as fractions of the displayed image: with mBmpX=0, mBmpW=600, mClipX=150
				// and mClipW=300, x1=0.25 and rw=0.5, giving x=500 and w=1000 on a 2000-pixel-wide
				// decode.
				double x1 = (mClipX - mBmpX) / (double)mBmpW;
				double rw = mClipW / (double)mBmpW;
				double y1 = (mClipY - mBmpY) / (double)mBmpH;
				double rh = mClipH / (double)mBmpH;
				int bmpW = mBitmap.getWidth(), bmpH = mBitmap.getHeight();
				int x = (int)(bmpW * x1), y = (int)(bmpH * y1);
				int w = (int)Math.ceil(bmpW * rw), h = (int)Math.ceil(bmpH * rh);
				// These clamps keep the rectangle inside the bitmap, which Bitmap.createBitmap
				// requires.
				if(x < 0) x = 0;
				if(y < 0) y = 0;
				if(y + h > bmpH) h = bmpH - y;
				if(x + w > bmpW) w = bmpW - x;

				// Scales so the shorter side becomes nPhotoSize and never enlarges: at 640, a
				// 1000x750 cut gets 640/750≈0.853, while a 500-pixel short side gives 1.28, capped
				// to 1.
				float scale = Configure.getConfigInfo().nPhotoSize / (float)(w > h? h : w);
				if(scale > 1.0f)
				{
					scale = 1.0f;
				}

				Matrix m = new Matrix();
				m.postScale(scale, scale);
				Log.i("test", "rect x:" + x + " y:" + y + " w:" + w + " h:" + h);
				Bitmap bitmap = Bitmap.createBitmap(mBitmap, x, y, w, h, m, false);
				mBitmap = bitmap;
				mProgressDialog.dismiss();

				// The result also stays in mBitmap, so the view keeps showing the cropped image.
				if (mCreateBitmapListener != null)
				{
					mHandler.post(new Runnable()
					{
						public void run()
						{
							mCreateBitmapListener.onCreateBitmap(mBitmap);
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * After this, onDraw and touch handling do nothing until a new image is loaded.
	 */
	public void clear()
	{
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

	/**
	 * Fits the image inside the view (natural size if it is smaller on both axes), then sizes the
	 * frame to fill the image's limiting side. Example: view 720x1000, bitmap 1440x1080, ratio
	 * 1.0, so r1=1.333 > r2=0.72, the image is 720x540 at y=230, and the frame is 540x540 at
	 * (90,230).
	 */
	private void updateClipRegion()
	{
		if (!mInitialized || mBitmap == null)
		{
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int bmpW = mBitmap.getWidth();
		int bmpH = mBitmap.getHeight();

		float r1 = bmpW / (float)bmpH;
		float r2 = w / (float)h;
		
		// Captured before any overwrite, so both branches below assign the reciprocal of the
		// incoming ratio.
		double mRotateRatio = 1 / mClipRatio;

		if (bmpW < w && bmpH < h)
		{
			mBmpW = bmpW;
			mBmpH = bmpH;
		}
		else if (r1 > r2)
		{
			mBmpW = w;
			mBmpH = (int)(w / r1);
		}
		else
		{
			mBmpH = h;
			mBmpW = (int)(h * r1);
		}
		mBmpX = (w - mBmpW) / 2;
		mBmpY = (h - mBmpH) / 2;
		mRefBmpW = mBmpW;


		//处理宽>高、1:1图片
		if(mClipRatio < 1.0)
		{
			mClipRatio = mRotateRatio;
		}
		
		if(mBmpW == mBmpH && mAngle % 180 != 0)
		{
			mClipRatio = mRotateRatio;
		}

		// For a portrait image it inverts whatever value the steps above left, so the frame's long
		// side follows the image's long side.
		if(r1 < 1)
		{
			mClipRatio = 1/mClipRatio;
		}

		float r3 = (float)mClipRatio;
		if (r1 < r3)
		{
			mClipW = mBmpW;
			mClipH = (int)(mBmpW / r3);
		}
		else
		{
			mClipH = mBmpH;
			mClipW = (int)(mBmpH * r3);
		}
		// The frame is centred on the view; it sits on the image only while the image is centred
		// too, as it is right after this fit.
		mClipX = (w - mClipW) / 2;
		mClipY = (h - mClipH) / 2;

		// The dialog is dismissed here as well as in setImage.
		invalidate();
		mProgressDialog.dismiss();
	}

	/**
	 * Draws the bitmap stretched into the displayed rectangle, darkens the area around the frame
	 * with a translucent fill, and outlines the frame.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap == null)
		{
			return;
		}
		int sw = getWidth();
		int sh = getHeight();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// Adds antialiasing and bitmap filtering so the scaled image looks smoother.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
			new Rect(mBmpX, mBmpY, mBmpX + mBmpW, mBmpY + mBmpH), paint);

		// Mask
		paint.setColor(0x50000000);

		Paint paint_white = new Paint();
		paint_white.setStyle(Paint.Style.STROKE);
		
		paint_white.setColor(Color.rgb(0x8b, 0x10, 0x01));
		
		// Left and right strips run full height; the top and bottom strips cover only the frame's
		// columns, so the four tile without overlap.
		RectF rect1 = new RectF(0, 0, mClipX, sh);
		RectF rect2 = new RectF(mClipX + mClipW, 0, sw, sh);
		RectF rect3 = new RectF(mClipX, 0, mClipX + mClipW, mClipY);
		RectF rect4 = new RectF(mClipX, mClipY + mClipH, mClipX + mClipW, sh);
		RectF rect5 = new RectF(mClipX, mClipY, mClipX + mClipW, mClipY + mClipH);

		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);
		canvas.drawRect(rect3, paint);
		canvas.drawRect(rect4, paint);
		canvas.drawRect(rect5, paint_white);
	}

	/**
	 * One finger drags the image, clamped so the frame stays on it: frame x 90, width 540 and
	 * image width 720 allow mBmpX from -90 to 90.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (mBitmap == null)
		{
			return super.dispatchTouchEvent(event);
		}
		int act = event.getAction();
		float x = event.getX(), y = event.getY();
		if (act == MotionEvent.ACTION_DOWN)
		{
			mInflating = false;
		}
		if (act == MotionEvent.ACTION_MOVE)
		{
			int pcount = event.getPointerCount();
			if (pcount == 1) // Drag
			{
				int ox = (int)(x - mPreX), oy = (int)(y - mPreY);
				mBmpX += ox;
				mBmpY += oy;
				if (mBmpX > mClipX)
				{
					mBmpX = mClipX;
				}
				if (mBmpX < mClipX - mBmpW + mClipW)
				{
					mBmpX = mClipX - mBmpW + mClipW;
				}
				if (mBmpY > mClipY)
				{
					mBmpY = mClipY;
				}
				if (mBmpY < mClipY - mBmpH + mClipH)
				{
					mBmpY = mClipY - mBmpH + mClipH;
				}
			}
			else // Inflating
		    {
				int x1 = (int)event.getX(0), y1 = (int)event.getY(0);
				int x2 = (int)event.getX(1), y2 = (int)event.getY(1);
				// The spread is the larger of the horizontal and vertical finger distances.
				int xoffset = Math.abs(x1 - x2);
				int yoffset = Math.abs(y1 - y2);
				int offset = 0;
				if(xoffset > yoffset)
				{
					offset = xoffset;
				}
				else
				{
					offset = yoffset;
				}
				if (mInflating)
				{
					// A spread change adds to the width, and height follows the bitmap aspect.
					// Growing by 40 on a 1440x1080 bitmap moves mBmpX by -20 and mBmpY by
					// -(1080*40/1440/2)=-15, zooming about the centre; the width never drops below
					// mRefBmpW.
					int inc = offset - mPreOffset;
					int bmpW = mBmpW + inc;
					if (bmpW < mRefBmpW)
					{
						bmpW = mRefBmpW;
					}
					else
					{
						mBmpX -= inc / 2;
						mBmpY -= mBitmap.getHeight() * inc / mBitmap.getWidth() / 2;
					}
					mBmpH =  mBitmap.getHeight() * bmpW / mBitmap.getWidth();
					mBmpW = bmpW;
				}
				if (!mInflating)
				{
					mInflating = true;
				}
				mPreOffset = offset;
			}
			invalidate();
		}
		// Stored on every event, DOWN included, so the first drag delta is measured from the
		// touch-down point.
		mPreX = x;
		mPreY = y;

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mInitialized = true;
		// A clickable view consumes ACTION_DOWN, so the following move events keep arriving here.
		setClickable(true);

		// Only recomputes when a bitmap exists and both sides are non-zero.
		if (mBitmap != null && w != 0 && h != 0)
		{
			updateClipRegion();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Rotates the preview by -90 degrees with filtering; Java's % keeps the sign, so -360 becomes
	 * 0 and -90 stays -90. The frame is then refitted.
	 */
	protected void rotateLeft()
	{
		if (mBitmap != null)
		{
			int x = mBitmap.getWidth(), y = mBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			mAngle -= 90;
			mAngle %= 360;
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, x, y, matrix, true);
			updateClipRegion();
			System.gc();
		}
	}

	/**
	 * Mirror of rotateLeft with +90 degrees.
	 */
	protected void rotateRight()
	{
		if (mBitmap != null)
		{
			int x = mBitmap.getWidth(), y = mBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			mAngle += 90;
			mAngle %= 360;
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, x, y, matrix, true);
			updateClipRegion();
			System.gc();
		}
	}

	/**
	 * Returns a label for the nearest of five aspect ratios, with ties going to the earlier one; a
	 * 1.5 ratio is 0.167 from 4:3 and 0.278 from 16:9, so it yields "4_3".
	 */
	private String getBmpScale(Bitmap bmp)
	{
		String m_imgScale = null;
		float scale = (float)bmp.getWidth() / bmp.getHeight();
		final float s1 = Math.abs(scale - 1.0f);
		final float s2 = Math.abs(scale - 1.333333334f);
		final float s3 = Math.abs(scale - 1.777777778f);
		final float s4 = Math.abs(scale - 0.75f);
		final float s5 = Math.abs(scale - 0.5625f);
		scale = Math.min(Math.min(Math.min(Math.min(s1, s2), s3), s4), s5);
		if (s1 == scale) m_imgScale = "1_1";
		else if (s2 == scale) m_imgScale = "4_3";
		else if (s3 == scale) m_imgScale = "16_9";
		else if (s4 == scale) m_imgScale = "3_4";
		else m_imgScale = "9_16";

		return m_imgScale;
	}
}
