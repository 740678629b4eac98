/*
 * Reads database connection settings from an XML file at a fixed path, parsing it once at
 * construction; each getter returns the value of one named node.
 */
package com.elvinix.fileserver.db;

import com.elvinix.fileserver.util.XMLUtil;

import java.io.File;

public class DBConfigUtil {

    /**
     * With a backslash separator this gives C:\\ElvinixFileServer.xml; field initialisers run
     * before the constructor, so xmlUtil already holds the path when parse is called.
     */
    String dbConfigXML = "C:" + File.separator + File.separator + "ElvinixFileServer.xml";
    private XMLUtil xmlUtil = new XMLUtil(dbConfigXML);

    public DBConfigUtil() {
        xmlUtil.parse();
    }

    public String getHost() {
        return xmlUtil.getNodeValue("host");
    }

    public int getPort() {
        // A port node that is not a decimal integer throws NumberFormatException.
        return (new Integer(xmlUtil.getNodeValue("port"))).intValue();
    }

    public String getDB() {
        return xmlUtil.getNodeValue("db");
    }

    public String getUser() {
        return xmlUtil.getNodeValue("user");
    }

    public String getPassword() {
        return xmlUtil.getNodeValue("password");
    }

    /**
     * Constructing the object parses the configuration file, so running this class only performs
     * that parse.
     */
    public static void main(String args[]) {
        DBConfigUtil util = new DBConfigUtil();
    }
}
