/*
 * Saves downloaded bitmaps as PNG files on a background thread. Callers queue ImgAndPath items
 * with addItem. The worker started by startSaveThread takes them first in, first out through
 * getItem and writes each to the thumbs folder under external storage, named after its string; it
 * sleeps 500 ms whenever the queue is empty. shutSaveThread only clears isRun, and the worker
 * discards its own queue when it exits.
 */
package cn.garmevio.blog.at;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSaveUtils
{
	static final String APPS_THUMB_FOLDER_PATH = "/PocoCamera/appdata/recommend/thumbs";
	static final String Recommend_folder_path = "/PocoCamera/appdata/recommend";
	public static final String TAG = "@___WeiBoAtList.ImagesUtils";

	// 路径
	public static String pocoFolderPath;
	public static String sinaFolderPath;
	public static String qqFolderPath;

	// 任务列队
	public static ArrayList<ImgAndPath> AllTaskBm;

	// 是否启动保存线程的标志位
	public static boolean isRun = false;
	// 当前任务列队中的一项任务，在保存这个移除
	public static ImgAndPath theTaskItem = null;
	// 列队为空时会不停的等待，直到有新条目。

	public static boolean isRun()
	{
		return isRun;
	}

	public static void setRun(boolean isRun)
	{
		ImageSaveUtils.isRun = isRun;
	}

	/**
	 * 取出下一个处理数据
	 *
	 * @return 列队中的第一项任务，列队为空时返回null
	 */
	public static synchronized ImgAndPath getItem()
	{
		ImgAndPath tempItem = null;
		// AllTaskBm is null until startSaveThread runs and again after the worker exits, so call
		// getItem and addItem only while the thread is running.
		if (AllTaskBm.size() > 0)
		{
			tempItem = AllTaskBm.get(0);
			AllTaskBm.remove(0);
		}
		return tempItem;
	}

	/**
	 * 添加一条任务，一条包含uri与存放位置的任务
	 */
	public static synchronized void addItem(ImgAndPath curItem)
	{
		AllTaskBm.add(curItem);
	}

	/**
	 * 终结线程并清除任务列队
	 */
	public static void shutSaveThread()
	{
		isRun = false;
	}

	/**
	 * 任务循环，取得任务则保存，否则休眠
	 */
	public static void startSaveThread()
	{
		// Each start makes a new queue and keeps a local reference to it, so the worker can later
		// tell whether AllTaskBm still belongs to it.
		final ArrayList<ImgAndPath> queue = new ArrayList<ImgAndPath>();
		synchronized (ImageSaveUtils.class)
		{
			AllTaskBm = queue;
		}
		// 设置为循环状态
		isRun = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (isRun)
				{
					theTaskItem = getItem();
					if (theTaskItem != null)
					{
						doTask(theTaskItem);
					} else
					{
						// 列队为空，阻塞
						try
						{
							Thread.sleep(500);
						} catch (Exception e)
						{
						}
					}
				}
				synchronized (ImageSaveUtils.class)
				{
					// The queue is cleared and dropped only if no newer startSaveThread has
					// replaced it, so a restart right after shutdown keeps its fresh queue; any
					// items still queued here are lost.
					if (!isRun && AllTaskBm == queue)
					{
						if (AllTaskBm != null)
						{
							AllTaskBm.clear();
						}
						AllTaskBm = null;
						theTaskItem = null;
					}
				}
			}


			/**
			 * 保存操作
			 */
			private void doTask(ImgAndPath theTaskItem)
			{
				saveBmOfUserIcon(theTaskItem.getImg(), theTaskItem.getUrl());
			}
		}).start();
	}

	/**
	 * 获取缩略图保存的文件夹路径，不存在则创建
	 *
	 * @return 文件夹路径
	 */
	public static String getCurFolderPath()
	{
		String folderPath = Environment.getExternalStorageDirectory().toString()
				+ "/PocoCamera/appdata/recommend/thumbs";
		File targetDir = new File(folderPath);
		if (!targetDir.exists())
		{
			targetDir.mkdirs();
		}
		return folderPath;
	}

	/**
	 * 保存bitmap的图像
	 */
	public static void saveBmOfUserIcon(Bitmap bitmap, String fileId)
	{
		String photoPath = getCurFolderPath();
		Bitmap userHeadIcon = bitmap;

		ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value has no effect, and the whole file is built in
		// memory before writing.
		userHeadIcon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		byte[] imgByte = fileOutputStream.toByteArray();

		try
		{
			fileOutputStream.close();
		} catch (IOException e)
		{

		}

		if (imgByte != null)
		{
			// The item's string becomes the file name, e.g. "abc" gives .../thumbs/abc.img, which
			// overwrites any file of that name; write errors are dropped silently.
			photoPath += "/" + fileId + ".img";
			FileOutputStream fileOs = null;
			try
			{
				fileOs = new FileOutputStream(
						new File(photoPath));
				DataOutputStream osw = new DataOutputStream(fileOs);
				osw.write(imgByte);
				osw.flush();
				osw.close();
			} catch (FileNotFoundException e)
			{
			} catch (IOException e)
			{
			} finally
			{
				if (fileOs != null)
				{
					try
					{
						fileOs.close();
					} catch (IOException e)
					{
					}
				}
			}
		}
	}
}
