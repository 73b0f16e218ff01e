/*
 * Manages the SQLite file that holds a single table of pending shares, with SendDb as the class
 * that reads and writes it. Db creates the table from SendDb.DB_CREATE and, on any version change,
 * drops and recreates it, losing stored rows. SendDb wraps a Db: open must be called before
 * insert, update, delete or the queries, since they all use its db field, and close ends the
 * session. Rows map to and from Send objects through buildContentValues and buildEntity, with
 * platform flags kept in INTEGER columns and read back as true only when above zero.
 */
package cn.garmevio.blog.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Db extends SQLiteOpenHelper {
	private final static String DB_NAME = "send.db";
	/**
	 * Raising this number makes onUpgrade drop the table and discard every saved row.
	 */
	private final static int DB_VERSION = 1;
	
	public Db(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("QSqlite", "onCreate");
		db.execSQL(SendDb.DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("QSqlite", "onUpgrade");
		db.execSQL("DROP TABLE IF EXISTS " + SendDb.DB_TABLE);
		onCreate(db);
	}

	
	
	
	public static class SendDb {
		// Table name.
		private static final String DB_TABLE = "send";
		/**
		 * Column names shared by DB_CREATE, buildContentValues and buildEntity; an existing
		 * database keeps its old columns unless DB_VERSION changes so onUpgrade rebuilds the
		 * table.
		 */
		public static final String 
			// Table field, text content and file.
			KEY_ID = "id", KEY_TEXT = "tx", KEY_FILE = "file", 
			// Table field, types that specified to share.
			KEY_POCO = "poco", KEY_SINA = "sina", KEY_QQ = "qq", KEY_QZONE = "qzone", KEY_RENREN = "renren",
			// Table field, "at" string for various types.
			KEY_AT_POCO = "at_poco", KEY_AT_SINA = "at_sina", KEY_AT_QQ = "at_qq", KEY_AT_RENREN = "at_renren",
			//Table field, location info stored as strings.
			KEY_LOC_LAT = "loc_lat", KEY_LOC_LNG = "loc_lng", KEY_LOC_NAME = "loc_name", 
			// Table field, topic id of the share.
			KEY_TOPIC_ID = "topic_id";
		// Create table statement.
		private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE 									+ " (" + 
												KEY_ID + " INTEGER PRIMARY KEY,"							+ 
												KEY_TEXT + " TEXT,"			 								+ 
												KEY_FILE + " TEXT,"				 							+ 
												KEY_POCO + " INTEGER,"	 									+ 
												KEY_SINA + " INTEGER,"  									+ 
												KEY_QQ + " INTEGER,"										+
												KEY_QZONE + " INTEGER,"										+
												KEY_RENREN + " INTEGER,"									+
												KEY_AT_POCO + " TEXT,"				 						+ 
												KEY_AT_SINA + " TEXT,"                       				+ 
												KEY_AT_QQ + " TEXT,"                                 		+
												KEY_AT_RENREN + " TEXT,"									+
												KEY_LOC_LAT + " TEXT,"										+	
												KEY_LOC_LNG + " TEXT,"										+	
												KEY_LOC_NAME + " TEXT,"										+	
												KEY_TOPIC_ID + " TEXT)";		
		
		/**
		 * db stays null until open is called; calling open again replaces it with a new handle
		 * from the same helper.
		 */
		private SQLiteOpenHelper dbHelper;
		private SQLiteDatabase db;

		public SendDb(Context ctx) {
				dbHelper = new Db(ctx);
		}
		
		public void open(boolean writable) throws SQLException {
				if (writable) {
					db = dbHelper.getWritableDatabase();
				} else {
					db = dbHelper.getReadableDatabase();
				}
		}
		
		/**
		 * Closes through the helper; db keeps its old reference, so open must be called again
		 * before further use.
		 */
		public void close() {
				dbHelper.close();
		}
		
		/**
		 * A row with the same text (and the same file, if one is given) is merged rather than
		 * duplicated. Only the first true flag of e is copied, with that platform's @ text, in the
		 * order poco, sina, qq, qzone, renren. Example: if e has both sina and qq set, only sina is
		 * added to the old row.
		 */
		public void insert(Send e) {
				// When e has no file the lookup ignores the file column, so a file-less send
				// merges into any stored row with the same text.
				Send old = queryOne(e.getText(), e.getFile());
				if (old != null) {
					System.out.println(old.getText());
					if (e.isTypePoco()) {
						old.setTypePoco(true);
						old.setAtPoco(e.getAtPoco());
					} else if (e.isTypeSina()) {
						old.setTypeSina(true);
						old.setAtSina(e.getAtSina());
					} else if (e.isTypeQQ()) {
						old.setTypeQQ(true);
						old.setAtQQ(e.getAtQQ());
					} else if (e.isTypeQzone()) {
						// Qzone has no @ column, so only its flag is copied.
						old.setTypeQzone(true);
					} else if (e.isTypeRenren()) {
						old.setTypeRenren(true);
						old.setAtRenren(e.getAtRenren());
					}
					// update rewrites every column of old and finds the row by the id read back
					// from the table.
					update(old);
				} else {
					// KEY_ID is given as the null-column hack; the values carry no id, so SQLite
					// assigns the INTEGER PRIMARY KEY.
					db.insert(DB_TABLE, KEY_ID, buildContentValues(e));
				}
		}
		
		public boolean update(Send e) {
				// Returns true when at least one row matched the id.
				return db.update(DB_TABLE, buildContentValues(e), KEY_ID + "=" + e.getId(), null) > 0;
		}
		
		public boolean delete(int id) {
				return db.delete(DB_TABLE, KEY_ID + "=" + id, null) > 0;
		}
		
		public boolean deleteAll() {
				// A where clause is passed so delete reports the number of removed rows; the
				// result is false when the table was already empty.
				return db.delete(DB_TABLE, "1=1", null) > 0;
		}
		
		public Send[] queryAll() {
				// Returns null rather than an empty array when the table has no rows, so callers
				// must check for null.
				Send[] es = null;
				Cursor cs = db.rawQuery("SELECT * FROM " + DB_TABLE, null);
				if (cs.getCount() != 0) {
					es = new Send[cs.getCount()];
					int i = 0;
					while (cs.moveToNext()) {
						es[i ++] = buildEntity(cs);
					}
				}
				cs.close();
				return es;
		}
		
		public Send queryOne(String text, String file) throws SQLException {
				ArrayList<String> list = new ArrayList<String>();
				list.add(text);
				if (file != null) {
					list.add(file);
				}
				// Placeholders are bound in list order: text first, then file only when one was
				// given.
				Cursor cs = db.rawQuery("SELECT * FROM " + DB_TABLE + " WHERE " + KEY_TEXT + " = ? " + (file == null ? "" : "AND " + KEY_FILE + " = ?"), list.toArray(new String[list.size()]));
				// Only the first matching row is returned, even if several rows share the text.
				if (cs.moveToNext()) {
					Send e = buildEntity(cs);
					cs.close();
					return e;
				} else {
					cs.close();
					return null;
				}
		}
		
		
		
		private ContentValues buildContentValues(Send e) {
				ContentValues cv = new ContentValues();
				cv.put(KEY_TEXT, e.getText());
				cv.put(KEY_FILE, e.getFile());
				cv.put(KEY_POCO, e.isTypePoco());
				cv.put(KEY_SINA, e.isTypeSina());
				cv.put(KEY_QQ, e.isTypeQQ());
				cv.put(KEY_QZONE, e.isTypeQzone());
				cv.put(KEY_RENREN, e.isTypeRenren());
				cv.put(KEY_AT_POCO, e.getAtPoco());
				cv.put(KEY_AT_SINA, e.getAtSina());
				cv.put(KEY_AT_QQ, e.getAtQQ());
				cv.put(KEY_AT_RENREN, e.getAtRenren());
				cv.put(KEY_LOC_LAT, e.getLat());
				cv.put(KEY_LOC_LNG, e.getLng());
				cv.put(KEY_LOC_NAME, e.getLocationName());
				cv.put(KEY_TOPIC_ID, e.getTopicId());
				return cv;
		}
		
		private Send buildEntity(Cursor cs) {
				Send e = new Send();
				// Columns are looked up by name, so the column order of SELECT * does not matter.
				e.setId(cs.getInt(cs.getColumnIndex(KEY_ID)));
				e.setText(cs.getString(cs.getColumnIndex(KEY_TEXT)));
				e.setFile(cs.getString(cs.getColumnIndex(KEY_FILE)));
				int	poco = cs.getInt(cs.getColumnIndex(KEY_POCO)),
				sina = cs.getInt(cs.getColumnIndex(KEY_SINA)),
				qq = cs.getInt(cs.getColumnIndex(KEY_QQ)),
				qzone = cs.getInt(cs.getColumnIndex(KEY_QZONE)),
				renren = cs.getInt(cs.getColumnIndex(KEY_RENREN));
				// Only a value above zero sets a flag; any other value leaves the Send default of
				// false.
				if (poco > 0) {
					e.setTypePoco(true);
				} 
				if (sina > 0) {
					e.setTypeSina(true);
				}
				if (qq > 0) {
					e.setTypeQQ(true);
				}
				if (qzone > 0) {
					e.setTypeQzone(true);
				}
				if (renren > 0) {
					e.setTypeRenren(true);
				}
				e.setAtPoco(cs.getString(cs.getColumnIndex(KEY_AT_POCO)));
				e.setAtSina(cs.getString(cs.getColumnIndex(KEY_AT_SINA)));
				e.setAtQQ(cs.getString(cs.getColumnIndex(KEY_AT_QQ)));
				e.setAtRenren(cs.getString(cs.getColumnIndex(KEY_AT_RENREN)));
				e.setLat(cs.getString(cs.getColumnIndex(KEY_LOC_LAT)));
				e.setLng(cs.getString(cs.getColumnIndex(KEY_LOC_LNG)));
				e.setLocationName(cs.getString(cs.getColumnIndex(KEY_LOC_NAME)));
				e.setTopicId(cs.getString(cs.getColumnIndex(KEY_TOPIC_ID)));
				return e;
		}
		
		
		/**
		 * A non-static inner class, so each instance needs an enclosing SendDb object.
		 */
		public class Entity {
				public long id;
				public String text;
				public String file;
		}
	}
}
