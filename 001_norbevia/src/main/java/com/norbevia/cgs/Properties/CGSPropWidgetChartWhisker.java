package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Whisker chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartWhisker
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisY 
 */
public class CGSPropWidgetChartWhisker extends CGSPropWidgetChart
{
    /**
     * Unlike the other chart wrappers here, there is no legend field, so only the chart and Y axis
     * are looked up.
     */
    protected CGSPropChartWhisker m_chart = null;
    protected CGSPropNumericAxisY m_numericAxisY = null;

    /**
     * Create an instance of the CGSPropWidgetChartWhisker, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartWhisker(int handle)
    {
        // Fixed ID for the Whisker chart. The two-argument constructor lets a subclass supply
        // another ID.
        super(handle, 612);
        
        // Needs the handle stored by super(). The Y axis shares ID 366 with Scatter and
        // Progressive.
        m_chart = new CGSPropChartWhisker(getProp(getHandle(), 191));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }

    public CGSPropWidgetChartWhisker(int handle, int ID)
    {
        super(handle, ID);
        
        m_chart = new CGSPropChartWhisker(getProp(getHandle(), 191));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
    }
}
