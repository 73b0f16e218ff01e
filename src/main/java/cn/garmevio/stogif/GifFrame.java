/*
 * Holds one frame bitmap with its delay; nextFrame lets frames form a chain.
 */
package cn.garmevio.stogif;

import android.graphics.Bitmap;

public class GifFrame
{
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;

	public GifFrame(Bitmap im, int del)
	{
		image = im;
		delay = del;
	}
}
