package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Progressive chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartProgressive
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropDiscreteAxisX
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisY 
 */
public class CGSPropWidgetChartProgressive extends CGSPropWidgetChart
{
    /**
     * Set by both constructors after super() returns. The null initializers run before the
     * constructor body, so nothing assigned during the base constructor survives.
     */
    protected CGSPropChartProgressive m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropDiscreteAxisX m_discreteAxisX = null;
    protected CGSPropNumericAxisY m_numericAxisY = null;

    /**
     * Create an instance of the CGSPropWidgetChartProgressive, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartProgressive(int handle)
    {
        // Fixed ID for the Progressive chart. The two-argument constructor lets a subclass supply
        // its own ID.
        super(handle, 580);
        
        // The lookups depend on the handle stored by super(). X is a discrete axis (240), while Y
        // is numeric and uses the same ID, 366, as Scatter and Whisker.
        m_chart = new CGSPropChartProgressive(getProp(getHandle(), 160));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(getHandle(), 240));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }

    public CGSPropWidgetChartProgressive(int handle, int ID)
    {
        super(handle, ID);
        
        // Same lookups as the one-argument constructor; keep both lists in step.
        m_chart = new CGSPropChartProgressive(getProp(getHandle(), 160));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(getHandle(), 240));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }
}
