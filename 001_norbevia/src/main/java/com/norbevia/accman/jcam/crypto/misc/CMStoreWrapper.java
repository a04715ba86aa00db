/*
 * Reaches the content manager's key/value store through reflection, so this code compiles and runs
 * without that class. The constructor loads the class, fetches its singleton through the static
 * get() and looks up four methods once. Each public method then invokes its cached Method on that
 * singleton. Any failure, in loading or in a call, surfaces as a CMStoreWrapperException with its
 * own message key, so callers handle a single exception type.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.res.MessageSet;

import java.lang.reflect.Method;

/**
 * Wrapper to the content manager's CSK store (com.norbevia.cm.store.CMCSKDataStore). The store
 * is only there when we run inside the content manager, so it is reached through reflection;
 * when it cannot be loaded a CMStoreWrapperException is thrown.
 */
public class CMStoreWrapper {

    /**
     * The store singleton returned by get(); every cached Method is invoked on it.
     */
    private Object _this;
    private Method _addData;
    private Method _setData;
    private Method _getData;
    private Method _getAllDataKeys;

    /**
     * Package-private, so only this package creates wrappers. A missing class or method, or get()
     * throwing, ends in the load error. get() returning null ends in the loaded error, so a
     * constructed wrapper always holds a non-null store.
     */
    CMStoreWrapper() throws CMStoreWrapperException {
        try {
            Class cmClass = Class.forName("com.norbevia.cm.store.CMCSKDataStore");
            Class[] strParams = { String.class };
            Class[] strByteArrParams = { String.class, byte[].class };
            Class[] emptyParams = {};

            // The receiver is null because get() is looked up and called as a static method.
            _this = cmClass.getMethod("get", emptyParams).invoke(null, new Object[0]);
            _addData = cmClass.getMethod("addData", strByteArrParams);
            _setData = cmClass.getMethod("setData", strByteArrParams);
            _getData = cmClass.getMethod("getData", strParams);
            _getAllDataKeys = cmClass.getMethod("getAllDataKeys", emptyParams);
        } catch (Exception e) {
            throw new CMStoreWrapperException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_load_error"));
        }
        if (_this == null) {
            throw new CMStoreWrapperException(MessageSet.getMessage("CAM_CRP_cm_store_wrapper_loaded_error"));
        }
    }

    /**
     * The store's own exceptions arrive wrapped in InvocationTargetException, and a wrong return
     * type arrives as ClassCastException; either one becomes the cause of the thrown exception.
     */
    public String[] getAllDataKeys() throws CMStoreWrapperException {
        try {
            return (String[]) _getAllDataKeys.invoke(_this, new Object[0]);
        } catch (Exception e) {
            throw new CMStoreWrapperException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_getAllDataKeys_error"));
        }
    }

    public byte[] getData(String key) throws CMStoreWrapperException {
        try {
            return (byte[]) _getData.invoke(_this, new Object[] { key });
        } catch (Exception e) {
            throw new CMStoreWrapperException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_getData_error"));
        }
    }

    public void setData(String key, byte[] data) throws CMStoreWrapperException {
        try {
            _setData.invoke(_this, new Object[] { key, data });
        } catch (Exception e) {
            throw new CMStoreWrapperException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_setData_error"));
        }
    }

    /**
     * Has the same call shape as setData; the store decides how adding differs from setting for a
     * key.
     */
    public void addData(String key, byte[] data) throws CMStoreWrapperException {
        try {
            _addData.invoke(_this, new Object[] { key, data });
        } catch (Exception e) {
            throw new CMStoreWrapperException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_addData_error"));
        }
    }
}
