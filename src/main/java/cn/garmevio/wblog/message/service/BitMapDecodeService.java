/*
 * Decodes an image from two streams of the same data. It first reads only the size, then decodes
 * the image downsampled by the largest power of two that keeps both sides at least reqSize.
 */
package cn.garmevio.wblog.message.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitMapDecodeService {
	/**
	 * 处理进过流传来的图片数据
	 * @param in1 做边界调整，不占内存
	 * @param in2 真实二进制图片
	 * @param reqSize 图片宽高参数，传返回的图片宽高值
	 * @return 解码后的图片,失败返回null
	 */
	public  Bitmap decodeStream(InputStream in1, InputStream in2, int reqSize)
	{
		Bitmap bmp = null;
		try
		{
			if (in1 != null && in2 != null)
			{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in1,null,opt);
					
					int REQUIRED_SIZE = reqSize;
					
					 //原图像宽和高
				    int width_tmp = opt.outWidth, hight_tmp = opt.outHeight;
				    in1.close();
				    // Halves while both halves stay at least reqSize. A 1600 by 1200 image with
				    // reqSize 300 goes to 800 by 600, then 400 by 300, then stops because 200 is
				    // below 300, giving inSampleSize 4.
				    int inSampleSize = 1;
				    
				    //缩放
				    while(true)
				    {
				        if(width_tmp / 2 < REQUIRED_SIZE || hight_tmp / 2 < REQUIRED_SIZE)
				        {
				        	break;
				        }
				        else
				        {
				        	 width_tmp /= 2;
							 hight_tmp /= 2;
							 inSampleSize *= 2;
				        }
				    }
				    
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = inSampleSize;
					bmp = BitmapFactory.decodeStream(in2, null, opts);
					in2.close();
			}
		}catch(Exception e)
		{
			// Any exception, such as an unreadable stream, yields null.
			bmp = null;
		}
		return bmp;
	}
}
