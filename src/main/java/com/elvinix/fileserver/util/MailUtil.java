/*
 * Sends a plain text mail, with optional copies and attachments, through the SMTP server
 * "host[:port]"; the user name and password are used only when a user name is given.
 */
package com.elvinix.fileserver.util;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The setters only store values; send reads them all, builds a fresh Session and message each
 * time, and reports failure by throwing rather than by a return value.
 */
public class MailUtil {
  private String server;
  private String user;
  private String password;
  private String from;
  private String to;
  private String cc;
  private String bcc;
  private String subject;
  private String msg;
  private File[] files;

  public MailUtil(String server, String user, String password) {
    this.server = server;
    this.user = user;
    this.password = password;
  }

  public void setFrom(String from) { this.from = from; }
  public void setTo(String to) { this.to = to; }
  public void setCc(String cc) { this.cc = cc; }
  public void setBcc(String bcc) { this.bcc = bcc; }
  public void setSubject(String subject) { this.subject = subject; }
  public void setMsg(String msg) { this.msg = msg; }
  public void setFiles(File[] files) { this.files = files; }

  public void send() throws MessagingException, java.io.IOException {
    Properties props = new Properties();
    // lastIndexOf splits "mailhost:2525" into host "mailhost" and port "2525"; without a colon no
    // port is set and the session default applies.
    int colon = server.lastIndexOf(':');
    props.put("mail.smtp.host", colon < 0 ? server : server.substring(0, colon));
    if (colon >= 0) props.put("mail.smtp.port", server.substring(colon + 1));
    // A null or empty user name turns authentication off, and the message is then sent without
    // credentials.
    boolean auth = user != null && user.length() > 0;
    props.put("mail.smtp.auth", String.valueOf(auth));
    Session session = Session.getInstance(props);
    MimeMessage message = new MimeMessage(session);
    // An empty or null From falls back to the user name as sender.
    message.setFrom(new InternetAddress(from != null && from.length() > 0 ? from : user));
    // parse takes a comma-separated list, so each of To, Cc and Bcc may name several recipients;
    // Cc and Bcc are set only when not empty.
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
    if (cc != null && cc.length() > 0) message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
    if (bcc != null && bcc.length() > 0) message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
    message.setSubject(subject, "UTF-8");
    // With no attachments the body is one UTF-8 text; otherwise the text is the first part and
    // each file follows as its own part, in array order.
    if (files == null || files.length == 0) {
      message.setText(msg, "UTF-8");
    }
    else {
      Multipart multipart = new MimeMultipart();
      MimeBodyPart text = new MimeBodyPart();
      text.setText(msg, "UTF-8");
      multipart.addBodyPart(text);
      for (int i = 0; i < files.length; i++) {
        MimeBodyPart part = new MimeBodyPart();
        part.attachFile(files[i]);
        multipart.addBodyPart(part);
      }
      message.setContent(multipart);
    }
    if (auth) Transport.send(message, user, password);
    else Transport.send(message);
  }
}
