/*
 * Reads a settings XML file and gives the text of the first element with a given tag name.
 */
package com.elvinix.fileserver.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XMLUtil {
  private String fileName;
  private Document document;

  public XMLUtil(String fileName) {
    this.fileName = fileName;
  }

  public void parse() {
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }
    catch (Exception e) {
      System.out.println("XMLUtil->parse->" + fileName + "->" + e.getMessage());
    }
  }

  public String getNodeValue(String tagName) {
    if (document == null) return null;
    NodeList list = document.getElementsByTagName(tagName);
    if (list.getLength() == 0) return null;
    return list.item(0).getTextContent().trim();
  }
}
