package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the diagram rectangle.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropDiagramRectangle
 */
public class CGSPropWidgetDiagramRectangle extends CGSPropWidget
{
    /**
     * Derives from CGSPropWidget, not the chart base. Assigned only after super() returns.
     */
    protected CGSPropDiagramRectangle m_diagramRectangle = null;

    /**
     * Create an instance of the CGSPropWidgetDiagramRectangle, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetDiagramRectangle(int handle)
    {
        // Fixed ID for the rectangle. A subclass can pass another ID through the two-argument
        // constructor.
        super(handle, 640);
        
        // Uses the handle stored by super(). Keep this lookup identical in both constructors.
        m_diagramRectangle = new CGSPropDiagramRectangle(getProp(getHandle(), 228));
    }

    public CGSPropWidgetDiagramRectangle(int handle, int ID)
    {
        super(handle, ID);
        
        m_diagramRectangle = new CGSPropDiagramRectangle(getProp(getHandle(), 228));
    }
}
