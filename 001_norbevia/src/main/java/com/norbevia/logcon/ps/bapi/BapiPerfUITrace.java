/*
 * Maps a log element onto three trace settings in an XML config file and writes its enabled state
 * back by XSL transformation. load reads the file named by the element, while reset reads the
 * bundled default instead. Both clear the element first and enable it only when the trace level,
 * tab dump and time keeper tags hold 999, true and 3. save parses the current file, seeding it
 * from the bundled default when it cannot be read and the element is enabled. It then rewrites the
 * file through the enable or disable stylesheet and sets the level to 999 or 0 to match.
 */
package com.norbevia.logcon.ps.bapi;

import com.norbevia.logcon.ps.XmlUtil;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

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

public class BapiPerfUITrace extends LogElementPS 
{
    /**
     * Classpath resource read by reset in place of the configured file, and copied to the config
     * path by save when that file cannot be read while the element is enabled.
     */
    private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/bapi/bapiint_config.xml";
    /**
     * Each tag is matched anywhere in the document by getElementsByTagName, and only the first
     * match of each is read.
     */
    private static final String TRACE_LEVEL_TAG_NAME = "bapiTraceLevel";
    private static final String TRACE_TAG_DUMP_TAG_NAME = "bapiTraceTabDmp";
    private static final String TIME_KEEPER_TAG_NAME = "bapiTimeKeeperLevel";
    
    public void load(LogElement oLogElement) 
    {
        load(oLogElement, false);
    }

    public void reset(LogElement oLogElement) 
    {
        load(oLogElement, true);
    }
    
    /**
     * Every early return below comes after the disabled state and null level are set, so a
     * missing, unreadable or incomplete file reads as tracing off.
     */
    private void load(LogElement oLogElement, boolean bReset)
    {
        if (oLogElement == null)
            return;

        // the default enabled is false
        oLogElement.setEnabled(false);
        
        // the default level is null
        oLogElement.setLevel(null);

        Document oDocument = null;
        InputStream oInputStream = null;
        // The default resource is looked up through the element's runtime class; its leading slash
        // makes the path absolute rather than relative to that class's package.
        try
        {
            // load the config file, or the default one on reset
            if (!bReset)
            {
                // Without a config filename there is nothing to read, so the element stays
                // disabled with a null level.
                if (oLogElement.getConfigFilename() == null)
                    return;
                oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
            }
            else
                oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
        }
        catch (Exception oException)
        {
            // FileInputStream throws for a missing or unopenable file, and that case is handled
            // like having no file at all.
            return;
        }

        oDocument = XmlUtil.getDocument(oInputStream);
        try
        {
            // A failure to close is ignored because the document has already been parsed from the
            // stream.
            oInputStream.close();
        }
        catch (Exception oException)
        {
        }
        if (oDocument == null)
            return;

        // look for bapiTraceLevel set to 999
        boolean bTraceLevel = false;
        boolean bTagDump = false;
        boolean bTimeKeeperLevel = false;
        NodeList oNodeList = oDocument.getElementsByTagName(TRACE_LEVEL_TAG_NAME);
        Node oChildNode = oNodeList.item(0);
        // Only the first attribute is used, whatever its name; a missing tag or one with no
        // attributes ends the load here with the level still null.
        if (oChildNode == null || oChildNode.getAttributes().getLength() == 0)
            return;
        bTraceLevel = (oChildNode.getAttributes().item(0).getNodeValue()).equals("999");
        // The level takes the raw value even when it is not 999, so a value of 5 gives level "5"
        // while the element stays disabled.
        oLogElement.setLevel(oChildNode.getAttributes().item(0).getNodeValue());
        
        // look for bapiTraceTabDmp set to true
        oNodeList = oDocument.getElementsByTagName(TRACE_TAG_DUMP_TAG_NAME);
        oChildNode = oNodeList.item(0);
        // A missing tag or attribute counts as false rather than ending the load, so the level set
        // above is kept.
        bTagDump = oChildNode != null && oChildNode.getAttributes().getLength() > 0 && (oChildNode.getAttributes().item(0).getNodeValue()).equals("true");
        
        // look for bapiTimeKeeperLevel set to 3
        oNodeList = oDocument.getElementsByTagName(TIME_KEEPER_TAG_NAME);
        oChildNode = oNodeList.item(0);
        // For example, values 999, true and 2 leave the level at "999" but the element disabled,
        // since all three must match.
        bTimeKeeperLevel = oChildNode != null && oChildNode.getAttributes().getLength() > 0 && (oChildNode.getAttributes().item(0).getNodeValue()).equals("3");
                
        // set enable to true if all 3 attributes are the expected values
        oLogElement.setEnabled(bTraceLevel && bTagDump && bTimeKeeperLevel);
    }

  /**
   * The config file is rewritten through a stylesheet, not edited directly in the DOM, and the
   * stylesheet gets no parameters from this class.
   */
  public void save(LogElement oLogElement) throws Exception 
  {
    if (oLogElement == null)
        return;

    String oXslFilenameString = null;
    Document oDocument = null;

    // load the config file
    InputStream oInputStream = null;
    try
    {
        // A null filename makes new File throw NullPointerException, which is swallowed like a
        // missing file and leaves the stream null.
        oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
    }
    catch (Exception oException)
    {
    }

    oDocument = null;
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
        // if file does not exist and component is disabled, just return
        if (!oLogElement.isEnabled())
            return;        
        
        // otherwise, file does not exist create it from the default file
        try
        {
            oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
            FileOutputStream oFileOutputStream = new FileOutputStream(new File(oLogElement.getConfigFilename()));
            byte[] yaBuf = new byte[1024];
            int iCount = -1;
            // read returns -1 only at end of stream, so the whole default resource is copied in
            // chunks of up to 1024 bytes.
            while ((iCount = oInputStream.read(yaBuf)) >= 0)
            {
                oFileOutputStream.write(yaBuf, 0, iCount);
            }
            oInputStream.close();
            oFileOutputStream.close();
            
            // The copied file is parsed back so the transform below works on the same content that
            // is now on disk.
            oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
            oDocument = XmlUtil.getDocument(oInputStream);
            try
            {
                oInputStream.close();
            }
            catch (Exception oException)
            {
            }
            if (oDocument == null)
                return;  
        }
        catch (Exception oException)
        {
            // Any copy or parse failure abandons the save before the level is touched.
            return;
        }
    }

    // pick appropriate xsl
    oXslFilenameString = oLogElement.isEnabled()?"/com/norbevia/logcon/ps/bapi/BapiPerfUITraceEnable.xsl":"/com/norbevia/logcon/ps/bapi/BapiPerfUITraceDisable.xsl";

    // perform the transformation
    TransformerFactory oTransformerFactory = javax.xml.transform.TransformerFactory.newInstance();
    // Any failure while building or running the transform is swallowed, and the file stays as it
    // was before the save.
    try
    {
        InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(oXslFilenameString);
        StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
        Transformer oTransformer = oTransformerFactory.newTransformer(oTransformStreamSource);
        DOMSource oDOMSource = new DOMSource(oDocument);
        // The transform writes to memory first, so the config file is only truncated once it
        // has succeeded.
        XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
        oTransformInputStream.close();
    }
    catch (Exception oException)
    {
    }
        
    // The level is set after the transform even if it failed; load treats "999" as the enabled
    // trace level.
    if (oLogElement.isEnabled())
        oLogElement.setLevel("999");
    else
        oLogElement.setLevel("0");
    }

}
