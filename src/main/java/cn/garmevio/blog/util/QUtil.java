package cn.garmevio.blog.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.garmevio.wblog.user.net.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers of the blog screens: the login state, the QQ token pair, bitmap decoding and a list
 * that loads more rows when scrolled to its end.
 */
public class QUtil {

	/** The QQ (Tencent Weibo) token pair that BindQQ stores. */
	public static final String QQ_PREFS = "qq_token";

	/**
	 * The logged-in POCO id (written by LoginActivity to "POCOer"/"POCOID"), or null when logged out.
	 */
	public static String getPocoId(Context ctx) {
		String id = ctx.getSharedPreferences("POCOer", Context.MODE_PRIVATE).getString("POCOID", null);
		return (id == null || id.length() == 0) ? null : id;
	}

	public static void removePocoId(Context ctx) {
		ctx.getSharedPreferences("POCOer", Context.MODE_PRIVATE).edit().remove("POCOID").commit();
	}

	/**
	 * {token, secret}; both null when QQ is not bound.
	 */
	public static String[] getQQToken(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(QQ_PREFS, Context.MODE_PRIVATE);
		return new String[] { sp.getString("token", null), sp.getString("secret", null) };
	}

	public static void saveQQToken(Context ctx, String token, String secret) {
		ctx.getSharedPreferences(QQ_PREFS, Context.MODE_PRIVATE).edit().putString("token", token).putString("secret", secret).commit();
	}

	public static void removeQQToken(Context ctx) {
		ctx.getSharedPreferences(QQ_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Only the size of the picture at path (outWidth, outHeight). */
	public static BitmapFactory.Options deBounds(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	/**
	 * The picture at path, sampled down by a power of two so that it is not much more than maxW x maxH;
	 * 0 leaves a side free.
	 */
	public static Bitmap deInSize(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = deBounds(path);
		opts.inSampleSize = sampleSize(opts, maxW, maxH);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap deInSize(Context ctx, Uri uri, int maxW, int maxH) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = ctx.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		opts.inSampleSize = sampleSize(opts, maxW, maxH);
		opts.inJustDecodeBounds = false;
		in = ctx.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private static int sampleSize(BitmapFactory.Options opts, int maxW, int maxH) {
		int sample = 1;
		while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW) || (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		return sample;
	}

	public static void recycle(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public static String MD5_encode(String s) {
		return MD5.getMd5s(s);
	}

	/** Downloads url into the file at path. */
	public static void Http_getFile(String url, String path) throws IOException {
		InputStream in;
		try {
			in = HttpManager.executeGet(url);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		try {
			HttpManager.copy(in, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Loads the next rows when the list is scrolled to its end: the footer shows while
	 * OnLoadMoreListener.onBackground runs off the UI thread; when it adds nothing the list stops
	 * asking until setRefresh.
	 */
	public static class QAutoLoadMoreListView implements AbsListView.OnScrollListener {

		public interface OnLoadMoreListener {
			void onStart();

			void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

			/** Runs off the UI thread; true when rows were added. */
			boolean onBackground();

			void onFinish();
		}

		private final Activity activity;
		private final BaseAdapter adapter;
		private final View footer;
		private final OnLoadMoreListener listener;
		private boolean loadingMore;
		private boolean hasMore = true;

		public QAutoLoadMoreListView(Context ctx, ListView listView, BaseAdapter adapter, View footer, OnLoadMoreListener listener) {
			this.activity = (Activity) ctx;
			this.adapter = adapter;
			this.footer = footer;
			this.listener = listener;
			listView.addFooterView(footer, null, false);
			footer.setVisibility(View.GONE);
			// ImageAdapter hands its adapter to the list only here.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			listView.setOnScrollListener(this);
		}

		public boolean isLoadingMore() {
			return loadingMore;
		}

		/** After a refresh the list may load more again. */
		public void setRefresh() {
			hasMore = true;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (!loadingMore && hasMore && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadMore();
			}
		}

		private void loadMore() {
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			listener.onStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean added = listener.onBackground();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hasMore = added;
							footer.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							listener.onFinish();
							loadingMore = false;
						}
					});
				}
			}).start();
		}
	}
}
