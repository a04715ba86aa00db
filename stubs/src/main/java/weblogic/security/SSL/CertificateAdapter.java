/*
 * Part of the application server SSL stand-in (see SSLContext): a certificate in the old
 * javax.security.cert form that the trust manager callback receives, over a java.security.cert
 * one (the JDK no longer builds those itself).
 */
package weblogic.security.SSL;

import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;

class CertificateAdapter extends javax.security.cert.X509Certificate {

    private final java.security.cert.X509Certificate cert;

    CertificateAdapter(java.security.cert.X509Certificate cert) {
        this.cert = cert;
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        checkValidity(new Date());
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        try {
            cert.checkValidity(date);
        } catch (java.security.cert.CertificateExpiredException e) {
            throw new CertificateExpiredException(e.getMessage());
        } catch (java.security.cert.CertificateNotYetValidException e) {
            throw new CertificateNotYetValidException(e.getMessage());
        }
    }

    /**
     * javax.security.cert numbers versions from 0 and java.security.cert from 1, so a version 3
     * certificate reports 2 here.
     */
    public int getVersion() {
        return cert.getVersion() - 1;
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Principal getIssuerDN() {
        return cert.getIssuerX500Principal();
    }

    public Principal getSubjectDN() {
        return cert.getSubjectX500Principal();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return cert.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    public void verify(PublicKey key) throws CertificateException {
        try {
            cert.verify(key);
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException {
        try {
            cert.verify(key, sigProvider);
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }
    }

    public String toString() {
        return cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }
}
