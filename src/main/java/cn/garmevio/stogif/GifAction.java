/*
 * Callback contract reporting a parse success flag and a frame index.
 */
package cn.garmevio.stogif;

public interface GifAction
{
	public void parseOk(boolean parseStatus, int frameIndex);
}
