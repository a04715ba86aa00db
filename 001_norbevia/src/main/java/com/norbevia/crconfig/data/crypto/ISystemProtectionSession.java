/*
 * Declares the same four calls as IEncryptingSession, byte encryption and its text form, as a
 * separate session type for system passwords; every call may throw CAMCryptoException.
 */
package com.norbevia.crconfig.data.crypto;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Protection of system passwords in the startup file, with the same text form as the
 * encrypting session.
 */
public interface ISystemProtectionSession
{
	public byte[] encryptData(byte[] data) throws CAMCryptoException;

	public byte[] decryptData(byte[] data) throws CAMCryptoException;

	public String encode(byte[] data) throws CAMCryptoException;

	public byte[] decode(String text) throws CAMCryptoException;
}
