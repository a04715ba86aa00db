/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). A CipherSpi over a current BouncyCastle block engine, supporting the modes ECB and
 * CBC and the paddings NoPadding and PKCS5Padding/PKCS7Padding.
 */
package org.bouncycastle134.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * No key wrap or unwrap is implemented here, so CipherSpi's defaults, which throw
 * UnsupportedOperationException, apply, unlike BouncyCastle's block cipher, which wraps and
 * unwraps keys.
 */
public class JCEBlockCipher extends CipherSpi {

    private final BlockCipher baseEngine;
    private BlockCipher modeEngine;
    private boolean padded = true;
    private BufferedBlockCipher cipher;
    private byte[] iv;

    public JCEBlockCipher(BlockCipher engine) {
        baseEngine = engine;
        modeEngine = engine;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        String m = mode.toUpperCase();
        if (m.equals("ECB")) {
            modeEngine = baseEngine;
        } else if (m.equals("CBC")) {
            modeEngine = CBCBlockCipher.newInstance(baseEngine);
        } else {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        String p = padding.toUpperCase();
        if (p.equals("NOPADDING")) {
            padded = false;
        } else if (p.equals("PKCS5PADDING") || p.equals("PKCS7PADDING")) {
            padded = true;
        } else {
            throw new NoSuchPaddingException("Padding " + padding + " unknown.");
        }
    }

    protected int engineGetBlockSize() {
        return baseEngine.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    protected byte[] engineGetIV() {
        return (iv == null) ? null : (byte[]) iv.clone();
    }

    /**
     * Always null here, whereas BouncyCastle's cipher returns the IV as AlgorithmParameters once
     * one is set.
     */
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The key's encoding is taken with no check that it is a SecretKey, which BouncyCastle's
        // cipher checks before use.
        CipherParameters param = new KeyParameter(key.getEncoded());
        if (params instanceof IvParameterSpec) {
            iv = ((IvParameterSpec) params).getIV();
            param = new ParametersWithIV(param, iv);
        } else if (params != null) {
            throw new InvalidAlgorithmParameterException("unknown parameter type.");
        } else if (modeEngine != baseEngine) {
            throw new InvalidAlgorithmParameterException("an IV is required for this mode.");
        }
        cipher = padded ? new PaddedBufferedBlockCipher(modeEngine, new PKCS7Padding())
                        : new BufferedBlockCipher(modeEngine);
        boolean forEncryption = (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE);
        try {
            cipher.init(forEncryption, param);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = null;
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }
        engineInit(opmode, key, spec, random);
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        byte[] out = new byte[cipher.getUpdateOutputSize(inputLen)];
        int len = cipher.processBytes(input, inputOffset, inputLen, out, 0);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException {
        try {
            return cipher.processBytes(input, inputOffset, inputLen, output, outputOffset);
        } catch (org.bouncycastle.crypto.DataLengthException e) {
            throw new ShortBufferException(e.getMessage());
        }
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException {
        byte[] out = new byte[cipher.getOutputSize(inputLen)];
        int len = engineDoFinal(input, inputOffset, inputLen, out, 0);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    /**
     * Unlike CipherSpi, this does not declare ShortBufferException: a too short output buffer
     * surfaces as a DataLengthException.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws IllegalBlockSizeException, BadPaddingException {
        int len = 0;
        if (inputLen != 0) {
            len = cipher.processBytes(input, inputOffset, inputLen, output, outputOffset);
        }
        try {
            return len + cipher.doFinal(output, outputOffset + len);
        } catch (InvalidCipherTextException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (IllegalStateException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }
}
