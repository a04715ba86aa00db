/*
 * Loads and saves the logging switch of an MDDS XML config for a LogElement. load reads the
 * element's config file and reset reads a bundled default resource. Both parse it to a DOM through
 * XmlUtil and set enabled from the value attribute of the first logCommands element. save parses
 * the existing file. If the file is missing or unreadable and the element is enabled, save first
 * copies the bundled default to the config path. It then applies an enable or disable stylesheet,
 * chosen by isEnabled, and writes the result back to the config file.
 */
package com.norbevia.logcon.ps.mdds;

import com.norbevia.logcon.ps.XmlUtil;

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
 * Class to handle loading and saving the mdds_config.xml config file.
 */
public class Mdds extends com.norbevia.logcon.sl.LogElementPS 
{
	
    /**
     * The value attribute of this element is "true" when logging is on.
     */
    private static final String TAG_NAME = "logCommands";
	
	/**
	 * A classpath resource, read by reset and copied in by save when no usable file exists.
	 */
	private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/mdds/mdds_config.xml";	

	/**
	 * A default (empty) constructor.
	 */
	public Mdds()
	{
	}
	
	public void load(com.norbevia.logcon.sl.LogElement oLogElement)
	{
		load (oLogElement, false);
	}
	
	public void reset(com.norbevia.logcon.sl.LogElement oLogElement)
	{
		load (oLogElement, true);
	}	

	private void load(com.norbevia.logcon.sl.LogElement oLogElement, boolean bReset)
	{
        if (oLogElement == null)
        {
            return;
        }
        
        // The element starts disabled with no level, so every early return leaves it that way;
        // this class never sets the level afterwards.
        oLogElement.setEnabled(false);
        oLogElement.setLevel(null);
        
		Document oDocument = null;		    

    	InputStream oInputStream = null;
    	if (bReset == false)
    	{
    		try
    		{
    	    	if (oLogElement.getConfigFilename() == null)
    	    	{
    	    		return;
    	    	}	    		
    			oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
    		}
    		catch(Exception oException)
    		{
    			return;
    		}
    	}
    	else
    	{	
			oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
    	}
         
        // The stream is closed right after parsing, whether or not a document was produced.
        oDocument = XmlUtil.getDocument(oInputStream);
        
        try
        {
            oInputStream.close();
        }
        catch(Exception oException)
        {
        }

		if (oDocument == null)
		{
			return;
		}

		// The search covers the whole document in order; the first element node decides, and with
		// no match the element stays disabled.
		NodeList oNodeList = oDocument.getElementsByTagName(TAG_NAME);

		for (int iInd = 0; iInd < oNodeList.getLength(); iInd++)
		{
			Node oChildNode = oNodeList.item(iInd);
        	if (oChildNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // Only the exact text "true" enables; "TRUE" or a missing attribute, which
                // getAttribute returns as "", gives false.
                boolean bEnabled = "true".equals(((Element)oChildNode).getAttribute("value"));
                oLogElement.setEnabled(bEnabled);
                break;
            }
		}
	}
	
    public void save (com.norbevia.logcon.sl.LogElement oLogElement) throws Exception
    {
        if (oLogElement == null)
        {
            return;
        }
        
    	InputStream oInputStream = null;
    
    	try
    	{
            // A missing or unopenable file just leaves the stream null; the code below treats that
            // like an unparseable file.
            oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
    	}
        catch(Exception oException)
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
            catch(Exception oException)
            {
            }
        }

        if (oDocument == null)
        {           	
        	// With no usable file and logging disabled, nothing is written.
        	if (oLogElement.isEnabled() == false)
            {
        		return;
            }
    
            try
        	{
        		oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
    
                // This also overwrites a file that exists but did not parse.
                FileOutputStream oFileOutputStream = new FileOutputStream(new File(oLogElement.getConfigFilename()));
    
                byte[] yaBuf = new byte[1024];
                int iCount = -1;
                while((iCount = oInputStream.read(yaBuf)) >= 0)
                {
                    oFileOutputStream.write(yaBuf, 0, iCount);
                }
                oInputStream.close();
                oFileOutputStream.close();
                
                // The copy is reopened and parsed, so the stylesheet works on the content now on
                // disk.
                oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
                oDocument = XmlUtil.getDocument(oInputStream);
                
                try
                {
                    oInputStream.close();
                }
                catch(Exception oException)
                {
                }
    
    			if (oDocument == null)
    			{
    				return;
    			}
                    			    
            }
            catch(Exception oException)
            {
    			// Any I/O failure while seeding ends save silently, even though save declares
    			// Exception.
    			return;
            }
        }

    	// The stylesheet follows the element's current flag; the document already on disk is not
    	// compared against it.
    	String oXslFilenameString = oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/mdds/MddsEnable.xsl" : "/com/norbevia/logcon/ps/mdds/MddsDisable.xsl";
    
     	TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
    	
    	try 
    	{
    		InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(oXslFilenameString);
    		StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
    		
    		Transformer oTransformer = oTransformerFactory.newTransformer(oTransformStreamSource);
    		DOMSource oDOMSource = new DOMSource(oDocument);
    		// The transform writes to memory first, so the config file is only truncated once it
    		// has succeeded.
    
            XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
            // Failures loading the stylesheet or transforming are caught below and ignored, so
            // save returns normally.
            oTransformInputStream.close();
    		
    	}
    	catch(Exception oException)
    	{	
    	}
    	
    }
    
}
