/*
 * Records an uncaught exception and then hands it on. getInstance gives one shared handler; init
 * stores the context and installs it as the default handler, remembering the handler it replaces.
 * On a crash, uncaughtException writes the report to the log and to a file, then calls the
 * remembered handler.
 */
package cn.garmevio.blog.beauty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序崩溃处理：未捕获的异常连同版本和机型写入 files/crash/crash-yyyyMMdd-HHmmss.txt，
 * 然后交给系统原来的处理器（照常结束程序）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 设为所有线程的默认处理器；重复调用不会把自己套在自己外面 */
	public void init(Context ctx) {
		context = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init twice would otherwise remember this handler as the previous one and call
		// itself forever on a crash; a second call only updates the context.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saving is caught separately so a failure while writing still reaches the previous
		// handler.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "save crash info failed", e);
		}
		// With no previous handler nothing runs after the report.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pw.println("versionName=" + pi.versionName);
		} catch (Exception e) {
			// A failed version lookup still lets the rest of the report be written.
			pw.println("versionName=unknown");
		}
		pw.println("model=" + Build.MODEL);
		pw.println("release=" + Build.VERSION.RELEASE);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		String text = sw.toString();
		Log.e(TAG, text);

		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		// Names are per second; a second crash in the same second overwrites that file.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt";
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
