package com.norbevia.logcon.sl;

/** An exception that might get thrown when dealing with OS Service Managers.
 */
public class ServiceManagerException extends Exception 
{
	private Throwable m_next;
	
	public ServiceManagerException() {
		super();
	}

	public ServiceManagerException(String msg) {
		super(msg);
	}

	/**
	 * next is kept only in m_next and is not passed to super, so getCause() does not return it.
	 */
	public ServiceManagerException(String msg, Throwable next) {
		super(msg);
		m_next = next;
	}

	/**
	 * @return The next exception in the chain, or null if none.
	 */
	public Throwable getNext() {
		return m_next;
	}

}
