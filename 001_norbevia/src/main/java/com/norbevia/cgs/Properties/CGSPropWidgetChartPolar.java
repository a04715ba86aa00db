package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Polar chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartPolar
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisArc
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisRadius 
 */
public class CGSPropWidgetChartPolar extends CGSPropWidgetChart
{
    /**
     * Set by both constructors, always after super() returns. The null initializers run before the
     * constructor body.
     */
    protected CGSPropChartPolar m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropNumericAxisArc m_numericAxisArc = null;
    protected CGSPropNumericAxisRadius m_numericAxisRadius = null;

    /**
     * Create an instance of the CGSPropWidgetChartPolar, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartPolar(int handle)
    {
        // Fixed ID for the Polar chart. A subclass can pass another ID through the two-argument
        // constructor.
        super(handle, 575);
        
        // Children are read from the handle stored by super(). The legend uses ID 300 here as in
        // the other chart wrappers, and the radius axis shares 355 with Radar.
        m_chart = new CGSPropChartPolar(getProp(getHandle(), 155));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisArc = new CGSPropNumericAxisArc(getProp(getHandle(), 345));
        m_numericAxisRadius = new CGSPropNumericAxisRadius(getProp(getHandle(), 355));
    }

    public CGSPropWidgetChartPolar(int handle, int ID)
    {
        super(handle, ID);
        
        // Must match the one-argument constructor's lookups, since either path can build this
        // object.
        m_chart = new CGSPropChartPolar(getProp(getHandle(), 155));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisArc = new CGSPropNumericAxisArc(getProp(getHandle(), 345));
        m_numericAxisRadius = new CGSPropNumericAxisRadius(getProp(getHandle(), 355));
    }
}
