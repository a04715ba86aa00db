/*
 * Holds the shared load, reset and save logic for log elements that are each identified by one tag
 * name in a common XML config. Loading finds the first element with that name, then its first
 * logging, logFiles and file child elements in turn. Along the way it copies the enabled state,
 * level and log filename onto the element; reset does the same against the bundled default. Saving
 * parses the config file, seeding it from the bundled default when it cannot be read and the
 * element is enabled. It then rewrites the file through a caller-chosen stylesheet that receives
 * the level as a parameter.
 */
package com.norbevia.logcon.ps.btsv;

import com.norbevia.logcon.ps.XmlUtil;
import com.norbevia.logcon.sl.LogElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BtsvUtil {
  /**
   * Classpath resource read on reset and copied to the config path by save when that file cannot
   * be read while the element is enabled.
   */
  private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/btsv/cbslogconfig.xml";

  /**
   * Only static helpers are offered, so the constructor is private to prevent instances.
   */
  private BtsvUtil() {
  }

  public static void btsvLoad(LogElement oLogElement, String oPropertyString) {
    btsvLoad(oLogElement, oPropertyString, false);
  }

  public static void btsvReset(LogElement oLogElement, String oPropertyString) {
    btsvLoad(oLogElement, oPropertyString, true);
  }

  /**
   * Only the enabled flag is cleared up front; level and log filename keep their previous values
   * unless a logging element and a file element are found.
   */
  private static void btsvLoad(LogElement oLogElement, String oPropertyString, boolean bReset) {
    if (oLogElement == null || oPropertyString == null)
      return;

    // the default enabled is false
    oLogElement.setEnabled(false);

    Document oDocument = null;
    InputStream oInputStream = null;
    try {
      // load the config file, or the default cbslogconfig.xml on reset
      if (!bReset) {
        // With no configured filename the element is left disabled and nothing else changes.
        if (oLogElement.getConfigFilename() == null)
          return;
        oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
      } else
        oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
    } catch (Exception oException) {
      // A config file that cannot be opened is handled like one with no matching property.
      return;
    }

    oDocument = XmlUtil.getDocument(oInputStream);
    try {
      oInputStream.close();
    } catch (Exception oException) {
    }
    if (oDocument == null)
      return;

    // look for "oPropertyString"
    NodeList oNodeList = oDocument.getElementsByTagName(oPropertyString);
    // Only the first element with the property's tag name, at any depth, is examined.
    if (oNodeList.getLength() <= 0)
      return;
    NodeList oChildNodeList = (oNodeList.item(0)).getChildNodes();

    // look for logging
    int iChildInd = 0;
    // Only direct children are scanned, and the ELEMENT_NODE check skips text and comment nodes
    // such as whitespace between tags.
    while (iChildInd < oChildNodeList.getLength()) {
      Node oLoggingChildNode = oChildNodeList.item(iChildInd);
      if (oLoggingChildNode.getNodeName().equals("logging")
          && oLoggingChildNode.getNodeType() == Node.ELEMENT_NODE) {
        // Finding a logging element is enough to enable the element, even with no logFiles or file
        // below it.
        oLogElement.setEnabled(true);
        oLogElement.setLevel(((Element) oLoggingChildNode).getAttribute("level"));

        NodeList oLogFilesChildNodeList = oLoggingChildNode.getChildNodes();
        int iLogFilesChildInd = 0;
        while (iLogFilesChildInd < oLogFilesChildNodeList.getLength()) {
          Node oLogFilesChildNode = oLogFilesChildNodeList.item(iLogFilesChildInd);
          if (oLogFilesChildNode.getNodeName().equals("logFiles")
              && oLogFilesChildNode.getNodeType() == Node.ELEMENT_NODE) {

            NodeList oFileNodeList = oLogFilesChildNode.getChildNodes();
            int iFileChildInd = 0;
            while (iFileChildInd < oFileNodeList.getLength()) {
              Node oFileChildNode = oFileNodeList.item(iFileChildInd);
              if (oFileChildNode.getNodeName().equals("file")
                  && oFileChildNode.getNodeType() == Node.ELEMENT_NODE) {
                // For example, property "run" with a run element holding logging level "3", then
                // logFiles, then file name "run.log" gives enabled, level "3" and log filename
                // "run.log".
                oLogElement.setLogFilename(((Element) oFileChildNode).getAttribute("name"));
                return;
              }
              iFileChildInd++;
            }
            // Only the first logFiles element is searched; if it holds no file element, the method
            // returns without setting a log filename.
            return;
          }
          iLogFilesChildInd++;
        }
        // Any later logging siblings are ignored once the first one has been handled.
        return;
      }
      iChildInd++;
    }
  }

  /**
   * Nothing on the log element is changed here; only the config file is rewritten, and every
   * failure is swallowed.
   */
  public static void btsvSave(LogElement oLogElement, String oXslFilenameString) {
    if (oLogElement == null || oXslFilenameString == null)
      return;

    Document oDocument = null;

    // load the config file
    InputStream oInputStream = null;
    try {
      // A null filename makes new File throw NullPointerException, which is swallowed like a
      // missing file and leaves the stream null.
      oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
    } catch (Exception oException) {
    }

    oDocument = null;
    if (oInputStream != null) {
      oDocument = XmlUtil.getDocument(oInputStream);
      try {
        oInputStream.close();
      } catch (Exception oException) {
      }
    }

    if (oDocument == null) {
      // if file does not exist and component is disabled, just return
      if (!oLogElement.isEnabled())
        return;

      // otherwise, file does not exist, create it from the default file
      try {
        oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
        FileOutputStream oFileOutputStream = new FileOutputStream(new File(
            oLogElement.getConfigFilename()));
        byte[] yaBuf = new byte[1024];
        int iCount = -1;
        // read returns -1 only at end of stream, so the whole default resource is copied in chunks
        // of up to 1024 bytes.
        while ((iCount = oInputStream.read(yaBuf)) >= 0) {
          oFileOutputStream.write(yaBuf, 0, iCount);
        }
        oInputStream.close();
        oFileOutputStream.close();

        // The copied file is parsed back so the transform below works on the same content that is
        // now on disk.
        oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
        oDocument = XmlUtil.getDocument(oInputStream);
        try {
          oInputStream.close();
        } catch (Exception oException) {
        }
        if (oDocument == null)
          return;
      } catch (Exception oException) {
        // Any copy or parse failure abandons the save and leaves any partly written file in place.
        return;
      }
    }

    // perform the transformation
    TransformerFactory oTransformerFactory = javax.xml.transform.TransformerFactory.newInstance();
    try {
      // The caller's stylesheet path is resolved through the element's runtime class, the same way
      // as the default resource.
      InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(
          oXslFilenameString);
      StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
      Transformer oTransformer = oTransformerFactory.newTransformer(oTransformStreamSource);
      // the level is passed into the stylesheet; an unset level goes as "", since a null parameter is refused
      oTransformer.setParameter("level", oLogElement.getLevel() == null ? "" : oLogElement.getLevel());
      DOMSource oDOMSource = new DOMSource(oDocument);
      // The transform writes to memory first, so the config file is only truncated once it
      // has succeeded.
      XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
      oTransformInputStream.close();
    } catch (Exception oException) {
    }
  }
}
