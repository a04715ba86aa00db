/*
 * Both factory methods wrap a fresh session from the factory in one adapter class, so parameter
 * encryption and system-password protection are the same operation here. A CAMCryptoException from
 * the factory reaches the caller unchanged. The adapter passes bytes straight to the library's
 * session and turns bytes into text and back through the private Base64 helpers.
 */
package com.norbevia.crconfig.data.crypto;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Builds the configuration tool's crypto sessions over the crypto library: the encryption
 * session of an initialized CAMFactory does the work, and the text form is Base64.
 */
public class Creator
{
	/**
	 * Session for encrypted parameters and credentials.
	 */
	public static IEncryptingSession createEncryptingSession(CAMFactory factory) throws CAMCryptoException
	{
		return new Session(factory.createEncryptingSession());
	}

	/**
	 * Session for system passwords.
	 */
	public static ISystemProtectionSession createSystemProtectionSession(CAMFactory factory) throws CAMCryptoException
	{
		// Built the same way as createEncryptingSession; only the interface type handed back
		// differs.
		return new Session(factory.createEncryptingSession());
	}

	/**
	 * Both kinds of session: the library's encryption session does the work, the text form is Base64.
	 */
	private static class Session implements IEncryptingSession, ISystemProtectionSession
	{
		private EncryptingSession m_session;

		Session(EncryptingSession session)
		{
			m_session = session;
		}

		public byte[] encryptData(byte[] data) throws CAMCryptoException
		{
			return m_session.encryptData(data);
		}

		public byte[] decryptData(byte[] data) throws CAMCryptoException
		{
			return m_session.decryptData(data);
		}

		public String encode(byte[] data) throws CAMCryptoException
		{
			return toText(data);
		}

		public byte[] decode(String text) throws CAMCryptoException
		{
			return fromText(text);
		}
	}

	private static String toText(byte[] data) throws CAMCryptoException
	{
		try
		{
			// Every Java platform supports US-ASCII, so the catch only turns the checked exception
			// into CAMCryptoException.
			return new String(Base64.encodeBase64(data), "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CAMCryptoException(e);
		}
	}

	private static byte[] fromText(String text) throws CAMCryptoException
	{
		try
		{
			// Whitespace around the text is trimmed before decoding; a null text throws
			// NullPointerException from trim.
			return Base64.decodeBase64(text.trim().getBytes("US-ASCII"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CAMCryptoException(e);
		}
	}
}
