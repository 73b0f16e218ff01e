/*
 * Draws the zoom slider's ball on a vertical track, centred across the view's width at currentY.
 * Its height is kept within the track ends that CameraMain holds.
 */
package cn.garmevio.wblog.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.garmevio.wblog.R;

/**
 * 变焦滑块的圆球:在 CameraMain.drawHeightMin..drawHeightMax 的轨道上, 画在 currentY 处, 水平居中。
 * CameraMain 的触摸监听写 currentY 再 invalidate。新建时在轨道底部(变焦 0)。
 */
public class DrawView extends View {

	/**
	 * Callers may write values beyond the track ends, because onDraw clamps a copy and leaves this
	 * field unchanged.
	 */
	public float currentY;
	private Bitmap mBall;
	private Paint mPaint = new Paint();

	public DrawView(Context context) {
		super(context);
		currentY = CameraMain.drawHeightMax;
		mBall = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_seekbar_progress_ball);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffffffff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆球不越出轨道两端
		float y = Math.max(CameraMain.drawHeightMin, Math.min(CameraMain.drawHeightMax, currentY));
		float x = getWidth() / 2f;
		if (mBall != null) {
			// The offset by half the bitmap size puts the bitmap's centre on (x, y). For example,
			// a 40 px ball in a 100 px wide view starts at x = 30.
			canvas.drawBitmap(mBall, x - mBall.getWidth() / 2f, y - mBall.getHeight() / 2f, mPaint);
		} else {
			// 没有圆球图片时画一个白色圆点
			canvas.drawCircle(x, y, CameraMain.dip2px(getContext(), 10), mPaint);
		}
	}
}
