/*
 * Downscales bitmaps while keeping their aspect ratio. compress fits the longer side to 500 pixels
 * and writes the result as a JPEG file, and getCompressBmp scales to a requested width.
 */
package cn.garmevio.blog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompress {
	
	public static void compress(Context context,File fileDir,Bitmap bmpOrg,String fileName,int imageQuelity) throws Exception {

		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		float hw = (float) width / height;
		int newWidth = 0;
		int newheight = 0;
		// A 1000x600 image gives hw about 1.667 and 500x300; 600x1000 gives hw 0.6 and 300x500. A
		// square takes the else branch and becomes 500x500, and smaller images are enlarged.
		if (width > height) {
			newWidth = 500;// 设置新的图片宽度（按比例）
			newheight = (int) (newWidth / hw);
		} else {
			newheight = 500;
			newWidth = (int) (newheight * hw);
		}
		float sw = ((float) newWidth) / width;// 计算缩放比例
		float sh = ((float) newheight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(sw, sh);// 设置缩放比例
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height, matrix, true);

		File file = new File(fileDir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		// The file in fileDir is created or overwritten, and the stream is closed in finally even
		// if compress throws.
		try {
			resizeBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuelity, out);
			out.flush();
		} finally {
			out.close();
		}
	}
	
	/**
	 * Null input returns null. For 800x400 with requestWidth 400, hw is 2 and the result is
	 * 400x200.
	 */
	public static Bitmap getCompressBmp(Bitmap bmpOrg,int requestWidth){
		Bitmap bitmap=null;
		if(bmpOrg!=null){
			int width = bmpOrg.getWidth();
			int height = bmpOrg.getHeight();
			if(width!=requestWidth){
				float hw = (float) width / height;
				int newWidth = 0;
				int newheight = 0;
				newWidth = requestWidth;
				newheight = (int) (newWidth / hw);
				float sw = ((float) newWidth) / width;// 计算缩放比例
				float sh = ((float) newheight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(sw, sh);// 设置缩放比例
				// 建立新的bitmap，其内容是对原bitmap的缩放后的图
				bitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height, matrix, true);
				// The source is recycled after scaling, so callers must not use bmpOrg again; when
				// the width already matches, the same object is returned unrecycled.
				if(!bmpOrg.isRecycled()){
					bmpOrg.recycle();
				}
			}else{
				bitmap=bmpOrg;
			}

		}
		return bitmap;
	}
}
