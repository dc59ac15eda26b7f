/*
 * Plain JUnit tests, without Robolectric, of PrintUtil's styled text, its self-test page and its
 * stream and string helpers, plus FileUtils.fileExists. Each test checks the returned or written
 * bytes directly.
 */
package com.dorvinix.printerlib.raster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] styled(long flags, String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintUtil.writeStyledText(flags, text, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void writeStyledTextSetsEachFlagBeforeTheText() {
		// In each case a mode byte, an alignment byte (1 for centre, 2 for right, 0 otherwise) and
		// a size byte come before the text, and all three are written even with no flags.
		assertArrayEquals(new byte[] { 0x1B, 0x21, (byte) 0x89, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11, 'H', 'i' },
				styled(PrintUtil.FONT_SMALL | PrintUtil.BOLD | PrintUtil.UNDERLINE | PrintUtil.ALIGN_CENTER
						| PrintUtil.DOUBLE_HEIGHT | PrintUtil.DOUBLE_WIDTH, "Hi"));
		assertArrayEquals(new byte[] { 0x1B, 0x21, 0, 0x1B, 0x61, 2, 0x1D, 0x21, 0, 'R' },
				styled(PrintUtil.ALIGN_RIGHT, "R"));
		assertArrayEquals(new byte[] { 0x1B, 0x21, 0, 0x1B, 0x61, 0, 0x1D, 0x21, 0 }, styled(0, ""));
	}

	@Test
	public void printSelfTestWritesItsLines() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintUtil.printSelfTest(new DataOutputStream(bytes));
		String text = new String(bytes.toByteArray());

		assertTrue(text.startsWith(new String(styled(0, "Left justification\n"))));
		assertTrue(text.contains(new String(styled(PrintUtil.DOUBLE_WIDTH | PrintUtil.DOUBLE_HEIGHT,
				"2xHeight&2xWidth\n"))));
		assertTrue(text.contains("ABCDEFGHIJKLMNOPQRSTUVWXYZabcd\nBCDEFGHIJKLMNOPQRSTUVWXYZabcde\n"));
		assertTrue(text.endsWith("\nTUVWXYZabcdefghijklmnopqrstuvw\n"));
		// Splitting with limit -1 gives one piece more than there are matches, so this expects 20
		// lines of 30 letters.
		assertEquals(20, text.split("[A-Za-z]{30}\n", -1).length - 1);
	}

	@Test
	public void streamAndStringHelpers() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		assertArrayEquals(data, PrintUtil.readStream(new ByteArrayInputStream(data)));
		// readRange copies length bytes from the offset. A range past the end, 2990 plus 100 of
		// 3000, is cut to the 10 bytes that are there.
		assertArrayEquals(Arrays.copyOfRange(data, 5, 2005),
				PrintUtil.readRange(new ByteArrayInputStream(data), 5, 2000));
		assertArrayEquals(Arrays.copyOfRange(data, 2990, 3000),
				PrintUtil.readRange(new ByteArrayInputStream(data), 2990, 100));

		// Empty fields between adjacent separators are kept, and text without a separator gives
		// one element. Null text or an empty separator gives null.
		assertArrayEquals(new String[] { "host", "", "9100" }, PrintUtil.splitString("host::9100", ":"));
		assertArrayEquals(new String[] { "host" }, PrintUtil.splitString("host", ":"));
		assertNull(PrintUtil.splitString(null, ":"));
		assertNull(PrintUtil.splitString("host:9100", ""));

		assertTrue(FileUtils.fileExists(tmp.newFile("x").getPath()));
		assertFalse(FileUtils.fileExists(tmp.getRoot() + "/missing"));
		// A null path gives false rather than an exception.
		assertFalse(FileUtils.fileExists(null));
	}
}
