package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Scatter3D chart.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropChartScatter3D
 * @see com.norbevia.cgs.Properties.CGSPropLegend
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisX
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisY 
 * @see com.norbevia.cgs.Properties.CGSPropNumericAxisZ 
 */
public class CGSPropWidgetChartScatter3D extends CGSPropWidgetChart
{
    /**
     * Set by both constructors after super() returns. The null initializers run before the
     * constructor body.
     */
    protected CGSPropChartScatter3D m_chart = null;
    protected CGSPropLegend m_legend = null;
    protected CGSPropNumericAxisX m_numericAxisX = null;
    protected CGSPropNumericAxisY m_numericAxisY = null;
    protected CGSPropNumericAxisZ m_numericAxisZ = null;

    /**
     * Create an instance of the CGSPropWidgetChartScatter3D, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetChartScatter3D(int handle)
    {
        // Fixed ID for the Scatter3D chart. A subclass can pass another ID through the
        // two-argument constructor.
        super(handle, 610);
        
        // These lookups depend on the handle stored by super(). X and Y match the Scatter IDs, 363
        // and 366, and Z (368) is added for the third dimension.
        m_chart = new CGSPropChartScatter3D(getProp(getHandle(), 190));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisX = new CGSPropNumericAxisX(getProp(getHandle(), 363));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
        m_numericAxisZ = new CGSPropNumericAxisZ(getProp(getHandle(), 368));
    }

    public CGSPropWidgetChartScatter3D(int handle, int ID)
    {
        super(handle, ID);
        
        // Must list the same five lookups as the one-argument constructor, since either path can
        // build this object.
        m_chart = new CGSPropChartScatter3D(getProp(getHandle(), 190));
        m_legend = new CGSPropLegend(getProp(getHandle(), 300));
        m_numericAxisX = new CGSPropNumericAxisX(getProp(getHandle(), 363));
        m_numericAxisY = new CGSPropNumericAxisY(getProp(getHandle(), 366));
        m_numericAxisZ = new CGSPropNumericAxisZ(getProp(getHandle(), 368));
    }
}
