/*
 * Fetches an image URL into a local cache directory and returns the file path. The file name is
 * hashed from the URL, and a file already present is reused without a request. The single-argument
 * constructor prefers a fixed directory on external storage when it is mounted and falls back to
 * the internal cache directory. The int constructor always uses the internal cache.
 * AsyncLoadImageService uses this class for its background downloads.
 */
package cn.garmevio.wblog.user.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.wblog.user.net.MD5Utils;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage {
    public static HashSet<String> uriSet = new HashSet<String>();
    private File cacheDir;

    /**
     * The int argument is ignored; it only selects the internal cache directory.
     */
    public DownloadImage(Context mContext, int i) {
        cacheDir = mContext.getCacheDir();
    }

    public DownloadImage(Context mContext) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "pocoPhoto");
            // mkdir creates only the last path level, which is enough here because the external
            // storage root already exists when the state is mounted.
            if (!cacheDir.exists()) {
                System.out
                        .println("mkdir in sdcard result:" + cacheDir.mkdir());
            }
        } else {
            cacheDir = mContext.getCacheDir();
        }
    }

    /**
     * 单个url的下载
     *
     * @param path
     */
    public String download(String path) throws Exception {
        String myPath = "";
        // Identical URLs share one file, so a second download of the same URL is skipped.
        File dFile = new File(cacheDir, MD5Utils.toMD5(path));
        if (!dFile.exists()) {
            InputStream inStream = UrlConnectionUtil.getRequest(path);
            System.out.println(inStream);
            FileOutputStream outStream = null;
            boolean complete = false;
            try {
                outStream = new FileOutputStream(dFile, true);
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                // Closing before setting complete means a failed close also counts as an
                // incomplete download. The repeat close in finally has no effect on an already
                // closed stream.
                outStream.close();
                complete = true;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
                // Removes the partial file so the exists check at the top never mistakes it for a
                // finished download.
                if (!complete) {
                    dFile.delete();
                }
            }
            myPath = dFile.toString();
        } else {
            myPath = dFile.toString();
        }
        return myPath;
    }

}
