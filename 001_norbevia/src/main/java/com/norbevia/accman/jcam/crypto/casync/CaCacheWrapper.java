/*
 * Reaches a data store class at runtime through reflection, so it works without a compile-time
 * dependency on that class. getInstance builds one shared instance under a class lock. The
 * constructor loads the class, calls its no-argument "get" to obtain the target object, and looks
 * up six Method handles. Each wrapper method invokes its handle on that object. Any failure is
 * logged through fatalException and rethrown as a CaCacheWrapperException carrying a localized
 * message.
 */
package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.res.MessageSet;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Wrapper to the CMCADataStore object.
 * This talks to the CM store via reflection.
 * Since we cannot be guaranteed that this class will be available
 * on a given system we cannot simply import the CMCADataStore class
 * and call the methods directly.
 *
 * If the CMCADataStore class cannot be loaded, or one of its methods
 * cannot be found, a CaCacheWrapperException is thrown instead of a
 * class loading error.
 */
public class CaCacheWrapper {
	// public member functions
	/**
	 * Singleton accessors
	 */
	public static synchronized CaCacheWrapper getInstance()
		throws CaCacheWrapperException
	{
		// The field is assigned only after the constructor returns, so a failed construction
		// leaves it null and the next call tries loading again.
		if ( singleton == null )
			singleton = new CaCacheWrapper();

		return singleton;
	}

	/**
	 * Add data wrapper
	 */
	public void addData( String key, byte[] cert)
	throws
		CaCacheWrapperException
	{
		try
		{
			// Any exception is caught here, including InvocationTargetException, which wraps an
			// exception thrown by the store's own addData, and IllegalArgumentException for
			// mismatched arguments.
			_addData.invoke( _this, key, cert);
		}
		catch( Exception e )
		{
			String msg = "CaCacheWrapper:addData: error invoking CMCADataStore addData method.";
			IPFTraceFunction.fatalException( msg, e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_addData_error"));
		}
	}

	/**
	 * Delete data wrapper.
	 */
	boolean deleteData( String key)
	throws
		CaCacheWrapperException
	{
		Boolean b = null;
		try
		{
			// The store's deleteData must return a boolean or Boolean; any other return type makes
			// the cast throw ClassCastException, which the catch below also handles.
			b = (Boolean)_deleteData.invoke( _this, key );
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaCacheWrapper:addData: error invoking CMCADataStore deleteData method", e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_deleteData_error"));
		}
		return b;
	}

	/** 
	 * Get data wrapper
	 */
	byte[] getData( String key)
	throws
		CaCacheWrapperException
	{
		try
		{
			// The result is handed back as-is, so the caller shares whatever array the store
			// returned.
			byte[] ret = (byte[])_getData.invoke( _this, key);
			return ret;
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaCacheWrapper:addData: error invoking CMCADataStore getData method", e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_getData_error"));
		}
	}

	/*
	 *	GetAllData wrapper
	 */
	public Vector getAllData()
	throws
		CaCacheWrapperException
	{
		try
		{
			Vector ret = (Vector)_getAllData.invoke( _this );
			return ret;
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaCacheWrapper:addData: error invoking CMCADataStore getAllData method", e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_getAllData_error"));
		}
	}

	/*
	 *	GetAllDataKeys wrapper
	 */
	String[] getAllDataKeys()
	throws
		CaCacheWrapperException
	{
		try
		{
			String[] ret = (String[])_getAllDataKeys.invoke( _this );
			return ret;
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaCacheWrapper:addData: error invoking CMCADataStore getAllDataKeys method", e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_getAllDataKeys_error"));
		}
	}

	/*
	 *	Freshness wrapper
	 */
	public Integer freshness()
	throws CaCacheWrapperException
	{
		try
		{
			Integer ret = (Integer)_freshness.invoke( _this );
			return ret;
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaCacheWrapper:addData: error invoking CMCADataStore freshness method", e);
			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_freshness_error"));
		}
	}

	// private member functions
	private CaCacheWrapper()
	throws
		CaCacheWrapperException
	{
		Class cmClass = null;
		try
		{
			cmClass = Class.forName( "com.norbevia.cm.store.CMCADataStore" );
			// The conditional assignment fills the static stringClass cache on first use, and the
			// next line then reuses it. A ClassNotFoundException here becomes a
			// NoClassDefFoundError through classForName, and an Error is not caught by the
			// catch(Exception) below.
			Class[] strParams = { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) };
			Class[] strByteArrParams = {
										 stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
										,byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))
								  };
			Class[] emptyParams = {};

			Method get = cmClass.getMethod( "get", emptyParams);

			// Passing null as the target works only if "get" is static; for an instance method,
			// Method.invoke throws NullPointerException, which lands in the catch block.
			_this = get.invoke(null);
			_addData = cmClass.getMethod( "addData", strByteArrParams );// addData( String key, byte[] data)
			_deleteData = cmClass.getMethod( "deleteData", strParams ); // deleteData( String key )
			_getData = cmClass.getMethod( "getData", strParams ); // getData( String key )
			_getAllData = cmClass.getMethod( "getAllData", emptyParams); // getAllData()
			_getAllDataKeys = cmClass.getMethod( "getAllDataKeys", emptyParams); // getAllDataKeys()
			_freshness = cmClass.getMethod( "freshness", emptyParams ); //freshness()
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( 
				 "CaCacheWrapper: error loading CMCADataStore class with reflection."
						+"Ensure the class is available and our classpath is set correctly."
						+"This probably indicates an environmental configuration problem."
						+"This may also indicate that CM has not started yet"
			, e );

			throw new CaCacheWrapperException( e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_load_error"));
		}

		// Class.getMethod throws rather than returning null, so in practice this check catches the
		// case where the store's get() returned null.
		if ( _this == null || _addData == null || _deleteData == null || _getData == null || _getAllData == null || _getAllDataKeys == null || _freshness == null )
		{
			IPFTraceFunction.trace( "CaCacheWrapper: loaded CMCADataStore class with reflection."
						+"But at least one method pointer is null. Is the version of CM installed matching the "
						+"rest of the product? Has CM started?" 
					 );

			throw new CaCacheWrapperException( MessageSet.getMessage("CAM_CRP_cm_store_wrapper_loaded_error"));
		}
	}

	/**
	 * Turns a checked ClassNotFoundException into an unchecked Error, so it can be used inside the
	 * array initializers above.
	 */
	static Class classForName( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException notFound )
		{
			throw new NoClassDefFoundError( notFound.getMessage() );
		}
	}

	// private member variables
	static Class stringClass = null;
	/**
	 * These static fields are shared by the whole class and are filled at most once each by the
	 * constructor's conditional assignments.
	 */
	static Class byteArrayClass = null;
	/**
	 * This is the store object returned by its static get(), and it is the receiver for every
	 * reflective call below.
	 */
	private Object _this = null;
	private Method _addData = null;
	private Method _deleteData = null;
	private Method _getData = null;
	private Method _getAllData = null;
	private Method _getAllDataKeys = null;
	private Method _freshness = null;

	/**
	 * This field is only read or written inside the synchronized getInstance.
	 */
	private static CaCacheWrapper singleton = null;
}
