/*
 * Each instance holds a type byte and a content array. parseBlob fills them from encoded text,
 * createFromRequestedVars and createFromSecurityContext fill them from values, and getBlob encodes
 * them with the type byte in front. createFromTrustedEnvVars is static and returns the encoded
 * text directly; parseTrustedEnvironmentBlob reads the content in that type-1 layout.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The securityBlob of a header or exception: base64 of a type byte followed by its content.
 * Type 1 holds trusted environment variables (a count of names, then each name with a count of
 * values and the values), type 2 the names of variables asked for (a count, then the names),
 * type 3 an opaque security context. Strings are written as by DataOutputStream.writeUTF.
 */
class SecurityBlob
{
	public static final byte kTrustedEnvironmentVars = 1;
	public static final byte kRequestedVars = 2;
	public static final byte kSecurityContext = 3;

	/**
	 * Type 0 with empty content until a parse or create call sets them, in which state getBlob
	 * encodes the type byte alone.
	 */
	private byte m_blobType = 0;
	private byte[] m_content = new byte[0];

	/**
	 * Text that is not base64 throws IllegalArgumentException; an empty blob keeps type 0.
	 */
	public void parseBlob(String theBlob)
	{
		// The MIME decoder skips line breaks and characters outside the base64 alphabet, so
		// wrapped text decodes.
		byte[] bytes = Base64.getMimeDecoder().decode(theBlob.trim());
		if (bytes.length > 0)
		{
			m_blobType = bytes[0];
			m_content = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, m_content, 0, m_content.length);
		}
	}

	public byte getBlobType()
	{
		return m_blobType;
	}

	/**
	 * Adds the blob's variables to the map of name to Vector of values.
	 */
	public void parseTrustedEnvironmentBlob(HashMap theTrustedEnvVars)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(m_content));
			// A name repeated in the blob, or already in the map, adds to the same Vector. A count
			// past the end of the content ends in EOFException, rethrown as
			// IllegalArgumentException.
			int names = in.readInt();
			for (int i = 0; i < names; i++)
			{
				String name = in.readUTF();
				Vector values = (Vector) theTrustedEnvVars.get(name);
				if (values == null)
				{
					values = new Vector();
					theTrustedEnvVars.put(name, values);
				}
				int count = in.readInt();
				for (int j = 0; j < count; j++)
					values.add(in.readUTF());
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Truncated security blob: " + e);
		}
	}

	/**
	 * @param theTrustedEnvVars map of name to Vector of String values
	 */
	public static String createFromTrustedEnvVars(HashMap theTrustedEnvVars) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Writes the same layout getBlob would. For example, one name with two values gives type
		// 1, count 1, the name, count 2, then both values.
		out.writeByte(kTrustedEnvironmentVars);
		out.writeInt(theTrustedEnvVars.size());
		for (Iterator it = theTrustedEnvVars.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			Vector values = (Vector) entry.getValue();
			out.writeUTF((String) entry.getKey());
			out.writeInt(values.size());
			for (int i = 0; i < values.size(); i++)
				out.writeUTF((String) values.elementAt(i));
		}
		out.flush();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public void createFromRequestedVars(String[] theRequestedVars)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(theRequestedVars.length);
			for (int i = 0; i < theRequestedVars.length; i++)
				out.writeUTF(theRequestedVars[i]);
			out.flush();
			m_blobType = kRequestedVars;
			m_content = bytes.toByteArray();
		}
		catch (IOException e)
		{
			// writing to memory does not fail
		}
	}

	public void createFromSecurityContext(byte[] theSecurityContext)
	{
		m_blobType = kSecurityContext;
		// The caller's array is kept, not copied, so later changes to it show in getBlob.
		m_content = theSecurityContext;
	}

	public String getBlob()
	{
		// The reverse of parseBlob, so parseBlob(getBlob()) restores the same type and content.
		byte[] bytes = new byte[m_content.length + 1];
		bytes[0] = m_blobType;
		System.arraycopy(m_content, 0, bytes, 1, m_content.length);
		return Base64.getEncoder().encodeToString(bytes);
	}
}
