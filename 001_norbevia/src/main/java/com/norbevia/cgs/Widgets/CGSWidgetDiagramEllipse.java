package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetDiagramEllipse;

/**
 * This class provides access to the properties exposed by a
 * DiagramEllipse control
 * 
 */
public class CGSWidgetDiagramEllipse extends CGSWidget
{
    public CGSWidgetDiagramEllipse(int nNativeWidget)
    {
        super(nNativeWidget);
        // The wrapper is built from the handle set up by super(); until this line runs,
        // m_pBaseProp is null for overridden calls.
        m_pBaseProp=new CGSPropWidgetDiagramEllipse(getBaseProp(getHandle()));
    }
    
    public CGSProp getBaseProp()
    {
        // The return type is CGSProp, so Ellipse-specific members need a cast.
        return m_pBaseProp;
    }
    
    /**
     * by this property you can access properties for this control through it's
     * native DP properties interface. For ex. set widget position or size
     * 
     */
    private CGSPropWidgetDiagramEllipse m_pBaseProp = null;
};
