package com.norbevia.logcon.ps.rsvp;

import com.norbevia.logcon.ps.XmlUtil;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// <p>
// RsvpUtil
// </p>
// <p>
// Description: The RsvpUtil class is used to load and save RSVP properties to
// the configuration file. Static methods, rsvpLoad and rsvpSave, are exposed
// as a utility. These are used by the RsvpX class instances to alter the XML
// from the main Logcon LogElement class.
// </p>
public class RsvpUtil
{
  // The default RSVP configuration file.
  private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/rsvp/rsvpproperties.xml";

  // The default Warp configuration file.
  private static final String DEFAULT_FILE_RN = "/com/norbevia/logcon/ps/rsvp/warpproperties.xml";

  //
  // Constructor
  //
  private RsvpUtil()
  {
  }

  //
  // Static method to load a property value from the configuration file.
  //
  public static void rsvpLoad(final LogElement oLogElement,
      final String oPropertyString, boolean bValueIsFilename)
  {
    rsvpLoad(oLogElement, oPropertyString, bValueIsFilename, false);
  }

  //
  // Reset an RSVP property
  //
  public static void rsvpReset(final LogElement oLogElement,
      final String oPropertyString, boolean bValueIsFilename)
  {
    rsvpLoad(oLogElement, oPropertyString, bValueIsFilename, true);
  }

  //
  // Internal implementation of the RSVP loading.
  //
  private static void rsvpLoad(final LogElement oLogElement,
      final String oPropertyString, boolean bValueIsFilename, boolean bReset)
  {
    // With a null element or property name, nothing is changed, not even the enabled flag.
    if (oLogElement == null || oPropertyString == null)
    {
      return;
    }
    // Disable first, so every early return below, and a file that lacks the property, leave the
    // element off.
    oLogElement.setEnabled(false);

    Document oDocument = null;
    InputStream oInputStream = null;

    // Reset reads the bundled default for this install instead of the configured file.
    if (!bReset)
    {
      try
      {
        // A missing config filename or an unreadable file also leaves the element disabled.
        if (oLogElement.getConfigFilename() == null)
        {
          return;
        }

        oInputStream = new FileInputStream(new File(oLogElement
            .getConfigFilename()));
      }
      catch (Exception oException)
      {
        return;
      }
    }
    else
    {
      oInputStream = oLogElement.getClass().getResourceAsStream(
          (ResourceUtil.isNorbevia8()) ? DEFAULT_FILE : DEFAULT_FILE_RN);
    }

    oDocument = XmlUtil.getDocument(oInputStream);
    try
    {
      oInputStream.close();
    }
    catch (Exception oException)
    {
    }

    if (oDocument == null)
    {
      return;
    }

    // Each structure element may hold a property child and a value child in either order. If
    // several value children exist, the last one is used.
    NodeList oNodeList = oDocument.getElementsByTagName("structure");
    for (int iInd = 0; iInd < oNodeList.getLength(); iInd++)
    {
      NodeList oChildNodeList = oNodeList.item(iInd).getChildNodes();
      boolean bProperty = false;
      String oValueString = null;
      for (int iChildInd = 0; iChildInd < oChildNodeList.getLength(); iChildInd++)
      {
        Node oChildNode = oChildNodeList.item(iChildInd);
        if (oChildNode.getNodeName().equals("property")
            && oChildNode.getNodeType() == Node.ELEMENT_NODE)
        {
          if (XmlUtil.getText(oChildNode).equals(oPropertyString))
          {
            bProperty = true;
          }
        }
        else if (oChildNode.getNodeName().equals("value")
            && oChildNode.getNodeType() == Node.ELEMENT_NODE)
        {
          oValueString = XmlUtil.getText(oChildNode);
        }
      }

      // The first structure naming the property decides the result, and later matches are ignored.
      if (bProperty && oValueString != null)
      {
        if (bValueIsFilename)
        {
          oLogElement.setEnabled(true);
          oLogElement.setLogFilename(oValueString);
        }
        else
        {
          oLogElement.setEnabled("1".equals(oValueString));
        }
        break;
      }
    }
  }

  //
  // Static method to save a property value to the configuration file.
  //
  public static void rsvpSave(final LogElement oLogElement,
      final String oXslFilenameString)
  {
    if (oLogElement == null || oXslFilenameString == null)
    {
      return;
    }
    // An open failure is swallowed here. A null stream leads to the create-from-defaults path
    // below.
    InputStream oInputStream = null;
    try
    {
      oInputStream = new FileInputStream(new File(oLogElement
          .getConfigFilename()));
    }
    catch (Exception oException)
    {
    }

    Document oDocument = null;
    if (oInputStream != null)
    {
      oDocument = XmlUtil.getDocument(oInputStream);
      try
      {
        oInputStream.close();
      }
      catch (Exception oException)
      {
      }
    }

    if (oDocument == null)
    {
      // Disabling with no readable config file does nothing, since a missing file already loads as
      // disabled.
      if (!oLogElement.isEnabled())
      {
        return;
      }

      try
      {
        // Enabling with no readable config file first seeds it with a copy of the bundled default,
        // so the stylesheet has a document to edit.
        oInputStream = oLogElement.getClass().getResourceAsStream(
            (ResourceUtil.isNorbevia8()) ? DEFAULT_FILE : DEFAULT_FILE_RN);
        FileOutputStream oFileOutputStream = new FileOutputStream(new File(
            oLogElement.getConfigFilename()));

        byte[] yaBuf = new byte[1024];
        int iCount = -1;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((iCount = oInputStream.read(yaBuf)) >= 0)
        {
          oFileOutputStream.write(yaBuf, 0, iCount);
        }
        oInputStream.close();
        oFileOutputStream.close();

        // The copy is parsed again so the transform starts from the file exactly as written.
        oInputStream = new FileInputStream(new File(oLogElement
            .getConfigFilename()));
        oDocument = XmlUtil.getDocument(oInputStream);
        try
        {
          oInputStream.close();
        }
        catch (Exception oException)
        {
        }

        // If the copied file still does not parse, nothing is transformed and the copy is left in
        // place.
        if (oDocument == null)
        {
          return;
        }

      }
      catch (Exception oException)
      {
        return;
      }
    }

    // Apply the XSL stylesheet to the document and write the result back
    // to the configuration file
    TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
    // The stylesheet output replaces the configuration file. Any failure here is swallowed, so the
    // caller gets no sign that the save did not happen.
    try
    {

      InputStream oTransformInputStream = oLogElement.getClass()
          .getResourceAsStream(oXslFilenameString);

      StreamSource oTransformStreamSource = new StreamSource(
          oTransformInputStream);
      Transformer oTransformer = oTransformerFactory
          .newTransformer(oTransformStreamSource);
      DOMSource oDOMSource = new DOMSource(oDocument);
      // The result is built in memory first, so the file is only opened for writing, which
      // truncates it, once the transform has succeeded.
      XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
      oTransformInputStream.close();
    }
    catch (Exception oException)
    {
    }
  }
}
