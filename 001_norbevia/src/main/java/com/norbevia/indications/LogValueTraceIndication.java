package com.norbevia.indications;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A special trace indication that carries a name and value 
 * in addition to all the trace indication information. 
 * 
 */
public class LogValueTraceIndication extends LogTraceIndication
   	{
		private static final long serialVersionUID = -4185416983200017792L;
		protected String m_argName;
		protected String m_argValue;

		/**
		 * Set the user-supplied name associated with this
		 * value trace entry.
		 * 
		 * @param name the name
		 */
		public void setName(String name)
		{
			// Null is stored as "" so that writeUTF and the renderer always get a string.
			if (null == name)
				name = "";
			m_argName = name;
		}

		/**
		 * Get the user-supplied name associated with this
		 * value trace entry.
		 *
		 * @return the name 
		 */
		public String getName()
		{
			return m_argName;
		}

		/**
		 * Set the user-supplied value associated with this
		 * value trace entry.
		 * 
		 * @param val the value 
		 */
		public void setValue(String val)
		{
			if (null == val)
				val = "";	
			m_argValue = val;
		}

		/**
		 * Get the user-supplied value associated with this
		 * value trace entry.
		 *
		 * @return the value
		 */
		public String getValue()
		{
			return m_argValue;
		}
   		
		public LogValueTraceIndication(String component, int buildnum)
		{
			super(component, buildnum);
			m_argName = "";
			m_argValue = "";
		}

		

		/**
		 * Name and value stay null here until they are set or read.
		 */
		public LogValueTraceIndication()
		{
			super();
		}

		
		public void writeExternal (ObjectOutput out)
		{
			try
		    {
				// The write order (name, value, then superclass fields) must match readExternal.
				out.writeUTF(m_argName);
				out.writeUTF(m_argValue);
				super.writeExternal(out);
		    }
		    catch(Exception ex)	
			{
				// Failures are logged, not thrown, so the stream may already hold part of the
				// indication.
				LogIPFLog.warn("Indication could not be sent to the log server.", ex);			
	    	}
		}

		public void readExternal (ObjectInput in)
		{
			try
			{
				m_argName = in.readUTF();
				m_argValue = in.readUTF();
				super.readExternal(in);
			}
			catch(Exception ex)
			{
				LogIPFLog.warn("Received a corrupted indication.", ex);
			}
		}

}
