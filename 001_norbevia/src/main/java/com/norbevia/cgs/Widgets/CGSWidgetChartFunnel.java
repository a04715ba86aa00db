package com.norbevia.cgs.Widgets;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.Properties.CGSPropWidgetChartFunnel;

/**
 * This class provides a Java wrapper for the corresponding ICgsWidget C++ object,
 * used to access funnel charts. For information on process for creating
 * and managing the life cycle and accessing the underlying object please 
 * refer to the documentation for the CGSWidget base class.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropWidgetChartFunnel
 * @see com.norbevia.cgs.FrameWork.CGSWidget
 **/
 public class CGSWidgetChartFunnel extends CGSWidget
{
	/**
	 * Private, so subclasses reach it only through getBaseProp(). The null initializer runs after
	 * super() returns, so it is null while the base constructor runs.
	 */
	private CGSPropWidgetChartFunnel m_pBaseProp = null;
    
    /**
     * Constructor for a Funnel wrapper that will be affiliated with the
     * specified <tt>objectHandle</tt>. To create the <tt>ICgsWidget</tt> use the 
     * <code>CGSFactory</code> object.
     * 
     * @param objectHandle a previously allocated C++ object handle.  This would 
     * be the handle returned from an <code>IOPOCreateObject()</code> call.
     * 
     * @see com.norbevia.cgs.Functional.CGSFactory
     * @see com.norbevia.cgs.FrameWork.CGSWidget 
     */
    public CGSWidgetChartFunnel(int objectHandle)
    {
        // Must run first, because the property lookup below reads the handle through getHandle().
        // The int from getBaseProp(int) is then wrapped in the typed property object.
        super(objectHandle);

        // get and set Widget prop
        m_pBaseProp = new CGSPropWidgetChartFunnel(getBaseProp(getHandle()));

    }
    
    /**
     * Obtain an interface handle  to the properties for this widget.
     * 
     * @return a CGSPropWidgetChartFunnel object that can be used to access the
     * property interface.  
     */
    public CGSProp getBaseProp()
    {
    	// Returns the same object on every call, typed as CGSProp. Callers cast to
    	// CGSPropWidgetChartFunnel to reach its members.
    	return m_pBaseProp;
    }
}
