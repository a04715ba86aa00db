package com.norbevia.logcon.ps.perf;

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
 * This class provides the perf property setter utilities.
 *
 */
public class PerfUtil
{
    /**
     * Bundled default configuration. Reset reads it as a classpath resource, and save copies it
     * out as a starting file when no usable config exists.
     */
    private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/perf/ipfclientconfig.xml"; //$NON-NLS-1$
    
    private PerfUtil()
    {
    }

    public static void perfLoad( LogElement oLogElement, String oCategoryNameString )
    {
        perfLoad( oLogElement, oCategoryNameString, false );
    }
    
    public static void perfReset( LogElement oLogElement, String oCategoryNameString )
    {
        perfLoad( oLogElement, oCategoryNameString, true );
    }
    
    /**
     * Shared by load and reset. Reset reads the bundled default instead of the configured file, so
     * the flag then reflects the shipped defaults. The element stays disabled whenever a step
     * fails.
     */
    private static void perfLoad( LogElement oLogElement, String oCategoryNameString, boolean bReset )
    {
        // check parameters
        if( oLogElement == null || oCategoryNameString == null )
        {
            return;
        }
        
        // set default value
        oLogElement.setEnabled( false );
        
        // get the perf config file
        Document oDocument = null;
        InputStream oInputStream = null;
        if( !bReset )
        {
            try
            {
                // With no configured file there is nothing to read, and the element stays disabled
                // from above.
                if( oLogElement.getConfigFilename() == null )
                {
                    return;
                }
                oInputStream = new FileInputStream( new File( oLogElement.getConfigFilename() ) );
            }
            catch( Exception oException )
            {
                // perf config file could not be opened, no logging enabled default
                return;
            }
        }
        else
        {
            // The path is absolute, so it resolves from the classpath root whatever the element's
            // package.
            oInputStream = oLogElement.getClass().getResourceAsStream( DEFAULT_FILE );
        }
        oDocument = XmlUtil.getDocument( oInputStream );
        // The document is fully parsed by now, so the stream can be closed; close errors are
        // ignored.
        try { oInputStream.close(); } catch( Exception e ) {}
        
        // dom not validated so document may be null
        if( oDocument == null )
        {
            // perf config file not well formed, no logging enabled default
            return;
        }
        // get the category
        NodeList oNodeList = oDocument.getElementsByTagName( "category" ); //$NON-NLS-1$
        for( int iInd = 0; iInd < oNodeList.getLength(); iInd++ )
        {
            Node oChildNode = oNodeList.item( iInd );
            // The match on the name attribute is exact and case-sensitive. The first matching
            // category enables logging and ends the search.
            if( oChildNode.getNodeType() == Node.ELEMENT_NODE &&
                    oCategoryNameString.equals( ( (Element)oChildNode ).getAttribute( "name" ) ) ) //$NON-NLS-1$
            {
                // found it, logging enabled
                oLogElement.setEnabled( true );
                break;
            }
        }
    }
    
    /**
     * Rewrites the config file by applying the given stylesheet to its current content. With no
     * readable file, disabling does nothing, while enabling first seeds the file from the bundled
     * default. Afterwards the file is deleted if no Perf. category remains, even when the
     * transform failed.
     */
    public static void perfSave( LogElement oLogElement, String oXslFilenameString )
    {
        // check parameters
        if( oLogElement == null || oXslFilenameString == null )
        {
            return;
        }
        
        // get the perf config file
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
            oDocument = XmlUtil.getDocument( oInputStream, true );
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
                // read returns -1 only at end of stream, so every chunk, including a short last
                // one, is written with its actual count.
                byte[] yaBuf = new byte[1024];
                int iCount = -1;
                while( ( iCount = oInputStream.read( yaBuf ) ) >= 0 )
                {
                    oFileOutputStream.write( yaBuf, 0, iCount );
                }
                oInputStream.close();
                oFileOutputStream.close();
                // read in new file
                oInputStream = new FileInputStream( new File( oLogElement.getConfigFilename() ) );
                oDocument = XmlUtil.getDocument( oInputStream, true );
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
        
        // remove it if it has no perf categories left
        removeIfEmpty( oLogElement.getConfigFilename() );
    }
    
    /**
     * Deletes the config file when no category name starts with "Perf.". A missing, unreadable or
     * malformed file is left alone.
     */
    private static void removeIfEmpty( String oConfigFilenameString )
    {
        // check parameters
        if( oConfigFilenameString == null || oConfigFilenameString.length() == 0 )
        {
            return;
        }
        
        // get the perf config file
        Document oDocument = null;
        InputStream oInputStream = null;
        try
        {
            oInputStream = new FileInputStream( new File( oConfigFilenameString ) );
        }
        catch( Exception oException )
        {
            // perf config file could not be opened, nothing to remove
            return;
        }
        oDocument = XmlUtil.getDocument( oInputStream );
        try { oInputStream.close(); } catch( Exception e ) {}
        
        // dom not validated so document may be null
        if( oDocument == null )
        {
            // perf config file not well formed, leave it alone
            return;
        }
        // check for any logging statements
        boolean bFoundOne = false;
        NodeList oNodeList = oDocument.getElementsByTagName( "category" ); //$NON-NLS-1$
        // Stops at the first Perf. category, since one is enough to keep the file.
        for( int iInd = 0; !bFoundOne && iInd < oNodeList.getLength(); iInd++ )
        {
            Node oChildNode = oNodeList.item( iInd );
            if( oChildNode.getNodeType() == Node.ELEMENT_NODE )
            {
                String oNameString = ( (Element)oChildNode ).getAttribute( "name" ); //$NON-NLS-1$
                // The prefix check is case-sensitive: "Perf.RSVP" and "Perf.CAM.AAA" keep the
                // file, but "perf.RSVP" does not.
                bFoundOne = oNameString != null && oNameString.startsWith( "Perf." ); //$NON-NLS-1$
            }
        }
        if( !bFoundOne )
        {
            // found no perf categories, file can be deleted
            new File( oConfigFilenameString ).delete();
        }
    }
}
