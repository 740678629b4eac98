/*
 * Starts the web application in Jetty with a GreenMail SMTP server on localhost:3025, and posts
 * requests the way the client does: a serialized schema, answers in headers, a line or an object.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.client.Helper;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.servlet.schema.LoginSchema;
import com.elvinix.fileserver.servlet.schema.RegisterSchema;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

/**
 * Subclasses inherit a JUnit class lifecycle. Jetty and GreenMail start once before the first test
 * of each subclass and stop after its last test, and all tests in the class share them through
 * these static fields.
 */
public abstract class ServerBase {
  static Server server;
  static GreenMail mail;
  /**
   * Base URL of the deployed application, ending in "/FileServer" with no trailing slash.
   */
  static String codeBase;

  @BeforeClass
  public static void start() throws Exception {
    mail = new GreenMail(ServerSetupTest.SMTP);
    mail.start();
    server = new Server(0);
    WebAppContext context = new WebAppContext("src/main/webapp", "/FileServer");
    context.addOverrideDescriptor("src/test/resources/override-web.xml");
    // Parent-first loading makes the server use the test classpath's classes, which are the same
    // ones the tests call directly.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    codeBase = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/FileServer";
    // Points the client-side Helper at the same server, for code that reaches it through the
    // client library.
    Helper.setCodeBase(new URL(codeBase));
    // A JVM-wide cookie store keeps the servlet session cookie from login, so later posts run
    // inside that session.
    CookieHandler.setDefault(new CookieManager());
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    mail.stop();
  }

  static String unique(String prefix) {
    // Keeps at most eight digits of the nanosecond clock, so each call in a run gets a different
    // name.
    return prefix + System.nanoTime() % 100000000;
  }

  /**
   * Sends a Java-serialized schema as the request body. The response is only read when the caller
   * asks for a header, the body or the status.
   */
  static URLConnection post(String servlet, Object schema) throws Exception {
    URLConnection uc = new URL(codeBase + "/servlet/" + servlet).openConnection();
    uc.setDoOutput(true);
    uc.setRequestProperty("Content-Type", "application/octet-stream");
    ObjectOutputStream out = new ObjectOutputStream(uc.getOutputStream());
    out.writeObject(schema);
    out.close();
    return uc;
  }

  static URLConnection get(String servletAndQuery) throws Exception {
    return new URL(codeBase + "/servlet/" + servletAndQuery).openConnection();
  }

  static Object object(URLConnection uc) throws Exception {
    ObjectInputStream in = new ObjectInputStream(uc.getInputStream());
    Object object = in.readObject();
    in.close();
    return object;
  }

  /**
   * Boolean.parseBoolean treats a missing or non-"true" first line as false.
   */
  static boolean line(URLConnection uc) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
    boolean value = Boolean.parseBoolean(in.readLine());
    in.close();
    return value;
  }

  static String register(String user) throws Exception {
    RegisterSchema register = new RegisterSchema();
    register.User = user;
    register.Password = "pw";
    register.Email = user + "@localhost";
    // The server reports the outcome in a header instead of the body, and "0" means success.
    return post("RegisterServlet", register).getHeaderField("RegisterReturnValue");
  }

  static URLConnection login(String user, String password) throws Exception {
    LoginSchema login = new LoginSchema();
    login.User = user;
    login.Password = password;
    return post("JWSLoginServlet", login);
  }

  /** A new main user, registered and logged in. */
  static SessionSchema newUser(String prefix) throws Exception {
    // The user is registered with password "pw", which tests later pass to login() to read a fresh
    // session.
    String user = unique(prefix);
    assertEquals("0", register(user));
    URLConnection uc = login(user, "pw");
    assertEquals("0", uc.getHeaderField("returnValue"));
    return (SessionSchema) object(uc);
  }
}
