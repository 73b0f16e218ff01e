/*
 * Downloads a URL into a local directory under a name hashed from the URL and returns the file
 * path. An existing file is reused, so each URL is fetched at most once per directory. The int
 * constructor uses the internal cache directory. The String constructor uses a fixed subdirectory
 * on external storage when it is mounted, and a subdirectory of the internal cache otherwise.
 */
package cn.garmevio.wblog.user.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.wblog.user.net.MD5Utils;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadDiscoverList {
    public static HashSet<String> uriSet = new HashSet<String>();
    private File cacheDir;

    /**
     * The int argument is not read; it only distinguishes this constructor from the other one.
     */
    public DownloadDiscoverList(Context mContext, int i) {
        cacheDir = mContext.getCacheDir();
    }

    /**
     * dPath is not read; the directory is chosen purely from the external storage state.
     */
    public DownloadDiscoverList(Context mContext, String dPath) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "pocoPhoto/discoverimage");
            if (!cacheDir.exists()) {
                // mkdirs creates every missing directory level; its result is only printed.
                System.out.println("mkdir in sdcard result:" + cacheDir.mkdirs());
            }
        } else {
            cacheDir = new File(mContext.getCacheDir(),
                    "foodCamera/discoverimage");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
    }

    /**
     * 单个url的下载
     *
     * @param path
     */
    public String download(String path) throws Exception {
        String myPath = "";
        // MD5Utils.toMD5 of the URL is the cache key, so the same URL always maps to the same
        // file.
        File dFile = new File(cacheDir, MD5Utils.toMD5(path));
        if (!dFile.exists()) {
            System.out.println("==not exists==");
            InputStream inStream = UrlConnectionUtil.getRequest(path);
            boolean complete = false;
            try {
                // Append mode starts from an empty file here, because the file was just found not
                // to exist.
                FileOutputStream outStream = new FileOutputStream(dFile, true);
                try {
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = inStream.read(buffer)) > 0) {
                        outStream.write(buffer, 0, len);
                    }
                } finally {
                    outStream.close();
                }
                complete = true;
            } finally {
                inStream.close();
                // Deleting on any failure keeps a partial file from passing the exists check on
                // later calls and being returned as complete.
                if (!complete) {
                    dFile.delete();
                }
            }
            myPath = dFile.toString();
        } else {

            System.out.println("==exists===");
            // An existing file is returned without checking its contents or size.
            myPath = dFile.toString();

        }
        return myPath;
    }

}
