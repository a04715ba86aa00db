/*
 * Base for handle-wrapping objects: stores a native handle and an optional string id, and rejects
 * a zero handle both when it is set and each time it is read.
 */
package com.norbevia.cgs.FrameWork;

///////////////////////////////////////////////////////////////////////////
// Class:           JCGSObject
//
// Description:     Base JAVA class for CGS object types.
///////////////////////////////////////////////////////////////////////////

public abstract class JCGSObject {
	/* Public Methods */
	public JCGSObject(int nHandle) {
		setHandle(nHandle);
	}
	
	public void setId(String pId) {
		m_id = pId;
	}
	
	public String getId() {
		return m_id;
	}
	
	public void ValidateObject() {
		if (m_handle == 0) {
			throw new RuntimeException("null handle");
		}
	}
	
	/**
	 * Throws RuntimeException if the handle is 0.
	 */
	public int getHandle() {
		ValidateObject();
		return m_handle;
	}
	
	public void setHandle(int nValue) {
		m_handle = nValue;
		ValidateObject();
	}

	/* Protected Variables */
	protected int m_handle = 0;
	protected String  m_id = null;    
}
