package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Scatter chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartScatter
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisX
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisY 
 */
public class CGSPropWidgetChartScatter extends CGSPropWidgetChart
{
    /**
     * Set by both constructors after super() returns. The null initializers run before the
     * constructor body.
     */
    protected CGSPropChartScatter m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropNumericAxisX m_numericAxisX = null;
    protected CGSPropNumericAxisY m_numericAxisY = null;

    /**
     * Create an instance of the CGSPropWidgetChartScatter, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartScatter(int handle)
    {
        // Fixed ID for the Scatter chart. The two-argument constructor lets a subclass supply
        // another ID.
        super(handle, 600);
        
        // Lookups use the handle stored by super(). Both axes are numeric, and the X (363) and Y
        // (366) IDs are the same ones Scatter3D uses.
        m_chart = new CGSPropChartScatter(getProp(getHandle(), 180));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisX = new CGSPropNumericAxisX(getProp(getHandle(), 363));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }

    public CGSPropWidgetChartScatter(int handle, int ID)
    {
        super(handle, ID);
        
        // Same lookups as the one-argument constructor; keep both in step.
        m_chart = new CGSPropChartScatter(getProp(getHandle(), 180));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisX = new CGSPropNumericAxisX(getProp(getHandle(), 363));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }
}
