/*
 * Draws a head thumbnail that fills its fixed square with a centre-cropped copy of the set bitmap.
 * setImageBitmap stores the bitmap and invalidates. Each onDraw then picks a cover scale, crops
 * the middle of the source, scales it and paints it through a shader into a rectangle inset one
 * pixel from each edge. When no bitmap is set, onDraw paints nothing.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 *  用户头像自定义控件。
 *  功能说明：
 *          1、根据所传入的图像动态产生一个裁剪后的位图，使Image处于最中间，裁出多余的边。
 *          2、Image与边界之间留出有1像素的间距。
 *          3、显示模式为灰色底色。显示宽高是根据设置尺寸由Utils.getRealPixel2去适配分辨率大小。
 */
public class AtUserHeadThumb extends View{
    protected Bitmap mBitmap = null;

    public AtUserHeadThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public AtUserHeadThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AtUserHeadThumb(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
        invalidate();
    }
    public void setImageBitmap(int resId)
    {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas, which
        // smooths the scaled image.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int sw = this.getWidth();
        int sh = this.getHeight();

        //画底色
        Paint paint = new Paint();
        paint.setColor(0xff9d9d9d);
        paint.setStyle(Paint.Style.FILL);

        //计算居中模式
        if(mBitmap != null)
        {
            // Cover scale: start from the width ratio, and switch to the height ratio if the width
            // ratio leaves the image shorter than the view. Example: an 80x80 view and a 200x100
            // bitmap give 0.4; 100*0.4=40<80, so the scale becomes 0.8.
            float scale = ((float)sw)/mBitmap.getWidth();
            if(mBitmap.getHeight() * scale < sh)
            {
                scale = ((float)sh)/mBitmap.getHeight();
            }

            //生成图
            int tempW = (int)Math.ceil((float)sw/scale);
            int tempH = (int)Math.ceil((float)sh/scale);
            // This is the source region that maps onto the view, clamped to the bitmap; in the
            // example it is ceil(80/0.8)=100 by 100, which fits the 200x100 bitmap.
            if(tempW < 0)
                tempW = 0;
            if(tempW > mBitmap.getWidth())
                tempW = mBitmap.getWidth();
            if(tempH < 0)
                tempH = 0;
            if(tempH > mBitmap.getHeight())
                tempH = mBitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            // The offsets centre the region, here x=(200-100)/2=50 and y=0, and the matrix scales
            // the 100x100 crop down to 80x80.
            Bitmap tempBmp = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth () - tempW) / 2, (mBitmap.getHeight () - tempH) / 2, tempW, tempH, m, true);

            //画成矩形
            Path path = new Path();
            // The shader draws the bitmap from the canvas origin, and this path leaves one
            // unpainted pixel on every side.
            path.addRect(new RectF(1, 1, sw - 1, sh - 1), Path.Direction.CW);
            BitmapShader tempShader = new BitmapShader(tempBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(tempShader);
            canvas.drawPath(path, paint);

        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed at the 80 value passed through Utils.getRealPixel2, and the parent's
        // measure specs are ignored.
        setMeasuredDimension(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
    }
}
