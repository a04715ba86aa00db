/*
 * Pairs two reversible steps behind one session: encryptData and decryptData work on raw bytes,
 * while encode and decode map those bytes to and from text; any failure is a CAMCryptoException.
 */
package com.norbevia.crconfig.data.crypto;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Encryption of configuration values (credentials, encrypted parameters). Encrypted bytes are
 * stored in the startup file as text: encode after encrypting, decode before decrypting.
 */
public interface IEncryptingSession
{
	public byte[] encryptData(byte[] data) throws CAMCryptoException;

	public byte[] decryptData(byte[] data) throws CAMCryptoException;

	public String encode(byte[] data) throws CAMCryptoException;

	public byte[] decode(String text) throws CAMCryptoException;
}
