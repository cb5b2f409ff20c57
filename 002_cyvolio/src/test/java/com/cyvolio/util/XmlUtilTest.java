/*
 * Checks the XmlUtil helpers against a small fixed document: parsing a string to its root element,
 * selecting elements by a relative path or by a parent name plus a child name, and reading a
 * child's text.
 */
package com.cyvolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.dom4j.Element;
import org.junit.Test;

public class XmlUtilTest {
	/**
	 * Node elements sit at two depths, two under list and one directly under root, so the lookups
	 * below show whether a path matches only direct children.
	 */
	static final String XML = "<root code='0'><list><node id='1'><name>a</name></node><node id='2'>text</node></list>"
			+ "<node id='3'/></root>";

	@Test
	public void rootOfGoodAndBadXml() {
		assertEquals("0", XmlUtil.getRootNode(XML).attributeValue("code"));
		assertNull(XmlUtil.getRootNode("<root><unclosed></root>"));
		assertNull(XmlUtil.getRootNode(" "));
		assertNull(XmlUtil.getRootNode(null));
		// external entities are not read
		assertEquals("", XmlUtil.getRootNode("<!DOCTYPE r [<!ENTITY e SYSTEM 'file:///etc/hostname'>]><r>&e;</r>").getText());
	}

	@Test
	public void parseXmlByPathAndByListAndNode() {
		Element root = XmlUtil.getRootNode(XML);
		assertEquals(1, XmlUtil.parseXml(root, "node").size());
		List<Element> nodes = XmlUtil.parseXml(root, "list/node");
		assertEquals("2", nodes.get(1).attributeValue("id"));
		assertEquals(2, XmlUtil.parseXml(root, "list", "node").size());
		// A parent name that matches nothing gives null rather than an empty list.
		assertNull(XmlUtil.parseXml(root, "missing", "node"));
	}

	@Test
	public void xmlGetValueFallsBackToTheElementsOwnText() {
		List<Element> nodes = XmlUtil.parseXml(XmlUtil.getRootNode(XML), "list", "node");
		assertEquals("a", XmlUtil.xmlGetValue(nodes.get(0), "name"));
		// The second node has no name child, so its own text is returned instead.
		assertEquals("text", XmlUtil.xmlGetValue(nodes.get(1), "name"));
	}
}
