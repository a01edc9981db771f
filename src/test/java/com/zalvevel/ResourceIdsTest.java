/*
 * Checks that every resource id aapt wrote to target/aapt-r/R.java equals the value of the same
 * field in the compiled com.zalvevel.R classes. It splits the file into its nested classes with a
 * regex and reads each hex id. It then looks up the matching field by reflection.
 */
package com.zalvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every id that aapt gives the packaged resources is the one the committed R.java holds. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), "UTF-8");
		// The lazy body stops at the first newline followed by four spaces and a brace, which is
		// the indentation that closes each nested class.
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			// styleable is skipped because it holds more than plain int ids.
			if (type.group(1).equals("styleable")) continue;
			Class<?> committed = Class.forName("com.zalvevel.R$" + type.group(1));
			Matcher field = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				// The id is parsed as a long and then cast, so a value of 0x80000000 or more still
				// wraps to the negative int the field holds.
				assertEquals(type.group(1) + "." + field.group(1), committed.getField(field.group(1)).getInt(null),
						(int) Long.parseLong(field.group(2), 16));
				checked++;
			}
		}
		// Fails if the patterns matched nothing.
		assertTrue(checked > 0);
	}
}
