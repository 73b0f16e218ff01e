/*
 * Checks that every resource number in the aapt-generated R.java under target/aapt-r equals the
 * same entry in the committed R.java. Both files are parsed line by line with two regexes.
 * Styleable entries are left out of the comparison. A key that is missing from the committed file
 * fails as null against aapt's number.
 */
package cn.garmevio.wblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The committed R.java is the R that is compiled: every id that aapt gives must be the same number. */
public class RMatchesAaptTest {
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) ?= ?(0x[0-9a-fA-F]+|-?\\d+);");

	private static Map<String, Integer> read(Path file) throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		String type = "";
		for (String line : Files.readAllLines(file)) {
			Matcher c = CLASS.matcher(line);
			// The type carries forward to every field line until the next nested class line, so
			// keys come out as "type/name", for example "id/more".
			if (c.find()) type = c.group(1);
			Matcher f = FIELD.matcher(line);
			// Integer.decode reads both the hex ids and the plain or negative decimals that the
			// FIELD pattern accepts.
			if (f.find() && !type.equals("styleable")) map.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
		}
		return map;
	}

	@Test
	public void everyResourceKeepsItsNumber() throws Exception {
		Map<String, Integer> committed = read(Paths.get("src/main/java/cn/garmevio/wblog/R.java"));
		Map<String, Integer> aapt = read(Paths.get("target/aapt-r/R.java"));
		// This guard keeps the loop from passing vacuously when the aapt file yields no entries.
		assertTrue(aapt.size() > 0);
		for (Map.Entry<String, Integer> e : aapt.entrySet()) {
			assertEquals(e.getKey(), committed.get(e.getKey()), e.getValue());
		}
	}
}
