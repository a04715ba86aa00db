package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetChartScatter3D;

/**
 * This class provides access to the properties exposed by a Scatter chart
 * control
 * 
 */
public class CGSWidgetChartScatter3D extends CGSWidget
{
    public CGSWidgetChartScatter3D(int nNativeWidget)
    {
        super(nNativeWidget);
        // This is set only after super() and the null field initializer, so during the superclass
        // constructor getBaseProp() still returns null.
        m_pBaseProp = new CGSPropWidgetChartScatter3D(getBaseProp(getHandle()));
    }
    
    public CGSProp getBaseProp()
    {
        return m_pBaseProp;
    }
    
    /**
     * by this property you can access properties for this control through it's
     * native DP properties interface. For ex. set chart background or marker
     * line color.
     * 
     */
    private CGSPropWidgetChartScatter3D m_pBaseProp = null;
}
