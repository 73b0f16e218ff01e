/*
 * Keeps an in-memory cache of decoded bitmaps keyed by image URL and loads missing ones off the
 * calling thread. loadBitmap returns a cached bitmap at once; otherwise it queues a
 * DecodeBitmapThread and returns null. That task downloads the file through DownloadImage, decodes
 * it (subsampled and scaled when a request width is set), optionally rounds the corners, stores it
 * in the cache, and posts it to a Handler that calls ImageCallback on the caller's thread.
 * Separately, getUri and setUri download an image into the app's internal cache directory and
 * return the file path.
 */
package cn.garmevio.wblog.user.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImageService {

    // 记录已下载的或缓存的文件
    public HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * A cached pool creates threads as needed, so each cache miss in loadBitmap becomes one task
     * and concurrent downloads are not capped.
     */
    private ExecutorService threadPool;


    private Context context;
    private boolean roundedCorner;
    /**
     * Zero means decode at full size; any other value selects subsampling and scaling to this
     * width.
     */
    private int requestWidth;


    public AsyncLoadImageService(Context mContext) {
        context = mContext;
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        threadPool = Executors.newCachedThreadPool();

    }

    /**
     * 获取本地文件的URI
     *
     * @param userIcon
     */
    public String getUri(String userIcon) throws Exception {
        // The file name is MD5.getMd5s of the URL plus ".jpg", so the same URL always maps to the
        // same file and an existing file is returned without any network access.
        File file = new File(context.getCacheDir() + "/"
                + MD5.getMd5s(userIcon) + ".jpg");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return setUri(file, userIcon);

    }

    /**
     * Called on the thread that owns the Handler created in loadBitmap, with the bitmap and the
     * URL it was requested for.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageBitmap, String imageUrl);
    }

    /**
     * 下载图片，并缓存，最后callback到界面
     *
     * @param imageUrl
     * @param imageCallback
     */
    public Bitmap loadBitmap(final String imageUrl,
                             final ImageCallback imageCallback, boolean rounded, boolean compress, int requestWidth) {
        // These are instance fields; each task copies them when it is queued, so a later call
        // does not change how an earlier task decodes.
        this.roundedCorner = rounded;
        this.requestWidth = requestWidth;
        // 如果缓存过就直接从缓存中取出(建议使用软引用)
        synchronized (imageCache) {
            // The soft reference may already be cleared by the garbage collector, or the bitmap
            // may have been recycled; in either case the code falls through and reloads it.
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
                Bitmap daBitmap = softReference.get();
                if (daBitmap != null && !daBitmap.isRecycled()) {
                    return daBitmap;
                }
            }
        }

        //主线程
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        // The Handler above uses the no-argument constructor, so it binds to the Looper of the
        // thread calling loadBitmap; that thread must have one, and the callback runs there.
        threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
        // Null tells the caller the bitmap will arrive later through imageCallback.
        return null;
    }

    private final class DecodeBitmapThread implements Runnable {
        private String imageUrl;
        private Handler handler;
        // Copied on the calling thread when the task is created.
        private final boolean roundedCorner = AsyncLoadImageService.this.roundedCorner;
        private final int requestWidth = AsyncLoadImageService.this.requestWidth;

        public DecodeBitmapThread(String imageUrl, Handler handler) {
            this.imageUrl = imageUrl;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Returns the local file path, downloading first only if the hashed file is not
                // already on disk.
                String path = new DownloadImage(context).download(imageUrl);
                Bitmap bitmap = null;
                if (requestWidth != 0) {
                    BitMapDecodeService bmpDecodeService = new BitMapDecodeService();
                    File file = new File(path);
                    if (file.exists()) {
                        // Two streams on the same file are needed because the bounds pass in
                        // decodeStream consumes and closes the first one.
                        FileInputStream fis1 = new FileInputStream(file);
                        FileInputStream fis2 = new FileInputStream(file);
                        bitmap = bmpDecodeService
                                .decodeStream(fis1, fis2, requestWidth);
                        //需要对bitmap进行压缩
                        bitmap = ImageCompress.getCompressBmp(bitmap, requestWidth);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }

                // Corners are rounded before caching, so a cache hit returns the bitmap already in
                // its final form.
                if (bitmap != null) {
                    //截取角后再缓存
                    if (roundedCorner) {
                        bitmap = RoundedCornerImage.getRoundedCornerBitmap(bitmap);
                    }
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                    }
                    // 回调
                    Message msg = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(msg);
                } else {
                    //文件损坏，删除
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                // Failures are only logged, and in that case the callback is never invoked.
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns every byte; the stream is left
     * open for the caller to close.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        while ((len = is.read(b, 0, 1024)) != -1) {
            baos.write(b, 0, len);
            baos.flush();
        }
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Streams the HTTP response straight into the target file and returns its absolute path
     * whether or not a download happened.
     */
    private String setUri(File file, String userIcon) throws Exception {
        String uri = file.getAbsolutePath();
        if (!file.exists()) {
            InputStream inputStream = HttpManager.executeGet(userIcon);
            FileOutputStream fos = null;
            boolean complete = false;
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                complete = true;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                if (!complete) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A partly written file is deleted, so getUri's existence check never returns
                    // a truncated image as if it were complete.
                    file.delete();
                }
            }
        }
        return uri;
    }

}
