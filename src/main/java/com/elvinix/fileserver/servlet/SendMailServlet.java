/*
 * Mails the EmailSchema from the client, its Files being remote paths attached from the storage
 * root; answers the line true when sent.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.EmailSchema;
import com.elvinix.fileserver.util.MailUtil;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendMailServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    EmailSchema schema = (EmailSchema) readSchema(request);
    schema.setRootDir(storageRoot().getPath() + File.separator);
    File[] files = schema.toFile();
    boolean sent = false;
    if (schema.Files == null || files != null) {
      MailUtil mail = newMail();
      if (schema.From != null) mail.setFrom(schema.From);
      mail.setTo(schema.To);
      mail.setCc(schema.Cc);
      mail.setBcc(schema.Bcc);
      mail.setSubject(schema.Subject);
      mail.setMsg(schema.Text);
      mail.setFiles(files);
      mail.send();
      sent = true;
    }
    writeLine(response, sent);
  }
}
