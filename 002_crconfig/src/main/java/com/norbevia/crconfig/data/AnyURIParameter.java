/*
 * Extends URLPathParameter, passing the namespace and data type through and reporting that no port
 * is required.
 */
package com.norbevia.crconfig.data;

public class AnyURIParameter
    extends URLPathParameter
{
    public AnyURIParameter(String sNamespace, String sDataType)
    {
        super(sNamespace, sDataType);
    }

    protected boolean isPortRequired()
    {
        return false;
    }
}
