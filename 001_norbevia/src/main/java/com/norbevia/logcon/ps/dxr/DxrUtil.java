package com.norbevia.logcon.ps.dxr;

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
import org.w3c.dom.NodeList;

/**
 * Dispatcher Execution Service persistence support.
 * This class contains the utility methods used for the persistence of the Norbevia Dispatcher Execution Service.
 */
public class DxrUtil {
   /**
    * Classpath resource read only on reset. Saving never copies it to disk.
    */
   private final static String  DEFAULT_FILE = "/com/norbevia/logcon/ps/dxr/PogoLogKitConfig.xml";

   //Private default constructor
   private DxrUtil() {
   }

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    * @param oCategoryNameString category to load the from.
    */
   public static void dxrLoad(LogElement oLogElement, String oCategoryNameString) {
      // Load and reset share one parser; only the source of the document differs.
      dxrLoad(oLogElement, oCategoryNameString, false);
   }

  /** 
   * Reset the internal state of the logging element to the default state.
   * @param oLogElement the logging element to reset.
   * @param oCategoryNameString category to reset.
   */
   public static void dxrReset(LogElement oLogElement, String oCategoryNameString) {
      dxrLoad(oLogElement, oCategoryNameString, true);
   }

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    * @param oCategoryNameString category name to load from.
    * @param bReset true if resetting.
    */
   private static void dxrLoad(LogElement oLogElement, String oCategoryNameString, boolean bReset) {

      // Check input parameters
      if(oLogElement == null || oCategoryNameString == null) return;

      // Init
      oLogElement.setEnabled(oCategoryNameString.equals("com.norbevia")); // start off as true for com.norbevia

      // First get the document if the load from disk
      Document oDocument = null;
      InputStream oInputStream = null;

      // If loading from disk get the file name
      if(!bReset) {
         try {
            // If loading from disk get the file name
            if(oLogElement.getConfigFilename() == null) return;
            // A missing or unreadable file returns here and keeps the starting state: enabled for
            // com.norbevia, disabled for every other category.
            oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
         }
         catch(Exception oException) {
            return;
         }
      }
      // If resetting load the default internal instance
      else {
         // Reset parses the bundled default instead of the configured file.
         oInputStream = (oLogElement.getClass()).getResourceAsStream(DEFAULT_FILE);
      }

      // Load the document
      oDocument = XmlUtil.getDocument(oInputStream);
      // Closed before the null check so the stream is released on every path; close failures are
      // ignored.
      try { oInputStream.close(); } catch(Exception oException) { }
      if(oDocument == null) return;

      // Now gather information from the category section on the attributes
      NodeList oNodeList = oDocument.getElementsByTagName("category");

      // Check the category we are looking for
      for(int iInd=0; iInd < oNodeList.getLength(); iInd++) {
         // The cast holds because getElementsByTagName returns only elements.
         Element oElement = (Element)oNodeList.item(iInd);

         // Look for our category
         if(!oCategoryNameString.equals(oElement.getAttribute("name"))) continue;

         // If we are looking for com.norbevia then we have found com.norbevia when recursive is not zero length
         if(oCategoryNameString.equals("com.norbevia") && oElement.getAttribute("recursive").length() == 0) continue;

         // Set init on the found category
         if(oCategoryNameString.equals("com.norbevia")) {
            // For diag com.norbevia a recursive category means diag is disabled
            oLogElement.setEnabled(false);
         }
         else {
            // Only INFO or DEBUG priorities enable the element. Any other priority, or none,
            // disables it.
            oLogElement.setEnabled("INFO".equals(oElement.getAttribute("priority")) || 
                                   "DEBUG".equals(oElement.getAttribute("priority")));
         }
         // The first qualifying category decides; later duplicates are ignored.
         break;
      }
   }

   /** 
    * Save the internal state of the logging element to the configuration file.
    * @param oLogElement the logging element to save.
    * @param oXslFilenameString the xsl file to transform the logging element state.
    */
   public static void dxrSave(LogElement oLogElement, String oXslFilenameString) {

      // Check input parameters
      if(oLogElement == null || oXslFilenameString == null) return;

      // First get the document
      InputStream oInputStream = null;
      try {
         oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
      }
      catch(Exception oException) { }
      Document oDocument = null;
      if(oInputStream != null) {
         oDocument = XmlUtil.getDocument(oInputStream);
         try { oInputStream.close(); } catch(Exception oException) { }
      }
      // Without a readable file nothing is written, whatever the enabled state.
      if(oDocument == null) return;

      // Setup to transform
      TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
      try {
         InputStream oTransformInputStream = (oLogElement.getClass()).getResourceAsStream(oXslFilenameString);
         StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
         Transformer oTransformer = oTransformerFactory.newTransformer(oTransformStreamSource);
         DOMSource oDOMSource = new DOMSource(oDocument);
         // Transformed into memory first and the file opened only after the transform succeeds,
         // because FileOutputStream truncates the file that was just read.
         XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
         oTransformInputStream.close();
      }
      catch(Exception oException) {
         // Any failure abandons the save without reporting it.
         return;
      }
   }
}
