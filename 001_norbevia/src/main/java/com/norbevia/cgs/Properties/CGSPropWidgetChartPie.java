package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Pie chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartPie
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropMatrixAxis 
 */
public class CGSPropWidgetChartPie extends CGSPropWidgetChart
{
    /**
     * All three are assigned by both constructors once super() has returned. Their null
     * initializers run before the constructor body, so they cannot keep a value set during the
     * base constructor.
     */
    protected CGSPropChartPie m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropMatrixAxis m_matrixAxis = null;

    /**
     * Create an instance of the CGSPropWidgetChartPie, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartPie(int handle)
    {
        // Fixed ID for the Pie chart. The two-argument constructor lets a subclass pass its own ID
        // and still get the same child properties.
        super(handle, 570);
        
        // getHandle() is only meaningful after super() has stored the handle, so these lookups
        // must follow it.
        m_chart = new CGSPropChartPie(getProp(getHandle(), 150));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_matrixAxis = new CGSPropMatrixAxis(getProp(getHandle(), 321));
    }

    public CGSPropWidgetChartPie(int handle, int ID)
    {
        super(handle, ID);
        
        // Same lookups as the one-argument constructor. Keep the two lists in step, since either
        // path can build this object.
        m_chart = new CGSPropChartPie(getProp(getHandle(), 150));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_matrixAxis = new CGSPropMatrixAxis(getProp(getHandle(), 321));
    }
}
