/*
 * Draws two translucent black bands over the camera preview to mask it to the chosen aspect ratio,
 * and publishes the band offsets in static fields. Csurface reads coordX and coordY when a photo
 * is taken to crop the same region, so the values reflect the last draw.
 */
package cn.garmevio.wblog.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScaleView extends View {

	private double mScaleRatio;
	private RectF rect1, rect2;
	/**
	 * Size of the unmasked middle region and the band thickness, recomputed on each draw; Csurface
	 * uses coordX and coordY.
	 */
	public static int mScaleX	= 0;
	public static int mScaleY	= 0;
	public static int coordX;
	public static int coordY;


	public ScaleView(Context context) {
		super(context);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ratios are compared exactly, so only 1 or exactly 4d/3 select the side bands.
	 */
	public void setScaleRatio(double ratio) {

		mScaleRatio = ratio;
		updateScaleRegion();
	}

	public void updateScaleRegion() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int sw		= getWidth();
		int sh		= getHeight();

		// 1:1 与 4:3 时遮住左右两侧, 其余比例遮住上下两侧
		if (mScaleRatio == 1  || mScaleRatio == 4d/3)
		{
			// Side bands e.g. for an 800x480 view at 4/3: the clear width is 640, coordX is 80,
			// and the bands cover 0..80 and 720..800.
			mScaleX	= ( int )(sh * mScaleRatio);
			coordX	= (sw - mScaleX) / 2;
			rect1 	= new RectF(0 , 0, coordX, sh);
			rect2 	= new RectF(coordX + mScaleX, 0, sw , sh);
		} else {
			// Top and bottom bands: clear height is the width times the ratio, with the rest split
			// evenly above and below.
			mScaleY = ( int )( sw * mScaleRatio );
			coordY	= (sh - mScaleY) / 2;
			rect1 	= new RectF(0 , 0, sw, coordY);
			rect2 	= new RectF(0 , coordY + mScaleY, sw , sh);
		}

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		 p.setColor(0xa0000000);
		canvas.drawRect(rect1, p);
		canvas.drawRect(rect2, p);
	}

}
