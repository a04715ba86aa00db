package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetDiagramLine;

/**
 * This class provides access to the properties exposed by a DiagramLine control
 * 
 */
public class CGSWidgetDiagramLine extends CGSWidget
{
    public CGSWidgetDiagramLine(int nNativeWidget)
    {
        super(nNativeWidget);
        // Until this runs, m_pBaseProp holds null, including during super(); the null initializer
        // cannot overwrite this assignment.
        m_pBaseProp = new CGSPropWidgetDiagramLine(getBaseProp(getHandle()));
    }
    
    public CGSProp getBaseProp()
    {
        // Declared as CGSProp; callers cast for DiagramLine-specific members.
        return m_pBaseProp;
    }
    
    /**
     * by this property you can access properties for this control through it's
     * native DP properties interface. For ex. set widget position or size
     * 
     */
    private CGSPropWidgetDiagramLine m_pBaseProp = null;

};
