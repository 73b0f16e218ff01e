/*
 * Scales a bitmap to an exact width while keeping its aspect ratio, and recycles the original
 * whenever a new bitmap is produced.
 */
package cn.garmevio.wblog.user.img;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageCompress {
    public static Bitmap getCompressBmp(Bitmap bmpOrg,int requestWidth) {
        Bitmap newBmp=null;
        if (bmpOrg!=null){
            int width = bmpOrg.getWidth();
            int height = bmpOrg.getHeight();
            // Example: 400x300 with request 200 gives a proportion of 1.333, a new height of 150,
            // and both scale factors of 0.5. A width smaller than the request is scaled up the
            // same way.
            if (width != requestWidth) {
                float proportion = (float) width / height;// 请求压缩之前的宽高比
                int newWidth=requestWidth;
                int newheight=(int)(newWidth/proportion);
                float scaleWidth = ((float) newWidth) / width;//计算宽度压缩比
                float scaleHeight = ((float) newheight) / height;//计算高度压缩比
                Matrix matrix = new Matrix();//用矩阵进行压缩，因为矩阵可在指定的XY轴方向缩放
                matrix.postScale(scaleWidth, scaleHeight);
                newBmp = Bitmap.createBitmap(bmpOrg, 0, 0, width, height, matrix, true);//返回指定的图片构建
                // The input bitmap is recycled here, so callers must use only the returned bitmap
                // afterward. When the width already matches, the same object is returned
                // unchanged, and a null input returns null.
                if (bmpOrg!=null&&!bmpOrg.isRecycled()){
                    bmpOrg.recycle();
                }
            }else {
                return bmpOrg;
            }
        }
        return newBmp;
    }
}
