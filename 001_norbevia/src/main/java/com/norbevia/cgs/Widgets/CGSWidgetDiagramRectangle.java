package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetDiagramRectangle;

/**
 * This class provides access to the properties exposed by a Rectangle control
 * 
 */
public class CGSWidgetDiagramRectangle extends CGSWidget
{
    public CGSWidgetDiagramRectangle(int nNativeWidget)
    {
        super(nNativeWidget);
        // This runs after super() and the null field initializer, so a getBaseProp() call from the
        // superclass constructor sees null.
        m_pBaseProp=new CGSPropWidgetDiagramRectangle(getBaseProp(getHandle()));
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
    private CGSPropWidgetDiagramRectangle m_pBaseProp = null;
}
