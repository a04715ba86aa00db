package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the diagram line.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropDiagramLine
 */
public class CGSPropWidgetDiagramLine extends CGSPropWidget
{
    /**
     * Derives from CGSPropWidget, not the chart base. Set only after super() returns.
     */
    protected CGSPropDiagramLine m_diagramLine = null;

    /**
     * Create an instance of the CGSPropWidgetDiagramLine, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetDiagramLine(int handle)
    {
        // Fixed ID for the line. A subclass can supply its own through the two-argument
        // constructor.
        super(handle, 630);
        
        // Depends on the handle stored by super(). Keep it identical in both constructors.
        m_diagramLine = new CGSPropDiagramLine(getProp(getHandle(), 227));
    }

    public CGSPropWidgetDiagramLine(int handle, int ID)
    {
        super(handle, ID);
        
        m_diagramLine = new CGSPropDiagramLine(getProp(getHandle(), 227));
    }
}
