/*
 * Pairs a loaded bitmap with the string the save workers use as its file name stem, so that string
 * must be valid as part of a path.
 */
package cn.garmevio.blog.at;

import android.graphics.Bitmap;

/**
 * 将URL和图片以及saveURL连接起来
 * 图片已被下载完全，需要一个将其存入文件的URL
 */

public class ImgAndPath
{
	public String mStrOfUrl;
	
	/**
	 * 存放读取的bitmap
	 */
	public Bitmap mBmOfImg;
	

	///接口
	public String getUrl() 
	{
		return mStrOfUrl;
	}
	
	public void setUrl(String mStrOfUrl) 
	{
		this.mStrOfUrl = mStrOfUrl;
	}
	
	public Bitmap getImg() 
	{
		return mBmOfImg;
	}
	
	public void setImg(Bitmap mBmOfImg) 
	{
		this.mBmOfImg = mBmOfImg;
	}
	
	public ImgAndPath(String url, Bitmap bm)
	{
		mStrOfUrl = url;
		mBmOfImg = bm;
	}
}
