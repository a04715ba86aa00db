package com.norbevia.logcon.ps.qrsvp;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the qrsvp property setter utilities.
 *
 */
public class QrsvpUtil
{
    /**
     * Bundled default properties. Reset reads them, and save copies them out as a starting file
     * when no usable config exists.
     */
    private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/qrsvp/qrsvpproperties.xml"; //$NON-NLS-1$
    
    private QrsvpUtil()
    {
    }

    public static void qrsvpLoad( LogElement oLogElement, String oPropertyString )
    {
        qrsvpLoad( oLogElement, oPropertyString, false );
    }
    
    public static void qrsvpReset( LogElement oLogElement, String oPropertyString )
    {
        qrsvpLoad( oLogElement, oPropertyString, true );
    }
    
    /**
     * Shared by load and reset. Reset reads the bundled default instead of the configured file.
     * The element stays disabled unless a matching property with value 1 is found.
     */
    private static void qrsvpLoad( LogElement oLogElement, String oPropertyString, boolean bReset )
    {
        // check parameters
        if( oLogElement == null || oPropertyString == null )
        {
            return;
        }
        
        // set default value
        oLogElement.setEnabled( false );
        
        // get the qrsvp config file
        Document oDocument = null;
        InputStream oInputStream = null;
        if( !bReset )
        {
            try
            {
                if( oLogElement.getConfigFilename() == null )
                {
                    return;
                }
                oInputStream = new FileInputStream( new File( oLogElement.getConfigFilename() ) );
            }
            catch( Exception oException )
            {
                // qrsvp config file could not be opened, no logging enabled default
                return;
            }
        }
        else
        {
            // The path is absolute, so it resolves from the classpath root.
            oInputStream = oLogElement.getClass().getResourceAsStream( DEFAULT_FILE );
        }
        oDocument = XmlUtil.getDocument( oInputStream );
        try { oInputStream.close(); } catch( Exception e ) {}
        
        // dom not validated so document may be null
        if( oDocument == null )
        {
            // qrsvp config file not well formed, no logging enabled default
            return;
        }
        // get the structure holding the property
        NodeList oNodeList = oDocument.getElementsByTagName( "structure" ); //$NON-NLS-1$
        // Structures are scanned in document order. The first one holding both the named property
        // and a value decides, and later ones are ignored.
        for( int iInd = 0; iInd < oNodeList.getLength(); iInd++ )
        {
            NodeList oChildNodeList = oNodeList.item( iInd ).getChildNodes();
            boolean bProperty = false;
            String oValueString = null;
            // Child order within a structure does not matter. With several value children, the
            // last one's text is kept.
            for( int iChildInd = 0; iChildInd < oChildNodeList.getLength(); iChildInd++ )
            {
                Node oChildNode = oChildNodeList.item( iChildInd );
                if( oChildNode.getNodeName().equals( "property" ) && oChildNode.getNodeType() == Node.ELEMENT_NODE //$NON-NLS-1$
                        && XmlUtil.getText( oChildNode ).equals( oPropertyString ) )
                {
                    // found it
                    bProperty = true;
                }
                else if( oChildNode.getNodeName().equals( "value" ) && oChildNode.getNodeType() == Node.ELEMENT_NODE ) //$NON-NLS-1$
                {
                    // found it
                    oValueString = XmlUtil.getText( oChildNode );
                }
            }
            if( bProperty && oValueString != null )
            {
                // Only the exact text 1 enables: "1" gives true, while "0" or "true" give false.
                oLogElement.setEnabled( oValueString.equals( "1" ) );
                break;
            }
        }
    }
    
    /**
     * Rewrites the config file by applying the given stylesheet to its current content. With no
     * readable file, disabling does nothing, and enabling first seeds the file from the bundled
     * default. The file is never deleted here.
     */
    public static void qrsvpSave( LogElement oLogElement, String oXslFilenameString )
    {
        // check parameters
        if( oLogElement == null || oXslFilenameString == null )
        {
            return;
        }
        
        // get the qrsvp config file
        InputStream oInputStream = null;
        try
        {
            oInputStream = new FileInputStream( new File( oLogElement.getConfigFilename() ) );
        }
        catch( Exception oException )
        {
            // ignore, file doesn't exist, will create a default file to work with below
        }
        Document oDocument = null;
        if( oInputStream != null )
        {
            oDocument = XmlUtil.getDocument( oInputStream );
            try { oInputStream.close(); } catch( Exception e ) {}
        }
        
        // dom not validated so document may be null
        if( oDocument == null )
        {
            // create a default file to work with
            if( !oLogElement.isEnabled() )
            {
                // no need to set it to default
                return;
            }
            try
            {
                // copy default file
                oInputStream = oLogElement.getClass().getResourceAsStream( DEFAULT_FILE );
                FileOutputStream oFileOutputStream = new FileOutputStream( new File( oLogElement.getConfigFilename() ) );
                byte[] yaBuf = new byte[1024];
                int iCount = -1;
                // read returns -1 only at end of stream, so each chunk is written with its actual
                // count.
                while( ( iCount = oInputStream.read( yaBuf ) ) >= 0 )
                {
                    oFileOutputStream.write( yaBuf, 0, iCount );
                }
                oInputStream.close();
                oFileOutputStream.close();
                // read in new file
                oInputStream = new FileInputStream( new File( oLogElement.getConfigFilename() ) );
                // Parse the copied file so the transform works on what is now on disk.
                oDocument = XmlUtil.getDocument( oInputStream );
                try { oInputStream.close(); } catch( Exception e ) {}
                // dom not validated so document may be null
                if( oDocument == null )
                {
                    // default file did not come out as we expected
                    return;
                }
            }
            catch( Exception e )
            {
                // could not get default file
                return;
            }
        }
        
        // transform
        TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
        try
        {
            Transformer oTransformer = null;
            InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream( oXslFilenameString );
            StreamSource oTransformStreamSource = new StreamSource( oTransformInputStream );
            oTransformer = oTransformerFactory.newTransformer( oTransformStreamSource );
            
            DOMSource oDOMSource = new DOMSource( oDocument );
            // The transform writes to memory first, so the config file is only truncated once it
            // has succeeded.
            
            XmlUtil.transformToFile(oTransformer, oDOMSource, oLogElement.getConfigFilename());
            
            oTransformInputStream.close();
        }
        catch( Exception e )
        {
            // transformation did not take
        }
    }
}
