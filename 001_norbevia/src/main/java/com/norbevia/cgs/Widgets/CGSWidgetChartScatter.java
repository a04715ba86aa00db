package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetChartScatter;

/**
 * This class provides access to the properties exposed by a Scatter chart
 * control
 * 
 */
public class CGSWidgetChartScatter extends CGSWidget
{
    public CGSWidgetChartScatter(int nNativeWidget)
    {
        super(nNativeWidget);
        // This runs after super() and after the field's null initializer, so a getBaseProp() call
        // made from the superclass constructor returns null.
        m_pBaseProp = new CGSPropWidgetChartScatter(getBaseProp(getHandle()));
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
    private CGSPropWidgetChartScatter m_pBaseProp = null;

}
