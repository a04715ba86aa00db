package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Radar chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropDiscreteAxisArc
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropChartRadar 
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisRadius
 */
public class CGSPropWidgetChartRadar extends CGSPropWidgetChart
{
    /**
     * Set by both constructors after super() returns. The null initializers run before the
     * constructor body.
     */
    protected CGSPropChartRadar m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropDiscreteAxisArc m_discreteAxisArc = null;
    protected CGSPropNumericAxisRadius m_numericAxisRadius = null;

    /**
     * Create an instance of the CGSPropWidgetChartRadar, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartRadar(int handle)
    {
        // Fixed ID for the Radar chart. A subclass can pass its own ID through the two-argument
        // constructor.
        super(handle, 590);
        
        // These lookups rely on the handle stored by super(). The arc axis is discrete (230),
        // unlike Polar's numeric arc, while the radius axis shares 355 with Polar.
        m_chart = new CGSPropChartRadar(getProp(getHandle(), 170));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_discreteAxisArc = new CGSPropDiscreteAxisArc(getProp(getHandle(), 230));
        m_numericAxisRadius = new CGSPropNumericAxisRadius(getProp(getHandle(), 355));
    }

    public CGSPropWidgetChartRadar(int handle, int ID)
    {
        super(handle, ID);
        
        // Must match the one-argument constructor, since either path can build this object.
        m_chart = new CGSPropChartRadar(getProp(getHandle(), 170));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_discreteAxisArc = new CGSPropDiscreteAxisArc(getProp(getHandle(), 230));
        m_numericAxisRadius = new CGSPropNumericAxisRadius(getProp(getHandle(), 355));
    }
}
