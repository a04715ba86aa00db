package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetChartWhisker;

/**
 * This class provides access to the properties exposed by a Whisker chart
 * control
 * 
 */
public class CGSWidgetChartWhisker extends CGSWidget
{

    public CGSWidgetChartWhisker(int nNativeWidget)
    {
        super(nNativeWidget);
        // The null initializer runs after super() returns, so this assignment is what sticks;
        // before it, getBaseProp() yields null.
        m_pBaseProp = new CGSPropWidgetChartWhisker(getBaseProp(getHandle()));
    }
    
    public CGSProp getBaseProp()
    {
        // Declared as CGSProp, so callers need a cast for Whisker-specific members.
        return m_pBaseProp;
    }
    
    /**
     * by this property you can access properties for this control through it's
     * native DP properties interface. For ex. set chart background or marker
     * line color.
     * 
     */
    private CGSPropWidgetChartWhisker m_pBaseProp=null;
};
