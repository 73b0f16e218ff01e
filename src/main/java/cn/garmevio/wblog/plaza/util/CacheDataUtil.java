/*
 * Keeps a small file cache under a directory the caller supplies. Lists of hot image entries and
 * topics are written as JSON arrays and read back only while the file is recent, and bitmaps are
 * stored as PNG files. Each file is named by the MD5 string of its path or URL, so a save and a
 * later read meet only when they are given the same key and the same directory. Freshness depends
 * on the file's last-modified time, which each save resets because it rewrites the whole file. The
 * constructor is private, so all use goes through the static methods.
 */
package cn.garmevio.wblog.plaza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.hotimage.HotImageTopic;
import cn.garmevio.wblog.user.net.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 这里做的是对数据进行本地化缓存，缓存只在有限时间内有效
 */
public class CacheDataUtil {

    /**
     * 类构造                                                                                   <br>
     * (私有修饰，仅类内共享，禁止【工具类】外部访问)
     */
    private CacheDataUtil() { }
    /**
     * 获取图片对象缓存集合
     * @param path
     * 关联地址路径
     * @param cacheDir
     * 关联缓存目录   
     * @return
     * 图片对象缓存集合，缓存不存在或已过期时返回null    
     * @throws Exception
     * 读取或解析缓存失败时抛出
     */
    public static List<HotImageData> getImageData(String path, File cacheDir) throws Exception {
        // Both streams are declared outside the try so the finally block can close whichever ones
        // were opened; a null means that stream was never created.
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            // The file name comes from MD5.getMd5s(path), the same key saveImageData uses, so a
            // read finds only what was saved under an identical path.
            File cacheFile = new File(cacheDir, MD5.getMd5s(path));
            // 缓存不存在或超过10分钟不读取
            if (cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() <= 1000 * 60 * 10) {
                fis = new FileInputStream(cacheFile);
                baos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1, collecting every byte first,
                // because JSONArray parses the whole text at once.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // baos.toString() decodes with the platform default charset, which matches the
                // default-charset getBytes() used when saving.
                JSONArray jsonArray = new JSONArray(baos.toString());
                List<HotImageData> list = new ArrayList<HotImageData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    HotImageData data = new HotImageData();
                    // getString throws JSONException when a key is absent, and that exception
                    // leaves the method. An entry saved with a null field lacks that key, because
                    // JSONObject.put with a null value removes the key.
                    data.setResult(object.getString("result"));
                    data.setTotal(object.getString("total"));
                    data.setId(object.getString("id"));
                    data.setActId(object.getString("actId"));
                    data.setImageUrl(object.getString("imageUrl"));
                    data.setUserId(object.getString("userId"));
                    data.setImageId(object.getString("imageId"));
                    data.setBlogType(object.getString("blogType"));
                    // Only gifUrl is read with optString and a null fallback, so an entry saved
                    // without a GIF URL still loads, with null for that field.
                    data.setGifUrl(object.optString("gifUrl", null));
                    list.add(data);
                }
                return list;
            }else{
				// Reached both when the file is missing and when it is stale; in either case the
				// method falls through to return null.
				Log.e("tag", "文件已经过期");
			}
        } finally {
            // A failure to close is thrown out of the method and can replace an exception already
            // thrown in the try.
            if (fis != null) {
                fis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return null;
    }
    /**
     * 保存图片对象缓存集合
     * @param path
     * 关联地址路径
     * @param list
     * 关联图片集合
     * @param cacheDir
     * 关联缓存目录
     * @return
     * 成功返回true
     * @throws Exception
     * 生成或写入缓存失败时抛出
     */
    public static boolean saveImageData(String path, List<HotImageData> list, File cacheDir) throws Exception {
        // The whole JSON array is built before the file is opened, so a failure while building
        // leaves any existing cache file untouched.
        FileOutputStream fos = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (HotImageData data : list) {
                JSONObject object = new JSONObject();
                object.put("result", data.getResult());
                object.put("total", data.getTotal());
                object.put("id", data.getId());
                object.put("actId", data.getActId());
                object.put("imageUrl", data.getImageUrl());
                object.put("userId", data.getUserId());
                object.put("imageId", data.getImageId());
                object.put("blogType", data.getBlogType());
                // A null gifUrl removes the key instead of storing JSON null, which is why the
                // reader uses optString for this field.
                object.put("gifUrl", data.getGifUrl());
                jsonArray.put(object);
            }
            File cacheFile = new File(cacheDir, MD5.getMd5s(path));
            // FileOutputStream truncates an existing file, so each save replaces the previous list
            // and resets its last-modified time, which restarts the ten-minute window.
            fos = new FileOutputStream(cacheFile);
            fos.write(jsonArray.toString().getBytes());
            // Every failure leaves as an exception, so this method never returns false.
            return true;
        } finally {
            if (fos != null) {
                // A failed close is printed rather than thrown, so it does not override the
                // returned true or an earlier exception.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Works like getImageData with a shorter window, but throws nothing. Any failure while
	 * opening, reading or parsing is logged and turned into null, so callers cannot tell a corrupt
	 * file from a missing or stale one.
	 */
	public static List<HotImageTopic> getImageTopics(String path, File cacheDir) {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			File cacheFile = new File(cacheDir, MD5.getMd5s(path));
			// 1000 * 60 * 5 is 300000 ms. A topic file that is absent or older than five minutes
			// yields null before any stream is opened.
			if (!cacheFile.exists() || (System.currentTimeMillis() - cacheFile.lastModified()) > 1000 * 60 * 5) {
				Log.e("tag", "文件过期或者不存在");
				return null;
			}
			fis = new FileInputStream(cacheFile);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			JSONArray jsonArray = new JSONArray(baos.toString());
			List<HotImageTopic> list = new ArrayList<HotImageTopic>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				HotImageTopic data = new HotImageTopic();
				// All seven keys are read with getString, so each one must be present. One missing
				// key lands in the catch and the whole list is dropped.
				data.setSubject_id(object.getString("subject_id"));
				data.setTitle(object.getString("title"));
				data.setTag(object.getString("tag"));
				data.setDesc(object.getString("desc"));
				data.setImage_url(object.getString("image_url"));
				data.setAdd_time(object.getString("add_time"));
				data.setKeyword(object.getString("keyword"));
				list.add(data);
			}
			return list;
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Writes the same seven keys that getImageTopics reads. A null value drops its key, and
	 * reading that file back then fails and returns null.
	 */
	public static boolean saveTopicData(String path, List<HotImageTopic> list, File cacheDir) throws Exception {
		FileOutputStream fos = null;
		try {
			JSONArray jsonArray = new JSONArray();
			for (HotImageTopic data : list) {
				JSONObject object = new JSONObject();
				object.put("subject_id", data.getSubject_id());
				object.put("title", data.getTitle());
				object.put("tag", data.getTag());
				object.put("desc", data.getDesc());
				object.put("image_url", data.getImage_url());
				object.put("add_time", data.getAdd_time());
				object.put("keyword", data.getKeyword());
				jsonArray.put(object);
			}
			File cacheFile = new File(cacheDir, MD5.getMd5s(path));
			// Overwrites the previous file and refreshes its modification time, which restarts the
			// five-minute window checked on read.
			fos = new FileOutputStream(cacheFile);
			fos.write(jsonArray.toString().getBytes());
			return true;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /**
     * 保存图片bitmap到指定文件
     * @param cacheDir
     * 关联指定文件
     * @param bitmap
     * 关联图片bitmap
     * @param url
     * 关联图片地址
     */
    public static void saveImage(File cacheDir, Bitmap bitmap, String url) {
        FileOutputStream fos = null;
        try {
            // Image files are named with the MD5 of the URL plus .png, the same naming that both
            // getImage overloads and isImageExist rebuild.
            File cacheFile = new File(cacheDir, MD5.getMd5s(url) + ".png");
            fos = new FileOutputStream(cacheFile);
            // PNG is lossless, so the encoder ignores the quality argument of 100. Errors are only
            // printed, and the caller gets no sign of failure.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }
    /**
     * 获取url地址对应的位图
     * @param cacheDir
     * 关联缓存文件目录
     * @param url
     * 关联地址路径
     * @param requestWidth
     * 关联宽度大小
     * @return
     * 转换对应地址的位图
     */
    public static Bitmap getImage(File cacheDir, String url, int requestWidth) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            File cacheFile = new File(cacheDir, MD5.getMd5s(url) + ".png");
            if (cacheFile.exists()) {
                fis = new FileInputStream(cacheFile);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass decodes only the bounds, filling outWidth without allocating
                // pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFile.getCanonicalPath(), opts);
                // Integer division picks the sampling factor. An 800-pixel-wide file with
                // requestWidth 200 gives 4, so the image decodes at about 200 pixels wide. A file
                // narrower than requestWidth gives 0, which the decoder treats as 1. A
                // requestWidth of 0 throws ArithmeticException, which is caught below, so null is
                // returned.
                opts.inSampleSize = opts.outWidth / requestWidth;
                opts.inJustDecodeBounds = false;
                // The second pass decodes the pixels at that sample size; decodeFile yields null
                // if the file cannot be decoded.
                bitmap = BitmapFactory.decodeFile(cacheFile.getCanonicalPath(), opts);
            }
        } catch (Exception e) {
        	// Every exception ends here and the method returns the null bitmap it started with.
        	Log.e("tag", e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        return bitmap;
    }
    /**
     * 获取url地址对应的位图
     * @param cacheDir
     * 关联缓存文件目录
     * @param url
     * 关联地址路径
     * @return
     * 转换对应地址的位图
     */
    public static Bitmap getImage(File cacheDir, String url) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            File cacheFile = new File(cacheDir, MD5.getMd5s(url) + ".png");
            if (cacheFile.exists()) {
                fis = new FileInputStream(cacheFile);
                // Decodes at full size with no sampling. The result is null when no cached file
                // exists or decoding fails.
                bitmap = BitmapFactory.decodeStream(fis);
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        return bitmap;
    }
    /**
     * 判断指定url缓存图片是否存在
     * @param cacheDir
     * 关联缓存目录文件
     * @param url
     * 关联地址路径
     * @return
     * 存在返回true，否则返回false
     */
    public static boolean isImageExist(File cacheDir, String url) {
        boolean flag = false;
        try {
            File cacheFile = new File(cacheDir, MD5.getMd5s(url) + ".png");
            // Checks only that the file exists, not its age; nothing in this class expires image
            // files.
            flag = cacheFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
