/*
 * Wraps dom4j to parse an XML string into its root element, then selects child elements and text
 * from it. Callers pass getRootNode's result to the parseXml and value helpers.
 */
package com.cyvolio.util;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xml解析工具类
 *
 */
public class XmlUtil {


    public static Element getRootNode(String xmlStr) {
        // Null, empty or whitespace-only input returns null without parsing, so callers must check
        // the result.
        if (null == xmlStr || xmlStr.trim().isEmpty()) {
            return null;
        }
        Document document = null;
        try {
            // 解析字符串为Document对象，禁止加载外部实体
            SAXReader reader = new SAXReader();
            // External general entities, external parameter entities and external DTDs are turned
            // off, so parsing reads only the given string.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = reader.read(new StringReader(xmlStr));
        } catch (DocumentException | SAXException e) {
            // Malformed XML or an unsupported parser feature yields null instead of an exception.
            return null;
        }
        // 获取根节点元素对象
        return document.getRootElement();
    }

    /**
     * 解析xml
     *
     * @param root     根节点对象
     * @param nodePath xml路径
     */
    public static List<Element> parseXml(Element root, String nodePath) {
        List<Element> eles = root.selectNodes(nodePath);
        return eles;
    }

    /**
     * 获取节点的值
     *
     * @param e        父节点
     * @param nodeName 需获取的子节点名
     * @return 节点值
     */
    public static String xmlGetValue(Element e, String nodeName) {
        // With no child named nodeName, this falls back to the parent's own text, e.g. <a>x</a>
        // with nodeName "b" gives "x".
        if (e.element(nodeName) == null) {
            return e.getText();
        } else {
            return e.element(nodeName).getText();
        }
    }

    public static Element getElement(Element eParent, String nodeName) {
        if (eParent == null) {
            return null;
        } else {
            return eParent.element(nodeName);
        }
    }

    /**
     * 解析xml
     *
     * @param e        父节点对象
     * @param listName 列表节点名
     * @param nodeName 节点名
     */
    public static List<Element> parseXml(Element e, String listName, String nodeName) {
        // Returns null when e is null or has no listName child; otherwise nodeName is selected
        // relative to that child.
        Element eList = getElement(e, listName);
        if (null == eList) {
            return null;
        }
        return parseXml(eList, nodeName);
    }

}
