/*
 * Checks how send.db merges failed sends. A second failure with the same text and no file merges
 * into the existing row: it sets both the Sina and QQ flags and keeps each @ list. Posts with
 * different photos stay separate rows. The row checks assume queryAll returns rows in insertion
 * order.
 */
package cn.garmevio.blog.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.wblog.AppRunner;

/** The failed-send queue (send.db): a new failure of the same post merges into its row. */
@RunWith(AppRunner.class)
public class DbTest {

	/**
	 * at goes only to the chosen targets' fields; the other @ field stays null.
	 */
	private static Send send(String text, String file, String at, boolean sina, boolean qq) {
		Send s = new Send();
		s.setText(text);
		s.setFile(file);
		s.setTypeSina(sina);
		s.setTypeQQ(qq);
		s.setAtSina(sina ? at : null);
		s.setAtQQ(qq ? at : null);
		return s;
	}

	@Test
	public void insertMergesTheSamePost() {
		Db.SendDb db = new Db.SendDb(RuntimeEnvironment.getApplication());
		db.open(true);
		db.insert(send("同一条", null, " @梅子", true, false));
		db.insert(send("同一条", null, " @meiqq", false, true));
		Send[] rows = db.queryAll();
		assertEquals(1, rows.length);
		assertTrue(rows[0].isTypeSina() && rows[0].isTypeQQ());
		assertEquals(" @梅子", rows[0].getAtSina());
		assertEquals(" @meiqq", rows[0].getAtQQ());

		// another photo is another post; without a file only the text is matched
		db.insert(send("带图", "/a.jpg", null, true, false));
		// /b.jpg differs from /a.jpg, so this adds a second 带图 row.
		db.insert(send("带图", "/b.jpg", null, true, false));
		// With no file, only the text is compared. The first 带图 row, /a.jpg at rows[1], takes the
		// QQ flag, and the /b.jpg row at rows[2] does not.
		db.insert(send("带图", null, " @x", false, true));
		rows = db.queryAll();
		assertEquals(3, rows.length);
		assertEquals("/a.jpg", rows[1].getFile());
		assertTrue(rows[1].isTypeQQ());
		assertFalse(rows[2].isTypeQQ());
		db.close();
	}
}
