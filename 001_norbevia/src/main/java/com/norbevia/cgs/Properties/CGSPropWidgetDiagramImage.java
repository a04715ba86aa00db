package com.norbevia.cgs.Properties;

/**
 * This class provides access to the property extensions that are associated
 * with the Diagram image. Since this class does not have any data members
 * other that what is inherited from the Widget, this class just passes
 * its arguments to the base class.
 * 
 * 
 * @see com.norbevia.cgs.Properties.CGSPropWidget
 */
public class CGSPropWidgetDiagramImage extends CGSPropWidget
{
    /**
     * Create an instance of the CGSPropWidgetDiagramImage, that is derived from <tt>handle</tt>.   
     * 
     * @param handle the handle that was returned from the create object <tt>IOPOCreateObject</tt> 
     * 
     * @note This construction is to be used from client code only in special circumstances.
     */
    public CGSPropWidgetDiagramImage(int handle)
    {
        // Fixed ID for the image. No child property is looked up, so the base class holds all
        // state.
        super(handle, 620);
    }

    public CGSPropWidgetDiagramImage(int handle, int ID)
    {
        // Passes the caller's ID through unchanged, for subclasses with their own ID.
        super(handle, ID);
    }
}
