package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Diagram ellipse.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropDiagramEllipse
 */
public class CGSPropWidgetDiagramEllipse extends CGSPropWidget
{
    /**
     * Derives from CGSPropWidget rather than CGSPropWidgetChart. Set only after super() returns.
     */
    protected CGSPropDiagramEllipse m_diagramEllipse = null;

    /**
     * Create an instance of the CGSPropWidgetDiagramEllipse, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetDiagramEllipse(int handle)
    {
        // Fixed ID for the ellipse. The two-argument constructor lets a subclass pass its own.
        super(handle, 615);
        
        // Uses the handle stored by super(). Keep it identical in both constructors.
        m_diagramEllipse = new CGSPropDiagramEllipse(getProp(getHandle(), 226));
    }

    public CGSPropWidgetDiagramEllipse(int handle, int ID)
    {
        super(handle, ID);
        
        m_diagramEllipse = new CGSPropDiagramEllipse(getProp(getHandle(), 226));
    }
}
