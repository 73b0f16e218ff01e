/*
 * Scales bitmaps while keeping their aspect ratio. compress fits the longer side to 500 pixels and
 * writes the result as a JPEG file in the given directory, leaving the source bitmap to the
 * caller. getCompressBmp scales to a requested width and recycles the source once a new bitmap
 * exists. Both methods build a scale Matrix and pass it to Bitmap.createBitmap with filtering on,
 * and they share no state.
 */
package cn.garmevio.wblog.user.blogutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 缩小图片拉
 */
public class ImageCompress {

    public static void compress(Context context,File cacheDir,
                                Bitmap bmpOrg,String filename,int imageQuelity) throws Exception{
        // 获得图片的宽高
        int width = bmpOrg.getWidth();
        int height = bmpOrg.getHeight();

        // 宽高比
        float ratio=(float) width / height;
        //设置新的图片的大小
        int newWidth = 500,newheight;
        // A landscape image fixes width at 500 and derives height: 1000x800 gives ratio 1.25 and
        // height 400. A square or portrait image fixes height: 600x900 gives width
        // (int)(500*0.667) = 333. Smaller images are enlarged the same way.
        if(width > height){
            newWidth=500;
            newheight=(int)(newWidth / ratio);
        }else{
            newheight=500;
            newWidth=(int)(newheight * ratio);
		}
        // 计算压缩的比?
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newheight) / height;

        // For 1000x800 both factors are 0.5, so the whole source is drawn at half size.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 压缩后的图
        Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
                matrix, true);

        File myCaptureFile = new File(cacheDir,filename);

        // The stream is closed in finally even if compress throws, and an existing file with this
        // name is overwritten.
        FileOutputStream out = new FileOutputStream(myCaptureFile);
        try {
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG,imageQuelity, out);
        } finally {
            out.close();
        }
    }

    public static Bitmap getCompressBmp(Bitmap bmpOrg,int requestWidth){
        Bitmap bmp=null;
        if(bmpOrg !=null){
            int width=bmpOrg.getWidth();
            int height=bmpOrg.getHeight();
            // When the width already matches, the same object is returned and nothing is recycled.
            if(width!=requestWidth){
                // 宽高比
                float ratio=(float) width / height;
                //设置新的图片的大小
                int newWidth = requestWidth,newheight;

                // For 800x600 with requestWidth 400, the ratio is 1.333 and the height is 300.
                newheight=(int)(newWidth / ratio);

                // 计算压缩的比?
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newheight) / height;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 压缩后的图
                bmp = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
                        matrix, true);

                // The source is recycled here, so callers must not draw bmpOrg after a scaled copy
                // is returned.
                if(!bmpOrg.isRecycled()){
                    bmpOrg.recycle();
                }
            }else{
                bmp=bmpOrg;
            }
        }
        // A null input gives null.
        return bmp;
    }
}
