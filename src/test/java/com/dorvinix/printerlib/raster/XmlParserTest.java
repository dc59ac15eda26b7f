/*
 * Tests XmlParser by parsing one settings document from a string and from a file, then running the
 * same XPath queries on both. Parsing returns 1 on success and 0 for malformed or missing input;
 * after a failed parse, countNodes gives -1.
 */
package com.dorvinix.printerlib.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SETTINGS = "<settings><printer type=\"thermal\"><host>127.0.0.1</host>"
			+ "</printer><printer type=\"dot9\"/></settings>";

	static void assertSettings(XmlParser parser) {
		assertEquals(2, parser.countNodes("//printer"));
		assertEquals(2, parser.selectNodes("/settings/printer").getLength());
		assertEquals("printer", parser.selectNode("//printer[@type='dot9']").getNodeName());
		// A path with no match gives null rather than an exception.
		assertNull(parser.selectNode("//scanner"));
		// getElementText finds a nested element by its tag name, and evaluateString can return an
		// attribute's value.
		assertEquals("127.0.0.1", parser.getElementText("host"));
		assertEquals("thermal", parser.evaluateString("//printer[1]/@type"));
	}

	@Test
	public void readsSettingsFromTextAndFile() throws Exception {
		XmlParser parser = new XmlParser();
		assertEquals(1, parser.parseString(SETTINGS));
		assertSettings(parser);

		File file = tmp.newFile("settings.xml");
		Files.write(file.toPath(), SETTINGS.getBytes());
		parser = new XmlParser();
		assertEquals(1, parser.loadFile(file.getPath()));
		assertSettings(parser);
	}

	@Test
	public void unreadableInputGivesZero() {
		XmlParser parser = new XmlParser();
		assertEquals(0, parser.parseString("<settings><printer></settings>"));
		assertEquals(0, parser.loadFile(tmp.getRoot() + "/missing.xml"));
		assertEquals(-1, parser.countNodes("//printer"));
	}
}
