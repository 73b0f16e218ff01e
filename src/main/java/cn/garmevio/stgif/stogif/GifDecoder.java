/*
 * Decodes a GIF on its own thread. run calls readStream, which checks the header, reads the
 * logical screen and global palette, and dispatches each block. Graphic control extensions set
 * dispose, transparency and delay for the next image. readImage LZW-decodes the image's palette
 * indices into pixels, composites them onto the shared image canvas, and snapshots the canvas as a
 * new Bitmap frame. Frames form a singly linked list that is appended under the object lock, so
 * getFrame can read it from the UI thread while decoding continues. free sets stopped and recycles
 * every frame; readImage checks stopped again under the same lock before linking a frame.
 */
package cn.garmevio.stgif.stogif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF 解码线程(GIF87a/89a):每读完一帧就合成整幅画面, 以 GifFrame 接到帧链上并回调
 * action.parseOk(true, 已解出的帧数);全部读完回调 parseOk(true, -1), 一帧都解不出时回调 parseOk(false, -1)。
 * 处理全局/局部调色板、LZW 压缩数据、隔行扫描、透明色、帧延时和各帧的处置方式(disposal)。
 */
public class GifDecoder extends Thread
{
	public static final int STATUS_PARSING = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_FINISH = -1;

	private static final int MAX_CODES = 4096;

	private InputStream in;
	private GifAction action;
	/**
	 * Read by the UI thread without the lock, hence volatile.
	 */
	private volatile int status = STATUS_PARSING;
	private volatile boolean stopped = false;

	/** 逻辑画面的宽高 */
	public int width;
	public int height;

	private GifFrame firstFrame;
	private GifFrame lastFrame;
	private int frameCount;

	private int[] gct;
	private int bgColor;
	private int[] image; // 当前合成的画面
	private int[] savedImage; // 处置方式 3 要恢复的画面

	// 图形控制扩展, 对下一帧有效
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;
	// 上一帧的处置方式与区域
	private int lastDispose;
	private int lastX, lastY, lastW, lastH, lastBgColor;

	private byte[] block = new byte[256];
	private boolean blockEnded; // 刚读到数据块结束符(长度 0 的块)
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;
	private byte[] pixels;

	public GifDecoder(byte[] data, GifAction action)
	{
		this(new ByteArrayInputStream(data), action);
	}

	public GifDecoder(InputStream is, GifAction action)
	{
		this.in = new BufferedInputStream(is);
		this.action = action;
	}

	public void run()
	{
		try {
			readStream();
		} catch (Exception e) {
			e.printStackTrace();
			status = STATUS_FORMAT_ERROR;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		// After free, no parseOk callbacks are made.
		if (stopped) {
			return;
		}
		// 文件不完整但已有帧时照样播放已解出的帧
		if (frameCount > 0) {
			status = STATUS_FINISH;
			action.parseOk(true, -1);
		} else {
			status = STATUS_FORMAT_ERROR;
			action.parseOk(false, -1);
		}
	}

	public int getStatus()
	{
		return status;
	}

	public synchronized int getFrameCount()
	{
		return frameCount;
	}

	/** 第 n 帧(从 0 起), 还没解出时为 null */
	public synchronized GifFrame getFrame(int n)
	{
		GifFrame f = firstFrame;
		// Walks the list from the head, giving null once n passes the frames linked so far.
		for (int i = 0; f != null && i < n; i++) {
			f = f.nextFrame;
		}
		return f;
	}

	/** 停止解码并回收所有帧 */
	public synchronized void free()
	{
		stopped = true;
		for (GifFrame f = firstFrame; f != null; f = f.nextFrame) {
			if (f.image != null && !f.image.isRecycled()) {
				f.image.recycle();
			}
		}
		firstFrame = lastFrame = null;
		frameCount = 0;
	}

	private void readStream() throws IOException
	{
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		// Only the first three bytes are checked; the version bytes are read but ignored.
		if (!id.toString().startsWith("GIF")) {
			throw new IOException("not a GIF");
		}
		// 逻辑画面描述
		width = readShort();
		height = readShort();
		int packed = read();
		int bgIndex = read();
		read(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			// The table size is 2 << (packed & 7): 7 gives 256 entries and 0 gives 2.
			// readColorTable always allocates 256 slots, so any bgIndex byte fits.
			gct = readColorTable(2 << (packed & 7));
			bgColor = gct[bgIndex];
		}
		image = new int[width * height];
		while (!stopped) {
			int code = read();
			if (code == 0x2C) { // 图像
				readImage();
			} else if (code == 0x21) { // 扩展
				int label = read();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skip();
				}
			} else if (code == 0x3B) { // 结束
				return;
			} else if (code != 0) {
				throw new IOException("bad block " + code);
			}
		}
	}

	private void readGraphicControl() throws IOException
	{
		read(); // 块长 4
		int packed = read();
		// Disposal sits in bits 2-4. For example, packed 0x09 gives dispose 2 with transparency
		// on.
		dispose = (packed & 0x1c) >> 2;
		if (dispose == 0) {
			dispose = 1; // 未指定时按保留处理
		}
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // 结束符
	}

	private void readImage() throws IOException
	{
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null) {
			throw new IOException("no color table");
		}
		if (transparency) {
			// The palette is cloned so marking the transparent entry as 0 does not change the
			// shared global table for later frames. drawFrame skips colour 0.
			act = act.clone();
			if (transIndex < act.length) {
				act[transIndex] = 0;
			}
		}
		decodeImageData(iw * ih);
		// If LZW stopped at an end code or a full pixel count before reading the terminator, skip
		// consumes the remaining sub-blocks so the next block byte is read in sync.
		if (!blockEnded) {
			skip();
		}
		drawFrame(act, ix, iy, iw, ih, interlace);
		// 帧延时 0 或太短时按 100 毫秒播放, 和常见浏览器一样
		Bitmap bm = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
		int count;
		synchronized (this) {
			if (stopped) {
				bm.recycle();
				return;
			}
			GifFrame frame = new GifFrame(bm, delay < 20 ? 100 : delay);
			if (firstFrame == null) {
				firstFrame = frame;
			} else {
				lastFrame.nextFrame = frame;
			}
			lastFrame = frame;
			count = ++frameCount;
		}
		action.parseOk(true, count);
		// These are recorded only after the frame is linked, so drawing the next image first
		// disposes of this image's area.
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		lastBgColor = bgColor;
		// Reset so that an image without its own control extension is not given the previous
		// extension's values.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** 先按上一帧的处置方式处理画面, 再把本帧的像素画上去(透明色不画) */
	private void drawFrame(int[] act, int ix, int iy, int iw, int ih, boolean interlace)
	{
		// Disposal 3 restores the canvas saved just before the previous frame was drawn.
		if (lastDispose == 3 && savedImage != null) {
			System.arraycopy(savedImage, 0, image, 0, image.length);
		} else if (lastDispose == 2) {
			// Disposal 2 clears the previous frame's rectangle, clipped to the canvas. It uses 0
			// when the current frame has transparency and the background colour otherwise.
			int c = transparency ? 0 : lastBgColor;
			for (int y = lastY; y < Math.min(height, lastY + lastH); y++) {
				for (int x = lastX; x < Math.min(width, lastX + lastW); x++) {
					image[y * width + x] = c;
				}
			}
		}
		if (dispose == 3) {
			// The snapshot is taken after disposal but before drawing, so restoring it later
			// undoes exactly this frame.
			savedImage = image.clone();
		}
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				// 隔行:第 0,8,16.. 行, 然后 4,12.., 然后 2,6.., 最后 1,3,5..
				if (iline >= ih) {
					pass++;
					if (pass == 2) {
						iline = 4;
					} else if (pass == 3) {
						iline = 2;
						inc = 4;
					} else if (pass == 4) {
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			// Rows below the canvas are skipped, and the column loop clips at width, while sx
			// still starts each row at i*iw.
			if (line >= height) {
				continue;
			}
			int k = line * width;
			int sx = i * iw;
			for (int x = ix; x < Math.min(width, ix + iw); x++, sx++) {
				int index = pixels[sx] & 0xff;
				// An index past the table reads as 0. Colour 0 is never drawn, and every palette
				// colour has alpha ff, so only the transparent entry is 0.
				int c = index < act.length ? act[index] : 0;
				if (c != 0) {
					image[k + x] = c;
				}
			}
		}
	}

	/** LZW 解码本帧的数据块, 得到 npix 个调色板序号 */
	private void decodeImageData(int npix) throws IOException
	{
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_CODES];
			suffix = new byte[MAX_CODES];
			pixelStack = new byte[MAX_CODES + 1];
		}
		blockEnded = false;
		int dataSize = read();
		// Example: dataSize 8 gives clear code 256, end code 257, first free code 258, and 9-bit
		// codes.
		int clear = 1 << dataSize, endOfInfo = clear + 1;
		int available = clear + 2, oldCode = -1;
		int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, bi = 0, first = 0, top = 0, pi = 0;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					// 取下一个字节
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Codes are packed least-significant bit first, so each new byte goes above
					// the bits already held.
					datum += (block[bi++] & 0xff) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free slot cannot be valid, so decoding stops and the
				// remaining pixels are zeroed.
				if (code > available || code == endOfInfo) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a single root entry, output directly with no
				// table entry added.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code is not in the table yet, so its string is the previous string plus that
				// string's first character.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				// 码表满 4096 项后不再加新项, 直到清除码
				if (available < MAX_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// The code width grows when available reaches a power of two. For example, at
					// 512 with mask 511 the width becomes 10 bits and the mask 1023.
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			pixels[pi++] = pixelStack[--top];
		}
		// Pixels left over from truncated data are set to 0, which draws as palette entry 0 if
		// that entry is opaque.
		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}

	private int[] readColorTable(int ncolors) throws IOException
	{
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = read(), g = read(), b = read();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	/** 读一个数据块到 block, 返回长度;长度 0 是块序列的结束符 */
	private int readBlock() throws IOException
	{
		int size = read();
		for (int n = 0; n < size; n++) {
			block[n] = (byte) read();
		}
		if (size == 0) {
			blockEnded = true;
		}
		return size;
	}

	/** 跳过余下的数据块, 直到结束符 */
	private void skip() throws IOException
	{
		while (readBlock() > 0) {
		}
	}

	private int readShort() throws IOException
	{
		// Multi-byte values in GIF are little-endian.
		return read() | (read() << 8);
	}

	private int read() throws IOException
	{
		int b = in.read();
		if (b < 0) {
			// End of stream throws, and run then keeps whatever frames were already decoded.
			throw new IOException("unexpected end of GIF");
		}
		return b;
	}
}
