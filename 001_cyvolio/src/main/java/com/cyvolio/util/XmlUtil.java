package com.cyvolio.util;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlUtil {

	/**
	 * 传xml串返回根节点
	 */
	public static Element getRootNode(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			// external entities and external DTDs are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(new StringReader(xml));
			return document.getRootElement();
		} catch (DocumentException e) {
			return null;
		} catch (SAXException e) {
			return null;
		}
	}
	
	
	/**
	 * 查找节点下的子节点
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> parseXml(Element root,String nodeName){
		List<Element> elements = root.selectNodes(nodeName);
		return elements;
	}
	
	
	/**
	 * 解析节点的值
	 */
	public static String xmlGetValue(Element e,String name){
		if(e.element(name)==null){
			return e.getText();
		}
		return e.element(name).getText();
	}

}
