/*
 * Buffers event records by appending text to a file in the app's files directory, then uploads
 * that file as a hand-built multipart POST. post first renames the buffer to a timestamped upload
 * name, so records written during the upload land in a fresh buffer file. On success the upload
 * copy is deleted; on failure any newer buffer is appended after it and the result is renamed
 * back, keeping older records first. The "tongji_file_inited" preference flag records whether
 * unsent data remains. The upload name uses the constructor's context, while the other paths use
 * the context passed in.
 */
package cn.garmevio.tongji_poco;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class TongjiPost {
	
	private SharedPreferences setPref;  
	private SharedPreferences.Editor editor;
	private String baseUrl = "http://stats.example/mtmpfile/phone_tj_post.php";
	private String fileName = "events_tongji";
	private String PreferencesName = "app_tongji_poco";
	private File file;
	private Context context;
	
	public TongjiPost(Context context) {
		this.context = context;
	}
	/**
	 * Returns the buffer path whether or not the file exists yet; the append-mode writes below
	 * create it on first use.
	 */
	public String getFilePath (Context context) {
		String str;
		file = new File(context.getFilesDir() + "/" + fileName + ".txt");
		if(!file.exists()) {
			file = new File(context.getFilesDir() + "/" + fileName + ".txt");
			str = file.getAbsolutePath();
		}else {
			str = file.getAbsolutePath();
		}
		return str;
	}
	
	public void writeToFile(Context context,HashMap<String, String> params) {
		
		// The assembled parameter string is written with no separator, unlike writeStrToFile,
		// which adds CRLF before each record.
		String string = UrlUtil.assemblyFirst(params);
		System.out.println(string);
		File file = new File(getFilePath(context));
		InputStream ins = new ByteArrayInputStream(string.getBytes());
		try {
			FileOutputStream outputStream = new FileOutputStream(file,true);
			int size = ins.available();
			// Sized above the whole in-memory string, so one read copies it all; the loop stops
			// when read returns -1 at the end.
			byte buf[] = new byte[size+100];
			int len = 0;
			while((len = ins.read(buf)) > 0){
				outputStream.write(buf, 0, len);
			}
			ins.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void writeStrToFile(Context context,String string) {
		
		System.out.println(string);
		// The CRLF prefix starts each record on its own line in the buffer.
		string = "\r\n" + string;
		File file = new File(getFilePath(context));
		InputStream ins = new ByteArrayInputStream(string.getBytes());
		try {
			// Append mode: every call adds to the buffer and never truncates it.
			FileOutputStream outputStream = new FileOutputStream(file,true);
			int size = ins.available();
			byte buf[] = new byte[size+100];
			int len = 0;
			while((len = ins.read(buf)) > 0){
				outputStream.write(buf, 0, len);
			}
			ins.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public boolean post(Context context) {
		setPref = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
		editor = setPref.edit();
		String http = baseUrl;
		String filepathPost = getFilePath(context);
		boolean bool = false;
		File f1 = new File(filepathPost);
		// Upload name is events-<client_id or "id">-<epoch seconds>.txt; for example, client_id
		// "abc" at 1234567 ms gives events-abc-1234.txt.
		File f2 = new File(this.context.getFilesDir() + "/" + "events-" + setPref.getString("client_id", "id") + "-" +(System.currentTimeMillis()/1000) + ".txt");
		// If no buffer exists the rename fails, opening f2 in post0 throws, and the catch below
		// makes the upload count as failed.
		f1.renameTo(f2);
		Map<String, File> files = new HashMap<String, File>();
		files.put(f2.getName(), f2);
		try {
			bool = post0(http, files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a successful upload the sent copy is removed and the flag cleared, so nothing
		// pending remains.
		if(bool) {
			f2.delete();
			editor.putBoolean("tongji_file_inited", false);
			editor.commit();
		}else {
			// If nothing new was buffered during the upload, f2 is simply renamed back; otherwise
			// the newer f1 is appended to f2 and deleted first. If the append or delete fails, f2
			// stays under its upload name.
			if (!f1.exists() || (appendFile(f1, f2) && f1.delete())) {
				f2.renameTo(f1);
			}
			editor.putBoolean("tongji_file_inited", true);
			editor.commit();
		}
		return false;
	}
	/**
	 * Copies every byte of src onto the end of dst, returning false on any I/O error; the nested
	 * finally blocks close both streams either way.
	 */
	private boolean appendFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				FileOutputStream out = new FileOutputStream(dst, true);
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Each map entry becomes one form part named "tongji", with the map key as its filename. The
	 * random UUID boundary is unlikely to occur in the file bytes. The method returns true only
	 * for HTTP 200.
	 */
	boolean post0(String actionUrl, Map<String, File> files) throws Exception {
		
		boolean bool = false;
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";

		URL uri = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type",MULTIPART_FROM_DATA+";boundary="+BOUNDARY);
		

		DataOutputStream outStream = null;
		try {
		outStream = new DataOutputStream( conn.getOutputStream());
		// With a null map no body is written and no response is read, so the method returns false.
		if (files != null) {
			Iterator<Map.Entry<String, File>> iters = files.entrySet()
					.iterator();
			while (iters.hasNext()) {
				Map.Entry<String, File> entry = (Map.Entry<String, File>) iters
						.next();
				StringBuilder sb1 = new StringBuilder();
				
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"tongji\"; filename=\""
								+ entry.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: application/octet-stream; charset="
								+ CHARSET + LINEND);
				sb1.append(LINEND);
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(entry.getValue());
				try {
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				} finally {
					is.close();
				}
				// CRLF closes the part's content before the next boundary line.
				outStream.write(LINEND.getBytes());
			}

			// The closing delimiter is the boundary wrapped in "--" on both sides.
			byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// Sending happens here; the call blocks up to the 60-second timeouts.
			int res = conn.getResponseCode();
			StringBuilder resultS = new StringBuilder();
			if (res == 200) {
				InputStream in = conn.getInputStream();
				try {
				int ch;
				while ((ch = in.read()) != -1) {
					// Each byte is cast straight to a char, so only single-byte text reads back
					// intact.
					resultS.append((char) ch);
				}
				} finally {
					in.close();
				}
				bool = true;
				
				Log.i("TongjiPost", "resultSS:" + resultS.toString());
			}else {
				Log.i("TongjiPost", "resultSS:" + "-------eeeeee");
			}
		}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			conn.disconnect();
		}
		return bool;
	}
}
