package com.norbevia.logcon.ps.cqe;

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

/**
 * Query Engine persistence support.
 * This class contains the utility methods used for the persistence of the Norbevia Query Engine.
 */
public class CqeUtil {
   /**
    * Classpath resource read on reset. Also the template copied to disk when an enabled element is
    * saved and no readable configuration file exists.
    */
   private final static String  DEFAULT_FILE = "/com/norbevia/logcon/ps/cqe/CQEConfig.xml";

   //Private default constructor
   private CqeUtil() {
   }

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    * @param oEntryNameString entry to load the from.
    */
   public static void cqeLoad(LogElement oLogElement, String oEntryNameString) {
      // Load and reset share one parser; only the source of the document differs.
      cqeLoad(oLogElement, oEntryNameString, false);
   }

  /** 
   * Reset the internal state of the logging element to the default state.
   * @param oLogElement the logging element to reset.
   * @param oEntryNameString entry to reset.
   */
   public static void cqeReset(LogElement oLogElement, String oEntryNameString) {
      cqeLoad(oLogElement, oEntryNameString, true);
   }

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    * @param oEntryNameString entry name to load from.
    * @param bReset true if resetting.
    */
   private static void cqeLoad(LogElement oLogElement, String oEntryNameString, boolean bReset) {

      // Check input parameters
      if(oLogElement == null || oEntryNameString == null) return;

      // Init 
      oLogElement.setEnabled(false);
      // Start disabled with no level, so a missing file, unparsable XML or absent entry leaves the
      // element disabled.
      oLogElement.setLevel(null);

      // First get the document if the load from disk
      Document oDocument = null;
      InputStream oInputStream = null;

      // If loading from disk get the file name
      if(!bReset) {
         try {
            // If loading from disk get the file name
            if(oLogElement.getConfigFilename() == null) return;
            // A missing or unreadable file returns here and keeps the disabled state set above.
            oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
         }
         catch(Exception oException) {
            return;
         }
      }
      // If resetting load the default internal instance
      else {
         // An absolute resource path, so it resolves the same whatever the element's class or
         // package.
         oInputStream = (oLogElement.getClass()).getResourceAsStream(DEFAULT_FILE);
      }

      // Load the document
      oDocument = XmlUtil.getDocument(oInputStream);
      // Closed before the null check so the stream is released on every path; close failures are
      // ignored.
      try { oInputStream.close(); } catch(Exception oException) { }
      if(oDocument == null) return;

      // Now gather information from the entries of the Logging section
      String oLogFilenameString = null;
      // This searches the whole document, so the parent check below keeps only entries whose
      // parent is named "Logging".
      NodeList oNodeList = oDocument.getElementsByTagName("entry");
      for(int iInd=0; iInd < oNodeList.getLength(); iInd++) {
         Node oChildNode = oNodeList.item(iInd);
         if(oChildNode.getNodeType() != Node.ELEMENT_NODE) continue;
         Node oParentNode = oChildNode.getParentNode();
         if(oParentNode == null || oParentNode.getNodeType() != Node.ELEMENT_NODE ||
            !"Logging".equals(((org.w3c.dom.Element)oParentNode).getAttribute("name")) ) continue;

         // Look for log file name
         if("LogFileName".equals(((org.w3c.dom.Element)oChildNode).getAttribute("name"))) {
            // If several LogFileName entries exist, the last one read wins.
            oLogFilenameString = ((org.w3c.dom.Element)oChildNode).getAttribute("value");
         }

         // Look for our entry
         if(oEntryNameString.equals(((org.w3c.dom.Element)oChildNode).getAttribute("name"))) {
            String oLevelString = ((org.w3c.dom.Element)oChildNode).getAttribute("value");
            // getAttribute returns an empty string, not null, for a missing attribute. So only an
            // explicit "0" keeps the element disabled.
            if(oLevelString != null && !"0".equals(oLevelString)) {
               oLogElement.setEnabled(true);
               oLogElement.setLevel(oLevelString);
            }
         }
      }

      // Set the log file name
      if(oLogFilenameString != null) {
         // The previous log file name is kept when no LogFileName entry is found.
         oLogElement.setLogFilename(oLogFilenameString);
      }
   }

  /** 
   * Save the internal state of the logging element to the configuration file.
   * @param oLogElement the logging element to save.
   * @param oXslFilenameString the xsl file to transform the logging element state.
   */
   public static void cqeSave(LogElement oLogElement, String oXslFilenameString) {

      // Check input parameters
      if(oLogElement == null || oXslFilenameString == null) return;

      // First get the document
      InputStream oInputStream = null;
      try {
         // A null or unreadable path leaves the stream null and falls through to the no-document
         // case.
         oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
      }
      catch(Exception oException) { }
      Document oDocument = null;
      if(oInputStream != null) {
         oDocument = XmlUtil.getDocument(oInputStream);
         try { oInputStream.close(); } catch(Exception oException) { }
      }

      // If not existing and disabled then just return.  If existing and disabled then it gets configured to disabled.
      // If existing and enabled then it gets configured to enabled.  If not existing and enabled then create a file and then configure.
      if(oDocument == null) {
         // A disabled element with no file has nothing to record.
         if(!oLogElement.isEnabled()) return;

         // Copy the default file to the configuration file, then reload.
         try {
            // The default is copied byte for byte and then reparsed from disk, so the transform
            // starts from the file's contents.
            oInputStream = (oLogElement.getClass()).getResourceAsStream(DEFAULT_FILE);
            FileOutputStream oFileOutputStream = new FileOutputStream(new File(oLogElement.getConfigFilename()));
            // Copied in 1024-byte chunks until read returns -1.
            byte[] yaBuf = new byte[1024]; int iCount = -1;  
            while((iCount=oInputStream.read(yaBuf))>=0) oFileOutputStream.write(yaBuf,0,iCount);
            oInputStream.close();
            oFileOutputStream.close();
            oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
            oDocument = XmlUtil.getDocument(oInputStream);
            try { oInputStream.close(); } catch(Exception oException) { }
            if(oDocument == null) return;
         }
         catch(Exception oException) {
            return;
         }
      }

      // Setup to transform
      TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
      try {
         InputStream oTransformInputStream = (oLogElement.getClass()).getResourceAsStream(oXslFilenameString);
         StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
         Transformer oTransformer = oTransformerFactory.newTransformer(oTransformStreamSource);
         // Passed to both the enable and disable stylesheets; an unset level (a disabled element) goes as "", since a null parameter is refused.
         oTransformer.setParameter("level", oLogElement.getLevel() == null ? "" : oLogElement.getLevel());
         DOMSource oDOMSource = new DOMSource(oDocument);
         // The transform writes to memory first, so the config file is only truncated once it
         // has succeeded.
         XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
         oTransformInputStream.close();
      }
      catch(Exception oException) {
         // Any failure abandons the save without reporting it.
         return;
      }
   }
}
