/*
 * Keeps a disk cache of remote files. The constructor picks a folder under external storage when
 * it is mounted, or under the app cache directory otherwise, and creates it. download and
 * getXMLInputStream name each file by MD5Utils.toMD5 of its URL. They fetch through
 * UrlConnectionUtil.getRequest and save only when that file is absent, then return a Uri or an
 * open stream over it.
 */
package cn.garmevio.wblog.user.net;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadUtils {
	/**
	 * Static, so it gathers the absolute paths handed out by download across every instance; being
	 * a set, it keeps each path once however often the path is requested.
	 */
	public static HashSet<String> uriSet = new HashSet<String>();
	private File cacheDir;
	
	public DownloadUtils(Context mContext,String dPath) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //优先保存到SD卡中  
			cacheDir = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/"+dPath);  
        }else{//如果SD卡不存在就保存到本应用的目录下  
        	cacheDir = new File(mContext.getCacheDir(), "pocoPhoto/"+dPath);  
        }
		if(!cacheDir.exists()){
			cacheDir.mkdirs();//创建文件夹  
        }
		
	}
	
	/**
	 * A cached file is reused without any network call. A failed save propagates its exception and
	 * leaves no file, so the next call fetches again.
	 */
	public Uri download(String path) throws Exception{
		File dFile = new File(cacheDir, MD5Utils.toMD5(path));  
		Uri uri;  
		if(!dFile.exists()){  //如果不存在  
			save(UrlConnectionUtil.getRequest(path), dFile);
			uri = Uri.fromFile(dFile);//直接获取文件所在路径  
			uriSet.add(dFile.getAbsolutePath());  
		}else{  
        	uri = Uri.fromFile(dFile);//直接获取文件所在路径  
        	uriSet.add(dFile.getAbsolutePath());  
        } 
		return uri;  
	}
	
	public InputStream getXMLInputStream(String url) throws Exception{  
        File dFile = new File(cacheDir, MD5Utils.toMD5(url));  
        if(!dFile.exists()){  //如果不存在  
        	System.out.println("==down load notexists==");
        	InputStream inStream = UrlConnectionUtil.getRequest(url);  
        	System.out.println("=======url========"+url);
            save(inStream, dFile);
        }else{  
        	System.out.println("==down load exists==");
        }  
        // The caller gets a fresh FileInputStream and is responsible for closing it.
        return new FileInputStream(dFile);//流的形式返回
    }
	
	/** Copies the stream into dFile and closes both; a copy cut off midway leaves no file behind. */
	private void save(InputStream inStream, File dFile) throws Exception {
		FileOutputStream outStream = null;
		// done turns true only after the full copy and close, so the finally block deletes a
		// partial file; closing the FileOutputStream a second time there has no effect.
		boolean done = false;
		try {
			outStream = new FileOutputStream(dFile, true);  
			byte buffer[] = new byte[1024];  
			int len = -1;  
			while((len=inStream.read(buffer))!=-1){  
				outStream.write(buffer, 0, len);  
			}  
			outStream.close();  
			done = true;
		} finally {
			try {
				inStream.close();
			} finally {
				if (outStream != null) {
					outStream.close();
				}
				if (!done) {
					dFile.delete();
				}
			}
		}
	}
	
	/**
	 * skip keeps going until n bytes are passed. When the wrapped stream skips 0, one read()
	 * forces progress, and EOF ends the loop early. For n = 10 with skips of 4 and then 0, read
	 * supplies byte 5, and skipping resumes for the remaining 5.
	 */
	static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }
	
	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  int byte1 = read();
	                  if (byte1 < 0) {
	                      break; // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
}
