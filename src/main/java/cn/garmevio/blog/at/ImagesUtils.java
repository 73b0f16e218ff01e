/*
 * Same queued PNG writer as ImageSaveUtils, but it sorts files by account type. addItem queues
 * ImgAndPath items, and a thread from startSaveThread drains them one at a time through getItem,
 * pausing 500 ms when the queue is empty. saveBmOfUserIcon writes each item to a folder picked
 * from CacheAtUsers.getCurWeibo. Here isRun is volatile, so the worker sees shutSaveThread
 * promptly, and the worker leaves the queue in place when it stops.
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

public class ImagesUtils  
{
	public final static String TAG = "@___WeiBoAtList.ImagesUtils";
	
	// 路径
	public static String pocoFolderPath;
	public static String sinaFolderPath;
	public static String qqFolderPath;
	
    // 任务列队
	public static ArrayList<ImgAndPath> AllTaskBm;
	
	// 是否启动保存线程的标志位
	public static volatile boolean isRun = false;
	// 当前任务列队中的一项任务，在保存这个移除
	public static ImgAndPath theTaskItem = null;
	// 列队为空时会不停的等待，直到有新条目。
	
	public static boolean isRun()
	{
		return isRun;
	}

	public static void setRun(boolean isRun)
	{
		ImagesUtils.isRun = isRun;
	}
    
	/**
	 * 取出下一个处理数据
	 * @return 列队中的第一项任务，列队为空时返回null
	 */
    public static synchronized ImgAndPath getItem()
    {
    	ImgAndPath tempItem = null;
    	// AllTaskBm is null until the first startSaveThread, so nothing may be queued before then.
    	if (AllTaskBm.size()>0)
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
	 * 终结线程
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
    	// Each start replaces the queue, so items left from an earlier run are dropped along with
    	// the old list.
    	AllTaskBm = new ArrayList<ImgAndPath>();
    	
    	// 设置为循环状态
    	isRun = true;
    	new Thread (new Runnable()
    	{  	     //从列队中提取一项任务
			public void run()
			{
				while (isRun)
				{
					// theTaskItem is written only by the worker and reflects the item being saved;
					// it still holds the last item after the loop ends.
					theTaskItem = getItem();
					if (theTaskItem != null)
					{
						doTask(theTaskItem);
					}
					else
					{
						//列队为空，阻塞
						try
						{
							Thread.sleep(500);
						}
						catch (Exception e)
						{}
					}
				}
				
			}
    		
    		/**
	    	 * 保存操作 
	    	 */
	    	private void doTask(ImgAndPath theTaskItem)
	    	{
	    		saveBmOfUserIcon(theTaskItem.getImg(),theTaskItem.getUrl());
	    	}
    		}
    	).start();    	
    }
    
    /**
	 * 依据当前的微博获取当前的文件夹路径
	 * @return  文件夹路径
	 */
    public static String getCurFolderPath()
    {
    	// The folder is resolved when each item is saved, not when it is queued, so it follows
    	// getCurWeibo at that moment. Values 1, 2 and 3 pick the three icon folders; any other
    	// value leaves the path empty, which makes the file path "/" + fileId + ".img".
    	String folderPath = "";
    	// 1: POCO, 2: 新浪, 3: QQ
    	switch (CacheAtUsers.getCurWeibo())
    	{
    	case 1:
    		folderPath = Environment.getExternalStorageDirectory().toString()+ "/PocoCamera/appdata/PocoUsersIcon";
    		break;
    	case 2:
    		folderPath = Environment.getExternalStorageDirectory().toString()+"/PocoCamera/appdata/SinaUsersIcon";
    		break;
    	case 3:
    		folderPath = Environment.getExternalStorageDirectory().toString()+"/PocoCamera/appdata/QQUsersIcon";
    		break;
    	}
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
    	String photoPath  = getCurFolderPath();			        	
		Bitmap userHeadIcon = bitmap;
				        	
		ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream( );
				       
	    userHeadIcon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
	    byte[] imgByte = fileOutputStream.toByteArray();
	          
	    try
	    {
	       	fileOutputStream.close();
	    }
	    catch(IOException e)
	    {
	
	    }
				  
    	if (imgByte != null)
    	{
    		// The item's string is the file name stem, so the same id written twice overwrites the
    		// earlier icon; write failures are swallowed.
    		photoPath += "/"+fileId +".img";
    		FileOutputStream  fileOs = null;
    		try 
    		{
    		 	fileOs = new FileOutputStream(new File(photoPath));
    			DataOutputStream osw =  new DataOutputStream(fileOs);                       	
                osw.write(imgByte);
                osw.flush();
     	        osw.close();
    		} 
    		catch (FileNotFoundException e)
    		{
            } 
    		catch (IOException e) 
            {
            }
    		finally
    		{
    			if (fileOs != null)
    			{
    				try
    				{
    					fileOs.close();
    				}
    				catch (IOException e)
    				{
    				}
    			}
    		}
    	}
    }  
}
