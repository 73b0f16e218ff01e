/*
 * Stores the @ user list as one JSON file in the atList folder on external storage and reads it
 * back. saveJsonToFile turns each AtItemInfo into an object with four string keys inside a "users"
 * array and adds a "last_date" stamp. It records that stamp in CacheAtUsers and writes the text
 * through writeData. readJosnFile reverses this through readData and also pushes the saved stamp
 * into CacheAtUsers. Errors are caught and never rethrown.
 */
package cn.garmevio.blog.at;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json保存At用户列表
 *
 */

public class JsonAtUtils
{
	private static final String TAG = "@___appMarket.JsonUtils";

	public static String saveJsonToFile(ArrayList<AtItemInfo> itemsArray,
			String fileName)
	{
		// Stays null if building the JSON throws. A failed write inside writeData is not reported,
		// so a non-null result does not prove the file was saved.
		String jsonData = null;
		try
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < itemsArray.size(); i++)
			{

				JSONObject curJson = new JSONObject();
				AtItemInfo curItem = itemsArray.get(i);
				curJson.put("user_icon_url", curItem.getStrOfUserIcon());
				curJson.put("user_nick_name", curItem.getStrOfUserNickName());
				curJson.put("user_at_name", curItem.getmStrAtName());
				curJson.put("user_icon_fileid", curItem.getStrOfFileId());

				array.put(curJson);
			}
			JSONObject data = new JSONObject();
			data.put("users", array);
			String lastUpdateTime = getCurDate();
			data.put("last_date", getCurDate());
			CacheAtUsers.setLastUpdateTiem(lastUpdateTime);
			jsonData = data.toString();

			writeData(jsonData, fileName);
		} catch (Exception e)
		{
		}
		return jsonData;
	}


	public static String getCurDate()
	{
		// The stamp is month-day hour:minute, with no year and no seconds.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		String strDate = df.format(new Date());
		return strDate;
	}


	public static ArrayList<AtItemInfo> readJosnFile(String fileName)
	{
		ArrayList<AtItemInfo> list = null;
		try
		{
			String jsonData = readData(fileName);
			// A missing file, a read error or blank content all give null, and so do a parse
			// error, a missing key in any user and an empty users array, so callers cannot tell
			// these cases apart.
			if (jsonData == null || jsonData.trim().length() == 0)
				return null;
			JSONObject m = new JSONObject(jsonData);
			JSONArray mArray = m.getJSONArray("users");
			String lastSaveDate = m.getString("last_date");
			CacheAtUsers.setLastUpdateTiem(lastSaveDate);
			list = new ArrayList<AtItemInfo>();
			for (int mi = 0; mi < mArray.length(); mi++)
			{
				JSONObject curUser = mArray.getJSONObject(mi);
				if (curUser != null)
				{
					AtItemInfo curItem = new AtItemInfo();	
					curItem.setmStrAtName(curUser.getString("user_at_name"));
					curItem.setStrOfFileId(curUser.getString("user_icon_fileid"));
					curItem.setStrOfUserIcon(curUser.getString("user_icon_url"));
					curItem.setStrOfUserNickName(curUser.getString("user_nick_name"));
					list.add(curItem);
				}
			}
			if (list.size() <= 0)
				list = null;
		} catch (Exception e)
		{
			list = null;
		}
		return list;
	}

	public static String readData(String strFileName)
	{
		String strFiles = null;
		try
		{
			strFiles = getCurFolderPath();
			// Lines are joined without separators; JSON written by toString contains no line
			// breaks, so nothing is lost.
			strFiles += "/" + strFileName + ".json";
			InputStream is = new BufferedInputStream(new FileInputStream(
					new File(strFiles)));
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder strBulder = new StringBuilder();
			String str = null;
			while (true)
			{
				str = buffReader.readLine();
				if (str == null)
					break;
				strBulder.append(str);
			}
			buffReader.close();
			return strBulder.toString();
		} catch (Exception e)
		{
		}
		return null;
	}

	private static void writeData(String jsonData, String fileName)
	{
		try
		{
			String strFiles = getCurFolderPath();
			strFiles += "/" + fileName + ".json";
			File jsonLog = new File(strFiles);
			if (!jsonLog.exists())
			{
				// FileWriter truncates the file, so its contents are replaced rather than appended
				// to; the loop below copies the string in chunks of up to 1024 chars until read
				// returns -1.
				jsonLog.createNewFile();
			}
			BufferedReader bReader = new BufferedReader(new StringReader(
					jsonData));
			BufferedWriter bWriter = new BufferedWriter(new FileWriter(jsonLog));
			try
			{

			char[] buffer = new char[1024];
			int readLen = 0;
			while (true)
			{
				readLen = bReader.read(buffer);
				if (readLen != -1)
				{
					bWriter.write(buffer, 0, readLen);
				} else
				{
					break;
				}
			}
			bWriter.flush();
			} finally
			{
				bWriter.close();
			}
			bReader.close();
		} catch (Exception e)
		{
		}
	}

	public static String getCurFolderPath()
	{
		// The folder is created on first use if missing, and every read and write in this class
		// goes through this path.
		String folderPath = Environment.getExternalStorageDirectory()
				.toString() + "/PocoPhoto/appdata/atList";
		File targetDir = new File(folderPath);
		if (!targetDir.exists())
		{
			targetDir.mkdirs();
		}
		return folderPath;
	}
}
