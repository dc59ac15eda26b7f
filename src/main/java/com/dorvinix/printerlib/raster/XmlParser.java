/*
 * Holds one DOM document parsed from a file or a string and answers XPath queries against it.
 * loadFile and parseString build a namespace-aware parser with external entities and external DTD
 * loading switched off, replace the stored document and return 1 only when parsing succeeds, and
 * otherwise return 0 with the previous document kept. Each query method compiles its expression
 * afresh; before any successful load, or when the expression fails, they return null, -1 or an
 * empty string.
 */
package com.dorvinix.printerlib.raster;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	private Document document = null;

	// 禁止解析外部实体，解析器不支持时保持默认
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		// Each setFeature throws when unsupported, and all three share one try, so a failure on
		// the first feature skips the remaining two.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException exception) {
			// 不支持的特性忽略
		}
	}

	public int loadFile(String xmlDoc) {
		InputStream is = null;
		Document tmpDocument;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// With a namespace-aware document and no NamespaceContext on the XPath objects, unprefixed
		// names in expressions match only elements without a namespace.
		dbf.setNamespaceAware(true);
		disableExternalEntities(dbf);

		// If the file cannot be opened, this returns 0 and the stored document is left untouched.
		try {
			is = new FileInputStream(xmlDoc);
		} catch (Exception exception) {
			exception.printStackTrace();
			return 0;
		}

		DocumentBuilder db = null;
		tmpDocument = null;

		// Parse errors are only printed and leave tmpDocument null, which the check below turns
		// into a return of 0.
		try {
			db = dbf.newDocumentBuilder();

			tmpDocument = db.parse(is);
		} catch (ParserConfigurationException exception) {
			exception.printStackTrace();
		} catch (SAXException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		// The stream is closed whether parsing succeeded or not.
		try {
			is.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		if (tmpDocument == null) {
			return 0;
		}
		this.document = tmpDocument;

		return 1;
	}

	public NodeList selectNodes(String xpathStr) {
		XPath xpath = null;
		XPathFactory factory = null;
		NodeList nodelist = null;
		if (this.document == null) {
			return null;
		}

		factory = XPathFactory.newInstance();

		xpath = factory.newXPath();

		try {
			nodelist = (NodeList) xpath.compile(xpathStr).evaluate(document,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return nodelist;
	}

	public int countNodes(String xpathStr) {
		XPath xpath = null;
		XPathFactory factory = null;
		NodeList nodelist = null;
		if (this.document == null) {
			return -1;
		}

		factory = XPathFactory.newInstance();

		xpath = factory.newXPath();

		try {
			nodelist = (NodeList) xpath.compile(xpathStr).evaluate(document,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return -1;
		}

		// No match gives 0, so -1 alone signals a missing document or a bad expression.
		return nodelist.getLength();
	}

	public String getElementText(String eleName) {
		String strRet = "";
		if (this.document == null) {
			return strRet;
		}

		// eleName is pasted in as is, so item gives //item/text(); the STRING result is the first
		// matching text node in document order, or empty when nothing matches.
		String xpathStr = "//" + eleName + "/text()";
		XPath xpath = null;

		XPathFactory factory = XPathFactory.newInstance();

		xpath = factory.newXPath();

		try {
			strRet = (String) xpath.compile(xpathStr).evaluate(document,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return strRet;
	}

	public String evaluateString(String xpathStr) {
		XPath xpath = null;
		String strRet = "";
		XPathFactory factory = null;
		if (this.document == null) {
			return strRet;
		}

		factory = XPathFactory.newInstance();

		xpath = factory.newXPath();

		try {
			strRet = (String) xpath.compile(xpathStr).evaluate(document,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return strRet;
	}

	public Node selectNode(String xpathStr) {
		XPath xpath = null;
		XPathFactory factory = null;
		Node node = null;
		if (this.document == null) {
			return null;
		}

		factory = XPathFactory.newInstance();

		xpath = factory.newXPath();

		try {
			// NODE evaluation yields the first match in document order, or null when nothing
			// matches.
			node = (Node) xpath.compile(xpathStr).evaluate(document,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return node;
	}

	public int parseString(String xmlString) {
		Document tmpDocument;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		dbf.setNamespaceAware(true);
		disableExternalEntities(dbf);

		String xmlDoc = null;
		try {
			// The string is encoded with the platform default charset and decoded back as UTF-8,
			// which leaves it unchanged when the default is UTF-8.
			xmlDoc = new String(xmlString.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringReader sr = new StringReader(xmlDoc);
		InputSource inputsource = new InputSource(sr);

		DocumentBuilder db = null;
		tmpDocument = null;
		try {
			db = dbf.newDocumentBuilder();

			tmpDocument = db.parse(inputsource);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The reader is closed after parsing regardless of the outcome; the stored document is
		// then replaced only if parsing produced one.
		sr.close();

		if (tmpDocument == null) {
			return 0;
		}
		this.document = tmpDocument;

		return 1;
	}
}
