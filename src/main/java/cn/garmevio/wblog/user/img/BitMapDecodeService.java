/*
 * Decodes an image stream at reduced resolution. It reads only the dimensions from the first
 * stream, picks a power-of-two sample size from the requested width, and then decodes the second
 * stream with that size, returning null if anything throws.
 */
package cn.garmevio.wblog.user.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap的压缩解码方案
 * 在使用Bitmap之前需要对Bitmap作高效处理，因为Android对单个应用程序分配的内存大小是有限的，
 * 图片尺寸过大的话容易出现内存溢出，压缩了可以避免此类错误抛出
 *
 */
public class BitMapDecodeService {

    /**
     * 先读取尺寸，再按2的倍数采样解码
     *
     * @param fileInputStream1
     * @param fileInputStream2
     * @param requestWidth     设置图片压缩后的宽度
     */
    public Bitmap decodeStream(
            InputStream fileInputStream1, InputStream fileInputStream2, int requestWidth) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            BitmapFactory.decodeStream(fileInputStream1, null, o);
            final int REQUIRED_SIZE = requestWidth;
            int width_tmp = o.outWidth, hight_tmp = o.outHeight;

            fileInputStream1.close();

            int scale = 1;

            // Halves both sides while each half stays at least the request. For example, 1000x800
            // with request 200 goes to 500x400 (scale 2), then 250x200 (scale 4), and then stops
            // because 125 < 200. The height is compared with the same width value.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || hight_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                hight_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // inSampleSize 4 decodes every fourth pixel in each direction, so the example yields
            // about 250x200, which is still at least as wide as requested.
            bm = BitmapFactory.decodeStream(fileInputStream2, null, o2);

            fileInputStream2.close();
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }

}
