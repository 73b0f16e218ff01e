/*
 * Fetches a URL with a blocking HTTP GET and returns the body as text, or "" on failure. Network
 * and read errors are recorded through ExceptionMsg.setNetErrMsg instead of thrown. A private
 * helper copies a stream to a fixed file on external storage.
 */
package cn.garmevio.blog.at;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SyncHttp {
	
	private static final String TAG = "@___WeiboTimeLine.SyncHttp";
	
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static HttpURLConnection conn = null;
	
	/**
	 * A new client is made and shut down on each call. Only status 200 yields a body; any other
	 * status returns "" without recording an error.
	 */
	public String httpGet( String strUrl )
	{
		String strRet = "";
		HttpClient httpclient = new DefaultHttpClient();
		try 
		{
			HttpGet httpRequest = new HttpGet(strUrl);  
			// The connect timeout is set to 60 seconds here, not from the class constants.
			httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);

			HttpResponse httpResponse = httpclient.execute(httpRequest);  
			if ( httpResponse.getStatusLine().getStatusCode() == 200 )
			{  
				InputStream inStream = httpResponse.getEntity().getContent();
				strRet = readStream(inStream);
			}  
		}
		catch ( Exception e )
		{
			ExceptionMsg.setNetErrMsg(e.toString());
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}
		return strRet;
	}
	
	/**
	 * 从HTTP InputStream 中读取字符串
	 * @param is  字符流
	 * @return strResponse 数据的字面值
	 */
	private String readStream( InputStream is )
	{
		String strRet = "";
		try 
		{ 
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int count = -1;
			
			// Bytes are gathered whole and decoded with the platform default charset; the input
			// stream is closed afterwards.
			while( ( count = is.read(data) ) != -1 )
			{
				bos.write(data, 0, count);
			}		
			is.close();
			bos.close();
			strRet = new String( bos.toByteArray() );
		}
		catch ( Exception e )
		{ 
			ExceptionMsg.setNetErrMsg(e.toString());
		}
		return strRet;
	}
	
	/**
	 * 输出输入流到文件
	 * @param is
	 */
	private void saveStreamToTextFile( InputStream is )
	{
		try 
		{
			// The file is Weibo/Info.txt under external storage; FileOutputStream without append
			// truncates it, so each call overwrites the previous contents. Errors are swallowed.
			String strFiles = Environment.getExternalStorageDirectory().toString() + "/Weibo/";
			File dirFiles = new File(strFiles);
			File txtFile = new File(strFiles + "Info.txt");
			if ( dirFiles.exists() == false )
			{
				dirFiles.mkdirs();
			}
			if ( txtFile.exists() == false )
			{
				txtFile.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(txtFile);
			byte[] data = new byte[1024];
			int count = -1;
			
			while( ( count = is.read(data) ) != -1 )
			{
				fos.write(data, 0, count);
			}		
			is.close();
			fos.close();
		}
		catch ( Exception e )
		{ 
		}
	}
}
