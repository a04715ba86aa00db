package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetDiagramImage;

/**
 * This class provides access to the properties exposed by a Image control
 * 
 */
public class CGSWidgetDiagramImage extends CGSWidget
{
    public CGSWidgetDiagramImage(int nNativeWidget)
    {
        super(nNativeWidget);
        // This assignment follows super() and the null field initializer, so getBaseProp() returns
        // null if called from the superclass constructor.
        m_pBaseProp = new CGSPropWidgetDiagramImage(getBaseProp(getHandle()));
    }
    
    public CGSProp getBaseProp()
    {
        return m_pBaseProp;
    }
    
    /**
     * by this property you can access properties for this control through it's
     * native DP properties interface. For ex. set widget position or size
     * 
     */
    private CGSPropWidgetDiagramImage m_pBaseProp = null;

}
